/*
 * Wraps a parent baked model and rewrites, on each quad request, the quads textured with oak
 * planks, oak log side or top, or the crafting table top so they draw the selected wood's sprite
 * instead. Blocks supply the wood id through ModelData; items go through getRenderPasses, whose
 * single ItemWoodModel pass copies the stack's wood and nailed surface into ModelData and calls
 * back into the owner's getQuads. The Kind picks the path: nailed logs map onto the wood's own log
 * textures, cut-log kinds map onto generated cut sprites, and the rest remap planks, plus the top
 * for crafting tables. Unculled quad lists are cached per wood key for the life of the instance,
 * while face lists are rebuilt on every call.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodChildResolver;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Remaps vanilla oak planks / oak log sprite UVs onto the selected wood's
 * sprites by retargeting each matching quad to the new sprite and
 * re-normalizing its UVs within that sprite.
 */
public class WoodRemappingModel implements IDynamicBakedModel {

    /**
     * Selects the remap path in remapped and getParticleIcon; BOOKSHELF and NAILED_LOG also switch
     * block rendering to cutout in getRenderTypes.
     */
    public enum Kind {
        CRAFTING_TABLE, BOOKSHELF, NAILED_LOG, CENTER_CUT_LOG,
        EDGE_CUT_LOG, DAMAGED_LOG, PLANKED_LOG,
        OVERGROWN_LOG, FLOWERING_LOG, FIREWOOD_LOG, MIXED_LOG
    }

    /**
     * Index of u inside one vertex's int block; v is read and written at UV_OFFSET + 1.
     */
    private static final int UV_OFFSET = 4; // [x,y,z,color,u,v,...]

    /** Maps the log kinds to the procedural cut-log sprite they retarget to. */
    private @Nullable CutLogSpriteSource.Cut cutLogCut() {
        // The null result for CRAFTING_TABLE, BOOKSHELF and NAILED_LOG is what keeps those kinds
        // out of the cut-log branch of remapped.
        return switch (kind) {
            case CENTER_CUT_LOG -> CutLogSpriteSource.Cut.CENTER;
            case EDGE_CUT_LOG -> CutLogSpriteSource.Cut.EDGE;
            case DAMAGED_LOG -> CutLogSpriteSource.Cut.DAMAGED;
            case PLANKED_LOG -> CutLogSpriteSource.Cut.PLANKED;
            case OVERGROWN_LOG -> CutLogSpriteSource.Cut.OVERGROWN;
            case FLOWERING_LOG -> CutLogSpriteSource.Cut.FLOWERING;
            case FIREWOOD_LOG -> CutLogSpriteSource.Cut.FIREWOOD;
            case MIXED_LOG -> CutLogSpriteSource.Cut.MIXED;
            default -> null;
        };
    }

    private final BakedModel parent;
    private final Kind kind;
    /**
     * Keyed only by wood id (or wood id plus nailed suffix), so the first unculled list built for
     * a key is returned on later calls whatever their state, random source or render type.
     */
    private final Map<ResourceLocation, List<BakedQuad>> cache = new ConcurrentHashMap<>();

    /**
     * Kind defaults to CRAFTING_TABLE, which turns on the crafting-table top remap in remapAll.
     */
    public WoodRemappingModel(BakedModel parent) {
        this(parent, Kind.CRAFTING_TABLE);
    }

    public WoodRemappingModel(BakedModel parent, Kind kind) {
        this.parent = parent;
        this.kind = kind;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                    RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        ResourceLocation wood = data.get(WoodModelData.WOOD);
        // With no wood in the data, the default wood is still applied, so the quads are remapped
        // rather than passed through.
        if (wood == null) wood = WoodInfo.DEFAULT_ID;
        return remapped(wood, state, side, rand, data, renderType);
    }

