/*
 * Makes a trapdoor that behaves like oak but keeps a wood, dye and door-style identity in a
 * DyedWoodBlockEntity. DyedWoodBlocks copies that identity from the placing item into the block
 * entity, and back out onto pick-block and drop stacks, so a trapdoor that is broken and placed
 * again keeps its look.
 */
package dev.nathan.nbtcompat.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link TrapDoorBlock} carrying a stamped wood/dye/door-style identity in its
 * {@link DyedWoodBlockEntity}. Otherwise behaves like a vanilla oak trapdoor.
 */
public class DyedTrapDoorBlock extends TrapDoorBlock implements EntityBlock {
    public DyedTrapDoorBlock(BlockBehaviour.Properties properties) {
        // The oak block set type gives the open and close sounds, and lets a bare-hand click
        // toggle the trapdoor.
        super(BlockSetType.OAK, properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DyedWoodBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // This runs after vanilla placement, so the block entity already exists; stampFromItem
        // returns early if the position holds no DyedWoodBlockEntity.
        DyedWoodBlocks.stampFromItem(level, pos, stack);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        return DyedWoodBlocks.cloneStack(this, level, pos);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // A single stack replaces the loot-table result; if the loot parameters carry no block
        // entity, that stack has no stamped identity.
        return DyedWoodBlocks.drops(this, params);
    }
}
