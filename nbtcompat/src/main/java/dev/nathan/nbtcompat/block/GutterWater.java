package dev.nathan.nbtcompat.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Shared water behaviour for gutters: a gutter fills with water while it rains on it and spreads
 * the water to horizontally adjacent gutters accepted by the given predicate; once dry it drains
 * them again. Buckets and glass bottles can fill or empty a gutter by hand.
 */
public final class GutterWater {
    /** Whether the gutter holds water. */
    public static final BooleanProperty WATER = BooleanProperty.create("water");

    /** Tick delay used when spreading/draining water to neighbours. */
    private static final int SPREAD_DELAY = 6;

    private GutterWater() {
    }

    /**
     * Random tick: a gutter under rain becomes wet and floods its neighbours; a dry one loses its
     * water and drains its neighbours.
     */
    public static void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random,
                                  Predicate<Block> neighborChecker) {
        // Only a mismatch between water and rain changes anything. A wet gutter in rain or a dry
        // one out of rain does nothing and starts no new spread.
        boolean wet = state.getValue(WATER);
        // Checks the space above the gutter, so a gutter under a roof or in a biome without rain
        // stays dry.
        boolean raining = level.isRainingAt(pos.above());
        if (raining && !wet) {
            // UPDATE_ALL updates neighbours and sends the change to clients.
            level.setBlock(pos, state.setValue(WATER, true), Block.UPDATE_ALL);
            scheduleSpread(level, pos, neighborChecker);
        } else if (!raining && wet) {
            level.setBlock(pos, state.setValue(WATER, false), Block.UPDATE_ALL);
            scheduleClear(level, pos, neighborChecker);
        }
    }

    /**
     * Propagate the current coverage onward: a wet gutter floods its neighbouring gutters, a dry
     * one drains them.
     */
    public static void tick(BlockState state, ServerLevel level, BlockPos pos, Predicate<Block> neighborChecker) {
        // Scheduled tick set by a neighbour: it passes the gutter's current state one step
        // further. Example: at distance 1 a gutter changes at once, at distance 2 after 6 ticks,
        // at distance 3 after 12.
        if (state.getValue(WATER)) {
            scheduleSpread(level, pos, neighborChecker);
        } else {
            scheduleClear(level, pos, neighborChecker);
        }
    }

    /**
     * Bucket/bottle interactions: fill from a water bucket, empty into a bucket, or fill a glass
     * bottle. Items are only exchanged outside creative mode.
     */
    public static ItemInteractionResult useWaterItems(ItemStack heldStack, BlockState state, Level level,
                                                      BlockPos pos, Player player, InteractionHand handIn) {
        boolean wet = state.getValue(WATER);
        boolean creative = player.getAbilities().instabuild;
        // Each branch needs the matching water state, so a water bucket on a wet gutter or a
        // bucket on a dry one falls through to PASS.
        if (heldStack.is(Items.WATER_BUCKET) && !wet) {
            level.setBlock(pos, state.setValue(WATER, true), Block.UPDATE_ALL);
            // In creative the held item is kept unchanged while the gutter still fills.
            if (!creative) player.setItemInHand(handIn, new ItemStack(Items.BUCKET));
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (heldStack.is(Items.BUCKET) && wet) {
            level.setBlock(pos, state.setValue(WATER, false), Block.UPDATE_ALL);
            if (!creative) player.setItemInHand(handIn, ItemUtils.createFilledResult(heldStack, player, new ItemStack(Items.WATER_BUCKET)));
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (heldStack.is(Items.GLASS_BOTTLE) && wet) {
            level.setBlock(pos, state.setValue(WATER, false), Block.UPDATE_ALL);
            if (!creative) {
                // Takes one bottle and gives a water bottle, dropped at the player when the
                // inventory has no room.
                heldStack.shrink(1);
                ItemStack bottle = PotionContents.createItemStack(Items.POTION, Potions.WATER);
                if (!player.getInventory().add(bottle)) player.drop(bottle, false);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Lets the block's default interaction handle other items and mismatched states.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Newly-wet neighbouring gutters matching {@code neighborChecker} (spreading flood).
     */
    private static void scheduleSpread(ServerLevel level, BlockPos pos, Predicate<Block> neighborChecker) {
        for (BlockPos blockpos : neighbors(pos)) {
            BlockState neighbor = level.getBlockState(blockpos);
            Block block = neighbor.getBlock();
            // Skipping neighbours that are not gutters or are already wet ends the flood once
            // every connected gutter is wet, and keeps it from bouncing back.
            if (!neighborChecker.test(block) || !neighbor.hasProperty(WATER) || neighbor.getValue(WATER)) {
                continue;
            }
            // The neighbour's scheduled tick carries the flood one gutter further after
            // SPREAD_DELAY ticks.
            level.scheduleTick(blockpos, block, SPREAD_DELAY);
            level.setBlock(blockpos, neighbor.setValue(WATER, true), Block.UPDATE_ALL);
        }
    }

    /**
     * Now-dry neighbouring gutters matching {@code neighborChecker} (draining flood).
     */
    private static void scheduleClear(ServerLevel level, BlockPos pos, Predicate<Block> neighborChecker) {
        for (BlockPos blockpos : neighbors(pos)) {
            BlockState neighbor = level.getBlockState(blockpos);
            Block block = neighbor.getBlock();
            // Mirrors scheduleSpread: only wet, matching neighbours are drained, so draining stops
            // at gutters that are already dry.
            if (!neighborChecker.test(block) || !neighbor.hasProperty(WATER) || !neighbor.getValue(WATER)) {
                continue;
            }
            level.scheduleTick(blockpos, block, SPREAD_DELAY);
            level.setBlock(blockpos, neighbor.setValue(WATER, false), Block.UPDATE_ALL);
        }
    }

    /**
     * The four horizontal neighbour positions.
     */
    private static List<BlockPos> neighbors(BlockPos pos) {
        List<BlockPos> positions = new ArrayList<>(4);
        // Horizontal only: gutters directly above or below are never flooded or drained.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            positions.add(pos.relative(direction));
        }
        return positions;
    }
}
