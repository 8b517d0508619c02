/*
 * Wraps a baked planks model and rewrites its quads so that each face samples a per-kind template
 * sprite in the block atlas instead of its original sprite. getQuads resolves the kind from model
 * data and hands it to remapped, which fetches the parent's quads. remapAll and retargetQuad then
 * rescale every vertex UV from the source sprite's rectangle onto the template's rectangle.
 * Side-independent quads are stored in a per-instance map keyed by kind, while per-side quads are
 * rebuilt on each call. For items, getRenderPasses reads the kind from the stack and returns an
 * ItemKindModel, which injects that kind into the model data before delegating back to the outer
 * getQuads.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.ChippedPlanksKinds;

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
 * Retargets the chipped-planks block (and item) quads to the chipped template
 * texture for the resolved {@link WoodModelData#CHIPPED_KIND}: block entities
 * supply the kind via model data, and the item picks a per-kind submodel.
 * Each face's UVs are remapped from its original sprite onto the template sprite.
 */
public class ChippedPlanksRemappingModel implements IDynamicBakedModel {

    /**
     * Int index of U inside one DefaultVertexFormat.BLOCK vertex, which holds three position
     * floats and one packed colour int before its UV; V sits at UV_OFFSET + 1.
     */
    private static final int UV_OFFSET = 4;

    private static final ResourceLocation BLOCKS_ATLAS = TextureAtlas.LOCATION_BLOCKS;

    private final BakedModel parent;
    /**
     * Holds remapped side == null quads keyed by kind alone. computeIfAbsent builds a kind's list
     * once, and later calls with that kind get that same list whatever state or data they pass.
     */
    private final Map<String, List<BakedQuad>> cache = new ConcurrentHashMap<>();

    public ChippedPlanksRemappingModel(BakedModel parent) {
        this.parent = parent;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
            ModelData data, @Nullable RenderType renderType) {
        // An absent or empty kind falls back to vertical_planks, matching
        // getParticleIcon(ModelData) and getRenderPasses.
        String kind = data.get(WoodModelData.CHIPPED_KIND);
        if (kind == null || kind.isEmpty()) kind = "vertical_planks";
        return remapped(kind, state, side, rand, data, renderType);
    }

    private List<BakedQuad> remapped(String kind, @Nullable BlockState state, @Nullable Direction side,
            RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        // Asks the parent with a null render type first, and asks again with the given type only
        // when that returns nothing and a type was supplied.
        List<BakedQuad> quads = parent.getQuads(state, side, rand, data, null);
        if (quads.isEmpty() && renderType != null) {
            quads = parent.getQuads(state, side, rand, data, renderType);
        }
        if (side == null) {
            // Copies quads into an effectively final local so the computeIfAbsent lambda can
            // capture it.
            final List<BakedQuad> base = quads;
            return cache.computeIfAbsent(kind, k -> remapAll(base, k));
        }
        return remapAll(quads, kind);
    }

