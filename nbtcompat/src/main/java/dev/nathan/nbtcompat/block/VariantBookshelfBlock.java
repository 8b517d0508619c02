/*
 * A bookshelf block whose wood id and optional dye id live in a VariantBookshelfBlockEntity rather
 * than in block state. Placement copies both ids from the item's data components onto the block
 * entity. Clone picking and breaking copy them back onto a new stack, so a placed and then broken
 * bookshelf keeps its variant. The dye component is written to stacks only when the block entity
 * holds a dye, and an untinted shelf yields a stack with no dye.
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

public class VariantBookshelfBlock extends Block implements EntityBlock {
    public static final MapCodec<VariantBookshelfBlock> CODEC = simpleCodec(VariantBookshelfBlock::new);

    public VariantBookshelfBlock(BlockBehaviour.Properties properties) {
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
        return new VariantBookshelfBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only this block entity type carries the variant; if another type is present, placement
        // keeps the defaults.
        if (level.getBlockEntity(pos) instanceof VariantBookshelfBlockEntity be) {
            ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
            // A stack with no wood component keeps whatever wood id the block entity was created
            // with.
            if (wood != null) {
                be.setWoodIdSilent(wood);
            }
            // The dye is copied even when it is null, so placing an undyed item explicitly leaves
            // the shelf untinted.
            be.setDyeIdSilent(stack.get(ModDataComponents.DYE.get()));
            // Both setters above are the silent variants, so the client receives one sync carrying
            // wood and dye together instead of one per field.
            be.syncToClient();
        }
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        ItemStack stack = new ItemStack(this);
        if (level.getBlockEntity(pos) instanceof VariantBookshelfBlockEntity be) {
            stack.set(ModDataComponents.WOOD.get(), be.getWoodId());
            // A null dye is not written, so an untinted shelf gives a stack with no dye component
            // rather than one holding null.
            if (be.getDyeId() != null) {
                stack.set(ModDataComponents.DYE.get(), be.getDyeId());
            }
        }
        return stack;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        ItemStack stack = new ItemStack(this);
        // If the loot context has no bookshelf block entity, the drop is a plain item with neither
        // wood nor dye set.
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof VariantBookshelfBlockEntity be) {
            stack.set(ModDataComponents.WOOD.get(), be.getWoodId());
            if (be.getDyeId() != null) {
                stack.set(ModDataComponents.DYE.get(), be.getDyeId());
            }
        }
        return List.of(stack);
    }
}
