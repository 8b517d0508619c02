/*
 * Extends Create's encased shaft so that encasing a shaft also records the casing wood.
 * CasingWood.stampEncased runs after the superclass's own encasing, using the position and the
 * held item. Pick-block passes the superclass's stack to CasingWood.stampCloneIfCasing together
 * with the block entity at pos.
 */
package dev.nathan.nbtcompat.block;

import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedShaftBlock;

import dev.nathan.nbtcompat.create.CasingWood;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class NbtEncasedShaftBlock extends EncasedShaftBlock {

    public NbtEncasedShaftBlock(BlockBehaviour.Properties properties, Supplier<Block> casing) {
        // The casing supplier goes to Create's constructor unchanged.
        super(properties, casing);
    }

    @Override
    public void handleEncasing(BlockState state, Level world, BlockPos pos,
                               ItemStack heldItem, Player player, InteractionHand hand,
                               BlockHitResult ray) {
        super.handleEncasing(state, world, pos, heldItem, player, hand, ray);
        // This stamp follows super, so it sees the block and block entity that the encasing
        // produced.
        CasingWood.stampEncased(world, pos, heldItem);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target,
                                       LevelReader world, BlockPos pos, Player player) {
        // The superclass's stack and the block entity at pos both go to
        // CasingWood.stampCloneIfCasing.
        return CasingWood.stampCloneIfCasing(
                super.getCloneItemStack(state, target, world, pos, player),
                world.getBlockEntity(pos)
        );
    }
}
