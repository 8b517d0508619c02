/*
 * Fills the JEI crafting-grid display for a DyedAwningRecipe by choosing inputs from the recipe's
 * mode and showing one striped awning as the output. The output always starts stamped with the
 * default awning dye. In carpet mode it keeps that stamp and is shown beside three carpets. In the
 * other mode the inputs are a default-stamped awning plus blue dye, and the output is stamped
 * again with the "blue" id. Both modes pass a width and height of 0, which JEI lays out as a
 * shapeless recipe.
 */
package dev.nathan.nbtcompat.jei;

import dev.nathan.nbtcompat.block.AwningDye;
import dev.nathan.nbtcompat.block.GutterStamp;
import dev.nathan.nbtcompat.recipe.DyedAwningRecipe;
import dev.nathan.nbtcompat.registry.ModBlocks;

import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.ICraftingCategoryExtension;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;

public class DyedAwningCategoryExtension implements ICraftingCategoryExtension<DyedAwningRecipe> {

    @Override
    public void setRecipe(
            RecipeHolder<DyedAwningRecipe> recipeHolder,
            IRecipeLayoutBuilder builder,
            ICraftingGridHelper craftingGridHelper,
            IFocusGroup focuses) {
        DyedAwningRecipe recipe = recipeHolder.value();
        ItemStack result = new ItemStack(ModBlocks.STRIPED_AWNING_ITEM.get());
        // This stamp is what the carpet mode shows; the other mode stamps again further down.
        GutterStamp.stamp(result, AwningDye.DEFAULT);

        if (recipe.mode() == DyedAwningRecipe.Mode.CARPET) {
            // red, white and red carpets
            List<List<ItemStack>> inputs = List.of(
                    List.of(new ItemStack(Items.RED_CARPET)),
                    List.of(new ItemStack(Items.WHITE_CARPET)),
                    List.of(new ItemStack(Items.RED_CARPET)));
            craftingGridHelper.createAndSetInputs(builder, VanillaTypes.ITEM_STACK, inputs, 0, 0);
        } else {
            // The input awning gets the same default stamp as the starting output, so the display
            // reads as recoloring a default awning.
            ItemStack awning = new ItemStack(ModBlocks.STRIPED_AWNING_ITEM.get());
            GutterStamp.stamp(awning, AwningDye.DEFAULT);
            List<List<ItemStack>> inputs =
                    List.of(List.of(awning), List.of(new ItemStack(Items.BLUE_DYE)));
            craftingGridHelper.createAndSetInputs(builder, VanillaTypes.ITEM_STACK, inputs, 0, 0);
            // This runs after the input list is built from its own stack, so only the output
            // carries the blue id and the input awning stays default.
            GutterStamp.stamp(result, ResourceLocation.withDefaultNamespace("blue"));
        }

        // Set once after the branch, so both modes share the same output step.
        craftingGridHelper.createAndSetOutputs(builder, VanillaTypes.ITEM_STACK, List.of(result));
    }
}
