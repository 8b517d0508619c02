/*
 * Wraps a parent baked model and, when a dye id is known, moves quads textured with a gutter
 * sprite onto the matching dyed gutter sprite in the block atlas. Block rendering takes the dye
 * from ModelData in getQuads, and item rendering takes it from the stack through getRenderPasses
 * and the nested ItemDyeModel; both reach remapped, which fetches the parent's quads and hands
 * them to remapAll. Face-independent (side == null) results are cached per dye string in a map
 * shared by both paths. When the dyed sprite is absent, the undyed gutter sprite is used with tint
 * index 0, and when that is absent too the quads pass through unchanged. Transforms, overrides and
 * lighting delegate to the parent, and render types are fixed to cutout.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps an existing baked wood/gutter model and remaps gutter–family quads to the matching
 * Macaw's gutter sprite when present. Skips water/air. Item dye is handled via render passes.
 */
public class GutterRemappingModel implements IDynamicBakedModel {

    /**
     * Int index of the U coordinate inside one vertex of the BLOCK format (after three position
     * floats and one packed color), with V at the next int.
     */
    private static final int UV_OFFSET = 4;
    /**
     * Tint index given to quads drawn with the undyed fallback sprite, so a color handler can tint
     * them.
     */
    private static final int TINT = 0;
    /**
     * Tint index meaning no tint, used for quads that already show the dyed sprite.
     */
    private static final int NO_TINT = -1;

    private static final ResourceLocation BLOCKS_ATLAS = TextureAtlas.LOCATION_BLOCKS;
    private static final ResourceLocation UNDYED =
            ResourceLocation.fromNamespaceAndPath("mcwroofs", "block/gutter");

    /**
     * Sprite paths, with and without the block/ prefix, whose quads are never remapped.
     */
    private static final Set<String> WATER_PATHS = Set.of(
            "block/water_still",
            "block/water_gutter",
            "block/air",
            "water_still",
            "water_gutter",
            "air"
    );

    private final BakedModel parent;
    /**
     * Keyed only by the dye id string and holding only side == null lists, so the first list
     * computed for a dye is reused by every later call with that dye, whatever the state or render
     * type; computeIfAbsent on a ConcurrentHashMap runs the remap at most once per key.
     */
    private final Map<String, List<BakedQuad>> cache = new ConcurrentHashMap<>();

    public GutterRemappingModel(BakedModel parent) {
        this.parent = parent;
    }

    public BakedModel getParent() {
        return parent;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                    RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        // A missing dye key gives null here, which makes remapped return the parent's quads as
        // they are.
        return remapped(data.get(WoodModelData.DYE), state, side, rand, data, renderType);
    }

    /** Shared path for block ModelData and item render passes (item dye lives in ModDataComponents.DYE). */
    private List<BakedQuad> remapped(@Nullable ResourceLocation dye, @Nullable BlockState state,
                                      @Nullable Direction side, RandomSource rand, ModelData data,
                                      @Nullable RenderType renderType) {
        // Asks the parent for all layers first with a null render type, and only retries with the
        // requested layer if that returns nothing.
        List<BakedQuad> baked = parent.getQuads(state, side, rand, data, null);
        if (baked.isEmpty() && renderType != null) {
            baked = parent.getQuads(state, side, rand, data, renderType);
        }
        // Without a dye there is nothing to retarget, so the parent's list itself is returned.
        if (dye == null) {
            return baked;
        }
        final List<BakedQuad> source = baked;
        // General quads go through the per-dye cache; culled-face quads are remapped fresh on
        // every call.
        return side == null
                ? cache.computeIfAbsent(dye.toString(), k -> remapAll(source, dye))
                : remapAll(source, dye);
    }

