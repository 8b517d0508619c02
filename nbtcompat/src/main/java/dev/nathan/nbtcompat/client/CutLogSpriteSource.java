/*
 * Builds extra block-atlas sprites for each wood the index lists: overgrown and flowering
 * overlays, firewood seams, mixed bark/stripped stripes and four masked cut styles, all derived
 * from the log's, stripped log's or planks' textures. run rebuilds the wood index and loads the
 * shared mask and overlay images once. It then finds each block's textures by reading its model
 * JSON and walking up its parents, or by guessing common texture paths, and queues one supplier
 * per sprite id. Suppliers open their source textures only when the atlas calls apply. They cut
 * animation strips down to the first square frame and choose or blend each pixel by its column on
 * a 16-column grid scaled to the image width.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.wood.WoodChildResolver;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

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

/**
 * Bakes per-variant cut-log side/end sprites into the block atlas from wood masks.
 */
public final class CutLogSpriteSource implements SpriteSource {
    /**
     * MapCodec.unit takes no fields from the atlas JSON, so every decode yields a fresh instance
     * with no configuration.
     */
    public static final MapCodec<CutLogSpriteSource> CODEC = MapCodec.unit(CutLogSpriteSource::new);
    /**
     * type() returns whatever is stored here; like any static reference field it is null until
     * something assigns it.
     */
    public static SpriteSourceType TYPE;

    /**
     * id() is the path segment used in sprite ids. run bakes CENTER, EDGE, DAMAGED and PLANKED
     * through masks, OVERGROWN and FLOWERING through overlays, and FIREWOOD and MIXED through
     * column stripes.
     */
    public enum Cut {
        CENTER("center_cut"),
        EDGE("edge_cut"),
        DAMAGED("damaged"),
        PLANKED("planked"),
        OVERGROWN("overgrown"),
        FLOWERING("flowering"),
        FIREWOOD("firewood"),
        MIXED("mixed");

        private final String id;

        Cut(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * run checks this to use the planks texture instead of the stripped-log side as the base
         * under the side mask.
         */
        public boolean sideUsesPlanks() {
            return this == PLANKED;
        }

        public boolean usesPlantOverlay() {
            return this == OVERGROWN || this == FLOWERING;
        }

        public boolean usesFirewoodSeams() {
            return this == FIREWOOD;
        }

        public boolean usesMixedStripes() {
            return this == MIXED;
        }
    }

    /**
     * In the mask images, pixels with alpha 128 or more take the second source image in
     * composite(). Masks tile by modulo, so they need not match the texture size. All eight side
     * and top masks must load before run bakes any masked cut.
     */
    private static final ResourceLocation CENTER_SIDE_MASK =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/center_cut_side_mask");
    private static final ResourceLocation EDGE_SIDE_MASK =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/edge_cut_side_mask");
    private static final ResourceLocation DAMAGED_SIDE_MASK =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/damaged_side_mask");
    private static final ResourceLocation PLANKED_SIDE_MASK =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/planked_side_mask");
    private static final ResourceLocation CENTER_TOP_MASK =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/center_cut_top_mask");
    private static final ResourceLocation EDGE_TOP_MASK =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/edge_cut_top_mask");
    private static final ResourceLocation DAMAGED_TOP_MASK =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/damaged_top_mask");
    private static final ResourceLocation PLANKED_TOP_MASK =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/planked_top_mask");
    /**
     * Overlay pixels with alpha 128 or more replace the bark pixel outright. All four overlays
     * must load before run bakes either plant cut.
     */
    private static final ResourceLocation OVERGROWN_SIDE_OVERLAY =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/overgrown_side_overlay");
    private static final ResourceLocation OVERGROWN_TOP_OVERLAY =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/overgrown_top_overlay");
    private static final ResourceLocation FLOWERING_SIDE_OVERLAY =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/flowering_side_overlay");
    private static final ResourceLocation FLOWERING_TOP_OVERLAY =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/flowering_top_overlay");

    /**
     * Column indices on the 16-column grid that applySeamsToColumns darkens (3, 11) or lightens
     * (4, 12), so each dark seam has a light line just to its right. On a 32px-wide texture, atlas
     * column 3 covers x = 6 and 7.
     */
    private static final int[] FIREWOOD_DARK_COLS = {3, 11};
    private static final int[] FIREWOOD_LIGHT_COLS = {4, 12};
    /**
     * Mean-luma thresholds for seam styling. Above 170 the bark counts as pale and seams are drawn
     * fully opaque. Luma 110 and above gets the weakest blend, and darkness reaches its full value
     * 85 luma lower, at 25.
     */
    private static final double FIREWOOD_PALE_LUMA = 170.0;
    private static final double FIREWOOD_FULL_LUMA = 110.0;
    private static final double FIREWOOD_DARK_SPAN = 85.0;

    /**
     * Example: CENTER with minecraft:oak_log gives
     * nbtcompat:block/center_cut_log/side/minecraft/oak_log. Ids built here must match the ids
     * queued in run for the sprite to exist.
     */
    public static ResourceLocation sideSpriteId(Cut cut, ResourceLocation logId) {
        return ResourceLocation.fromNamespaceAndPath("nbtcompat",
                "block/" + cut.id() + "_log/side/" + logId.getNamespace() + "/" + logId.getPath());
    }

    /**
     * Same layout as sideSpriteId with "end" in place of "side", so the side and end sprites of
     * one cut and log never share an id.
     */
    public static ResourceLocation endSpriteId(Cut cut, ResourceLocation logId) {
        return ResourceLocation.fromNamespaceAndPath("nbtcompat",
                "block/" + cut.id() + "_log/end/" + logId.getNamespace() + "/" + logId.getPath());
    }

