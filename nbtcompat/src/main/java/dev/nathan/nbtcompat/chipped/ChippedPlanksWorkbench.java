/*
 * Fills plank gaps at the carpenter's table for wood families that WoodIndex reports as needing
 * chipped planks here. Each such family becomes one compound ingredient: its planks plus every
 * kind in ChippedPlanksKinds.ALL, stamped for that family. Those ingredients are appended to
 * Chipped's carpenters_table recipe, or form a recipe under RECIPE_ID when no carpenters_table
 * exists. If no family qualifies, the method logs and returns before touching the recipe list.
 */
package dev.nathan.nbtcompat.chipped;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.wood.ChippedPlanksKinds;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import earth.terrarium.chipped.common.recipes.ChippedRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.crafting.CompoundIngredient;
import net.neoforged.neoforge.common.crafting.DataComponentIngredient;

/**
 * Adds NBT chipped-planks families to the Chipped carpenter's-table recipe,
 * or as a separate recipe when Chipped has no carpenters_table recipe.
 */
public final class ChippedPlanksWorkbench {
    /**
     * Id used only for the standalone recipe. Any earlier holder with this id is dropped when the
     * list is rebuilt.
     */
    public static final ResourceLocation RECIPE_ID =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "chipped_planks_workbench");

    public static final ResourceLocation CARPENTERS_TABLE =
            ResourceLocation.fromNamespaceAndPath("chipped", "carpenters_table");

    private ChippedPlanksWorkbench() {}

    public static void inject(RecipeManager rm) {
        if (!ModList.get().isLoaded("chipped")) return;
        // Rebuilds the index before the family scan so all() is current.
        WoodIndex.rebuild();

        List<Ingredient> families = new ArrayList<>();
        for (WoodInfo info : WoodIndex.all()) {
            // Families that do not need NBT chipped planks are skipped. Every remaining family
            // always adds exactly one ingredient.
            if (!WoodIndex.needsNbtChippedPlanks(info)) continue;
            families.add(familyIngredient(info));
        }
        // Returning here leaves the recipe list exactly as it was, including any carpenters_table
        // or RECIPE_ID holder.
        if (families.isEmpty()) {
            NbtCompatMod.LOGGER.info("Chipped carpenter: no NBT plank gaps (all woods have Chipped styles)");
            return;
        }

        List<RecipeHolder<?>> newRecipes = new ArrayList<>(rm.getRecipes().size() + 1);
        boolean carpentersReplaced = false;
        for (RecipeHolder<?> h : rm.getRecipes()) {
            if (RECIPE_ID.equals(h.id())) continue;
            // The merged copy keeps Chipped's ingredients first and appends the families under the
            // same id, replacing the original holder.
            if (CARPENTERS_TABLE.equals(h.id()) && h.value() instanceof ChippedRecipe defaultRecipe) {
                List<Ingredient> merged = new ArrayList<>(defaultRecipe.ingredients());
                merged.addAll(families);
                newRecipes.add(new RecipeHolder<>(CARPENTERS_TABLE, new ChippedRecipe(List.copyOf(merged))));
                carpentersReplaced = true;
                continue;
            }
            newRecipes.add(h);
        }
        // The standalone recipe is added only when no carpenters_table was found to merge into.
        if (!carpentersReplaced) {
            newRecipes.add(new RecipeHolder<>(RECIPE_ID, new ChippedRecipe(List.copyOf(families))));
        }
        NbtCompatMod.LOGGER.info("Chipped carpenter: {} NBT plank wood families (gaps only; Chipped vanilla tags kept)",
                families.size());
        rm.replaceRecipes(newRecipes);
    }

    /** Build one {@link Ingredient} for a single family: the family's planks
     *  plus every chipped planks kind stamped with the family. */
    private static Ingredient familyIngredient(WoodInfo info) {
        // Sized for the planks plus one alternative per kind. For example, with 5 kinds the list
        // holds 6 ingredients.
        List<Ingredient> alts = new ArrayList<>(ChippedPlanksKinds.ALL.size() + 1);
        alts.add(Ingredient.of(info.planks()));
        for (String kind : ChippedPlanksKinds.ALL) {
            // Every kind is added without checking whether its result stack is empty, unlike the
            // stone and log builders.
            alts.add(DataComponentIngredient.of(true, WoodIndex.chippedPlanksResult(info, kind)));
        }
        return CompoundIngredient.of(alts.toArray(Ingredient[]::new));
    }
}
