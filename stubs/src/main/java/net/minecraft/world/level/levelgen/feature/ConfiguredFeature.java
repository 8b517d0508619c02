// Stand-in for Minecraft's ConfiguredFeature: a feature with its configuration, read from a data pack by the feature's
// registered "type".
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config) {
    /**
     * Writing a configured feature always gives an error here, while Minecraft's codec can also
     * write one out.
     */
    public static final Codec<ConfiguredFeature<?, ?>> DIRECT_CODEC = Codec.of(json -> json != null && json.isJsonObject()
            ? BuiltInRegistries.FEATURE.byNameCodec().fieldOf("type").decode(json.getAsJsonObject())
                    .flatMap(feature -> feature.configuredCodec().decode(json.getAsJsonObject()).map(c -> (ConfiguredFeature<?, ?>) c))
            : DataResult.error(() -> "Not a configured feature: " + json),
            configured -> DataResult.error(() -> "Configured features are only read here"));

    public boolean place(WorldGenLevel level, RandomSource random, BlockPos origin) {
        return feature.place(config, level, random, origin);
    }
}
