/*
 * A chipped stone block that stores its stone id and chipped kind in a VariantStoneBlockEntity. It
 * follows the same pattern as the chipped planks: placement stamps the STONE and CHIPPED_KIND
 * components onto the block entity, while clone picking and drops copy them back onto a new stack.
 * The public static helpers do the work, and the block's overrides only delegate to them.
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/** Chipped stone block; its stone id and chipped kind live in a {@link VariantStoneBlockEntity}. */
public class VariantChippedStoneBlock extends Block implements EntityBlock {
    public static final MapCodec<VariantChippedStoneBlock> CODEC =
            simpleCodec(VariantChippedStoneBlock::new);

    public VariantChippedStoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VariantStoneBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // By this point the superclass has run and the block entity created by newBlockEntity is
        // in the level.
        stampFromItem(level, pos, stack);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        return cloneStack(this, level, pos);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        return drops(this, params);
    }

    /** Copies the item's stone id and chipped kind onto the new block entity. */
    public static void stampFromItem(Level level, BlockPos pos, ItemStack stack) {
        // Only a VariantStoneBlockEntity is stamped; any other block entity at this position is
        // left alone.
        if (level.getBlockEntity(pos) instanceof VariantStoneBlockEntity be) {
            ResourceLocation stone = stack.get(ModDataComponents.STONE.get());
            // A stack with no stone component leaves the block entity's current stone id as it is.
            if (stone != null) {
                be.setStoneId(stone);
            }
            String kind = stack.get(ModDataComponents.CHIPPED_KIND.get());
            // A missing kind defaults to "stone_mini_tiles", unlike the "vertical_planks" default
            // used for planks.
            be.setChippedKind(kind != null ? kind : "stone_mini_tiles");
        }
    }

    public static ItemStack cloneStack(Block block, LevelReader level, BlockPos pos) {
        ItemStack stack = new ItemStack(block);
        // Both components are copied, so the picked stack reproduces the same stone and chipped
        // layout.
        if (level.getBlockEntity(pos) instanceof VariantStoneBlockEntity be) {
            stack.set(ModDataComponents.STONE.get(), be.getStoneId());
            stack.set(ModDataComponents.CHIPPED_KIND.get(), be.getChippedKind());
        }
        return stack;
    }

    public static List<ItemStack> drops(Block block, LootParams.Builder params) {
        ItemStack stack = new ItemStack(block);
        // Read from the loot context because the block may already have been removed when drops
        // are computed.
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof VariantStoneBlockEntity be) {
            stack.set(ModDataComponents.STONE.get(), be.getStoneId());
            stack.set(ModDataComponents.CHIPPED_KIND.get(), be.getChippedKind());
        }
        return List.of(stack);
    }
}
