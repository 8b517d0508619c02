/*
 * Static helpers that carry a roof tile's dye id between item stacks and a
 * VariantRoofTileBlockEntity. stampFromItem copies the stack's dye onto the block entity at a
 * placed position. cloneStack and drops both build a fresh single-item stack from the block
 * entity's dye, and use DEFAULT_DYE when the position or loot context has no roof-tile block
 * entity.
 */
package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** Carries a roof-tile item's dye id onto its block entity. */
public final class RoofTileStamp {
    private RoofTileStamp() {
    }

    public static void stampFromItem(Level level, BlockPos pos, ItemStack stack) {
        ResourceLocation dye = stack.get(ModDataComponents.DYE.get());
        // A stack without a dye component returns here, so the block entity keeps the dye it
        // already had instead of being cleared.
        if (dye == null) {
            return;
        }
        // A block entity of any other type at this position is skipped quietly.
        if (level.getBlockEntity(pos) instanceof VariantRoofTileBlockEntity be) {
            be.setDyeId(dye);
        }
    }

    public static ItemStack cloneStack(Block block, LevelReader level, BlockPos pos) {
        ItemStack stack = new ItemStack(block);
        if (level.getBlockEntity(pos) instanceof VariantRoofTileBlockEntity be) {
            stack.set(ModDataComponents.DYE.get(), be.getDyeId());
        } else {
            stack.set(ModDataComponents.DYE.get(), VariantRoofTileBlockEntity.DEFAULT_DYE);
        }
        return stack;
    }

    public static List<ItemStack> drops(Block block, LootParams.Builder params) {
        ItemStack stack = new ItemStack(block);
        // The block entity comes from the loot context rather than the level, because by the time
        // drops are built the block may already be gone from the world.
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof VariantRoofTileBlockEntity be) {
            stack.set(ModDataComponents.DYE.get(), be.getDyeId());
        } else {
            stack.set(ModDataComponents.DYE.get(), VariantRoofTileBlockEntity.DEFAULT_DYE);
        }
        return List.of(stack);
    }
}