    /**
     * Resolves the target sprite once per call, then walks the quads, retargeting only those in
     * the gutter family and keeping all others in their original order.
     */
    private List<BakedQuad> remapAll(List<BakedQuad> quads, ResourceLocation dye) {
        ResourceLocation macawId = macawGutterSprite(dye);
        TextureAtlasSprite target = macawId == null ? null : atlasSpriteExact(macawId);

        // Example: dye minecraft:red asks for mcwroofs:block/red_gutter; if the atlas lacks it,
        // mcwroofs:block/gutter is used instead and its quads get tint index 0.
        boolean targetUndyed = target == null;
        if (targetUndyed) {
            target = atlasSpriteExact(UNDYED);
        }
        // Neither sprite is in the atlas, so the input list is returned unchanged.
        if (target == null) {
            return quads;
        }

        // Only the undyed fallback sprite gets tint index 0.
        int tint = targetUndyed ? TINT : NO_TINT;
        List<BakedQuad> out = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) {
            TextureAtlasSprite source = quad.getSprite();
            // Quads with no sprite, or drawn with a water or air sprite, are copied through
            // untouched.
            if (source == null || isWaterOrAir(source)) {
                out.add(quad);
                continue;
            }

            // A quad belongs to the gutter family if it uses an undyed gutter sprite or already
            // uses the target; everything else keeps its texture.
            boolean gutterFamily = isUndyedGutter(source) || source == target;
            if (!gutterFamily) {
                out.add(quad);
                continue;
            }

            // Quads already on the target only need their tint index set; others get their UVs
            // moved into the target sprite's area.
            out.add(source == target ? withTint(quad, tint) : retargetQuad(quad, source, target, tint));
        }
        return out;
    }

    /**
     * Maps a vanilla id to the Macaw's sprite {@code mcwroofs:block/<path>_gutter};
     * null for ids outside the {@code minecraft} namespace.
     */
    @Nullable
    public static ResourceLocation macawGutterSprite(@Nullable ResourceLocation dye) {
        // Example: minecraft:red maps to mcwroofs:block/red_gutter, while any id in another
        // namespace gives null and so falls back to the undyed sprite.
        if (dye == null || !"minecraft".equals(dye.getNamespace())) {
            return null;
        }
        return ResourceLocation.fromNamespaceAndPath("mcwroofs",
                "block/" + dye.getPath() + "_gutter");
    }

    private static boolean isUndyedGutter(TextureAtlasSprite sprite) {
        ResourceLocation contents = sprite.contents().name();
        String path = contents.getPath();
        // A dyed path such as block/red_gutter does not match, since it ends in _gutter rather
        // than /gutter, so only undyed-looking gutter sprites count.
        return contents.equals(UNDYED)
                || path.equals("block/gutter")
                || path.endsWith("/gutter")
                || path.equals("gutter");
    }

    private static boolean isWaterOrAir(TextureAtlasSprite sprite) {
        String path = sprite.contents().name().getPath();
        // The suffix checks also catch these names under deeper folders, such as a
        // namespace-specific block/fluid/water_still.
        return WATER_PATHS.contains(path)
                || path.endsWith("/water_still")
                || path.endsWith("/water_gutter")
                || path.endsWith("/air");
    }

    private static BakedQuad retargetQuad(BakedQuad quad, TextureAtlasSprite from,
                                          TextureAtlasSprite to, int tint) {
        // Works on a copy so the parent's quad, which may be reused elsewhere, keeps its original
        // UVs.
        int[] vertices = quad.getVertices().clone();
        // Vertex size is in bytes, so dividing by 4 gives ints per vertex: 32 bytes in BLOCK gives
        // a stride of 8, putting vertex 2's U at 2*8+4 = 20.
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / 4;
        for (int v = 0; v < 4; v++) {
            int uvIndex = v * stride + UV_OFFSET;
            float u = Float.intBitsToFloat(vertices[uvIndex]);
            float vCoord = Float.intBitsToFloat(vertices[uvIndex + 1]);
            // Turns the atlas UV into a 0–1 position inside the source sprite, then maps it into
            // the target: with source U 0.25–0.5 and u = 0.375, su = 0.5, and a target spanning
            // 0.75–0.8 gives 0.775.
            float su = unlerp(from.getU0(), from.getU1(), u);
            float sv = unlerp(from.getV0(), from.getV1(), vCoord);
            vertices[uvIndex] = Float.floatToRawIntBits(lerp(to.getU0(), to.getU1(), su));
            vertices[uvIndex + 1] = Float.floatToRawIntBits(lerp(to.getV0(), to.getV1(), sv));
        }
        // The new quad carries the target sprite and the chosen tint, while face direction and
        // shading come from the original.
        return new BakedQuad(vertices, tint, quad.getDirection(), to, quad.isShade());
    }

    private static BakedQuad withTint(BakedQuad quad, int tint) {
        // Returns the same instance when the tint already matches, so no vertex copy is made.
        if (quad.getTintIndex() == tint) {
            return quad;
        }
        return new BakedQuad(quad.getVertices().clone(), tint, quad.getDirection(),
                quad.getSprite(), quad.isShade());
    }

    private static float unlerp(float min, float max, float value) {
        float span = max - min;
        // A zero-width range yields 0, which places the coordinate on the target's minimum edge.
        return span == 0f ? 0f : (value - min) / span;
    }

    private static float lerp(float min, float max, float t) {
        return min + (max - min) * t;
    }

    @Nullable
    private static TextureAtlasSprite atlasSpriteExact(ResourceLocation id) {
        // The atlas lookup hands back a placeholder for unknown ids, so a sprite counts only if
        // its name equals the requested id and its path does not contain "missing"; otherwise this
        // returns null, which callers treat as absent.
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(BLOCKS_ATLAS).apply(id);
        return sprite != null && sprite.contents().name().equals(id) && !sprite.contents().name().getPath().contains("missing")
                ? sprite
                : null;
    }

    @Override
    public boolean useAmbientOcclusion() {
        return parent.useAmbientOcclusion();
    }

    @Override
    public boolean isGui3d() {
        // Reported as 3D for GUI rendering regardless of the parent.
        return true;
    }

    @Override
    public boolean usesBlockLight() {
        return parent.usesBlockLight();
    }

    public boolean isCustomRenderer() {
        return false;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return parent.getParticleIcon();
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        // Uses the same dyed-then-undyed order as remapAll, but tries the undyed sprite only when
        // a dye is set, so an undyed block keeps the parent's particle.
        ResourceLocation dye = data.get(WoodModelData.DYE);
        ResourceLocation macawId = macawGutterSprite(dye);
        TextureAtlasSprite sprite = macawId == null ? null : atlasSpriteExact(macawId);
        if (sprite == null && dye != null) {
            sprite = atlasSpriteExact(UNDYED);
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

    public BakedModel applyTransform(ItemDisplayContext ctx, PoseStack poseStack, boolean applyLeftHandTransform) {
        // Applies the parent's transform for this display context to the pose stack, then returns
        // this wrapper so the dye-aware quads are drawn rather than the parent's.
        getTransforms().getTransform(ctx).apply(applyLeftHandTransform, poseStack);
        return this;
    }

    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        // Every block state renders in the cutout chunk layer.
        return ChunkRenderTypeSet.of(RenderType.cutout());
    }

    public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
        return List.of(Sheets.cutoutBlockSheet());
    }

    /**
     * Item rendering: wraps this model with the stack's dye from {@link ModDataComponents#DYE},
     * or renders this model directly when the stack has no dye.
     */
    public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        // A new ItemDyeModel is created on each call; it shares this model's per-dye quad cache.
        ResourceLocation dye = stack.get(ModDataComponents.DYE.get());
        if (dye == null) {
            return List.of(this);
        }
        return List.of(new ItemDyeModel(this, dye));
    }

    /** Item view of the owner model with a fixed dye. */
    private static final class ItemDyeModel implements IDynamicBakedModel {

        private final GutterRemappingModel owner;
        private final ResourceLocation dye;

        private ItemDyeModel(GutterRemappingModel owner, ResourceLocation dye) {
            this.owner = owner;
            this.dye = dye;
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                        RandomSource rand, ModelData data, @Nullable RenderType renderType) {
            // Passes the fixed dye where the block path would read ModelData, so item quads get
            // the same remapping and caching.
            return owner.remapped(dye, state, side, rand, data, renderType);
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

        public boolean isCustomRenderer() {
            return false;
        }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            // Wraps the fixed dye in ModelData so the item particle follows the owner's dye
            // fallback.
            return owner.getParticleIcon(ModelData.builder()
                    .with(WoodModelData.DYE, dye)
                    .build());
        }

        @Override
        public ItemTransforms getTransforms() {
            return owner.getTransforms();
        }

        @Override
        public ItemOverrides getOverrides() {
            return owner.getOverrides();
        }

        public BakedModel applyTransform(ItemDisplayContext ctx, PoseStack poseStack,
                                         boolean applyLeftHandTransform) {
            // Returns this wrapper, not the owner, so the dye stays applied after the transform.
            getTransforms().getTransform(ctx).apply(applyLeftHandTransform, poseStack);
            return this;
        }

        public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
            return ChunkRenderTypeSet.of(RenderType.cutout());
        }

        public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
            return List.of(Sheets.cutoutBlockSheet());
        }
    }
}
