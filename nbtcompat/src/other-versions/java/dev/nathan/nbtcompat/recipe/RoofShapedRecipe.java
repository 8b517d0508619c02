/*
 * Defines a shaped crafting recipe whose result takes data from one of its input stacks, the
 * "stamp". Both matches and assemble call findStamp, which tries each offset where the pattern
 * fits in the grid and asks matchesAt to check the cells and pick a stamp stack. assemble then
 * copies a dye component onto a new result when the stamp is a roof block or slab item, and a
 * source block id otherwise. The nested Serializer reads the recipe from data through a codec and
 * sends it over the network with a hand-written layout that fromNetwork reads back in the same
 * order toNetwork writes it.
 */
package dev.nathan.nbtcompat.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.nathan.nbtcompat.block.RoofStamp;
import dev.nathan.nbtcompat.block.VariantRoofBlockEntity;
import dev.nathan.nbtcompat.block.VariantRoofTileBlockEntity;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.registry.ModRecipes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentType;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

/**
 * Shaped crafting recipe that copies the stamp material's source block, or a roof tile's dye,
 * onto the result.
 */
public class RoofShapedRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;
    /**
     * Each character is a key symbol, and ' ' or '.' marks a cell that must stay empty;
     * getIngredients and matchesAt index every row up to width, so each row must be at least as
     * long as the first.
     */
    private final List<String> pattern;
    private final Map<Character, Ingredient> key;
    private final Item resultItem;
    private final int resultCount;
    private final int width;
    private final int height;

    public RoofShapedRecipe(CraftingBookCategory category, List<String> pattern,
                     Map<Character, Ingredient> key, Item resultItem, int resultCount) {
        this.category = category;
        // The copies are unmodifiable, and Map.copyOf rejects null keys or values.
        this.pattern = List.copyOf(pattern);
        this.key = Map.copyOf(key);
        this.resultItem = resultItem;
        this.resultCount = resultCount;
        // Width comes from the first row only. An empty pattern gives 0x0, which makes every cell
        // lie outside the pattern, so matchesAt never returns a stamp and the recipe never
        // matches.
        this.width = pattern.isEmpty() ? 0 : pattern.getFirst().length();
        this.height = pattern.size();
    }

    public int width() { return width; }
    public int height() { return height; }

    @Override public CraftingBookCategory category() { return category; }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // A grid that fits the pattern still fails when no stamp is chosen, for example when the
        // non-W cells hold only glass or items with no block.
        return findStamp(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        ItemStack source = findStamp(input);
        if (source == null) return ItemStack.EMPTY;
        ItemStack result = new ItemStack(resultItem, resultCount);
        // Roof block and slab items carry a dye rather than a source, so they go through the tile
        // stamp path.
        if (source.is(ModBlocks.ROOF_BLOCK_ITEM.get()) || source.is(ModBlocks.ROOF_SLAB_ITEM.get())) {
            // Tile stamp: propagate dye into result
            ResourceLocation dye = source.get(dev.nathan.nbtcompat.registry.ModDataComponents.DYE.get());
            RoofStamp.stampTile(result, dye != null ? dye : VariantRoofTileBlockEntity.DEFAULT_DYE);
        } else {
            // Base roof stamp
            ResourceLocation sourceLoc = sourceFromStack(source);
            result.set(ModDataComponents.SOURCE.get(),
                    sourceLoc != null ? sourceLoc : VariantRoofBlockEntity.DEFAULT_SOURCE);
        }
        return result;
    }

    @Override
    public boolean canCraftInDimensions(int recipeWidth, int recipeHeight) {
        // A 3x3 pattern is rejected in a 2x2 grid, because 2 >= 3 fails.
        return recipeWidth >= width && recipeHeight >= height;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        ItemStack stack = new ItemStack(resultItem, resultCount);
        // With no real input to read, the preview result shows the default source.
        stack.set(ModDataComponents.SOURCE.get(), VariantRoofBlockEntity.DEFAULT_SOURCE);
        return stack;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Cells are stored row-major at col + row * width, so with width 3, row 1, col 2 lands at
        // index 5. Blank symbols and symbols missing from the key become Ingredient.EMPTY.
        NonNullList<Ingredient> ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int row = 0; row < height; row++) {
            String line = pattern.get(row);
            for (int col = 0; col < width; col++) {
                char symbol = line.charAt(col);
                ingredients.set(col + row * width, key.getOrDefault(symbol, Ingredient.EMPTY));
            }
        }
        return ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.ROOF_SHAPED.get();
    }

    /**
     * Resolves the source block id from the stack's source component, or else from the
     * stack's own block.
     */
    @Nullable
    private static ResourceLocation sourceFromStack(ItemStack stack) {
        ResourceLocation fromComponent = stack.get(ModDataComponents.SOURCE.get());
        // A source component already on the stack takes precedence over the stack's own block.
        if (fromComponent != null) return fromComponent;
        Block block = Block.byItem(stack.getItem());
        // Block.byItem gives air for items that place no block, which becomes null here.
        if (block != Blocks.AIR) return BuiltInRegistries.BLOCK.getKey(block);
        return null;
    }

    @Nullable
    private ItemStack findStamp(CraftingInput input) {
        // The first offset that works wins, scanning top row first and left to right. When the
        // grid is smaller than the pattern, both bounds are negative and the method returns null
        // at once.
        for (int y = 0; y <= input.height() - height; y++) {
            for (int x = 0; x <= input.width() - width; x++) {
                ItemStack match = matchesAt(input, x, y);
                if (match != null) return match;
            }
        }
        return null;
    }

    /**
     * Prefers the stack in a {@code W} slot over other stamp materials.
     */
    @Nullable
    private ItemStack matchesAt(CraftingInput input, int offsetX, int offsetY) {
        ItemStack logStamp = null;
        ItemStack nonLogStamp = null;
        // The whole grid is scanned, not only the pattern area, so a stray item outside the
        // pattern rejects this offset.
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                ItemStack stack = input.getItem(x, y);
                boolean inPattern = x >= offsetX && x < offsetX + width
                        && y >= offsetY && y < offsetY + height;
                if (!inPattern) {
                    if (!stack.isEmpty()) return null;
                    continue;
                }
                char symbol = pattern.get(y - offsetY).charAt(x - offsetX);
                if (symbol == ' ' || symbol == '.') {
                    if (!stack.isEmpty()) return null;
                    continue;
                }
                Ingredient ingredient = key.get(symbol);
                // A symbol with no key entry fails the match just like a stack the ingredient
                // rejects.
                if (ingredient == null || !ingredient.test(stack)) return null;
                // The first stack in a W cell, in row-major order, becomes the W stamp without an
                // isStampMaterial check. Other cells supply only the first stack that passes
                // isStampMaterial.
                if (symbol == 'W' && logStamp == null) {
                    logStamp = stack;
                } else if (nonLogStamp == null && isStampMaterial(stack)) {
                    nonLogStamp = stack;
                }
            }
        }
        // If the grid has a W cell and also a roof tile elsewhere, the W stack is returned and the
        // tile is ignored.
        return logStamp != null ? logStamp : nonLogStamp;
    }

    private static boolean isStampMaterial(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Roof blocks and slabs count even though they are handled separately in assemble.
        if (stack.is(ModBlocks.ROOF_BLOCK_ITEM.get()) || stack.is(ModBlocks.ROOF_SLAB_ITEM.get())) return true;
        Block block = Block.byItem(stack.getItem());
        // Items without a block, and glass, never act as the stamp.
        if (block == Blocks.AIR || block == Blocks.GLASS) return false;
        // Sticks never count as stamp material
        return !BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals("stick");
    }

    public static class Serializer implements RecipeSerializer<RoofShapedRecipe> {
        /**
         * Only the first character of each JSON key string is kept as the symbol. Each ingredient
         * must be non-empty.
         */
        private static final Codec<Map<Character, Ingredient>> KEY_CODEC =
                Codec.unboundedMap(
                        Codec.STRING.xmap(s -> s.charAt(0), String::valueOf),
                        Ingredient.CODEC_NONEMPTY);

        /**
         * Category defaults to BUILDING and count defaults to 1. The field order matches the
         * constructor arguments used by apply.
         */
        public static final MapCodec<RoofShapedRecipe> CODEC =
                RecordCodecBuilder.mapCodec(instance -> instance.group(
                        CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.BUILDING)
                                .forGetter(r -> r.category),
                        Codec.STRING.listOf().fieldOf("pattern").forGetter(r -> r.pattern),
                        KEY_CODEC.fieldOf("key").forGetter(r -> r.key),
                        BuiltInRegistries.ITEM.byNameCodec().fieldOf("result").forGetter(r -> r.resultItem),
                        Codec.INT.optionalFieldOf("count", 1).forGetter(r -> r.resultCount))
                        .apply(instance, RoofShapedRecipe::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, RoofShapedRecipe> STREAM_CODEC =
                StreamCodec.of(Serializer::toNetwork, Serializer::fromNetwork);

        private static void toNetwork(RegistryFriendlyByteBuf buf, RoofShapedRecipe recipe) {
            CraftingBookCategory.STREAM_CODEC.encode(buf, recipe.category);
            buf.writeVarInt(recipe.pattern.size());
            for (String row : recipe.pattern) buf.writeUtf(row);
            buf.writeVarInt(recipe.key.size());
            for (Map.Entry<Character, Ingredient> entry : recipe.key.entrySet()) {
                // Each key symbol goes out as a single byte, and fromNetwork turns it back into a
                // char with a cast.
                buf.writeByte(entry.getKey());
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, entry.getValue());
            }
            // The result item is sent as a registry reference, not a full stack.
            ByteBufCodecs.registry(Registries.ITEM).encode(buf, recipe.resultItem);
            buf.writeVarInt(recipe.resultCount);
        }

        private static RoofShapedRecipe fromNetwork(RegistryFriendlyByteBuf buf) {
            CraftingBookCategory category = CraftingBookCategory.STREAM_CODEC.decode(buf);
            // Reads follow the exact order of toNetwork. Any change to one side has to be mirrored
            // in the other, or the following fields are read from the wrong bytes.
            int rows = buf.readVarInt();
            List<String> pattern = new ArrayList<>(rows);
            for (int i = 0; i < rows; i++) pattern.add(buf.readUtf());
            int keys = buf.readVarInt();
            Map<Character, Ingredient> key = new HashMap<>();
            for (int i = 0; i < keys; i++) {
                key.put((char) buf.readByte(), Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
            }
            Item resultItem = ByteBufCodecs.registry(Registries.ITEM).decode(buf);
            int count = buf.readVarInt();
            return new RoofShapedRecipe(category, pattern, key, resultItem, count);
        }

        @Override public MapCodec<RoofShapedRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, RoofShapedRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
