/*
 * Defines a half-height awning block whose corner shape follows nearby awnings and whose dye is
 * stored on a VariantGutterBlockEntity. On placement, GutterStamp copies the item's data onto the
 * block entity, and AwningDye.DEFAULT fills in any dye still missing. Pick-block stacks and drops
 * get the same default whenever they lack a DYE component. The SHAPE property is worked out from
 * the awnings in front of and behind this one. It is recomputed whenever a horizontal neighbour
 * changes. Right-clicking with a dye item replaces the stored dye id.
 */
package dev.nathan.nbtcompat.block;

import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** The awning: a half-height, stair-shaped canopy that never occludes and keeps a dye on its
 *  block entity, falling back to the default awning dye. */
public class NbtAwningBlock extends Block implements EntityBlock {
    /**
     * simpleCodec builds the codec from the single Properties constructor, so the constructor's
     * signature must stay as it is.
     */
    public static final MapCodec<NbtAwningBlock> CODEC = simpleCodec(NbtAwningBlock::new);
    /**
     * Reusing the horizontal FACING property limits the facing to the four horizontal directions.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * SHAPE holds STRAIGHT or one of the inner and outer, left and right corners, using the stair
     * shape enum.
     */
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;

    /**
     * In 1/16 units this is the full footprint and 8 high, the lower half of the cell. getShape
     * returns it for every state, so the corner shapes change the model but not the outline.
     */
    private static final VoxelShape BASE = box(0, 0, 0, 16, 8, 16);

