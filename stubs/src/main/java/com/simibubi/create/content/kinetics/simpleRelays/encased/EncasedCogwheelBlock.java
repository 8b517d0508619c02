// Stand-in for Create's EncasedCogwheelBlock: a cogwheel in a casing (shaft flag per axis end), with a kinetic BE.
package com.simibubi.create.content.kinetics.simpleRelays.encased;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.encasing.EncasedBlock;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class EncasedCogwheelBlock extends RotatedPillarKineticBlock implements EncasedBlock, EntityBlock {
    public static final BooleanProperty TOP_SHAFT = BooleanProperty.create("top_shaft");
    public static final BooleanProperty BOTTOM_SHAFT = BooleanProperty.create("bottom_shaft");

    private final boolean large;
    private final Supplier<Block> casing;

    public EncasedCogwheelBlock(Properties properties, boolean large, Supplier<Block> casing) {
        super(properties);
        this.large = large;
        this.casing = casing;
        registerDefaultState(defaultBlockState().setValue(TOP_SHAFT, false).setValue(BOTTOM_SHAFT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(TOP_SHAFT, BOTTOM_SHAFT);
    }

    @Override
    public Block getCasing() {
        return casing.get();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return (large ? AllBlockEntityTypes.ENCASED_LARGE_COGWHEEL : AllBlockEntityTypes.ENCASED_COGWHEEL).get().create(pos, state);
    }

    @Override
    public void handleEncasing(BlockState state, Level level, BlockPos pos, ItemStack heldItem, Player player,
                               InteractionHand hand, BlockHitResult ray) {
        Direction.Axis axis = state.hasProperty(AXIS) ? state.getValue(AXIS) : Direction.Axis.Y;
        BlockState encased = defaultBlockState().setValue(AXIS, axis);
        for (Direction side : Direction.values()) {
            if (side.getAxis() != axis) continue;
            BooleanProperty end = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? TOP_SHAFT : BOTTOM_SHAFT;
            encased = encased.setValue(end, shaftAt(level, pos.relative(side), axis));
        }
        // Create's version swaps the state through KineticBlockEntity.switchToBlockState instead
        // of a plain setBlock.
        level.setBlock(pos, encased, 3);
    }

    /**
     * Only bare or encased shafts on the same axis count as a shaft end here; Create's version
     * accepts any neighbouring rotating block that has a shaft facing this one.
     */
    private static boolean shaftAt(Level level, BlockPos pos, Direction.Axis axis) {
        BlockState neighbour = level.getBlockState(pos);
        return (neighbour.getBlock() instanceof ShaftBlock || neighbour.getBlock() instanceof EncasedShaftBlock)
                && neighbour.getValue(AXIS) == axis;
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        if (target instanceof BlockHitResult hit && hit.getDirection().getAxis() == state.getValue(AXIS)) {
            return new ItemStack(large ? AllBlocks.LARGE_COGWHEEL.get() : AllBlocks.COGWHEEL.get());
        }
        return new ItemStack(casing.get());
    }
}
