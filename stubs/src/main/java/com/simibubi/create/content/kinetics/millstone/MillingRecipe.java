// Stand-in for Create's MillingRecipe: the millstone's recipe, of type create:milling.
package com.simibubi.create.content.kinetics.millstone;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;

/**
 * Extends StandardProcessingRecipe directly; Create's version sits under AbstractCrushingRecipe.
 */
public class MillingRecipe extends StandardProcessingRecipe<SingleRecipeInput> {
    public MillingRecipe(ProcessingRecipeParams params) {
        super(AllRecipeTypes.MILLING, params);
    }
}
