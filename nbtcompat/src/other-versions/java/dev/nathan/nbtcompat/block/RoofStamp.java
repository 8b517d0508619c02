/*
 * Moves a roof's variant between item stacks and a VariantRoofBlockEntity. The variant is a source
 * id plus either a dye id (tile mode) or a stone id (stone-tinted). stampFromItem writes the
 * stack's components into the block entity and syncs once. cloneStack and drops go through
 * applyToStack, which writes the source and removes whichever of dye or stone doesn't apply.
 * stampTile, stampStoneTintedTile and the two predicates build and test item stacks directly, so
 * items and placed roofs use the same SOURCE, DYE and STONE components.
 */
package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.stone.StoneInfo;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** Moves a roof's variant (source / stone / dye) between item stacks and its block entity. */
public final class RoofStamp {
    private RoofStamp() {
    }

    public static void stampFromItem(Level level, BlockPos pos, ItemStack stack) {
        // Returns early when the position has no roof block entity, so none of the steps below
        // run.
        if (!(level.getBlockEntity(pos) instanceof VariantRoofBlockEntity be)) {
            return;
        }
        ResourceLocation source = stack.get(ModDataComponents.SOURCE.get());
        // Source and dye are overwritten only when present on the stack, so missing components
        // keep the block entity's current values.
        if (source != null) {
            be.setSourceSilent(source);
        }
        ResourceLocation dye = stack.get(ModDataComponents.DYE.get());
        if (dye != null) {
            be.setDyeIdSilent(dye);
        }
        // Stone is copied even when null, so placing an item with no stone id clears any stone
        // tint on the block entity.
        be.setStoneIdSilent(stack.get(ModDataComponents.STONE.get()));
        // All three setters above are silent, so this single sync sends the full variant to
        // clients.
        be.syncToClient();
    }

    public static ItemStack cloneStack(Block block, LevelReader level, BlockPos pos) {
        ItemStack stack = new ItemStack(block);
        if (level.getBlockEntity(pos) instanceof VariantRoofBlockEntity be) {
            applyToStack(stack, be);
        }
        return stack;
    }

    public static List<ItemStack> drops(Block block, LootParams.Builder params) {
        ItemStack stack = new ItemStack(block);
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof VariantRoofBlockEntity be) {
            applyToStack(stack, be);
        }
        return List.of(stack);
    }

    public static void applyToStack(ItemStack stack, VariantRoofBlockEntity be) {
        stack.set(ModDataComponents.SOURCE.get(), be.getSource());
        // Stone tint is checked before tile mode, so a block entity that reports both produces a
        // stone stack without dye.
        if (be.isStoneTinted()) {
            stack.set(ModDataComponents.STONE.get(), be.getStoneId());
            // Removing the other component matters when applyToStack is given an existing stack
            // that may already carry stale dye or stone data.
            stack.remove(ModDataComponents.DYE.get());
        } else if (be.isTileMode()) {
            stack.set(ModDataComponents.DYE.get(), be.getDyeId());
            stack.remove(ModDataComponents.STONE.get());
        } else {
            // Neither stone-tinted nor tile mode: only the source is kept.
            stack.remove(ModDataComponents.DYE.get());
            stack.remove(ModDataComponents.STONE.get());
        }
    }

    /** Stamps a tile-mode roof item: stores the tile source and dye id, drops any stone data. */
    public static void stampTile(ItemStack stack, ResourceLocation dyeId) {
        stack.set(ModDataComponents.SOURCE.get(), VariantRoofBlockEntity.TILE_SOURCE);
        stack.set(ModDataComponents.DYE.get(),
                dyeId != null ? dyeId : VariantRoofTileBlockEntity.DEFAULT_DYE);
        stack.remove(ModDataComponents.STONE.get());
    }

    /** Stamps a stone-tinted tile roof item: stores the cobble source and stone id, drops any dye data. */
    public static void stampStoneTintedTile(ItemStack stack, ResourceLocation stoneId) {
        stack.set(ModDataComponents.SOURCE.get(), VariantRoofBlockEntity.COBBLE_SOURCE);
        // A null stone id falls back to StoneInfo.DEFAULT_ID.
        stack.set(ModDataComponents.STONE.get(), stoneId != null ? stoneId : StoneInfo.DEFAULT_ID);
        stack.remove(ModDataComponents.DYE.get());
    }

    /** {@code true} when the item's source is the tile source. */
    public static boolean isTileStack(ItemStack stack) {
        ResourceLocation source = stack.get(ModDataComponents.SOURCE.get());
        // The comparison starts from the constant, so a stack without a source component gives
        // false instead of failing.
        return VariantRoofBlockEntity.TILE_SOURCE.equals(source);
    }

    /** {@code true} when the item carries a stone id and has the tile or cobble source. */
    public static boolean isStoneTintedTile(ItemStack stack) {
        // Both tile and cobble sources count, since stampStoneTintedTile writes COBBLE_SOURCE. For
        // example, a stack with STONE set and COBBLE_SOURCE is true, while one with STONE and any
        // other source is false.
        return stack.has(ModDataComponents.STONE.get())
                && (isTileStack(stack)
                        || VariantRoofBlockEntity.COBBLE_SOURCE.equals(stack.get(ModDataComponents.SOURCE.get())));
    }
}
