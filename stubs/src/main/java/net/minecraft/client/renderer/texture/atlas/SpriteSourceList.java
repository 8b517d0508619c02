// Stand-in for Minecraft's SpriteSourceList: the sprite sources of one atlas, read from every pack's atlas definition.
package net.minecraft.client.renderer.texture.atlas;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SpriteSourceList {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final FileToIdConverter ATLAS_INFO_CONVERTER = new FileToIdConverter("atlases", ".json");

    private final List<SpriteSource> sources;

    private SpriteSourceList(List<SpriteSource> sources) {
        this.sources = sources;
    }

    // Runs every source in order; a sprite added again replaces (and discards) the earlier one.
    public List<Function<SpriteResourceLoader, SpriteContents>> list(ResourceManager resourceManager) {
        Map<ResourceLocation, SpriteSource.SpriteSupplier> sprites = new LinkedHashMap<>();
        SpriteSource.Output output = (id, supplier) -> {
            SpriteSource.SpriteSupplier replaced = sprites.put(id, supplier);
            if (replaced != null) replaced.discard();
        };
        sources.forEach(source -> source.run(resourceManager, output));
        return List.copyOf(sprites.values());
    }

    // Joins the sources of atlases/<path>.json from every pack, bottom pack first; a file that does not decode is skipped.
    public static SpriteSourceList load(ResourceManager resourceManager, ResourceLocation atlasInfo) {
        List<SpriteSource> sources = new ArrayList<>();
        for (Resource resource : resourceManager.getResourceStack(ATLAS_INFO_CONVERTER.idToFile(atlasInfo))) {
            try (InputStream in = resource.open()) {
                sources.addAll(SpriteSources.FILE_CODEC.decode(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
                        .getOrThrow());
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Failed to parse atlas definition {}", atlasInfo, e);
            }
        }
        return new SpriteSourceList(sources);
    }
}
