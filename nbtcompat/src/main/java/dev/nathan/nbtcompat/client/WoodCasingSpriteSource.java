/*
 * Builds recoloured casing sprites for a texture atlas from casing textures in the "create" and
 * "custom_tiers" namespaces. Each template is split by colour into wood and non-wood pixels. The
 * wood pixels are repainted with the default wood's planks palette, and for the brass-based
 * generic and encased templates the other pixels are repainted from each indexed metal's texture.
 * run() only queues suppliers; the images are painted later, when the atlas calls each supplier's
 * apply. Connected-texture sheets are painted once into the static CtSheetCache and then cut into
 * 16px tiles. run() clears that cache at its start.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.create.CasingWood;
import dev.nathan.nbtcompat.metal.MetalIndex;
import dev.nathan.nbtcompat.metal.MetalInfo;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteResourceLoader;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceType;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceMetadata;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public final class WoodCasingSpriteSource implements SpriteSource {
    /**
     * The source has no configurable fields, so any JSON entry for this type decodes to a fresh
     * instance.
     */
    public static final MapCodec<WoodCasingSpriteSource> CODEC = MapCodec.unit(WoodCasingSpriteSource::new);
    /**
     * Not final and not assigned in this class; type() returns whatever has been stored here.
     */
    public static SpriteSourceType TYPE;

    /**
     * Clears the static wood index and the sheet cache first, so painted sheets from an earlier
     * atlas build are closed and cannot be reused under the same keys. Each queued supplier
     * receives its own copy of the template image and its own clones of the mask and palette,
     * because each supplier closes its template when applied or discarded. The shared template can
     * therefore be closed at the end of each loop iteration.
     */
    @Override
    public void run(ResourceManager resourceManager, Output output) {
        WoodIndex.rebuild();
        CtSheetCache.clear();
        Map<ResourceLocation, Resource> templates = new HashMap<>();
        List<String> namespaces = List.of("create", "custom_tiers");
        for (String namespace : namespaces) {
            resourceManager.listResources(
                            "textures/block",
                            loc -> loc.getNamespace().equals(namespace) && loc.getPath().endsWith(".png"))
                    .forEach((file, resource) -> {
                        // The listing filter already limits files to .png; this check also makes
                        // the "textures/" prefix strip below valid.
                        String path = file.getPath();
                        if (!path.startsWith("textures/") || !path.endsWith(".png")) {
                            return;
                        }
                        // Converts a file path into a sprite id path, e.g.
                        // "textures/block/brass_casing.png" becomes "block/brass_casing".
                        String texPath = path.substring("textures/".length(), path.length() - 4);
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), texPath);
                        if (CasingWood.looksLikeCasingTexture(id)) {
                            // A later resource with the same id replaces an earlier one; the two
                            // namespaces give distinct ids, so both are kept.
                            templates.put(id, resource);
                        }
                    });
        }
        // With no templates, run() returns early, so the generic and aux casings below are not
        // queued either.
        if (templates.isEmpty()) {
            NbtCompatMod.LOGGER.warn("No casing textures found for wood remapping");
            return;
        }

        int planksQueued = 0;
        int ctTilesQueued = 0;
        for (Map.Entry<ResourceLocation, Resource> entry : templates.entrySet()) {
            ResourceLocation templateId = entry.getKey();
            NativeImage template;
            // An unreadable template is logged and skipped without affecting the others.
            try (InputStream stream = entry.getValue().open()) {
                template = NativeImage.read(stream);
            } catch (IOException e) {
                NbtCompatMod.LOGGER.warn("Failed reading casing texture {}", templateId, e);
                continue;
            }

            // The mask and wood palette are computed once per template and shared, through clones,
            // by the sheet and all of its tiles.
            boolean[] woodMask = classifyWood(template);
            int[] templateWoodPalette = extractMaskedPalette(template, woodMask, true);
            boolean connected = CasingWood.isConnectedCasingTexture(templateId);
            int tileSize = 16;
            // The tile count per side comes from the width alone, e.g. a 128px-wide connected
            // sheet gives 8 per side and 64 tiles. A 16px-wide image gives 1, which queues no
            // tiles.
            int sheetTiles = connected ? Math.max(1, template.getWidth() / tileSize) : 1;

            // A one-element list, so exactly one wood (the index's default) is processed per
            // template.
            for (WoodInfo wood : List.of(WoodIndex.defaultWood())) {
                Optional<ResourceLocation> planksTex = resolvePlanksTextureOnly(resourceManager, wood.planks());
                if (planksTex.isEmpty()) {
                    NbtCompatMod.LOGGER.warn("No planks texture for wood {} (block {})", wood.id(), wood.planksId());
                    continue;
                }
                Optional<Resource> planksRes = resourceManager.getResource(
                        TEXTURE_ID_CONVERTER.idToFile(planksTex.get()));
                if (planksRes.isEmpty()) {
                    continue;
                }
                ResourceLocation finalId = CasingWood.remappedSprite(templateId, wood.id());
                // The sheet's own sprite id is the cache key, so this sheet supplier and its tile
                // suppliers refer to the same cache entry.
                CtSheetCache.Key sheetKey = connected ? new CtSheetCache.Key(finalId) : null;
                output.add(finalId, new CasingSupplier(
                        finalId,
                        copyImage(template),
                        woodMask.clone(),
                        templateWoodPalette.clone(),
                        planksTex.get(),
                        planksRes.get(),
                        null,
                        sheetKey));
                planksQueued++;

                // The full sheet is still queued as a sprite above; the tiles are queued in
                // addition to it, each as its own atlas sprite.
                if (connected && sheetTiles >= 2) {
                    int tileCount = sheetTiles * sheetTiles;
                    for (int i = 0; i < tileCount; i++) {
                        // Tile indices run row by row, from 0 to sheetTiles² − 1; CtTileSupplier
                        // decodes them back into a column and a row.
                        ResourceLocation tileId = CasingWood.remappedWoodCtTile(templateId, wood.id(), i);
                        output.add(tileId, new CtTileSupplier(
                                sheetKey,
                                tileId,
                                i,
                                tileSize,
                                sheetTiles,
                                copyImage(template),
                                woodMask.clone(),
                                templateWoodPalette.clone(),
                                planksTex.get(),
                                planksRes.get(),
                                null));
                        ctTilesQueued++;
                    }
                }
            }
            template.close();
        }

        // Both helpers return the number of sprites they queued, which is used only in the summary
        // log.
        int genericQueued = queueGenericCasings(resourceManager, output);
        int auxQueued = queueGenericAux(resourceManager, output);
        NbtCompatMod.LOGGER.info(
                "Queued casing sprites for default wood only: {} from {} templates ({} CT tiles); {} wood\u00d7metal generic; {} encased aux",
                planksQueued,
                templates.size(),
                ctTilesQueued,
                genericQueued,
                auxQueued);
    }

    /**
     * Queues wood×metal casings from the brass templates; the connected template
     * also gets one atlas sprite per CT tile.
     */
    private static int queueGenericCasings(ResourceManager resourceManager, Output output) {
        // The metal index must be rebuilt before the loops below iterate MetalIndex.all().
        MetalIndex.rebuild();
        int[] total = new int[1];
        total[0] += queueGenericFromTemplate(resourceManager, output, CasingWood.BRASS_TEMPLATE, false);
        total[0] += queueGenericFromTemplate(resourceManager, output, CasingWood.BRASS_CONNECTED_TEMPLATE, true);
        return total[0];
    }

    /**
     * Queues one sprite for each pair of a metal with a resolvable texture and the default wood,
     * plus sheetTiles² tile sprites per pair when the template is connected. The returned count
     * includes those tiles. A missing or unreadable template queues nothing and returns 0.
     */
    private static int queueGenericFromTemplate(
            ResourceManager resourceManager,
            Output output,
            ResourceLocation templateId,
            boolean connected) {
        Optional<Resource> templateRes = resourceManager.getResource(
                TEXTURE_ID_CONVERTER.idToFile(templateId));
        if (templateRes.isEmpty()) {
            NbtCompatMod.LOGGER.warn("Missing {} for generic casings", templateId);
            return 0;
        }
        NativeImage template;
        try (InputStream stream = templateRes.get().open()) {
            template = NativeImage.read(stream);
        } catch (IOException e) {
            NbtCompatMod.LOGGER.warn("Failed reading {}", templateId, e);
            return 0;
        }

        boolean[] woodMask = classifyWood(template);
        int[] templateWoodPalette = extractMaskedPalette(template, woodMask, true);
        // Passing false collects the distinct non-wood colours; MetalPaint maps them onto each
        // metal's palette.
        int[] templateMetalPalette = extractMaskedPalette(template, woodMask, false);
        int queued = 0;
        int metalsWithTextures = 0;
        int metalsSkipped = 0;
        int tileSize = 16;
        int sheetTiles = connected ? Math.max(1, template.getWidth() / tileSize) : 1;

        for (MetalInfo metal : MetalIndex.all()) {
            // Metals whose texture cannot be found, by either candidate list or by resource
            // lookup, are counted as skipped and produce no sprites.
            Optional<ResourceLocation> metalTex = resolveMetalTexture(resourceManager, metal);
            if (metalTex.isEmpty()) {
                metalsSkipped++;
                continue;
            }
            Optional<Resource> metalRes = resourceManager.getResource(
                    TEXTURE_ID_CONVERTER.idToFile(metalTex.get()));
            if (metalRes.isEmpty()) {
                metalsSkipped++;
                continue;
            }
            metalsWithTextures++;
            for (var wood : List.of(WoodIndex.defaultWood())) {
                Optional<ResourceLocation> planksTex = resolvePlanksTextureOnly(resourceManager, wood.planks());
                if (planksTex.isEmpty()) {
                    continue;
                }
                Optional<Resource> planksRes = resourceManager.getResource(
                        TEXTURE_ID_CONVERTER.idToFile(planksTex.get()));
                if (planksRes.isEmpty()) {
                    continue;
                }
                // One MetalPaint is shared by the sheet supplier and all of its tiles, so they all
                // paint from the same metal texture and palette copy.
                MetalPaint metalPaint = new MetalPaint(
                        templateMetalPalette.clone(),
                        metalTex.get(),
                        metalRes.get());
                ResourceLocation finalId = connected
                        ? CasingWood.remappedGenericConnectedSprite(wood.id(), metal.id())
                        : CasingWood.remappedGenericSprite(wood.id(), metal.id());
                CtSheetCache.Key sheetKey = connected ? new CtSheetCache.Key(finalId) : null;
                output.add(finalId, new CasingSupplier(
                        finalId,
                        copyImage(template),
                        woodMask.clone(),
                        templateWoodPalette.clone(),
                        planksTex.get(),
                        planksRes.get(),
                        metalPaint,
                        sheetKey));
                queued++;

                if (connected && sheetTiles >= 2) {
                    int tileCount = sheetTiles * sheetTiles;
                    for (int i = 0; i < tileCount; i++) {
                        ResourceLocation tileId = CasingWood.remappedGenericCtTile(wood.id(), metal.id(), i);
                        output.add(tileId, new CtTileSupplier(
                                sheetKey,
                                tileId,
                                i,
                                tileSize,
                                sheetTiles,
                                copyImage(template),
                                woodMask.clone(),
                                templateWoodPalette.clone(),
                                planksTex.get(),
                                planksRes.get(),
                                metalPaint));
                        queued++;
                    }
                }
            }
        }
        template.close();
        String variant = connected ? "connected" : "base";
        NbtCompatMod.LOGGER.info(
                "Generic casing {} metals: {} with textures, {} skipped ({} sprites)",
                variant,
                metalsWithTextures,
                metalsSkipped,
                queued);
        return queued;
    }

    /** Encased gearbox + cogwheel **side** for active metals — same wood×metal remap as casings. */
    private static int queueGenericAux(ResourceManager resourceManager, Output output) {
        // The single-element array only accumulates the three counts.
        int[] n = new int[1];
        n[0] += queueAuxTemplate(resourceManager, output, CasingWood.BRASS_GEARBOX, "gearbox");
        n[0] += queueAuxTemplate(resourceManager, output, CasingWood.BRASS_COG_SIDE, "cog_side");
        // The connected cog side is handled here as one whole sprite under its own kind name;
        // unlike queueGenericFromTemplate, no CT tiles are queued for it.
        n[0] += queueAuxTemplate(resourceManager, output, CasingWood.BRASS_COG_SIDE_CONNECTED, "cog_side_ct");
        return n[0];
    }

    /**
     * Queues one untiled wood×metal sprite per metal with a texture for the given aux template,
     * named by auxKind, with no sheet cache key. It returns the number queued, or 0 when the
     * template is missing or unreadable.
     */
    private static int queueAuxTemplate(
            ResourceManager resourceManager,
            Output output,
            ResourceLocation templateId,
            String auxKind) {
        Optional<Resource> templateRes = resourceManager.getResource(
                TEXTURE_ID_CONVERTER.idToFile(templateId));
        if (templateRes.isEmpty()) {
            NbtCompatMod.LOGGER.warn("Missing {} for encased aux remaps", templateId);
            return 0;
        }
        NativeImage template;
        try (InputStream stream = templateRes.get().open()) {
            template = NativeImage.read(stream);
        } catch (IOException e) {
            NbtCompatMod.LOGGER.warn("Failed reading {}", templateId, e);
            return 0;
        }

        boolean[] woodMask = classifyWood(template);
        int[] templateWoodPalette = extractMaskedPalette(template, woodMask, true);
        int[] templateMetalPalette = extractMaskedPalette(template, woodMask, false);
        int queued = 0;
        for (MetalInfo metal : MetalIndex.all()) {
            Optional<ResourceLocation> metalTex = resolveMetalTexture(resourceManager, metal);
            if (metalTex.isEmpty()) {
                continue;
            }
            Optional<Resource> metalRes = resourceManager.getResource(
                    TEXTURE_ID_CONVERTER.idToFile(metalTex.get()));
            if (metalRes.isEmpty()) {
                continue;
            }
            for (var wood : List.of(WoodIndex.defaultWood())) {
                Optional<ResourceLocation> planksTex = resolvePlanksTextureOnly(resourceManager, wood.planks());
                if (planksTex.isEmpty()) {
                    continue;
                }
                Optional<Resource> planksRes = resourceManager.getResource(
                        TEXTURE_ID_CONVERTER.idToFile(planksTex.get()));
                if (planksRes.isEmpty()) {
                    continue;
                }
                MetalPaint metalPaint = new MetalPaint(
                        templateMetalPalette.clone(),
                        metalTex.get(),
                        metalRes.get());
                ResourceLocation finalId = CasingWood.remappedGenericAuxSprite(auxKind, wood.id(), metal.id());
                output.add(finalId, new CasingSupplier(
                        finalId,
                        copyImage(template),
                        woodMask.clone(),
                        templateWoodPalette.clone(),
                        planksTex.get(),
                        planksRes.get(),
                        metalPaint,
                        null));
                queued++;
            }
        }
        template.close();
        return queued;
    }

    /**
     * Kept as an alias; it applies exactly the same classification as classifyWood.
     */
    @Deprecated
    static boolean[] classifyCogSideWood(NativeImage image) {
        return classifyWood(image);
    }

    /**
     * Returns the first candidate whose texture file exists, trying all metal-based candidates
     * before the item-id-based ones, or empty if none exists.
     */
    static Optional<ResourceLocation> resolveMetalTexture(ResourceManager resourceManager, MetalInfo metal) {
        for (ResourceLocation candidate : CasingWood.metalTextureCandidates(metal)) {
            if (resourceExists(resourceManager, candidate)) {
                return Optional.of(candidate);
            }
        }
        for (ResourceLocation candidate : CasingWood.metalTextureCandidatesForItem(metal.id())) {
            if (resourceExists(resourceManager, candidate)) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    /**
     * Strict planks resolution: crafting tables and workbenches are rejected, and
     * only texture paths that look like planks are accepted.
     */
    static Optional<ResourceLocation> resolvePlanksTextureOnly(ResourceManager resourceManager, Block block) {
        // The block's registry key drives every guess. For a key "mymod:oak_planks" the first
        // candidate is "mymod:block/oak_planks".
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(block);
        if (key.getPath().contains("crafting_table") || key.getPath().contains("workbench")) {
            NbtCompatMod.LOGGER.warn("Rejecting non-planks block {} as casing wood source", key);
            return Optional.empty();
        }

        ResourceLocation direct = ResourceLocation.fromNamespaceAndPath(
                key.getNamespace(),
                "block/" + key.getPath());
        if (isSafePlanksTexture(direct) && resourceExists(resourceManager, direct)) {
            return Optional.of(direct);
        }

        // Even the helper's answer must pass the planks-name filter and exist as a file before it
        // is accepted.
        Optional<ResourceLocation> vanillaLike = WoodCraftingTopSpriteSource.resolvePlanksTexture(resourceManager, block);
        if (vanillaLike.isPresent() && isSafePlanksTexture(vanillaLike.get())
                && resourceExists(resourceManager, vanillaLike.get())) {
            return vanillaLike;
        }

        String path = key.getPath();
        String ns = key.getNamespace();
        // Falls back to common subfolder layouts, tried in this order; the first that passes both
        // checks wins.
        ResourceLocation[] extra = new ResourceLocation[] {
                ResourceLocation.fromNamespaceAndPath(ns, "block/construction/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/natural/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/wood/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/building/" + path),
                ResourceLocation.fromNamespaceAndPath(ns, "block/planks/" + path)
        };
        for (ResourceLocation loc : extra) {
            if (isSafePlanksTexture(loc) && resourceExists(resourceManager, loc)) {
                return Optional.of(loc);
            }
        }
        return Optional.empty();
    }

    /**
     * The exclusions are tested first, so "block/planks_casing" is rejected even though it
     * contains "planks". "block/oak_planks" and "block/birch_plank" are accepted.
     */
    private static boolean isSafePlanksTexture(ResourceLocation location) {
        String path = location.getPath();
        if (path.contains("crafting_table") || path.contains("workbench") || path.contains("casing")) {
            return false;
        }
        return path.contains("planks")
                || path.endsWith("_plank")
                || path.contains("/planks/");
    }

    /**
     * Checks for the texture file behind a sprite id without opening or decoding it.
     */
    private static boolean resourceExists(ResourceManager resourceManager, ResourceLocation id) {
        return resourceManager.getResource(TEXTURE_ID_CONVERTER.idToFile(id)).isPresent();
    }

    /**
     * Returns one flag per pixel in row-major order, at index y * width + x; fully transparent
     * pixels are always false. As this code unpacks them, the low byte is red, bits 8–15 green,
     * bits 16–23 blue and the top byte alpha. Distances are squared sums on 0–1 channels, so 3.0
     * is the maximum. If the sample tile has no opaque interior pixels, interiorMean stays black
     * (0,0,0); likewise for cornerMean.
     */
    static boolean[] classifyWood(NativeImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        boolean[] mask = new boolean[w * h];

        // Averages the colours of the first 16×16 tile: pixels within 1px of its edge
        // form the corner mean, the rest the interior mean. Every opaque pixel is then
        // marked as wood by its colour distance to these two means, with the border
        // test applied per 16px tile.
        float[] cornerMean = new float[3];
        float[] interiorMean = new float[3];
        int cornerCount = 0;
        int interiorCount = 0;

        int sampleEdge = Math.min(16, w);
        int sampleEdgeH = Math.min(16, h);
        for (int y = 0; y < sampleEdgeH; y++) {
                    for (int x = 0; x < sampleEdge; x++) {
                int rgba = image.getPixelRGBA(x, y);
                int a = (rgba >>> 24) & 0xFF;
                if (a == 0) continue;
                float r = (rgba & 0xFF) / 255f;
                float g = ((rgba >> 8) & 0xFF) / 255f;
                float b = ((rgba >> 16) & 0xFF) / 255f;
                // With a 16×16 sample, distance ≤ 1 selects the outer two rings: 256 − 144 = 112
                // border pixels feed the corner mean and the inner 12×12 feed the interior mean.
                int edgeDistance = Math.min(Math.min(x, y), Math.min(sampleEdge - 1 - x, sampleEdgeH - 1 - y));
                if (edgeDistance <= 1) {
                    cornerMean[0] += r;
                    cornerMean[1] += g;
                    cornerMean[2] += b;
                    cornerCount++;
                } else {
                    interiorMean[0] += r;
                    interiorMean[1] += g;
                    interiorMean[2] += b;
                    interiorCount++;
                }
            }
        }
        if (interiorCount > 0) {
            interiorMean[0] /= interiorCount;
            interiorMean[1] /= interiorCount;
            interiorMean[2] /= interiorCount;
        }
        if (cornerCount > 0) {
            cornerMean[0] /= cornerCount;
            cornerMean[1] /= cornerCount;
            cornerMean[2] /= cornerCount;
        }

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgba = image.getPixelRGBA(x, y);
                int a = (rgba >>> 24) & 0xFF;
                if (a == 0) {
                    continue;
                }
                float r = (rgba & 0xFF) / 255f;
                float g = ((rgba >> 8) & 0xFF) / 255f;
                float b = ((rgba >> 16) & 0xFF) / 255f;

                float distInt = (r - interiorMean[0]) * (r - interiorMean[0])
                        + (g - interiorMean[1]) * (g - interiorMean[1])
                        + (b - interiorMean[2]) * (b - interiorMean[2]);
                float distCorner = (r - cornerMean[0]) * (r - cornerMean[0])
                        + (g - cornerMean[1]) * (g - cornerMean[1])
                        + (b - cornerMean[2]) * (b - cornerMean[2]);

                // Each pixel's border distance is measured inside its own 16px tile, so every tile
                // of a connected sheet gets its own frame. A partial last tile is handled by
                // clamping, e.g. on a 20px-wide image x = 18 lies in a 4px tile, local 2, distance
                // min(2, 4−1−2) = 1.
                int localX = x % 16;
                int localY = y % 16;
                int tileStartX = x - localX;
                int tileStartY = y - localY;
                int tileW = Math.min(16, w - tileStartX);
                int tileH = Math.min(16, h - tileStartY);
                int edgeDistance = Math.min(Math.min(localX, localY), Math.min(tileW - 1 - localX, tileH - 1 - localY));

                if (edgeDistance <= 1) {
                    // Border pixels count as wood only on a close match to the
                    // interior mean that is also closer than the corner mean.
                    mask[y * w + x] = distInt <= 0.012f && distInt < distCorner;
                } else {
                    // Interior pixels use a looser rule: nearer the interior mean, or within 0.03
                    // of it. For example, a difference of 0.1 per channel gives 0.03 and still
                    // counts as wood.
                    mask[y * w + x] = distInt <= distCorner || distInt <= 0.03f;
                }
            }
        }
        return mask;
    }

    /**
     * With wood = true the palette comes from masked pixels, otherwise from unmasked ones. Pixels
     * with alpha below 16 are dropped, and alpha is forced to opaque so that tones differing only
     * in transparency merge. The map keys give distinct colours; the counts are not used further.
     * The result is sorted by WoodCraftingTopSpriteSource.luminance in ascending order and may be
     * empty.
     */
    static int[] extractMaskedPalette(NativeImage image, boolean[] mask, boolean wood) {
        Map<Integer, Integer> counts = new HashMap<>();
        int w = image.getWidth();
        for (int i = 0; i < mask.length; i++) {
            if (mask[i] != wood) {
                continue;
            }
            int rgba = image.getPixelRGBA(i % w, i / w);
            if (((rgba >>> 24) & 0xFF) < 16) {
                continue;
            }
            int opaque = rgba | 0xFF000000;
            counts.merge(opaque, 1, Integer::sum);
        }
        List<Integer> colors = new ArrayList<>(counts.keySet());
        colors.sort(Comparator.comparingDouble(WoodCraftingTopSpriteSource::luminance));
        int[] palette = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            palette[i] = colors.get(i);
        }
        return palette;
    }

    /**
     * Returns a new image; the template is only read. If either palette is empty, the copy comes
     * back unchanged. Alpha is kept from the template, so only the colour channels change.
     */
    static NativeImage recolorWoodWithPlanksPalette(
            NativeImage template,
            boolean[] woodMask,
            int[] templatePalette,
            int[] planksPalette) {
        NativeImage out = copyImage(template);
        if (templatePalette.length == 0 || planksPalette.length == 0) {
            return out;
        }
        int w = template.getWidth();
        int h = template.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (!woodMask[y * w + x]) {
                    continue;
                }
                int src = template.getPixelRGBA(x, y);
                int alpha = (src >>> 24) & 0xFF;
                if (alpha < 16) {
                    continue;
                }
                int idx = nearestPaletteIndex(src, templatePalette);
                if (idx < 0) {
                    continue;
                }
                // Maps a rank in the template palette to the same relative rank in the planks
                // palette. For example, with 5 template tones and 9 planks tones, index 3 becomes
                // round(3·8/4) = 6. With a single template tone the divisor is clamped to 1, so
                // every wood pixel takes planks index 0.
                int mapped = (int) Math.round((double) idx * (planksPalette.length - 1)
                        / Math.max(1, templatePalette.length - 1));
                mapped = Math.max(0, Math.min(planksPalette.length - 1, mapped));
                int rgb = planksPalette[mapped];
                out.setPixelRGBA(x, y, (alpha << 24) | (rgb & 0xFFFFFF));
            }
        }
        return out;
    }

    /**
     * Returns -1 only for an empty palette. On ties the earlier index wins, because only a
     * strictly smaller distance replaces the best.
     */
    private static int nearestPaletteIndex(int argb, int[] palette) {
        int best = -1;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int d = colorDistance(argb, palette[i]);
            if (d < bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /**
     * Manhattan distance over red, green and blue, ignoring alpha; the range is 0 to 765.
     */
    private static int colorDistance(int a, int b) {
        int ar = a & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = (a >> 16) & 0xFF;
        int br = b & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = (b >> 16) & 0xFF;
        return Math.abs(ar - br) + Math.abs(ag - bg) + Math.abs(ab - bb);
    }

    /**
     * Returns a new image of the same size, copied pixel by pixel; the caller owns it and must
     * close it.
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

    /**
     * Returns the static TYPE field.
     */
    @Override
    public SpriteSourceType type() {
        return TYPE;
    }

    /**
     * Inputs for the metal pass: the template's sorted non-wood tones and the metal texture whose
     * palette they map onto.
     */
    private record MetalPaint(
            int[] templateMetalPalette,
            ResourceLocation metalTexId,
            Resource metalResource) {
    }

    /**
     * Shared CT sheets: one planks/metal paint pass per sheet, reused by all of its tiles.
     */
    static final class CtSheetCache {
        /**
         * Keyed by the full sheet's sprite id, which run() and queueGenericFromTemplate build once
         * per template, wood and metal.
         */
        record Key(ResourceLocation sheetId) {
        }

        /**
         * A concurrent map, so suppliers applied on different threads can share one painted sheet
         * per key. The images stored here are owned by the cache until clear().
         */
        private static final ConcurrentHashMap<Key, NativeImage> SHEETS = new ConcurrentHashMap<>();

        /**
         * Closes every cached image before dropping the entries; callers must not still hold
         * sheets from this cache.
         */
        static void clear() {
            SHEETS.values().forEach(NativeImage::close);
            SHEETS.clear();
        }

        /**
         * The first caller for a key paints the sheet and later callers reuse it. If the factory
         * throws, no entry is recorded, so the next tile tries again.
         */
        static NativeImage getOrCreate(Key key, Supplier<NativeImage> factory) {
            return SHEETS.computeIfAbsent(key, k -> factory.get());
        }

        /**
         * Stores a copy because the caller's image is handed to SpriteContents. If an entry
         * already exists, it is left in place.
         */
        static void putCopy(Key key, NativeImage sheet) {
            SHEETS.putIfAbsent(key, copyImage(sheet));
        }
    }

    /**
     * Paints one complete sprite: wood from the planks palette and, when metalPaint is set,
     * non-wood pixels from the metal texture. When cacheKey is set, it also seeds the sheet cache
     * so that tiles can skip repainting.
     */
    private record CasingSupplier(
            ResourceLocation id,
            NativeImage template,
            boolean[] woodMask,
            int[] templateWoodPalette,
            ResourceLocation planksTexId,
            Resource planksResource,
            @Nullable MetalPaint metalPaint,
            @Nullable CtSheetCache.Key cacheKey
    ) implements SpriteSource.SpriteSupplier {

        @Override
        public SpriteContents apply(SpriteResourceLoader loader) {
            try {
                try (InputStream stream = planksResource.open();
                     NativeImage planks = NativeImage.read(stream)) {
                    // A last guard on the planks source; returning null leaves this sprite out of
                    // the atlas.
                    if (planksTexId.getPath().contains("crafting_table")) {
                        NbtCompatMod.LOGGER.error("Refusing to build casing sprite {} from {}", id, planksTexId);
                        return null;
                    }
                    int[] planksPalette = WoodCraftingTopSpriteSource.extractPalette(planks);
                    NativeImage out = recolorWoodWithPlanksPalette(
                            this.template,
                            this.woodMask,
                            this.templateWoodPalette,
                            planksPalette);

                    // The metal pass runs on the already wood-painted copy and updates it in
                    // place; it skips masked pixels, so the wood colours stay.
                    if (metalPaint != null) {
                        try (InputStream metalIn = metalPaint.metalResource().open();
                             NativeImage metalImg = NativeImage.read(metalIn)) {
                            out = recolorMetalFromTexture(out, woodMask, metalPaint.templateMetalPalette(), metalImg);
                        }
                    }
                    // Saves a copy of the painted sheet for tile suppliers that run later; tiles
                    // that run earlier build the sheet themselves with the same inputs.
                    if (cacheKey != null) {
                        CtSheetCache.putCopy(cacheKey, out);
                    }
                    return new SpriteContents(id, new FrameSize(out.getWidth(), out.getHeight()), out, ResourceMetadata.EMPTY);
                }
            } catch (Exception e) {
                // Any failure is logged and yields null rather than failing the whole atlas build.
                NbtCompatMod.LOGGER.error("Failed generating casing sprite {} from {}", id, planksTexId, e);
                return null;
            } finally {
                // The template copy belongs to this supplier, so it is closed whether painting
                // succeeded or failed.
                this.template.close();
            }
        }

        /**
         * Called instead of apply when the sprite will not be built; it releases the template
         * copy.
         */
        @Override
        public void discard() {
            this.template.close();
        }

        /**
         * Overrides the generated accessor only to mark the value as nullable.
         */
        @Nullable
        public MetalPaint metalPaint() {
            return metalPaint;
        }

        @Nullable
        public CtSheetCache.Key cacheKey() {
            return cacheKey;
        }
    }

    /** Extracts one tile from a shared connected-texture sheet. */
    private record CtTileSupplier(
            CtSheetCache.Key cacheKey,
            ResourceLocation id,
            int index,
            int tileSize,
            int sheetTiles,
            NativeImage template,
            boolean[] woodMask,
            int[] templateWoodPalette,
            ResourceLocation planksTexId,
            Resource planksResource,
            @Nullable MetalPaint metalPaint
    ) implements SpriteSource.SpriteSupplier {

        /**
         * The cached sheet is not closed here, because other tiles read it and the cache owns it.
         */
        @Override
        public SpriteContents apply(SpriteResourceLoader loader) {
            try {
                NativeImage sheet = CtSheetCache.getOrCreate(cacheKey, this::buildSheet);
                // Decodes the row-major index, e.g. with 8 tiles per side index 19 is column 3 and
                // row 2, read from x 48–63 and y 32–47.
                int tx = index % sheetTiles;
                int ty = index / sheetTiles;
                NativeImage tile = new NativeImage(tileSize, tileSize, false);
                for (int py = 0; py < tileSize; py++) {
                    for (int px = 0; px < tileSize; px++) {
                        int sx = tx * tileSize + px;
                        int sy = ty * tileSize + py;
                        // Only coordinates inside the sheet are read; the pixels of a tile that
                        // extends past the sheet's edge are not written.
                        if (sx < sheet.getWidth() && sy < sheet.getHeight()) {
                            tile.setPixelRGBA(px, py, sheet.getPixelRGBA(sx, sy));
                        }
                    }
                }
                return new SpriteContents(id, new FrameSize(tileSize, tileSize), tile, ResourceMetadata.EMPTY);
            } catch (Exception e) {
                NbtCompatMod.LOGGER.error("Failed generating CT tile {}", id, e);
                return null;
            } finally {
                // Each tile has its own template copy and closes it here, whether or not this tile
                // built the sheet.
                this.template.close();
            }
        }

        /**
         * Paints the same image that CasingSupplier would for this key, since the tiles of a sheet
         * are queued with identical inputs. The new image is handed to the cache, which takes
         * ownership of it.
         */
        private NativeImage buildSheet() {
            try (InputStream stream = planksResource.open();
                    NativeImage planks = NativeImage.read(stream)) {
                int[] planksPalette = WoodCraftingTopSpriteSource.extractPalette(planks);
                NativeImage out = recolorWoodWithPlanksPalette(
                        template,
                        woodMask,
                        templateWoodPalette,
                        planksPalette);
                if (metalPaint != null) {
                    try (InputStream metalIn = metalPaint.metalResource().open();
                            NativeImage metalImg = NativeImage.read(metalIn)) {
                        out = recolorMetalFromTexture(out, woodMask, metalPaint.templateMetalPalette(), metalImg);
                    }
                }
                return out;
            } catch (Exception e) {
                // A checked exception cannot pass through the cache's Supplier, so it is wrapped;
                // apply catches it, logs it and returns null.
                throw new RuntimeException("CT sheet build failed for " + cacheKey, e);
            }
        }

        /**
         * Releases this tile's template copy when the tile is not built.
         */
        @Override
        public void discard() {
            this.template.close();
        }

        /**
         * Overrides the generated accessor only to mark the value as nullable.
         */
        @Nullable
        public MetalPaint metalPaint() {
            return metalPaint;
        }
    }

    /**
     * Repaints non-wood pixels with the metal's palette: template tones map to it in the
     * same order (or by luminance when there is no template palette), blended with the
     * tiled metal texture.
     */
    static NativeImage recolorMetalFromTexture(
            NativeImage image,
            boolean[] woodMask,
            int[] templateMetalPalette,
            NativeImage metalImage) {
        // If the metal texture yields no palette, the image is returned untouched.
        int[] metalPalette = WoodCraftingTopSpriteSource.extractPalette(metalImage);
        if (metalPalette.length == 0) {
            return image;
        }
        // Clamped to at least 1 so that the floorMod tiling below never divides by zero.
        int metalW = Math.max(1, metalImage.getWidth());
        int metalH = Math.max(1, metalImage.getHeight());
        int w = image.getWidth();
        int h = image.getHeight();
        // A null or empty template metal palette switches to matching by luminance instead of by
        // rank.
        boolean hasTemplates = templateMetalPalette != null && templateMetalPalette.length > 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (woodMask[y * w + x]) {
                    continue;
                }
                int src = image.getPixelRGBA(x, y);
                int alpha = (src >>> 24) & 0xFF;
                if (alpha < 16) {
                    continue;
                }
                int target;
                if (hasTemplates) {
                    int nearest = nearestPaletteIndex(src, templateMetalPalette);
                    if (nearest < 0) {
                        continue;
                    }
                    // Uses the same rank scaling as the wood pass, e.g. 4 template tones and 7
                    // metal tones map index 2 to round(2·6/3) = 4.
                    int mapped = Math.max(0, Math.min(metalPalette.length - 1,
                            (int) Math.round((double) nearest * (metalPalette.length - 1)
                                    / Math.max(1, templateMetalPalette.length - 1))));
                    target = metalPalette[mapped];
                } else {
                    double lum = WoodCraftingTopSpriteSource.luminance(src);
                    int nearest = 0;
                    double nearestDistance = Double.MAX_VALUE;
                    for (int i = 0; i < metalPalette.length; i++) {
                        double d = Math.abs(WoodCraftingTopSpriteSource.luminance(metalPalette[i]) - lum);
                        if (d < nearestDistance) {
                            nearestDistance = d;
                            nearest = i;
                        }
                    }
                    target = metalPalette[nearest];
                }
                // Samples the metal texture tiled across the image, so each pixel takes the texel
                // at the same position modulo the texture size.
                int texture = metalImage.getPixelRGBA(
                        Math.floorMod(x, metalW),
                        Math.floorMod(y, metalH));
                // A nearly transparent texel would add no detail, so the target colour is used on
                // its own.
                if (((texture >>> 24) & 0xFF) < 16) {
                    texture = target;
                }
                int tr = target & 0xFF;
                int tg = (target >> 8) & 0xFF;
                int tb = (target >> 16) & 0xFF;
                int pr = texture & 0xFF;
                int pg = (texture >> 8) & 0xFF;
                int pb = (texture >> 16) & 0xFF;
                // Blends 62% palette tone with 38% texture detail, e.g. a target red of 200 and a
                // texel red of 100 give round(124 + 38) = 162.
                int r = Math.round(tr * 0.62f + pr * 0.38f);
                int g = Math.round(tg * 0.62f + pg * 0.38f);
                int b = Math.round(tb * 0.62f + pb * 0.38f);
                r = Math.max(0, Math.min(255, r));
                g = Math.max(0, Math.min(255, g));
                b = Math.max(0, Math.min(255, b));
                // Writes the pixel back in the same channel layout as it was read, with the source
                // alpha. The image is changed in place, and the same object is returned.
                image.setPixelRGBA(x, y, (alpha << 24) | (b << 16) | (g << 8) | r);
            }
        }
        return image;
    }
}
