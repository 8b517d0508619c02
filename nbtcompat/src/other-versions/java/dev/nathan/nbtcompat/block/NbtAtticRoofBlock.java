/*
 * A horizontally facing roof hatch that a player toggles open or closed by using it, whether or
 * not they hold an item. Its shapes are four precomputed unions: a lower half slab plus one upper
 * band covering half the block. The outline shape ignores OPEN, while the collision shape
 * disappears when the hatch is open, so entities pass through but the block can still be clicked.
 * Placement faces the block clockwise of the player's horizontal direction. RoofStamp handles the
 * wood carried between the item and the placed block.
 */
package dev.nathan.nbtcompat.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Attic roof: a hatch built from voxel bands with a wood block entity, facing from
 * {@code horizontal_facing}, toggling open on use.
 */
public class NbtAtticRoofBlock extends Block implements EntityBlock {

    /**
     * simpleCodec rebuilds the block from its Properties alone.
     */
    public static final MapCodec<NbtAtticRoofBlock> CODEC = simpleCodec(NbtAtticRoofBlock::new);

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    /**
     * The lower half slab in pixel units runs from y 0.01 to 8 across the whole footprint.
     */
    private static final VoxelShape COMMON_SHAPE = box(0, 0.01, 0, 16, 8, 16);
    /**
     * The four closed shapes each add a band from y 8 to 15: CLOSED1 over z 8–16, CLOSED2 over x
     * 8–16, CLOSED3 over z 0–8, CLOSED4 over x 0–8.
     */
    private static final VoxelShape CLOSED1 = Shapes.or(box(0, 8, 8, 16, 15, 16), COMMON_SHAPE);
    private static final VoxelShape CLOSED2 = Shapes.or(box(8, 8, 0, 16, 15, 16), COMMON_SHAPE);
    private static final VoxelShape CLOSED3 = Shapes.or(box(0, 8, 0, 16, 15, 8), COMMON_SHAPE);
    private static final VoxelShape CLOSED4 = Shapes.or(box(0, 8, 0, 8, 15, 16), COMMON_SHAPE);

    public NbtAtticRoofBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A new block starts closed and facing north.
        registerDefaultState(stateDefinition.any().setValue(OPEN, false).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block is turned clockwise from the player's direction; for example, a player looking
        // north places a roof facing east.
        return defaultBlockState().setValue(OPEN, false)
                .setValue(FACING, context.getHorizontalDirection().getClockWise());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // The block renders through its baked model rather than being hidden behind the block
        // entity.
        return RenderShape.MODEL;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns; OPEN is kept as it was.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter worldIn, BlockPos pos, CollisionContext context) {
        // The outline shape does not depend on OPEN; FACING holds only horizontal values, so the
        // default branch only completes the switch.
        return switch (state.getValue(FACING)) {
            case NORTH -> CLOSED4;
            case SOUTH -> CLOSED2;
            case WEST -> CLOSED1;
            case EAST -> CLOSED3;
            default -> CLOSED3;
        };
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter worldIn, BlockPos pos, CollisionContext context) {
        if (state.getValue(OPEN)) {
            // An open hatch has no collision, but its outline stays so it can still be targeted
            // and closed.
            return Shapes.empty();
        }
        // South and east use the same shape as the outline, but north collides as CLOSED1 and west
        // as CLOSED4, the reverse of the outline mapping.
        return switch (state.getValue(FACING)) {
            case NORTH -> CLOSED1;
            case SOUTH -> CLOSED2;
            case WEST -> CLOSED4;
            case EAST -> CLOSED3;
            default -> CLOSED4;
        };
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VariantRoofBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity by, ItemStack stack) {
        super.setPlacedBy(level, pos, state, by, stack);
        // The parent runs first, then RoofStamp applies the item's data at the placed position.
        RoofStamp.stampFromItem(level, pos, stack);
    }

    // Pick-block / creative middle-click carries the wood so re-placing yields the same roof.
    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        return RoofStamp.cloneStack(this, level, pos);
    }

    // Breaking drops the block with its wood.
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        return RoofStamp.drops(this, params);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return toggleOpen(state, level, pos, player);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The hatch toggles whatever item is held, and the result is a success rather than PASS,
        // so the item's own use is not tried.
        toggleOpen(state, level, pos, player);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    // Flips OPEN, sends the change to clients and plays the wooden trapdoor sound.
    private InteractionResult toggleOpen(BlockState state, Level level, BlockPos pos, Player player) {
        // cycle flips the boolean, so each use alternates between open and closed.
        BlockState next = state.cycle(OPEN);
        // Only UPDATE_CLIENTS is set, so clients receive the new state but neighbouring blocks are
        // not notified.
        level.setBlock(pos, next, Block.UPDATE_CLIENTS);
        // Passing the player leaves them out of the server broadcast, and on the client the sound
        // plays locally; the pitch varies between 1.0 and 1.1.
        level.playSound(player, pos, next.getValue(OPEN) ? SoundEvents.WOODEN_TRAPDOOR_OPEN : SoundEvents.WOODEN_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 1.0F, level.getRandom().nextFloat() * 0.1F + 1.0F);
        // This yields SUCCESS on the client, so the arm swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or setValue in the constructor and in placement
        // would fail.
        builder.add(OPEN, FACING);
    }

}
