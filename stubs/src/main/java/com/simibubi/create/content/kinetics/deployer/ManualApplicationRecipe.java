// Stand-in for Create's ManualApplicationRecipe: an item application done by right-clicking a block with the held item.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ManualApplicationRecipe extends ItemApplicationRecipe {
    public ManualApplicationRecipe(ProcessingRecipeParams params) {
        super(AllRecipeTypes.ITEM_APPLICATION, params);
    }

    // Create's listener for right clicks on blocks: the first application recipe for the clicked block and the held item
    // replaces the block by the recipe's result block and uses up one held item.
    public static void manualApplicationRecipesApplyInWorld(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        ItemStack heldItem = event.getItemStack();
        BlockPos pos = event.getPos();
        BlockState blockState = level.getBlockState(pos);
        if (heldItem.isEmpty() || blockState.isAir() || event.isCanceled()) return;
        Optional<RecipeHolder<ItemApplicationRecipe>> found = level.getRecipeManager()
                .getAllRecipesFor(AllRecipeTypes.ITEM_APPLICATION.<RecipeInput, ItemApplicationRecipe>getType()).stream()
                .filter(holder -> holder.value().getIngredients().getFirst().test(new ItemStack(blockState.getBlock()))
                        && holder.value().getRequiredHeldItem().test(heldItem))
                .findFirst();
        if (found.isEmpty()) return;
        event.setCanceled(true);
        if (level.isClientSide()) return;
        ItemStack result = found.get().value().getRollableResultsAsItemStacks().getFirst();
        level.destroyBlock(pos, false);
        level.setBlock(pos, Block.byItem(result.getItem()).defaultBlockState(), 3);
        heldItem.shrink(1);
    }
}
