/*
 * Wraps an awning's baked model and rewrites its quads so that template (red) wool faces show the
 * chosen dye's vanilla wool sprite. Block rendering reads the dye from model data. Item rendering
 * reads it from the stack's dye component through a per-stack ItemDyeModel pass. Both paths end in
 * remapped, which fetches the parent's quads and passes them to remapAll. Sprites are resolved
 * from the block atlas by exact name, with tinted white wool as the fallback. Quad lists for the
 * unculled side are memoised per dye in a concurrent map.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.nathan.nbtcompat.block.AwningDye;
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
 * Retargets the dye-template wool quads of awning models to the selected dye's wool.
 *
 * <p>A dye-template quad is remapped onto the selected dye's wool sprite without a tint. If that
 * sprite is missing, white wool is used instead with tint index 0. White wool and unrelated
 * sprites are left as they are.</p>
 */
public class AwningRemappingModel implements IDynamicBakedModel {
    /**
     * Int offset of U inside one vertex of the BLOCK format: three position floats and one packed
     * colour int come first, so U sits at index 4 and V at index 5.
     */
    private static final int UV_OFFSET = 4;
    /**
     * Tint index given to quads that fall back to white wool, so the renderer colours them.
     */
    private static final int TINT = 0;
    /**
     * Marks a quad as untinted; used when the dye's own wool sprite is found.
     */
    private static final int NO_TINT = -1;
    private static final ResourceLocation BLOCKS_ATLAS = TextureAtlas.LOCATION_BLOCKS;

    private final BakedModel parent;
    /**
     * Remapped unculled quads keyed only by the dye string, so the first list computed for a dye
     * is reused on every later side-null call with that dye, whatever the state or layer.
     */
    private final Map<String, List<BakedQuad>> cache = new ConcurrentHashMap<>();

    public AwningRemappingModel(BakedModel parent) {
        this.parent = parent;
    }