    @Override
    public void run(ResourceManager manager, Output output) {
        // Rebuilds the index before WoodIndex.all() and the canBake checks below read it.
        WoodIndex.rebuild();

        // Each image is decoded once here and read by every supplier queued for every wood. A
        // missing or unreadable file becomes empty rather than failing the whole run.
        Optional<NativeImage> centerSideMask = readImage(manager, CENTER_SIDE_MASK);
        Optional<NativeImage> edgeSideMask = readImage(manager, EDGE_SIDE_MASK);
        Optional<NativeImage> damagedSideMask = readImage(manager, DAMAGED_SIDE_MASK);
        Optional<NativeImage> plankedSideMask = readImage(manager, PLANKED_SIDE_MASK);
        Optional<NativeImage> centerTopMask = readImage(manager, CENTER_TOP_MASK);
        Optional<NativeImage> edgeTopMask = readImage(manager, EDGE_TOP_MASK);
        Optional<NativeImage> damagedTopMask = readImage(manager, DAMAGED_TOP_MASK);
        Optional<NativeImage> plankedTopMask = readImage(manager, PLANKED_TOP_MASK);
        Optional<NativeImage> overgrownSideOverlay = readImage(manager, OVERGROWN_SIDE_OVERLAY);
        Optional<NativeImage> overgrownTopOverlay = readImage(manager, OVERGROWN_TOP_OVERLAY);
        Optional<NativeImage> floweringSideOverlay = readImage(manager, FLOWERING_SIDE_OVERLAY);
        Optional<NativeImage> floweringTopOverlay = readImage(manager, FLOWERING_TOP_OVERLAY);
        int baked = 0;

        // The masks are all-or-nothing: if any one of the eight is absent, no CENTER, EDGE,
        // DAMAGED or PLANKED sprite is queued for any wood.
        boolean maskSetReady = centerSideMask.isPresent()
                && edgeSideMask.isPresent()
                && damagedSideMask.isPresent()
                && plankedSideMask.isPresent()
                && centerTopMask.isPresent()
                && edgeTopMask.isPresent()
                && damagedTopMask.isPresent()
                && plankedTopMask.isPresent();
        boolean plantOverlayReady = overgrownSideOverlay.isPresent()
                && overgrownTopOverlay.isPresent()
                && floweringSideOverlay.isPresent()
                && floweringTopOverlay.isPresent();
        // Both sets can be missing and firewood and mixed sprites still bake, because those paths
        // read no mask or overlay image.
        if (!maskSetReady && !plantOverlayReady) {
            NbtCompatMod.LOGGER.warn("Missing cut-log masks/overlays; baking firewood seams only");
        }

        // Each wood can queue up to 16 sprites: 4 from overlays, 2 firewood, 2 mixed and 8 masked.
        for (WoodInfo wood : WoodIndex.all()) {
            Optional<Block> log = WoodChildResolver.logBlock(wood);
            if (log.isEmpty()) {
                continue;
            }
            // The side texture is looked up by the "side" then "particle" keys, and the end by
            // "end" then "up". If either is missing, the wood gets no sprites at all, firewood
            // included.
            Optional<ResourceLocation> sideTex = resolveModelTexture(manager, log.get(), "side", "particle");
            Optional<ResourceLocation> endTex = resolveModelTexture(manager, log.get(), "end", "up");
            if (sideTex.isEmpty() || endTex.isEmpty()) {
                continue;
            }
            // The resolved ids are texture ids, so they are turned into their file paths before
            // the resource lookup. Both files must exist.
            Optional<Resource> sideRes = manager.getResource(TEXTURE_ID_CONVERTER.idToFile(sideTex.get()));
            Optional<Resource> endRes = manager.getResource(TEXTURE_ID_CONVERTER.idToFile(endTex.get()));
            if (sideRes.isEmpty() || endRes.isEmpty()) {
                continue;
            }

            if (plantOverlayReady) {
                for (Cut cut : new Cut[]{Cut.OVERGROWN, Cut.FLOWERING}) {
                    // OVERGROWN takes the overgrown pair and FLOWERING the flowering pair. Both
                    // suppliers paint over the unstripped log's own side and end textures.
                    NativeImage sideOverlay =
                            cut == Cut.OVERGROWN ? overgrownSideOverlay.get() : floweringSideOverlay.get();
                    NativeImage endOverlay =
                            cut == Cut.OVERGROWN ? overgrownTopOverlay.get() : floweringTopOverlay.get();
                    output.add(sideSpriteId(cut, wood.id()),
                            new OverlaySupplier(sideSpriteId(cut, wood.id()), sideRes.get(), sideOverlay));
                    output.add(endSpriteId(cut, wood.id()),
                            new OverlaySupplier(endSpriteId(cut, wood.id()), endRes.get(), endOverlay));
                    baked += 2;
                }
            }

            // The firewood and mixed sprites depend only on this index check, not on maskSetReady
            // or plantOverlayReady.
            if (WoodIndex.canBakePlantOverlayLog(wood)) {
                // The firewood top's cell interiors use the log's end texture unless the stripped
                // log's end texture resolves and its file exists. In that case the stripped end
                // grain is used.
                Resource endGrainRes = endRes.get();
                Optional<Resource> strippedSideRes = Optional.empty();
                Optional<Block> strippedLog = WoodChildResolver.strippedLogBlock(wood);
                if (strippedLog.isPresent()) {
                    Optional<ResourceLocation> strippedEndTex =
                            resolveModelTexture(manager, strippedLog.get(), "end", "up");
                    if (strippedEndTex.isPresent()) {
                        Optional<Resource> res = manager.getResource(TEXTURE_ID_CONVERTER.idToFile(strippedEndTex.get()));
                        if (res.isPresent()) {
                            endGrainRes = res.get();
                        }
                    }
                    Optional<ResourceLocation> strippedSideTex =
                            resolveModelTexture(manager, strippedLog.get(), "side", "particle");
                    if (strippedSideTex.isPresent()) {
                        strippedSideRes = manager.getResource(TEXTURE_ID_CONVERTER.idToFile(strippedSideTex.get()));
                    }
                }
                // The firewood side is the log's bark with seams. The firewood top takes its rim
                // colour from that same bark and its cell interiors from endGrainRes.
                output.add(sideSpriteId(Cut.FIREWOOD, wood.id()),
                        new FirewoodSideSupplier(sideSpriteId(Cut.FIREWOOD, wood.id()), sideRes.get()));
                output.add(endSpriteId(Cut.FIREWOOD, wood.id()),
                        new FirewoodTopSupplier(endSpriteId(Cut.FIREWOOD, wood.id()), sideRes.get(), endGrainRes));
                baked += 2;

                // MIXED needs a resolvable stripped side texture. Its end sprite reuses
                // FirewoodTopSupplier with the same inputs, so the MIXED and FIREWOOD end sprites
                // come out pixel-identical.
                if (strippedSideRes.isPresent()) {
                    boolean stemLike = WoodIndex.isStemWood(wood);
                    output.add(sideSpriteId(Cut.MIXED, wood.id()),
                            new MixedSideSupplier(sideSpriteId(Cut.MIXED, wood.id()), sideRes.get(),
                                    strippedSideRes.get(), stemLike));
                    output.add(endSpriteId(Cut.MIXED, wood.id()),
                            new FirewoodTopSupplier(endSpriteId(Cut.MIXED, wood.id()), sideRes.get(), endGrainRes));
                    baked += 2;
                }
            }

            // Masked cuts need the full mask set and the index's permission. From here on, every
            // failure skips only this wood's masked cuts, since all earlier sprites are already
            // queued.
            if (!maskSetReady || !WoodIndex.canBakeCutLog(wood)) {
                continue;
            }

            // The stripped log is looked up again because the earlier lookup lives only inside the
            // firewood branch, and that branch may not have run.
            Optional<Block> strippedLog = WoodChildResolver.strippedLogBlock(wood);
            if (strippedLog.isEmpty()) {
                continue;
            }
            Optional<ResourceLocation> strippedSideTex =
                    resolveModelTexture(manager, strippedLog.get(), "side", "particle");
            Optional<ResourceLocation> strippedEndTex =
                    resolveModelTexture(manager, strippedLog.get(), "end", "up");
            // Planks are probed by "all" first, the usual key for a single-texture cube, then
            // "side" and "particle".
            Optional<ResourceLocation> planksTex =
                    resolveModelTexture(manager, wood.planks(), "all", "side", "particle");
            if (strippedSideTex.isEmpty() || planksTex.isEmpty()) {
                continue;
            }

            // A stripped log whose end cannot be resolved uses its side texture for the end, so
            // only the stripped side is required.
            ResourceLocation strippedEndLoc = strippedEndTex.orElse(strippedSideTex.get());
            Optional<Resource> strippedSideRes = manager.getResource(TEXTURE_ID_CONVERTER.idToFile(strippedSideTex.get()));
            Optional<Resource> strippedEndRes = manager.getResource(TEXTURE_ID_CONVERTER.idToFile(strippedEndLoc));
            Optional<Resource> planksRes = manager.getResource(TEXTURE_ID_CONVERTER.idToFile(planksTex.get()));
            if (strippedSideRes.isEmpty() || strippedEndRes.isEmpty() || planksRes.isEmpty()) {
                continue;
            }

            for (Cut cut : new Cut[]{Cut.CENTER, Cut.EDGE, Cut.DAMAGED, Cut.PLANKED}) {
                NativeImage sideMaskImage = switch (cut) {
                    case CENTER -> centerSideMask.get();
                    case EDGE -> edgeSideMask.get();
                    case DAMAGED -> damagedSideMask.get();
                    case PLANKED -> plankedSideMask.get();
                    default -> throw new IllegalStateException(cut.id());
                };
                NativeImage topMaskImage = switch (cut) {
                    case CENTER -> centerTopMask.get();
                    case EDGE -> edgeTopMask.get();
                    case DAMAGED -> damagedTopMask.get();
                    case PLANKED -> plankedTopMask.get();
                    default -> throw new IllegalStateException(cut.id());
                };
                // PLANKED bases its side on the planks texture; the other three cuts use the
                // stripped-log side.
                Resource sideResource = cut.sideUsesPlanks() ? planksRes.get() : strippedSideRes.get();

                // Side sprite: the base is stripped side or planks, and the mask-selected pixels
                // show the unstripped log's bark.
                output.add(sideSpriteId(cut, wood.id()),
                        new CompositeSupplier(sideSpriteId(cut, wood.id()), sideResource, sideRes.get(), sideMaskImage, true));
                // End sprite: the base is the log's end, and the mask-selected pixels show the
                // stripped end. The output size follows the first image.
                output.add(endSpriteId(cut, wood.id()),
                        new CompositeSupplier(endSpriteId(cut, wood.id()), endRes.get(), strippedEndRes.get(),
                                topMaskImage, false));
                baked += 2;
            }
        }

        // Counts queued ids, not sprites that later build successfully, because suppliers run and
        // can fail only after this returns.
        NbtCompatMod.LOGGER.info("Queued {} cut-log sprites", baked);
    }

