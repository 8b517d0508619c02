/*
 * Retextures a wrapped stone model by moving every face's UVs from its original sprite onto the
 * template sprite for a chipped stone kind. The kind for blocks is read from model data under
 * WoodModelData.CHIPPED_KIND, with stone_mini_tiles as the default. For items, the kind comes from
 * the stack's data component and is pinned by ItemKindModel. Quads fetched from the parent pass
 * through remapped, which caches the side-independent list per kind, and then through remapAll and
 * retargetQuad for the per-vertex UV rescale. Most of the remaining model properties come straight
 * from the parent.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.stone.ChippedStoneKinds;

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
 * Plain chipped-stone variants: retargets the parent model's faces to the
 * block's kind texture. Block entities take the kind via {@code CHIPPED_KIND}
 * model data, and the item wraps the same model in {@link ItemKindModel},
 * which pins the kind via model data. Each face's UVs are remapped from its
 * original sprite onto the kind sprite.
 */
public class ChippedStoneRemappingModel implements IDynamicBakedModel {

    /**
     * Int offset of U within one DefaultVertexFormat.BLOCK vertex, after three position floats and
     * one colour int; V is the next int.
     */
    private static final int UV_OFFSET = 4;

    private static final ResourceLocation BLOCKS_ATLAS = TextureAtlas.LOCATION_BLOCKS;

    private final BakedModel parent;
    /**
     * Cache of side == null results keyed only by kind: computeIfAbsent fills it on the first call
     * per kind and returns the stored list from then on, regardless of state or data.
     */
    private final Map<String, List<BakedQuad>> cache = new ConcurrentHashMap<>();

    public ChippedStoneRemappingModel(BakedModel parent) {
        this.parent = parent;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
            ModelData data, @Nullable RenderType renderType) {
        String kind = data.get(WoodModelData.CHIPPED_KIND);
        // Missing or empty kind uses stone_mini_tiles, the same default as
        // getParticleIcon(ModelData) and getRenderPasses.
        if (kind == null || kind.isEmpty()) kind = "stone_mini_tiles";
        return remapped(kind, state, side, rand, data, renderType);
    }

    private List<BakedQuad> remapped(String kind, @Nullable BlockState state, @Nullable Direction side,
            RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        // The null render type is tried first; the supplied type is queried only if that list is
        // empty and the type is non-null.
        List<BakedQuad> quads = parent.getQuads(state, side, rand, data, null);
        if (quads.isEmpty() && renderType != null) {
            quads = parent.getQuads(state, side, rand, data, renderType);
        }
        // Only the general list is cached; per-side lists are remapped fresh each time.
        if (side == null) {
            final List<BakedQuad> base = quads;
            return cache.computeIfAbsent(kind, k -> remapAll(base, k));
        }
        return remapAll(quads, kind);
    }

