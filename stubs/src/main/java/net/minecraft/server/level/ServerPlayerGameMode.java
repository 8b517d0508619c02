// Stand-in for Minecraft's ServerPlayerGameMode: what happens on the server when a player breaks a block or uses an
// item on one.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    // The block is removed; it drops only outside creative and when the held tool may harvest it.
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState removedState = block.playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (player.getAbilities().instabuild) return true;
        ItemStack tool = player.getMainHandItem().copy();
        if (removed && player.hasCorrectToolForDrops(removedState)) {
            block.playerDestroy(level, player, pos, removedState, blockEntity, tool);
        }
        return true;
    }

    // The block's use with the item first, then its use without an item, then the item's own use on the block.
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hitResult) {
        BlockState state = level.getBlockState(hitResult.getBlockPos());
        ItemInteractionResult withItem = state.useItemOn(player.getItemInHand(hand), level, player, hand, hitResult);
        if (withItem.consumesAction()) return withItem.result();
        if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
            InteractionResult withoutItem = state.useWithoutItem(level, player, hitResult);
            if (withoutItem.consumesAction()) return withoutItem;
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hitResult));
    }
}
