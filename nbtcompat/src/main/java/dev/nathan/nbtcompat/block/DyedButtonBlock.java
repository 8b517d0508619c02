/*
 * Button whose wood and dye live in a DyedWoodBlockEntity rather than the block state. Placement,
 * pick-block and drops all go through DyedWoodBlocks, which is handed this block and the position
 * or loot context.
 */
package dev.nathan.nbtcompat.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

public class DyedButtonBlock extends ButtonBlock implements EntityBlock {
    public DyedButtonBlock(BlockBehaviour.Properties props) {
        // The oak block set supplies the sounds and activation rules; 30 is how many ticks the
        // button stays pressed.
        super(BlockSetType.OAK, 30, props);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed button gets its own entity to hold the per-position wood and dye.
        return new DyedWoodBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        // Vanilla placement handling runs first; the placed stack's data is then copied to the
        // block at pos.
        super.setPlacedBy(level, pos, state, placer, stack);
        DyedWoodBlocks.stampFromItem(level, pos, stack);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level,
                                       BlockPos pos, Player player) {
        return DyedWoodBlocks.cloneStack(this, level, pos);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // Drops are built by DyedWoodBlocks from this block and the loot context instead of by the
        // superclass.
        return DyedWoodBlocks.drops(this, builder);
    }
}
