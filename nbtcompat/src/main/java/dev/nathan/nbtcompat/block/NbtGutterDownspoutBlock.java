/*
 * Defines a drainage downspout block with states for facing, connection and water. ABOVE and BELOW
 * record whether the cell directly above or below also holds a downspout. They are recomputed
 * after any neighbour update and again after placement. The collision and outline shape is picked
 * from a 12-entry table using facing, ABOVE and BELOW. Water is handled by GutterWater through
 * random ticks, scheduled ticks and item use. A dye is stored on a VariantGutterBlockEntity in the
 * same way as for the awning.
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** The downspout: a 4/16-wide drainage pipe that joins downspouts directly above and below it,
 *  can hold water and keeps a dye on its block entity. */
public class NbtGutterDownspoutBlock extends Block implements EntityBlock {
    public static final MapCodec<NbtGutterDownspoutBlock> CODEC = simpleCodec(NbtGutterDownspoutBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * True when the block directly above is a downspout, as set by gutterState.
     */
    public static final BooleanProperty ABOVE = BooleanProperty.create("above");
    /**
     * True when the block directly below is a downspout, as set by gutterState.
     */
    public static final BooleanProperty BELOW = BooleanProperty.create("below");

    // Indexed by facing (EAST, SOUTH, WEST, NORTH); +4 when joined above and below, +8 when joined only below.
    private static final VoxelShape[] SHAPES = new VoxelShape[12];
    static {
        SHAPES[0] = Shapes.or(box(6.0, 5.6, 4.0, 10.0, 9.8, 7.4), box(6.0, 5.6, 0.0, 10.0, 16.0, 4.0));
        SHAPES[1] = Shapes.or(box(8.8, 5.6, 6.0, 12.1, 9.8, 10.0), box(12.1, 5.6, 6.0, 16.1, 16.0, 10.0));
        SHAPES[2] = Shapes.or(box(6.0, 5.6, 8.7, 10.0, 9.8, 12.0), box(6.0, 5.6, 12.0, 10.0, 16.0, 16.0));
        SHAPES[3] = Shapes.or(box(4.0, 5.6, 6.0, 7.3, 9.8, 10.0), box(0.0, 5.6, 6.0, 4.0, 16.0, 10.0));
        // Entries 4 to 7 are one 4-by-4 column running from y 0 to 16. It is turned through the
        // four facings, moving from the north edge at index 4 to the east, south and west edges.
        SHAPES[4] = box(6.0, 0.0, 0.0, 10.0, 16.0, 4.0);
        SHAPES[5] = box(12.0, 0.0, 6.0, 16.0, 16.0, 10.0);
        SHAPES[6] = box(6.0, 0.0, 12.0, 10.0, 16.0, 16.0);
        SHAPES[7] = box(0.0, 0.0, 6.0, 4.0, 16.0, 10.0);
        // Entries 8 to 11 are the pieces used when the downspout is joined only below. Each entry
        // is the same group of boxes turned to its facing.
        SHAPES[8] = Shapes.or(box(6.0, 0.0, 0.0, 10.0, 6.0, 4.0),
                box(0.0, 12.0, 0.0, 16.0, 15.0, 5.0), box(0.0, 11.0, 1.0, 16.0, 12.0, 4.0),
                box(6.0, 6.0, 0.8, 10.0, 8.975, 5.0), box(5.0, 9.0, 0.8, 11.0, 14.975, 7.0));
        SHAPES[9] = Shapes.or(box(12.0, 0.0, 6.0, 16.0, 6.0, 10.0),
                box(11.0, 12.0, 0.0, 16.0, 15.0, 16.0), box(12.0, 11.0, 0.0, 15.0, 12.0, 16.0),
                box(11.0, 6.0, 6.0, 16.0, 9.0, 10.0), box(9.0, 9.0, 5.0, 16.0, 15.0, 11.0));
        SHAPES[10] = Shapes.or(box(6.0, 0.0, 12.0, 10.0, 6.0, 16.0),
                box(0.0, 12.0, 11.0, 16.0, 15.0, 16.0), box(0.0, 11.0, 12.0, 16.0, 12.0, 15.0),
                box(6.0, 6.0, 11.0, 10.0, 9.0, 16.0), box(5.0, 9.0, 9.0, 11.0, 15.0, 16.0));
        SHAPES[11] = Shapes.or(box(0.0, 0.0, 6.0, 4.0, 6.0, 10.0),
                box(0.0, 12.0, 0.0, 5.0, 15.0, 16.0), box(1.0, 11.0, 0.0, 4.0, 12.0, 16.0),
                box(1.0, 6.0, 6.0, 5.0, 9.0, 10.0), box(1.0, 9.0, 5.0, 7.0, 15.0, 11.0));
    }

    public NbtGutterDownspoutBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(ABOVE, false).setValue(BELOW, false)
                .setValue(GutterWater.WATER, false));
    }

    @Override protected MapCodec<? extends Block> codec() { return CODEC; }
    @Override public RenderShape getRenderShape(BlockState s) { return RenderShape.MODEL; }

    @Override
    public VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        // Example: facing SOUTH gives base 1. Joined both ways gives 5, joined only below gives 9,
        // and joined only above or not at all gives 1.
        int idx = shapeIndex(s.getValue(ABOVE), s.getValue(BELOW), s.getValue(FACING));
        // A -1 from a non-horizontal facing falls outside the table and gives an empty shape.
        return idx >= 0 && idx < SHAPES.length ? SHAPES[idx] : Shapes.empty();
    }

    private static int shapeIndex(boolean above, boolean below, Direction facing) {
        int base = facingIndex(facing);
        // -1 is passed straight on so getShape's range check can catch it.
        if (base < 0) return -1;
        if (above && below) return base + 4;
        // Being joined only above uses the same base shape as no joins at all.
        if (!above && below) return base + 8;
        return base;
    }

    /** Maps a horizontal facing to its base shape index (EAST, SOUTH, WEST, NORTH), or -1. */
    private static int facingIndex(Direction f) {
        return switch (f) {
            case EAST -> 0;
            case SOUTH -> 1;
            case WEST -> 2;
            case NORTH -> 3;
            default -> -1;
        };
    }

    private BlockState gutterState(BlockState state, LevelAccessor level, BlockPos pos) {
        // Only downspout blocks count as joins. Awnings and other blocks in these cells leave the
        // flags false.
        boolean above = level.getBlockState(pos.above()).getBlock() instanceof NbtGutterDownspoutBlock;
        boolean below = level.getBlockState(pos.below()).getBlock() instanceof NbtGutterDownspoutBlock;
        // FACING and WATER are kept. Only the two join flags are replaced.
        return state.setValue(ABOVE, above).setValue(BELOW, below);
    }

    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VariantGutterBlockEntity(pos, state);
    }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Unlike the awning, placement fills in no default dye, so the block entity keeps whatever
        // the item provides.
        GutterStamp.stampFromItem(level, pos, stack);
        // UPDATE_ALL updates neighbours and sends the new state to clients; this runs after the block
        // entity has been stamped.
        level.setBlock(pos, gutterState(state, level, pos), Block.UPDATE_ALL);
    }

    @Override public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        // The clone stack is returned as GutterStamp builds it, with no default dye added.
        return GutterStamp.cloneStack(this, level, pos);
    }

    @Override protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Drops are returned without the default-dye stamping the awning does.
        return GutterStamp.drops(this, params);
    }

    // --- placement ---

    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos pos = ctx.getClickedPos();
        // The facing is the player's direction turned clockwise. Looking north gives EAST, which
        // is shape base 0. Placed downspouts always start dry.
        BlockState s = defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getClockWise()).setValue(GutterWater.WATER, false);
        return gutterState(s, ctx.getLevel(), pos);
    }

    @Override public BlockState updateShape(BlockState state, Direction dir, BlockState other, LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // Every neighbour update, from any direction, recomputes the join flags.
        return gutterState(state, level, pos);
    }

    // --- water ticking ---

    @Override protected boolean isRandomlyTicking(BlockState s) { return true; }

    @Override
    protected void randomTick(BlockState s, ServerLevel level, BlockPos pos, RandomSource r) {
        // The predicate passes only downspout blocks to GutterWater's water handling.
        GutterWater.randomTick(s, level, pos, r, b -> b instanceof NbtGutterDownspoutBlock);
    }

    @Override protected void tick(BlockState s, ServerLevel level, BlockPos pos, RandomSource r) {
        // Scheduled ticks use the same predicate as random ticks.
        GutterWater.tick(s, level, pos, b -> b instanceof NbtGutterDownspoutBlock);
    }

    // --- water and dye item use ---

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        ItemInteractionResult water = GutterWater.useWaterItems(held, state, level, pos, player, hand);
        // Water items get the first try. The dye path runs only when GutterWater's result did not
        // consume the action.
        if (water.consumesAction()) return water;
        DyeInfo dye = DyeIndex.fromStack(held).orElse(null);
        if (dye != null && level.getBlockEntity(pos) instanceof VariantGutterBlockEntity be) {
            be.setDyeId(dye.id());
            // Creative-mode players keep the dye item. Everyone else uses up one.
            if (!player.getAbilities().instabuild) held.shrink(1);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    // --- orientation ---

    @Override public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override @SuppressWarnings("deprecation")
    public BlockState mirror(BlockState state, Mirror mirror) {
        // getRotation gives a half turn when the facing lies on the mirrored axis, and none
        // otherwise. For example, LEFT_RIGHT turns NORTH into SOUTH, and the result then goes
        // through rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // GutterWater.WATER must be registered here, because the constructor and placement both
        // set it.
        builder.add(FACING, ABOVE, BELOW, GutterWater.WATER);
    }
}
