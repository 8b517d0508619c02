// Stand-in for Create's MillingRecipe: what the millstone grinds its input stack into.
package com.simibubi.create.content.kinetics.millstone;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import java.util.List;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;

public class MillingRecipe extends ProcessingRecipe<SingleRecipeInput> {
    public static final RecipeSerializer<MillingRecipe> SERIALIZER = new Serializer<>(MillingRecipe::new);

    public MillingRecipe(List<Ingredient> ingredients, List<Output> results) {
        super(ingredients, results);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return AllRecipeTypes.MILLING.getType();
    }
}
