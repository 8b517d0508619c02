/*
 * Wraps a parent baked model and rewrites its quads at render time so that casing textures show a
 * chosen wood's plank texture, with a metal strip along selected edges of each face. getQuads
 * works out the wood and metal from the model data, falling back to the block entity at the model
 * data's position. It stores that identity in CasingIdentityCache, computes a per-face edge mask
 * from the world, picks the parent's quads for the layer, and hands everything to
 * remapPlanksAndRim. That routine sorts each quad by its sprite name: some pass through, some are
 * retargeted whole, and outer-shell casing faces are split into a plank centre plus rim strips.
 * Item rendering goes through getRenderPasses, which builds an ItemPass fixed to the stack's wood
 * and rim metal and remaps with no edge mask.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import dev.nathan.nbtcompat.create.CasingWood;
import dev.nathan.nbtcompat.create.EncasedKineticAccess;
import dev.nathan.nbtcompat.metal.MetalIndex;
import dev.nathan.nbtcompat.metal.MetalInfo;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Retargets casing sprites of the parent model onto the selected wood's plank texture,
 * with a metal rim strip along the connected-texture edges of each face.
 */
public class WoodCasingRemappingModel implements IDynamicBakedModel {

    /**
     * Int index of the U coordinate inside one vertex of the block vertex format: ints 0 to 2 hold
     * x, y and z, 3 holds the packed colour, and 4 and 5 hold U and V.
     */
    private static final int UV_OFFSET = 4;
    private static final int COLOR_OFFSET = 3;

    /**
     * Wrapped model. Quads come from it, and it also supplies AO, lighting, transforms, overrides,
     * particle fallback and block render types.
     */
    private final BakedModel parent;

    public WoodCasingRemappingModel(BakedModel parent) {
        this.parent = parent;
    }

    public BakedModel getParent() {
        return parent;
    }

    @Override
    public List<BakedQuad> getQuads(
            @Nullable BlockState state,
            @Nullable net.minecraft.core.Direction side,
            RandomSource rand,
            ModelData data,
            @Nullable RenderType renderType) {
        // Any of these three keys may be absent, which gives null here.
        ResourceLocation wood = data.get(WoodModelData.WOOD);
        ResourceLocation metal = data.get(WoodModelData.METAL);
        BlockPos pos = data.get(WoodModelData.POS);

        // Model data may lack the identity; read it from the block entity instead.
        Minecraft mc = Minecraft.getInstance();
        // The block-entity fallback runs only when wood or metal is missing, a position and client
        // level exist, and CasingWood recognises the state as one of its encased blocks. Only the
        // keys that are still null get filled from the entity.
        if ((wood == null || metal == null) && pos != null && mc.level != null && state != null
                && CasingWood.isOurEncased(state)) {
            BlockEntity be = mc.level.getBlockEntity(pos);
            if (be instanceof EncasedKineticAccess access) {
                if (wood == null) {
                    wood = access.nbtcompat$getWood();
                }
                if (metal == null) {
                    metal = access.nbtcompat$getMetal();
                }
            }
        }
        // Wood is non-null from here on so a plank sprite can always be looked up. Metal may stay
        // null, and rimMetalKey then picks the rim key from the state.
        if (wood == null) {
            wood = WoodInfo.DEFAULT_ID;
        }
        // rimMetal is the key used for the rim sprite. The raw metal value is kept separately so
        // the identity cache prefers the real metal when one was found.
        ResourceLocation rimMetal = CasingWood.rimMetalKey(metal, state);

        // The mask carried in the model data is used only when position, state or level is
        // missing. Otherwise it is recomputed from the live world on every call and replaces the
        // carried value.
        int[] ctIndices = data.get(WoodModelData.CT_INDICES);
        if (pos != null && state != null && mc.level != null) {
            CasingIdentityCache.put(pos, wood, metal != null ? metal : rimMetal);
            ctIndices = CasingCTIndices.compute(mc.level, pos, state);
        }
        List<BakedQuad> parentQuads = parentQuadsForLayer(state, side, rand, data, renderType);
        // A null ctIndices makes remapPlanksAndRim rim all four edges of every outer casing face.
        return remapPlanksAndRim(parentQuads, wood, rimMetal, ctIndices);
    }

