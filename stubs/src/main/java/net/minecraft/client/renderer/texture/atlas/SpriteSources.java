// Stand-in for Minecraft's SpriteSources: the sprite source types by id, and the codec an atlas definition file is read with.
package net.minecraft.client.renderer.texture.atlas;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.atlas.sources.DirectoryLister;
import net.minecraft.resources.ResourceLocation;

public class SpriteSources {
    // The types by id; the host hands this map to RegisterSpriteSourceTypesEvent so mods add theirs.
    public static final Map<ResourceLocation, SpriteSourceType> TYPES = new HashMap<>();
    public static final SpriteSourceType DIRECTORY = register("directory", DirectoryLister.CODEC);
    // One source: its "type" picks the type whose codec reads the rest of the object (writing is not needed here).
    public static final Codec<SpriteSource> CODEC = Codec.of(SpriteSources::decode,
            source -> DataResult.error(() -> "Sprite sources are only read"));
    public static final Codec<List<SpriteSource>> FILE_CODEC = CODEC.listOf().fieldOf("sources").codec();

    private static SpriteSourceType register(String name, MapCodec<? extends SpriteSource> codec) {
        SpriteSourceType type = new SpriteSourceType(codec);
        TYPES.put(ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }

    private static DataResult<SpriteSource> decode(JsonElement json) {
        if (json == null || !json.isJsonObject()) return DataResult.error(() -> "Not a sprite source: " + json);
        return ResourceLocation.CODEC.fieldOf("type").decode(json.getAsJsonObject()).flatMap(id -> {
            SpriteSourceType type = TYPES.get(id);
            if (type == null) return DataResult.error(() -> "Unknown sprite source type " + id);
            return type.codec().decode(json.getAsJsonObject()).map(source -> (SpriteSource) source);
        });
    }
}
