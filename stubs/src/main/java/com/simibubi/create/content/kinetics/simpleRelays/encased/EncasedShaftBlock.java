// Stand-in for Create's EncasedShaftBlock: a shaft inside a casing; encasing swaps it in, picking gives shaft or casing.
package com.simibubi.create.content.kinetics.simpleRelays.encased;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class EncasedShaftBlock extends RotatedPillarKineticBlock {
    private final Supplier<Block> casing;

    public EncasedShaftBlock(Properties properties, Supplier<Block> casing) {
        super(properties);
        this.casing = casing;
    }

    public void handleEncasing(BlockState state, Level level, BlockPos pos, ItemStack heldItem, Player player,
                               InteractionHand hand, BlockHitResult ray) {
        BlockState encased = defaultBlockState();
        if (state.hasProperty(AXIS)) encased = encased.setValue(AXIS, state.getValue(AXIS));
        level.setBlock(pos, encased, 3);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        if (target instanceof BlockHitResult hit && hit.getDirection().getAxis() == state.getValue(AXIS)) {
            return new ItemStack(AllBlocks.SHAFT.get());
        }
        return new ItemStack(casing.get());
    }
}
