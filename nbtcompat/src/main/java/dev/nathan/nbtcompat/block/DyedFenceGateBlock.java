/*
 * Fence gate that keeps its wood and dye in a DyedWoodBlockEntity. The placed item's data is
 * stamped onto it, and pick-block and drops are rebuilt from it through DyedWoodBlocks.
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
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

public class DyedFenceGateBlock extends FenceGateBlock implements EntityBlock {
    public DyedFenceGateBlock(BlockBehaviour.Properties props) {
        // WoodType.OAK sets the gate's open and close sounds, whatever wood or dye its entity
        // holds.
        super(WoodType.OAK, props);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each gate position gets its own entity for the per-position data.
        return new DyedWoodBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs after vanilla placement, copying the placed stack's data to the block at pos.
        DyedWoodBlocks.stampFromItem(level, pos, stack);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level,
                                       BlockPos pos, Player player) {
        // Pick-block returns the stack DyedWoodBlocks builds for this block and position.
        return DyedWoodBlocks.cloneStack(this, level, pos);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // Drops come from DyedWoodBlocks using this block and the loot context.
        return DyedWoodBlocks.drops(this, builder);
    }
}
