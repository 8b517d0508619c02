/*
 * Extends Create's encased cogwheel so that encasing a cogwheel also records the casing wood.
 * After the superclass has done its own encasing, CasingWood.stampEncased is applied to the
 * position and the held item. Pick-block takes the superclass's stack and passes it to
 * CasingWood.stampCloneIfCasing together with the block entity found at pos.
 */
package dev.nathan.nbtcompat.block;

import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedCogwheelBlock;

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

public class NbtEncasedCogwheelBlock extends EncasedCogwheelBlock {

    public NbtEncasedCogwheelBlock(BlockBehaviour.Properties properties, boolean large,
                                   Supplier<Block> casing) {
        // The large flag and the casing supplier go to Create's constructor unchanged.
        super(properties, large, casing);
    }

    @Override
    public void handleEncasing(BlockState state, Level world, BlockPos pos,
                               ItemStack heldItem, Player player, InteractionHand hand,
                               BlockHitResult ray) {
        super.handleEncasing(state, world, pos, heldItem, player, hand, ray);
        // This call comes after super, so CasingWood works on whatever block and block entity the
        // encasing left at pos.
        CasingWood.stampEncased(world, pos, heldItem);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target,
                                       LevelReader world, BlockPos pos, Player player) {
        // The block entity is read from the same position the clone stack is built for. It is
        // handed over whatever its type is.
        return CasingWood.stampCloneIfCasing(
                super.getCloneItemStack(state, target, world, pos, player),
                world.getBlockEntity(pos)
        );
    }
}
