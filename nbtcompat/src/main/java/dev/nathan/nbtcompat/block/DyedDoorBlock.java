package dev.nathan.nbtcompat.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link DoorBlock} carrying a stamped wood/dye/door-style identity. Each half has its own
 * {@link DyedWoodBlockEntity}, since the client model of each half reads its own.
 */
public class DyedDoorBlock extends DoorBlock implements EntityBlock {
    public DyedDoorBlock(BlockBehaviour.Properties properties) {
        super(BlockSetType.OAK, properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DyedWoodBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The vanilla placement sets the upper half, so both halves can be stamped afterwards.
        super.setPlacedBy(level, pos, state, placer, stack);
        DyedWoodBlocks.stampFromItem(level, pos, stack);
        DyedWoodBlocks.stampFromItem(level, pos.above(), stack);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        return DyedWoodBlocks.cloneStack(this, level, pos);
    }

    /**
     * Breaking one half also breaks the other, so only the lower half drops the door.
     */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        if (state.getValue(HALF) != DoubleBlockHalf.LOWER) {
            return List.of();
        }
        return DyedWoodBlocks.drops(this, params);
    }
}
