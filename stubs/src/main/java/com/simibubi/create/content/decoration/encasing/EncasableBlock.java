// Stand-in for Create's EncasableBlock: a bare kinetic block that a matching casing in hand turns into its encased variant.
package com.simibubi.create.content.decoration.encasing;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public interface EncasableBlock {
    // The first registered encased variant whose casing is the held item encases the block (on the server).
    default ItemInteractionResult tryEncase(BlockState state, Level level, BlockPos pos, ItemStack heldItem, Player player,
                                            InteractionHand hand, BlockHitResult ray) {
        for (Block block : EncasingRegistry.getVariants(state.getBlock())) {
            if (!(block instanceof EncasedBlock encased) || encased.getCasing().asItem() != heldItem.getItem()) continue;
            if (level.isClientSide) return ItemInteractionResult.SUCCESS;
            encased.handleEncasing(state, level, pos, heldItem, player, hand, ray);
            playEncaseSound(level, pos);
            return ItemInteractionResult.SUCCESS;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    default void playEncaseSound(Level level, BlockPos pos) {
        // The stand-in world plays no sounds.
    }
}
