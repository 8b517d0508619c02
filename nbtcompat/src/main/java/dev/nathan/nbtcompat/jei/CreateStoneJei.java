/*
 * When the JEI runtime becomes available, the four generic Create milling and crushing recipes
 * listed below are hidden and replaced by per-stone recipes whose inputs match the full component
 * data of the stone's cobble or gravel stack. onRuntimeAvailable hides by id first, then gathers
 * recipes from four builders that each rebuild StoneIndex and walk every stone. Each list is then
 * registered under the create:milling or create:crushing recipe type. jeiId gives each stone its
 * own recipe id per route. A recipe type missing at runtime is skipped silently when hiding and
 * with a warning when adding.
 */
package dev.nathan.nbtcompat.jei;

import com.simibubi.create.content.kinetics.crusher.CrushingRecipe;
import com.simibubi.create.content.kinetics.millstone.MillingRecipe;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.stone.StoneInfo;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.crafting.DataComponentIngredient;

/**
 * Replaces the generic gravel/cobble milling and crushing recipes in JEI
 * with NBT-aware variants for registered modded stones. Vanilla stone flows
 * through the generic recipes unchanged.
 *
 * The generic recipes are hidden by id and per-stone recipes with full-NBT
 * {@code DataComponentIngredient.of(true, ...)} inputs are injected in their place.
 */
public final class CreateStoneJei {

