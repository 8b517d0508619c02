/*
 * Feeds sprites from nbtcompat resources into a texture atlas. run adds the gravel and sand
 * templates and each door style's bottom, top and item overlays unchanged. Each plain stone kind,
 * each planks kind, and each door style's three templates go through queueBright instead. Any
 * listed path with no resource is skipped without error.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.stone.ChippedStoneKinds;
import dev.nathan.nbtcompat.wood.ChippedDoorStyles;
import dev.nathan.nbtcompat.wood.ChippedPlanksKinds;

import java.io.InputStream;
import java.util.List;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteResourceLoader;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Registers the Chipped template sprites. The stone, planks and door templates
 * are brightened to a target mean luma, with the result cached under a
 * namespaced path; the gravel/sand templates and door overlays are added as-is.
 */
public class ChippedTemplateSpriteSource implements SpriteSource {

    /**
     * The source takes no configuration, so the unit codec always decodes to a new instance.
     */
    public static final MapCodec<ChippedTemplateSpriteSource> CODEC = MapCodec.unit(ChippedTemplateSpriteSource::new);
    /**
     * Not assigned in this class; type() returns null until other code sets it.
     */
    public static SpriteSourceType TYPE;

    /**
     * Path prefix for brightened results, so nbtcompat:block/a is cached as
     * nbtcompat:chipped_bright_v1/block/a.
     */
    private static final String BRIGHT_CACHE = "chipped_bright_v1/";

    @Override
    public void run(ResourceManager manager, Output output) {
        for (String path : List.of("block/gravel_template", "block/sand_template")) {
            ResourceLocation location = ResourceLocation.fromNamespaceAndPath("nbtcompat", path);
            // TEXTURE_ID_CONVERTER maps the id to its textures/ .png file; ifPresent drops ids
            // with no such file.
            manager.getResource(TEXTURE_ID_CONVERTER.idToFile(location))
                    .ifPresent(resource -> output.add(location, resource));
        }
        for (String kind : ChippedStoneKinds.PLAIN) {
            queueBright(manager, output, ChippedStoneKinds.templatePath(kind));
        }
        for (String kind : ChippedPlanksKinds.ALL) {
            queueBright(manager, output, ChippedPlanksKinds.templatePath(kind));
        }
        for (String kind : ChippedDoorStyles.ALL) {
            for (String path : List.of(ChippedDoorStyles.bottomTemplatePath(kind),
                    ChippedDoorStyles.topTemplatePath(kind), ChippedDoorStyles.itemTemplatePath(kind))) {
                queueBright(manager, output, path);
            }
            for (String path : List.of(ChippedDoorStyles.bottomOverlayPath(kind),
                    ChippedDoorStyles.topOverlayPath(kind), ChippedDoorStyles.itemOverlayPath(kind))) {
                ResourceLocation location = ResourceLocation.fromNamespaceAndPath("nbtcompat", path);
                manager.getResource(TEXTURE_ID_CONVERTER.idToFile(location))
                        .ifPresent(resource -> output.add(location, resource));
            }
        }
    }

    private static void queueBright(ResourceManager manager, Output output, String path) {
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("nbtcompat", path);
        manager.getResource(TEXTURE_ID_CONVERTER.idToFile(location))
                .ifPresent(resource -> output.add(location, new BrightTemplateSupplier(location, resource)));
    }

    @Override
    public SpriteSourceType type() {
        return TYPE;
    }

    private record BrightTemplateSupplier(ResourceLocation id, Resource resource) implements SpriteSupplier {

        @Override
        public SpriteContents apply(SpriteResourceLoader loader) {
            // Keeps the namespace and prefixes only the path, leaving the sprite id itself
            // unchanged.
            ResourceLocation cacheId = ResourceLocation.fromNamespaceAndPath(
                    id.getNamespace(), BRIGHT_CACHE + id.getPath());
            // Passes RemapSpriteCache the sprite id, the cache id and a generator to run.
            return RemapSpriteCache.loadOrGenerate(id, cacheId, () -> {
                // try-with-resources closes both the stream and the decoded image when
                // raiseMeanLuma returns or throws.
                try (InputStream in = resource.open(); NativeImage image = NativeImage.read(in)) {
                    return MultiplyTintSampling.raiseMeanLuma(image, 220.0F);
                } catch (Exception e) {
                    NbtCompatMod.LOGGER.error("Failed brightening Chipped template {}", id, e);
                    return null;
                }
            });
        }

        @Override
        public void discard() {
        }
    }
}
