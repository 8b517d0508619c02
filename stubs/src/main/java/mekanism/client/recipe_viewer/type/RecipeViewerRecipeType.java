// Stand-in for Mekanism's RecipeViewerRecipeType: the recipe viewer categories of Mekanism's machines, by id.
package mekanism.client.recipe_viewer.type;

import net.minecraft.resources.ResourceLocation;

public final class RecipeViewerRecipeType {
    public static final RecipeViewerRecipeType CRUSHING =
            new RecipeViewerRecipeType(ResourceLocation.fromNamespaceAndPath("mekanism", "crushing"));

    private final ResourceLocation id;

    private RecipeViewerRecipeType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation id() {
        return id;
    }
}