    /**
     * These ids are compared with RecipeHolder.id() in hideByIds, so they must equal the
     * registered ids of the generic recipes exactly or nothing is hidden.
     */
    private static final ResourceLocation GENERIC_MILL_COBBLE =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "milling/cobbled_stone");
    private static final ResourceLocation GENERIC_MILL_GRAVEL =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "milling/stone_gravel");
    private static final ResourceLocation GENERIC_CRUSH_COBBLE =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "crushing/cobbled_stone");
    private static final ResourceLocation GENERIC_CRUSH_GRAVEL =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "crushing/stone_gravel");

    private CreateStoneJei() {}

    public static void onRuntimeAvailable(IJeiRuntime runtime) {
        // The folder string becomes the recipe type id create:<folder> in both helpers, so
        // "milling" and "crushing" must match Create's type paths.
        hideByIds(runtime, "milling", List.of(GENERIC_MILL_COBBLE, GENERIC_MILL_GRAVEL));
        hideByIds(runtime, "crushing", List.of(GENERIC_CRUSH_COBBLE, GENERIC_CRUSH_GRAVEL));
        List<RecipeHolder<MillingRecipe>> millingRecipes = new ArrayList<>();
        millingRecipes.addAll(millingCobbleToGravel());
        millingRecipes.addAll(millingGravelToFlint());
        addRuntime(runtime, "milling", millingRecipes);
        List<RecipeHolder<CrushingRecipe>> crushingRecipes = new ArrayList<>();
        crushingRecipes.addAll(crushingCobbleToGravel());
        crushingRecipes.addAll(crushingGravelToSand());
        addRuntime(runtime, "crushing", crushingRecipes);
    }

    /** Cobblestone in -> gravel out per registered NBT stone. */
    private static List<RecipeHolder<MillingRecipe>> millingCobbleToGravel() {
        // Each builder rebuilds the index itself, so it does not depend on call order, at the cost
        // of four rebuilds per runtime event.
        StoneIndex.rebuild();
        List<RecipeHolder<MillingRecipe>> recipes = new ArrayList<>();
        for (StoneInfo info : StoneIndex.all()) {
            ItemStack cobble = StoneIndex.cobbleResult(info);
            ItemStack gravel = StoneIndex.gravelResult(info);
            // A stone is skipped only when both results are vanilla, so a stone with custom cobble
            // but vanilla gravel still gets its own recipe.
            if (cobble.is(Items.COBBLESTONE) && gravel.is(Items.GRAVEL)) continue; // vanilla stone uses the generic route
            // The same id is passed to the builder and the holder so the recipe and its JEI entry
            // agree.
            MillingRecipe recipe = new StandardProcessingRecipe.Builder<>(MillingRecipe::new, jeiId("milling_cobble", info))
                    .require(DataComponentIngredient.of(true, cobble))
                    .output(gravel)
                    .duration(250)
                    .build();
            recipes.add(new RecipeHolder<>(jeiId("milling_cobble", info), recipe));
        }
        return recipes;
    }

    /** Cobblestone in -> gravel out per registered NBT stone. */
    private static List<RecipeHolder<CrushingRecipe>> crushingCobbleToGravel() {
        StoneIndex.rebuild();
        List<RecipeHolder<CrushingRecipe>> recipes = new ArrayList<>();
        for (StoneInfo info : StoneIndex.all()) {
            ItemStack cobble = StoneIndex.cobbleResult(info);
            ItemStack gravel = StoneIndex.gravelResult(info);
            // Same skip rule as the milling variant: both vanilla results are needed to fall back
            // to the generic recipe.
            if (cobble.is(Items.COBBLESTONE) && gravel.is(Items.GRAVEL)) continue; // vanilla stone uses the generic route
            CrushingRecipe recipe = new StandardProcessingRecipe.Builder<>(CrushingRecipe::new, jeiId("crushing_cobble", info))
                    .require(DataComponentIngredient.of(true, cobble))
                    .output(gravel)
                    .duration(250)
                    .build();
            recipes.add(new RecipeHolder<>(jeiId("crushing_cobble", info), recipe));
        }
        return recipes;
    }

    /** Gravel in -> sand out per registered NBT stone. */
    private static List<RecipeHolder<CrushingRecipe>> crushingGravelToSand() {
        StoneIndex.rebuild();
        List<RecipeHolder<CrushingRecipe>> recipes = new ArrayList<>();
        for (StoneInfo info : StoneIndex.all()) {
            ItemStack gravel = StoneIndex.gravelResult(info);
            ItemStack sand = StoneIndex.sandResult(info);
            // Here the check uses gravel and sand results instead of cobble and gravel, so a stone
            // whose gravel is custom but whose sand is vanilla still gets a recipe.
            if (gravel.is(Items.GRAVEL) && sand.is(Items.SAND)) continue; // vanilla stone uses the generic route
            // Sand is always produced; flint comes with a 0.1 chance and clay ball with a 0.05
            // chance as side outputs.
            CrushingRecipe recipe = new StandardProcessingRecipe.Builder<>(CrushingRecipe::new, jeiId("crushing_gravel", info))
                    .require(DataComponentIngredient.of(true, gravel))
                    .output(sand)
                    .output(0.1f, Items.FLINT)
                    .output(0.05f, Items.CLAY_BALL)
                    .duration(250)
                    .build();
            recipes.add(new RecipeHolder<>(jeiId("crushing_gravel", info), recipe));
        }
        return recipes;
    }

    /** Gravel in -> flint out per registered stone that needs NBT gravel. */
    private static List<RecipeHolder<MillingRecipe>> millingGravelToFlint() {
        StoneIndex.rebuild();
        List<RecipeHolder<MillingRecipe>> recipes = new ArrayList<>();
        for (StoneInfo info : StoneIndex.all()) {
            // Unlike the other builders, this one decides by the needsNbtGravel flag rather than
            // by checking the result items.
            if (!info.needsNbtGravel()) continue; // vanilla-gravel stones travel through the generic milling route
            ItemStack gravel = StoneIndex.gravelResult(info);
            MillingRecipe recipe = new StandardProcessingRecipe.Builder<>(MillingRecipe::new, jeiId("milling_gravel", info))
                    .require(DataComponentIngredient.of(true, gravel))
                    .output(Items.FLINT)
                    .duration(250)
                    .build();
            recipes.add(new RecipeHolder<>(jeiId("milling_gravel", info), recipe));
        }
        return recipes;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void addRuntime(IJeiRuntime runtime, String folder, List recipes) {
        // With no modded stones the list is empty, so the type lookup and the missing-type warning
        // are both skipped.
        if (recipes.isEmpty()) return;
        ResourceLocation recipeId = ResourceLocation.fromNamespaceAndPath("create", folder);
        // The recipe type is looked up by id and cast to raw RecipeType, so the unchecked list is
        // passed to addRecipes as is.
        runtime.getRecipeManager().getRecipeType(recipeId).ifPresentOrElse(type -> {
            runtime.getRecipeManager().addRecipes((RecipeType) type, recipes);
        }, () -> NbtCompatMod.LOGGER.warn("JEI: create:{} recipe type not found at runtime", folder));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void hideByIds(IJeiRuntime runtime, String folder, List<ResourceLocation> idsToHide) {
        ResourceLocation recipeId = ResourceLocation.fromNamespaceAndPath("create", folder);
        runtime.getRecipeManager().getRecipeType(recipeId).ifPresent(type -> {
            // includeHidden makes recipes that are already hidden part of the lookup; the filter
            // keeps only RecipeHolder entries whose id is in idsToHide.
            List<?> visible = runtime.getRecipeManager()
                    .createRecipeLookup((RecipeType) type)
                    .includeHidden()
                    .get()
                    .filter(r -> r instanceof RecipeHolder<?>
                            && idsToHide.contains(((RecipeHolder<?>) r).id()))
                    .toList();
            // hideRecipes is called only when something matched; when the recipe type is absent,
            // nothing is hidden and no warning is logged.
            if (!visible.isEmpty()) {
                runtime.getRecipeManager().hideRecipes((RecipeType) type, visible);
            }
        });
    }

    /**
     * The stone's namespace and path are nested under the prefix, e.g. stone id foo:bar with
     * prefix milling_cobble gives nbtcompat:jei/milling_cobble/foo/bar.
     */
    private static ResourceLocation jeiId(String prefix, StoneInfo info) {
        return ResourceLocation.fromNamespaceAndPath("nbtcompat",
                "jei/" + prefix + "/" + info.id().getNamespace() + "/" + info.id().getPath());
    }
}