    @Override
    public SpriteSourceType type() {
        return TYPE;
    }

    /**
     * Composites two textures through a mask. The first resource fixes the output size and is
     * sampled directly. The second resource and the mask are tiled by modulo.
     */
    private record CompositeSupplier(
            ResourceLocation id,
            Resource firstRes,
            Resource secondRes,
            NativeImage mask,
            boolean maskSelectsSecond
    ) implements SpriteSupplier {
        @Override
        public net.minecraft.client.renderer.texture.SpriteContents apply(SpriteResourceLoader loader) {
            // Both streams and both decoded images are closed when the block exits. composite()
            // returns a new image, and only that one is handed on to SpriteContents.
            try (InputStream firstStream = firstRes.open();
                 InputStream secondStream = secondRes.open();
                 NativeImage first = NativeImage.read(firstStream);
                 NativeImage second = NativeImage.read(secondStream)) {
                NativeImage composite = composite(first, second, mask, maskSelectsSecond);
                return new net.minecraft.client.renderer.texture.SpriteContents(
                        id,
                        new FrameSize(composite.getWidth(), composite.getHeight()),
                        composite,
                        ResourceMetadata.EMPTY);
            } catch (IOException e) {
                // A read or decode failure is logged with the sprite id and yields null instead of
                // contents, so one bad texture does not abort the others.
                NbtCompatMod.LOGGER.error("Failed baking cut-log sprite {}", id, e);
                return null;
            }
        }

        /**
         * The shared mask image is not owned by the supplier, and files are opened only inside
         * apply, so discard has nothing to release.
         */
        @Override
        public void discard() {
        }
    }

