/*
 * Wraps a parent roof model and retextures chosen faces of its quads onto a sprite picked from
 * model data: `getQuads` reads source, stone and dye flags, asks the parent for quads, and
 * `remapAll` swaps oak log (plus roof tile or cobble) faces to the target sprite by rescaling
 * their UVs. Results for unculled quads are kept in a map keyed by source and mode and shared by
 * every later call. Items take the same path: `getRenderPasses` wraps the stack's components in an
 * `ItemSourceModel`, which turns them into model data and calls back into the owner's `getQuads`.
 * Every sprite lookup goes through the client's block atlas and block model shaper, so models must
 * already be loaded.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.nathan.nbtcompat.block.VariantRoofBlockEntity;
import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
import net.minecraft.core.registries.BuiltInRegistries;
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
 * Retextures the parent roof model's oak log (and, for tile/stone roofs, roof tile/cobble) faces
 * onto the sprite of the chosen source block.
 */
public class RoofRemappingModel implements IDynamicBakedModel {
    /**
     * Index of the u float within one vertex's ints in the BLOCK vertex format: ints 0 to 2 hold
     * position, int 3 holds colour, and ints 4 and 5 hold u and v.
     */
    private static final int UV_OFFSET = 4; // u = offset+0, v = offset+1

    /**
     * Tint index 0 asks the block or item colour handler for a colour.
     */
    private static final int TINT = 0;
    /**
     * Tint index -1 marks a quad as untinted.
     */
    private static final int NO_TINT = -1;

    private static final ResourceLocation BLOCKS_ATLAS = TextureAtlas.LOCATION_BLOCKS;
    private static final ResourceLocation ROOF_TILE_SPRITE =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/roof_tile");
    private static final ResourceLocation COBBLESTONE_SPRITE =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/cobbled_stone_template");

    /**
     * Supplies the geometry, transforms, lighting flags and fallback particle for everything this
     * model does not retexture.
     */
    private final BakedModel parent;

    // Remapped unculled quads, keyed by source plus stone/dye mode.
    private final Map<String, List<BakedQuad>> cache = new ConcurrentHashMap<>();

    public RoofRemappingModel(BakedModel parent) {
        this.parent = parent;
    }

    public BakedModel getParent() {
        return parent;
    }

