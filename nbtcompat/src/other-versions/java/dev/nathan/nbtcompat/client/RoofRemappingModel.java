/*
 * Wraps a baked roof model and, on each quad request, swaps the sprite and UVs of selected faces:
 * oak log faces move to a texture resolved from the model data's source id, or, for stone or tile
 * sources, to grayscale cobblestone or roof tile textures tagged with tint index 0 so the colour
 * handler can tint them. getQuads reads the source and stone flag, remapped fetches the parent's
 * quads and caches unculled results, remapAll picks the target sprite and tint, and retargetQuad
 * rescales each UV from the old sprite's atlas region to the new one. Items go through
 * getRenderPasses, which wraps this model in ItemSourceModel to copy the stack's components into
 * model data before delegating back here. Sprite lookups go through Minecraft.getInstance(), so
 * every quad and particle request needs the client's block atlas and model shaper ready.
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
 * Wraps a roof model and retargets the sprites of its oak log faces to the resolved source texture.
 *
 * <p>Roof tile and cobblestone faces are also retargeted when the tile or stone texture is active.
 */
public class RoofRemappingModel implements IDynamicBakedModel {
    /** Int offset of the UV pair within each vertex. */
    private static final int UV_OFFSET = 4;
    /** Tint index read by {@code DyedWoodColors}. */
    private static final int TINT = 0;
    /**
     * Tint index -1 marks a quad as untinted, used for sources that keep their own texture colour.
     */
    private static final int NO_TINT = -1;
    private static final ResourceLocation BLOCKS_ATLAS = TextureAtlas.LOCATION_BLOCKS;
    private static final ResourceLocation ROOF_TILE_SPRITE =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "block/roof_tile");
    /** Vanilla cobblestone block texture, used for stone roofs. */
    private static final ResourceLocation COBBLESTONE_SPRITE =
            ResourceLocation.withDefaultNamespace("block/cobblestone");

    /**
     * The parent's quads and vertex arrays are only read; every changed quad gets a cloned vertex
     * array.
     */
    private final BakedModel parent;
    /**
     * Maps a key built from the source id and stone flag to the remapped unculled quad list; a
     * concurrent map lets concurrent callers share it.
     */
    private final Map<String, List<BakedQuad>> cache = new ConcurrentHashMap<>();

    public RoofRemappingModel(BakedModel parent) {
        this.parent = parent;
    }

    public BakedModel getParent() {
        return parent;
    }

    /**
     * Returns the parent's quads retargeted to the source given by {@link WoodModelData#SOURCE}.
     *
     * <p>When {@link WoodModelData#STONE} is set, the quads are retargeted to {@code block/cobblestone}
     * instead. The shared parent is never mutated.
     */
    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                                    ModelData extraData, @Nullable RenderType renderType) {
        // A missing source falls back to the default so plain roofs still get an oak-log retarget.
        ResourceLocation source = extraData.get(WoodModelData.SOURCE);
        if (source == null) source = VariantRoofBlockEntity.DEFAULT_SOURCE;
        // Only the presence of the stone entry matters here; its value is not read, and any stone
        // maps to the cobblestone texture.
        boolean stone = extraData.get(WoodModelData.STONE) != null;
        return remapped(source, stone, state, side, rand, extraData, renderType);
    }

    private List<BakedQuad> remapped(ResourceLocation source, boolean stone, @Nullable BlockState state,
                                     @Nullable Direction side, RandomSource rand,
                                     ModelData extraData, @Nullable RenderType renderType) {
        // The parent is asked with a null render type first; the real render type is used only
        // when that returns nothing.
        List<BakedQuad> base = parent.getQuads(state, side, rand, extraData, null);
        if (base.isEmpty() && renderType != null) {
            base = parent.getQuads(state, side, rand, extraData, renderType);
        }
        // Copied into a final local so the cache lambda below can capture it.
        final List<BakedQuad> quads = base;
        // Face-culled lists are remapped on every call and never cached.
        if (side != null) {
            return remapAll(quads, source, stone);
        }
        // Unculled quads are cached per source and stone flag.
        String key = source + (stone ? "#stone" : "");
        // For example source minecraft:spruce_log gives key "minecraft:spruce_log", or
        // "minecraft:spruce_log#stone" with the flag; the remap runs once per key, and later calls
        // return the stored list whatever state or render type they pass.
        return cache.computeIfAbsent(key, k -> remapAll(quads, source, stone));
    }

    private List<BakedQuad> remapAll(List<BakedQuad> quads, ResourceLocation source, boolean stone) {
        // Stone and tile targets are grayscale and take the tint; other sources keep their own colour.
        boolean tileSource = !stone && VariantRoofBlockEntity.TILE_SOURCE.equals(source);
        final TextureAtlasSprite target;
        final int tint;
        if (stone) {
            target = atlasSpriteExact(COBBLESTONE_SPRITE);
            tint = TINT;
        } else if (tileSource) {
            target = atlasSpriteExact(ROOF_TILE_SPRITE);
            tint = TINT;
        } else {
            target = resolveSourceSprite(source);
            tint = NO_TINT;
        }
        // With no resolvable target the parent's own list is returned as is.
        if (target == null) return quads; // fallback: render parent model untouched

        List<BakedQuad> out = new ArrayList<>(quads.size());
        for (BakedQuad q : quads) {
            TextureAtlasSprite sprite = q.getSprite();
            // Quads with no sprite and glass quads pass through unchanged in every mode.
            if (sprite == null || isGlassSprite(sprite)) {
                out.add(q); // glass is never retargeted
            } else if (sprite == target) {
                // Already the target sprite: only the tint index may need changing.
                out.add(withTint(q, tint));
            } else if (isOakLogSprite(sprite)
                    || (tileSource && isRoofTileSprite(sprite))
                    || (stone && isCobbleSprite(sprite))) {
                // Oak log faces are always retargeted; tile faces only in tile mode and
                // cobblestone faces only in stone mode, so those textures stay put otherwise.
                out.add(retargetQuad(q, sprite, target, tint));
            } else {
                out.add(q);
            }
        }
        return out;
    }

    /**
     * Moves a quad from one atlas sprite to another by keeping each vertex's relative position
     * inside the sprite and mapping it into the target's UV box.
     */
    private static BakedQuad retargetQuad(
            BakedQuad quad,
            TextureAtlasSprite from,
            TextureAtlasSprite to,
            int tint) {
        // The clone keeps the parent's vertex data unchanged.
        int[] vertices = quad.getVertices().clone();
        // The vertex size is given in bytes, so dividing by 4 yields ints per vertex; with the
        // block format that is 8, and UV_OFFSET 4 skips three position floats and one packed
        // colour int, so vertex 2's U sits at index 20.
        int vertexSize = DefaultVertexFormat.BLOCK.getVertexSize() / 4;

        for (int v = 0; v < 4; ++v) {
            int uvIndex = v * vertexSize + UV_OFFSET;
            float u = Float.intBitsToFloat(vertices[uvIndex]);
            float tv = Float.intBitsToFloat(vertices[uvIndex + 1]);
            // Example: from.U0 0.25, U1 0.5 and u 0.3125 give iu 0.25; with to.U0 0.5 and U1 0.75,
            // lerp writes 0.5625.
            float iu = unlerp(from.getU0(), from.getU1(), u);
            float iv = unlerp(from.getV0(), from.getV1(), tv);
            vertices[uvIndex] = Float.floatToRawIntBits(lerp(to.getU0(), to.getU1(), iu));
            vertices[uvIndex + 1] = Float.floatToRawIntBits(lerp(to.getV0(), to.getV1(), iv));
        }

        // Direction and shading carry over; the new sprite and tint replace the old ones.
        return new BakedQuad(vertices, tint, quad.getDirection(), to, quad.isShade());
    }

    private static BakedQuad withTint(BakedQuad quad, int tint) {
        // The same instance is returned when the tint already matches, avoiding a copy.
        if (quad.getTintIndex() == tint) return quad;
        return new BakedQuad(quad.getVertices().clone(), tint, quad.getDirection(), quad.getSprite(),
                quad.isShade());
    }

    private static float unlerp(float min, float max, float value) {
        float extent = max - min;
        // A zero-width sprite range returns 0 instead of dividing by zero and writing NaN UVs.
        return extent == 0.0F ? 0.0F : (value - min) / extent;
    }

    private static float lerp(float min, float max, float fraction) {
        return min + (max - min) * fraction;
    }

    private static boolean isOakLogSprite(TextureAtlasSprite sprite) {
        // Identity match against the vanilla oak log particle sprite comes first; the path checks
        // then catch oak_log textures in any namespace, but not names like stripped_oak_log.
        if (sprite == oakLogParticleSprite()) return true;
        String path = sprite.contents().name().getPath();
        return path.equals("block/oak_log") || path.endsWith("/oak_log") || path.equals("oak_log");
    }

    private static boolean isRoofTileSprite(TextureAtlasSprite sprite) {
        return sprite.contents().name().equals(ROOF_TILE_SPRITE);
    }

    /** Whether the sprite is a cobblestone texture. */
    private static boolean isCobbleSprite(TextureAtlasSprite sprite) {
        ResourceLocation name = sprite.contents().name();
        String path = name.getPath();
        // Matches cobblestone in any namespace; mossy_cobblestone does not match because the path
        // must be exactly cobblestone after a slash.
        return name.equals(COBBLESTONE_SPRITE) || path.equals("block/cobblestone")
                || path.endsWith("/cobblestone") || path.equals("cobblestone");
    }

    private static boolean isGlassSprite(TextureAtlasSprite sprite) {
        String path = sprite.contents().name().getPath();
        // Glass is matched by path alone, in any namespace.
        return path.equals("block/glass") || path.endsWith("/glass") || path.equals("glass");
    }

    @Nullable
    private static TextureAtlasSprite oakLogParticleSprite() {
        // Looks up the live particle sprite each call rather than holding one.
        Minecraft mc = Minecraft.getInstance();
        return mc.getBlockRenderer().getBlockModelShaper().getParticleIcon(Blocks.OAK_LOG.defaultBlockState());
    }

    /**
     * Resolves the sprite this source retargets oak log faces to.
     *
     * <p>Prefers the source block's particle texture; otherwise falls back to the exact
     * {@code block/<source path>} texture, then to {@code <source path>}. Returns null when no concrete
     * texture exists (caller keeps the parent model untouched).
     */
    @Nullable
    static TextureAtlasSprite resolveSourceSprite(ResourceLocation source) {
        // The tile source has no block behind it, so it maps straight to the roof tile sprite.
        if (VariantRoofBlockEntity.TILE_SOURCE.equals(source)) {
            return atlasSpriteExact(ROOF_TILE_SPRITE);
        }
        // An unknown id comes back as air from the block registry, hence the air check.
        Block block = BuiltInRegistries.BLOCK.get(source);
        if (block != null && block != Blocks.AIR) {
            TextureAtlasSprite particle = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper()
                    .getParticleIcon(block.defaultBlockState());
            if (particle != null && !isMissingSprite(particle)) {
                return particle;
            }
        }
        // Example: source minecraft:stripped_spruce_log first tries
        // minecraft:block/stripped_spruce_log, then minecraft:stripped_spruce_log.
        TextureAtlasSprite byPath = atlasSpriteExact(
                ResourceLocation.fromNamespaceAndPath(source.getNamespace(), "block/" + source.getPath()));
        if (byPath != null) return byPath;
        return atlasSpriteExact(ResourceLocation.fromNamespaceAndPath(source.getNamespace(), source.getPath()));
    }

    private static boolean isMissingSprite(TextureAtlasSprite sprite) {
        // Any sprite whose path contains "missing" counts as absent.
        return sprite.contents().name().getPath().contains("missing");
    }

    /** Exact atlas probe; returns null unless the atlas holds a sprite with exactly this name. */
    @Nullable
    private static TextureAtlasSprite atlasSpriteExact(ResourceLocation name) {
        // The atlas hands back its missing texture for unknown names, so the returned sprite's
        // name must equal the requested one.
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(BLOCKS_ATLAS)
                .apply(name);
        if (sprite == null || !sprite.contents().name().equals(name) || isMissingSprite(sprite)) {
            return null;
        }
        return sprite;
    }

    @Override public boolean useAmbientOcclusion() { return parent.useAmbientOcclusion(); }
    /**
     * Items always render as 3D, independent of the parent.
     */
    @Override public boolean isGui3d() { return true; }
    @Override public boolean usesBlockLight() { return parent.usesBlockLight(); }
    @Override public boolean isCustomRenderer() { return false; }
    /**
     * Without model data the parent's particle is used; the data-aware overload below can swap it.
     */
    @Override public TextureAtlasSprite getParticleIcon() { return parent.getParticleIcon(); }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData extraData) {
        // Particles use the source texture when one resolves, else the parent's.
        ResourceLocation source = extraData.get(WoodModelData.SOURCE);
        // Unlike getQuads, a missing source does not default here; the parent's particle is used
        // instead.
        TextureAtlasSprite sprite = source == null ? null : resolveSourceSprite(source);
        return sprite != null ? sprite : parent.getParticleIcon(extraData);
    }

    @Override public ItemTransforms getTransforms() { return parent.getTransforms(); }
    @Override public ItemOverrides getOverrides() { return parent.getOverrides(); }

    @Override
    public BakedModel applyTransform(ItemDisplayContext itemDisplayContext,
                                     PoseStack poseStack, boolean applyLeft) {
        // The parent's transform is applied, but this wrapper is returned so remapping still
        // happens.
        getTransforms().getTransform(itemDisplayContext).apply(applyLeft, poseStack);
        return this;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand,
                                             ModelData data) {
        // Blocks always render in the cutout layer, whatever the parent reports.
        return ChunkRenderTypeSet.of(RenderType.cutout());
    }

    @Override
    public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
        // Items always use the cutout block sheet.
        return List.of(Sheets.cutoutBlockSheet());
    }

    /**
     * Returns a single render pass that renders this model with the stack's source, dye and stone
     * components.
     */
    @Override
    public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        // The stack's components are read on each call; a stack without a source uses the same
        // default as placed roofs.
        ResourceLocation source = stack.get(ModDataComponents.SOURCE.get());
        if (source == null) source = VariantRoofBlockEntity.DEFAULT_SOURCE;
        ResourceLocation dye = stack.get(ModDataComponents.DYE.get());
        ResourceLocation stone = stack.get(ModDataComponents.STONE.get());
        // A new wrapper is built per call; the remapped unculled quads still come from the owner's
        // shared cache.
        return List.of(new ItemSourceModel(this, source, dye, stone));
    }

    /**
     * Item wrapper around the shared {@link RoofRemappingModel} that feeds the item's source, stone or
     * dye into the model data.
     */
    private static final class ItemSourceModel implements IDynamicBakedModel {
        /**
         * Holds one stack's component values for the lifetime of a single render pass.
         */
        private final RoofRemappingModel owner;
        private final ResourceLocation source;
        @Nullable
        private final ResourceLocation dye;
        @Nullable
        private final ResourceLocation stone;

        private ItemSourceModel(RoofRemappingModel owner, ResourceLocation source,
                                @Nullable ResourceLocation dye, @Nullable ResourceLocation stone) {
            this.owner = owner;
            this.source = source;
            this.dye = dye;
            this.stone = stone;
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                                        ModelData extraData, @Nullable RenderType renderType) {
            // The incoming data is copied and extended; stone takes precedence, so a dye is added
            // only when no stone is set.
            ModelData.Builder withSource = extraData.derive().with(WoodModelData.SOURCE, source);
            if (stone != null) {
                withSource.with(WoodModelData.STONE, stone);
            } else if (dye != null) {
                withSource.with(WoodModelData.DYE, dye);
            }
            // Delegates with the enriched data so blocks and items share one remap and cache path.
            return owner.getQuads(state, side, rand, withSource.build(), renderType);
        }

        @Override
        public boolean useAmbientOcclusion() { return owner.useAmbientOcclusion(); }
        @Override
        public boolean isGui3d() { return true; }
        @Override
        public boolean usesBlockLight() { return owner.usesBlockLight(); }
        @Override
        public boolean isCustomRenderer() { return false; }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            TextureAtlasSprite sprite = resolveSourceSprite(source);
            // Falls back to the owner's parent directly, skipping the owner's data-aware lookup.
            return sprite != null ? sprite : owner.parent.getParticleIcon();
        }

        @Override
        public ItemTransforms getTransforms() { return owner.getTransforms(); }

        /**
         * Empty overrides stop any further model swap for this already-resolved stack.
         */
        @Override
        public ItemOverrides getOverrides() { return ItemOverrides.EMPTY; }

        @Override
        public BakedModel applyTransform(ItemDisplayContext transformType,
                                         PoseStack poseStack, boolean applyLeft) {
            // Uses the owner's transforms but returns this wrapper so its source data stays in
            // effect.
            owner.getTransforms().getTransform(transformType).apply(applyLeft, poseStack);
            return this;
        }

        @Override
        public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
            return owner.getRenderTypes(stack, fabulous);
        }

        @Override
        public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
            // Returning itself keeps rendering from going back to the owner and building another
            // wrapper.
            return List.of(this);
        }
    }
}