    /**
     * Paints a shared overlay image over one log texture. The overlay is one of the images loaded
     * once in run and is not closed here.
     */
    private record OverlaySupplier(
            ResourceLocation id,
            Resource baseRes,
            NativeImage overlay
    ) implements SpriteSupplier {
        @Override
        public net.minecraft.client.renderer.texture.SpriteContents apply(SpriteResourceLoader loader) {
            try (InputStream baseStream = baseRes.open();
                 NativeImage base = NativeImage.read(baseStream)) {
                NativeImage composite = applyOverlay(base, overlay);
                return new net.minecraft.client.renderer.texture.SpriteContents(
                        id,
                        new FrameSize(composite.getWidth(), composite.getHeight()),
                        composite,
                        ResourceMetadata.EMPTY);
            } catch (IOException e) {
                NbtCompatMod.LOGGER.error("Failed baking overlay log sprite {}", id, e);
                return null;
            }
        }

        @Override
        public void discard() {
        }
    }

    /**
     * Builds the firewood side from one bark texture by blending its seam columns.
     */
    private record FirewoodSideSupplier(ResourceLocation id, Resource barkRes) implements SpriteSupplier {
        @Override
        public net.minecraft.client.renderer.texture.SpriteContents apply(SpriteResourceLoader loader) {
            try (InputStream bark = barkRes.open();
                 NativeImage barkImg = NativeImage.read(bark)) {
                NativeImage firewood = applyFirewoodSeams(barkImg);
                return new net.minecraft.client.renderer.texture.SpriteContents(
                        id,
                        new FrameSize(firewood.getWidth(), firewood.getHeight()),
                        firewood,
                        ResourceMetadata.EMPTY);
            } catch (IOException e) {
                NbtCompatMod.LOGGER.error("Failed baking firewood side sprite {}", id, e);
                return null;
            }
        }

        @Override
        public void discard() {
        }
    }

    /**
     * Builds the mixed side from the log's bark and the stripped side. stemLike selects a
     * tinted-bark band instead of the stripped texture.
     */
    private record MixedSideSupplier(
            ResourceLocation id,
            Resource barkRes,
            Resource stripRes,
            boolean stemLike
    ) implements SpriteSupplier {
        @Override
        public net.minecraft.client.renderer.texture.SpriteContents apply(SpriteResourceLoader loader) {
            try (InputStream bark = barkRes.open();
                 InputStream strip = stripRes.open();
                 NativeImage barkImg = NativeImage.read(bark);
                 NativeImage stripImg = NativeImage.read(strip)) {
                NativeImage mixed = applyMixedSide(barkImg, stripImg, stemLike);
                return new net.minecraft.client.renderer.texture.SpriteContents(
                        id,
                        new FrameSize(mixed.getWidth(), mixed.getHeight()),
                        mixed,
                        ResourceMetadata.EMPTY);
            } catch (IOException e) {
                NbtCompatMod.LOGGER.error("Failed baking mixed side sprite {}", id, e);
                return null;
            }
        }

        @Override
        public void discard() {
        }
    }

    /**
     * Builds the firewood or mixed end: the bark supplies only the rim colour and the end grain
     * fills the cells.
     */
    private record FirewoodTopSupplier(ResourceLocation id, Resource barkRes, Resource endGrainRes) implements SpriteSupplier {
        @Override
        public net.minecraft.client.renderer.texture.SpriteContents apply(SpriteResourceLoader loader) {
            try (InputStream bark = barkRes.open();
                 InputStream endGrain = endGrainRes.open();
                 NativeImage barkImg = NativeImage.read(bark);
                 NativeImage endGrainImg = NativeImage.read(endGrain)) {
                NativeImage firewood = applyFirewoodTop(barkImg, endGrainImg);
                return new net.minecraft.client.renderer.texture.SpriteContents(
                        id,
                        new FrameSize(firewood.getWidth(), firewood.getHeight()),
                        firewood,
                        ResourceMetadata.EMPTY);
            } catch (IOException e) {
                NbtCompatMod.LOGGER.error("Failed baking firewood top sprite {}", id, e);
                return null;
            }
        }

        @Override
        public void discard() {
        }
    }

