/*
 * Fills the JEI crafting display for a DyedGutterRecipe, using one dye from DyeIndex as a sample
 * colour for both the dye slot and the output's stamp. Bulk mode places eight input items around
 * the dye in a 3x3 grid and yields eight results. The other mode shows one result item plus the
 * dye as a shapeless pair and yields one. When DyeIndex is empty, the dye slot holds an empty
 * stack and the output stays unstamped.
 */
package dev.nathan.nbtcompat.jei;

import dev.nathan.nbtcompat.block.GutterStamp;
import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.recipe.DyedGutterRecipe;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.ICraftingCategoryExtension;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class DyedGutterCategoryExtension implements ICraftingCategoryExtension<DyedGutterRecipe> {

    @Override
    public void setRecipe(
            RecipeHolder<DyedGutterRecipe> recipeHolder,
            IRecipeLayoutBuilder builder,
            ICraftingGridHelper craftingGridHelper,
            IFocusGroup focuses) {
        DyedGutterRecipe recipe = recipeHolder.value();
        // The sample is whichever dye comes first in DyeIndex.all()'s iteration order, or null
        // when the index is empty.
        DyeInfo placeholder =
                DyeIndex.all().isEmpty() ? null : DyeIndex.all().iterator().next();
        // ItemStack.EMPTY gives the dye slot a stack to hold even when no dye exists.
        ItemStack dyeStack = placeholder != null ? new ItemStack(placeholder.dyeItem()) : ItemStack.EMPTY;

        if (recipe.mode() == DyedGutterRecipe.Mode.BULK) {
            ItemStack input = new ItemStack(recipe.inputItem());
            List<List<ItemStack>> inputs = new ArrayList<>(9);
            // Slots are row-major, so index 4 is row 1, column 1, the centre of the 3x3 grid; the
            // other eight indices get their own copy of the input.
            for (int i = 0; i < 9; i++) {
                inputs.add(i == 4 ? List.of(dyeStack) : List.of(input.copy()));
            }
            // Count 8 matches the eight non-centre input slots.
            ItemStack result = new ItemStack(recipe.resultItem(), 8);
            if (placeholder != null) {
                GutterStamp.stamp(result, placeholder.id());
            }
            craftingGridHelper.createAndSetInputs(builder, VanillaTypes.ITEM_STACK, inputs, 3, 3);
            craftingGridHelper.createAndSetOutputs(builder, VanillaTypes.ITEM_STACK, List.of(result));
        } else {
            // The item being recoloured is the result item itself, so the input shows a gutter of
            // the same kind being dyed again.
            List<List<ItemStack>> inputs = List.of(List.of(new ItemStack(recipe.resultItem())), List.of(dyeStack));
            ItemStack result = new ItemStack(recipe.resultItem());
            if (placeholder != null) {
                GutterStamp.stamp(result, placeholder.id());
            }
            // Width and height 0 let JEI treat the two stacks as shapeless.
            craftingGridHelper.createAndSetInputs(builder, VanillaTypes.ITEM_STACK, inputs, 0, 0);
            craftingGridHelper.createAndSetOutputs(builder, VanillaTypes.ITEM_STACK, List.of(result));
        }
    }
}
