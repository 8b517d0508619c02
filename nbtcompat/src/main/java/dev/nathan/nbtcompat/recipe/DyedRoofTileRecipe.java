/*
 * Recolours a roof item in the crafting grid: exactly one stack of the result item plus exactly
 * one dye item, with every other slot empty, crafts a fresh result stack carrying that dye. Both
 * matches and assemble run find, which scans every slot and returns a Match holding the dye, or
 * null. How the dye is written depends on isSegmentResult: the roof block and slab items get the
 * DYE component set and STONE removed, while any other result item is stamped through RoofStamp.
 * The nested Serializer reads the category and result item from JSON and writes them over the
 * network in the order it reads them back.
 */
package dev.nathan.nbtcompat.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.nathan.nbtcompat.block.RoofStamp;
import dev.nathan.nbtcompat.block.VariantRoofTileBlockEntity;
import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.registry.ModRecipes;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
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

public class DyedRoofTileRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;
    private final Item resultItem;

    public DyedRoofTileRecipe(CraftingBookCategory category, Item resultItem) {
        this.category = category;
        this.resultItem = resultItem;
    }

    public Item resultItem() {
        return resultItem;
    }

    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return find(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider provider) {
        // assemble runs find again instead of relying on an earlier matches call, so an input that
        // does not fit yields ItemStack.EMPTY.
        Match match = find(input);
        if (match == null) return ItemStack.EMPTY;
        // Starts from a new count-one stack of resultItem; nothing from the input tile's data is
        // copied onto it here.
        ItemStack result = new ItemStack(resultItem);
        if (isSegmentResult()) {
            // Segment results get the dye through RoofStamp.stampTile, using the dye's id.
            RoofStamp.stampTile(result, match.dye.id());
        } else {
            // roof block and slab: set the dye and drop any inherited stone.
            result.set(ModDataComponents.DYE.get(), match.dye.id());
            result.remove(ModDataComponents.STONE.get());
        }
        return result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid with at least two slots can hold the tile and the dye: 2x1 gives 2 and passes,
        // while 1x1 gives 1 and fails.
        return width * height >= 2;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider provider) {
        // The preview has no input to read a dye from, so it uses DEFAULT_DYE, following the same
        // segment and non-segment split as assemble.
        ItemStack result = new ItemStack(resultItem);
        if (isSegmentResult()) {
            RoofStamp.stampTile(result, VariantRoofTileBlockEntity.DEFAULT_DYE);
        } else {
            result.set(ModDataComponents.DYE.get(), VariantRoofTileBlockEntity.DEFAULT_DYE);
        }
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Display ingredients are the result item and white dye only, although find accepts any
        // dye that DyeIndex recognises.
        NonNullList<Ingredient> ingredients = NonNullList.create();
        ingredients.add(Ingredient.of(resultItem));
        ingredients.add(Ingredient.of(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("white_dye"))));
        return ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.DYED_ROOF_TILE.get();
    }

    /**
     * The roof block and roof slab items are the only non-segment results; every other result item
     * takes the RoofStamp path.
     */
    private boolean isSegmentResult() {
        return resultItem != ModBlocks.ROOF_BLOCK_ITEM.get()
            && resultItem != ModBlocks.ROOF_SLAB_ITEM.get();
    }

    /**
     * Needs exactly one result-item stack, exactly one dye and nothing else. Tile plus red dye
     * plus empty slots gives Match(red); a second dye or a second tile returns null as soon as it
     * is seen.
     */
    private Match find(CraftingInput input) {
        ItemStack resultStack = ItemStack.EMPTY;
        DyeInfo dye = null;
        int others = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            // The result item is tested before the dye lookup, so a stack of the result item is
            // always counted as the tile.
            if (stack.is(resultItem)) {
                if (!resultStack.isEmpty()) return null;
                resultStack = stack;
                // For segment results, the input tile must pass RoofStamp.isTileStack or
                // isStoneTintedTile, or the whole grid is rejected.
                if (isSegmentResult() && !RoofStamp.isTileStack(stack) && !RoofStamp.isStoneTintedTile(stack)) {
                    return null;
                }
                continue;
            }
            DyeInfo stackDye = DyeIndex.fromStack(stack).orElse(null);
            if (stackDye != null) {
                if (dye != null) return null;
                dye = stackDye;
                continue;
            }
            // A stack that is neither the tile nor a dye is only counted here; the check after the
            // loop then rejects the grid.
            others++;
        }
        // An all-empty grid ends with resultStack still EMPTY and dye null, so it returns null.
        if (resultStack.isEmpty() || dye == null || others > 0) return null;
        return new Match(dye);
    }

    /**
     * Only the dye is kept; the tile stack is not needed once matching succeeds.
     */
    private record Match(DyeInfo dye) { }

    public static class Serializer implements RecipeSerializer<DyedRoofTileRecipe> {
        /**
         * "category" is optional and defaults to MISC; "result" is read as an item registry name.
         */
        public static final MapCodec<DyedRoofTileRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC).forGetter(DyedRoofTileRecipe::category),
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("result").forGetter(DyedRoofTileRecipe::resultItem)
        ).apply(instance, DyedRoofTileRecipe::new));

        /**
         * Writes the category enum and then the item's registry key; the reader below must consume
         * them in that same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DyedRoofTileRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, recipe) -> {
                buf.writeEnum(recipe.category());
                buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(recipe.resultItem()));
            },
            buf -> new DyedRoofTileRecipe(
                buf.readEnum(CraftingBookCategory.class),
                BuiltInRegistries.ITEM.get(buf.readResourceLocation())
            )
        );

        @Override public MapCodec<DyedRoofTileRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, DyedRoofTileRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
