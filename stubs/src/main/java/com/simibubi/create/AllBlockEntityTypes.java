// Stand-in for Create's AllBlockEntityTypes: the Create block entity types this mod names, registered under create: when
// first asked for.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.millstone.MillstoneBlockEntity;
import com.tterrag.registrate.util.entry.BlockEntityEntry;
import com.tterrag.registrate.util.entry.BlockEntry;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class AllBlockEntityTypes {
    /**
     * In Create, the encased shaft and cogwheel types also accept the brass encased blocks; here
     * each lists only its andesite block.
     */
    public static final BlockEntityEntry<KineticBlockEntity> ENCASED_SHAFT =
            entry("encased_shaft", KineticBlockEntity::new, AllBlocks.ANDESITE_ENCASED_SHAFT);
    public static final BlockEntityEntry<KineticBlockEntity> ENCASED_COGWHEEL =
            entry("encased_cogwheel", KineticBlockEntity::new, AllBlocks.ANDESITE_ENCASED_COGWHEEL);
    public static final BlockEntityEntry<KineticBlockEntity> ENCASED_LARGE_COGWHEEL =
            entry("encased_large_cogwheel", KineticBlockEntity::new, AllBlocks.ANDESITE_ENCASED_LARGE_COGWHEEL);
    public static final BlockEntityEntry<MillstoneBlockEntity> MILLSTONE =
            entry("millstone", MillstoneBlockEntity::new, AllBlocks.MILLSTONE);

    private AllBlockEntityTypes() {
    }

    private static <T extends BlockEntity> BlockEntityEntry<T> entry(String name, BlockEntityEntry.Factory<T> factory,
                                                                     BlockEntry<?> block) {
        return new BlockEntityEntry<>(ResourceLocation.fromNamespaceAndPath("create", name), factory, List.of(block));
    }
}
