// Stand-in for Minecraft's StonecutterRecipe: a stonecutter recipe matching its one ingredient.
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class StonecutterRecipe extends SingleItemRecipe {
    public StonecutterRecipe(String group, Ingredient ingredient, ItemStack result) {
        // The vanilla serializer is whatever is registered as minecraft:stonecutting, if anything.
        super(RecipeType.STONECUTTING, BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.withDefaultNamespace("stonecutting")),
                group, ingredient, result);
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredient.test(input.item());
    }
}
