// Stand-in for Minecraft's Feature: something world generation places, built with the codec of its configuration.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final MapCodec<ConfiguredFeature<FC, Feature<FC>>> configuredCodec;

    public Feature(Codec<FC> codec) {
        MapCodec<FC> config = codec.fieldOf("config");
        this.configuredCodec = MapCodec.of(object -> config.decode(object).map(value -> new ConfiguredFeature<>(this, value)),
                (configured, object) -> config.encode(configured.config(), object));
    }

    /** Reads and writes this feature's "config" field as a configured feature of it. */
    public MapCodec<ConfiguredFeature<FC, Feature<FC>>> configuredCodec() {
        return configuredCodec;
    }

    public boolean place(FC config, WorldGenLevel level, RandomSource random, BlockPos origin) {
        return place(new FeaturePlaceContext<>(level, random, origin, config));
    }

    public abstract boolean place(FeaturePlaceContext<FC> context);
}