    /**
     * Tiles the end grain in 4px cells, each framed by a rim in a darkened median bark shade.
     */
    static NativeImage applyFirewoodTop(NativeImage barkTexture, NativeImage endGrainTexture) {
        // Both inputs are cut to their first square frame and closed on exit. The output takes the
        // bark frame's size, even if the end grain differs.
        try (NativeImage bark = asBlockFrame(barkTexture);
             NativeImage interior = asBlockFrame(endGrainTexture)) {
            int width = bark.getWidth();
            int height = bark.getHeight();
            NativeImage out = new NativeImage(width, height, false);
            // Max(1, …) keeps the modulo below from dividing by zero on an empty end-grain image.
            int interiorWidth = Math.max(1, interior.getWidth());
            int interiorHeight = Math.max(1, interior.getHeight());
            // The rim is the median-luma bark colour at 82% brightness. Example: a median of bytes
            // 128/96/64 becomes 105/79/52 after rounding.
            int rimColor = darkenRgba(medianColor(bark), 0.82);

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Maps the pixel x onto 16 grid columns. Example: on a 32px texture, x = 9
                    // gives column 4. A 1px-wide image stays at column 0.
                    int ax = width <= 1 ? 0 : x * 16 / width;
                    int ay = height <= 1 ? 0 : y * 16 / height;
                    // The column's position inside its 4-column cell is column & 3. Positions 0
                    // and 3 are rim, so each 4x4 cell keeps a 2x2 interior, at grid columns 1–2,
                    // 5–6, 9–10 and 13–14.
                    int cellX = ax & 3;
                    int cellY = ay & 3;
                    boolean rim = cellX == 0 || cellY == 0 || cellX == 3 || cellY == 3;
                    int argb = rim
                            ? rimColor
                            : interior.getPixelRGBA(x % interiorWidth, y % interiorHeight);
                    // Alpha is forced to 255, so any transparency in the end grain is dropped.
                    out.setPixelRGBA(x, y, argb | 0xFF000000);
                }
            }
            return out;
        }
    }

    /** 4px bark bands alternate with stripped bands, then seams are drawn on the band edges. */
    static NativeImage applyMixedSide(NativeImage barkTexture, NativeImage strippedTexture, boolean stemLike) {
        // The bark frame sets the output size. The stripped frame tiles by modulo when it is a
        // different size.
        try (NativeImage bark = asBlockFrame(barkTexture);
             NativeImage stripped = asBlockFrame(strippedTexture)) {
            int width = bark.getWidth();
            int height = bark.getHeight();
            NativeImage out = new NativeImage(width, height, false);
            int strippedWidth = Math.max(1, stripped.getWidth());
            int strippedHeight = Math.max(1, stripped.getHeight());
            // Used only on the stemLike path: the mean colour of the stripped frame, which the
            // bark in stripped bands is blended toward.
            int separator = stemLike ? averageColor(stripped) : 0;

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int atlasColumn = width <= 1 ? 0 : x * 16 / width;
                    // (column / 4) is odd for columns 4–7 and 12–15. Those become stripped bands,
                    // and 0–3 and 8–11 stay bark.
                    boolean strippedBand = ((atlasColumn / 4) & 1) == 1;
                    int argb;
                    if (!strippedBand) {
                        argb = bark.getPixelRGBA(x, y);
                    } else if (stemLike) {
                        argb = lerpPixel(bark.getPixelRGBA(x, y), separator, 0.38);
                    } else {
                        argb = stripped.getPixelRGBA(x % strippedWidth, y % strippedHeight);
                    }
                    out.setPixelRGBA(x, y, argb | 0xFF000000);
                }
            }
            // The dark seam columns 0, 4, 8 and 12 begin each band, and the light columns 3, 7, 11
            // and 15 end them. Seam colours come from this mixed image's own luma, not from the
            // raw bark.
            NativeImage finished = applySeamsToColumns(out,
                    new int[]{0, 4, 8, 12}, new int[]{3, 7, 11, 15});
            // applySeamsToColumns writes into a copy, so the intermediate image can be closed here
            // and only the seamed copy returns.
            out.close();
            return finished;
        }
    }

    /** Copies the first square frame of a vertical animation strip; other images are copied whole. */
    static NativeImage asBlockFrame(NativeImage image) {
        // The caller owns and must close the returned image. The input is only read.
        int width = image.getWidth();
        int height = image.getHeight();
        // Only a tall image whose height is an exact multiple of its width counts as a vertical
        // strip. Example: 16x64 becomes 16x16, while 16x40 and square images keep their full
        // height.
        int old16Height = width > 0 && height > width && height % width == 0 ? width : height;
        // Max(1, …) keeps the image at least one row tall when the source has zero height. In that
        // case no rows are copied.
        NativeImage out = new NativeImage(width, Math.max(1, old16Height), false);
        int rows = Math.min(old16Height, height);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < width; x++) {
                out.setPixelRGBA(x, y, image.getPixelRGBA(x, y));
            }
        }
        return out;
    }

    /**
     * Sorts pixels by luma and returns the one at index count/2 with alpha forced to 255. Example:
     * a 16x16 image returns the 129th darkest pixel. An empty image yields opaque black.
     */
    private static int medianColor(NativeImage image) {
        int count = image.getWidth() * image.getHeight();
        if (count == 0) {
            return 0xFF000000;
        }
        int[] colors = new int[count];
        int[] luma = new int[count];
        int idx = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getPixelRGBA(x, y);
                colors[idx] = argb;
                luma[idx] = pixelLuma(argb);
                idx++;
            }
        }
        return colors[sortedIndicesByLuma(luma)[count / 2]] | 0xFF000000;
    }

    /**
     * Averages each byte channel separately with integer division, which truncates. Example:
     * channel sums of 255 and 0 over two pixels give 127. An empty image yields opaque black.
     */
    private static int averageColor(NativeImage image) {
        long sumR = 0;
        long sumG = 0;
        long sumB = 0;
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getPixelRGBA(x, y);
                sumB += argb & 0xFF;
                sumG += (argb >> 8) & 0xFF;
                sumR += (argb >> 16) & 0xFF;
                count++;
            }
        }
        if (count == 0) {
            return 0xFF000000;
        }
        return 0xFF000000
                | (((int) (sumR / count)) << 16)
                | (((int) (sumG / count)) << 8)
                | ((int) (sumB / count));
    }

    /**
     * Scales each colour byte by the factor, rounds and clamps, and sets alpha to 255. A factor
     * below 1 darkens; any alpha in the input is discarded.
     */
    private static int darkenRgba(int argb, double factor) {
        int b = clamp255((int) Math.round((argb & 0xFF) * factor));
        int gr = clamp255((int) Math.round(((argb >> 8) & 0xFF) * factor));
        int r = clamp255((int) Math.round(((argb >> 16) & 0xFF) * factor));
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    /**
     * The input is framed and closed here. The returned seamed image is a separate copy owned by
     * the caller.
     */
    static NativeImage applyFirewoodSeams(NativeImage barkTexture) {
        try (NativeImage bark = asBlockFrame(barkTexture)) {
            return applySeamsToColumns(bark, FIREWOOD_DARK_COLS, FIREWOOD_LIGHT_COLS);
        }
    }

    /**
     * Returns a new image; the input is only read. Pixels outside the listed columns keep their
     * original values, alpha included. A column listed in both arrays is treated as dark.
     */
    static NativeImage applySeamsToColumns(NativeImage barkTexture, int[] darkCols, int[] lightCols) {
        int width = barkTexture.getWidth();
        int height = barkTexture.getHeight();
        NativeImage out = new NativeImage(width, height, false);
        // The copy makes the unlisted columns match the input before the seam loop overwrites only
        // the listed ones.
        out.copyFrom(barkTexture);

        // Zero pixels would leave no luma to average or sort, so the plain copy is returned.
        int count = width * height;
        if (count == 0) {
            return out;
        }

        int[] luma = new int[count];
        int[] argbCache = new int[count];
        long lumaSum = 0L;
        int idx = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = barkTexture.getPixelRGBA(x, y);
                int pixelLuma = pixelLuma(argb);
                luma[idx] = pixelLuma;
                argbCache[idx] = argb;
                lumaSum += pixelLuma;
                idx++;
            }
        }

        // Mean luma picks the seam style, and the luma-sorted indices give the percentile pixels
        // used as seam colours below.
        double meanLuma = (double) lumaSum / (double) count;
        int[] indices = sortedIndicesByLuma(luma);
        int darkSeamColor;
        int lightFillColor;
        double darkAlpha;
        double lightAlpha;

        // Pale bark gets full replacement: dark seams take the 10th-percentile-luma pixel and
        // light seams turn pure white. Example: 256 pixels use sorted index 25.
        if (meanLuma > FIREWOOD_PALE_LUMA) {
            darkSeamColor = 0xFF000000 | argbCache[indices[Math.max(0, count / 10)]];
            lightFillColor = 0xFFFFFFFF;
            darkAlpha = 1.0;
            lightAlpha = 1.0;
        } else {
            // Darkness runs from 0 at mean luma 110 and above to 1 at 25 and below. Example: a
            // mean of 67.5 gives (110 − 67.5) / 85 = 0.5, so both blends use alpha 0.525.
            double darkness = Math.max(0.0, Math.min(1.0, (FIREWOOD_FULL_LUMA - meanLuma) / FIREWOOD_DARK_SPAN));
            darkAlpha = 0.40 + 0.25 * darkness;
            lightAlpha = 0.40 + 0.25 * darkness;
            darkSeamColor = 0xFF000000;
            // The 90th-percentile-luma pixel is the base for the light seam, with the index capped
            // at count − 1. Example: 256 pixels use sorted index 230.
            int seamReference = argbCache[indices[Math.min(count - 1, count * 9 / 10)]];
            // Each colour byte of that pixel is raised by 18 to 50 and clamped. Example: darkness
            // 0.5 lifts each channel by 34.
            int lift = (int) Math.round(18.0 + 32.0 * darkness);
            int b = clamp255((seamReference & 0xFF) + lift);
            int g = clamp255(((seamReference >> 8) & 0xFF) + lift);
            int r = clamp255(((seamReference >> 16) & 0xFF) + lift);
            lightFillColor = 0xFF000000 | (r << 16) | (g << 8) | b;
        }

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int atlasColumn = width <= 1 ? 0 : x * 16 / width;
                // Columns use the same x·16/width mapping as the other passes, so seams stay one
                // grid column wide whatever the texture resolution.
                boolean dark = containsCol(darkCols, atlasColumn);
                boolean light = containsCol(lightCols, atlasColumn);
                if (dark || light) {
                    int original = barkTexture.getPixelRGBA(x, y);
                    // Dark columns blend toward black (or the 10th-percentile colour when pale),
                    // and light columns toward the lifted or white fill.
                    int target = dark ? darkSeamColor : lightFillColor;
                    double alpha = dark ? darkAlpha : lightAlpha;
                    out.setPixelRGBA(x, y, lerpPixel(original, target, alpha));
                }
            }
        }
        return out;
    }

    /**
     * Linear scan, which is enough for the four-entry column arrays used here.
     */
    private static boolean containsCol(int[] cols, int col) {
        for (int value : cols) {
            if (value == col) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns pixel indices in ascending luma order. The boxed array lets Arrays.sort take a
     * comparator. That object sort is stable, so pixels with equal luma keep their scan order,
     * which makes the median and percentile picks deterministic.
     */
    private static int[] sortedIndicesByLuma(int[] luma) {
        Integer[] indices = new Integer[luma.length];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }
        Arrays.sort(indices, Comparator.comparingInt(index -> luma[index]));
        int[] out = new int[indices.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = indices[i];
        }
        return out;
    }

    /**
     * Weighted sum of the low byte ×30, the middle byte ×59 and bits 16–23 ×11, divided by 100
     * with truncation. Example: bytes 200/100/50 give (6000 + 5900 + 550) / 100 = 124.
     */
    private static int pixelLuma(int argb) {
        int r = argb & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = (argb >> 16) & 0xFF;
        return (r * 30 + g * 59 + b * 11) / 100;
    }

    /**
     * Per colour byte this is round(from·(1 − amount) + to·amount), clamped. Alpha is forced to
     * 255. An amount of 1 returns the target colour exactly and 0 returns the source.
     */
    private static int lerpPixel(int from, int to, double amount) {
        double keep = 1.0 - amount;
        int b = clamp255((int) Math.round((from & 0xFF) * keep + (to & 0xFF) * amount));
        int g = clamp255((int) Math.round(((from >> 8) & 0xFF) * keep + ((to >> 8) & 0xFF) * amount));
        int r = clamp255((int) Math.round(((from >> 16) & 0xFF) * keep + ((to >> 16) & 0xFF) * amount));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Keeps channel arithmetic within one byte so shifted channels cannot spill into neighbouring
     * bytes.
     */
    private static int clamp255(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * The output takes the framed bark's size; the overlay tiles by modulo. Overlay pixels with
     * alpha 128 or more win outright, with no partial blending. The result is fully opaque.
     */
    static NativeImage applyOverlay(NativeImage barkTexture, NativeImage overlay) {
        try (NativeImage bark = asBlockFrame(barkTexture)) {
            int width = bark.getWidth();
            int height = bark.getHeight();
            NativeImage out = new NativeImage(width, height, false);
            int overlayWidth = Math.max(1, overlay.getWidth());
            int overlayHeight = Math.max(1, overlay.getHeight());
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int overlayArgb = overlay.getPixelRGBA(x % overlayWidth, y % overlayHeight);
                    // The unsigned shift reads the top byte as the alpha value (0–255); a signed
                    // shift would carry the sign bit into it.
                    int alpha = (overlayArgb >>> 24) & 0xFF;
                    int argb = alpha >= 128 ? overlayArgb : bark.getPixelRGBA(x, y);
                    out.setPixelRGBA(x, y, argb | 0xFF000000);
                }
            }
            return out;
        }
    }

    /**
     * The first argument's frame sets the size and is sampled directly. The second frame and the
     * mask tile by modulo. Example: with a 16x16 mask on a 32x32 texture, the mask repeats in a
     * 2x2 grid.
     */
    static NativeImage composite(NativeImage side, NativeImage end, NativeImage mask, boolean maskSelectsSecond) {
        try (NativeImage sideImg = asBlockFrame(side);
             NativeImage endImg = asBlockFrame(end)) {
            int width = sideImg.getWidth();
            int height = sideImg.getHeight();
            NativeImage out = new NativeImage(width, height, false);
            int maskWidth = Math.max(1, mask.getWidth());
            int maskHeight = Math.max(1, mask.getHeight());
            int endWidth = Math.max(1, endImg.getWidth());
            int endHeight = Math.max(1, endImg.getHeight());
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The mask is read from the image as given, without framing, so a tall mask
                    // tiles its full height.
                    int maskArgb = mask.getPixelRGBA(x % maskWidth, y % maskHeight);
                    boolean maskOn = ((maskArgb >>> 24) & 0xFF) >= 128;
                    // With the mask on, the pixel comes from the second image, otherwise from the
                    // first. Whatever is chosen is written with alpha forced to 255.
                    int argb = maskOn
                            ? endImg.getPixelRGBA(x % endWidth, y % endHeight)
                            : sideImg.getPixelRGBA(x, y);
                    out.setPixelRGBA(x, y, argb | 0xFF000000);
                }
            }
            return out;
        }
    }

    /**
     * Decodes the texture file for a texture id. The returned image belongs to the caller. A
     * missing file or a read error both give empty.
     */
    private static Optional<NativeImage> readImage(ResourceManager manager, ResourceLocation logicalId) {
        Optional<Resource> resource = manager.getResource(TEXTURE_ID_CONVERTER.idToFile(logicalId));
        if (resource.isEmpty()) {
            return Optional.empty();
        }
        try (InputStream stream = resource.get().open()) {
            return Optional.of(NativeImage.read(stream));
        } catch (IOException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Returns a texture id, not a file path. The block's model chain is tried first. Only if it
     * yields nothing are fixed path guesses probed, and each guess is returned only if its file
     * exists.
     */
    static Optional<ResourceLocation> resolveModelTexture(ResourceManager manager, Block block, String... preferredKeys) {
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
        Optional<ResourceLocation> fromModel = textureFromBlockModel(manager, blockId, preferredKeys);
        if (fromModel.isPresent()) {
            return fromModel;
        }

        // Example: for minecraft:oak_log the probes are block/oak_log, block/natural/oak_log,
        // block/wood/oak_log and then block/oak_log_side, and the first existing file wins.
        String namespace = blockId.getNamespace();
        String path = blockId.getPath();
        List<ResourceLocation> candidates = new ArrayList<>();
        candidates.add(ResourceLocation.fromNamespaceAndPath(namespace, "block/" + path));
        candidates.add(ResourceLocation.fromNamespaceAndPath(namespace, "block/natural/" + path));
        candidates.add(ResourceLocation.fromNamespaceAndPath(namespace, "block/wood/" + path));
        candidates.add(ResourceLocation.fromNamespaceAndPath(namespace, "block/" + path + "_side"));
        for (ResourceLocation candidate : candidates) {
            if (manager.getResource(TEXTURE_ID_CONVERTER.idToFile(candidate)).isPresent()) {
                return Optional.of(candidate);
            }
        }
        // Only lookups whose first key is "end" try the _top guesses, and only after all four
        // plain guesses have failed. A block whose plain texture exists therefore gets that
        // texture as its end too.
        if (preferredKeys.length > 0 && "end".equals(preferredKeys[0])) {
            candidates.clear();
            candidates.add(ResourceLocation.fromNamespaceAndPath(namespace, "block/" + path + "_top"));
            candidates.add(ResourceLocation.fromNamespaceAndPath(namespace, "block/natural/" + path + "_top"));
            candidates.add(ResourceLocation.fromNamespaceAndPath(namespace, "block/wood/" + path + "_top"));
            for (ResourceLocation candidate : candidates) {
                if (manager.getResource(TEXTURE_ID_CONVERTER.idToFile(candidate)).isPresent()) {
                    return Optional.of(candidate);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Any exception from the parent walk, including a failed parse or read, becomes empty so the
     * path guesses still run.
     */
    private static Optional<ResourceLocation> textureFromBlockModel(ResourceManager manager, ResourceLocation blockId, String[] preferredKeys) {
        try {
            return textureFromModel(manager, blockId, preferredKeys, 0);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private static Optional<ResourceLocation> textureFromModel(
            ResourceManager manager,
            ResourceLocation modelBase,
            String[] preferredKeys,
            int depth) throws IOException {
        // Depth counts parent hops, so at most nine model files are read. This also ends a chain
        // of parents that loops.
        if (depth > 8) {
            return Optional.empty();
        }
        // Example: block id minecraft:oak_log reads models/block/oak_log.json, and parent
        // block/cube_column reads models/block/cube_column.json.
        ResourceLocation modelId = ResourceLocation.fromNamespaceAndPath(modelBase.getNamespace(),
                "models/block/" + modelBase.getPath() + ".json");
        if (modelBase.getPath().startsWith("block/") || modelBase.getPath().contains("/")) {
            modelId = ResourceLocation.fromNamespaceAndPath(modelBase.getNamespace(),
                    "models/" + modelBase.getPath() + ".json");
        }
        Optional<Resource> resource = manager.getResource(modelId);
        if (resource.isEmpty()) {
            // Nested paths outside block/ fall back to models/block/<path>.json.
            if (!modelBase.getPath().startsWith("block/")) {
                resource = manager.getResource(ResourceLocation.fromNamespaceAndPath(modelBase.getNamespace(),
                        "models/block/" + modelBase.getPath() + ".json"));
            }
        }
        if (resource.isEmpty()) {
            return Optional.empty();
        }
        String json;
        try (InputStream stream = resource.get().open()) {
            json = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }

        // Keys are tried in the caller's order within this model before any parent is read, so the
        // child's literal textures win.
        for (String key : preferredKeys) {
            Optional<String> texture = findTextureValue(json, key);
            if (texture.isEmpty()) {
                continue;
            }
            String value = texture.get();
            // A value starting with # refers to another texture variable; it is not followed, and
            // the search moves to the next key.
            if (value.startsWith("#")) {
                continue;
            }
            // A value without a namespace gets minecraft: added. A key that names a texture with
            // no file is skipped, not returned.
            ResourceLocation texturePath = ResourceLocation.tryParse(value.contains(":") ? value : "minecraft:" + value);
            if (texturePath != null && manager.getResource(TEXTURE_ID_CONVERTER.idToFile(texturePath)).isPresent()) {
                return Optional.of(texturePath);
            }
        }

        // If no key gives a usable texture here, the parent model is searched with the same keys.
        // tryParse returns null for an invalid id, which ends the search with empty.
        Optional<String> parent = findJsonString(json, "parent");
        if (parent.isPresent()) {
            ResourceLocation parentId = ResourceLocation.tryParse(parent.get());
            if (parentId != null) {
                return textureFromModel(manager, parentId, preferredKeys, depth + 1);
            }
        }
        return Optional.empty();
    }

    /**
     * Finds only the first "textures" object in the text and then looks for the key inside it, so
     * a key of the same name elsewhere in the JSON is not matched.
     */
    private static Optional<String> findTextureValue(String json, String key) {
        int texturesIndex = json.indexOf("\"textures\"");
        if (texturesIndex < 0) {
            return Optional.empty();
        }
        int objectStart = json.indexOf('{', texturesIndex);
        if (objectStart < 0) {
            return Optional.empty();
        }
        // Counting nested braces finds the closing brace that matches the object start. Without a
        // match, the result is empty.
        int depth = 0;
        for (int i = objectStart; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) {
                    return findJsonString(json.substring(objectStart, i + 1), key);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Scans the raw text for the first quoted key, then takes the next double-quoted string after
     * the following colon. Escape sequences are not decoded.
     */
    private static Optional<String> findJsonString(String json, String key) {
        String quotedKey = "\"" + key + "\"";
        int keyIndex = json.indexOf(quotedKey);
        if (keyIndex < 0) {
            return Optional.empty();
        }
        int colon = json.indexOf(':', keyIndex + quotedKey.length());
        if (colon < 0) {
            return Optional.empty();
        }
        int valueStart = json.indexOf('"', colon + 1);
        if (valueStart < 0) {
            return Optional.empty();
        }
        // Returns the characters between the two quotes exactly as written.
        int valueEnd = json.indexOf('"', valueStart + 1);
        if (valueEnd < 0) {
            return Optional.empty();
        }
        return Optional.of(json.substring(valueStart + 1, valueEnd));
    }
}