    private List<BakedQuad> parentQuadsForLayer(
            @Nullable BlockState state,
            @Nullable net.minecraft.core.Direction side,
            RandomSource rand,
            ModelData data,
            @Nullable RenderType renderType) {
        // A requested layer gets only the parent's quads for that layer. Without a layer, solid,
        // cutoutMipped and cutout are tried, then the layer-less list; the first non-empty wins.
        List<BakedQuad> quads = parent.getQuads(state, side, rand, data, renderType);
        // A non-null layer returns at once, even with an empty list, so the fallback chain below
        // runs only for layer-less calls that got nothing back.
        if (!quads.isEmpty() || renderType != null) {
            return quads;
        }
        // The parent may only populate some layers; fall through the common ones.
        if (renderType != RenderType.solid()) {
            quads = parent.getQuads(state, side, rand, data, RenderType.solid());
            if (!quads.isEmpty()) {
                return quads;
            }
        }
        if (renderType != RenderType.cutoutMipped()) {
            quads = parent.getQuads(state, side, rand, data, RenderType.cutoutMipped());
            if (!quads.isEmpty()) {
                return quads;
            }
        }
        if (renderType != RenderType.cutout()) {
            quads = parent.getQuads(state, side, rand, data, RenderType.cutout());
            if (!quads.isEmpty()) {
                return quads;
            }
        }
        return parent.getQuads(state, side, rand, data, null);
    }

    /** Width of the metal rim strip in face units. */
    private static final float RIM = 0.125f;
    /**
     * Tolerance in face units (1/32) for treating a quad extent as touching the block border.
     * snap01 rounds extents this close to 0 or 1, and addPlanksAndRimInQuad uses it to decide
     * whether an edge lies on the perimeter.
     */
    private static final float PERIM_EPS = 0.03125f;

    /**
     * Returns the parent's list unchanged when the wood has no plank sprite. Otherwise it builds a
     * new list in which each casing quad becomes one or more replacement quads. Order of checks
     * matters: gearbox openings never get rims, a negative mask entry disables rims for that face,
     * cog sides keep their own wooden sprite, and only quads lying on the block boundary are split
     * into plank and rim pieces.
     */
    private static List<BakedQuad> remapPlanksAndRim(
            List<BakedQuad> quads,
            ResourceLocation wood,
            ResourceLocation rimMetal,
            @Nullable int[] ctIndices) {
        TextureAtlasSprite plankSprite = planksSprite(wood);
        if (plankSprite == null) {
            return quads;
        }
        TextureAtlasSprite rimSprite = metalRimSprite(rimMetal);

        // Capacity is only a hint; one outer face can expand into up to five quads: a centre plus
        // four strips.
        List<BakedQuad> out = new ArrayList<>(quads.size() * 3);
        for (BakedQuad quad : quads) {
            TextureAtlasSprite sprite = quad.getSprite();
            if (sprite == null) {
                out.add(quad);
                continue;
            }
            ResourceLocation id = sprite.contents().name();
            // Quads whose sprite is not a casing-style texture, such as shafts or other details,
            // are kept exactly as the parent baked them.
            if (!isCasingLike(id)) {
                out.add(quad);
                continue;
            }
            // When no usable rim sprite was found, the quad's own casing sprite is used for the
            // strips, so the rim geometry is still emitted.
            TextureAtlasSprite rim = rimSprite != null ? rimSprite : sprite;
            if (isOpeningOnly(id)) {
                out.add(retargetQuadFull(quad, sprite, plankSprite));
                continue;
            }
            // No CT data → rim on all four edges.
            int ct = 15;
            if (ctIndices != null) {
                // get3DDataValue gives 0 to 5 for the six directions, so the array needs at least
                // six entries. Bits 1, 2, 4 and 8 select the minT, maxT, minS and maxS edges
                // respectively.
                ct = ctIndices[quad.getDirection().get3DDataValue()];
                // A negative entry means this face gets no rim at all: cog sides switch to the
                // wooden cog sprite, and other faces are stretched whole onto the planks.
                if (ct < 0) {
                    if (isCogSide(id)) {
                        out.add(retargetCogSide(quad, sprite, wood));
                    } else {
                        out.add(retargetQuadFull(quad, sprite, plankSprite));
                    }
                    continue;
                }
            }
            // On the outer shell, a cog side uses the wooden cog sprite as the centre fill and
            // still receives rim strips. Off the shell, it is only retargeted.
            if (isCogSide(id)) {
                BakedQuad cog = retargetCogSide(quad, sprite, wood);
                TextureAtlasSprite cogSprite = cog.getSprite();
                if (cogSprite != null && isOnOuterShell(quad)) {
                    addPlanksAndRimInQuad(out, quad, cogSprite, rim, ct);
                } else {
                    out.add(cog);
                }
                continue;
            }
            if (!isOnOuterShell(quad)) {
                // Inner faces keep their UV layout on the plank sprite.
                out.add(retargetPreserveUv(quad, sprite, plankSprite));
                continue;
            }
            // Outer-shell casing face: plank centre plus rim strips on the edges that both touch
            // the border and are set in ct.
            addPlanksAndRimInQuad(out, quad, plankSprite, rim, ct);
        }
        return out;
    }

