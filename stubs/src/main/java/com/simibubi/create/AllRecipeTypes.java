// Stand-in for Create's AllRecipeTypes: the Create recipe types this mod looks recipes up by.
package com.simibubi.create;

import java.util.Locale;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;

public enum AllRecipeTypes {
    ITEM_APPLICATION;

    private final RecipeType<?> type;

    AllRecipeTypes() {
        this.type = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("create", name().toLowerCase(Locale.ROOT)));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, R extends Recipe<I>> RecipeType<R> getType() {
        return (RecipeType<R>) type;
    }
}
