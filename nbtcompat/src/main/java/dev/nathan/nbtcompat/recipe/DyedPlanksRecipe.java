/*
 * Defines a crafting recipe whose output carries both a wood id and a dye id as data components,
 * driven by a pattern looked up in DyedWoodRecipePatterns by the recipe's endpoint id. The recipe
 * stores only the category and that id. The pattern supplies the grid size, result item, count,
 * display ingredients and whether crafting is enabled, and it is resolved again on each call. Grid
 * matching is handed to DyedWoodPatternMatcher, whose Match supplies the wood and dye read from
 * the grid.
 */
package dev.nathan.nbtcompat.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.registry.ModRecipes;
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

public class DyedPlanksRecipe implements CraftingRecipe {

    private final CraftingBookCategory category;
    /**
     * Key of the pattern this recipe uses; it defaults to DYED_PLANKS in both the one-argument
     * constructor and the JSON codec.
     */
    private final ResourceLocation endpointId;

    public DyedPlanksRecipe(CraftingBookCategory category) {
        this(category, DyedWoodRecipePatterns.DYED_PLANKS);
    }

    public DyedPlanksRecipe(CraftingBookCategory category, ResourceLocation endpointId) {
        this.category = category;
        this.endpointId = endpointId;
    }

    public ResourceLocation endpointId() { return endpointId; }

    private DyedWoodRecipePattern pattern() {
        return DyedWoodRecipePatterns.require(endpointId);
    }

    public CraftingBookCategory category() { return category; }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // A disabled pattern makes matches fail before any grid scan.
        if (!pattern().craftingEnabled()) return false;
        return findMatch(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        DyedWoodPatternMatcher.Match match = findMatch(input);
        // A match lacking either wood or dye gives no result, since both components must be set on
        // the output.
        if (match == null || !match.hasWoodAndDye()) return ItemStack.EMPTY;
        DyedWoodRecipePattern pattern = pattern();
        ItemStack out = new ItemStack(pattern.resultItem(), pattern.resultCount());
        // The output records the matched wood and dye ids as data components on one result item
        // type.
        out.set(ModDataComponents.WOOD.get(), match.wood().id());
        out.set(ModDataComponents.DYE.get(), match.dye().id());
        return out;
    }

    @Override public boolean canCraftInDimensions(int width, int height) {
        DyedWoodRecipePattern pattern = pattern();
        // The grid must be at least as wide and as tall as the pattern; e.g. a 2x2 grid is refused
        // for a 3x3 pattern.
        return width >= pattern.width() && height >= pattern.height();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        DyedWoodRecipePattern pattern = pattern();
        ItemStack out = new ItemStack(pattern.resultItem(), pattern.resultCount());
        // Preview uses the default wood and dye ids, since the real ones depend on the grid.
        out.set(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID);
        out.set(ModDataComponents.DYE.get(), DyeInfo.DEFAULT_ID);
        return out;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return pattern().displayIngredients();
    }

    @Override public RecipeSerializer<?> getSerializer() { return ModRecipes.DYED_PLANKS.get(); }

    private DyedWoodPatternMatcher.Match findMatch(CraftingInput input) {
        // Passes the pattern, a slot accessor and the grid's dimensions, leaving the layout rules
        // to the matcher.
        return DyedWoodPatternMatcher.find(pattern(), input::getItem, input.width(), input.height());
    }

    public static class Serializer implements RecipeSerializer<DyedPlanksRecipe> {
        /**
         * JSON codec: category defaults to BUILDING, and a missing endpoint falls back to
         * DYED_PLANKS.
         */
        public static final MapCodec<DyedPlanksRecipe> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.BUILDING)
                        .forGetter(DyedPlanksRecipe::category),
                ResourceLocation.CODEC.optionalFieldOf("endpoint", DyedWoodRecipePatterns.DYED_PLANKS)
                        .forGetter(DyedPlanksRecipe::endpointId)
        ).apply(inst, DyedPlanksRecipe::new));

        /**
         * Network form is category then endpoint id, read back in the same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DyedPlanksRecipe> STREAM_CODEC =
                StreamCodec.of(
                        (buf, r) -> {
                            buf.writeEnum(r.category());
                            buf.writeResourceLocation(r.endpointId());
                        },
                        buf -> new DyedPlanksRecipe(
                                buf.readEnum(CraftingBookCategory.class),
                                buf.readResourceLocation()));

        @Override public MapCodec<DyedPlanksRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, DyedPlanksRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
