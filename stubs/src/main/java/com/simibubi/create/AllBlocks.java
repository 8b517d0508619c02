// Stand-in for Create's AllBlocks: the Create blocks this mod names, registered under create: when first asked for.
package com.simibubi.create;

import com.simibubi.create.content.decoration.encasing.CasingBlock;
import com.simibubi.create.content.kinetics.millstone.MillstoneBlock;
import com.simibubi.create.content.kinetics.simpleRelays.CogWheelBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedCogwheelBlock;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedShaftBlock;
import com.tterrag.registrate.util.entry.BlockEntry;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * This stub holds only these eight Create blocks, with no brass casing and no brass encased
 * variants.
 */
public final class AllBlocks {
    public static final BlockEntry<CasingBlock> ANDESITE_CASING = entry("andesite_casing", true,
            () -> new CasingBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD)));
    public static final BlockEntry<ShaftBlock> SHAFT = entry("shaft", true,
            () -> new ShaftBlock(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5f).noOcclusion()));
    public static final BlockEntry<CogWheelBlock> COGWHEEL = entry("cogwheel", true,
            () -> new CogWheelBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD).noOcclusion()));
    public static final BlockEntry<CogWheelBlock> LARGE_COGWHEEL = entry("large_cogwheel", true,
            () -> new CogWheelBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD).noOcclusion()));
    public static final BlockEntry<MillstoneBlock> MILLSTONE = entry("millstone", true,
            () -> new MillstoneBlock(BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(1.5f)));
    public static final BlockEntry<EncasedShaftBlock> ANDESITE_ENCASED_SHAFT = entry("andesite_encased_shaft", false,
            () -> new EncasedShaftBlock(BlockBehaviour.Properties.ofFullCopy(ANDESITE_CASING.get()), ANDESITE_CASING::get));
    public static final BlockEntry<EncasedCogwheelBlock> ANDESITE_ENCASED_COGWHEEL = entry("andesite_encased_cogwheel", false,
            () -> new EncasedCogwheelBlock(BlockBehaviour.Properties.ofFullCopy(ANDESITE_CASING.get()), false, ANDESITE_CASING::get));
    public static final BlockEntry<EncasedCogwheelBlock> ANDESITE_ENCASED_LARGE_COGWHEEL = entry("andesite_encased_large_cogwheel", false,
            () -> new EncasedCogwheelBlock(BlockBehaviour.Properties.ofFullCopy(ANDESITE_CASING.get()), true, ANDESITE_CASING::get));

    private AllBlocks() {
    }

    private static <T extends Block> BlockEntry<T> entry(String name, boolean withItem, Supplier<T> factory) {
        return new BlockEntry<>(ResourceLocation.fromNamespaceAndPath("create", name), factory, withItem);
    }

    /**
     * Create's register() has an empty body, and Registrate registers its blocks; here it forces
     * each entry to be created by calling get().
     */
    public static void register() {
        for (BlockEntry<?> entry : List.of(ANDESITE_CASING, SHAFT, COGWHEEL, LARGE_COGWHEEL, MILLSTONE,
                ANDESITE_ENCASED_SHAFT, ANDESITE_ENCASED_COGWHEEL, ANDESITE_ENCASED_LARGE_COGWHEEL)) {
            entry.get();
        }
    }
}
