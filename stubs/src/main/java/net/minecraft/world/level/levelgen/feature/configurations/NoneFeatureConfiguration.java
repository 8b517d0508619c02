// Stand-in for Minecraft's NoneFeatureConfiguration: the empty configuration of features that take no settings.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration INSTANCE = new NoneFeatureConfiguration();
    public static final Codec<NoneFeatureConfiguration> CODEC =
            Codec.of(json -> DataResult.success(INSTANCE), config -> DataResult.success(new JsonObject()));
}
