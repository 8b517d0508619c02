// Stand-in for Create's MillstoneBlockEntity: grinds the stack in its input slot by a milling recipe into its output slots.
package com.simibubi.create.content.kinetics.millstone;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class MillstoneBlockEntity extends KineticBlockEntity {
    public ItemStackHandler inputInv = new ItemStackHandler(1);
    public ItemStackHandler outputInv = new ItemStackHandler(9);
    private MillingRecipe lastRecipe;

    public MillstoneBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // Each tick with input finishes one grind (the real millstone first counts down by its rotation speed).
    public void tick() {
        // Also runs at zero speed and while an output slot is full; Create's millstone waits in
        // both cases.
        if (!inputInv.getStackInSlot(0).isEmpty()) process();
    }

    private void process() {
        SingleRecipeInput input = new SingleRecipeInput(inputInv.getStackInSlot(0));
        if (lastRecipe == null || !lastRecipe.matches(input, level)) {
            Optional<RecipeHolder<MillingRecipe>> recipe =
                    level.getRecipeManager().getRecipeFor(AllRecipeTypes.MILLING.getType(), input, level);
            if (recipe.isEmpty()) return;
            lastRecipe = recipe.get().value();
        }
        ItemStack stackInSlot = inputInv.getStackInSlot(0);
        stackInSlot.shrink(1);
        inputInv.setStackInSlot(0, stackInSlot);
        for (ItemStack result : lastRecipe.rollResults(level.random)) {
            for (int slot = 0; slot < outputInv.getSlots() && !result.isEmpty(); slot++) {
                result = outputInv.insertItem(slot, result, false);
            }
        }
        sendData();
        setChanged();
    }
}
