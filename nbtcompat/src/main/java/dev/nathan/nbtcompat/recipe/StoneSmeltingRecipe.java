/*
 * Smelting recipe that turns a cobbled-stone item back into the stone block recorded on that
 * stack. StoneIndex.fromCobbleStack resolves the stone from the input. The superclass receives
 * only a fixed cobbled-stone ingredient and plain stone as placeholder values. Experience, cooking
 * time and category are kept in this class's own fields, and the overridden getters return those
 * fields.
 */
package dev.nathan.nbtcompat.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModRecipes;
import dev.nathan.nbtcompat.stone.StoneIndex;

import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class StoneSmeltingRecipe extends SmeltingRecipe {
	private final float experience;
	private final int cookingTime;
	private final CookingBookCategory bookCategory;

	public StoneSmeltingRecipe(CookingBookCategory category, float experience, int cookingTime) {
		// The empty group string and the plain stone result only fill the base constructor.
		// Matching and output are decided by the overrides below.
		super("", category, Ingredient.of(ModBlocks.COBBLED_STONE_ITEM.get()), new ItemStack(Blocks.STONE), experience, cookingTime);
		this.bookCategory = category;
		this.experience = experience;
		this.cookingTime = cookingTime;
	}

	@Override
	public boolean matches(SingleRecipeInput input, Level level) {
		ItemStack stack = input.item();
		// Cobbled stone whose stone cannot be resolved is refused here, so the furnace never
		// smelts it.
		return stack.is(ModBlocks.COBBLED_STONE_ITEM.get()) && StoneIndex.fromCobbleStack(stack).isPresent();
	}

	@Override
	public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
		return StoneIndex.fromCobbleStack(input.item())
				.map(info -> new ItemStack(info.stone()))
				.orElse(ItemStack.EMPTY);
	}

	@Override
	public ItemStack getResultItem(HolderLookup.Provider registries) {
		// There is no input to read here, so the preview shows the default stone.
		return new ItemStack(StoneIndex.defaultStone().stone());
	}

	@Override
	public float getExperience() {
		return experience;
	}

	@Override
	public int getCookingTime() {
		return cookingTime;
	}

	@Override
	public CookingBookCategory category() {
		return bookCategory;
	}

	@Override
	public RecipeSerializer<?> getSerializer() {
		return ModRecipes.STONE_SMELTING.get();
	}

	public static class Serializer implements RecipeSerializer<StoneSmeltingRecipe> {
		public static final MapCodec<StoneSmeltingRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
				CookingBookCategory.CODEC.optionalFieldOf("category", CookingBookCategory.BLOCKS).forGetter(StoneSmeltingRecipe::category),
				Codec.FLOAT.optionalFieldOf("experience", 0.1F).forGetter(StoneSmeltingRecipe::getExperience),
				Codec.INT.optionalFieldOf("cookingtime", 200).forGetter(StoneSmeltingRecipe::getCookingTime)
		).apply(instance, StoneSmeltingRecipe::new));

		public static final StreamCodec<RegistryFriendlyByteBuf, StoneSmeltingRecipe> STREAM_CODEC = StreamCodec.composite(
				ByteBufCodecs.STRING_UTF8.map(value -> CookingBookCategory.valueOf(value.toUpperCase(Locale.ROOT)), CookingBookCategory::name),
				StoneSmeltingRecipe::category,
				ByteBufCodecs.FLOAT,
				StoneSmeltingRecipe::getExperience,
				ByteBufCodecs.VAR_INT,
				StoneSmeltingRecipe::getCookingTime,
				StoneSmeltingRecipe::new);

		@Override
		public MapCodec<StoneSmeltingRecipe> codec() {
			return CODEC;
		}

		@Override
		public StreamCodec<RegistryFriendlyByteBuf, StoneSmeltingRecipe> streamCodec() {
			return STREAM_CODEC;
		}
	}
}