    public NbtAwningBlock(BlockBehaviour.Properties props) {
        super(props);
        // Both properties must get a value here. getStateForPlacement overwrites them when the
        // block is placed.
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(SHAPE, StairsShape.STRAIGHT));
    }

    /**
     * Sets wool map colour and sound, destroy time 0.6 and blast resistance 1.3. noOcclusion stops
     * the block from counting as a full cube for hiding neighbouring faces.
     */
    public static BlockBehaviour.Properties awningProps() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.WOOL)
                .strength(0.6F, 1.3F).sound(SoundType.WOOL).noOcclusion();
    }

    @Override protected MapCodec<? extends Block> codec() { return CODEC; }
    @Override public RenderShape getRenderShape(BlockState s) { return RenderShape.MODEL; }

    @Override public VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return BASE; }
    /**
     * The empty occlusion shape means the awning never culls the faces of the blocks around it.
     */
    @Override public VoxelShape getOcclusionShape(BlockState s, BlockGetter l, BlockPos p) { return Shapes.empty(); }

    @Nullable @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The dye is kept on the same block entity class that the downspout uses.
        return new VariantGutterBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // This runs before the null check, so a dye carried by the item wins over the default.
        GutterStamp.stampFromItem(level, pos, stack);
        // The default is applied only when a VariantGutterBlockEntity exists at pos and its dye is
        // still null.
        if (level.getBlockEntity(pos) instanceof VariantGutterBlockEntity be && be.getDyeId() == null) {
            be.setDyeId(AwningDye.DEFAULT);
        }
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        ItemStack stack = GutterStamp.cloneStack(this, level, pos);
        // The default is written only when the DYE component is missing, so picking an undyed
        // awning gives the same stack it would drop.
        if (!stack.has(ModDataComponents.DYE.get())) GutterStamp.stamp(stack, AwningDye.DEFAULT);
        return stack;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        List<ItemStack> drops = GutterStamp.drops(this, params);
        for (ItemStack s : drops) {
            // Each drop lacking a DYE component is stamped in place, and the same list is
            // returned.
            if (!s.has(ModDataComponents.DYE.get())) GutterStamp.stamp(s, AwningDye.DEFAULT);
        }
        return drops;
    }

    // --- stair-like placement shape ---

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // The awning faces the player's horizontal look direction.
        Direction facing = ctx.getHorizontalDirection();
        StairsShape shape = stairsShape(ctx.getLevel(), ctx.getClickedPos(), facing);
        return defaultBlockState().setValue(FACING, facing).setValue(SHAPE, shape);
    }

    @Override
    public BlockState updateShape(BlockState state, Direction dir, BlockState other, LevelAccessor level,
                                  BlockPos pos, BlockPos otherPos) {
        // Only horizontal neighbours can change the corner shape. Changes above or below go to
        // super unchanged.
        if (dir.getAxis().isHorizontal()) {
            return state.setValue(SHAPE, stairsShape(level, pos, state.getValue(FACING)));
        }
        return super.updateShape(state, dir, other, level, pos, otherPos);
    }

    /** Stair-style corner detection against neighbouring awnings in front of and behind this one. */
    private StairsShape stairsShape(BlockGetter level, BlockPos pos, Direction facing) {
        // This checks the block one step toward the facing. Example: facing NORTH, with an awning
        // to the north facing EAST. The axes differ, so canTakeShape looks west. EAST is not
        // NORTH's counter-clockwise direction (WEST), so the result is OUTER_RIGHT. A WEST-facing
        // front neighbour would give OUTER_LEFT.
        BlockState left = level.getBlockState(pos.relative(facing));
        if (isSameAwning(left)) {
            Direction f = left.getValue(FACING);
            if (f.getAxis() != facing.getAxis() && canTakeShape(f.getOpposite(), defaultBlockState().setValue(FACING, facing), level, pos)) {
                return f == facing.getCounterClockWise() ? StairsShape.OUTER_LEFT : StairsShape.OUTER_RIGHT;
            }
        }
        // This checks the block one step behind the facing. A perpendicular awning there gives
        // INNER_LEFT when its facing is the counter-clockwise turn of this one, and INNER_RIGHT
        // otherwise. The front check has already returned if it matched.
        BlockState right = level.getBlockState(pos.relative(facing.getOpposite()));
        if (isSameAwning(right)) {
            Direction f = right.getValue(FACING);
            if (f.getAxis() != facing.getAxis() && canTakeShape(f, defaultBlockState().setValue(FACING, facing), level, pos)) {
                return f == facing.getCounterClockWise() ? StairsShape.INNER_LEFT : StairsShape.INNER_RIGHT;
            }
        }
        // STRAIGHT is returned when neither neighbour is a perpendicular awning, or when
        // canTakeShape refused both.
        return StairsShape.STRAIGHT;
    }

    private boolean canTakeShape(Direction dir, BlockState state, BlockGetter level, BlockPos pos) {
        // The corner is refused when the block past pos in direction dir is an awning with the
        // facing of the state passed in (this awning's), so a straight run stays straight.
        BlockState behind = level.getBlockState(pos.relative(dir));
        // A block that is not an awning at that spot never blocks the corner.
        return !isSameAwning(behind) || behind.getValue(FACING) != state.getValue(FACING);
    }

    private static boolean isSameAwning(BlockState state) {
        // Any block of this class or a subclass counts, whatever its dye.
        return state.getBlock() instanceof NbtAwningBlock;
    }

    /** Right-click with a dye item to dye the awning. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // An item that DyeIndex does not recognise gives null, and the use falls through to the
        // default interaction.
        DyeInfo dye = DyeIndex.fromStack(held).orElse(null);
        if (dye != null && level.getBlockEntity(pos) instanceof VariantGutterBlockEntity be) {
            be.setDyeId(dye.id());
            // Creative-mode players keep the dye item. Everyone else uses up one.
            if (!player.getAbilities().instabuild) held.shrink(1);
            // sidedSuccess gives SUCCESS on the client, so the arm swings, and CONSUME on the
            // server.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    // --- orientation ---

    @Override public BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING is rotated, because a rotation keeps a corner's left or right handedness.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override @SuppressWarnings("deprecation")
    public BlockState mirror(BlockState state, Mirror mirror) {
        Direction f = state.getValue(FACING);
        // Any mirror swaps the handedness of corner shapes.
        if (mirror != Mirror.NONE) state = state.setValue(SHAPE, NbtRainGutterBlock.mirrored(state.getValue(SHAPE)));
        // LEFT_RIGHT reverses north and south facings, and FRONT_BACK reverses east and west. Any
        // other facing goes to super.mirror with only its shape swapped.
        if (mirror == Mirror.LEFT_RIGHT && f.getAxis() == Direction.Axis.Z) return state.setValue(FACING, f.getOpposite());
        if (mirror == Mirror.FRONT_BACK && f.getAxis() == Direction.Axis.X) return state.setValue(FACING, f.getOpposite());
        return super.mirror(state, mirror);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here before the constructor's setValue calls can
        // succeed.
        builder.add(FACING, SHAPE);
    }
}
