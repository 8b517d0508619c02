/*
 * Generates one crafting-table top sprite per known wood for a texture atlas. run rebuilds the
 * wood index, checks that the vanilla top and oak planks textures exist, builds an oak color
 * palette, and then, for each wood, finds its planks texture and queues a TopSupplier under that
 * wood's sprite id. Planks textures are found by reading the planks block's model JSON (following
 * parents), then by trying fixed folder layouts, then by a guess based on a vanilla wood name;
 * StyledWoodColors uses the same lookup. The images are only decoded when the atlas calls a
 * supplier's apply. Then each non-dark pixel of the vanilla top is replaced by the tiled planks
 * pixel, scaled by how bright that top pixel is compared with the top's bright pixels.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteResourceLoader;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;

/**
 * Builds crafting-table top sprites per wood.
 * <p>
 * Keeps the vanilla top's structure and fills its wood areas with each wood's plank texture,
 * shaded by the brightness of the vanilla top. Results go through {@link RemapSpriteCache}
 * under {@code plankblit_v3} keys.
 */
public final class WoodCraftingTopSpriteSource implements SpriteSource {
    /**
     * The source has no fields, so the codec decodes any entry of this type to a new instance.
     */
    public static final MapCodec<WoodCraftingTopSpriteSource> CODEC = MapCodec.unit(WoodCraftingTopSpriteSource::new);
    /**
     * type() returns this field as it stands, so it has to be assigned before the atlas asks for
     * the type. Until then it is null.
     */
    public static SpriteSourceType TYPE;

    private static final ResourceLocation VANILLA_TOP =
            ResourceLocation.withDefaultNamespace("block/crafting_table_top");
    private static final ResourceLocation OAK_PLANKS =
            ResourceLocation.withDefaultNamespace("block/oak_planks");

    /**
     * Keeps the wood's namespace in the path so two woods with the same path in different
     * namespaces get separate sprites. For example, minecraft:spruce becomes
     * nbtcompat:block/crafting_table_top/minecraft/spruce.
     */
    public static ResourceLocation spriteId(ResourceLocation woodId) {
        return ResourceLocation.fromNamespaceAndPath(
                "nbtcompat",
                "block/crafting_table_top/" + woodId.getNamespace() + "/" + woodId.getPath());
    }

    @Override
    public void run(ResourceManager resourceManager, Output output) {
        // The index is rebuilt on each run, before WoodIndex.all() is read in the loop below.
        WoodIndex.rebuild();
        Optional<Resource> topRes = resourceManager.getResource(TEXTURE_ID_CONVERTER.idToFile(VANILLA_TOP));
        Optional<Resource> oakRes = resourceManager.getResource(TEXTURE_ID_CONVERTER.idToFile(OAK_PLANKS));
        // Both files must exist. If either is missing, the method returns without queuing
        // anything, so no wood top sprite is added.
        if (topRes.isEmpty() || oakRes.isEmpty()) {
            NbtCompatMod.LOGGER.warn("Missing vanilla crafting_table_top or oak_planks; skipping wood tops");
            return;
        }

        int[] oakPalette;
        // Only oak is decoded here, to build its palette. The vanilla top is decoded again inside
        // each supplier, so this run keeps no image open.
        try (InputStream in = oakRes.get().open(); NativeImage oak = NativeImage.read(in)) {
            oakPalette = extractPalette(oak);
        } catch (IOException e) {
            NbtCompatMod.LOGGER.error("Failed reading vanilla top/oak textures", e);
            return;
        }

        int queued = 0;
        int missingPlanks = 0;
        for (WoodInfo info : WoodIndex.all()) {
            // A wood whose texture can't be resolved, or whose texture file is missing, is logged,
            // counted in missingPlanks and skipped. Its sprite id is then never added.
            Optional<ResourceLocation> planksTexture = resolvePlanksTexture(resourceManager, info.planks());
            if (planksTexture.isEmpty()) {
                NbtCompatMod.LOGGER.warn("No planks texture for wood {} (planks {}); top will stay oak",
                        info.id(), info.planksId());
                missingPlanks++;
                continue;
            }
            Optional<Resource> planksRes =
                    resourceManager.getResource(TEXTURE_ID_CONVERTER.idToFile(planksTexture.get()));
            if (planksRes.isEmpty()) {
                NbtCompatMod.LOGGER.warn("Missing texture file {} for wood {}", planksTexture.get(), info.id());
                missingPlanks++;
                continue;
            }

            ResourceLocation spriteId = spriteId(info.id());
            // The supplier holds Resource handles rather than decoded images. Decoding and
            // painting wait until the atlas calls apply.
            output.add(spriteId, new TopSupplier(spriteId, topRes.get(), oakPalette, planksRes.get()));
            queued++;
        }
        NbtCompatMod.LOGGER.info("Queued {} wood crafting-table top sprites (streamed, skipped {})", queued, missingPlanks);
    }

