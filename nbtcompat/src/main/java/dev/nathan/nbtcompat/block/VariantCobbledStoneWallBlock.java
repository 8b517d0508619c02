/*
 * Wall form of the variant cobbled stone, wired the same way as the stairs. A
 * VariantStoneBlockEntity per wall block holds the stone. The placing item's stone is stamped onto
 * it once the super call returns. Clone and drop items read the stone back from the entity via the
 * shared Stamp helpers.
 */
package dev.nathan.nbtcompat.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Variant cobbled-stone WALL - a {@link WallBlock} carrying a {@link VariantStoneBlockEntity}
 * for the stone variant; the stamp goes through the shared {@code VariantCobbledStoneBlock.Stamp}.
 */
public class VariantCobbledStoneWallBlock extends WallBlock implements EntityBlock {

    public VariantCobbledStoneWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<WallBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Starts at the default stone; setPlacedBy overwrites it only when the item carries a
        // stone.
        return new VariantStoneBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs after vanilla placement. setStoneId also marks the entity changed and syncs the new
        // stone to nearby clients.
        VariantCobbledStoneBlock.Stamp.stampFromItem(level, pos, stack);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level,
                                       BlockPos pos, Player player) {
        // The pick-block item is this wall; it keeps the variant only if the entity at pos is a
        // VariantStoneBlockEntity.
        return VariantCobbledStoneBlock.Stamp.cloneStack(this, level, pos);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Always a single item, no doubling as with slabs; its stone comes from the block entity
        // loot parameter.
        return VariantCobbledStoneBlock.Stamp.drops(this, params);
    }
}
