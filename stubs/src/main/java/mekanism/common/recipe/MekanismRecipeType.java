// Stand-in for Mekanism's MekanismRecipeType: the Mekanism machine recipe types this mod meets.
package mekanism.common.recipe;

import mekanism.api.recipes.basic.BasicCrushingRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

public final class MekanismRecipeType {
    public static final RecipeType<BasicCrushingRecipe> CRUSHING = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("mekanism", "crushing"));

    private MekanismRecipeType() {
    }
}
