// Stand-in for Create's AllRecipeTypes: the Create recipe types, registered as create:<name> when Create loads.
package com.simibubi.create;

import java.util.Locale;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;

public enum AllRecipeTypes {
    ITEM_APPLICATION,
    MILLING,
    CRUSHING;

    private final RecipeType<?> type;

    AllRecipeTypes() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("create", name().toLowerCase(Locale.ROOT));
        this.type = Registry.register(BuiltInRegistries.RECIPE_TYPE, id, RecipeType.simple(id));
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, R extends Recipe<I>> RecipeType<R> getType() {
        return (RecipeType<R>) type;
    }
}
