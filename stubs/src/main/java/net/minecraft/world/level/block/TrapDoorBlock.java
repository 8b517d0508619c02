// Stand-in for Minecraft's TrapDoorBlock: a hatch lying in the top or bottom of its block, swung open by hand.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TrapDoorBlock extends HorizontalDirectionalBlock {
    /**
     * Always gives the oak block set, unlike the game's codec, which reads the block set type from
     * its data.
     */
    public static final MapCodec<TrapDoorBlock> CODEC = simpleCodec(p -> new TrapDoorBlock(BlockSetType.OAK, p));
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    private final BlockSetType type;

    public TrapDoorBlock(BlockSetType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(OPEN, false)
                .setValue(HALF, Half.BOTTOM).setValue(POWERED, false).setValue(WATERLOGGED, false));
    }

    @Override
    public MapCodec<? extends TrapDoorBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, HALF, POWERED, WATERLOGGED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        if (!state.getValue(OPEN)) {
            return state.getValue(HALF) == Half.TOP ? box(0.0, 13.0, 0.0, 16.0, 16.0, 16.0) : box(0.0, 0.0, 0.0, 16.0, 3.0, 16.0);
        }
        // An open trapdoor stands against the side opposite its facing.
        return switch (state.getValue(FACING)) {
            case SOUTH -> box(0.0, 0.0, 0.0, 16.0, 16.0, 3.0);
            case WEST -> box(13.0, 0.0, 0.0, 16.0, 16.0, 16.0);
            case EAST -> box(0.0, 0.0, 0.0, 3.0, 16.0, 16.0);
            default -> box(0.0, 0.0, 13.0, 16.0, 16.0, 16.0);
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        if (!type.canOpenByHand()) return InteractionResult.PASS;
        // Only OPEN changes here; the game's trapdoor also plays its open or close sound and sends
        // a game event.
        level.setBlock(pos, state.cycle(OPEN), 2);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // OPEN, POWERED and WATERLOGGED keep their defaults in this stub; the game opens and
        // powers a trapdoor placed next to a redstone signal and waterlogs one placed in water.
        BlockState state = defaultBlockState();
        Direction face = context.getClickedFace();
        if (face.getAxis().isHorizontal()) {
            // Placed against a side: hinged on that side, in the half that was clicked.
            boolean top = context.getClickLocation().y - context.getClickedPos().getY() > 0.5;
            return state.setValue(FACING, face).setValue(HALF, top ? Half.TOP : Half.BOTTOM);
        }
        return state.setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(HALF, face == Direction.UP ? Half.BOTTOM : Half.TOP);
    }
}
