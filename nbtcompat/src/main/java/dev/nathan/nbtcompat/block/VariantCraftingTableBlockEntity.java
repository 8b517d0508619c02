package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity for a variant crafting table placed in the world. The data lives in the
 * inherited {@link VariantWoodBlockEntity} fields.
 */
public class VariantCraftingTableBlockEntity extends VariantWoodBlockEntity {

    public VariantCraftingTableBlockEntity(BlockPos pos, BlockState state) {
        // Same wood data as the parent; only the registered CRAFTING_TABLE type differs.
        super(ModBlockEntities.CRAFTING_TABLE.get(), pos, state);
    }
}
