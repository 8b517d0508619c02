/*
 * Wraps a baked model whose quads use vanilla oak textures and, at render time, moves each oak
 * planks, door and trapdoor quad onto the sprites of the wood named in the model data, adding an
 * untinted overlay quad for door faces. getQuads reads the wood id and door style from ModelData,
 * falls back to the default wood, and hands the parent's quads to remapAll, which resolves target
 * sprites through fallback chains (styled template, dyed door sprite, guessed atlas names,
 * planks). For items, the overrides and render passes build an ItemPass that copies wood, dye and
 * door style from the stack's data components into ModelData and calls back into the owner's
 * getQuads. Block atlas lookups count only when the returned sprite's name equals the requested
 * id.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.ChippedDoorStyles;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public class DyedPlanksRemappingModel implements IDynamicBakedModel {
    /**
     * Int index of the first UV float inside one vertex of the block vertex format: three position
     * floats and one packed color int come before it.
     */
    private static final int UV_OFFSET = 4;
    /**
     * Base quads get tint index 0 so a color handler can dye them; overlay quads get -1, which
     * means no tint, so they keep their own colors.
     */
    private static final int TINT = 0;
    private static final int NO_TINT = -1;
    private final BakedModel parent;

    public DyedPlanksRemappingModel(BakedModel parent) {
        this.parent = parent;
    }

    public BakedModel getParent() {
        return parent;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction direction, RandomSource source,
                                    ModelData data, @Nullable RenderType type) {
        // A missing wood entry falls back to the default wood, so the model still draws when no
        // block entity data has reached it.
        ResourceLocation woodId = data.get(WoodModelData.WOOD);
        if (woodId == null) woodId = WoodInfo.DEFAULT_ID;

        List<BakedQuad> quads = parent.getQuads(state, direction, source, data, type);
        // With a null state and a specific render type, the parent may return no quads for that
        // type; asking again with a null type keeps item rendering from coming out empty.
        if (quads.isEmpty() && state == null && type != null) {
            quads = parent.getQuads(null, direction, source, data, null);
        }
        return remapAll(quads, woodId, data.get(WoodModelData.DOOR_STYLE));
    }

    /**
     * Builds a new list, never changing the parent's list: each quad is classified by its sprite,
     * then either kept with tint 0 or retargeted, and door quads may gain a second overlay quad.
     */
    private static List<BakedQuad> remapAll(List<BakedQuad> quads, ResourceLocation woodId, @Nullable String doorStyle) {
        WoodInfo wood = WoodIndex.getOrDefault(woodId);
        // Null, empty or unknown style names all become null, so the empty string set by
        // itemModelFor means the plain dyed door path.
        String style = (doorStyle == null || doorStyle.isEmpty()
                || !ChippedDoorStyles.isStyle(doorStyle)) ? null : doorStyle;

        TextureAtlasSprite planks = planksSprite(wood);
        TextureAtlasSprite doorBottom = resolveDoorBottom(wood, style);
        TextureAtlasSprite doorTop = resolveDoorTop(wood, style);
        TextureAtlasSprite trapdoor = trapdoorSprite(wood);
        TextureAtlasSprite doorItem = resolveDoorItem(wood, style);

        // Any of these can be null when the atlas lacks that oak texture; matches then falls back
        // to comparing sprite names.
        TextureAtlasSprite oakPlanks = oakSprite("block/oak_planks");
        TextureAtlasSprite oakDoorBottom = oakSprite("block/oak_door_bottom");
        TextureAtlasSprite oakDoorTop = oakSprite("block/oak_door_top");
        TextureAtlasSprite oakTrapdoor = oakSprite("block/oak_trapdoor");
        TextureAtlasSprite oakDoorItem = oakSprite("item/oak_door");

        List<BakedQuad> result = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) {
            TextureAtlasSprite sprite = quad.getSprite();
            TextureAtlasSprite from = null;
            TextureAtlasSprite to = null;
            TextureAtlasSprite overlay = null;

            if (matches(sprite, oakPlanks, "oak_planks")) {
                // Without an oak sprite, the quad's own sprite is the UV reference frame, so its
                // UVs still map proportionally into the target.
                from = oakPlanks != null ? oakPlanks : sprite;
                to = planks;
            } else if (matches(sprite, oakDoorBottom, "oak_door_bottom")) {
                from = oakDoorBottom != null ? oakDoorBottom : sprite;
                // Door targets fall back to planks when neither a styled, dyed nor guessed door
                // texture exists.
                to = doorBottom != null ? doorBottom : planks;
                overlay = style != null
                        ? styledDoorOverlay(style, true)
                        : dyedDoorOverlay(wood, DyedDoorSpriteSource.Part.BOTTOM);
            } else if (matches(sprite, oakDoorTop, "oak_door_top")) {
                from = oakDoorTop != null ? oakDoorTop : sprite;
                to = doorTop != null ? doorTop : planks;
                overlay = style != null
                        ? styledDoorOverlay(style, false)
                        : dyedDoorOverlay(wood, DyedDoorSpriteSource.Part.TOP);
            } else if (matches(sprite, oakTrapdoor, "oak_trapdoor")) {
                from = oakTrapdoor != null ? oakTrapdoor : sprite;
                to = trapdoor != null ? trapdoor : planks;
            } else if (matches(sprite, oakDoorItem, "oak_door")
                    || matchesPath(sprite, "item/oak_door")) {
                from = oakDoorItem != null ? oakDoorItem : sprite;
                // Item door fallback order: item texture, then the door bottom texture, then
                // planks.
                to = doorItem != null ? doorItem : (doorBottom != null ? doorBottom : planks);
                if (style != null) {
                    overlay = atlasSprite(ResourceLocation.fromNamespaceAndPath("nbtcompat",
                            ChippedDoorStyles.itemOverlayPath(style)));
                } else {
                    overlay = dyedDoorOverlay(wood, DyedDoorSpriteSource.Part.ITEM);
                }
            }

            // Unmatched quads, quads with no target, and quads whose target is the same sprite
            // (for example when the wood is oak itself) are not retargeted, but they are still
            // given tint index 0.
            if (from == null || to == null || from == to) {
                // Styled door quads that need no retarget keep their sprite and still get the style overlay.
                if (style != null && (matches(sprite, oakDoorBottom, "oak_door_bottom")
                        || matches(sprite, oakDoorTop, "oak_door_top")
                        || matches(sprite, oakDoorItem, "oak_door")
                        || matchesPath(sprite, "item/oak_door"))) {
                    result.add(withTintIndex(quad, TINT));
                    if (overlay != null) {
                        result.add(retargetQuad(quad, sprite, overlay, NO_TINT));
                    }
                } else {
                    result.add(withTintIndex(quad, TINT));
                }
                continue;
            }

            // The overlay is emitted right after its base quad with the same geometry, UVs mapped
            // from the same oak frame, and no tint index, so only the base takes the dye color.
            result.add(retargetQuad(quad, from, to, TINT));
            if (overlay != null) {
                result.add(retargetQuad(quad, from, overlay, NO_TINT));
            }
        }
        return result;
    }

    /**
     * Compares only the path, so a sprite from any namespace with exactly this path matches.
     */
    private static boolean matchesPath(@Nullable TextureAtlasSprite sprite, String path) {
        return sprite != null && sprite.contents().name().getPath().equals(path);
    }

    /**
     * True on identity with the oak sprite, or when the path is the oak name or ends with a slash
     * plus it in any namespace. For oakName "oak_planks", "block/oak_planks" matches but
     * "block/dark_oak_planks" does not, because the slash is required.
     */
    private static boolean matches(@Nullable TextureAtlasSprite sprite,
                                   @Nullable TextureAtlasSprite oak,
                                   String oakName) {
        if (sprite == null) {
            return false;
        }
        if (oak != null && sprite == oak) {
            return true;
        }
        ResourceLocation name = sprite.contents().name();
        return name.getPath().equals(oakName) || name.getPath().endsWith("/" + oakName);
    }

    /**
     * Each of the four vertices has its UV turned into a fraction of the source sprite's range and
     * then placed at that fraction of the target's. With from U0 0.25, U1 0.5 and u 0.3125 the
     * fraction is 0.25; with target U0 0.5, U1 0.75 the new u is 0.5625.
     */
    private static BakedQuad retargetQuad(BakedQuad quad,
                                          TextureAtlasSprite from,
                                          TextureAtlasSprite to,
                                          int tintIndex) {
        // Works on a copy, so the parent's quad keeps its original UVs for later calls.
        int[] data = quad.getVertices().clone();
        // The format size is in bytes; dividing by four gives the number of ints per vertex.
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / 4;
        for (int i = 0; i < 4; i++) {
            int uvIndex = i * stride + UV_OFFSET;
            float u = Float.intBitsToFloat(data[uvIndex]);
            float v = Float.intBitsToFloat(data[uvIndex + 1]);
            float fracU = unlerp(from.getU0(), from.getU1(), u);
            float fracV = unlerp(from.getV0(), from.getV1(), v);
            data[uvIndex] = Float.floatToRawIntBits(lerp(to.getU0(), to.getU1(), fracU));
            data[uvIndex + 1] = Float.floatToRawIntBits(lerp(to.getV0(), to.getV1(), fracV));
        }
        // The new quad records the target sprite, so code reading getSprite sees the wood texture
        // rather than the oak one.
        return new BakedQuad(data, tintIndex, quad.getDirection(), to, quad.isShade());
    }

    private static BakedQuad withTintIndex(BakedQuad quad, int tintIndex) {
        // Returns the same instance when the tint already matches, avoiding a vertex copy.
        if (quad.getTintIndex() == tintIndex) {
            return quad;
        }
        return new BakedQuad(quad.getVertices().clone(), tintIndex, quad.getDirection(),
                quad.getSprite(), quad.isShade());
    }

    private static float unlerp(float min, float max, float value) {
        float span = max - min;
        // A zero-width sprite range gives fraction 0 instead of dividing by zero.
        return span == 0.0F ? 0.0F : (value - min) / span;
    }

    private static float lerp(float min, float max, float factor) {
        return min + (max - min) * factor;
    }

    @Nullable
    private static TextureAtlasSprite planksSprite(WoodInfo wood) {
        return Minecraft.getInstance().getBlockRenderer().getBlockModelShaper()
                .getParticleIcon(wood.planks().defaultBlockState());
    }

    @Nullable
    private static TextureAtlasSprite resolveDoorBottom(WoodInfo wood, @Nullable String style) {
        if (style != null) {
            TextureAtlasSprite styled = styledDoorTemplate(style, true);
            if (styled != null) return styled;
        }
        TextureAtlasSprite dyed = dyedDoorWood(wood, DyedDoorSpriteSource.Part.BOTTOM);
        return dyed != null ? dyed : doorSprite(wood, true);
    }

    @Nullable
    private static TextureAtlasSprite resolveDoorTop(WoodInfo wood, @Nullable String style) {
        if (style != null) {
            TextureAtlasSprite styled = styledDoorTemplate(style, false);
            if (styled != null) return styled;
        }
        TextureAtlasSprite dyed = dyedDoorWood(wood, DyedDoorSpriteSource.Part.TOP);
        return dyed != null ? dyed : doorSprite(wood, false);
    }

    @Nullable
    private static TextureAtlasSprite resolveDoorItem(WoodInfo wood, @Nullable String style) {
        // Same order as the door halves, but with the style's item template and the item textures.
        if (style != null) {
            TextureAtlasSprite styled = atlasSprite(ResourceLocation.fromNamespaceAndPath("nbtcompat",
                    ChippedDoorStyles.itemTemplatePath(style)));
            if (styled != null) return styled;
        }
        TextureAtlasSprite dyed = dyedDoorWood(wood, DyedDoorSpriteSource.Part.ITEM);
        return dyed != null ? dyed : doorItemSprite(wood);
    }

    @Nullable
    private static TextureAtlasSprite dyedDoorWood(WoodInfo wood, DyedDoorSpriteSource.Part part) {
        return atlasSprite(DyedDoorSpriteSource.woodSpriteId(part, wood.id()));
    }

    @Nullable
    private static TextureAtlasSprite dyedDoorOverlay(WoodInfo wood, DyedDoorSpriteSource.Part part) {
        return atlasSprite(DyedDoorSpriteSource.overlaySpriteId(part, wood.id()));
    }

    @Nullable
    private static TextureAtlasSprite styledDoorTemplate(String style, boolean bottom) {
        return atlasSprite(ResourceLocation.fromNamespaceAndPath("nbtcompat",
                bottom ? ChippedDoorStyles.bottomTemplatePath(style) : ChippedDoorStyles.topTemplatePath(style)));
    }

    @Nullable
    private static TextureAtlasSprite styledDoorOverlay(String style, boolean bottom) {
        return atlasSprite(ResourceLocation.fromNamespaceAndPath("nbtcompat",
                bottom ? ChippedDoorStyles.bottomOverlayPath(style) : ChippedDoorStyles.topOverlayPath(style)));
    }

    @Nullable
    private static TextureAtlasSprite doorSprite(WoodInfo wood, boolean bottom) {
        String suffix = bottom ? "_door_bottom" : "_door_top";
        Block door = findSibling(wood, "_door");
        if (door != Blocks.AIR) {
            TextureAtlasSprite sprite = atlasGuess(wood, suffix, "block/");
            if (sprite != null) return sprite;
        }
        return atlasGuess(wood, suffix, "block/");
    }

    @Nullable
    private static TextureAtlasSprite trapdoorSprite(WoodInfo wood) {
        // A wood without its own trapdoor texture uses its planks sprite.
        TextureAtlasSprite trapdoor = atlasGuess(wood, "_trapdoor", "block/");
        return trapdoor != null ? trapdoor : planksSprite(wood);
    }

    @Nullable
    private static TextureAtlasSprite doorItemSprite(WoodInfo wood) {
        // Tries the item folder door texture first, then the door bottom texture.
        TextureAtlasSprite item = atlasGuess(wood, "_door", "item/");
        return item != null ? item : doorSprite(wood, true);
    }

    /**
     * Finds the block named base plus suffix in the planks block's namespace; an unknown id comes
     * back as air, which is what doorSprite tests against.
     */
    private static Block findSibling(WoodInfo wood, String suffix) {
        String base = woodBaseName(wood);
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath(
                wood.planksId().getNamespace(), base + suffix));
    }

    /**
     * Strips the planks suffix, so "birch_planks" gives "birch"; planks ids without that suffix
     * use the wood id's path instead.
     */
    private static String woodBaseName(WoodInfo wood) {
        String path = wood.planksId().getPath();
        if (path.endsWith("_planks")) {
            return path.substring(0, path.length() - "_planks".length());
        }
        return wood.id().getPath();
    }

    /**
     * Two candidates in order: planks namespace with folder, base name and suffix, then wood id
     * namespace with folder, wood path and suffix. For planks minecraft:birch_planks and suffix
     * "_trapdoor" the first is minecraft:block/birch_trapdoor.
     */
    @Nullable
    private static TextureAtlasSprite atlasGuess(WoodInfo wood, String suffix, String folder) {
        String base = woodBaseName(wood);
        String ns = wood.planksId().getNamespace();
        ResourceLocation[] candidates = {
                ResourceLocation.fromNamespaceAndPath(ns, folder + base + suffix),
                ResourceLocation.fromNamespaceAndPath(wood.id().getNamespace(), folder + wood.id().getPath() + suffix)
        };
        for (ResourceLocation id : candidates) {
            TextureAtlasSprite sprite = atlasSprite(id);
            if (sprite != null) return sprite;
        }
        return null;
    }

    @Nullable
    private static TextureAtlasSprite oakSprite(String path) {
        return atlasSprite(ResourceLocation.withDefaultNamespace(path));
    }

    /**
     * The block atlas hands back its missing texture sprite for unknown ids; requiring the
     * returned name to equal the id turns that case into null, which every fallback chain relies
     * on.
     */
    @Nullable
    private static TextureAtlasSprite atlasSprite(ResourceLocation id) {
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(id);
        if (sprite == null || !sprite.contents().name().equals(id)) {
            return null;
        }
        return sprite;
    }

    @Override
    public boolean useAmbientOcclusion() {
        return parent.useAmbientOcclusion();
    }

    @Override
    public boolean isGui3d() {
        return parent.isGui3d();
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
    public net.minecraft.client.renderer.texture.TextureAtlasSprite getParticleIcon() {
        return parent.getParticleIcon();
    }

    @Override
    public net.minecraft.client.renderer.texture.TextureAtlasSprite getParticleIcon(ModelData data) {
        // Break and landing particles use the wood's planks texture, falling back to the parent's
        // particle for that data.
        ResourceLocation woodId = data.get(WoodModelData.WOOD);
        if (woodId == null) woodId = WoodInfo.DEFAULT_ID;
        TextureAtlasSprite planks = planksSprite(WoodIndex.getOrDefault(woodId));
        return planks != null ? planks : parent.getParticleIcon(data);
    }

    @Override
    public ItemTransforms getTransforms() {
        return parent.getTransforms();
    }

    @Override
    public ItemOverrides getOverrides() {
        // Every stack resolves to a fresh ItemPass built from the stack's own components; the
        // passed model, level, entity and seed are ignored.
        return new ItemOverrides() {
            public BakedModel resolve(BakedModel model, ItemStack stack,
                                      @Nullable net.minecraft.client.multiplayer.ClientLevel level,
                                      @Nullable net.minecraft.world.entity.LivingEntity entity,
                                      int seed) {
                return itemModelFor(stack);
            }
        };
    }

    @Override
    public BakedModel applyTransform(net.minecraft.world.item.ItemDisplayContext transformType,
                                     PoseStack poseStack, boolean applyLeftHandTransform) {
        // Applies the parent's transform for the display context to the pose stack and keeps this
        // model as the one to draw.
        getTransforms().getTransform(transformType).apply(applyLeftHandTransform, poseStack);
        return this;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(@Nullable BlockState state, RandomSource source, ModelData data) {
        // Dyed door and trapdoor states go to the cutout layer; every other state, including a
        // null one, goes to solid.
        if (state != null && (state.is(ModBlocks.DYED_DOOR.get())
                || state.is(ModBlocks.DYED_TRAPDOOR.get()))) {
            return ChunkRenderTypeSet.of(RenderType.cutout());
        }
        return ChunkRenderTypeSet.of(RenderType.solid());
    }

    @Override
    public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
        if (stack.is(ModBlocks.DYED_DOOR_ITEM.get()) || stack.is(ModBlocks.DYED_TRAPDOOR_ITEM.get())) {
            return java.util.List.of(RenderType.cutout());
        }
        return java.util.List.of(RenderType.solid());
    }

    @Override
    public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        return java.util.List.of(itemModelFor(stack));
    }

    /**
     * Missing components become the default wood, the default dye and an empty style, which
     * remapAll reads as no style.
     */
    private ItemPass itemModelFor(ItemStack stack) {
        ResourceLocation woodId = stack.get(ModDataComponents.WOOD.get());
        ResourceLocation dyeId = stack.get(ModDataComponents.DYE.get());
        String doorStyle = stack.get(ModDataComponents.DOOR_STYLE.get());
        if (woodId == null) woodId = WoodInfo.DEFAULT_ID;
        if (dyeId == null) dyeId = DyeInfo.DEFAULT_ID;
        if (doorStyle == null) doorStyle = "";
        return new ItemPass(this, woodId, dyeId, doorStyle, stack);
    }

    /**
     * Per-stack model holding the stack's wood, dye and door style so the owner's block remapping
     * can be reused for item rendering.
     */
    private static final class ItemPass implements IDynamicBakedModel {
        private final DyedPlanksRemappingModel owner;
        private final ResourceLocation woodId;
        private final ResourceLocation dyeId;
        private final String doorStyle;
        private final ItemStack stack;

        private ItemPass(DyedPlanksRemappingModel owner, ResourceLocation woodId,
                         ResourceLocation dyeId, String doorStyle, ItemStack stack) {
            this.owner = owner;
            this.woodId = woodId;
            this.dyeId = dyeId;
            this.doorStyle = doorStyle;
            this.stack = stack;
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction direction,
                                        RandomSource source, ModelData data, @Nullable RenderType type) {
            // Starts from the incoming data and overwrites wood, dye and style with the stack's
            // values before delegating to the owner.
            ModelData itemData = data.derive()
                    .with(WoodModelData.WOOD, woodId)
                    .with(WoodModelData.DYE, dyeId)
                    .with(WoodModelData.DOOR_STYLE, doorStyle)
                    .build();
            return owner.getQuads(state, direction, source, itemData, type);
        }

        @Override
        public boolean useAmbientOcclusion() {
            return owner.useAmbientOcclusion();
        }

        @Override
        public boolean isGui3d() {
            return owner.isGui3d();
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
        public net.minecraft.client.renderer.texture.TextureAtlasSprite getParticleIcon() {
            // Uses the stored wood's planks sprite, otherwise the parent's plain particle icon.
            TextureAtlasSprite planks = planksSprite(WoodIndex.getOrDefault(woodId));
            return planks != null ? planks : owner.parent.getParticleIcon();
        }

        @Override
        public ItemTransforms getTransforms() {
            return owner.getTransforms();
        }

        @Override
        public ItemOverrides getOverrides() {
            // Already resolved for its stack, so it applies no further overrides.
            return ItemOverrides.EMPTY;
        }

        @Override
        public BakedModel applyTransform(net.minecraft.world.item.ItemDisplayContext transformType,
                                         PoseStack poseStack, boolean applyLeftHandTransform) {
            owner.getTransforms().getTransform(transformType).apply(applyLeftHandTransform, poseStack);
            return this;
        }

        @Override
        public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
            // Chooses the layer from the stored stack, not the argument, so the stack this pass
            // was built for decides cutout or solid.
            return owner.getRenderTypes(this.stack, fabulous);
        }

        @Override
        public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
            // A single pass made of this model, so getRenderPasses does not recurse into another
            // ItemPass.
            return java.util.List.of(this);
        }

    }
}