    public BakedModel getParent() { return parent; }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                    RandomSource rand, ModelData data, @Nullable RenderType layer) {
        // Block path: the dye comes from model data and falls back to the default dye when absent.
        ResourceLocation dye = data.get(WoodModelData.DYE);
        if (dye == null) dye = AwningDye.DEFAULT;
        return remapped(dye, state, side, rand, data, layer);
    }

    private List<BakedQuad> remapped(ResourceLocation dye, @Nullable BlockState state, @Nullable Direction side,
                                     RandomSource rand, ModelData data, @Nullable RenderType layer) {
        // Parent quads are first requested without a layer; the layer-specific request is tried
        // only when that returns nothing and a layer was given.
        List<BakedQuad> base = parent.getQuads(state, side, rand, data, null);
        if (base.isEmpty() && layer != null) base = parent.getQuads(state, side, rand, data, layer);
        // The default dye keeps the parent's quads.
        if (AwningDye.DEFAULT.equals(dye) && macawWool(dye) != null) return base;
        // Effectively final copy so the lambda below can capture it.
        List<BakedQuad> quads = base;
        // Only the unculled (side == null) list is cached; culled faces are remapped on every
        // call.
        if (side == null) {
            return cache.computeIfAbsent(dye.toString(), k -> remapAll(quads, dye));
        }
        return remapAll(quads, dye);
    }

    private List<BakedQuad> remapAll(List<BakedQuad> src, ResourceLocation dye) {
        // Target choice is the dye's vanilla wool sprite, else white wool with a tint; if neither
        // resolves, the source quads are returned untouched. E.g. minecraft:blue resolves
        // minecraft:block/blue_wool with tint -1, while a non-minecraft dye gets white wool with
        // tint 0.
        ResourceLocation macaw = macawWool(dye);
        TextureAtlasSprite target = macaw == null ? null : atlasSpriteExact(macaw);
        boolean missingTarget = target == null;
        if (missingTarget) target = atlasSpriteExact(AwningDye.WHITE_WOOL);
        if (target == null) return src;
        int targetTint = missingTarget ? TINT : NO_TINT;

        List<BakedQuad> out = new ArrayList<>(src.size());
        for (BakedQuad q : src) {
            TextureAtlasSprite source = q.getSprite();
            // White wool is tested before template wool, so a quad already on white wool keeps its
            // UVs and its tint.
            if (source == null || isWhiteWool(source)) {
                out.add(q);
            } else if (isTemplateDyeWool(source)) {
                // Template faces get the target sprite's UVs and the chosen tint index.
                out.add(retargetQuad(q, source, target, targetTint));
            } else if (source == target) {
                // The selected wool needs no UV change; only its tint index is adjusted.
                out.add(withTint(q, targetTint));
            } else {
                out.add(q); // unrelated sprites pass through unchanged.
            }
        }
        return out;
    }

    @Nullable
    public static ResourceLocation macawWool(@Nullable ResourceLocation dye) {
        // Only vanilla-namespace dyes map to a wool id, built as block/<path>_wool. E.g.
        // minecraft:lime becomes minecraft:block/lime_wool, while null or any other namespace
        // yields null.
        if (dye == null || !"minecraft".equals(dye.getNamespace())) return null;
        return ResourceLocation.withDefaultNamespace("block/" + dye.getPath() + "_wool");
    }

    /**
     * A sprite counts as template wool when it is TEMPLATE_WOOL or has a red_wool path in any
     * namespace.
     */
    private static boolean isTemplateDyeWool(TextureAtlasSprite sprite) {
        ResourceLocation name = sprite.contents().name();
        String path = name.getPath();
        return name.equals(AwningDye.TEMPLATE_WOOL)
            || path.equals("block/red_wool") || path.endsWith("/red_wool") || path.equals("red_wool");
    }

    /**
     * Mirrors the template test for white wool; quads matching it are never retargeted.
     */
    private static boolean isWhiteWool(TextureAtlasSprite sprite) {
        ResourceLocation name = sprite.contents().name();
        String path = name.getPath();
        return name.equals(AwningDye.WHITE_WOOL)
            || path.equals("block/white_wool") || path.endsWith("/white_wool") || path.equals("white_wool");
    }

    private static BakedQuad retargetQuad(BakedQuad quad, TextureAtlasSprite from,
                                          TextureAtlasSprite to, int tintIndex) {
        // Vertex data is cloned so the parent's quad is never modified.
        int[] verts = quad.getVertices().clone();
        // Vertex size is in bytes, so dividing by 4 gives the per-vertex stride in ints.
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / 4;
        // A baked quad holds four vertices.
        for (int v = 0; v < 4; v++) {
            int base = v * stride + UV_OFFSET;
            float u = Float.intBitsToFloat(verts[base]);
            float vv = Float.intBitsToFloat(verts[base + 1]);
            // Convert against the source quad atlas bounds, then scale into the target's bounds.
            float atlasU = unlerp(from.getU0(), from.getU1(), u);
            float atlasV = unlerp(from.getV0(), from.getV1(), vv);
            // Example: a source U span of 0.25–0.5 with u = 0.375 gives fraction 0.5, and a target
            // span of 0.5–0.75 then yields 0.625.
            verts[base] = Float.floatToRawIntBits(lerp(to.getU0(), to.getU1(), atlasU));
            verts[base + 1] = Float.floatToRawIntBits(lerp(to.getV0(), to.getV1(), atlasV));
        }
        // The new quad records the target sprite, so later sprite checks on it see the new
        // texture.
        return new BakedQuad(verts, tintIndex, quad.getDirection(), to, quad.isShade());
    }

    private static BakedQuad withTint(BakedQuad quad, int tintIndex) {
        // Reuses the quad when its tint already matches, avoiding a copy.
        if (quad.getTintIndex() == tintIndex) return quad;
        return new BakedQuad(quad.getVertices().clone(), tintIndex, quad.getDirection(),
            quad.getSprite(), quad.isShade());
    }

    private static float unlerp(float min, float max, float value) {
        float range = max - min;
        // A zero-width span returns 0 instead of dividing by zero.
        return range == 0f ? 0f : (value - min) / range;
    }

    private static float lerp(float min, float max, float fraction) {
        return min + (max - min) * fraction;
    }

    @Nullable
    private static TextureAtlasSprite atlasSpriteExact(ResourceLocation id) {
        // The atlas hands back its missing-texture sprite for unknown ids. The result is therefore
        // accepted only when its name equals the request and does not contain "missing"; otherwise
        // null tells the caller to fall back.
        TextureAtlasSprite s = Minecraft.getInstance().getTextureAtlas(BLOCKS_ATLAS).apply(id);
        return (s != null && s.contents().name().equals(id) && !s.contents().name().getPath().contains("missing")) ? s : null;
    }

    @Override public boolean useAmbientOcclusion() { return parent.useAmbientOcclusion(); }
    @Override public boolean isGui3d() { return true; }
    @Override public boolean usesBlockLight() { return parent.usesBlockLight(); }
    @Override public boolean isCustomRenderer() { return false; }
    @Override public TextureAtlasSprite getParticleIcon() { return parent.getParticleIcon(); }
    /**
     * The particle sprite follows a chain like the quads' chain: dye wool, then white wool, then
     * template wool, then the parent's icon.
     */
    @Override public TextureAtlasSprite getParticleIcon(ModelData data) {
        ResourceLocation dye = data.get(WoodModelData.DYE);
        if (dye == null) dye = AwningDye.DEFAULT;
        ResourceLocation macaw = macawWool(dye);
        TextureAtlasSprite s = macaw == null ? null : atlasSpriteExact(macaw);
        if (s == null) s = atlasSpriteExact(AwningDye.WHITE_WOOL);
        if (s == null) s = atlasSpriteExact(AwningDye.TEMPLATE_WOOL);
        return s != null ? s : parent.getParticleIcon(data);
    }
    @Override public ItemTransforms getTransforms() { return parent.getTransforms(); }
    @Override public ItemOverrides getOverrides() { return parent.getOverrides(); }

    @Override
    public BakedModel applyTransform(ItemDisplayContext ctx, PoseStack poseStack, boolean leftHand) {
        // Applies the parent's display transform for the context and returns this model, so
        // rendering keeps using the remapped quads.
        this.getTransforms().getTransform(ctx).apply(leftHand, poseStack);
        return this;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        // Cutout is returned for every state, so all remapped quads render in one layer.
        return ChunkRenderTypeSet.of(RenderType.cutout());
    }

    @Override
    public List<RenderType> getRenderTypes(ItemStack itemStack, boolean fabulous) {
        return List.of(Sheets.cutoutBlockSheet());
    }

    @Override
    public List<BakedModel> getRenderPasses(ItemStack itemStack, boolean fabulous) {
        // Item path: the dye comes from the stack's data component, with the same default as the
        // block path.
        ResourceLocation dye = itemStack.get(ModDataComponents.DYE.get());
        if (dye == null) dye = AwningDye.DEFAULT;
        // A single pass pinned to that dye, so item quads depend on the stack rather than on model
        // data.
        return List.of(new ItemDyeModel(this, dye));
    }

    /**
     * Item render pass that delegates queries to the owner but feeds remapped its fixed dye,
     * ignoring any dye in the model data it receives.
     */
    private static final class ItemDyeModel implements IDynamicBakedModel {
        private final AwningRemappingModel owner;
        private final ResourceLocation dye;

        private ItemDyeModel(AwningRemappingModel owner, ResourceLocation dye) {
            this.owner = owner;
            this.dye = dye;
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                        RandomSource rand, ModelData data, @Nullable RenderType layer) {
            return owner.remapped(dye, state, side, rand, data, layer);
        }

        @Override public boolean useAmbientOcclusion() { return owner.useAmbientOcclusion(); }
        @Override public boolean isGui3d() { return true; }
        @Override public boolean usesBlockLight() { return owner.usesBlockLight(); }
        @Override public boolean isCustomRenderer() { return false; }
        @Override public TextureAtlasSprite getParticleIcon() {
            // Builds model data carrying the pinned dye so the owner's particle lookup picks the
            // matching wool.
            return owner.getParticleIcon(ModelData.builder().with(WoodModelData.DYE, dye).build());
        }
        @Override public ItemTransforms getTransforms() { return owner.getTransforms(); }
        @Override public ItemOverrides getOverrides() { return owner.getOverrides(); }

        @Override
        public BakedModel applyTransform(ItemDisplayContext ctx, PoseStack poseStack, boolean leftHand) {
            // Returns this wrapper rather than the owner, so the pinned dye survives the transform
            // step.
            this.getTransforms().getTransform(ctx).apply(leftHand, poseStack);
            return this;
        }

        @Override
        public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
            return ChunkRenderTypeSet.of(RenderType.cutout());
        }

        @Override
        public List<RenderType> getRenderTypes(ItemStack itemStack, boolean fabulous) {
            return List.of(Sheets.cutoutBlockSheet());
        }
    }
}
