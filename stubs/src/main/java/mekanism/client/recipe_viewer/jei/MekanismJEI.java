// Stand-in for Mekanism's MekanismJEI: the JEI recipe type of a Mekanism recipe viewer category.
package mekanism.client.recipe_viewer.jei;

import mekanism.client.recipe_viewer.type.RecipeViewerRecipeType;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class MekanismJEI {
    private MekanismJEI() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static RecipeType<RecipeHolder<?>> holderRecipeType(RecipeViewerRecipeType recipeType) {
        return new RecipeType<>(recipeType.id(), (Class) RecipeHolder.class);
    }
}
