// Stand-in for the game's feature decoration of a generated chunk (ChunkGenerator.applyBiomeDecoration), fed by
// NeoForge's neoforge:add_features biome modifiers: each placed feature they add to the world's biome is placed at the
// positions its placement modifiers (count, in_square, height_range, biome) give.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * decorate keeps the add_features modifiers whose biomes include plains. It places each feature
 * they list at every position that positions derives from the feature's placement list. One random
 * source, seeded once, drives every feature.
 */
public final class StandInWorldGen {
    /** The stand-in world is all one biome. */
    public static final ResourceLocation BIOME = ResourceLocation.withDefaultNamespace("plains");

    private StandInWorldGen() {
    }

    /** Decorates the chunk; returns how many placements placed something. */
    public static int decorate(WorldGenLevel level, ChunkPos chunk, long seed) throws IOException, URISyntaxException {
        RandomSource random = RandomSource.create(seed);
        Map<ResourceLocation, JsonElement> placedFeatures = StandInLoader.jsonResources("worldgen/placed_feature");
        Map<ResourceLocation, JsonElement> configuredFeatures = StandInLoader.jsonResources("worldgen/configured_feature");
        int placed = 0;
        // The game places features step by step and reseeds for each feature, but here the
        // modifier's step is ignored and every feature draws from one shared random.
        for (JsonElement modifier : StandInLoader.jsonResources("neoforge/biome_modifier").values()) {
            JsonObject object = modifier.getAsJsonObject();
            if (!object.get("type").getAsString().equals("neoforge:add_features")
                    || !ids(object.get("biomes"), "worldgen/biome").contains(BIOME)) continue;
            for (ResourceLocation id : ids(object.get("features"), "worldgen/placed_feature")) {
                JsonObject placedFeature = placedFeatures.get(id).getAsJsonObject();
                ResourceLocation featureId = ResourceLocation.parse(placedFeature.get("feature").getAsString());
                ConfiguredFeature<?, ?> feature = ConfiguredFeature.DIRECT_CODEC.decode(configuredFeatures.get(featureId))
                        .mapError(message -> featureId + ": " + message).getOrThrow();
                for (BlockPos origin : positions(placedFeature.getAsJsonArray("placement"), chunk, random)) {
                    if (feature.place(level, random, origin)) placed++;
                }
            }
        }
        return placed;
    }

    private static List<BlockPos> positions(JsonArray placement, ChunkPos chunk, RandomSource random) {
        List<BlockPos> positions = List.of(new BlockPos(chunk.x << 4, 0, chunk.z << 4));
        for (JsonElement element : placement) {
            JsonObject modifier = element.getAsJsonObject();
            List<BlockPos> next = new ArrayList<>();
            for (BlockPos pos : positions) {
                switch (modifier.get("type").getAsString()) {
                    case "minecraft:count" -> {
                        for (int i = 0; i < modifier.get("count").getAsInt(); i++) next.add(pos);
                    }
                    case "minecraft:in_square" -> next.add(pos.offset(random.nextInt(16), 0, random.nextInt(16)));
                    case "minecraft:height_range" -> {
                        JsonObject height = modifier.getAsJsonObject("height");
                        if (!height.get("type").getAsString().equals("minecraft:uniform")) {
                            throw new IllegalArgumentException("Unsupported height provider " + height);
                        }
                        // Only absolute anchors are read, though the game also takes above_bottom
                        // and below_top.
                        int min = height.getAsJsonObject("min_inclusive").get("absolute").getAsInt();
                        int max = height.getAsJsonObject("max_inclusive").get("absolute").getAsInt();
                        next.add(new BlockPos(pos.getX(), min + random.nextInt(max - min + 1), pos.getZ()));
                    }
                    case "minecraft:biome" -> next.add(pos); // every position lies in the one biome
                    default -> throw new IllegalArgumentException("Unsupported placement modifier " + modifier);
                }
            }
            positions = next;
        }
        return positions;
    }

    /** The ids an id, a list of ids or a #tag (read from data/<namespace>/tags/<tagDirectory>) stand for. */
    private static Set<ResourceLocation> ids(JsonElement value, String tagDirectory) throws IOException, URISyntaxException {
        Set<ResourceLocation> ids = new TreeSet<>();
        if (value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) ids.addAll(ids(element, tagDirectory));
        } else if (value.getAsString().startsWith("#")) {
            JsonElement tag = StandInLoader.jsonResources("tags/" + tagDirectory)
                    .get(ResourceLocation.parse(value.getAsString().substring(1)));
            if (tag != null) ids.addAll(ids(tag.getAsJsonObject().get("values"), tagDirectory));
        } else {
            ids.add(ResourceLocation.parse(value.getAsString()));
        }
        return ids;
    }
}
