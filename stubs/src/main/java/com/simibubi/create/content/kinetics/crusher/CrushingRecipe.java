// Stand-in for Create's CrushingRecipe: the crushing wheels' recipe, of type create:crushing.
package com.simibubi.create.content.kinetics.crusher;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;

public class CrushingRecipe extends StandardProcessingRecipe<SingleRecipeInput> {
    public CrushingRecipe(ProcessingRecipeParams params) {
        super(AllRecipeTypes.CRUSHING, params);
    }
}
