package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.jetbrains.annotations.Nullable;

/**
 * Shared place/clone/drop handling for gutters backed by a {@link VariantGutterBlockEntity}: the
 * stamped dye is carried between the item's data component and the block entity.
 */
public final class GutterStamp {
    private GutterStamp() {
    }

    /** Fallback for {@link Block#setPlacedBy}: carry the stamped dye from the item into the world. */
    public static void stampFromItem(Level level, BlockPos pos, ItemStack stack) {
        if (!(level.getBlockEntity(pos) instanceof VariantGutterBlockEntity be)) return;
        // The DYE component is passed even when the stack has none, so a null dye reaches the
        // block entity instead of being skipped.
        be.setDyeId(stack.get(ModDataComponents.DYE.get()));
    }

    /** Clone/pick-block: the placed item, carrying the stamped dye colour identity. */
    public static ItemStack cloneStack(Block self, LevelReader level, BlockPos pos) {
        ItemStack stack = new ItemStack(self);
        // The component is set only when the block entity has a dye, so an undyed gutter yields a
        // plain item.
        if (level.getBlockEntity(pos) instanceof VariantGutterBlockEntity be && be.getDyeId() != null)
            stack.set(ModDataComponents.DYE.get(), be.getDyeId());
        return stack;
    }

    /** Loot drops: the placed item, carrying the stamped dye colour identity. */
    public static List<ItemStack> drops(Block self, LootParams.Builder params) {
        ItemStack stack = new ItemStack(self);
        // With no block entity in the loot context the drop is an undyed gutter.
        BlockEntity be = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (be instanceof VariantGutterBlockEntity vge && vge.getDyeId() != null)
            stack.set(ModDataComponents.DYE.get(), vge.getDyeId());
        return List.of(stack);
    }

    /** Stamp {@code dyeId} onto the stack, or remove the dye when {@code dyeId} is {@code null}. */
    public static void stamp(ItemStack stack, @Nullable ResourceLocation dyeId) {
        // A null dye removes the component rather than storing null, so stamped and unstamped
        // stacks stay distinct.
        if (dyeId == null) stack.remove(ModDataComponents.DYE.get());
        else stack.set(ModDataComponents.DYE.get(), dyeId);
    }
}
