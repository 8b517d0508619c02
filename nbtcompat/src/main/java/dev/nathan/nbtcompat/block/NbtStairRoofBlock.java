/*
 * A horizontally facing roof block in five slope kinds. The Kind given to the constructor fixes
 * the shape for every state of the block, and FACING picks which half holds the raised part.
 * Placement points FACING where the placer looks, and rotate turns it. The stamped identity lives
 * in a VariantRoofBlockEntity and moves between item and world through RoofStamp on placement,
 * pick-block and drops.
 */
package dev.nathan.nbtcompat.block;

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
 * A stair-shaped roof with a stamped {@link VariantRoofBlockEntity}. The {@link Kind} picks the
 * slope (and the model); the roof rises toward its FACING side.
 */
public class NbtStairRoofBlock extends Block implements EntityBlock {
    /**
     * Reuses the vanilla horizontal FACING property, so only NORTH, SOUTH, EAST and WEST can
     * occur.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /** The slopes, each with the height (in sixteenths) of its low part and of its high part. */
    public enum Kind {
        /**
         * Heights in sixteenths: ROOF is half a block high everywhere, with a full-height half on
         * the FACING side.
         */
        ROOF(8, 16),
        LOWER(4, 8),
        STEEP(12, 16),
        UPPER_LOWER(12, 16),
        /**
         * Equal low and high make getShape return a single full cube.
         */
        UPPER_STEEP(16, 16);

        private final int low;
        private final int high;

        Kind(int low, int high) {
            this.low = low;
            this.high = high;
        }
    }

    /**
     * Fixed at construction and not a state property, so one block instance always has one slope.
     */
    private final Kind kind;

    public NbtStairRoofBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        // NORTH is only the default; getStateForPlacement replaces it when a player places the
        // block.
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing follows where the placer looks, so the high half ends up on the far side from
        // them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rotation) {
        // Turning FACING is enough, because getShape derives the raised half from it.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    /** The low part covers the whole block; the high part the half on the FACING side. */
    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Worked example, ROOF facing NORTH: the low box covers the full footprint from y 0 to 8,
        // and the high box covers y 8 to 16 over z 0 to 8, the north half since north is negative
        // z.
        VoxelShape low = box(0, 0, 0, 16, kind.low, 16);
        // UPPER_STEEP has low equal to high, so there is no raised part to add.
        if (kind.high == kind.low) return low;
        VoxelShape high = switch (state.getValue(FACING)) {
            case NORTH -> box(0, kind.low, 0, 16, kind.high, 8);
            case SOUTH -> box(0, kind.low, 8, 16, kind.high, 16);
            case WEST -> box(0, kind.low, 0, 8, kind.high, 16);
            // Only EAST is left here since FACING is horizontal, so the raised half is x 8 to 16.
            default -> box(8, kind.low, 0, 16, kind.high, 16);
        };
        // Both boxes are built anew on every call rather than cached.
        return Shapes.or(low, high);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every instance, whatever its Kind, uses the same VariantRoofBlockEntity.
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
        // Replaces the loot table with RoofStamp's stacks, the same helper NbtTopRoofBlock uses.
        return RoofStamp.drops(this, params);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here so that the constructor's registerDefaultState can set
        // it.
        builder.add(FACING);
    }
}