    private List<BakedQuad> remapAll(List<BakedQuad> quads, String kind) {
        TextureAtlasSprite target = templateSprite(kind);
        // Without a usable template, the parent's list is returned unchanged.
        if (target == null) return quads;
        List<BakedQuad> out = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) {
            TextureAtlasSprite source = quad.getSprite();
            // Skips copying when the quad has no sprite or already points at the target.
            if (source != null && source != target) {
                out.add(retargetQuad(quad, source, target));
            } else {
                out.add(quad);
            }
        }
        return out;
    }

    private static BakedQuad retargetQuad(BakedQuad quad, TextureAtlasSprite source, TextureAtlasSprite target) {
        // Works on a copy so the parent's quad data is not rewritten.
        int[] vertices = quad.getVertices().clone();
        // Bytes per vertex over 4 is ints per vertex. With 8 ints, vertex 3's U is at 3 * 8 + 4 =
        // 28 and its V at 29.
        int vertexSize = DefaultVertexFormat.BLOCK.getVertexSize() / 4;
        for (int i = 0; i < 4; i++) {
            int o = i * vertexSize + UV_OFFSET;
            float u = Float.intBitsToFloat(vertices[o]);
            float v = Float.intBitsToFloat(vertices[o + 1]);
            // Worked case: source V0 0.5, V1 0.75, v 0.625 gives fv 0.5, and target V0 0.0, V1
            // 0.25 turns that into 0.125.
            float fu = unlerp(source.getU0(), source.getU1(), u);
            float fv = unlerp(source.getV0(), source.getV1(), v);
            vertices[o] = Float.floatToRawIntBits(lerp(target.getU0(), target.getU1(), fu));
            vertices[o + 1] = Float.floatToRawIntBits(lerp(target.getV0(), target.getV1(), fv));
        }
        // The new quad names target as its sprite while keeping tint, direction and shading.
        return new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(), target, quad.isShade());
    }

    private static float unlerp(float lo, float hi, float value) {
        float span = hi - lo;
        // Guards a degenerate sprite edge: it returns 0 rather than dividing by zero.
        return span == 0F ? 0F : (value - lo) / span;
    }

    private static float lerp(float lo, float hi, float t) {
        return lo + (hi - lo) * t;
    }

    @Nullable
    private static TextureAtlasSprite templateSprite(String kind) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                "nbtcompat", ChippedStoneKinds.templatePath(kind));
        TextureAtlasSprite sprite = Minecraft.getInstance().getModelManager()
                .getAtlas(BLOCKS_ATLAS).getSprite(id);
        // Treats the atlas's missing-texture placeholder, spotted by "missing" in its name path,
        // as no sprite, so callers fall back to parent data.
        return sprite != null && !sprite.contents().name().getPath().contains("missing") ? sprite : null;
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
        String kind = data.get(WoodModelData.CHIPPED_KIND);
        // A null or empty kind falls back to stone_mini_tiles, the same default the quads use.
        if (kind == null || kind.isEmpty()) kind = "stone_mini_tiles";
        TextureAtlasSprite sprite = templateSprite(kind);
        // When the kind has no template in the atlas, the parent's model-data particle sprite is
        // used.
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
    public BakedModel applyTransform(ItemDisplayContext cameraTransformType, PoseStack poseStack, boolean applyLeftHandTransform) {
        // Transforms the pose using the parent's settings but returns this, keeping the remapped
        // quads in use.
        getTransforms().getTransform(cameraTransformType).apply(applyLeftHandTransform, poseStack);
        return this;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        // Block layer is fixed to solid, while items use the cutout block sheet below.
        return ChunkRenderTypeSet.of(RenderType.solid());
    }

    @Override
    public List<RenderType> getRenderTypes(ItemStack itemStack, boolean fabulous) {
        return List.of(Sheets.cutoutBlockSheet());
    }

    /** Render the item through a per-kind submodel so it carries the kind. */
    @Override
    public List<BakedModel> getRenderPasses(ItemStack itemStack, boolean fabulous) {
        // Reads the kind from the item stack; an empty or absent value becomes stone_mini_tiles.
        String kind = itemStack.get(ModDataComponents.CHIPPED_KIND.get());
        if (kind == null || kind.isEmpty()) kind = "stone_mini_tiles";
        return List.of(new ItemKindModel(this, kind));
    }

    /** Pins quads to one kind; used to render the item per kind. */
    private static final class ItemKindModel implements IDynamicBakedModel {

        private final ChippedStoneRemappingModel owner;
        private final String kind;

        private ItemKindModel(ChippedStoneRemappingModel owner, String kind) {
            this.owner = owner;
            this.kind = kind;
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                ModelData data, @Nullable RenderType renderType) {
            // Derives a copy of the incoming data with the pinned kind replacing any existing
            // CHIPPED_KIND entry.
            ModelData withKind = data.derive().with(WoodModelData.CHIPPED_KIND, kind).build();
            // Goes through the owner's getQuads, so the owner's fallback, caching and remapping
            // all apply.
            return owner.getQuads(state, side, rand, withKind, renderType);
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
            TextureAtlasSprite sprite = templateSprite(kind);
            // Falls back to the owner's wrapped parent particle sprite when the pinned kind has no
            // template.
            return sprite != null ? sprite : owner.parent.getParticleIcon();
        }

        @Override
        public ItemTransforms getTransforms() {
            return owner.getTransforms();
        }

        @Override
        public ItemOverrides getOverrides() {
            // Returns no overrides, so the parent's overrides are never consulted for this
            // submodel.
            return ItemOverrides.EMPTY;
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext cameraTransformType, PoseStack poseStack, boolean applyLeftHandTransform) {
            owner.getTransforms().getTransform(cameraTransformType).apply(applyLeftHandTransform, poseStack);
            return this;
        }

        @Override
        public List<RenderType> getRenderTypes(ItemStack itemStack, boolean fabulous) {
            return owner.getRenderTypes(itemStack, fabulous);
        }

        @Override
        public List<BakedModel> getRenderPasses(ItemStack itemStack, boolean fabulous) {
            // Renders as its own single pass without re-reading the stack.
            return List.of(this);
        }
    }
}
