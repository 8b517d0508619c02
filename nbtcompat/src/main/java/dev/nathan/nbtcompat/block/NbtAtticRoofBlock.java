/*
 * Makes a horizontally facing attic-roof block that a click opens or closes, backed by a
 * VariantRoofBlockEntity that RoofStamp fills from the placing item and reads back for pick-block
 * and drops. Placement starts it closed, with FACING one quarter turn clockwise from the player's
 * view. Its outline is a lower half-block plus a raised half on the side picked by FACING. The
 * collision shape matches that outline while closed and is empty while open, so entities pass
 * through an open roof.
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
 * An attic-roof block with a stamped {@link VariantRoofBlockEntity}. Clicking it toggles
 * {@code OPEN}; an open roof has no collision shape.
 */
public class NbtAtticRoofBlock extends Block implements EntityBlock {
    /**
     * simpleCodec builds the block from its properties alone, which fits the single-argument
     * constructor.
     */
    public static final MapCodec<NbtAtticRoofBlock> CODEC = simpleCodec(NbtAtticRoofBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    /**
     * Box coordinates are in sixteenths of a block; this slab spans the full width, from just
     * above the floor to half height.
     */
    private static final VoxelShape COMMON_SHAPE = box(0.0D, 0.01D, 0.0D, 16.0D, 8.0D, 16.0D);
    /**
     * Each CLOSED shape adds a raised part from height 8 to 15 over one half of the block: CLOSED1
     * covers the south half (z 8 to 16), CLOSED2 the east half (x 8 to 16), CLOSED3 the north half
     * (z 0 to 8) and CLOSED4 the west half (x 0 to 8).
     */
    private static final VoxelShape CLOSED1 = Shapes.or(box(0.0D, 8.0D, 8.0D, 16.0D, 15.0D, 16.0D), COMMON_SHAPE);
    private static final VoxelShape CLOSED2 = Shapes.or(box(8.0D, 8.0D, 0.0D, 16.0D, 15.0D, 16.0D), COMMON_SHAPE);
    private static final VoxelShape CLOSED3 = Shapes.or(box(0.0D, 8.0D, 0.0D, 16.0D, 15.0D, 8.0D), COMMON_SHAPE);
    private static final VoxelShape CLOSED4 = Shapes.or(box(0.0D, 8.0D, 0.0D, 8.0D, 15.0D, 16.0D), COMMON_SHAPE);

    public NbtAtticRoofBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is closed and facing north; getStateForPlacement replaces FACING for
        // placed blocks.
        registerDefaultState(this.stateDefinition.any()
                .setValue(OPEN, false).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // For example, a player looking north gets FACING east, which selects CLOSED3 and raises
        // the north half.
        return this.defaultBlockState().setValue(OPEN, false)
                .setValue(FACING, context.getHorizontalDirection().getClockWise());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline ignores OPEN, so an open roof can still be aimed at and broken while it has
        // no collision.
        return switch (state.getValue(FACING)) {
            case NORTH -> CLOSED4;
            case SOUTH -> CLOSED2;
            case WEST -> CLOSED1;
            default -> CLOSED3;
        };
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (state.getValue(OPEN)) return Shapes.empty();
        // Uses the same FACING-to-shape mapping as getShape, so a closed roof collides exactly
        // where it is outlined.
        return switch (state.getValue(FACING)) {
            case NORTH -> CLOSED4;
            case SOUTH -> CLOSED2;
            case WEST -> CLOSED1;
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
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        RoofStamp.stampFromItem(level, pos, stack);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        return RoofStamp.cloneStack(this, level, pos);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        return RoofStamp.drops(this, params);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        return toggleOpen(state, level, pos, player);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Holding any item also toggles the roof, and the returned success stops the item's own
        // use from running.
        toggleOpen(state, level, pos, player);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    private InteractionResult toggleOpen(BlockState state, Level level, BlockPos pos, Player player) {
        BlockState toggled = state.cycle(OPEN);
        // UPDATE_CLIENTS sends the change to clients without updating neighbours.
        level.setBlock(pos, toggled, Block.UPDATE_CLIENTS);
        // Passing the player means the client plays the sound locally and the server sends it to
        // the other players; pitch falls between 1.0 and 1.1.
        level.playSound(player, pos, toggled.getValue(OPEN) ? SoundEvents.WOODEN_TRAPDOOR_OPEN
                : SoundEvents.WOODEN_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 1.0f, level.getRandom().nextFloat() * 0.1f + 1.0f);
        // sidedSuccess returns SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or the setValue calls in the constructor and in
        // placement would fail.
        builder.add(OPEN, FACING);
    }
}
