package dev.nathan.nbtcompat.block;

import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Variant cobbled-stone SLAB - a {@link SlabBlock} carrying a {@link VariantStoneBlockEntity}
 * for the stone variant.
 *
 * Stamp = the shared {@code VariantCobbledStoneBlock.Stamp} (item component <-> block entity).
 * {@link #getDrops} drops 1 item for a bottom/top half and 2 items for a DOUBLE slab.
 */
public class VariantCobbledStoneSlabBlock extends SlabBlock implements EntityBlock {

    /**
     * Rebuilds the slab from Properties alone; the stone id stays in the block entity, not the
     * codec.
     */
    public static final MapCodec<VariantCobbledStoneSlabBlock> CODEC =
            simpleCodec(VariantCobbledStoneSlabBlock::new);

    public VariantCobbledStoneSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<? extends SlabBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A double slab is still one position and one block entity, so both halves share a single
        // stone id.
        return new VariantStoneBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs after super so the block entity exists; an item without STONE keeps the default
        // stone.
        VariantCobbledStoneBlock.Stamp.stampFromItem(level, pos, stack);
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // The second half is stamped onto the block entity both halves share, so a slab of another
        // stone does not complete this one.
        ResourceLocation id = context.getItemInHand().get(ModDataComponents.STONE.get());
        return super.canBeReplaced(state, context) && (id == null || id.equals(VariantCobbledStoneBlock.Stamp
                .cloneStack(this, context.getLevel(), context.getClickedPos()).get(ModDataComponents.STONE.get())));
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level,
                                       BlockPos pos, Player player) {
        return VariantCobbledStoneBlock.Stamp.cloneStack(this, level, pos);
    }

    /**
     * Drop the stamped item, doubled when the broken slab was a DOUBLE (two halves = two slabs).
     */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // The shared helper gives one stamped stack of count 1, copied here before its count is
        // changed.
        ItemStack stack = VariantCobbledStoneBlock.Stamp.drops(this, params).getFirst().copy();
        // The broken state is the one passed in. Example: breaking a DOUBLE slab of stone X drops
        // 2 slab items, both stamped X.
        if (state.getValue(SlabBlock.TYPE) == SlabType.DOUBLE) {
            stack.setCount(2);
        }
        return List.of(stack);
    }
}
