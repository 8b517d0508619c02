// Stand-in for Create's ProcessingRecipeParams: what a processing recipe is made of, filled by its builder or its JSON.
package com.simibubi.create.content.processing.recipe;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.crafting.Ingredient;

public class ProcessingRecipeParams {
    protected final NonNullList<Ingredient> ingredients = NonNullList.create();
    protected final NonNullList<ProcessingOutput> results = NonNullList.create();
    protected int processingDuration;
}