    /**
     * Tries candidates in a fixed order and returns the first one whose texture file exists. First
     * comes the texture named in the block's model, then the block path under block/ and a list of
     * subfolders in the same namespace, then the name-based guess. Empty means none of them exist.
     */
    public static Optional<ResourceLocation> resolvePlanksTexture(ResourceManager resourceManager, Block planksBlock) {
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(planksBlock);
        Optional<ResourceLocation> fromModel = textureFromBlockModel(resourceManager, blockId);
        if (fromModel.isPresent() && resourceExists(resourceManager, fromModel.get())) {
            return fromModel;
        }
        String path = blockId.getPath();
        String ns = blockId.getNamespace();
        for (ResourceLocation candidate : List.of(
                ResourceLocation.fromNamespaceAndPath(ns, "block/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/construction/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/natural/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/wood/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/building/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/planks/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/oak_planks/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/spruce_planks/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/birch_planks/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/jungle_planks/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/acacia_planks/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/dark_oak_planks/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/mangrove_planks/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/cherry_planks/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/bamboo_planks/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/crimson_planks/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/warped_planks/" + path))) {
            if (resourceExists(resourceManager, candidate)) {
                return Optional.of(candidate);
            }
        }
        Optional<ResourceLocation> guess = chippedPlanksTextureGuess(ns, path);
        if (guess.isPresent() && resourceExists(resourceManager, guess.get())) {
            return guess;
        }
        return Optional.empty();
    }

    /**
     * Order matters because matching is by substring: dark_oak is tested before oak, so a path
     * like dark_oak_planks_tiles maps to block/dark_oak_planks/dark_oak_planks_tiles and not to an
     * oak folder. Only the first matching name is tried.
     */
    private static Optional<ResourceLocation> chippedPlanksTextureGuess(String ns, String path) {
        for (String wood : new String[]{
                "dark_oak", "mangrove", "bamboo", "cherry", "crimson", "warped",
                "spruce", "birch", "jungle", "acacia", "oak"}) {
            if (path.contains(wood)) {
                return Optional.of(ResourceLocation.fromNamespaceAndPath(
                        ns, "block/" + wood + "_planks/" + path));
            }
        }
        return Optional.empty();
    }

    private static boolean resourceExists(ResourceManager resourceManager, ResourceLocation texture) {
        // Existence is checked against the texture's file path, which TEXTURE_ID_CONVERTER builds
        // from the texture id, and not against any loaded sprite.
        return resourceManager.getResource(TEXTURE_ID_CONVERTER.idToFile(texture)).isPresent();
    }

    /**
     * Any failure, whether an I/O error or an unexpected model layout, becomes an empty result, so
     * resolvePlanksTexture moves on to its folder candidates.
     */
    private static Optional<ResourceLocation> textureFromBlockModel(ResourceManager resourceManager, ResourceLocation blockId) {
        try {
            return textureFromModel(resourceManager, blockId, 0);
        } catch (Exception e) {
            NbtCompatMod.LOGGER.debug("Could not read model for {}: {}", blockId, e.toString());
            return Optional.empty();
        }
    }

