/*
 * Implements a shaped crafting recipe whose shape, ingredients and result item are fetched on each
 * use from WoodRecipePatterns by endpoint id, so the serialized form holds only a category and
 * that id. matches and assemble both run WoodPatternMatcher.find over the grid; assemble then
 * turns the matched wood into an output, handing log and chipped planks endpoints to WoodIndex and
 * giving any other endpoint the pattern's result item stamped with the wood id, plus a dye for the
 * bookshelf. An endpoint with no pattern fails only when a method first needs it.
 */
package dev.nathan.nbtcompat.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.registry.ModRecipes;
import dev.nathan.nbtcompat.wood.ChippedPlanksKinds;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Shaped crafting recipe stamping the input wood into the result. Shape, ingredients and result
 * item come from the {@link WoodRecipePattern} keyed by {@link #endpointId}, so the codec carries
 * only the category and the endpoint id. The pattern may sit at any offset inside the grid.
 *
 * The log endpoints ({@link WoodRecipePatterns#NAILED_LOG} and the cut/damaged variants) have
 * their own result logic; every {@code chipped_planks} endpoint stamps its kind taken from the
 * endpoint path. All other endpoints fall through to the {@code wood} data component.
 */
public class WoodShapedRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;
    private final ResourceLocation endpointId;

    public WoodShapedRecipe(CraftingBookCategory category, ResourceLocation endpointId) {
        this.category = category;
        this.endpointId = endpointId;
    }

    public ResourceLocation endpointId() {
        return endpointId;
    }

    /**
     * Resolved through require on every call rather than cached, so a pattern replaced via set
     * affects existing recipe instances; an endpoint with no pattern throws IllegalStateException
     * here.
     */
    private WoodRecipePattern pattern() {
        return WoodRecipePatterns.require(endpointId);
    }

    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // A pattern with crafting disabled never matches even if the grid fits; assemble does not
        // repeat this check.
        if (!pattern().craftingEnabled()) {
            return false;
        }
        return WoodPatternMatcher.find(pattern(), input::getItem, input.width(), input.height()) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // The match is recomputed rather than carried over from matches; no match yields an empty
        // stack instead of throwing.
        var match = WoodPatternMatcher.find(pattern(), input::getItem, input.width(), input.height());
        if (match == null) {
            return ItemStack.EMPTY;
        }
        // Each id equals at most one constant, so the order of these tests does not change the
        // result; each log variant gets its own WoodIndex builder.
        if (endpointId.equals(WoodRecipePatterns.NAILED_LOG)) {
            return WoodIndex.nailedLogResult(match.wood());
        }
        if (endpointId.equals(WoodRecipePatterns.CENTER_CUT_LOG)) {
            return WoodIndex.cutLogResult(match.wood(), "center_cut", ModBlocks.CENTER_CUT_LOG_ITEM.get());
        }
        if (endpointId.equals(WoodRecipePatterns.EDGE_CUT_LOG)) {
            return WoodIndex.cutLogResult(match.wood(), "edge_cut", ModBlocks.EDGE_CUT_LOG_ITEM.get());
        }
        if (endpointId.equals(WoodRecipePatterns.DAMAGED_LOG)) {
            return WoodIndex.cutLogResult(match.wood(), "damaged", ModBlocks.DAMAGED_LOG_ITEM.get());
        }
        if (endpointId.equals(WoodRecipePatterns.PLANKED_LOG)) {
            return WoodIndex.cutLogResult(match.wood(), "planked", ModBlocks.PLANKED_LOG_ITEM.get());
        }
        if (endpointId.equals(WoodRecipePatterns.OVERGROWN_LOG)) {
            return WoodIndex.cutLogResult(match.wood(), "overgrown", ModBlocks.OVERGROWN_LOG_ITEM.get());
        }
        if (endpointId.equals(WoodRecipePatterns.FLOWERING_LOG)) {
            return WoodIndex.cutLogResult(match.wood(), "flowering", ModBlocks.FLOWERING_LOG_ITEM.get());
        }
        if (endpointId.equals(WoodRecipePatterns.FIREWOOD_LOG)) {
            return WoodIndex.cutLogResult(match.wood(), "firewood", ModBlocks.FIREWOOD_LOG_ITEM.get());
        }
        if (endpointId.equals(WoodRecipePatterns.MIXED_LOG)) {
            return WoodIndex.cutLogResult(match.wood(), "mixed", ModBlocks.MIXED_LOG_ITEM.get());
        }
        // Chipped planks endpoints are recognised by path alone and receive the kind parsed from
        // it, so one recipe class serves every kind.
        String kind = ChippedPlanksKinds.kindFromEndpointPath(endpointId.getPath());
        if (kind != null) {
            return WoodIndex.chippedPlanksResult(match.wood(), kind);
        }
        // Fallback for the crafting table, the bookshelf and any endpoint installed only through
        // set.
        ItemStack out = new ItemStack(pattern().resultItem());
        out.set(ModDataComponents.WOOD.get(), match.wood().id());
        stampDyeFromGrid(out, input, endpointId);
        return out;
    }

    /**
     * For the bookshelf, copies the first {@link ModDataComponents#DYE} found in the grid onto the
     * output. Other endpoints skip the scan entirely.
     */
    static void stampDyeFromGrid(ItemStack out, CraftingInput input, ResourceLocation endpointId) {
        if (!endpointId.equals(WoodRecipePatterns.BOOKSHELF)) {
            return;
        }
        // The lowest slot index with a dye wins: dyed stacks in slots 3 and 5 give slot 3's dye;
        // with none, the output gets no dye component.
        for (int i = 0; i < input.size(); i++) {
            ResourceLocation dye = input.getItem(i).get(ModDataComponents.DYE.get());
            if (dye != null) {
                out.set(ModDataComponents.DYE.get(), dye);
                return;
            }
        }
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        WoodRecipePattern pattern = pattern();
        // Only size is compared, as the pattern may sit at any offset: the 3×3 bookshelf rejects a
        // 2×2 grid, while the 2×2 crafting table fits 2×2 and 3×3.
        return width >= pattern.width() && height >= pattern.height();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // A display stack: it uses WoodInfo.DEFAULT_ID and the pattern's plain result item, so log
        // endpoints show that item rather than what WoodIndex builds.
        ItemStack out = new ItemStack(pattern().resultItem());
        out.set(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID);
        String kind = ChippedPlanksKinds.kindFromEndpointPath(endpointId.getPath());
        if (kind != null) {
            out.set(ModDataComponents.CHIPPED_KIND.get(), kind);
        }
        return out;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return pattern().displayIngredients();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.WOOD_SHAPED.get();
    }

    public static class Serializer implements RecipeSerializer<WoodShapedRecipe> {
        /**
         * With neither field present a recipe decodes as a MISC crafting table recipe. The
         * endpoint is not checked here, so an unknown id loads and fails only when pattern() is
         * first called.
         */
        public static final MapCodec<WoodShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
                .group(
                        CraftingBookCategory.CODEC
                                .optionalFieldOf("category", CraftingBookCategory.MISC)
                                .forGetter(WoodShapedRecipe::category),
                        ResourceLocation.CODEC
                                .optionalFieldOf("endpoint", WoodRecipePatterns.CRAFTING_TABLE)
                                .forGetter(WoodShapedRecipe::endpointId))
                .apply(instance, WoodShapedRecipe::new));

        /**
         * The reader takes category then endpoint id in the same order the writer emits them;
         * changing one side alone breaks the network form.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, WoodShapedRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    buf.writeEnum(recipe.category());
                    buf.writeResourceLocation(recipe.endpointId());
                },
                buf -> new WoodShapedRecipe(
                        buf.readEnum(CraftingBookCategory.class), buf.readResourceLocation()));

        @Override
        public MapCodec<WoodShapedRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, WoodShapedRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
