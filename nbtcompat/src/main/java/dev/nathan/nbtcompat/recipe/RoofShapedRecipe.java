/*
 * Matches a crafting grid against a text pattern and builds a roof item from one "stamp" stack
 * found in the grid. Both matches and assemble call findStamp, which slides the pattern over each
 * offset and asks matchesAt to check every slot and pick the stamp. assemble then copies dye from
 * a roof stamp, hands a dyed wood stamp to RoofStamp, or otherwise writes the stamp's source block
 * id and clears dye. The nested Serializer carries the same five fields as a JSON codec and a
 * network stream, and the stream's write and read order must stay identical.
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
 * Shaped crafting recipe for roof items whose result is stamped from a material found in the grid.
 *
 * <p>Matching is done by the recipe itself. An existing roof item as the stamp copies its dye onto
 * the result; a dyed wood stamp is handled by {@link RoofStamp#tryStampDyedWood}; any other stamp
 * block becomes the result's source block.
 */
public class RoofShapedRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;
    private final List<String> pattern;
    private final Map<Character, Ingredient> key;
    private final Item resultItem;
    private final int resultCount;
    /**
     * Width comes from the first row only; matchesAt and getIngredients index every row up to this
     * width, so all rows are expected to share that length.
     */
    private final int width;
    private final int height;

    /**
     * Pattern and key are copied into immutable collections, so the mutable list and map built by
     * fromNetwork cannot change the recipe afterwards.
     */
    public RoofShapedRecipe(CraftingBookCategory category, List<String> pattern, Map<Character, Ingredient> key, Item resultItem, int resultCount) {
        this.category = category;
        this.pattern = List.copyOf(pattern);
        this.key = Map.copyOf(key);
        this.resultItem = resultItem;
        this.resultCount = resultCount;
        this.width = pattern.isEmpty() ? 0 : pattern.getFirst().length();
        this.height = pattern.size();
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // A grid that fits the pattern but yields no stamp (no 'W' slot and no stamp material
        // elsewhere) does not match.
        return findStamp(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider provider) {
        // Re-runs the same search as matches, so the stamp seen here is the one that made the
        // recipe match.
        ItemStack stamp = findStamp(input);
        if (stamp == null) return ItemStack.EMPTY;
        ItemStack result = new ItemStack(this.resultItem, this.resultCount);
        // Re-crafting with an already-roof stamp copies its dye onto the result.
        if (stamp.is(ModBlocks.ROOF_BLOCK_ITEM.get()) || stamp.is(ModBlocks.ROOF_SLAB_ITEM.get())) {
            ResourceLocation dye = stamp.get(ModDataComponents.DYE.get());
            // A roof stamp without a DYE component gives the tile default dye rather than no dye.
            RoofStamp.stampTile(result, dye != null ? dye : VariantRoofTileBlockEntity.DEFAULT_DYE);
            return result;
        }
        // A dyed-wood stamp is stamped by RoofStamp.
        if (RoofStamp.tryStampDyedWood(result, stamp)) {
            return result;
        }
        // For example, a stone bricks block item without a SOURCE component resolves to the
        // stone_bricks block id; a non-block stamp yields null and falls back to the default
        // source.
        ResourceLocation source = sourceFromStack(stamp);
        result.set(ModDataComponents.SOURCE.get(), source != null ? source : VariantRoofBlockEntity.DEFAULT_SOURCE);
        result.remove(ModDataComponents.DYE.get()); // clear any stored dye
        return result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // A 3x2 pattern fits a 3x3 grid but not a 2x2 one.
        return width >= this.width && height >= this.height;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider provider) {
        ItemStack result = new ItemStack(this.resultItem, this.resultCount);
        // There is no grid to read a stamp from here, so the displayed result carries the default
        // source.
        result.set(ModDataComponents.SOURCE.get(), VariantRoofBlockEntity.DEFAULT_SOURCE);
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Row-major flattening: with width 3, cell x=1, y=2 lands at index 1 + 2*3 = 7. Blank
        // characters without a key entry become Ingredient.EMPTY.
        NonNullList<Ingredient> list = NonNullList.withSize(this.width * this.height, Ingredient.EMPTY);
        for (int y = 0; y < this.height; y++) {
            String row = this.pattern.get(y);
            for (int x = 0; x < this.width; x++) {
                char c = row.charAt(x);
                list.set(x + y * this.width, this.key.getOrDefault(c, Ingredient.EMPTY));
            }
        }
        return list;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.ROOF_SHAPED.get();
    }

    /** Derives the block-id source from a stamp stack (source component first, else block item). */
    @Nullable
    private static ResourceLocation sourceFromStack(ItemStack stack) {
        // An explicit SOURCE component on the stamp wins over the block the item places.
        ResourceLocation explicit = stack.get(ModDataComponents.SOURCE.get());
        if (explicit != null) return explicit;
        Block block = Block.byItem(stack.getItem());
        // Block.byItem returns AIR for items that place no block, which maps to null here.
        return block != Blocks.AIR ? BuiltInRegistries.BLOCK.getKey(block) : null;
    }

    /** Tries every offset of the pattern within the crafting grid; returns the stamp stack on the first match, or null. */
    @Nullable
    private ItemStack findStamp(CraftingInput input) {
        // With a 3x3 grid and a 2x2 pattern, offsets 0..1 on each axis give four positions, tried
        // row by row from the top. If the pattern is larger than the grid the bounds go negative
        // and nothing is tried.
        for (int offY = 0; offY <= input.height() - this.height; offY++) {
            for (int offX = 0; offX <= input.width() - this.width; offX++) {
                ItemStack stamp = matchesAt(input, offX, offY);
                if (stamp != null) return stamp;
            }
        }
        return null;
    }

    /** @return the stamp stack if the grid matches the pattern at the given offset, else null */
    @Nullable
    private ItemStack matchesAt(CraftingInput input, int offX, int offY) {
        ItemStack woodStamp = null;   // item in the first 'W' slot, preferred
        ItemStack blockStamp = null;  // otherwise the first stampable item in another slot
        // The whole grid is scanned, not just the pattern region, so any item outside the placed
        // pattern fails this offset.
        for (int gy = 0; gy < input.height(); gy++) {
            for (int gx = 0; gx < input.width(); gx++) {
                ItemStack slot = input.getItem(gx, gy);
                boolean inPattern = gx >= offX && gx < offX + this.width && gy >= offY && gy < offY + this.height;
                if (!inPattern) {
                    if (!slot.isEmpty()) return null; // stray item outside the pattern region
                    continue;
                }
                char c = this.pattern.get(gy - offY).charAt(gx - offX);
                // Both space and '.' mean the slot must be empty; they are checked before any key
                // lookup.
                if (c == ' ' || c == '.') {
                    if (!slot.isEmpty()) return null;
                    continue;
                }
                Ingredient ing = this.key.get(c);
                // A pattern character missing from the key fails the offset, as does a slot the
                // ingredient rejects.
                if (ing == null || !ing.test(slot)) return null;
                // The 'W' slot's item is the stamp; failing that, the first stampable item elsewhere.
                if (c == 'W') {
                    // The first 'W' slot is taken as the stamp without an isStampMaterial check,
                    // and later 'W' slots are ignored.
                    if (woodStamp == null) woodStamp = slot;
                } else if (blockStamp == null && isStampMaterial(slot)) {
                    blockStamp = slot;
                }
            }
        }
        // If the pattern has a 'W' cell, its stack is returned; otherwise the first stampable
        // stack in scan order (top row first, left to right) is returned, or null when none
        // qualifies.
        return woodStamp != null ? woodStamp : blockStamp;
    }

    /**
     * Whether a stack can serve as the stamp material: a roof item, or any block item other than
     * glass, excluding sticks.
     */
    private static boolean isStampMaterial(ItemStack slot) {
        if (slot.isEmpty()) return false;
        // An already-roof element is always a valid stamp material.
        if (slot.is(ModBlocks.ROOF_BLOCK_ITEM.get()) || slot.is(ModBlocks.ROOF_SLAB_ITEM.get())) return true;
        // Roof items pass before this check; any other stack must place a block other than air or
        // glass.
        Block block = Block.byItem(slot.getItem());
        if (block == Blocks.AIR || block == Blocks.GLASS) return false;
        // Only the path is compared, so an item with path "stick" in any namespace is rejected.
        return !BuiltInRegistries.ITEM.getKey(slot.getItem()).getPath().equals("stick");
    }

    public static class Serializer implements RecipeSerializer<RoofShapedRecipe> {
        /**
         * Only the first character of each JSON key string is kept, so a key "ab" decodes as 'a'.
         */
        private static final Codec<Map<Character, Ingredient>> KEY_CODEC = Codec.unboundedMap(
                Codec.STRING.xmap(s -> s.charAt(0), String::valueOf), Ingredient.CODEC_NONEMPTY);

        /**
         * category defaults to BUILDING and count to 1 when omitted from the JSON.
         */
        public static final MapCodec<RoofShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.BUILDING).forGetter(r -> r.category),
                Codec.STRING.listOf().fieldOf("pattern").forGetter(r -> r.pattern),
                KEY_CODEC.fieldOf("key").forGetter(r -> r.key),
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("result").forGetter(r -> r.resultItem),
                Codec.INT.optionalFieldOf("count", 1).forGetter(r -> r.resultCount)
        ).apply(instance, RoofShapedRecipe::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, RoofShapedRecipe> STREAM_CODEC = StreamCodec.of(
                RoofShapedRecipe.Serializer::toNetwork, RoofShapedRecipe.Serializer::fromNetwork);

        /**
         * Field order here (category, rows, key entries, result item, count) must match
         * fromNetwork exactly.
         */
        private static void toNetwork(RegistryFriendlyByteBuf buffer, RoofShapedRecipe recipe) {
            CraftingBookCategory.STREAM_CODEC.encode(buffer, recipe.category);
            buffer.writeVarInt(recipe.pattern.size());
            for (String row : recipe.pattern) buffer.writeUtf(row);
            buffer.writeVarInt(recipe.key.size());
            for (Map.Entry<Character, Ingredient> entry : recipe.key.entrySet()) {
                // Each key character is written as a single byte and read back in fromNetwork with
                // a char cast.
                buffer.writeByte(entry.getKey());
                Ingredient.CONTENTS_STREAM_CODEC.encode(buffer, entry.getValue());
            }
            // The result item is sent through the item registry stream codec.
            ByteBufCodecs.registry(Registries.ITEM).encode(buffer, recipe.resultItem);
            buffer.writeVarInt(recipe.resultCount);
        }

        private static RoofShapedRecipe fromNetwork(RegistryFriendlyByteBuf buffer) {
            CraftingBookCategory category = CraftingBookCategory.STREAM_CODEC.decode(buffer);
            int rows = buffer.readVarInt();
            List<String> pattern = new ArrayList<>(rows);
            for (int i = 0; i < rows; i++) pattern.add(buffer.readUtf());
            int keySize = buffer.readVarInt();
            // These mutable collections are copied into immutable ones by the constructor.
            Map<Character, Ingredient> key = new HashMap<>();
            for (int i = 0; i < keySize; i++) {
                char c = (char) buffer.readByte();
                key.put(c, Ingredient.CONTENTS_STREAM_CODEC.decode(buffer));
            }
            Item result = ByteBufCodecs.registry(Registries.ITEM).decode(buffer);
            int count = buffer.readVarInt();
            return new RoofShapedRecipe(category, pattern, key, result, count);
        }

        @Override
        public MapCodec<RoofShapedRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, RoofShapedRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