    private static Optional<ResourceLocation> textureFromModel(ResourceManager resourceManager, ResourceLocation ref, int depth)
            throws IOException {
        // Parent chains deeper than 8 end here, which also stops a model whose parents form a
        // loop.
        if (depth > 8) {
            return Optional.empty();
        }
        // A bare path such as oak_planks becomes models/block/oak_planks.json. A path with a
        // slash, such as block/cube_all, is used as given under models/, which gives
        // models/block/cube_all.json.
        ResourceLocation modelId = ResourceLocation.fromNamespaceAndPath(ref.getNamespace(),
                "models/block/" + ref.getPath() + ".json");
        if (ref.getPath().startsWith("block/") || ref.getPath().contains("/")) {
            modelId = ResourceLocation.fromNamespaceAndPath(ref.getNamespace(),
                    "models/" + ref.getPath() + ".json");
        }
        Optional<Resource> res = resourceManager.getResource(modelId);
        // For a path with a slash that does not start with block/, such as wood/foo, a missing
        // models/wood/foo.json is retried as models/block/wood/foo.json.
        if (res.isEmpty() && !ref.getPath().startsWith("block/")) {
            res = resourceManager.getResource(ResourceLocation.fromNamespaceAndPath(ref.getNamespace(),
                    "models/block/" + ref.getPath() + ".json"));
        }
        if (res.isEmpty()) {
            return Optional.empty();
        }
        String json;
        try (InputStream in = res.get().open()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Keys are tried in this order, and the first one with a literal texture id wins. Values
        // starting with # point to another texture variable; they are skipped, not resolved.
        for (String key : List.of("particle", "all", "side", "end", "planks")) {
            Optional<String> tex = findTextureValue(json, key);
            if (tex.isEmpty()) {
                continue;
            }
            String value = tex.get();
            if (value.startsWith("#")) {
                continue;
            }
            // A value without a namespace gets minecraft:, so "block/oak_planks" becomes
            // minecraft:block/oak_planks. If tryParse rejects the value, the next key is tried.
            ResourceLocation texId = ResourceLocation.tryParse(value.contains(":") ? value : "minecraft:" + value);
            if (texId != null) {
                return Optional.of(texId);
            }
        }
        // The parent is only followed when none of the keys gave a texture in this model, and the
        // depth count goes up by one for each step.
        Optional<String> parent = findJsonString(json, "parent");
        if (parent.isPresent()) {
            ResourceLocation parentId = ResourceLocation.tryParse(parent.get());
            if (parentId != null) {
                return textureFromModel(resourceManager, parentId, depth + 1);
            }
        }
        return Optional.empty();
    }

    /**
     * A text scan, not a JSON parser. It takes the first "textures" key, cuts out its object by
     * counting braces from the first { after it, and looks for the key inside that object only. An
     * unbalanced object gives empty.
     */
    private static Optional<String> findTextureValue(String json, String key) {
        int textures = json.indexOf("\"textures\"");
        if (textures < 0) {
            return Optional.empty();
        }
        int brace = json.indexOf('{', textures);
        if (brace < 0) {
            return Optional.empty();
        }
        int depth = 0;
        int end = -1;
        for (int i = brace; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) {
                    end = i;
                    break;
                }
            }
        }
        if (end < 0) {
            return Optional.empty();
        }
        String textureObj = json.substring(brace, end + 1);
        return findJsonString(textureObj, key);
    }

    /**
     * Finds the key's first quoted occurrence, then returns the text between the next two double
     * quotes after the colon that follows it. Escaped quotes are not handled.
     */
    private static Optional<String> findJsonString(String json, String key) {
        String search = "\"" + key + "\"";
        int keyIdx = json.indexOf(search);
        if (keyIdx < 0) {
            return Optional.empty();
        }
        int colon = json.indexOf(':', keyIdx + search.length());
        if (colon < 0) {
            return Optional.empty();
        }
        int q1 = json.indexOf('"', colon + 1);
        if (q1 < 0) {
            return Optional.empty();
        }
        int q2 = json.indexOf('"', q1 + 1);
        if (q2 < 0) {
            return Optional.empty();
        }
        return Optional.of(json.substring(q1 + 1, q2));
    }

    /**
     * Copies the image pixel by pixel into a new image that the caller owns and must close.
     */
    private static NativeImage copyImage(NativeImage source) {
        NativeImage out = new NativeImage(source.getWidth(), source.getHeight(), false);
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                out.setPixelRGBA(x, y, source.getPixelRGBA(x, y));
            }
        }
        return out;
    }

    /** Unique opaque colors of the image, darkest first for luminance mapping. */
    static int[] extractPalette(NativeImage top) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (int y = 0; y < top.getHeight(); y++) {
            for (int x = 0; x < top.getWidth(); x++) {
                int c = top.getPixelRGBA(x, y);
                if (((c >>> 24) & 0xFF) < 16) {
                    continue;
                }
                counts.merge(c | 0xFF000000, 1, Integer::sum);
            }
        }
        List<Integer> list = new ArrayList<>(counts.keySet());
        list.sort(Comparator.comparingDouble(WoodCraftingTopSpriteSource::luminance));
        int[] palette = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            palette[i] = list.get(i);
        }
        return palette;
    }

    /**
     * Reads red from the low byte and blue from bits 16 to 23, which matches the ABGR int layout
     * of NativeImage pixels. The weights are the Rec. 709 ones, so opaque white gives 255.0.
     */
    static double luminance(int argb) {
        int r = argb & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = (argb >> 16) & 0xFF;
        return 0.2126 * r + 0.7152 * g + 0.0722 * b;
    }

    /**
     * Maps each pixel that is close to an oak color onto the plank palette by its brightness rank.
     * Transparent pixels, and pixels more than 48 away from their nearest oak color (the non-wood
     * parts), are kept. If either palette is empty, the result is a plain copy.
     */
    static NativeImage respriteTop(NativeImage top, int[] oakPalette, int[] plankPalette) {
        if (oakPalette.length == 0 || plankPalette.length == 0) {
            return copyImage(top);
        }
        return top.mappedCopy(argb -> {
            int a = (argb >>> 24) & 0xFF;
            if (a < 16) {
                return argb;
            }
            int idx = nearestPaletteIndex(argb, oakPalette);
            if (idx < 0) {
                return argb;
            }
            if (colorDistance(argb, oakPalette[idx]) > 48) {
                return argb;
            }
            // Scales the rank between the two palette sizes. For example, with 5 oak colors and 9
            // plank colors, index 2 maps to round(2 * 8 / 4) = 4. The max(1, ...) stops a division
            // by zero when oak has a single color.
            int mapped = (int) Math.round((double) idx * (plankPalette.length - 1) / Math.max(1, oakPalette.length - 1));
            mapped = Math.max(0, Math.min(plankPalette.length - 1, mapped));
            return (a << 24) | (plankPalette[mapped] & 0xFFFFFF);
        });
    }

    /**
     * Builds the top by painting the planks texture over it. Transparent pixels, very dark pixels
     * and pixels where the planks texture is transparent are kept from the vanilla top. Every
     * other pixel takes the tiled planks color, scaled by how bright that top pixel is.
     */
    static NativeImage respriteTopWithPlanksPattern(NativeImage top, int[] oakPalette, NativeImage planks) {
        int pw = Math.max(1, planks.getWidth());
        int ph = Math.max(1, planks.getHeight());
        double topMeanLum = referenceWoodLuminance(top);
        NativeImage out = new NativeImage(top.getWidth(), top.getHeight(), false);
        for (int y = 0; y < top.getHeight(); y++) {
            for (int x = 0; x < top.getWidth(); x++) {
                int topPx = top.getPixelRGBA(x, y);
                int a = (topPx >>> 24) & 0xFF;
                if (a < 16) {
                    out.setPixelRGBA(x, y, topPx);
                    continue;
                }
                double lum = luminance(topPx);
                // Very dark pixels of the vanilla top are kept as they are.
                if (lum < 22.0) {
                    out.setPixelRGBA(x, y, topPx);
                    continue;
                }
                // The modulo tiles a planks texture that is smaller than the top. A larger one
                // only contributes its top-left corner.
                int planksPx = planks.getPixelRGBA(x % pw, y % ph);
                if (((planksPx >>> 24) & 0xFF) < 16) {
                    out.setPixelRGBA(x, y, topPx);
                    continue;
                }
                // Compares the pixel with the mean of the top's bright pixels. Darker pixels are
                // darkened further by the power of 1.35: a pixel at 80 with a mean of 120 gives
                // 0.667, which becomes about 0.579. Brighter pixels are capped at 1.3, and the
                // final clamp keeps the scale between 0.22 and 1.35.
                double scale = lum / topMeanLum;
                scale = Math.max(0.22, Math.min(1.35, scale < 1.0 ? Math.pow(Math.max(0.05, scale), 1.35) : Math.min(1.3, scale)));
                int r = clamp255((int) Math.round((planksPx & 0xFF) * scale));
                int g = clamp255((int) Math.round(((planksPx >> 8) & 0xFF) * scale));
                int b = clamp255((int) Math.round(((planksPx >> 16) & 0xFF) * scale));
                // Keeps the vanilla top's alpha and packs the channels back in the same ABGR order
                // they were read in.
                out.setPixelRGBA(x, y, (a << 24) | (b << 16) | (g << 8) | r);
            }
        }
        return out;
    }

    private static double referenceWoodLuminance(NativeImage top) {
        double total = 0.0;
        int n = 0;
        for (int y = 0; y < top.getHeight(); y++) {
            for (int x = 0; x < top.getWidth(); x++) {
                int c = top.getPixelRGBA(x, y);
                if (((c >>> 24) & 0xFF) < 16) {
                    continue;
                }
                double lum = luminance(c);
                // Only bright pixels count toward the reference brightness.
                if (lum < 55.0) {
                    continue;
                }
                total += lum;
                n++;
            }
        }
        // An image with no opaque pixel of luminance 55 or more returns 100.0, so the division in
        // the caller never uses zero.
        return n == 0 ? 100.0 : total / n;
    }

    private static int clamp255(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /**
     * Returns -1 only for an empty palette. On ties the earlier, darker entry is kept, because
     * only a strictly smaller distance replaces it.
     */
    private static int nearestPaletteIndex(int argb, int[] palette) {
        int best = -1;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dist = colorDistance(argb, palette[i]);
            if (dist < bestDist) {
                bestDist = dist;
                best = i;
            }
        }
        return best;
    }

    /**
     * Adds up the absolute differences of the three color channels, giving 0 to 765. Alpha is
     * ignored.
     */
    private static int colorDistance(int a, int b) {
        return Math.abs((a & 0xFF) - (b & 0xFF))
                + Math.abs(((a >> 8) & 0xFF) - ((b >> 8) & 0xFF))
                + Math.abs(((a >> 16) & 0xFF) - ((b >> 16) & 0xFF));
    }

    @Override
    public SpriteSourceType type() {
        return TYPE;
    }

    /**
     * One queued sprite per wood: it keeps the sprite id, both texture resources and the oak
     * palette until the atlas calls apply.
     */
    private record TopSupplier(ResourceLocation id, Resource topResource, int[] oakPalette,
                               Resource planksResource) implements SpriteSource.SpriteSupplier {
        @Override
        public SpriteContents apply(SpriteResourceLoader loader) {
            // Cache key under plankblit_v3/. For example,
            // nbtcompat:block/crafting_table_top/minecraft/spruce gives
            // nbtcompat:plankblit_v3/block/crafting_table_top/minecraft/spruce.
            ResourceLocation outKey = ResourceLocation.fromNamespaceAndPath(
                    id.getNamespace(), "plankblit_v3/" + id.getPath());
            // On any failure the generator logs the error and returns null. Try-with-resources
            // closes both streams and both images, whichever way the block exits.
            return RemapSpriteCache.loadOrGenerate(id, outKey, () -> {
                try (InputStream topIn = topResource.open(); NativeImage top = NativeImage.read(topIn);
                        InputStream planksIn = planksResource.open(); NativeImage planks = NativeImage.read(planksIn)) {
                    return respriteTopWithPlanksPattern(top, oakPalette, planks);
                } catch (Exception e) {
                    NbtCompatMod.LOGGER.error("Failed generating wood top {}", id, e);
                    return null;
                }
            });
        }

        @Override
        public void discard() {
        }
    }
}