    private List<BakedQuad> remapped(ResourceLocation woodId, @Nullable BlockState state,
                                     @Nullable Direction side, RandomSource rand, ModelData data,
                                     @Nullable RenderType renderType) {
        // The parent is asked with a null render type first; the given render type is used only
        // when that yields nothing.
        List<BakedQuad> quads = parent.getQuads(state, side, rand, data, null);
        if (quads.isEmpty() && renderType != null) {
            quads = parent.getQuads(state, side, rand, data, renderType);
        }
        // Effectively final copy so the cache lambdas below can capture it.
        List<BakedQuad> baseQuads = quads;
        if (kind == Kind.NAILED_LOG) {
            String surface = data.get(WoodModelData.NAILED_SURFACE);
            // An empty surface means plain log textures and a cache key equal to the wood id.
            if (surface == null) surface = "";
            // Retarget the vanilla oak log side/top onto the selected wood's log.
            TextureAtlasSprite fromSide = oakLogSideSprite();
            TextureAtlasSprite toSide = logSideSprite(woodId, surface);
            TextureAtlasSprite fromTop = oakLogTopSprite();
            TextureAtlasSprite toTop = logTopSprite(woodId, surface);
            // The surface changes the sprites, so it is part of the cache key.
            ResourceLocation cacheKey = surface.isEmpty() ? woodId
                    : ResourceLocation.fromNamespaceAndPath(woodId.getNamespace(),
                    woodId.getPath() + "/nailed_" + surface);
            if (side == null) {
                return cache.computeIfAbsent(cacheKey,
                        k -> remapLog(baseQuads, fromSide, toSide, fromTop, toTop));
            }
            return remapLog(baseQuads, fromSide, toSide, fromTop, toTop);
        }
        // Cut logs: retarget the vanilla log side/end texture onto the
        // generated cut sprite, keeping the vanilla one when it is missing.
        CutLogSpriteSource.Cut cut = cutLogCut();
        if (cut != null) {
            TextureAtlasSprite fromSide = oakLogSideSprite();
            TextureAtlasSprite cutSide = atlasSpriteExact(
                    CutLogSpriteSource.sideSpriteId(cut, woodId));
            // Falling back to fromSide makes from and to equal, which remapLog treats as no
            // retarget, so the vanilla texture stays.
            TextureAtlasSprite toSide = cutSide != null ? cutSide : fromSide;
            TextureAtlasSprite fromTop = oakLogTopSprite();
            TextureAtlasSprite cutTop = atlasSpriteExact(
                    CutLogSpriteSource.endSpriteId(cut, woodId));
            TextureAtlasSprite toTop = cutTop != null ? cutTop : fromTop;
            if (side == null) {
                return cache.computeIfAbsent(woodId,
                        k -> remapLog(baseQuads, fromSide, toSide, fromTop, toTop));
            }
            return remapLog(baseQuads, fromSide, toSide, fromTop, toTop);
        }
        TextureAtlasSprite toSprite = planksSprite(woodId);
        TextureAtlasSprite fromSprite = oakPlanksSprite();
        // Both top sprites are null unless kind is CRAFTING_TABLE, which switches off the second
        // branch of remapAll.
        TextureAtlasSprite fromTopSprite = specialFromSprite();
        TextureAtlasSprite toTopSprite = specialToSprite(woodId);
        // Only the unculled (null side) quads are cached, once per wood.
        if (side == null) {
            return cache.computeIfAbsent(woodId,
                    k -> remapAll(baseQuads, fromSprite, toSprite, fromTopSprite, toTopSprite));
        }
        return remapAll(baseQuads, fromSprite, toSprite, fromTopSprite, toTopSprite);
    }