    /**
     * True when all four vertices lie within 0.05 of the block boundary plane the face points to:
     * 1 for positive directions, 0 for negative ones. The axis ordinal picks x, y or z from vertex
     * ints 0 to 2. Example: an UP quad at y = 0.98 counts, while one at y = 0.9 does not.
     */
    private static boolean isOnOuterShell(BakedQuad quad) {
        Direction dir = quad.getDirection();
        float plane = axisPos(dir);
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / 4;
        int[] v = quad.getVertices();
        int axis = dir.getAxis().ordinal();
        for (int i = 0; i < 4; i++) {
            float coord = Float.intBitsToFloat(v[i * stride + axis]);
            if (Math.abs(coord - plane) > 0.05f) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gearbox textures, matched by the two fixed paths or by the aux kind, are retargeted whole
     * without rims.
     */
    private static boolean isOpeningOnly(ResourceLocation id) {
        String path = id.getPath();
        if (path.equals("block/brass_gearbox") || path.equals("block/gearbox")) {
            return true;
        }
        return "gearbox".equals(CasingWood.auxKind(id));
    }

    /**
     * A quad counts as a cog side when its aux kind names one or when its path has the
     * casing_cog_side prefix.
     */
    private static boolean isCogSide(ResourceLocation id) {
        String kind = CasingWood.auxKind(id);
        return "cog_side".equals(kind) || "cog_side_ct".equals(kind)
                || id.getPath().startsWith("block/casing_cog_side");
    }

    /**
     * The connected variant of the wooden cog sprite is chosen when the source name marks it as
     * connected. If that sprite is missing, or is rejected by atlas, the quad is returned
     * unchanged.
     */
    private static BakedQuad retargetCogSide(BakedQuad quad, TextureAtlasSprite source, ResourceLocation wood) {
        ResourceLocation sid = source.contents().name();
        boolean ct = "cog_side_ct".equals(CasingWood.auxKind(sid))
                || sid.getPath().contains("side_connected")
                || sid.getPath().contains("casing_cog_side_ct");
        TextureAtlasSprite cog = atlas(CasingWood.cogSideSprite(wood, ct));
        if (cog == null) {
            return quad;
        }
        return retargetPreserveUv(quad, source, cog);
    }

    /**
     * Moves each UV from its relative position in the source sprite to the same relative
     * position in the target sprite.
     */
    private static BakedQuad retargetPreserveUv(
            BakedQuad quad, TextureAtlasSprite fromSprite, TextureAtlasSprite toSprite) {
        // Works on a clone so that writing new UVs leaves the parent's quad data untouched.
        int[] v = quad.getVertices().clone();
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / 4;
        for (int i = 0; i < 4; i++) {
            int off = i * stride + UV_OFFSET;
            float u = Float.intBitsToFloat(v[off]);
            float vCoord = Float.intBitsToFloat(v[off + 1]);
            // The UV is expressed as a fraction of the source sprite's span and placed at the same
            // fraction of the target. Example: a U three quarters across the source lands three
            // quarters across the target. clamp01 keeps overhanging UVs inside the target sprite.
            float cu = unlerp(fromSprite.getU0(), fromSprite.getU1(), u);
            float cv = unlerp(fromSprite.getV0(), fromSprite.getV1(), vCoord);
            v[off] = Float.floatToRawIntBits(lerp(toSprite.getU0(), toSprite.getU1(), clamp01(cu)));
            v[off + 1] = Float.floatToRawIntBits(lerp(toSprite.getV0(), toSprite.getV1(), clamp01(cv)));
        }
        return new BakedQuad(v, quad.getTintIndex(), quad.getDirection(), toSprite, quad.isShade());
    }

    /**
     * Ints 6 and 7 of a block vertex hold packed lightmap coordinates and the packed normal.
     */
    private static final int LIGHT_OFFSET = 6;
    private static final int NORMAL_OFFSET = 7;

    /**
     * Example: 0.97 is above 1 - 0.03125 = 0.96875 and becomes 1, 0.02 becomes 0, and 0.5 stays as
     * it is.
     */
    private static float snap01(float v) {
        if (v < PERIM_EPS) {
            return 0f;
        }
        if (v > 1f - PERIM_EPS) {
            return 1f;
        }
        return v;
    }

    /**
     * Plank in the center, metal strip on detected perimeter edges only (1 or more edges or corners).
     */
    private static void addPlanksAndRimInQuad(
            List<BakedQuad> out,
            BakedQuad quad,
            TextureAtlasSprite plankSprite,
            @Nullable TextureAtlasSprite rimSprite,
            int ct) {
        // An edge is rimmed only when the quad reaches that border of the face (within PERIM_EPS)
        // and the matching mask bit is set. A quad lying wholly inside the face gets no strips
        // even with ct = 15.
        QuadFace f = QuadFace.from(quad);
        boolean edgeBot = f.minT <= PERIM_EPS && (ct & 0b0001) != 0;
        boolean edgeTop = f.maxT >= 1f - PERIM_EPS && (ct & 0b0010) != 0;
        boolean edgeLeft = f.minS <= PERIM_EPS && (ct & 0b0100) != 0;
        boolean edgeRight = f.maxS >= 1f - PERIM_EPS && (ct & 0b1000) != 0;

        // With no rim sprite, the whole quad is rebuilt over the matching part of the plank
        // sprite.
        if (rimSprite == null) {
            out.add(stripQuad(quad, plankSprite, f.tl, f.tr, f.br, f.bl, f.minS, f.maxS, f.minT, f.maxT));
            return;
        }

        // The plank rectangle shrinks by RIM on each flagged side and is clamped so it never
        // inverts. Example: a full face 0..1 with the bottom and left edges flagged gives s
        // 0.125..1 and t 0.125..1.
        float iMinS = edgeLeft ? Math.min(f.maxS, f.minS + RIM) : f.minS;
        float iMaxS = edgeRight ? Math.max(f.minS, f.maxS - RIM) : f.maxS;
        float iMinT = edgeBot ? Math.min(f.maxT, f.minT + RIM) : f.minT;
        float iMaxT = edgeTop ? Math.max(f.minT, f.maxT - RIM) : f.maxT;

        // The plank centre is emitted only if it keeps a positive area. A face too narrow for its
        // rims falls through to the single-quad case below.
        if (iMaxS - iMinS > 1e-4f && iMaxT - iMinT > 1e-4f) {
            out.add(stripQuad(
                    quad,
                    plankSprite,
                    f.at(iMinS, iMinT),
                    f.at(iMaxS, iMinT),
                    f.at(iMaxS, iMaxT),
                    f.at(iMinS, iMaxT),
                    iMinS,
                    iMaxS,
                    iMinT,
                    iMaxT));

            // The minT and maxT strips span the full width. The minS and maxS strips run only
            // between tStart and tEnd, so corners are not covered twice. Example: with all four
            // edges on a full face, the side strips cover s 0..0.125 and t 0.125..0.875.
            float tStart = edgeBot ? f.minT + RIM : f.minT;
            float tEnd = edgeTop ? f.maxT - RIM : f.maxT;
            if (edgeBot && f.maxT - f.minT > 1e-4f) {
                float bT = Math.min(f.maxT, f.minT + RIM);
                out.add(stripQuad(
                        quad,
                        rimSprite,
                        f.at(f.minS, f.minT),
                        f.at(f.maxS, f.minT),
                        f.at(f.maxS, bT),
                        f.at(f.minS, bT),
                        f.minS,
                        f.maxS,
                        f.minT,
                        bT));
            }
            if (edgeTop && f.maxT - f.minT > 1e-4f) {
                float tT = Math.max(f.minT, f.maxT - RIM);
                out.add(stripQuad(
                        quad,
                        rimSprite,
                        f.at(f.minS, tT),
                        f.at(f.maxS, tT),
                        f.at(f.maxS, f.maxT),
                        f.at(f.minS, f.maxT),
                        f.minS,
                        f.maxS,
                        tT,
                        f.maxT));
            }
            if (edgeLeft && tEnd - tStart > 1e-4f) {
                float lS = Math.min(f.maxS, f.minS + RIM);
                out.add(stripQuad(
                        quad,
                        rimSprite,
                        f.at(f.minS, tStart),
                        f.at(lS, tStart),
                        f.at(lS, tEnd),
                        f.at(f.minS, tEnd),
                        f.minS,
                        lS,
                        tStart,
                        tEnd));
            }
            if (edgeRight && tEnd - tStart > 1e-4f) {
                float rS = Math.max(f.minS, f.maxS - RIM);
                out.add(stripQuad(
                        quad,
                        rimSprite,
                        f.at(rS, tStart),
                        f.at(f.maxS, tStart),
                        f.at(f.maxS, tEnd),
                        f.at(rS, tEnd),
                        rS,
                        f.maxS,
                        tStart,
                        tEnd));
            }
            return;
        }

        // No perimeter edges in CT — full plank only (do not paint fake iron rims).
        if (!edgeBot && !edgeTop && !edgeLeft && !edgeRight) {
            out.add(stripQuad(quad, plankSprite, f.tl, f.tr, f.br, f.bl, f.minS, f.maxS, f.minT, f.maxT));
        } else {
            // When the rims leave no plank area, the whole quad is painted with the rim sprite.
            // For example, a sliver 0.1 wide with its left edge flagged is covered by the 0.125
            // rim.
            out.add(stripQuad(quad, rimSprite, f.tl, f.tr, f.br, f.bl, f.minS, f.maxS, f.minT, f.maxT));
        }
    }

    /** World-space corners and face-plane extents of one quad. */
    private record QuadFace(float minS, float maxS, float minT, float maxT,
            float[] tl, float[] tr, float[] bl, float[] br) {
        /**
         * Projects each vertex onto the face: s runs along ctRight and t is 1 minus the position
         * along ctUp, so t grows opposite to up. Negative directions are measured from 1 by
         * axisCoord. The extents are snapped, and each corner slot takes the vertex nearest that
         * (s, t) combination. The result is tl = (minS, minT), tr = (maxS, minT), bl = (minS,
         * maxT), br = (maxS, maxT).
         */
        static QuadFace from(BakedQuad quad) {
            Direction dir = quad.getDirection();
            Direction up = CasingCTIndices.ctUp(dir);
            Direction right = CasingCTIndices.ctRight(dir);
            int stride = DefaultVertexFormat.BLOCK.getVertexSize() / 4;
            int[] v = quad.getVertices();
            float sMin = Float.POSITIVE_INFINITY;
            float sMax = Float.NEGATIVE_INFINITY;
            float tMin = Float.POSITIVE_INFINITY;
            float tMax = Float.NEGATIVE_INFINITY;
            float[][] pos = new float[4][3];
            float[] fi = new float[4];
            float[] fj = new float[4];
            for (int i = 0; i < 4; i++) {
                float x = Float.intBitsToFloat(v[i * stride]);
                float y = Float.intBitsToFloat(v[i * stride + 1]);
                float z = Float.intBitsToFloat(v[i * stride + 2]);
                pos[i][0] = x;
                pos[i][1] = y;
                pos[i][2] = z;
                float s = axisCoord(x, y, z, right);
                float t = 1f - axisCoord(x, y, z, up);
                fi[i] = s;
                fj[i] = t;
                sMin = Math.min(sMin, s);
                sMax = Math.max(sMax, s);
                tMin = Math.min(tMin, t);
                tMax = Math.max(tMax, t);
            }
            sMin = snap01(sMin);
            sMax = snap01(sMax);
            tMin = snap01(tMin);
            tMax = snap01(tMax);
            return new QuadFace(
                    sMin, sMax, tMin, tMax,
                    cornerNear(pos, fi, fj, sMin, tMin),
                    cornerNear(pos, fi, fj, sMax, tMin),
                    cornerNear(pos, fi, fj, sMin, tMax),
                    cornerNear(pos, fi, fj, sMax, tMax));
        }

        /**
         * Picks the vertex with the smallest squared (s, t) distance to the target. On ties the
         * earlier vertex wins. The position is returned as a fresh array.
         */
        private static float[] cornerNear(
                float[][] pos, float[] fi, float[] fj, float targetS, float targetT) {
            int best = 0;
            float bestD = Float.POSITIVE_INFINITY;
            for (int i = 0; i < 4; i++) {
                float d = (fi[i] - targetS) * (fi[i] - targetS) + (fj[i] - targetT) * (fj[i] - targetT);
                if (d < bestD) {
                    bestD = d;
                    best = i;
                }
            }
            return new float[] {pos[best][0], pos[best][1], pos[best][2]};
        }

        /** World position at face-field coordinates (bilinear across the quad). */
        float[] at(float s, float t) {
            // A zero-width extent maps to fraction 0 rather than dividing by zero. Example: with s
            // halfway between minS and maxS the fraction is 0.5, which gives the midpoint between
            // tl and tr on the minT row.
            float fi = maxS - minS < 1e-6f ? 0f : (s - minS) / (maxS - minS);
            float fj = maxT - minT < 1e-6f ? 0f : (t - minT) / (maxT - minT);
            return bilinear(tl, tr, bl, br, fi, fj);
        }
    }

    /**
     * Negative-facing directions are flipped so the coordinate is measured from the far side.
     * Example: WEST with x = 0.25 gives 0.75.
     */
    private static float axisCoord(float x, float y, float z, Direction dir) {
        float v = (float) dir.getAxis().choose(x, y, z);
        return dir.getAxisDirection() == Direction.AxisDirection.POSITIVE ? v : 1f - v;
    }

    /**
     * t blends along each row (p00 to p10 and p01 to p11), then t2 blends between the two rows.
     */
    private static float[] bilinear(
            float[] p00, float[] p10, float[] p01, float[] p11, float t, float t2) {
        return lerp3(lerp3(p00, p10, t), lerp3(p01, p11, t), t2);
    }

    /**
     * Plane coordinate of the block face the direction points at.
     */
    private static float axisPos(Direction dir) {
        return dir.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1f : 0f;
    }

    private static float[] lerp3(float[] a, float[] b, float t) {
        return new float[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t};
    }

    /** Quad on the face plane with UVs taken from the given face-field range of the sprite. */
    private static BakedQuad stripQuad(
            BakedQuad quad,
            TextureAtlasSprite sprite,
            float[] tl,
            float[] tr,
            float[] br,
            float[] bl,
            float minS,
            float maxS,
            float minT,
            float maxT) {
        // Builds a new eight-int-per-vertex quad from scratch. The vertex order is tl, bl, br, tr,
        // paired with (minS, minT), (minS, maxT), (maxS, maxT), (maxS, minT) so each corner
        // samples the matching point of the sprite. Colour and light come from the source quad's
        // first vertex and are copied to all four, and the normal is recomputed from the face
        // direction.
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / 4;
        int[] src = quad.getVertices();
        int[] v = new int[stride * 4];
        float[][] pos = {tl, bl, br, tr};
        float[] fs = {minS, minS, maxS, maxS};
        float[] ft = {minT, maxT, maxT, minT};
        int color = src[COLOR_OFFSET];
        int light = src[LIGHT_OFFSET];
        int normal = packNormal(quad.getDirection());
        for (int i = 0; i < 4; i++) {
            int o = i * stride;
            v[o] = Float.floatToRawIntBits(pos[i][0]);
            v[o + 1] = Float.floatToRawIntBits(pos[i][1]);
            v[o + 2] = Float.floatToRawIntBits(pos[i][2]);
            v[o + COLOR_OFFSET] = color;
            v[o + UV_OFFSET] = Float.floatToRawIntBits(sprite.getU(fs[i]));
            v[o + UV_OFFSET + 1] = Float.floatToRawIntBits(sprite.getV(ft[i]));
            v[o + LIGHT_OFFSET] = light;
            v[o + NORMAL_OFFSET] = normal;
        }
        return new BakedQuad(v, quad.getTintIndex(), quad.getDirection(), sprite, quad.isShade());
    }

    /**
     * Packs the direction as signed bytes scaled by 127 into x, y and z, with 0xFF in the top
     * byte. Example: UP packs to 0xFF007F00, and DOWN sets the y byte to 0x81, which is -127.
     */
    private static int packNormal(Direction dir) {
        int x = (int) (dir.getStepX() * 127f) & 0xFF;
        int y = (int) (dir.getStepY() * 127f) & 0xFF;
        int z = (int) (dir.getStepZ() * 127f) & 0xFF;
        return x | (y << 8) | (z << 16) | 0xFF000000;
    }

    /**
     * A sprite is casing-like when either CasingWood check accepts it or its path starts with one
     * of the listed texture folders.
     */
    private static boolean isCasingLike(ResourceLocation id) {
        String path = id.getPath();
        return CasingWood.looksLikeCasingTexture(id)
                || CasingWood.looksLikeEncasedAuxTexture(id)
                || path.startsWith("block/casing_wood/")
                || path.startsWith("block/casing_wm/")
                || path.startsWith("block/casing_wm_ct/")
                || path.startsWith("block/casing_wm_aux/")
                || path.startsWith("block/casing_cog_side");
    }

    /**
     * Maps the quad's UVs onto the whole target sprite, normalised either against the source
     * sprite or against the quad's own UV bounds.
     */
    private static BakedQuad retargetQuadFull(
            BakedQuad quad, TextureAtlasSprite fromSprite, TextureAtlasSprite toSprite) {
        // Corners default to the full 0..1 square in the order (0,0), (1,0), (1,1), (0,1). When
        // every UV sits within the source sprite and the sprite is at most 16 pixels wide, the UVs
        // are taken as fractions of the source. Otherwise they are normalised against the quad's
        // own UV bounds, so a quad sampling part of a larger or connected sheet still stretches
        // over the whole target.
        int[] v = quad.getVertices().clone();
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / 4;
        float[] u = {0f, 1f, 1f, 0f};
        float[] vc = {0f, 0f, 1f, 1f};

        if (!uvsOutsideSprite(quad, fromSprite) && fromSprite.contents().width() <= 16) {
            for (int i = 0; i < 4; i++) {
                int off = i * stride + UV_OFFSET;
                float srcU = Float.intBitsToFloat(v[off]);
                float srcV = Float.intBitsToFloat(v[off + 1]);
                u[i] = unlerp(fromSprite.getU0(), fromSprite.getU1(), srcU);
                vc[i] = unlerp(fromSprite.getV0(), fromSprite.getV1(), srcV);
            }
        } else {
            assignNormalizedCorners(quad, stride, u, vc);
        }

        for (int i = 0; i < 4; i++) {
            int off = i * stride + UV_OFFSET;
            v[off] = Float.floatToRawIntBits(lerp(toSprite.getU0(), toSprite.getU1(), clamp01(u[i])));
            v[off + 1] = Float.floatToRawIntBits(lerp(toSprite.getV0(), toSprite.getV1(), clamp01(vc[i])));
        }

        return new BakedQuad(v, quad.getTintIndex(), quad.getDirection(), toSprite, quad.isShade());
    }

    /**
     * Rescales the quad's own UVs so their bounding box spans 0..1. Example: U values from 0.2 to
     * 0.3 become 0 and 1. A zero-size box leaves the caller's default corners in place.
     */
    private static void assignNormalizedCorners(
            BakedQuad quad, int stride, float[] us, float[] vs) {
        int[] v = quad.getVertices();
        float minU = Float.POSITIVE_INFINITY;
        float maxU = Float.NEGATIVE_INFINITY;
        float minV = Float.POSITIVE_INFINITY;
        float maxV = Float.NEGATIVE_INFINITY;
        float[] su = new float[4];
        float[] sv = new float[4];
        for (int i = 0; i < 4; i++) {
            su[i] = Float.intBitsToFloat(v[i * stride + UV_OFFSET]);
            sv[i] = Float.intBitsToFloat(v[i * stride + UV_OFFSET + 1]);
            minU = Math.min(minU, su[i]);
            maxU = Math.max(maxU, su[i]);
            minV = Math.min(minV, sv[i]);
            maxV = Math.max(maxV, sv[i]);
        }
        float dU = maxU - minU;
        float dV = maxV - minV;
        if (dU < 1e-6f || dV < 1e-6f) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            us[i] = (su[i] - minU) / dU;
            vs[i] = (sv[i] - minV) / dV;
        }
    }

    /**
     * True when any vertex UV falls outside the sprite by more than a 2% margin of its span, with
     * the margin never below 1e-5.
     */
    private static boolean uvsOutsideSprite(BakedQuad quad, TextureAtlasSprite sprite) {
        int[] v = quad.getVertices();
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / 4;
        float eps = 1e-5f;
        float padU = Math.max(eps, (sprite.getU1() - sprite.getU0()) * 0.02f);
        float padV = Math.max(eps, (sprite.getV1() - sprite.getV0()) * 0.02f);
        for (int i = 0; i < 4; i++) {
            float u = Float.intBitsToFloat(v[i * stride + UV_OFFSET]);
            float vc = Float.intBitsToFloat(v[i * stride + UV_OFFSET + 1]);
            if (u < sprite.getU0() - padU || u > sprite.getU1() + padU
                    || vc < sprite.getV0() - padV || vc > sprite.getV1() + padV) {
                return true;
            }
        }
        return false;
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : v > 1f ? 1f : v;
    }

    /**
     * A zero span returns 0 instead of dividing by zero.
     */
    private static float unlerp(float a, float b, float v) {
        float d = b - a;
        return d == 0f ? 0f : (v - a) / d;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Uses the particle icon of the wood's planks block default state. WoodIndex.getOrDefault
     * supplies a fallback entry for unknown keys.
     */
    @Nullable
    private static TextureAtlasSprite planksSprite(ResourceLocation wood) {
        WoodInfo info = WoodIndex.getOrDefault(wood);
        return Minecraft.getInstance().getBlockRenderer().getBlockModelShaper()
                .getParticleIcon(info.planks().defaultBlockState());
    }

    /**
     * Tries sources in order until one passes isOpaqueRimSource: the particle icon of the metal's
     * block, then names derived from a casing texture path built from the metal key, then
     * item-based candidate names, then candidates from the metal's index entry, then the iron
     * block particle. Returns null only when every source is rejected.
     */
    @Nullable
    private static TextureAtlasSprite metalRimSprite(ResourceLocation metal) {
        java.util.Optional<MetalInfo> info = MetalIndex.find(metal);
        if (info.isPresent() && info.get().block() instanceof BlockItem bi) {
            TextureAtlasSprite particle = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper()
                    .getParticleIcon(bi.getBlock().defaultBlockState());
            if (isOpaqueRimSource(particle)) {
                return particle;
            }
        }
        ResourceLocation create = ResourceLocation.fromNamespaceAndPath(
                "create", "block/" + metal.getPath() + "_casing");
        for (ResourceLocation cand : CasingWood.metalTextureCandidates(create)) {
            TextureAtlasSprite spr = atlas(cand);
            if (spr != null) {
                return spr;
            }
        }
        for (ResourceLocation cand : CasingWood.metalTextureCandidatesForItem(metal)) {
            TextureAtlasSprite spr = atlas(cand);
            if (spr != null) {
                return spr;
            }
        }
        if (info.isPresent()) {
            for (ResourceLocation cand : CasingWood.metalTextureCandidates(info.get())) {
                TextureAtlasSprite spr = atlas(cand);
                if (spr != null) {
                    return spr;
                }
            }
        }
        TextureAtlasSprite fallback = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper()
                .getParticleIcon(Blocks.IRON_BLOCK.defaultBlockState());
        return isOpaqueRimSource(fallback) ? fallback : null;
    }

    /**
     * Looks the name up in the block atlas. The result is kept only if it is neither the missing
     * sprite nor an item texture.
     */
    @Nullable
    private static TextureAtlasSprite atlas(ResourceLocation tex) {
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(tex);
        return isOpaqueRimSource(sprite) ? sprite : null;
    }

    /**
     * Presence is judged by name: a sprite whose path contains "missing" counts as absent.
     */
    private static boolean isPresent(@Nullable TextureAtlasSprite sprite) {
        if (sprite == null) {
            return false;
        }
        ResourceLocation id = sprite.contents().name();
        return !id.getPath().contains("missing");
    }

    /**
     * Rim strips must not use item textures.
     */
    private static boolean isOpaqueRimSource(@Nullable TextureAtlasSprite sprite) {
        if (!isPresent(sprite)) {
            return false;
        }
        return !sprite.contents().name().getPath().startsWith("item/");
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

    public boolean isCustomRenderer() {
        return false;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return parent.getParticleIcon();
    }

    /**
     * Uses planks only when the model data carries a wood key. Unlike getQuads, there is no
     * block-entity fallback here.
     */
    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        ResourceLocation wood = data.get(WoodModelData.WOOD);
        if (wood != null) {
            TextureAtlasSprite planks = planksSprite(wood);
            if (planks != null) {
                return planks;
            }
        }
        return parent.getParticleIcon(data);
    }

    @Override
    public ItemTransforms getTransforms() {
        return parent.getTransforms();
    }

    @Override
    public ItemOverrides getOverrides() {
        return parent.getOverrides();
    }

    /**
     * Applies the parent's transform for the display context but returns this wrapper, so the
     * remapped quads are the ones drawn.
     */
    public net.minecraft.client.resources.model.BakedModel applyTransform(
            net.minecraft.world.item.ItemDisplayContext ctx,
            com.mojang.blaze3d.vertex.PoseStack poseStack,
            boolean leftHand) {
        getTransforms().getTransform(ctx).apply(leftHand, poseStack);
        return this;
    }

    public net.neoforged.neoforge.client.ChunkRenderTypeSet getRenderTypes(
            BlockState state,
            net.minecraft.util.RandomSource rand,
            net.neoforged.neoforge.client.model.data.ModelData data) {
        // Declares the same layers as the parent, so each layer's quads are emitted once.
        return parent.getRenderTypes(state, rand, data);
    }

    /**
     * Items always use the cutout block sheet, whatever the parent declares.
     */
    public List<RenderType> getRenderTypes(net.minecraft.world.item.ItemStack stack, boolean fabulous) {
        return List.of(Sheets.cutoutBlockSheet());
    }

    /**
     * Wood falls back to the default just as in getQuads. The block's default state stands in for
     * a placed state so rimMetalKey can choose the rim key.
     */
    public List<BakedModel> getRenderPasses(net.minecraft.world.item.ItemStack stack, boolean fabulous) {
        ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
        if (wood == null) {
            wood = WoodInfo.DEFAULT_ID;
        }
        ResourceLocation metal = stack.get(ModDataComponents.METAL.get());
        BlockState state = null;
        if (stack.getItem() instanceof BlockItem bi) {
            state = bi.getBlock().defaultBlockState();
        }
        ResourceLocation rimMetal = CasingWood.rimMetalKey(metal, state);
        return List.of(new ItemPass(this, wood, rimMetal));
    }

    /**
     * Item render pass that remaps the parent quads for a fixed wood and rim metal.
     * No {@code BakedQuad} cache; quads are remapped on every request.
     */
    private static final class ItemPass implements IDynamicBakedModel {
        /**
         * Owning model, whose parent supplies the quads and whose settings this pass reuses.
         */
        private final WoodCasingRemappingModel owner;
        private final ResourceLocation wood;
        private final ResourceLocation rimMetal;

        private ItemPass(WoodCasingRemappingModel owner, ResourceLocation wood, ResourceLocation rimMetal) {
            this.owner = owner;
            this.wood = wood;
            this.rimMetal = rimMetal;
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable net.minecraft.core.Direction side,
                RandomSource rand, ModelData data, @Nullable RenderType renderType) {
            // Puts the fixed identity into the model data so the parent receives the same keys it
            // would get for a placed block.
            ModelData withIdentity = data.derive()
                    .with(WoodModelData.WOOD, wood)
                    .with(WoodModelData.METAL, rimMetal)
                    .build();
            List<BakedQuad> parentQuads = owner.parent.getQuads(state, side, rand, withIdentity, renderType);
            // No edge mask here, so each outer casing face gets rims on all four edges, as with ct
            // = 15.
            return remapPlanksAndRim(parentQuads, wood, rimMetal, null);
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
            TextureAtlasSprite planks = planksSprite(wood);
            // Shows the wood's planks as the particle, falling back to the parent's icon when
            // there is no plank sprite.
            return planks != null ? planks : owner.parent.getParticleIcon();
        }

        @Override
        public ItemTransforms getTransforms() {
            return owner.getTransforms();
        }

        @Override
        public ItemOverrides getOverrides() {
            return ItemOverrides.EMPTY;
        }

        public BakedModel applyTransform(net.minecraft.world.item.ItemDisplayContext ctx,
                com.mojang.blaze3d.vertex.PoseStack poseStack, boolean leftHand) {
            owner.getTransforms().getTransform(ctx).apply(leftHand, poseStack);
            return this;
        }

        public List<RenderType> getRenderTypes(net.minecraft.world.item.ItemStack stack, boolean fabulous) {
            return owner.getRenderTypes(stack, fabulous);
        }

        public List<BakedModel> getRenderPasses(net.minecraft.world.item.ItemStack stack, boolean fabulous) {
            // Returns itself as the only pass, so rendering does not build another ItemPass.
            return List.of(this);
        }
    }
}
