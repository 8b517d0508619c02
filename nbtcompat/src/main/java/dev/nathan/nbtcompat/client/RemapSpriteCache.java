/*
 * Keeps generated lookalike sprite images as PNG files under the game directory so later loads can
 * skip generation. loadOrGenerate first tries the file at fileFor(cacheKey), deleting it if it
 * cannot be read, then falls back to the generator and writes its result through a temporary file.
 * Either image is wrapped as single-frame SpriteContents named by compatId with empty metadata. A
 * failed write is only logged, and the generated image is still returned.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.nathan.nbtcompat.NbtCompatMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Supplier;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;
import net.neoforged.fml.loading.FMLPaths;

/**
 * On-disk cache for CPU-remapped lookalike PNGs.
 * Path: <code>&lt;game&gt;/nbtcompat/sprite_cache/&lt;pack_ns&gt;/&lt;pack_path&gt;.png</code>.
 */
public final class RemapSpriteCache {

    /**
     * Resolved from the FML game directory on the first call to root and reused afterwards.
     */
    private static Path ROOT;

    private RemapSpriteCache() {
    }

    public static Path root() {
        if (ROOT == null) {
            ROOT = FMLPaths.GAMEDIR.get().resolve("nbtcompat").resolve("sprite_cache");
        }
        return ROOT;
    }

    /** Maps {@code ns:path} → &lt;root&gt;/ns/path.png */
    public static Path fileFor(ResourceLocation packPng) {
        // Example: nbtcompat:block/foo maps to <root>/nbtcompat/block/foo.png.
        return root().resolve(packPng.getNamespace()).resolve(packPng.getPath() + ".png");
    }

    /**
     * Uses the sprite id as its own cache key.
     */
    public static SpriteContents loadOrGenerate(ResourceLocation compatId,
                                                Supplier<NativeImage> generator) {
        return loadOrGenerate(compatId, compatId, generator);
    }

    /**
     * Load a cached PNG or run {@code generator}, write the result, and wrap it as {@link SpriteContents}.
     * Returns null when nothing is cached and the generator returns null.
     *
     * @param compatId  resource id for the wrapped contents
     * @param cacheKey  pack path used for {@link #fileFor}
     */
    public static SpriteContents loadOrGenerate(ResourceLocation compatId,
                                               ResourceLocation cacheKey,
                                               Supplier<NativeImage> generator) {
        Path file = fileFor(cacheKey);
        // A cache hit is wrapped under compatId even when it was stored under a different
        // cacheKey.
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                NativeImage cached = NativeImage.read(in);
                return contents(compatId, cached);
            } catch (Exception e) {
                NbtCompatMod.LOGGER.debug("Bad sprite cache {}: {}", file, e.toString());
                try {
                    Files.deleteIfExists(file);
                } catch (IOException ignored) {
                }
            }
        }

        // The generator runs only when there is no usable cached file.
        NativeImage generated = generator.get();
        if (generated == null) {
            return null;
        }
        try {
            writePng(file, generated);
        } catch (Exception e) {
            NbtCompatMod.LOGGER.debug("Could not write sprite cache {}: {}", file, e.toString());
        }
        return contents(compatId, generated);
    }

    private static SpriteContents contents(ResourceLocation compatId, NativeImage image) {
        // The frame size equals the whole image and the metadata is empty, so the sprite has a
        // single frame and no animation.
        return new SpriteContents(compatId,
                new FrameSize(image.getWidth(), image.getHeight()),
                image,
                ResourceMetadata.EMPTY);
    }

    private static void writePng(Path target, NativeImage image) throws IOException {
        Files.createDirectories(target.getParent());
        // The PNG is written to a .tmp sibling and then moved over the target, so a partly written
        // file never sits at the cache path.
        Path tmp = target.resolveSibling(target.getFileName().toString() + ".tmp");
        image.writeToFile(tmp);
        try {
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // Falls back to a plain replacing move when the file system rejects an atomic move.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
