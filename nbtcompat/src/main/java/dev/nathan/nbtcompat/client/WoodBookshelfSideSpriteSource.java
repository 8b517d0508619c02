/*
 * Builds one bookshelf side sprite for each wood type in the index by recoloring the vanilla
 * bookshelf side texture from the oak planks palette toward that wood's planks palette. run reads
 * the two vanilla textures once and queues a supplier per wood, each owning a private copy of the
 * side image. The atlas later calls apply or discard on each supplier, and either call closes that
 * copy. Palette extraction, planks lookup and recoloring are delegated to
 * WoodCraftingTopSpriteSource.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteResourceLoader;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceType;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceMetadata;

public final class WoodBookshelfSideSpriteSource implements SpriteSource {
    public static final MapCodec<WoodBookshelfSideSpriteSource> CODEC = MapCodec.unit(WoodBookshelfSideSpriteSource::new);
    /**
     * type() returns whatever is stored here, so it stays null until something assigns it.
     */
    public static SpriteSourceType TYPE;

    private static final ResourceLocation VANILLA_SIDE = ResourceLocation.withDefaultNamespace("block/bookshelf");
    private static final ResourceLocation OAK_PLANKS = ResourceLocation.withDefaultNamespace("block/oak_planks");

    /**
     * For example, a wood id of minecraft:birch gives
     * nbtcompat:block/bookshelf_side/minecraft/birch, so woods from different namespaces never
     * collide.
     */
    public static ResourceLocation spriteId(ResourceLocation woodId) {
        return ResourceLocation.fromNamespaceAndPath(
                "nbtcompat",
                "block/bookshelf_side/" + woodId.getNamespace() + "/" + woodId.getPath()
        );
    }

    @Override
    public void run(ResourceManager manager, Output output) {
        // Refreshes the index before WoodIndex.all() is iterated below.
        WoodIndex.rebuild();

        Optional<Resource> vanillaSide = manager.getResource(TEXTURE_ID_CONVERTER.idToFile(VANILLA_SIDE));
        Optional<Resource> oakPlanks = manager.getResource(TEXTURE_ID_CONVERTER.idToFile(OAK_PLANKS));
        // Without either base texture nothing can be recolored, so no side sprites are queued at
        // all.
        if (vanillaSide.isEmpty() || oakPlanks.isEmpty()) {
            NbtCompatMod.LOGGER.warn("Missing vanilla bookshelf or oak_planks; skipping wood bookshelf sides");
            return;
        }

        NativeImage sideTemplate;
        int[] oakPalette;
        try (InputStream sideStream = vanillaSide.get().open();
             InputStream oakStream = oakPlanks.get().open()) {
            sideTemplate = NativeImage.read(sideStream);
            // The outer try-with-resources closes only the streams, so if reading oak or
            // extracting its palette fails, the already-read template is closed here before
            // rethrowing; an IOException is then logged below, while a RuntimeException leaves
            // run.
            try (NativeImage oakImage = NativeImage.read(oakStream)) {
                oakPalette = WoodCraftingTopSpriteSource.extractPalette(oakImage);
            } catch (IOException | RuntimeException e) {
                sideTemplate.close();
                throw e;
            }
        } catch (IOException e) {
            NbtCompatMod.LOGGER.error("Failed reading vanilla bookshelf/oak textures", e);
            return;
        }

        int queued = 0;
        int skipped = 0;
        for (WoodInfo wood : WoodIndex.all()) {
            // Woods whose planks texture cannot be resolved, or whose texture file is absent, are
            // counted as skipped rather than failing the whole batch.
            Optional<ResourceLocation> planksTexture = WoodCraftingTopSpriteSource.resolvePlanksTexture(manager, wood.planks());
            if (planksTexture.isEmpty()) {
                skipped++;
                continue;
            }
            Optional<Resource> planksRes = manager.getResource(TEXTURE_ID_CONVERTER.idToFile(planksTexture.get()));
            if (planksRes.isEmpty()) {
                skipped++;
                continue;
            }

            ResourceLocation spriteId = spriteId(wood.id());
            // Each supplier closes its image in apply or discard, so sharing the template would
            // close it under the other suppliers.
            NativeImage sideCopy = copyImage(sideTemplate);
            output.add(spriteId, new SideSupplier(spriteId, sideCopy, oakPalette, planksRes.get()));
            queued++;
        }
        // Safe to release here because every queued supplier holds its own copy.
        sideTemplate.close();
        NbtCompatMod.LOGGER.info("Queued {} wood bookshelf side sprites (skipped {})", queued, skipped);
    }

    private static NativeImage copyImage(NativeImage source) {
        // Every pixel is overwritten by the loop below, so the initial contents of the new image
        // do not matter.
        NativeImage copy = new NativeImage(source.getWidth(), source.getHeight(), false);
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                copy.setPixelRGBA(x, y, source.getPixelRGBA(x, y));
            }
        }
        return copy;
    }

    @Override
    public SpriteSourceType type() {
        return TYPE;
    }

    private record SideSupplier(
            ResourceLocation id,
            NativeImage sideTemplate,
            int[] oakPalette,
            Resource planksResource
    ) implements SpriteSupplier {
        @Override
        public SpriteContents apply(SpriteResourceLoader loader) {
            // The planks texture is read lazily, only when the atlas asks for this sprite.
            try (InputStream planksStream = planksResource.open();
                 NativeImage planksImage = NativeImage.read(planksStream)) {
                int[] targetPalette = WoodCraftingTopSpriteSource.extractPalette(planksImage);
                NativeImage recolored = WoodCraftingTopSpriteSource.respriteTop(sideTemplate, oakPalette, targetPalette);
                return new SpriteContents(id, new FrameSize(recolored.getWidth(), recolored.getHeight()), recolored, ResourceMetadata.EMPTY);
            } catch (Exception e) {
                NbtCompatMod.LOGGER.error("Failed generating bookshelf side {}", id, e);
                // Any failure for one wood is logged and yields null instead of an exception.
                return null;
            } finally {
                // Closes this supplier's copy whether generation succeeded or failed.
                sideTemplate.close();
            }
        }

        @Override
        public void discard() {
            // Releases the copy when apply will not be called.
            sideTemplate.close();
        }
    }
}
