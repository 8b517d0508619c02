// Stand-in for Create's ItemApplicationRecipe: applying a held item to a block; ingredients are [block, held item].
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;

public abstract class ItemApplicationRecipe extends ProcessingRecipe<RecipeInput> {
    protected ItemApplicationRecipe(List<Ingredient> ingredients, List<Output> results) {
        super(ingredients, results);
    }

    public Ingredient getRequiredHeldItem() {
        if (ingredients.size() < 2) throw new IllegalStateException("Item application recipe has no held item ingredient");
        return ingredients.get(1);
    }

    public List<ItemStack> getRollableResultsAsItemStacks() {
        return results.stream().map(output -> output.stack().copy()).toList();
    }

    @Override
    public RecipeType<?> getType() {
        return AllRecipeTypes.ITEM_APPLICATION.getType();
    }
}
