/*
 * Registers the stone gravel patch worldgen feature under nbtcompat; the feature object is built
 * through a supplier only when the feature register fires. It takes no configuration.
 */
package dev.nathan.nbtcompat.registry;

import dev.nathan.nbtcompat.worldgen.StoneGravelPatchFeature;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Procedural worldgen Features registered under the {@code nbtcompat}
 * namespace.
 */
public final class ModFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES =
        DeferredRegister.create(Registries.FEATURE, "nbtcompat");

    /**
     * Because NoneFeatureConfiguration's codec carries no fields, the feature reads nothing from
     * its configuration.
     */
    public static final DeferredHolder<Feature<?>, Feature<NoneFeatureConfiguration>>
            STONE_GRAVEL_PATCH = FEATURES.register("stone_gravel_patch",
                () -> new StoneGravelPatchFeature(NoneFeatureConfiguration.CODEC));

    private ModFeatures() {}
}
