// Stand-in for JEI's ICraftingGridHelper: lays a crafting recipe's inputs (one list of variants per cell, row by row;
// 0x0 is shapeless) and outputs into the layout. The item stack forms use the item stack ingredient type.
package mezz.jei.api.gui.ingredient;

import java.util.List;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;

public interface ICraftingGridHelper {
    default void createAndSetInputs(IRecipeLayoutBuilder builder, List<List<ItemStack>> inputs, int width, int height) {
        createAndSetInputs(builder, VanillaTypes.ITEM_STACK, inputs, width, height);
    }

    <T> void createAndSetInputs(IRecipeLayoutBuilder builder, IIngredientType<T> ingredientType, List<List<T>> inputs,
            int width, int height);

    default void createAndSetOutputs(IRecipeLayoutBuilder builder, List<ItemStack> outputs) {
        createAndSetOutputs(builder, VanillaTypes.ITEM_STACK, outputs);
    }

    <T> void createAndSetOutputs(IRecipeLayoutBuilder builder, IIngredientType<T> ingredientType, List<T> outputs);
}
