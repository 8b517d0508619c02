/*
 * A roof ridge block: a half-height base with an 8-wide, 4-high ridge on top, turned by FACING so
 * that the ridge runs along the facing axis. Both possible shapes are built once as static
 * constants, and getShape only picks one by axis. As in NbtStairRoofBlock, the identity lives in a
 * VariantRoofBlockEntity, and RoofStamp handles placement stamping, pick-block and drops.
 */
package dev.nathan.nbtcompat.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The ridge of a roof, with a stamped {@link VariantRoofBlockEntity}: a half-height base with a
 * ridge running along its FACING axis.
 */
public class NbtTopRoofBlock extends Block implements EntityBlock {
    /**
     * Needs only the block properties, so all instances share one codec.
     */
    public static final MapCodec<NbtTopRoofBlock> CODEC = simpleCodec(NbtTopRoofBlock::new);
    /**
     * The vanilla horizontal property, so only the four horizontal directions can occur.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /**
     * Bottom half of the block: y 0 to 8 over the whole footprint.
     */
    private static final VoxelShape BASE = box(0, 0, 0, 16, 8, 16);
    /**
     * Ridge for NORTH or SOUTH facing: x 4 to 12 and y 8 to 12, running the full length of z.
     */
    private static final VoxelShape RIDGE_Z = Shapes.or(BASE, box(4, 8, 0, 12, 12, 16));
    /**
     * The same ridge turned for EAST or WEST facing: z 4 to 12, running the full length of x.
     */
    private static final VoxelShape RIDGE_X = Shapes.or(BASE, box(0, 8, 4, 16, 12, 12));

    public NbtTopRoofBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // NORTH is only the default; getStateForPlacement replaces it when a player places the
        // block.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is where the placer looks, so the ridge runs away from them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Quarter turns swap the axis between Z and X, and so swap the shape that getShape
        // returns; half turns keep it.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // NORTH and SOUTH give Axis.Z and RIDGE_Z, while EAST and WEST give RIDGE_X, so opposite
        // facings share a shape.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z ? RIDGE_Z : RIDGE_X;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VariantRoofBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs after super and has RoofStamp copy the item's identity onto the block entity at
        // pos.
        RoofStamp.stampFromItem(level, pos, stack);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        return RoofStamp.cloneStack(this, level, pos);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Bypasses the loot table; the stacks come from RoofStamp.
        return RoofStamp.drops(this, params);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without this the constructor's setValue on FACING would have no property to set.
        builder.add(FACING);
    }
}
