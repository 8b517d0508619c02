// Stand-in for Create's ItemApplicationRecipe: applying a held item to a block; ingredients are [block, held item].
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * Carries no keep-held-item option, unlike Create's version, whose recipes can leave the held item
 * unconsumed.
 */
public abstract class ItemApplicationRecipe extends ProcessingRecipe<RecipeInput> {
    protected ItemApplicationRecipe(AllRecipeTypes type, ProcessingRecipeParams params) {
        super(type, params);
    }

    public Ingredient getRequiredHeldItem() {
        if (getIngredients().size() < 2) throw new IllegalStateException("Item application recipe has no held item ingredient");
        return getIngredients().get(1);
    }

    public List<ItemStack> getRollableResultsAsItemStacks() {
        return getRollableResults().stream().map(output -> output.getStack().copy()).toList();
    }
}
