// Stand-in for Minecraft's WallBlock: a wall post with low sides reaching toward walls, gates and full blocks.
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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WallBlock extends Block {
    public static final MapCodec<WallBlock> CODEC = simpleCodec(WallBlock::new);
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final EnumProperty<WallSide> EAST_WALL = BlockStateProperties.EAST_WALL;
    public static final EnumProperty<WallSide> NORTH_WALL = BlockStateProperties.NORTH_WALL;
    public static final EnumProperty<WallSide> SOUTH_WALL = BlockStateProperties.SOUTH_WALL;
    public static final EnumProperty<WallSide> WEST_WALL = BlockStateProperties.WEST_WALL;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    private static final VoxelShape POST = Block.box(4.0, 0.0, 4.0, 12.0, 16.0, 12.0);

    public WallBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(UP, true).setValue(NORTH_WALL, WallSide.NONE)
                .setValue(EAST_WALL, WallSide.NONE).setValue(SOUTH_WALL, WallSide.NONE).setValue(WEST_WALL, WallSide.NONE)
                .setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<WallBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(UP, NORTH_WALL, EAST_WALL, WEST_WALL, SOUTH_WALL, WATERLOGGED);
    }

    private static EnumProperty<WallSide> sideProperty(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH_WALL;
            case EAST -> EAST_WALL;
            case SOUTH -> SOUTH_WALL;
            case WEST -> WEST_WALL;
            default -> throw new IllegalArgumentException("Walls only connect horizontally: " + direction);
        };
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape shape = state.getValue(UP) ? POST : Shapes.empty();
        // Any side but NONE gets the 14-high arm here, so TALL looks the same as LOW; in the game
        // a tall side reaches full height.
        if (state.getValue(NORTH_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5.0, 0.0, 0.0, 11.0, 14.0, 11.0));
        if (state.getValue(SOUTH_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5.0, 0.0, 5.0, 11.0, 14.0, 16.0));
        if (state.getValue(WEST_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(0.0, 0.0, 5.0, 11.0, 14.0, 11.0));
        if (state.getValue(EAST_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5.0, 0.0, 5.0, 16.0, 14.0, 11.0));
        return shape;
    }

    private boolean connectsTo(BlockState neighbour, BlockGetter level, BlockPos neighbourPos, Direction direction) {
        Block block = neighbour.getBlock();
        if (neighbour.is(BlockTags.WALLS)) return true;
        if (block instanceof FenceGateBlock) return FenceGateBlock.connectsToDirection(neighbour, direction);
        // Only walls, fence gates that accept the direction and full cubes connect in this stub;
        // the game asks whether the facing side is sturdy and also joins iron bars and panes.
        return isShapeFullBlock(neighbour.getShape(level, neighbourPos));
    }

    /** Sides from the neighbours; the post shows unless the wall runs straight through along one axis. */
    private BlockState withSides(BlockState state, BlockGetter level, BlockPos pos) {
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos neighbourPos = pos.relative(direction);
            boolean connected = connectsTo(level.getBlockState(neighbourPos), level, neighbourPos, direction);
            // Sides only ever become LOW and the post never looks at the block above, unlike the
            // game, which makes a side TALL or raises the post for what sits on top.
            state = state.setValue(sideProperty(direction), connected ? WallSide.LOW : WallSide.NONE);
        }
        boolean north = state.getValue(NORTH_WALL) != WallSide.NONE;
        boolean south = state.getValue(SOUTH_WALL) != WallSide.NONE;
        boolean east = state.getValue(EAST_WALL) != WallSide.NONE;
        boolean west = state.getValue(WEST_WALL) != WallSide.NONE;
        boolean straight = (north && south && !east && !west) || (east && west && !north && !south);
        return state.setValue(UP, !straight);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return withSides(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
            BlockPos pos, BlockPos neighborPos) {
        return direction.getAxis().isHorizontal() ? withSides(state, level, pos)
                : super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }
}
