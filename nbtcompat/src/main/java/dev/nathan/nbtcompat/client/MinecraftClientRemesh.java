/*
 * Queues client-side work for a block position onto the client thread, running it twice: on the
 * next queued task and again from inside that task, one task later. schedule refreshes the block
 * and its six neighbours by asking any block entity to update its model data and then sending a
 * block update with an unchanged state, which marks the spot for re-rendering.
 * scheduleEncasedStamp applies CasingWood.stampEncased in the same two-step way. Both return
 * immediately on a server-side level.
 */
package dev.nathan.nbtcompat.client;

import dev.nathan.nbtcompat.create.CasingWood;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Schedules client-side model refreshes for a block and its neighbours, and deferred
 * encased stamping.
 */
public final class MinecraftClientRemesh {

    private MinecraftClientRemesh() {
    }

    public static void schedule(Level level, BlockPos pos) {
        if (!level.isClientSide) {
            return;
        }
        // The position is made immutable because the lambdas run later and a mutable caller
        // position could move by then.
        final BlockPos immutable = pos.immutable();
        final Minecraft mc = Minecraft.getInstance();
        // Refresh on the next client task and once more one task later.
        mc.execute(() -> refreshAround(level, immutable));
        mc.execute(() -> mc.execute(() -> refreshAround(level, immutable)));
    }

    public static void scheduleEncasedStamp(Level level, BlockPos pos, ItemStack encasingStack) {
        if (!level.isClientSide) {
            return;
        }
        // The stack is copied so later changes to the caller's stack cannot alter the deferred
        // stamps; both runs share this one copy.
        final ItemStack copy = encasingStack.copy();
        final BlockPos immutable = pos.immutable();
        final Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> CasingWood.stampEncased(level, immutable, copy));
        mc.execute(() -> mc.execute(() -> CasingWood.stampEncased(level, immutable, copy)));
    }

    private static void refreshAround(Level level, BlockPos pos) {
        // Skips the refresh when the client has switched to another level since the task was
        // queued.
        if (Minecraft.getInstance().level != level) {
            return;
        }
        refreshOne(level, pos);
        for (Direction dir : Direction.values()) {
            refreshOne(level, pos.relative(dir));
        }
    }

    private static void refreshOne(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null) {
            be.requestModelDataUpdate();
        }
        // Passing the same state as old and new makes no change to the block, but still triggers
        // its re-render.
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
    }
}
