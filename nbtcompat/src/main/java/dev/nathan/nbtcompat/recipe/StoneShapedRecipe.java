/*
 * Shaped crafting recipe whose result copies a stone identity from the grid. findStamp slides the
 * pattern over every offset that fits, and matchesAt checks each cell at one offset. matchesAt
 * also returns the first cobbled-stone stack inside the footprint, called the stamp. A match
 * therefore needs at least one cobbled-stone stack in the pattern cells, even when every
 * ingredient tests true. assemble copies the stamp's STONE component onto the result, and the
 * nested Serializer reads the recipe from JSON and from the network.
 */
package dev.nathan.nbtcompat.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.registry.ModRecipes;
import dev.nathan.nbtcompat.stone.StoneInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class StoneShapedRecipe implements CraftingRecipe {
	private final CraftingBookCategory category;
	private final List<String> pattern;
	private final Map<Character, Ingredient> key;
	private final Item resultItem;
	private final int resultCount;
	private final int width;
	private final int height;

	public StoneShapedRecipe(CraftingBookCategory category, List<String> pattern, Map<Character, Ingredient> key, Item resultItem, int resultCount) {
		this.category = category;
		this.pattern = List.copyOf(pattern);
		this.key = Map.copyOf(key);
		this.resultItem = resultItem;
		this.resultCount = resultCount;
		// Width comes from the first row only, so every row is read as having that length by
		// getIngredients and matchesAt.
		this.width = pattern.isEmpty() ? 0 : pattern.getFirst().length();
		this.height = pattern.size();
	}

	public CraftingBookCategory category() {
		return category;
	}

	@Override
	public boolean matches(CraftingInput input, Level level) {
		return findStamp(input) != null;
	}

	@Override
	public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
		// Matching is redone here rather than cached from matches, so the stamp always comes from
		// this exact input.
		ItemStack stamp = findStamp(input);
		if (stamp == null) {
			return ItemStack.EMPTY;
		}

		ItemStack result = new ItemStack(resultItem, resultCount);
		ResourceLocation id = stamp.get(ModDataComponents.STONE.get());
		// A cobbled-stone stack without the component still yields a result, tagged with the
		// default stone id.
		result.set(ModDataComponents.STONE.get(), id != null ? id : StoneInfo.DEFAULT_ID);
		return result;
	}

	@Override
	public boolean canCraftInDimensions(int width, int height) {
		return width >= this.width && height >= this.height;
	}

	@Override
	public ItemStack getResultItem(HolderLookup.Provider registries) {
		ItemStack result = new ItemStack(resultItem, resultCount);
		// Shown in recipe books and previews, where there is no input stack, so the default stone
		// id stands in.
		result.set(ModDataComponents.STONE.get(), StoneInfo.DEFAULT_ID);
		return result;
	}

	@Override
	public NonNullList<Ingredient> getIngredients() {
		// Cells are laid out row-major as x + y * width. For a 3-wide pattern, cell (1, 2) lands
		// at index 7. Blank symbols have no key entry and stay EMPTY.
		NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
		for (int y = 0; y < height; y++) {
			String row = pattern.get(y);
			for (int x = 0; x < width; x++) {
				char symbol = row.charAt(x);
				ingredients.set(x + y * width, key.getOrDefault(symbol, Ingredient.EMPTY));
			}
		}
		return ingredients;
	}

	@Override
	public RecipeSerializer<?> getSerializer() {
		return ModRecipes.STONE_SHAPED.get();
	}

	private ItemStack findStamp(CraftingInput input) {
		// Tries every offset where the pattern fits, row by row. A 2x2 pattern in a 3x3 grid gives
		// offsets x and y in 0..1, which is four tries. The first offset that yields a stamp wins.
		for (int y = 0; y <= input.height() - height; ++y) {
			for (int x = 0; x <= input.width() - width; ++x) {
				ItemStack stamp = matchesAt(input, x, y);
				if (stamp != null) {
					return stamp;
				}
			}
		}
		return null;
	}

	private ItemStack matchesAt(CraftingInput input, int offsetX, int offsetY) {
		ItemStack stamp = null;
		for (int y = 0; y < input.height(); ++y) {
			for (int x = 0; x < input.width(); ++x) {
				ItemStack stack = input.getItem(x, y);
				// Every grid cell is scanned, not just the footprint, so stray items anywhere
				// reject this offset.
				boolean inside = x >= offsetX && x < offsetX + width && y >= offsetY && y < offsetY + height;

				if (!inside) {
					if (!stack.isEmpty()) {
						return null;
					}
					continue;
				}

				char symbol = pattern.get(y - offsetY).charAt(x - offsetX);
				// Space and '.' are blank cells and must be empty in the grid.
				if (symbol == ' ' || symbol == '.') {
					if (!stack.isEmpty()) {
						return null;
					}
					continue;
				}

				Ingredient ingredient = key.get(symbol);
				// A symbol with no key entry rejects the offset, just as a failed ingredient test
				// does.
				if (ingredient == null || !ingredient.test(stack)) {
					return null;
				}

				// Only the first cobbled stone in row-major order is kept, so later stacks with a
				// different stone do not change the result.
				if (stack.is(ModBlocks.COBBLED_STONE_ITEM.get()) && stamp == null) {
					stamp = stack;
				}
			}
		}
		return stamp;
	}

	public static class Serializer implements RecipeSerializer<StoneShapedRecipe> {
		/**
		 * Only the first character of each JSON key string is used, so a key like "ab" is read as
		 * 'a'.
		 */
		private static final Codec<Map<Character, Ingredient>> KEY_CODEC = Codec.unboundedMap(
				Codec.STRING.xmap(value -> value.charAt(0), String::valueOf),
				Ingredient.CODEC_NONEMPTY);

		/**
		 * Category defaults to BUILDING and count defaults to 1. "result" is an item registry
		 * name.
		 */
		public static final MapCodec<StoneShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
				CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.BUILDING).forGetter(recipe -> recipe.category),
				Codec.STRING.listOf().fieldOf("pattern").forGetter(recipe -> recipe.pattern),
				KEY_CODEC.fieldOf("key").forGetter(recipe -> recipe.key),
				BuiltInRegistries.ITEM.byNameCodec().fieldOf("result").forGetter(recipe -> recipe.resultItem),
				Codec.INT.optionalFieldOf("count", 1).forGetter(recipe -> recipe.resultCount)
		).apply(instance, StoneShapedRecipe::new));

		public static final StreamCodec<RegistryFriendlyByteBuf, StoneShapedRecipe> STREAM_CODEC = StreamCodec.of(
				Serializer::toNetwork,
				Serializer::fromNetwork);

		/**
		 * Field order here must mirror fromNetwork exactly: category, rows, key entries, result
		 * item, count.
		 */
		private static void toNetwork(RegistryFriendlyByteBuf buffer, StoneShapedRecipe recipe) {
			CraftingBookCategory.STREAM_CODEC.encode(buffer, recipe.category);
			buffer.writeVarInt(recipe.pattern.size());
			for (String row : recipe.pattern) {
				buffer.writeUtf(row);
			}

			buffer.writeVarInt(recipe.key.size());
			for (Map.Entry<Character, Ingredient> entry : recipe.key.entrySet()) {
				// Each key symbol travels as a single byte, followed by its ingredient.
				buffer.writeByte(entry.getKey());
				Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, entry.getValue());
			}

			ByteBufCodecs.registry(Registries.ITEM).encode(buffer, recipe.resultItem);
			buffer.writeVarInt(recipe.resultCount);
		}

		private static StoneShapedRecipe fromNetwork(RegistryFriendlyByteBuf buffer) {
			CraftingBookCategory category = CraftingBookCategory.STREAM_CODEC.decode(buffer);
			int rows = buffer.readVarInt();
			java.util.List<String> pattern = new ArrayList<>(rows);
			for (int i = 0; i < rows; i++) {
				pattern.add(buffer.readUtf());
			}

			int keyCount = buffer.readVarInt();
			Map<Character, Ingredient> key = new HashMap<>();
			for (int i = 0; i < keyCount; i++) {
				char symbol = (char) buffer.readByte();
				key.put(symbol, Ingredient.CONTENTS_STREAM_CODEC.decode(buffer));
			}

			Item resultItem = ByteBufCodecs.registry(Registries.ITEM).decode(buffer);
			int resultCount = buffer.readVarInt();
			return new StoneShapedRecipe(category, pattern, key, resultItem, resultCount);
		}

		@Override
		public MapCodec<StoneShapedRecipe> codec() {
			return CODEC;
		}

		@Override
		public StreamCodec<RegistryFriendlyByteBuf, StoneShapedRecipe> streamCodec() {
			return STREAM_CODEC;
		}
	}
}