    /**
     * If both STONE and DYE are present, stone wins and dye is forced to false, so the quads and
     * cache key follow stone mode.
     */
    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                                    ModelData extraData, @Nullable RenderType renderType) {
        ResourceLocation source = extraData.get(WoodModelData.SOURCE);
        if (source == null) source = VariantRoofBlockEntity.DEFAULT_SOURCE;
        boolean stone = extraData.get(WoodModelData.STONE) != null;
        boolean dye = !stone && extraData.get(WoodModelData.DYE) != null;
        return remapped(source, stone, dye, state, side, rand, extraData, renderType);
    }

    /**
     * Fetches the parent quads and retargets them. Unculled quads (null side) are cached per
     * source and stone/dye mode; culled faces are remapped on each call.
     */
    private List<BakedQuad> remapped(ResourceLocation source, boolean stone, boolean dye,
                                     @Nullable BlockState state, @Nullable Direction side,
                                     RandomSource rand, ModelData extraData, @Nullable RenderType renderType) {
        // Probe the parent with a null render type first and only re-ask with the real render
        // type if that produced nothing.
        List<BakedQuad> parentQuads = parent.getQuads(state, side, rand, extraData, null);
        // A second parent call happens only when the untyped probe is empty and a real render type
        // was given.
        if (parentQuads.isEmpty() && renderType != null) {
            parentQuads = parent.getQuads(state, side, rand, extraData, renderType);
        }
        // The lambda below needs an effectively final reference, so the reassigned variable is
        // copied here.
        final List<BakedQuad> quads = parentQuads;
        // Culled faces bypass the cache and are remapped on every call.
        if (side != null) return remapAll(quads, source, stone, dye);

        // For example, "minecraft:spruce_planks#dye" is one key. The key does not include block
        // state, render type or which dye or stone is set. The first list computed for a source
        // and mode is therefore returned for every later state and render type with that source
        // and mode.
        String key = source + (stone ? "#stone" : (dye ? "#dye" : ""));
        return cache.computeIfAbsent(key, k -> remapAll(quads, source, stone, dye));
    }

    private List<BakedQuad> remapAll(List<BakedQuad> parentQuads, ResourceLocation source,
                                     boolean stone, boolean dye) {
        // Stone mode takes priority, so a tile source in stone mode uses the cobble template, not
        // the roof tile sprite.
        boolean roofTile = !stone && VariantRoofBlockEntity.TILE_SOURCE.equals(source);
        TextureAtlasSprite target;
        int tint;
        if (stone) {
            // Stone and tile roofs always carry tint index 0, so their faces pass through the
            // colour handler.
            target = atlasSpriteExact(COBBLESTONE_SPRITE);
            tint = TINT;
        } else if (roofTile) {
            target = atlasSpriteExact(ROOF_TILE_SPRITE);
            tint = TINT;
        } else {
            // Any other source resolves through the registry and atlas, and the result may be
            // null.
            target = resolveSourceSprite(source);
            // Only dyed roofs carry a tint index; plain wood faces render untinted.
            tint = dye ? TINT : NO_TINT;
        }
        // With no usable target sprite, the parent's list is returned as is. For the unculled
        // path, that list is what gets cached.
        if (target == null) {
            return parentQuads;
        }

        // The output keeps the parent's order and size, with exactly one quad out per quad in.
        List<BakedQuad> out = new ArrayList<>(parentQuads.size());
        for (BakedQuad quad : parentQuads) {
            TextureAtlasSprite spr = quad.getSprite();
            // A quad with no sprite cannot be matched, so it passes through unchanged.
            if (spr == null) {
                out.add(quad);
                continue;
            }
            // Glass quads are always kept as they are.
            if (isGlassSprite(spr)) {
                out.add(quad);
                continue;
            }
            // Already on the target sprite: only the tint index needs adjusting.
            if (spr == target) {
                // Quads already on the target keep their UVs; withTint only replaces the quad when
                // the tint index differs.
                out.add(withTint(quad, tint));
            // Oak log faces, plus roof tile faces for tile roofs and cobble faces for stone roofs.
            } else if (isOakLogSprite(spr) || (roofTile && isRoofTileSprite(spr))
                    || (stone && isCobbleSprite(spr))) {
                // The face's position inside its old sprite is kept and moved into the target
                // sprite's rectangle.
                out.add(retargetQuad(quad, spr, target, tint));
            } else {
                out.add(quad);
            }
        }
        return out;
    }

    /** Reposition a quad's UVs from {@code from} to {@code to}. */
    private static BakedQuad retargetQuad(BakedQuad quad, TextureAtlasSprite from, TextureAtlasSprite to, int tint) {
        // The vertex array is cloned so the parent's quad, which other callers may still use, is
        // never modified.
        int[] data = quad.getVertices().clone();
        // Vertex size is in bytes; dividing by 4 gives ints per vertex, which is 8 for the 32-byte
        // BLOCK format.
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / 4;
        // A baked quad always has four vertices.
        for (int v = 0; v < 4; v++) {
            int base = v * stride + UV_OFFSET;
            float u = Float.intBitsToFloat(data[base]);
            float vv = Float.intBitsToFloat(data[base + 1]);
            // Worked example: a from-sprite spanning u 0.25 to 0.5 with u = 0.3125 gives fu =
            // 0.25. A target spanning 0.5 to 0.75 then gives 0.5 + 0.25 × 0.25 = 0.5625.
            float fu = unlerp(from.getU0(), from.getU1(), u);
            float fv = unlerp(from.getV0(), from.getV1(), vv);
            data[base] = Float.floatToRawIntBits(lerp(to.getU0(), to.getU1(), fu));
            data[base + 1] = Float.floatToRawIntBits(lerp(to.getV0(), to.getV1(), fv));
        }
        // The new quad reports the target sprite, so a second pass sees it as already retargeted.
        // Direction and shading come from the original.
        return new BakedQuad(data, tint, quad.getDirection(), to, quad.isShade());
    }

    private static BakedQuad withTint(BakedQuad quad, int tint) {
        // Returning the same instance when the tint already matches avoids copying vertex data.
        if (quad.getTintIndex() == tint) return quad;
        return new BakedQuad(quad.getVertices().clone(), tint, quad.getDirection(), quad.getSprite(), quad.isShade());
    }

    private static float unlerp(float a, float b, float v) {
        float span = b - a;
        // A zero-width span would divide by zero. Mapping it to 0 places the vertex on the
        // target's first edge instead.
        return span == 0 ? 0 : (v - a) / span;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** Whether the sprite is the oak log particle sprite or named {@code oak_log}. */
    private static boolean isOakLogSprite(TextureAtlasSprite sprite) {
        // First an identity check against the sprite the game uses for oak log particles, then a
        // name check on the path.
        TextureAtlasSprite oakLog = oakLogParticleSprite();
        if (sprite == oakLog) return true;
        ResourceLocation name = sprite.contents().name();
        String path = name.getPath();
        // "block/oak_log" and "other/oak_log" match by name, but "block/oak_log_top" and
        // "block/stripped_oak_log" do not.
        return path.equals("block/oak_log") || path.endsWith("/oak_log") || path.equals("oak_log");
    }

    private static boolean isRoofTileSprite(TextureAtlasSprite sprite) {
        // Namespace and path must both match, so a same-named sprite from another namespace is not
        // a roof tile.
        return sprite.contents().name().equals(ROOF_TILE_SPRITE);
    }

    private static boolean isCobbleSprite(TextureAtlasSprite sprite) {
        ResourceLocation name = sprite.contents().name();
        String path = name.getPath();
        // The cobble template matches by path in any namespace, as does a plain cobblestone
        // texture. "block/mossy_cobblestone" does not match.
        return name.equals(COBBLESTONE_SPRITE)
                || path.equals("block/cobbled_stone_template")
                || path.equals("block/cobblestone") || path.endsWith("/cobblestone") || path.equals("cobblestone");
    }

    /** Whether the sprite is named {@code glass}. */
    private static boolean isGlassSprite(TextureAtlasSprite sprite) {
        String path = sprite.contents().name().getPath();
        // Only exactly named glass matches: "block/white_stained_glass" and "block/glass_pane_top"
        // are not treated as glass.
        return path.equals("block/glass") || path.endsWith("/glass") || path.equals("glass");
    }

    @Nullable
    private static TextureAtlasSprite oakLogParticleSprite() {
        // Resolved on each call through the running client's model shaper, so it follows resource
        // reloads.
        return Minecraft.getInstance().getBlockRenderer().getBlockModelShaper()
                .getParticleIcon(Blocks.OAK_LOG.defaultBlockState());
    }

    /**
     * Resolve a source id to a sprite from the blocks atlas: the block's particle icon if it is a
     * registered block, otherwise an exact atlas lookup under {@code block/<path>} and then {@code <path>}.
     */
    @Nullable
    static TextureAtlasSprite resolveSourceSprite(ResourceLocation source) {
        // Tile roofs resolve to the roof tile sprite directly, without going through the block
        // registry.
        if (VariantRoofBlockEntity.TILE_SOURCE.equals(source)) {
            return atlasSpriteExact(ROOF_TILE_SPRITE);
        }
        // The block registry returns its default, air, for unknown ids, so the AIR check sends
        // non-block ids on to the path lookups.
        Block block = BuiltInRegistries.BLOCK.get(source);
        TextureAtlasSprite via = null;
        if (block != null && block != Blocks.AIR) {
            TextureAtlasSprite particle = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper()
                    .getParticleIcon(block.defaultBlockState());
            // Missing-texture particles are rejected so that a texture path can still be tried.
            if (particle != null && !isMissingSprite(particle)) via = particle;
        }
        if (via != null) return via;

        // For example, "example:walnut" that is not a block tries "example:block/walnut", then
        // "example:walnut".
        TextureAtlasSprite byPath = atlasSpriteExact(ResourceLocation.fromNamespaceAndPath(
                source.getNamespace(), "block/" + source.getPath()));
        if (byPath != null) return byPath;

        return atlasSpriteExact(ResourceLocation.fromNamespaceAndPath(source.getNamespace(), source.getPath()));
    }

    private static boolean isMissingSprite(TextureAtlasSprite sprite) {
        // Any path containing "missing" counts as a missing sprite, not only the atlas's own
        // placeholder.
        return sprite.contents().name().getPath().contains("missing");
    }

    /** The sprite registered at exactly this path in the blocks atlas, or null if absent. */
    @Nullable
    private static TextureAtlasSprite atlasSpriteExact(ResourceLocation name) {
        // The atlas returns its missing sprite for unknown names. The exact-name check below turns
        // that case into null.
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(BLOCKS_ATLAS).apply(name);
        if (sprite != null && sprite.contents().name().equals(name) && !isMissingSprite(sprite)) {
            return sprite;
        }
        return null;
    }

    @Override
    public boolean useAmbientOcclusion() {
        return parent.useAmbientOcclusion();
    }

    @Override
    public boolean isGui3d() {
        // Always rendered as 3D in GUIs, whatever the parent reports.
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
        // Block particles follow the source sprite only; stone and dye modes do not change them.
        // When no source sprite is found, the parent's particle is used.
        ResourceLocation source = data.get(WoodModelData.SOURCE);
        TextureAtlasSprite sprite = source == null ? null : resolveSourceSprite(source);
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
    public BakedModel applyTransform(ItemDisplayContext ctx, PoseStack pose, boolean applyLeftHand) {
        // The parent's transform for the context is applied, but this model is returned so
        // rendering continues with the remapped quads.
        getTransforms().getTransform(ctx).apply(applyLeftHand, pose);
        return this;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        // Every block state renders in the cutout layer, regardless of the parent's render types.
        return ChunkRenderTypeSet.of(RenderType.cutout());
    }

    @Override
    public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
        return List.of(Sheets.cutoutBlockSheet());
    }

    /**
     * Item rendering: reads source, dye and stone from the stack's components and renders them
     * through an {@link ItemSourceModel}.
     */
    @Override
    public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        // Items without a source component fall back to the same default as placed blocks.
        ResourceLocation source = stack.get(ModDataComponents.SOURCE.get());
        if (source == null) source = VariantRoofBlockEntity.DEFAULT_SOURCE;
        ResourceLocation dye = stack.get(ModDataComponents.DYE.get());
        ResourceLocation stone = stack.get(ModDataComponents.STONE.get());
        // A new wrapper is built per call. Both dye and stone are passed, and the wrapper gives
        // stone priority.
        return List.of(new ItemSourceModel(this, source, dye, stone));
    }

    /** Item model: feeds the stack's source, optional dye and optional stone into the owner as model data. */
    private static final class ItemSourceModel implements IDynamicBakedModel {
        /**
         * Quads, lighting flags and transforms are all delegated to this owner.
         */
        private final RoofRemappingModel owner;
        private final ResourceLocation source;
        @Nullable
        private final ResourceLocation dye;
        @Nullable
        private final ResourceLocation stone;

        private ItemSourceModel(RoofRemappingModel owner, ResourceLocation source, @Nullable ResourceLocation dye,
                                @Nullable ResourceLocation stone) {
            this.owner = owner;
            this.source = source;
            this.dye = dye;
            this.stone = stone;
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                                        ModelData extraData, @Nullable RenderType renderType) {
            // `derive` keeps any incoming model data and adds the source. Dye is added only when
            // stone is absent, matching the priority in `getQuads`.
            ModelData.Builder builder = extraData.derive().with(WoodModelData.SOURCE, source);
            if (stone != null) builder.with(WoodModelData.STONE, stone);
            else if (dye != null) builder.with(WoodModelData.DYE, dye);
            // Going through the owner means items share the owner's quad cache with placed blocks
            // of the same source and mode.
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
            // The particle is resolved from the stored source each time, falling back to the
            // parent's particle.
            TextureAtlasSprite sprite = resolveSourceSprite(source);
            return sprite != null ? sprite : owner.parent.getParticleIcon();
        }

        @Override
        public ItemTransforms getTransforms() {
            return owner.getTransforms();
        }

        @Override
        public ItemOverrides getOverrides() {
            // No overrides, so this wrapper is not replaced by a different model.
            return ItemOverrides.EMPTY;
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext ctx, PoseStack pose, boolean applyLeftHand) {
            owner.getTransforms().getTransform(ctx).apply(applyLeftHand, pose);
            return this;
        }

        @Override
        public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
            return owner.getRenderTypes(stack, fabulous);
        }

        @Override
        public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
            // Returns itself as the only pass, so rendering does not loop back into the owner's
            // `getRenderPasses`.
            return List.of(this);
        }
    }
}