    /**
     * Builds a new list of the same size and order; each quad is tested for the side sprite first,
     * then the top, and is passed through unchanged when neither matches or when a pair is null or
     * identical.
     */
    private List<BakedQuad> remapLog(List<BakedQuad> quads,
                                     @Nullable TextureAtlasSprite fromSide,
                                     @Nullable TextureAtlasSprite toSide,
                                     @Nullable TextureAtlasSprite fromTop,
                                     @Nullable TextureAtlasSprite toTop) {
        List<BakedQuad> out = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) {
            TextureAtlasSprite sprite = quad.getSprite();
            // Identical from and to, as when the wood is oak or a lookup fell back to oak, skips
            // the vertex copy.
            if (fromSide != null && toSide != null && fromSide != toSide
                    && isOakLogSide(sprite, fromSide)) {
                out.add(retargetQuad(quad, fromSide, toSide));
            } else if (fromTop != null && toTop != null && fromTop != toTop
                    && isOakLogTop(sprite, fromTop)) {
                out.add(retargetQuad(quad, fromTop, toTop));
            } else {
                out.add(quad);
            }
        }
        return out;
    }

    /**
     * Same scheme as remapLog: a planks match takes precedence over the special top match, and
     * unmatched quads are kept as they are.
     */
    private List<BakedQuad> remapAll(List<BakedQuad> quads,
                                     @Nullable TextureAtlasSprite fromSprite,
                                     @Nullable TextureAtlasSprite toSprite,
                                     @Nullable TextureAtlasSprite fromTopSprite,
                                     @Nullable TextureAtlasSprite toTopSprite) {
        List<BakedQuad> out = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) {
            TextureAtlasSprite sprite = quad.getSprite();
            if (fromSprite != null && toSprite != null && fromSprite != toSprite
                    && isWoodSprite(sprite, fromSprite)) {
                out.add(retargetQuad(quad, fromSprite, toSprite));
            } else if (fromTopSprite != null && toTopSprite != null
                    && fromTopSprite != toTopSprite
                    && isSpecialSprite(sprite, fromTopSprite)) {
                out.add(retargetQuad(quad, fromTopSprite, toTopSprite));
            } else {
                out.add(quad);
            }
        }
        return out;
    }

    /** True for the vanilla crafting-table top sprite (or whatever {@code expected} resolves to). */
    private boolean isSpecialSprite(TextureAtlasSprite sprite, TextureAtlasSprite expected) {
        // Only crafting tables have a special sprite; besides identity, the path may be the plain
        // name or end in /crafting_table_top, as long as crafting_table_top is not also a
        // directory segment, so block/crafting_table_top matches but
        // crafting_table_top/x/crafting_table_top does not.
        if (sprite == null || kind != Kind.CRAFTING_TABLE) return false;
        if (sprite == expected) return true;
        String path = sprite.contents().name().getPath();
        return path.equals("block/crafting_table_top") || path.equals("crafting_table_top")
                || (path.endsWith("/crafting_table_top") && !path.contains("crafting_table_top/"));
    }

    private @Nullable TextureAtlasSprite specialFromSprite() {
        return kind == Kind.CRAFTING_TABLE ? vanillaTopSprite() : null;
    }

    private @Nullable TextureAtlasSprite specialToSprite(ResourceLocation woodId) {
        return kind == Kind.CRAFTING_TABLE ? woodTopSprite(woodId) : null;
    }

    /**
     * Clones the vertex array so the parent's quad is not changed. For each of the 4 vertices it
     * turns u,v into a fraction of the from sprite's atlas rectangle and places it at the same
     * fraction of the to sprite's rectangle. Example: from U 0.25..0.5, u 0.3125 gives 0.25, and
     * into to U 0.5..0.75 that gives 0.5625. Tint, direction and shade are copied, and the new
     * quad records to as its sprite.
     */
    private static BakedQuad retargetQuad(BakedQuad quad, TextureAtlasSprite from, TextureAtlasSprite to) {
        int[] vertices = quad.getVertices().clone();
        // Vertex size in bytes divided by 4 gives ints per vertex, the step between consecutive
        // vertices' UVs.
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / 4; // 8 ints
        for (int i = 0; i < 4; i++) {
            int index = i * stride + UV_OFFSET;
            float u = Float.intBitsToFloat(vertices[index]);
            float v = Float.intBitsToFloat(vertices[index + 1]);
            float fu = unlerp(from.getU0(), from.getU1(), u);
            float fv = unlerp(from.getV0(), from.getV1(), v);
            vertices[index] = Float.floatToRawIntBits(lerp(to.getU0(), to.getU1(), fu));
            vertices[index + 1] = Float.floatToRawIntBits(lerp(to.getV0(), to.getV1(), fv));
        }
        return new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(), to, quad.isShade());
    }

    private static float unlerp(float a, float b, float value) {
        float range = b - a;
        // A zero-width sprite range maps every coordinate to fraction 0, the target's start edge,
        // instead of dividing by zero.
        return range == 0F ? 0F : (value - a) / range;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** True when {@code sprite} is vanilla oak log side (by identity or path). */
    private static boolean isOakLogSide(TextureAtlasSprite sprite, TextureAtlasSprite oakSide) {
        // Besides identity, the match is by path; the /oak_log suffix excludes oak_log_top and
        // names like stripped_oak_log, so side and top tests do not overlap.
        if (sprite == null) return false;
        if (sprite == oakSide) return true;
        String path = sprite.contents().name().getPath();
        return path.equals("block/oak_log")
                || path.endsWith("/oak_log")
                || path.equals("oak_log");
    }

    private static boolean isOakLogTop(TextureAtlasSprite sprite, TextureAtlasSprite oakTop) {
        if (sprite == null) return false;
        if (sprite == oakTop) return true;
        String path = sprite.contents().name().getPath();
        return path.equals("block/oak_log_top")
                || path.endsWith("/oak_log_top")
                || path.equals("oak_log_top");
    }

    private static @Nullable TextureAtlasSprite oakLogSideSprite() {
        var shaper = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper();
        // The oak log side is taken as the oak log's particle icon.
        return shaper.getParticleIcon(Blocks.OAK_LOG.defaultBlockState());
    }

    private static @Nullable TextureAtlasSprite oakLogTopSprite() {
        // Looked up exactly, so a missing top sprite gives null and disables the top retarget.
        return atlasSpriteExact(ResourceLocation.withDefaultNamespace("block/oak_log_top"));
    }

    private static @Nullable TextureAtlasSprite logSideSprite(ResourceLocation woodId) {
        return logSideSprite(woodId, "");
    }

    private static @Nullable TextureAtlasSprite logTopSprite(ResourceLocation woodId) {
        return logTopSprite(woodId, "");
    }

    private static @Nullable TextureAtlasSprite logSideSprite(ResourceLocation woodId, String surface) {
        // Unknown ids resolve to a default wood, so a WoodInfo is always available here.
        WoodInfo wood = WoodIndex.getOrDefault(woodId);
        // A smooth nailed surface uses the matching smooth log when one exists.
        if ("smooth".equals(surface)) {
            // The smooth surface uses the wood's smooth log only when one is found; otherwise the
            // plain log below is used.
            Optional<Block> smooth = WoodIndex.findChippedSmoothLog(wood);
            if (smooth.isPresent()) {
                return spriteFromFace(smooth.get(), Direction.NORTH);
            }
        }
        // A wood without a log block falls back to the oak side, leaving the oak texture in place.
        return WoodChildResolver.logBlock(wood)
                .map(b -> spriteFromFace(b, Direction.NORTH))
                .orElse(oakLogSideSprite());
    }

    private static @Nullable TextureAtlasSprite logTopSprite(ResourceLocation woodId, String surface) {
        WoodInfo wood = WoodIndex.getOrDefault(woodId);
        if ("smooth".equals(surface)) {
            Optional<Block> smooth = WoodIndex.findChippedSmoothLog(wood);
            if (smooth.isPresent()) {
                return spriteFromFace(smooth.get(), Direction.UP);
            }
        }
        return WoodChildResolver.logBlock(wood)
                .map(b -> spriteFromFace(b, Direction.UP))
                .orElse(oakLogTopSprite());
    }

    /**
     * Best-effort texture for a face of {@code block}: the sprite of the
     * first quad on that side, else the block's particle icon.
     */
    private static @Nullable TextureAtlasSprite spriteFromFace(Block block, Direction side) {
        var shaper = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper();
        BlockState state = block.defaultBlockState();
        BakedModel model = shaper.getBlockModel(state);
        // Tries the plain quad query first, then the ModelData form with empty data and no render
        // type for models that give quads only through it.
        List<BakedQuad> quads = model.getQuads(state, side, RandomSource.create());
        if (quads.isEmpty()) {
            quads = model.getQuads(state, side, RandomSource.create(), ModelData.EMPTY, null);
        }
        if (!quads.isEmpty() && quads.get(0).getSprite() != null) {
            return quads.get(0).getSprite();
        }
        return shaper.getParticleIcon(state);
    }

    private static @Nullable TextureAtlasSprite planksSprite(ResourceLocation woodId) {
        WoodInfo wood = WoodIndex.getOrDefault(woodId);
        var shaper = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper();
        // A wood's planks texture is read as the particle icon of its planks block's default
        // state.
        return shaper.getParticleIcon(wood.planks().defaultBlockState());
    }

    private static @Nullable TextureAtlasSprite oakPlanksSprite() {
        var shaper = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper();
        return shaper.getParticleIcon(Blocks.OAK_PLANKS.defaultBlockState());
    }

    /**
     * Besides identity, matches paths ending in oak_planks, which includes names such as
     * dark_oak_planks, and any path containing wood_placeholder.
     */
    private static boolean isWoodSprite(TextureAtlasSprite sprite, TextureAtlasSprite fromSprite) {
        if (sprite == null) return false;
        var id = sprite.contents().name();
        return sprite == fromSprite
                || id.getPath().endsWith("oak_planks")
                || id.getPath().equals("block/oak_planks")
                || id.getPath().contains("wood_placeholder");
    }

    /**
     * The wood's crafting-table top sprite: the generated one keyed by the
     * selected wood, else by its resolved wood id, else by its planks id,
     * else the vanilla top.
     */
    private static @Nullable TextureAtlasSprite woodTopSprite(ResourceLocation woodId) {
        TextureAtlasSprite top = atlasSpriteExact(WoodCraftingTopSpriteSource.spriteId(woodId));
        if (top != null) return top;
        WoodInfo wood = WoodIndex.getOrDefault(woodId);
        // Each fallback step is skipped when its id equals one already tried, so no generated top
        // is looked up twice.
        if (!wood.id().equals(woodId)) {
            top = atlasSpriteExact(WoodCraftingTopSpriteSource.spriteId(wood.id()));
            if (top != null) return top;
        }
        ResourceLocation plankId = wood.planksId();
        if (!plankId.equals(woodId) && !plankId.equals(wood.id())) {
            top = atlasSpriteExact(WoodCraftingTopSpriteSource.spriteId(plankId));
            if (top != null) return top;
        }
        return vanillaTopSprite();
    }

    /** The named atlas sprite, or {@code null} when missing or a fallback. */
    private static @Nullable TextureAtlasSprite atlasSpriteExact(ResourceLocation id) {
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(id);
        // The atlas returns some sprite even for unknown ids; comparing its name to the request is
        // what turns a missing sprite into null.
        if (sprite != null && sprite.contents().name().equals(id)) return sprite;
        return null;
    }

    private static @Nullable TextureAtlasSprite vanillaTopSprite() {
        // Unlike atlasSpriteExact, this lookup has no name check, so it returns whatever the atlas
        // gives for that id.
        return Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(ResourceLocation.withDefaultNamespace("block/crafting_table_top"));
    }

    @Override
    public boolean useAmbientOcclusion() {
        return parent.useAmbientOcclusion();
    }

    @Override
    public boolean isGui3d() {
        return true;
    }

    @Override
    public boolean usesBlockLight() {
        return parent.usesBlockLight();
    }

    @Override
    public boolean isCustomRenderer() {
        return false;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return parent.getParticleIcon();
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        // Unlike getQuads, a missing wood here does not fall back to the default wood; the
        // parent's data-aware particle is used instead.
        ResourceLocation wood = data.get(WoodModelData.WOOD);
        TextureAtlasSprite sprite = null;
        if (wood != null) {
            sprite = switch (kind) {
                case NAILED_LOG -> {
                    String surface = data.get(WoodModelData.NAILED_SURFACE);
                    yield logSideSprite(wood, surface != null ? surface : "");
                }
                case CENTER_CUT_LOG, EDGE_CUT_LOG, DAMAGED_LOG, PLANKED_LOG, OVERGROWN_LOG,
                     FLOWERING_LOG, FIREWOOD_LOG, MIXED_LOG -> {
                    CutLogSpriteSource.Cut cut = cutLogCut();
                    // A missing generated cut side sprite yields null, which also leads to the
                    // parent's particle.
                    yield cut != null
                            ? atlasSpriteExact(CutLogSpriteSource.sideSpriteId(cut, wood))
                            : null;
                }
                default -> planksSprite(wood);
            };
        }
        return sprite != null ? sprite : parent.getParticleIcon(data);
    }

    @Override
    public ItemTransforms getTransforms() {
        return parent.getTransforms();
    }

    @Override
    public ItemOverrides getOverrides() {
        return parent.getOverrides();
    }

    @Override
    public BakedModel applyTransform(ItemDisplayContext ctx, PoseStack poseStack, boolean applyLeftHandTransform) {
        // Applies the parent's transform for the display context and returns this wrapper, not the
        // parent, so the remapping model is the one drawn.
        getTransforms().getTransform(ctx).apply(applyLeftHandTransform, poseStack);
        return this;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        // Only bookshelves and nailed logs render in the cutout layer; all other kinds render
        // solid.
        return (kind == Kind.BOOKSHELF || kind == Kind.NAILED_LOG)
                ? ChunkRenderTypeSet.of(RenderType.cutout()) : ChunkRenderTypeSet.of(RenderType.solid());
    }

    @Override
    public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
        // Items use the cutout block sheet for every kind, including those that render solid as
        // blocks.
        return List.of(Sheets.cutoutBlockSheet());
    }

    @Override
    public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        // Items render through a single pass carrying the stack's wood and
        // nailed surface.
        ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
        if (wood == null) wood = WoodInfo.DEFAULT_ID;
        String surface = stack.get(ModDataComponents.NAILED_SURFACE.get());
        return List.of(new ItemWoodModel(this, wood, surface != null ? surface : ""));
    }

    /** Item pass: feeds the stack's wood and surface into the owner model's data. */
    private static final class ItemWoodModel implements IDynamicBakedModel {

        /**
         * Owner model plus the wood and surface read from the stack; the surface is never null
         * after construction.
         */
        private final WoodRemappingModel owner;
        private final ResourceLocation woodId;
        private final String nailedSurface;

        private ItemWoodModel(WoodRemappingModel owner, ResourceLocation woodId,
                              @Nullable String nailedSurface) {
            this.owner = owner;
            this.woodId = woodId;
            this.nailedSurface = nailedSurface != null ? nailedSurface : "";
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                        RandomSource rand, ModelData data,
                                        @Nullable RenderType renderType) {
            // Derives from the incoming data so other entries survive; the surface is added only
            // when non-empty, which the owner reads the same as a missing one.
            ModelData.Builder builder = data.derive().with(WoodModelData.WOOD, woodId);
            if (!nailedSurface.isEmpty()) {
                builder.with(WoodModelData.NAILED_SURFACE, nailedSurface);
            }
            return owner.getQuads(state, side, rand, builder.build(), renderType);
        }

        @Override
        public boolean useAmbientOcclusion() {
            return owner.useAmbientOcclusion();
        }

        @Override
        public boolean isGui3d() {
            return true;
        }

        @Override
        public boolean usesBlockLight() {
            return owner.usesBlockLight();
        }

        @Override
        public boolean isCustomRenderer() {
            return false;
        }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            // Kinds other than NAILED_LOG, cut logs included, show the wood's planks as item
            // particle; the parent's icon is used only when that lookup gives null.
            TextureAtlasSprite kindSprite = kindParticle();
            return kindSprite != null ? kindSprite : owner.parent.getParticleIcon();
        }

        private @Nullable TextureAtlasSprite kindParticle() {
            return owner.kind == Kind.NAILED_LOG
                    ? logSideSprite(woodId, nailedSurface) : planksSprite(woodId);
        }

        @Override
        public ItemTransforms getTransforms() {
            return owner.getTransforms();
        }

        @Override
        public ItemOverrides getOverrides() {
            // Returns no overrides, whereas the owner forwards the parent's.
            return ItemOverrides.EMPTY;
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext ctx, PoseStack poseStack,
                                         boolean applyLeftHandTransform) {
            owner.getTransforms().getTransform(ctx).apply(applyLeftHandTransform, poseStack);
            return this;
        }

        @Override
        public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
            return owner.getRenderTypes(stack, fabulous);
        }

        @Override
        public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
            // Returns itself as the only pass, so the wood data it carries applies to all quads of
            // the item.
            return List.of(this);
        }
    }
}
