/*
 * Slab that keeps its wood and dye in a DyedWoodBlockEntity. Placement stamps the item's data onto
 * it, and pick-block and drops read it back through DyedWoodBlocks. Completing a half slab is
 * allowed only when the held item's wood and dye agree with the existing half.
 */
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
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

public class DyedSlabBlock extends SlabBlock implements EntityBlock {
    /**
     * Built from the properties-only constructor, so serialization rebuilds a DyedSlabBlock.
     */
    public static final MapCodec<DyedSlabBlock> CODEC = simpleCodec(DyedSlabBlock::new);

    public DyedSlabBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public MapCodec<? extends SlabBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DyedWoodBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        DyedWoodBlocks.stampFromItem(level, pos, stack);
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // The second half is stamped onto the block entity both halves share, so a slab of another
        // wood or dye does not complete this one.
        ItemStack here = DyedWoodBlocks.cloneStack(this, context.getLevel(), context.getClickedPos());
        // Either component may be absent from the held stack.
        ResourceLocation wood = context.getItemInHand().get(ModDataComponents.WOOD.get());
        ResourceLocation dye = context.getItemInHand().get(ModDataComponents.DYE.get());
        // A null component passes its check. Example: holding wood a:oak with no dye against a
        // half whose stack has a:oak and red passes, while a:birch fails. The vanilla
        // super.canBeReplaced rules must hold as well.
        return super.canBeReplaced(state, context) && (wood == null || wood.equals(here.get(ModDataComponents.WOOD.get())))
                && (dye == null || dye.equals(here.get(ModDataComponents.DYE.get())));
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
