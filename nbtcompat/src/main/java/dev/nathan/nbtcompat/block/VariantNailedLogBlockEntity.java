package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Nailed-log block entity: the inherited wood data plus its own
 * {@link ModBlockEntities#WOOD_PILLAR} type.
 */
public class VariantNailedLogBlockEntity extends VariantWoodBlockEntity {

    public VariantNailedLogBlockEntity(BlockPos pos, BlockState state) {
        // The wood data is inherited unchanged; only the registered type differs.
        super(ModBlockEntities.WOOD_PILLAR.get(), pos, state);
    }
}
