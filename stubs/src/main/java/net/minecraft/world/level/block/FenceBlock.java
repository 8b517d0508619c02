// Stand-in for Minecraft's FenceBlock: a post that reaches toward neighbouring fences, gates and full blocks.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceBlock extends Block {
    public static final MapCodec<FenceBlock> CODEC = simpleCodec(FenceBlock::new);
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    private static final VoxelShape POST = Block.box(6.0, 0.0, 6.0, 10.0, 16.0, 10.0);

    public FenceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(NORTH, false).setValue(EAST, false).setValue(SOUTH, false)
                .setValue(WEST, false).setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<FenceBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(NORTH, EAST, WEST, SOUTH, WATERLOGGED);
    }

    private static BooleanProperty sideProperty(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH;
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            default -> throw new IllegalArgumentException("Fences only connect horizontally: " + direction);
        };
    }

    /**
     * Minecraft's fence has a separate collision shape one and a half blocks tall; this stub
     * overrides only the outline.
     */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = POST;
        if (state.getValue(NORTH)) shape = Shapes.or(shape, Block.box(7.0, 0.0, 0.0, 9.0, 16.0, 6.0));
        if (state.getValue(SOUTH)) shape = Shapes.or(shape, Block.box(7.0, 0.0, 10.0, 9.0, 16.0, 16.0));
        if (state.getValue(WEST)) shape = Shapes.or(shape, Block.box(0.0, 0.0, 7.0, 6.0, 16.0, 9.0));
        if (state.getValue(EAST)) shape = Shapes.or(shape, Block.box(10.0, 0.0, 7.0, 16.0, 16.0, 9.0));
        return shape;
    }

    private boolean connectsTo(BlockState neighbour, BlockGetter level, BlockPos neighbourPos, Direction direction) {
        Block block = neighbour.getBlock();
        // The same kind of fence: both in #fences, and both wooden or both not.
        if (neighbour.is(BlockTags.FENCES)
                && neighbour.is(BlockTags.WOODEN_FENCES) == defaultBlockState().is(BlockTags.WOODEN_FENCES)) return true;
        if (block instanceof FenceGateBlock) return FenceGateBlock.connectsToDirection(neighbour, direction);
        // Minecraft instead checks whether the neighbour's facing side is sturdy and excludes some
        // blocks such as leaves; this stub only asks whether the neighbour's whole shape is a full
        // block.
        return isShapeFullBlock(neighbour.getShape(level, neighbourPos));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockGetter level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = defaultBlockState();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbourPos = pos.relative(direction);
            state = state.setValue(sideProperty(direction),
                    connectsTo(level.getBlockState(neighbourPos), level, neighbourPos, direction));
        }
        // WATERLOGGED stays false here, while Minecraft sets it from the water at the placed
        // position.
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        return direction.getAxis().isHorizontal()
                ? state.setValue(sideProperty(direction), connectsTo(neighborState, level, neighborPos, direction))
                : super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }
}