    /**
     * Returns the input list itself when the kind has no usable template; otherwise it returns a
     * new list of the same size and order.
     */
    private List<BakedQuad> remapAll(List<BakedQuad> quads, String kind) {
        TextureAtlasSprite target = templateSprite(kind);
        if (target == null) return quads;
        List<BakedQuad> out = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) {
            TextureAtlasSprite source = quad.getSprite();
            // Quads with no sprite, or already on the target, are kept as the same object.
            if (source != null && source != target) {
                out.add(retargetQuad(quad, source, target));
            } else {
                out.add(quad);
            }
        }
        return out;
    }

    private static BakedQuad retargetQuad(BakedQuad quad, TextureAtlasSprite source, TextureAtlasSprite target) {
        // Clones so the parent's baked quad keeps its original UVs.
        int[] vertices = quad.getVertices().clone();
        // Vertex size is in bytes, so dividing by 4 gives ints per vertex. For example, a 32-byte
        // vertex gives 8, so vertex 2's U is read at 2 * 8 + 4 = 20.
        int vertexSize = DefaultVertexFormat.BLOCK.getVertexSize() / 4;
        for (int i = 0; i < 4; i++) {
            int o = i * vertexSize + UV_OFFSET;
            float u = Float.intBitsToFloat(vertices[o]);
            float v = Float.intBitsToFloat(vertices[o + 1]);
            // Turns the atlas UV into a fraction of the source sprite and maps it onto the target.
            // For example, source U0 0.25, U1 0.5 and u 0.3125 give fu 0.25, which target U0 0.75,
            // U1 1.0 turn into 0.8125.
            float fu = unlerp(source.getU0(), source.getU1(), u);
            float fv = unlerp(source.getV0(), source.getV1(), v);
            vertices[o] = Float.floatToRawIntBits(lerp(target.getU0(), target.getU1(), fu));
            vertices[o + 1] = Float.floatToRawIntBits(lerp(target.getV0(), target.getV1(), fv));
        }
        // Records target as the quad's sprite, so remapAll on this quad again sees source ==
        // target and keeps it.
        return new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(), target, quad.isShade());
    }

    private static float unlerp(float lo, float hi, float value) {
        float span = hi - lo;
        // A zero-width span returns 0 instead of dividing, which lerp maps to the target's lo
        // edge.
        return span == 0F ? 0F : (value - lo) / span;
    }

    private static float lerp(float lo, float hi, float t) {
        return lo + (hi - lo) * t;
    }

    @Nullable
    private static TextureAtlasSprite templateSprite(String kind) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                "nbtcompat", ChippedPlanksKinds.templatePath(kind));
        TextureAtlasSprite sprite = Minecraft.getInstance().getModelManager()
                .getAtlas(BLOCKS_ATLAS).getSprite(id);
        // TextureAtlas.getSprite hands back the missing-texture sprite for unknown ids, so a name
        // path containing "missing" counts as absent and returns null.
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
        // A null or empty kind falls back to vertical_planks, the same default the quads use.
        if (kind == null || kind.isEmpty()) kind = "vertical_planks";
        TextureAtlasSprite sprite = templateSprite(kind);
        // Uses the parent's particle sprite when the kind has no template in the atlas.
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
        // Applies the parent's transform for this context, but returns this rather than the parent
        // so the remapped quads are what get drawn.
        getTransforms().getTransform(cameraTransformType).apply(applyLeftHandTransform, poseStack);
        return this;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        // Blocks always render on the solid layer, whatever the parent reports.
        return ChunkRenderTypeSet.of(RenderType.solid());
    }

    @Override
    public List<RenderType> getRenderTypes(ItemStack itemStack, boolean fabulous) {
        return List.of(Sheets.cutoutBlockSheet());
    }

    /** Render the item through a per-kind submodel so it carries the kind. */
    @Override
    public List<BakedModel> getRenderPasses(ItemStack itemStack, boolean fabulous) {
        // Item kind comes from the stack's data component; an absent or empty value gets the same
        // default as getQuads.
        String kind = itemStack.get(ModDataComponents.CHIPPED_KIND.get());
        if (kind == null || kind.isEmpty()) kind = "vertical_planks";
        // Builds a fresh submodel on each call; it keeps no quads of its own.
        return List.of(new ItemKindModel(this, kind));
    }

    /** Pins quads to one kind; used to render the item per kind. */
    private static final class ItemKindModel implements IDynamicBakedModel {

        private final ChippedPlanksRemappingModel owner;
        private final String kind;

        private ItemKindModel(ChippedPlanksRemappingModel owner, String kind) {
            this.owner = owner;
            this.kind = kind;
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                ModelData data, @Nullable RenderType renderType) {
            // Overrides any CHIPPED_KIND already in the caller's data with the pinned kind, then
            // lets the outer getQuads fetch and remap.
            return owner.getQuads(state, side, rand, data.derive().with(WoodModelData.CHIPPED_KIND, kind).build(), renderType);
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
            // Reaches the wrapped parent directly through owner when the pinned kind has no
            // template.
            return sprite != null ? sprite : owner.parent.getParticleIcon();
        }

        @Override
        public ItemTransforms getTransforms() {
            return owner.getTransforms();
        }

        @Override
        public ItemOverrides getOverrides() {
            // EMPTY keeps the parent's overrides off the pinned submodel.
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
            // Returns itself as its only pass, so it never re-reads the stack or wraps itself
            // again.
            return List.of(this);
        }
    }
}
