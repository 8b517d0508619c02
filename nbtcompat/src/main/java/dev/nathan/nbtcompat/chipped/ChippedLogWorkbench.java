/*
 * Rewrites a RecipeManager's recipe list when Chipped is loaded, so that wood families managed
 * here can be converted at the carpenter's table. It rebuilds WoodIndex and builds one compound
 * ingredient per family in each of two lists. registryFamilies holds the base log with stamped
 * nailed and cut-variant logs, and goes into this class's own recipe. allFamilies holds the base
 * log with iron-nailed results, and is merged into Chipped's carpenters_table recipe or added as a
 * separate recipe. The pass drops the earlier copy of RECIPE_ID and the listed log crafting
 * recipes, then hands the full new list to replaceRecipes.
 */
package dev.nathan.nbtcompat.chipped;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.wood.WoodChildResolver;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import earth.terrarium.chipped.common.recipes.ChippedRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.crafting.CompoundIngredient;
import net.neoforged.neoforge.common.crafting.DataComponentIngredient;

/**
 * Adds Chipped carpenter's-table ingredients at runtime for every NBT-managed
 * wood family: the base log plus its stamped cut-variant log items, and the
 * iron-nailed stem items merged into Chipped's carpenters_table recipe.
 */
public final class ChippedLogWorkbench {
    /**
     * Id of the recipe holding the custom log families. Any holder with this id is removed on each
     * injection before it is added again.
     */
    public static final ResourceLocation RECIPE_ID =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "chipped_log_workbench");

    /**
     * Id of Chipped's recipe that the iron-nailed family ingredients are merged into.
     */
    public static final ResourceLocation CARPENTERS_TABLE =
            ResourceLocation.fromNamespaceAndPath("chipped", "carpenters_table");

    /** Recipe ids removed from the recipe list on injection. */
    private static final Set<ResourceLocation> CRAFTING_LOG_RECIPES = Set.of(
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "nailed_log"),
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "center_cut_log"),
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "edge_cut_log"),
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "damaged_log"),
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "planked_log"),
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "overgrown_log"),
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "flowering_log"),
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "firewood_log"),
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "mixed_log")
    );

    private ChippedLogWorkbench() {}

    /**
     * Returns without changing anything when Chipped is not loaded. The log crafting recipes are
     * removed only after that check passes.
     */
    public static void inject(RecipeManager rm) {
        if (!ModList.get().isLoaded("chipped")) return;
        // Rebuilds the index before it is read, so all() reflects the current wood families.
        WoodIndex.rebuild();

        // A wood that wants iron-nailed stems can appear in both lists: its cut-only ingredient
        // goes here and its iron-nailed ingredient goes into allFamilies.
        List<Ingredient> registryFamilies = new ArrayList<>();
        List<Ingredient> allFamilies      = new ArrayList<>();

        for (WoodInfo info : WoodIndex.all()) {
            Optional<Ingredient> nbtIng = customFamilyIngredient(info);
            if (nbtIng.isPresent()) {
                registryFamilies.add(nbtIng.get());
            }
            Optional<Ingredient> ngIng = ironNailedFamilyIngredient(info);
            if (ngIng.isPresent()) {
                allFamilies.add(ngIng.get());
            }
        }
        // Iron-nailed stem ingredients are merged into Chipped's carpenters_table
        // recipe when it exists, otherwise added as their own recipe.

        List<RecipeHolder<?>> newRecipes = new ArrayList<>(rm.getRecipes().size() + 1);
        // Tracks whether an existing carpenters_table was found and merged. If none was, a
        // standalone iron_nailed_stems recipe is added after the loop.
        boolean carpentersReplaced = false;
        for (RecipeHolder<?> h : rm.getRecipes()) {
            ResourceLocation id = h.id();
            // Strip our own prior recipe and the cut log crafting recipes.
            if (RECIPE_ID.equals(id) || CRAFTING_LOG_RECIPES.contains(id)) continue;
            // Replace Chipped's carpenters_table with a copy that adds the
            // iron-nailed stem ingredients.
            if (CARPENTERS_TABLE.equals(id) && h.value() instanceof ChippedRecipe defaultRecipe && !allFamilies.isEmpty()) {
                // Chipped's own ingredients come first and the iron-nailed families are appended.
                // For example, 40 existing ingredients plus 3 families gives a recipe with 43.
                List<Ingredient> merged = new ArrayList<>(defaultRecipe.ingredients());
                merged.addAll(allFamilies);
                // The new holder reuses the carpenters_table id, so it takes the place of the
                // original in the list.
                newRecipes.add(new RecipeHolder<>(CARPENTERS_TABLE, new ChippedRecipe(List.copyOf(merged))));
                carpentersReplaced = true;
                continue;
            }
            // Every recipe not stripped or replaced above is kept in its original order.
            newRecipes.add(h);
        }
        // If Chipped didn't have a carpenters_table recipe to merge into, add a
        // standalone one for iron_nailed_* and iron_nailed_smooth_* stems.
        if (!carpentersReplaced && !allFamilies.isEmpty()) {
            // Fallback used only when no carpenters_table was merged into and at least one
            // iron-nailed family exists.
            newRecipes.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("nbtcompat", "iron_nailed_stems"),
                    new ChippedRecipe(List.copyOf(allFamilies))));
        }
        // With no custom families, RECIPE_ID is left out entirely, and the copy removed in the
        // loop is not restored.
        if (!registryFamilies.isEmpty()) {
            newRecipes.add(new RecipeHolder<>(RECIPE_ID, new ChippedRecipe(List.copyOf(registryFamilies))));
            NbtCompatMod.LOGGER.info("Chipped carpenter: {} custom NBT log wood families", registryFamilies.size());
        }
        if (!allFamilies.isEmpty()) {
            NbtCompatMod.LOGGER.info("Chipped carpenter: {} iron-nailed stem families (base stem → grey nails)", allFamilies.size());
        }
        // The whole list, including untouched recipes, is passed in one call, so the manager's
        // contents become exactly newRecipes.
        rm.replaceRecipes(newRecipes);
    }

    /**
     * Returns empty when the family has no resolvable log block, or when it needs neither a nailed
     * log nor any cut part. Families that want iron-nailed stems skip the nailed log and go
     * through cutOnlyFamily. For example, a family needing only center_cut yields the compound of
     * its log and the stamped center-cut log item.
     */
    private static Optional<Ingredient> customFamilyIngredient(WoodInfo info) {
        Optional<Block> logOpt = WoodChildResolver.logBlock(info);
        if (logOpt.isEmpty()) return Optional.empty();
        // Iron-nailed families get only the base log and the cut-variant logs.
        if (WoodIndex.wantsIronNailed(info) || WoodIndex.wantsIronNailedSmooth(info)) {
            return cutOnlyFamily(info, logOpt.get());
        }

        List<Ingredient> alts = new ArrayList<>(4);
        alts.add(Ingredient.of(logOpt.get()));

        boolean hasNailedLog = false;
        if (WoodIndex.needsNbtNailedLog(info)) {
            // The nailed log item is stamped with this family and matched strictly, so only stacks
            // whose components match the stamped stack count as this family.
            alts.add(DataComponentIngredient.of(true, info.stamped(ModBlocks.NAILED_LOG_ITEM.get())));
            hasNailedLog = true;
        }
        boolean hasParts = addCutParts(alts, info);

        // A base log alone does not qualify, so a family that adds neither a nailed log nor a cut
        // part produces no ingredient.
        if (!(hasNailedLog | hasParts)) return Optional.empty();
        return Optional.of(CompoundIngredient.of(alts.toArray(Ingredient[]::new)));
    }

    /** Base log plus the cut-variant log items; empty if the family needs
     *  no cut-variant item. */
    private static Optional<Ingredient> cutOnlyFamily(WoodInfo info, Block logBlock) {
        // Unlike customFamilyIngredient, this builds no nailed-log alternative.
        List<Ingredient> alts = new ArrayList<>(3);
        alts.add(Ingredient.of(logBlock));
        if (!addCutParts(alts, info)) return Optional.empty();
        return Optional.of(CompoundIngredient.of(alts.toArray(Ingredient[]::new)));
    }

    /** Append the stamped cut-variant log items the family needs. Returns true
     *  if any part was added. */
    private static boolean addCutParts(List<Ingredient> alts, WoodInfo info) {
        // Each cut kind is checked on its own, and the alternatives are appended in the fixed
        // order center_cut, edge_cut, damaged, planked, overgrown, flowering, firewood, mixed.
        boolean hasParts = false;
        if (WoodIndex.needsNbtCutLog(info, "center_cut")) {
            alts.add(DataComponentIngredient.of(true, info.stamped(ModBlocks.CENTER_CUT_LOG_ITEM.get())));
            hasParts = true;
        }
        if (WoodIndex.needsNbtCutLog(info, "edge_cut")) {
            alts.add(DataComponentIngredient.of(true, info.stamped(ModBlocks.EDGE_CUT_LOG_ITEM.get())));
            hasParts = true;
        }
        if (WoodIndex.needsNbtCutLog(info, "damaged")) {
            alts.add(DataComponentIngredient.of(true, info.stamped(ModBlocks.DAMAGED_LOG_ITEM.get())));
            hasParts = true;
        }
        if (WoodIndex.needsNbtCutLog(info, "planked")) {
            alts.add(DataComponentIngredient.of(true, info.stamped(ModBlocks.PLANKED_LOG_ITEM.get())));
            hasParts = true;
        }
        if (WoodIndex.needsNbtCutLog(info, "overgrown")) {
            alts.add(DataComponentIngredient.of(true, info.stamped(ModBlocks.OVERGROWN_LOG_ITEM.get())));
            hasParts = true;
        }
        if (WoodIndex.needsNbtCutLog(info, "flowering")) {
            alts.add(DataComponentIngredient.of(true, info.stamped(ModBlocks.FLOWERING_LOG_ITEM.get())));
            hasParts = true;
        }
        if (WoodIndex.needsNbtCutLog(info, "firewood")) {
            alts.add(DataComponentIngredient.of(true, info.stamped(ModBlocks.FIREWOOD_LOG_ITEM.get())));
            hasParts = true;
        }
        if (WoodIndex.needsNbtCutLog(info, "mixed")) {
            alts.add(DataComponentIngredient.of(true, info.stamped(ModBlocks.MIXED_LOG_ITEM.get())));
            hasParts = true;
        }
        return hasParts;
    }

    /** Per-family recipe inputs: base log plus the iron-nailed result items. */
    private static Optional<Ingredient> ironNailedFamilyIngredient(WoodInfo info) {
        // Only families that want plain or smooth iron-nailed stems produce an ingredient here,
        // and they also need a resolvable log block.
        boolean wantsIron    = WoodIndex.wantsIronNailed(info);
        boolean wantsSmooth  = WoodIndex.wantsIronNailedSmooth(info);
        if (!wantsIron && !wantsSmooth) return Optional.empty();

        Optional<Block> logOpt = WoodChildResolver.logBlock(info);
        if (logOpt.isEmpty()) return Optional.empty();

        List<Ingredient> alts = new ArrayList<>(3);
        alts.add(Ingredient.of(logOpt.get()));
        if (wantsIron) {
            var ironResult = WoodIndex.ironNailedResult(info);
            // An empty result stack is skipped rather than added as an alternative.
            if (!ironResult.isEmpty()) {
                alts.add(DataComponentIngredient.of(true, ironResult));
            }
        }
        if (wantsSmooth) {
            var smoothResult = WoodIndex.ironNailedSmoothResult(info);
            if (!smoothResult.isEmpty()) {
                alts.add(DataComponentIngredient.of(true, smoothResult));
            }
        }
        // If only the base stem would remain, this iron-nailed recipe doesn't apply.
        if (alts.size() < 2) return Optional.empty();
        return Optional.of(CompoundIngredient.of(alts.toArray(Ingredient[]::new)));
    }
}
