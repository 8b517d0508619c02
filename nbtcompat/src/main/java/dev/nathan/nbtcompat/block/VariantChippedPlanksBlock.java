/*
 * A chipped-planks block whose wood id and chipped layout kind are kept in a
 * VariantChippedPlanksBlockEntity. setPlacedBy, getCloneItemStack and getDrops delegate to public
 * static helpers, which leaves the stamping logic usable by other code as well. stampFromItem
 * moves the WOOD and CHIPPED_KIND components onto the block entity. cloneStack and drops read them
 * back onto a new stack, so a layout survives being broken and placed again.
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

/**
 * A chipped planks block. Its wood type and chipped kind are stored in the block entity and
 * carried over to and from item stacks.
 */
public class VariantChippedPlanksBlock extends Block implements EntityBlock {
    public static final MapCodec<VariantChippedPlanksBlock> CODEC =
            simpleCodec(VariantChippedPlanksBlock::new);

    public VariantChippedPlanksBlock(BlockBehaviour.Properties properties) {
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
        return new VariantChippedPlanksBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs after the superclass placement handling, when the block entity at pos already
        // exists and can be found.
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

    /** Copies the item's wood type and chipped layout kind onto the new block entity. */
    public static void stampFromItem(Level level, BlockPos pos, ItemStack stack) {
        // If the position holds some other block entity, stamping is skipped and the entity keeps
        // its defaults.
        if (level.getBlockEntity(pos) instanceof VariantChippedPlanksBlockEntity be) {
            ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
            // Without a wood component the block entity keeps its existing wood id.
            if (wood != null) {
                be.setWoodIdSilent(wood);
            }
            String kind = stack.get(ModDataComponents.CHIPPED_KIND.get());
            // A missing kind falls back to "vertical_planks", the same default the block entity
            // uses. For example, a stack carrying only WOOD is placed as vertical planks of that
            // wood.
            be.setChippedKind(kind != null ? kind : "vertical_planks");
            // The wood was set silently, so this call makes sure clients see the new wood together
            // with the kind.
            be.syncToClient();
        }
    }

    /** Clone pick keeps the same wood type and layout kind. */
    public static ItemStack cloneStack(Block block, LevelReader level, BlockPos pos) {
        ItemStack stack = new ItemStack(block);
        // Both components are always written here; getChippedKind never returns an empty kind, so
        // the picked stack always names a layout.
        if (level.getBlockEntity(pos) instanceof VariantChippedPlanksBlockEntity be) {
            stack.set(ModDataComponents.WOOD.get(), be.getWoodId());
            stack.set(ModDataComponents.CHIPPED_KIND.get(), be.getChippedKind());
        }
        return stack;
    }

    /** Breaking drops the wood type and the layout kind taken from the block entity. */
    public static List<ItemStack> drops(Block block, LootParams.Builder params) {
        ItemStack stack = new ItemStack(block);
        // With no chipped-planks block entity in the loot context, the drop is a bare item without
        // wood or kind.
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof VariantChippedPlanksBlockEntity be) {
            stack.set(ModDataComponents.WOOD.get(), be.getWoodId());
            stack.set(ModDataComponents.CHIPPED_KIND.get(), be.getChippedKind());
        }
        return List.of(stack);
    }
}
