/*
 * Adds one standalone Chipped recipe for stone families managed by StoneIndex when Chipped is
 * loaded. Each family that has a stone and needs at least one chipped kind becomes a compound
 * ingredient: its plain stone plus each needed kind's stamped result. Any earlier holder with
 * RECIPE_ID is always removed, and a fresh one is appended only when at least one family
 * qualifies. Chipped's own recipes are passed through unchanged.
 */
package dev.nathan.nbtcompat.chipped;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.stone.ChippedStoneKinds;
import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.stone.StoneInfo;

import earth.terrarium.chipped.common.recipes.ChippedRecipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.crafting.CompoundIngredient;
import net.neoforged.neoforge.common.crafting.DataComponentIngredient;

/**
 * Adds one combined Chipped recipe for NBT stone families; each family
 * contributes an ingredient accepting its plain stone plus every stamped
 * chipped kind it needs.
 */
public final class ChippedStoneWorkbench {
    public static final ResourceLocation RECIPE_ID =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "chipped_stone_workbench");

    private ChippedStoneWorkbench() {}

    public static void inject(RecipeManager rm) {
        if (!ModList.get().isLoaded("chipped")) return;
        // The index is rebuilt before all() is read so the families reflect its current contents.
        StoneIndex.rebuild();

        List<Ingredient> families = new ArrayList<>();
        for (StoneInfo info : StoneIndex.all()) {
            // Families with no stone or no needed kind yield empty and are simply left out.
            familyIngredient(info).ifPresent(families::add);
        }

        List<RecipeHolder<?>> newRecipes = new ArrayList<>(rm.getRecipes().size() + 1);
        for (RecipeHolder<?> h : rm.getRecipes()) {
            // Only this class's earlier recipe is filtered. All other holders are copied
            // unchanged.
            if (RECIPE_ID.equals(h.id())) continue;
            newRecipes.add(h);
        }
        // With no qualifying family, the recipe is removed and not re-added.
        if (!families.isEmpty()) {
            newRecipes.add(new RecipeHolder<>(RECIPE_ID, new ChippedRecipe(List.copyOf(families))));
            NbtCompatMod.LOGGER.info("Chipped mason: {} NBT stone families (Chipped-pattern kinds)", families.size());
        }
        rm.replaceRecipes(newRecipes);
    }

    /** Build one {@link Ingredient} for a single family: the family's stone
     *  plus every needed chipped kind stamped with the family. Empty if no
     *  kind is needed. */
    private static Optional<Ingredient> familyIngredient(StoneInfo info) {
        // A family without a plain stone block cannot anchor the ingredient, so it is skipped.
        if (info.stone() == null) return Optional.empty();

        List<Ingredient> alts = new ArrayList<>(ChippedStoneKinds.PLAIN.size() + 1);
        alts.add(Ingredient.of(info.stone()));
        boolean anyExtra = false;
        for (String kind : ChippedStoneKinds.PLAIN) {
            // A kind is added only when StoneIndex says the family needs it and the result stack
            // is not empty.
            if (!StoneIndex.needsNbtChippedKind(info, kind)) continue;
            var result = StoneIndex.chippedKindResult(info, kind);
            if (result.isEmpty()) continue;
            alts.add(DataComponentIngredient.of(true, result));
            anyExtra = true;
        }
        // If only the plain stone would remain, the family adds no conversion and is dropped.
        if (!anyExtra) return Optional.empty();
        return Optional.of(CompoundIngredient.of(alts.toArray(Ingredient[]::new)));
    }
}
