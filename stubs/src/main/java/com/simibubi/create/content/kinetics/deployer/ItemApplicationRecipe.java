// Stand-in for Create's ItemApplicationRecipe: applying a held item to a block; ingredients are [block, held item].
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.AllRecipeTypes;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;

public abstract class ItemApplicationRecipe implements Recipe<RecipeInput> {
    private final NonNullList<Ingredient> ingredients;
    private final List<ItemStack> results;

    protected ItemApplicationRecipe(NonNullList<Ingredient> ingredients, List<ItemStack> results) {
        this.ingredients = ingredients;
        this.results = List.copyOf(results);
    }

    public Ingredient getRequiredHeldItem() {
        if (ingredients.size() < 2) throw new IllegalStateException("Item application recipe has no held item ingredient");
        return ingredients.get(1);
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    public List<ItemStack> getRollableResultsAsItemStacks() {
        return results.stream().map(ItemStack::copy).toList();
    }

    @Override
    public RecipeType<?> getType() {
        return AllRecipeTypes.ITEM_APPLICATION.getType();
    }
}
