/*
 * Defines a gutter block whose state holds a horizontal facing, a stair-style corner shape and a
 * water flag. Placement and every horizontal neighbour update derive the shape from gutters
 * directly in front of and behind the block, and getShape turns the facing and shape pair into one
 * of twelve precomputed outlines. Dye data sits in a VariantGutterBlockEntity: GutterStamp writes
 * it from the placed item and reads it back for pick-block and drops, and dye items used on the
 * block overwrite it. Water handling goes to GutterWater through a predicate that matches this
 * block class.
 */
package dev.nathan.nbtcompat.block;

import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Rain gutter block that connects into corners like stairs. Per-block dye tint via
 * {@link VariantGutterBlockEntity} and a per-block water flag ({@link GutterWater#WATER}).
 */
public class NbtRainGutterBlock extends Block implements EntityBlock {
    /**
     * Built by simpleCodec around the properties constructor and returned from codec().
     */
    public static final MapCodec<NbtRainGutterBlock> CODEC = simpleCodec(NbtRainGutterBlock::new);

    /**
     * Reuses the vanilla horizontal facing, so only the four horizontal directions occur and the
     * default -1 branches in shapeIndex cover values this property cannot hold.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * Five stair shapes times four facings give twenty states, which shapeIndex folds onto the
     * twelve entries of SHAPES.
     */
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;

    /**
     * Precomputed shapes indexed by {@code shapeIndex(shape, facing)}.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[12];

    static {
        // STRAIGHT (idx 0..3): facing EAST/SOUTH/WEST/NORTH.
        SHAPES[0] = Shapes.or(box(15.0, 12.0, 0.0, 16.0, 15.0, 16.0), box(11.0, 12.0, 0.0, 12.0, 15.0, 16.0), box(12.0, 11.0, 0.0, 15.0, 12.0, 16.0));
        // Each straight piece is two 1-pixel walls from y 12 to 15 with a 3-pixel floor at y 11 to
        // 12 between them; index 0 runs along z at the east edge (x 11 to 16), and index 1 runs
        // along x at the south edge (z 11 to 16).
        SHAPES[1] = Shapes.or(box(0.0, 12.0, 15.0, 16.0, 15.0, 16.0), box(0.0, 12.0, 11.0, 16.0, 15.0, 12.0), box(0.0, 11.0, 12.0, 16.0, 12.0, 15.0));
        // West channel, the mirror of index 0, spanning x 0 to 5.
        SHAPES[2] = Shapes.or(box(4.0, 12.0, 0.0, 5.0, 15.0, 16.0), box(0.0, 12.0, 0.0, 1.0, 15.0, 16.0), box(1.0, 11.0, 0.0, 4.0, 12.0, 16.0));
        // North channel, spanning z 0 to 5.
        SHAPES[3] = Shapes.or(box(0.0, 12.0, 4.0, 16.0, 15.0, 5.0), box(0.0, 12.0, 0.0, 16.0, 15.0, 1.0), box(0.0, 11.0, 1.0, 16.0, 12.0, 4.0));

        // Inner corners (idx 4..7).
        SHAPES[4] = Shapes.or(box(15.0, 12.0, 0.0, 16.0, 15.0, 16.0), box(11.0, 12.0, 0.0, 12.0, 15.0, 12.0), box(12.0, 11.0, 0.0, 15.0, 12.0, 15.0),
                box(0.0, 12.0, 11.0, 11.0, 15.0, 12.0), box(0.0, 12.0, 15.0, 15.0, 15.0, 16.0), box(0.0, 11.0, 12.0, 12.0, 12.0, 15.0));
        // Inner corners join two straight channels that meet at a block corner: index 5 is the
        // south channel plus the west channel, with walls trimmed so they do not overlap where
        // they meet.
        SHAPES[5] = Shapes.or(box(0.0, 12.0, 15.0, 16.0, 15.0, 16.0), box(4.0, 12.0, 11.0, 16.0, 15.0, 12.0), box(1.0, 11.0, 12.0, 16.0, 12.0, 15.0),
                box(4.0, 12.0, 0.0, 5.0, 15.0, 11.0), box(0.0, 12.0, 0.0, 1.0, 15.0, 15.0), box(1.0, 11.0, 0.0, 4.0, 12.0, 12.0));
        SHAPES[6] = Shapes.or(box(0.0, 12.0, 0.0, 1.0, 15.0, 16.0), box(4.0, 12.0, 4.0, 5.0, 15.0, 16.0), box(1.0, 11.0, 1.0, 4.0, 12.0, 16.0),
                box(5.0, 12.0, 4.0, 16.0, 15.0, 5.0), box(1.0, 12.0, 0.0, 16.0, 15.0, 1.0), box(4.0, 11.0, 1.0, 16.0, 12.0, 4.0));
        SHAPES[7] = Shapes.or(box(0.0, 12.0, 0.0, 16.0, 15.0, 1.0), box(0.0, 12.0, 4.0, 12.0, 15.0, 5.0), box(0.0, 11.0, 1.0, 15.0, 12.0, 4.0),
                box(11.0, 12.0, 5.0, 12.0, 15.0, 16.0), box(15.0, 12.0, 1.0, 16.0, 15.0, 16.0), box(12.0, 11.0, 4.0, 15.0, 12.0, 16.0));

        // Outer corners (idx 8..11).
        SHAPES[8] = Shapes.or(box(11.0, 12.0, 11.0, 12.0, 15.0, 16.0), box(12.0, 11.0, 12.0, 15.0, 12.0, 16.0), box(15.0, 12.0, 15.0, 16.0, 15.0, 16.0),
                box(12.0, 12.0, 11.0, 16.0, 15.0, 12.0), box(15.0, 11.0, 12.0, 16.0, 12.0, 15.0));
        // Outer corners keep only a small L of wall and floor in one block corner: index 8
        // south-east, 9 south-west, 10 north-west, 11 north-east.
        SHAPES[9] = Shapes.or(box(0.0, 12.0, 11.0, 5.0, 15.0, 12.0), box(0.0, 11.0, 12.0, 4.0, 12.0, 15.0), box(0.0, 12.0, 15.0, 1.0, 15.0, 16.0),
                box(4.0, 12.0, 12.0, 5.0, 15.0, 16.0), box(1.0, 11.0, 15.0, 4.0, 12.0, 16.0));
        SHAPES[10] = Shapes.or(box(4.0, 12.0, 0.0, 5.0, 15.0, 5.0), box(1.0, 11.0, 0.0, 4.0, 12.0, 4.0), box(0.0, 12.0, 0.0, 1.0, 15.0, 1.0),
                box(0.0, 12.0, 4.0, 4.0, 15.0, 5.0), box(0.0, 11.0, 1.0, 1.0, 12.0, 4.0));
        SHAPES[11] = Shapes.or(box(11.0, 12.0, 4.0, 16.0, 15.0, 5.0), box(12.0, 11.0, 1.0, 16.0, 12.0, 4.0), box(15.0, 12.0, 0.0, 16.0, 15.0, 1.0),
                box(11.0, 12.0, 0.0, 12.0, 15.0, 4.0), box(12.0, 11.0, 0.0, 15.0, 12.0, 1.0));
    }

    public NbtRainGutterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state faces north, is straight and holds no water; the values must come from the
        // properties registered in createBlockStateDefinition.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(SHAPE, StairsShape.STRAIGHT)
                .setValue(GutterWater.WATER, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // shapeIndex returns -1 for an unmapped pair, and the bounds check turns that into an
        // empty shape instead of an array exception.
        int index = shapeIndex(state.getValue(SHAPE), state.getValue(FACING));
        return index >= 0 && index < SHAPES.length ? SHAPES[index] : Shapes.empty();
    }

    // Left-handed corners reuse the right-handed shape of the counter-clockwise facing.
    private static int shapeIndex(StairsShape shape, Direction facing) {
        return switch (shape) {
            case STRAIGHT -> switch (facing) { case EAST -> 0; case SOUTH -> 1; case WEST -> 2; case NORTH -> 3; default -> -1; };
            case INNER_RIGHT -> switch (facing) { case EAST -> 4; case SOUTH -> 5; case WEST -> 6; case NORTH -> 7; default -> -1; };
            // For example, INNER_LEFT facing EAST gives 7, the same index as INNER_RIGHT facing
            // NORTH, because NORTH is counter-clockwise of EAST.
            case INNER_LEFT -> switch (facing) { case EAST -> 7; case SOUTH -> 4; case WEST -> 5; case NORTH -> 6; default -> -1; };
            case OUTER_RIGHT -> switch (facing) { case EAST -> 8; case SOUTH -> 9; case WEST -> 10; case NORTH -> 11; default -> -1; };
            // OUTER_LEFT facing SOUTH gives 8, the index of OUTER_RIGHT facing EAST.
            case OUTER_LEFT -> switch (facing) { case EAST -> 11; case SOUTH -> 8; case WEST -> 9; case NORTH -> 10; default -> -1; };
        };
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every placed gutter gets its own block entity, which holds the dye id that useItemOn and
        // GutterStamp read and write.
        return new VariantGutterBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs after super so the block and its block entity already exist when the item's data is
        // copied in.
        GutterStamp.stampFromItem(level, pos, stack);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        // Pick-block goes through the block entity so the copied stack keeps this block's data.
        return GutterStamp.cloneStack(this, level, pos);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Drops come from GutterStamp rather than from the plain loot result, so the dropped stack
        // can carry the block's data.
        return GutterStamp.drops(this, params);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The gutter faces the direction the placer is looking, and its corner shape is read from
        // neighbours already in the world.
        Direction facing = context.getHorizontalDirection();
        BlockPos pos = context.getClickedPos();
        StairsShape shape = stairsShape(context.getLevel(), pos, facing);
        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(SHAPE, shape)
                .setValue(GutterWater.WATER, false);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only horizontal neighbours can change the corner rule, so those trigger a recompute from
        // this block's own facing; vertical updates keep the state.
        if (direction.getAxis().isHorizontal()) {
            return state.setValue(SHAPE, stairsShape(level, pos, state.getValue(FACING)));
        }
        return super.updateShape(state, direction, neighbour, level, pos, neighbourPos);
    }

    /**
     * Stair-style corner rule: a perpendicular gutter in front gives an outer corner, a
     * perpendicular gutter behind gives an inner corner, otherwise the piece stays straight.
     */
    private StairsShape stairsShape(BlockGetter level, BlockPos pos, Direction facing) {
        // Example: this gutter faces NORTH and the gutter in front faces WEST, the
        // counter-clockwise of NORTH, giving OUTER_LEFT; had it faced EAST it would give
        // OUTER_RIGHT.
        BlockState front = level.getBlockState(pos.relative(facing));
        if (isSameGutter(front)) {
            Direction frontFacing = front.getValue(FACING);
            // A front gutter facing WEST makes canTakeShape check the east side; a gutter there
            // with the same facing as this one keeps the piece straight, so a continuing run is
            // not bent.
            if (frontFacing.getAxis() != facing.getAxis() && canTakeShape(frontFacing.getOpposite(), defaultBlockState().setValue(FACING, facing), level, pos)) {
                return frontFacing == facing.getCounterClockWise() ? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT;
            }
        }

        // The back is checked only when the front gave no corner, so an outer corner wins when
        // both sides qualify.
        BlockState back = level.getBlockState(pos.relative(facing.getOpposite()));
        if (isSameGutter(back)) {
            Direction backFacing = back.getValue(FACING);
            if (backFacing.getAxis() != facing.getAxis() && canTakeShape(backFacing, defaultBlockState().setValue(FACING, facing), level, pos)) {
                return backFacing == facing.getCounterClockWise() ? StairsShape.INNER_LEFT : StairsShape.INNER_RIGHT;
            }
        }

        // Reached also when the front or back gutter is parallel to this one, which a straight run
        // needs.
        return StairsShape.STRAIGHT;
    }

    /**
     * True unless the block next to {@code pos} in the given direction is a gutter facing the
     * same way as {@code state}.
     */
    private boolean canTakeShape(Direction opposite, BlockState state, BlockGetter level, BlockPos pos) {
        // Looks at the neighbour on the given side of pos, not at the block behind this gutter's
        // facing.
        BlockState behind = level.getBlockState(pos.relative(opposite));
        return !isSameGutter(behind) || behind.getValue(FACING) != state.getValue(FACING);
    }

    private static boolean isSameGutter(BlockState state) {
        // instanceof also accepts subclasses, so those connect with this block.
        return state.getBlock() instanceof NbtRainGutterBlock;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Returns true for every state, so each gutter receives random ticks whether or not it
        // holds water.
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The predicate lets GutterWater tell which neighbouring blocks count as gutters.
        GutterWater.randomTick(state, level, pos, random, b -> b instanceof NbtRainGutterBlock);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        GutterWater.tick(state, level, pos, b -> b instanceof NbtRainGutterBlock);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Water items are tried first; when they consume the action, no dye is applied in the same
        // click.
        ItemInteractionResult waterResult = GutterWater.useWaterItems(stack, state, level, pos, player, hand);
        if (waterResult.consumesAction()) {
            return waterResult;
        }

        DyeInfo dye = DyeIndex.fromStack(stack).orElse(null);
        // Nothing happens unless the item maps to a dye and the block entity is present; otherwise
        // the call falls through to the pass result.
        if (dye != null && level.getBlockEntity(pos) instanceof VariantGutterBlockEntity be) {
            be.setDyeId(dye.id());
            // Players in instant-build mode keep the dye item.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            // sidedSuccess gives success on the client and consume on the server.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // Lets the default block interaction run when neither water nor dye handled the item.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Rotation only turns the facing; left and right corners stay as they are because rotation
        // keeps handedness.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        Direction facing = state.getValue(FACING);
        // Any mirror swaps the handedness of corner shapes.
        if (mirror != Mirror.NONE) state = state.setValue(SHAPE, mirrored(state.getValue(SHAPE)));
        // Example: LEFT_RIGHT reverses NORTH to SOUTH but leaves EAST as is, since that mirror
        // flips only the z axis.
        if (mirror == Mirror.LEFT_RIGHT && facing.getAxis() == Direction.Axis.Z) {
            return state.setValue(FACING, facing.getOpposite());
        }
        if (mirror == Mirror.FRONT_BACK && facing.getAxis() == Direction.Axis.X) {
            return state.setValue(FACING, facing.getOpposite());
        }
        // Facings on the axis the mirror does not flip stay unchanged, while the shape has already
        // been swapped above.
        return super.mirror(state, mirror);
    }

    /** The corner shape of the other hand: left and right swap, straight stays straight. */
    static StairsShape mirrored(StairsShape shape) {
        // Used by mirror, because reflecting a corner turns a left-handed shape into a
        // right-handed one.
        return switch (shape) {
            case INNER_LEFT -> StairsShape.INNER_RIGHT;
            case INNER_RIGHT -> StairsShape.INNER_LEFT;
            case OUTER_LEFT -> StairsShape.OUTER_RIGHT;
            case OUTER_RIGHT -> StairsShape.OUTER_LEFT;
            default -> StairsShape.STRAIGHT;
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Facing, shape and water must all be registered here before the constructor and
        // getStateForPlacement can set them.
        builder.add(FACING, SHAPE, GutterWater.WATER);
    }
}
