// Stand-in for Minecraft's Level: an in-memory world of block states, block entities, entities and scheduled block ticks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps blocks, block entities and entities in plain maps and a list, with no chunks, fluids,
 * lighting or build height; the game's Level is abstract and stores these per chunk.
 */
public class Level implements LevelAccessor {
    // The setBlock flags of the game (Block.UPDATE_*).
    private static final int UPDATE_NEIGHBORS = 1;
    private static final int UPDATE_CLIENTS = 2;
    private static final int UPDATE_KNOWN_SHAPE = 16;
    private static final int UPDATE_SUPPRESS_DROPS = 32;
    private static final int UPDATE_MOVE_BY_PISTON = 64;
    private static final int MAX_UPDATE_DEPTH = 512;
    // The order in which the game notifies neighbours of a change (neighborChanged) and of a new shape (updateShape).
    private static final Direction[] NEIGHBOR_UPDATE_ORDER =
            {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
    private static final Direction[] SHAPE_UPDATE_ORDER =
            {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final Map<BlockPos, BlockState> blockStates = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final TreeSet<ScheduledTick> scheduledTicks = new TreeSet<>(
            Comparator.comparingLong(ScheduledTick::triggerTick).thenComparingLong(ScheduledTick::subTickOrder));
    private final Set<TickKey> scheduledTickKeys = new HashSet<>();
    private long subTickCount;
    private long gameTime;
    private float rainLevel;

    public Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    // The server's recipes (a client level would hold the ones the server sent it).
    public RecipeManager getRecipeManager() {
        return getServer().getRecipeManager();
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blockStates.get(pos);
        // Any position not stored reads as air at every height, where the game gives void air
        // outside the build height.
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos().immutable();
        if (!getBlockState(pos).hasBlockEntity()) return;
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) previous.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, MAX_UPDATE_DEPTH);
    }

    private boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        boolean movedByPiston = (flags & UPDATE_MOVE_BY_PISTON) != 0;
        if (state.isAir()) blockStates.remove(pos);
        else blockStates.put(pos, state);

        // The block entity of the old block goes when the block changes or no longer has one.
        if (old.hasBlockEntity() && (!state.is(old.getBlock()) || !state.hasBlockEntity())) removeBlockEntity(pos);
        if (!isClientSide) state.onPlace(this, pos, old, movedByPiston);
        if (getBlockState(pos) == state && state.hasBlockEntity()) {
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity == null) {
                blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (blockEntity != null) setBlockEntity(blockEntity);
            } else {
                blockEntity.setBlockState(state);
            }
        }

        if (getBlockState(pos) == state) {
            if ((flags & UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
            // Neighbours are notified on the client too and no comparator output update follows;
            // the game does both only on the server.
            if ((flags & UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
            if ((flags & UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                updateNeighbourShapes(pos, state, flags & ~(UPDATE_NEIGHBORS | UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
            }
        }
        return true;
    }

    private void updateNeighborsAt(BlockPos pos, Block changed) {
        for (Direction direction : NEIGHBOR_UPDATE_ORDER) {
            BlockPos neighborPos = pos.relative(direction);
            getBlockState(neighborPos).neighborChanged(this, neighborPos, changed, pos, false);
        }
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction direction : SHAPE_UPDATE_ORDER) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = getBlockState(neighborPos);
            BlockState updated = neighbor.updateShape(direction.getOpposite(), state, this, neighborPos, pos);
            if (updated == neighbor) continue;
            // As Block.updateOrDestroy: a neighbour whose new shape is air is broken, otherwise it takes the new state.
            if (updated.isAir()) {
                if (!isClientSide) destroyBlock(neighborPos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
            } else {
                setBlock(neighborPos, updated, flags & ~UPDATE_SUPPRESS_DROPS, recursionLeft);
            }
        }
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_NEIGHBORS | UPDATE_CLIENTS | (isMoving ? UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        return destroyBlock(pos, dropBlock, entity, MAX_UPDATE_DEPTH);
    }

    private boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        pos = pos.immutable();
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) {
            Block.dropResources(state, this, pos, state.hasBlockEntity() ? getBlockEntity(pos) : null, entity, ItemStack.EMPTY);
        }
        // Always leaves air, where the game leaves the block's fluid (such as the water of a
        // waterlogged block) and plays the break effect first.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_NEIGHBORS | UPDATE_CLIENTS, recursionLeft);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (isClientSide) return false;
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            // Tests only the entity's position against the half-open box, where the game checks
            // whether the entity's bounding box intersects the area.
            if (type.isInstance(entity) && entity.getX() >= area.minX && entity.getX() < area.maxX
                    && entity.getY() >= area.minY && entity.getY() < area.maxY
                    && entity.getZ() >= area.minZ && entity.getZ() < area.maxZ) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    protected List<Entity> getEntities() {
        return entities;
    }

    /**
     * Does nothing in this stub; the game's server world sends the change to watching clients.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = Math.max(0.0F, Math.min(1.0F, rainLevel));
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    // Rain reaches a position when it rains and nothing but air is at or above it.
    public boolean isRainingAt(BlockPos pos) {
        // Unlike the game, the biome is not checked, so snowy or dry places get rain here, and any
        // non-air block above counts as cover.
        if (!isRaining()) return false;
        for (Map.Entry<BlockPos, BlockState> entry : blockStates.entrySet()) {
            BlockPos at = entry.getKey();
            if (at.getX() == pos.getX() && at.getZ() == pos.getZ() && at.getY() >= pos.getY() && !entry.getValue().isAir()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // The client keeps no block ticks, as in the game.
        if (isClientSide) return;
        pos = pos.immutable();
        if (scheduledTickKeys.add(new TickKey(pos, block))) {
            scheduledTicks.add(new ScheduledTick(pos, block, gameTime + delay, subTickCount++));
        }
    }

    // Advances the game time by the given number of ticks, running the block ticks that fall due in each.
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            gameTime++;
            List<ScheduledTick> due = new ArrayList<>();
            for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
                ScheduledTick tick = it.next();
                if (tick.triggerTick() > gameTime) break;
                it.remove();
                scheduledTickKeys.remove(new TickKey(tick.pos(), tick.block()));
                due.add(tick);
            }
            for (ScheduledTick tick : due) tickBlock(tick.pos(), tick.block());
        }
    }

    // Runs one due block tick; only a server world does (ServerLevel), as Block.tick takes a ServerLevel.
    protected void tickBlock(BlockPos pos, Block block) {
    }

    private record TickKey(BlockPos pos, Block block) {
    }

    private record ScheduledTick(BlockPos pos, Block block, long triggerTick, long subTickOrder) {
    }
}
