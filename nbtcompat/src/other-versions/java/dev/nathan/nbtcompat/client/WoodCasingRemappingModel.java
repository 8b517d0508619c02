/*
 * Wraps another baked model and rewrites its quads so that casing-like textures show a chosen
 * wood's plank texture framed by a metal rim band. For placed blocks, getQuads reads the wood and
 * metal keys from model data. If either is absent, it reads them from the block entity at the
 * position, records the identity in CasingIdentityCache and recomputes connected-texture edge
 * masks. It then hands the parent's quads to remapPlanksAndRim. That method sorts each quad by its
 * sprite name and either passes it through, moves its UVs onto another sprite, or splits an
 * outer-face quad into a plank area plus rim strips using QuadFace and stripQuad. For items,
 * getRenderPasses reads wood and metal from the stack's data components and returns an ItemPass
 * that puts them into model data and remaps with no edge masks.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;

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
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Lighting, transforms, overrides and the plain particle icon come from the wrapped parent;
 * geometry always comes from the parent's quads after remapping, and the chunk layer is always
 * cutout.
 */
public class WoodCasingRemappingModel implements IDynamicBakedModel {

    /**
     * Source of every quad before remapping; ItemPass also reaches it directly through its owner.
     */
    private final BakedModel parent;

    public WoodCasingRemappingModel(BakedModel parent) {
        this.parent = parent;
    }

    public BakedModel getParent() {
        return parent;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        // Either key may be null here; null wood is defaulted below, while a null metal is passed
        // on to rimMetalKey together with the state.
        ResourceLocation wood = data.get(WoodModelData.WOOD);
        ResourceLocation metal = data.get(WoodModelData.METAL);

        BlockPos pos = data.get(WoodModelData.POS);
        Minecraft mc = Minecraft.getInstance();
        // The block entity is consulted only when a key is missing and the position, client level
        // and state are all known and CasingWood.isOurEncased accepts the state; other blocks keep
        // whatever the model data held.
        if ((wood == null || metal == null) && pos != null && mc.level != null && state != null && CasingWood.isOurEncased(state)) {
            BlockEntity be = mc.level.getBlockEntity(pos);
            if (be instanceof EncasedKineticAccess access) {
                if (wood == null) wood = access.nbtcompat$getWood();
                if (metal == null) metal = access.nbtcompat$getMetal();
            }
        }

        // Defaulting wood guarantees planksSprite always gets a key, so the plank lookup never
        // starts from null.
        if (wood == null) {
            wood = WoodInfo.DEFAULT_ID;
        }
        ResourceLocation rimMetal = CasingWood.rimMetalKey(metal, state);

        int[] ctIndices = data.get(WoodModelData.CT_INDICES);
        // In a live level, any CT_INDICES from model data is discarded and recomputed from the
        // neighbours, so masks track the current world; the cache stores the explicit metal if one
        // was found, otherwise the derived rim key.
        if (pos != null && state != null && mc.level != null) {
            CasingIdentityCache.put(pos, wood, metal != null ? metal : rimMetal);
            ctIndices = CasingCTIndices.compute(mc.level, pos, state);
        }

        // The parent is queried with the original model data; the wood, metal and masks resolved
        // above affect only the remapping.
        return remapPlanksAndRim(parent.getQuads(state, side, rand, data, renderType), wood, rimMetal, ctIndices);
    }

    /**
     * Int offsets inside one vertex of the block format: position floats at 0–2, packed colour at
     * 3, UV floats at 4–5, packed light at 6, packed normal at 7, giving a stride of 8 ints.
     */
    private static final int UV_OFFSET = 4;
    private static final int COLOR_OFFSET = 3;
    private static final int LIGHT_OFFSET = 6;
    private static final int NORMAL_OFFSET = 7;

    /** Width of the metal rim band in 0–1 face space. */
    private static final float RIM = 0.125f;
    /** Max distance from a face edge that still counts as lying on that edge. */
    private static final float PERIM_EPS = 1f / 32f;

    /**
     * Each quad is checked in order: no sprite or a non-casing texture passes through; an
     * opening-only texture is fully retargeted; a negative edge mask gives a rimless face; a cog
     * side gets its own sprite; a quad off the face plane keeps relative UVs on planks; an outer
     * quad is split into planks and rim.
     */
    private static List<BakedQuad> remapPlanksAndRim(
            List<BakedQuad> quads, ResourceLocation wood, ResourceLocation metal, @Nullable int[] ctIndices) {

        TextureAtlasSprite plankSprite = planksSprite(wood);
        // Without a plank sprite the input list itself is returned, so nothing is remapped, not
        // even cog sides.
        if (plankSprite == null) return quads;

        TextureAtlasSprite rimSprite = metalRimSprite(metal);
        // One outer quad can become up to five (plank area plus four strips), so the list may grow
        // past the input size.
        List<BakedQuad> out = new ArrayList<>(quads.size() * 3);

        for (BakedQuad quad : quads) {
            TextureAtlasSprite fromSprite = quad.getSprite();
            if (fromSprite == null) {
                out.add(quad);
                continue;
            }

            ResourceLocation texture = fromSprite.contents().name();

            if (!isCasingLike(texture)) {
                out.add(quad);
                continue;
            }

            // Opening-only textures are stretched over the plank sprite whole and never get a rim,
            // whatever the edge mask says.
            if (isOpeningOnly(texture)) {
                out.add(retargetQuadFull(quad, fromSprite, plankSprite));
                continue;
            }

            // All four edges get a rim unless connected-texture indices say otherwise.
            int edgeMask = 15;
            // ctIndices holds one mask per direction, indexed by get3DDataValue (down 0, up 1,
            // north 2, south 3, west 4, east 5); a negative entry means the face gets no rim at
            // all.
            if (ctIndices != null) {
                edgeMask = ctIndices[quad.getDirection().get3DDataValue()];
                if (edgeMask < 0) {
                    if (isCogSide(texture)) {
                        out.add(retargetCogSide(quad, fromSprite, wood));
                    } else {
                        out.add(retargetQuadFull(quad, fromSprite, plankSprite));
                    }
                    continue;
                }
            }

            // The cog-side sprite stands in for planks when splitting; if retargetCogSide found no
            // target, the quad's own sprite is used, and that is non-null because null sprites
            // were filtered above.
            if (isCogSide(texture)) {
                BakedQuad retargeted = retargetCogSide(quad, fromSprite, wood);
                TextureAtlasSprite cogSprite = retargeted.getSprite();
                if (cogSprite != null && isOnOuterShell(quad)) {
                    addPlanksAndRimInQuad(out, quad, cogSprite, rimSprite, edgeMask);
                } else {
                    out.add(retargeted);
                }
                continue;
            }

            // Quads set into the block, such as inner walls, get planks mapped by their relative
            // UV position but never a rim.
            if (!isOnOuterShell(quad)) {
                out.add(retargetPreserveUv(quad, fromSprite, plankSprite));
                continue;
            }

            addPlanksAndRimInQuad(out, quad, plankSprite, rimSprite, edgeMask);
        }

        return out;
    }

    /**
     * True when all vertices of this quad lie on the block's outer face plane for its direction.
     */
    private static boolean isOnOuterShell(BakedQuad quad) {
        // The face plane is 1 for positive directions and 0 for negative ones; for NORTH the test
        // is z against 0, so a vertex at z 0.0625 is off by more than 0.05 and the quad counts as
        // inner.
        Direction side = quad.getDirection();
        float plane = axisPos(side);
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / Integer.BYTES;
        int[] verts = quad.getVertices();
        // Axis ordinals X, Y, Z are 0, 1, 2, matching the order of the position floats at the
        // start of each vertex.
        int axisIndex = side.getAxis().ordinal();
        for (int v = 0; v < 4; v++) {
            float coord = Float.intBitsToFloat(verts[v * stride + axisIndex]);
            if (Math.abs(coord - plane) > 0.05f) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for the two literal gearbox paths or any texture whose aux kind is "gearbox".
     */
    private static boolean isOpeningOnly(ResourceLocation texture) {
        String path = texture.getPath();
        if (path.equals("block/brass_gearbox") || path.equals("block/gearbox")) {
            return true;
        }
        String aux = CasingWood.auxKind(texture);
        return "gearbox".equals(aux);
    }

    private static boolean isCogSide(ResourceLocation texture) {
        // Accepts both the plain and the connected aux kinds, plus any path starting with
        // block/casing_cog_side.
        String aux = CasingWood.auxKind(texture);
        return "cog_side".equals(aux) || "cog_side_ct".equals(aux)
                || texture.getPath().startsWith("block/casing_cog_side");
    }

    private static BakedQuad retargetCogSide(BakedQuad quad, TextureAtlasSprite fromSprite, ResourceLocation wood) {
        ResourceLocation fromTex = fromSprite.contents().name();
        // The connected variant is chosen when the aux kind or path marks the source as connected,
        // so connection seams survive the swap.
        boolean wantCt = "cog_side_ct".equals(CasingWood.auxKind(fromTex))
                || fromTex.getPath().contains("side_connected")
                || fromTex.getPath().contains("casing_cog_side_ct");
        TextureAtlasSprite target = atlas(CasingWood.cogSideSprite(wood, wantCt));
        // If the wood's cog-side sprite is not in the block atlas, the quad is returned untouched.
        if (target == null) {
            return quad;
        }
        return retargetPreserveUv(quad, fromSprite, target);
    }

    /** Moves UVs to the target sprite, keeping their relative position within the source sprite. */
    private static BakedQuad retargetPreserveUv(BakedQuad quad, TextureAtlasSprite fromSprite, TextureAtlasSprite toSprite) {
        // Only the copied array is written, so the parent's baked vertex data stays as it was.
        int[] data = quad.getVertices().clone();
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / Integer.BYTES;

        for (int v = 0; v < 4; v++) {
            int off = v * stride + UV_OFFSET;
            float u = Float.intBitsToFloat(data[off]);
            float vv = Float.intBitsToFloat(data[off + 1]);
            // Example: a u a quarter of the way across the source sprite maps to a quarter of the
            // way across the target; clamping keeps values that overshoot the source inside the
            // target's region.
            float nu = unlerp(fromSprite.getU0(), fromSprite.getU1(), u);
            float nv = unlerp(fromSprite.getV0(), fromSprite.getV1(), vv);
            data[off] = Float.floatToRawIntBits(lerp(toSprite.getU0(), toSprite.getU1(), clamp01(nu)));
            data[off + 1] = Float.floatToRawIntBits(lerp(toSprite.getV0(), toSprite.getV1(), clamp01(nv)));
        }

        return new BakedQuad(data, quad.getTintIndex(), quad.getDirection(), toSprite, quad.isShade());
    }

    /** Quad extent in 0–1 face coordinates plus world positions of each corner. */
    private record QuadFace(
            float minS, float maxS, float minT, float maxT,
            float[] tl, float[] tr, float[] bl, float[] br) {

        /**
         * Face space uses s along the ctRight direction and t as one minus the coordinate along
         * ctUp; axisCoord flips negative directions so both run 0 to 1 across the face.
         */
        static QuadFace from(BakedQuad quad) {
            Direction side = quad.getDirection();
            Direction uAxis = CasingCTIndices.ctUp(side);
            Direction vAxis = CasingCTIndices.ctRight(side);
            int stride = DefaultVertexFormat.BLOCK.getVertexSize() / Integer.BYTES;
            int[] v = quad.getVertices();

            float[][] pos = new float[4][3];
            float[] us = new float[4];
            float[] vs = new float[4];
            // The quad's extent is the min and max of s and t over its four vertices.
            float minS = Float.POSITIVE_INFINITY;
            float maxS = Float.NEGATIVE_INFINITY;
            float minT = Float.POSITIVE_INFINITY;
            float maxT = Float.NEGATIVE_INFINITY;

            for (int i = 0; i < 4; i++) {
                float x = Float.intBitsToFloat(v[i * stride]);
                float y = Float.intBitsToFloat(v[i * stride + 1]);
                float z = Float.intBitsToFloat(v[i * stride + 2]);
                pos[i] = new float[]{x, y, z};

                float s = axisCoord(x, y, z, vAxis);
                float t = 1f - axisCoord(x, y, z, uAxis);
                us[i] = s;
                vs[i] = t;
                minS = Math.min(minS, s);
                maxS = Math.max(maxS, s);
                minT = Math.min(minT, t);
                maxT = Math.max(maxT, t);
            }

            // Snap coordinates close to the face edges onto the edges.
            minS = snap01(minS);
            maxS = snap01(maxS);
            minT = snap01(minT);
            maxT = snap01(maxT);

            // Each stored corner is the real vertex whose (s, t) is nearest that extreme, so
            // positions stay on the original geometry even when the vertices are listed in any
            // order.
            return new QuadFace(minS, maxS, minT, maxT,
                    cornerNear(pos, us, vs, minS, minT),
                    cornerNear(pos, us, vs, maxS, minT),
                    cornerNear(pos, us, vs, minS, maxT),
                    cornerNear(pos, us, vs, maxS, maxT));
        }

        private static float[] cornerNear(float[][] pos, float[] us, float[] vs, float s, float t) {
            // Ties keep the lower index because only a strictly smaller distance replaces the
            // best.
            int best = 0;
            float bestD = Float.POSITIVE_INFINITY;
            for (int i = 0; i < 4; i++) {
                float d = (us[i] - s) * (us[i] - s) + (vs[i] - t) * (vs[i] - t);
                if (d < bestD) {
                    bestD = d;
                    best = i;
                }
            }
            // A fresh array is returned, so the record never shares storage with the pos table.
            return new float[]{pos[best][0], pos[best][1], pos[best][2]};
        }

        /**
         * Maps a face-space point to a world position: s and t are normalized to 0–1 within the
         * quad's extent and blended between the four corners; a flat extent gives 0 on that axis
         * instead of dividing by zero.
         */
        float[] at(float s, float t) {
            float du = maxS - minS;
            float dv = maxT - minT;
            float ls = du < 1e-6f ? 0f : (s - minS) / du;
            float lt = dv < 1e-6f ? 0f : (t - minT) / dv;
            return bilinear(tl, tr, bl, br, ls, lt);
        }
    }

    /**
     * Values within PERIM_EPS of 0 or 1 are pulled onto the edge; everything between stays as is.
     */
    private static float snap01(float f) {
        if (f < PERIM_EPS) return 0f;
        if (f > 1f - PERIM_EPS) return 1f;
        return f;
    }

    /** Splits the quad into a plank area and metal rim strips along the edges selected by the edge mask. */
    private static void addPlanksAndRimInQuad(
            List<BakedQuad> out,
            BakedQuad wmQuad,
            TextureAtlasSprite plankSprite,
            @Nullable TextureAtlasSprite rimSprite,
            int edgeMask) {

        // The mask bits only matter on sides where the quad actually reaches the face edge; a quad
        // covering part of the face gets rims only on the edges it touches.
        QuadFace face = QuadFace.from(wmQuad);

        // Edge mask bits: 1 bottom, 2 top, 4 left, 8 right.
        boolean botCap = face.minT <= PERIM_EPS && (edgeMask & 1) != 0;
        boolean topCap = face.maxT >= 1f - PERIM_EPS && (edgeMask & 2) != 0;
        boolean leftCap = face.minS <= PERIM_EPS && (edgeMask & 4) != 0;
        boolean rightCap = face.maxS >= 1f - PERIM_EPS && (edgeMask & 8) != 0;

        // Each capped side moves the plank bound inward by RIM, clamped so the bound never crosses
        // the opposite side. Example: full face, all caps: planks cover 0.125–0.875 on both axes.
        float pMinS = leftCap ? Math.min(face.maxS, face.minS + RIM) : face.minS;
        float pMaxS = rightCap ? Math.max(face.minS, face.maxS - RIM) : face.maxS;
        float pMinT = botCap ? Math.min(face.maxT, face.minT + RIM) : face.minT;
        float pMaxT = topCap ? Math.max(face.minT, face.maxT - RIM) : face.maxT;

        // A plank area wider than 1e-4 on both axes leads to one plank quad followed by rim
        // strips.
        if (pMaxS - pMinS > 1e-4f && pMaxT - pMinT > 1e-4f) {
            out.add(stripQuad(wmQuad, plankSprite,
                    face.at(pMinS, pMinT), face.at(pMaxS, pMinT),
                    face.at(pMaxS, pMaxT), face.at(pMinS, pMaxT),
                    pMinS, pMaxS, pMinT, pMaxT));

            // With no rim sprite only the shrunk plank area is emitted.
            if (rimSprite == null) {
                return;
            }

            // Side strips span only the t range between the bottom and top strips, so the corner
            // squares belong to the horizontal strips and no two strips overlap.
            float rimMinT = botCap ? face.minT + RIM : face.minT;
            float rimMaxT = topCap ? face.maxT - RIM : face.maxT;

            // Bottom strip runs the full s width from minT to minT + RIM, e.g. t 0–0.125 on a full
            // face.
            if (botCap && face.maxT - face.minT > 1e-4f) {
                float capMaxT = Math.min(face.maxT, face.minT + RIM);
                out.add(stripQuad(wmQuad, rimSprite,
                        face.at(face.minS, face.minT), face.at(face.maxS, face.minT),
                        face.at(face.maxS, capMaxT), face.at(face.minS, capMaxT),
                        face.minS, face.maxS, face.minT, capMaxT));
            }
            // Top strip mirrors the bottom one, ending at maxT, e.g. t 0.875–1.
            if (topCap && face.maxT - face.minT > 1e-4f) {
                float capMinT = Math.max(face.minT, face.maxT - RIM);
                out.add(stripQuad(wmQuad, rimSprite,
                        face.at(face.minS, capMinT), face.at(face.maxS, capMinT),
                        face.at(face.maxS, face.maxT), face.at(face.minS, face.maxT),
                        face.minS, face.maxS, capMinT, face.maxT));
            }
            // Left strip covers s from minS to minS + RIM within the t band left by the horizontal
            // strips; if those already consume the height it is skipped.
            if (leftCap && rimMaxT - rimMinT > 1e-4f) {
                float capMaxS = Math.min(face.maxS, face.minS + RIM);
                out.add(stripQuad(wmQuad, rimSprite,
                        face.at(face.minS, rimMinT), face.at(capMaxS, rimMinT),
                        face.at(capMaxS, rimMaxT), face.at(face.minS, rimMaxT),
                        face.minS, capMaxS, rimMinT, rimMaxT));
            }
            // Right strip mirrors the left one, from maxS − RIM to maxS.
            if (rightCap && rimMaxT - rimMinT > 1e-4f) {
                float capMinS = Math.max(face.minS, face.maxS - RIM);
                out.add(stripQuad(wmQuad, rimSprite,
                        face.at(capMinS, rimMinT), face.at(face.maxS, rimMinT),
                        face.at(face.maxS, rimMaxT), face.at(capMinS, rimMaxT),
                        capMinS, face.maxS, rimMinT, rimMaxT));
            }
            return;
        }

        // The plank area collapsed, e.g. a quad only 0.1 wide with a left cap gives pMinS 0.1 =
        // pMaxS, so the whole quad becomes rim when a rim sprite exists.
        if (rimSprite != null && (botCap || topCap || leftCap || rightCap)) {
            out.add(stripQuad(wmQuad, rimSprite, face.tl, face.tr, face.br, face.bl,
                    face.minS, face.maxS, face.minT, face.maxT));
            return;
        }

        // No capped edge and no collapse left to handle: the quad is rebuilt with the plank sprite
        // over its full extent.
        out.add(stripQuad(wmQuad, plankSprite, face.tl, face.tr, face.br, face.bl,
                face.minS, face.maxS, face.minT, face.maxT));
    }

    /**
     * Coordinate of a position along the given direction's axis, flipped for negative directions.
     */
    private static float axisCoord(float x, float y, float z, Direction axis) {
        // Example: for WEST, x 0.25 gives 1 − 0.25 = 0.75, so the coordinate grows toward the
        // direction it names.
        float c = (float) axis.getAxis().choose(x, y, z);
        if (axis.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
            return c;
        }
        return 1f - c;
    }

    /**
     * Interpolates along s on the top and bottom edges first, then between those two points along
     * t.
     */
    private static float[] bilinear(float[] tl, float[] tr, float[] bl, float[] br, float s, float t) {
        float[] top = lerp3(tl, tr, s);
        float[] bottom = lerp3(bl, br, s);
        return lerp3(top, bottom, t);
    }

    /**
     * Face plane used by isOnOuterShell: 1 on the positive side of the block, 0 on the negative
     * side.
     */
    private static float axisPos(Direction side) {
        return side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1f : 0f;
    }

    private static float[] lerp3(float[] a, float[] b, float t) {
        return new float[]{
                a[0] + (b[0] - a[0]) * t,
                a[1] + (b[1] - a[1]) * t,
                a[2] + (b[2] - a[2]) * t
        };
    }

    /**
     * Builds a new quad from four world corners and a face-space rectangle; because the UVs come
     * from the face coordinates, plank and rim strips line up with each other across the face.
     */
    private static BakedQuad stripQuad(
            BakedQuad wmQuad,
            TextureAtlasSprite sprite,
            float[] tl, float[] tr, float[] br, float[] bl,
            float minS, float maxS, float minT, float maxT) {

        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / Integer.BYTES;
        int[] srcData = wmQuad.getVertices();
        int[] data = new int[stride * 4];

        // Vertex order is tl, bl, br, tr, paired with UVs (minS,minT), (minS,maxT), (maxS,maxT),
        // (maxS,minT), so each corner gets the UV of the point it was computed from.
        float[][] pos = {tl, bl, br, tr};
        float[] us = {minS, minS, maxS, maxS};
        float[] vs = {minT, maxT, maxT, minT};

        // Colour and light are taken from the source's first vertex and used for all four corners;
        // the normal is rebuilt from the face direction.
        int color = srcData[COLOR_OFFSET];
        int light = srcData[LIGHT_OFFSET];
        int normal = packNormal(wmQuad.getDirection());

        for (int v = 0; v < 4; v++) {
            int base = v * stride;
            data[base] = Float.floatToRawIntBits(pos[v][0]);
            data[base + 1] = Float.floatToRawIntBits(pos[v][1]);
            data[base + 2] = Float.floatToRawIntBits(pos[v][2]);
            data[base + 3] = color;
            // getU and getV turn the 0–1 face coordinate into the sprite's atlas coordinate.
            data[base + UV_OFFSET] = Float.floatToRawIntBits(sprite.getU(us[v]));
            data[base + UV_OFFSET + 1] = Float.floatToRawIntBits(sprite.getV(vs[v]));
            data[base + LIGHT_OFFSET] = light;
            data[base + NORMAL_OFFSET] = normal;
        }

        return new BakedQuad(data, wmQuad.getTintIndex(), wmQuad.getDirection(), sprite, wmQuad.isShade());
    }

    private static int packNormal(Direction dir) {
        // Each axis step times 127 is stored as a signed byte, x lowest, then y and z, with the
        // top byte set to 0xFF. Example: UP gives 0xFF007F00; NORTH gives z −127 as 0x81, so
        // 0xFF810000.
        return (int) (dir.getStepX() * 127) & 0xFF
                | (((int) (dir.getStepY() * 127)) & 0xFF) << 8
                | (((int) (dir.getStepZ() * 127)) & 0xFF) << 16
                | 0xFF000000;
    }

    private static boolean isCasingLike(ResourceLocation texture) {
        String path = texture.getPath();
        // A texture counts as casing-like if either CasingWood test accepts it or its path starts
        // with one of the listed block folders.
        return CasingWood.looksLikeCasingTexture(texture)
                || CasingWood.looksLikeEncasedAuxTexture(texture)
                || path.startsWith("block/casing_wood/")
                || path.startsWith("block/casing_wm/")
                || path.startsWith("block/casing_wm_ct/")
                || path.startsWith("block/casing_wm_aux/")
                || path.startsWith("block/casing_cog_side");
    }

    private static BakedQuad retargetQuadFull(BakedQuad quad, TextureAtlasSprite fromSprite, TextureAtlasSprite toSprite) {
        int[] data = quad.getVertices().clone();
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / Integer.BYTES;
        float[] nu = new float[4];
        float[] nvArr = new float[4];
        // Default corner UVs spread the target across the whole sprite; they are used when the UV
        // span turns out to be flat.
        float[] us = {0f, 1f, 1f, 0f};
        float[] vs = {0f, 0f, 1f, 1f};

        // UVs outside the source sprite, or a source wider than 16 pixels, mean positions relative
        // to the sprite are not usable, so the quad's own UV range is stretched to 0–1 instead.
        boolean exportedUv = uvsOutsideSprite(quad, fromSprite) || fromSprite.contents().width() > 16;
        if (exportedUv) {
            assignNormalizedCorners(quad, stride, us, vs);
        } else {
            for (int v = 0; v < 4; v++) {
                int base = v * stride + UV_OFFSET;
                float u1 = Float.intBitsToFloat(data[base]);
                float v1 = Float.intBitsToFloat(data[base + 1]);
                nu[v] = unlerp(fromSprite.getU0(), fromSprite.getU1(), u1);
                nvArr[v] = unlerp(fromSprite.getV0(), fromSprite.getV1(), v1);
            }
            us = nu;
            vs = nvArr;
        }

        // Either way the 0–1 values are clamped and mapped onto the full region of the target
        // sprite.
        for (int v = 0; v < 4; v++) {
            int base = v * stride + UV_OFFSET;
            data[base] = Float.floatToRawIntBits(lerp(toSprite.getU0(), toSprite.getU1(), clamp01(us[v])));
            data[base + 1] = Float.floatToRawIntBits(lerp(toSprite.getV0(), toSprite.getV1(), clamp01(vs[v])));
        }

        return new BakedQuad(data, quad.getTintIndex(), quad.getDirection(), toSprite, quad.isShade());
    }

    /** Normalizes the quad's UV span to 0–1 per corner; leaves the given defaults if the span is degenerate. */
    private static void assignNormalizedCorners(BakedQuad quad, int stride, float[] us, float[] vs) {
        int[] v = quad.getVertices();
        float minU = Float.POSITIVE_INFINITY;
        float maxU = Float.NEGATIVE_INFINITY;
        float minV = Float.POSITIVE_INFINITY;
        float maxV = Float.NEGATIVE_INFINITY;
        float[] srcU = new float[4];
        float[] srcV = new float[4];
        for (int i = 0; i < 4; i++) {
            srcU[i] = Float.intBitsToFloat(v[i * stride + UV_OFFSET]);
            srcV[i] = Float.intBitsToFloat(v[i * stride + UV_OFFSET + 1]);
            minU = Math.min(minU, srcU[i]);
            maxU = Math.max(maxU, srcU[i]);
            minV = Math.min(minV, srcV[i]);
            maxV = Math.max(maxV, srcV[i]);
        }
        float du = maxU - minU;
        float dv = maxV - minV;
        // A flat span on either axis would divide by zero, so the caller's defaults are kept.
        // Example of the normal case: u values of 0.3 and 0.5 become 0 and 1.
        if (du < 1e-6f || dv < 1e-6f) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            us[i] = (srcU[i] - minU) / du;
            vs[i] = (srcV[i] - minV) / dv;
        }
    }

    private static boolean uvsOutsideSprite(BakedQuad quad, TextureAtlasSprite sprite) {
        int[] v = quad.getVertices();
        int stride = DefaultVertexFormat.BLOCK.getVertexSize() / Integer.BYTES;
        // The tolerance is 2% of the sprite's UV span and at least 1e-5, so rounding at the
        // sprite's border does not count as outside.
        float margin = Math.max(1e-5f, (sprite.getU1() - sprite.getU0()) * 0.02f);
        float vMargin = Math.max(1e-5f, (sprite.getV1() - sprite.getV0()) * 0.02f);
        for (int i = 0; i < 4; i++) {
            float u = Float.intBitsToFloat(v[i * stride + UV_OFFSET]);
            float vv = Float.intBitsToFloat(v[i * stride + UV_OFFSET + 1]);
            if (u < sprite.getU0() - margin || u > sprite.getU1() + margin
                    || vv < sprite.getV0() - vMargin || vv > sprite.getV1() + vMargin) {
                return true;
            }
        }
        return false;
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }

    /**
     * Returns where a value sits between min and max as a fraction; a zero span yields 0 instead
     * of dividing by zero.
     */
    private static float unlerp(float min, float max, float value) {
        float span = max - min;
        return span == 0f ? 0f : (value - min) / span;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    @Nullable
    private static TextureAtlasSprite planksSprite(ResourceLocation woodId) {
        // getOrDefault supplies a WoodInfo for any key, and the sprite is the particle icon of
        // that wood's planks block.
        WoodInfo info = WoodIndex.getOrDefault(woodId);
        Minecraft mc = Minecraft.getInstance();
        return mc.getBlockRenderer().getBlockModelShaper().getParticleIcon(info.planks().defaultBlockState());
    }

    @Nullable
    private static TextureAtlasSprite metalRimSprite(ResourceLocation metalId) {
        Minecraft mc = Minecraft.getInstance();

        // Fallbacks in order: the metal block item's particle icon, candidates from
        // create:block/<path>_casing, item candidates for the id, candidates from MetalInfo, and
        // finally the iron block's particle icon.
        Optional<MetalInfo> metalInfo = MetalIndex.find(metalId);
        if (metalInfo.isPresent() && metalInfo.get().block() instanceof BlockItem metalBlockItem) {
            TextureAtlasSprite fromBlock = mc.getBlockRenderer().getBlockModelShaper()
                    .getParticleIcon(metalBlockItem.getBlock().defaultBlockState());
            // isPresent rejects a sprite whose name contains "missing", which sends the search on
            // to the texture candidates.
            if (isPresent(fromBlock)) {
                return fromBlock;
            }
        }

        // Only the id's path is reused; the namespace is always "create".
        ResourceLocation associated = ResourceLocation.fromNamespaceAndPath("create", "block/" + metalId.getPath() + "_casing");
        for (ResourceLocation ca : CasingWood.metalTextureCandidates(associated)) {
            TextureAtlasSprite sprite = atlas(ca);
            if (sprite != null) {
                return sprite;
            }
        }

        for (ResourceLocation ca : CasingWood.metalTextureCandidatesForItem(metalId)) {
            TextureAtlasSprite sprite = atlas(ca);
            if (sprite != null) {
                return sprite;
            }
        }

        if (metalInfo.isPresent()) {
            for (ResourceLocation ca : CasingWood.metalTextureCandidates(metalInfo.get())) {
                TextureAtlasSprite sprite = atlas(ca);
                if (sprite != null) {
                    return sprite;
                }
            }
        }

        return mc.getBlockRenderer().getBlockModelShaper().getParticleIcon(Blocks.IRON_BLOCK.defaultBlockState());
    }

    @Nullable
    private static TextureAtlasSprite atlas(ResourceLocation location) {
        // Looks the location up in the block atlas and turns a "missing" sprite into null, so
        // callers can chain lookups with a null check.
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(location);
        return isPresent(sprite) ? sprite : null;
    }

    private static boolean isPresent(@Nullable TextureAtlasSprite sprite) {
        if (sprite == null) {
            return false;
        }
        // Presence is judged only by whether the sprite's path contains "missing".
        return !sprite.contents().name().getPath().contains("missing");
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
        // Break particles show the wood's planks when model data carries a wood key and its sprite
        // resolves; otherwise the parent's icon is used.
        ResourceLocation wood = data.get(WoodModelData.WOOD);
        if (wood != null) {
            TextureAtlasSprite sprite = planksSprite(wood);
            if (sprite != null) {
                return sprite;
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

    @Override
    public BakedModel applyTransform(ItemDisplayContext itemDisplayContext, PoseStack poseStack, boolean applyLeftHandTransform) {
        // Applies the parent's transform for the display context to the pose stack and returns
        // this model, so rendering keeps going through the remapping.
        getTransforms().getTransform(itemDisplayContext).apply(applyLeftHandTransform, poseStack);
        return this;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        // Every quad, rim strips included, goes to the cutout layer whatever the parent would have
        // chosen.
        return ChunkRenderTypeSet.of(RenderType.cutout());
    }

    @Override
    public List<RenderType> getRenderTypes(ItemStack itemStack, boolean fabulous) {
        return List.of(Sheets.cutoutBlockSheet());
    }

    @Override
    public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        // Stacks without a wood component fall back to the default wood, as placed blocks do.
        ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
        if (wood == null) {
            wood = WoodInfo.DEFAULT_ID;
        }
        ResourceLocation itemMetal = stack.get(ModDataComponents.METAL.get());
        // The block's default state, or null for a non-block item, lets rimMetalKey derive a rim
        // metal when the stack has no metal component.
        BlockState woodState = null;
        if (stack.getItem() instanceof BlockItem bi) {
            woodState = bi.getBlock().defaultBlockState();
        }
        ResourceLocation metal = CasingWood.rimMetalKey(itemMetal, woodState);
        return List.of(new ItemPass(this, wood, metal));
    }

    /** Single item render pass that applies this model under the right wood/metal model data. */
    private static final class ItemPass implements IDynamicBakedModel {
        private final WoodCasingRemappingModel owner;
        private final ResourceLocation wood;
        private final ResourceLocation metal;

        private ItemPass(WoodCasingRemappingModel owner, ResourceLocation wood, ResourceLocation metal) {
            this.owner = owner;
            this.wood = wood;
            this.metal = metal;
        }

        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand, ModelData data, @Nullable RenderType renderType) {
            // Wood and metal are added to the incoming model data so the parent can read them as
            // it does for placed blocks.
            ModelData passData = data.derive()
                    .with(WoodModelData.WOOD, wood)
                    .with(WoodModelData.METAL, metal)
                    .build();
            // No edge mask is passed, so every outer quad of the item gets a rim on each edge it
            // reaches.
            return remapPlanksAndRim(owner.parent.getQuads(state, side, rand, passData, renderType), wood, metal, null);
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
            // Uses the stack's plank sprite when it resolves, otherwise the parent's plain icon.
            TextureAtlasSprite sprite = planksSprite(wood);
            return sprite != null ? sprite : owner.parent.getParticleIcon();
        }

        @Override
        public ItemTransforms getTransforms() {
            return owner.getTransforms();
        }

        @Override
        public ItemOverrides getOverrides() {
            // Overrides are already resolved by the owner, so this pass offers none.
            return ItemOverrides.EMPTY;
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext ctx, PoseStack poseStack, boolean leftHand) {
            // Uses the owner's transforms but returns this pass, so the stack's wood and metal
            // stay in effect.
            owner.getTransforms().getTransform(ctx).apply(leftHand, poseStack);
            return this;
        }

        @Override
        public List<RenderType> getRenderTypes(ItemStack itemStack, boolean fabulous) {
            return owner.getRenderTypes(itemStack, fabulous);
        }

        @Override
        public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
            // Returning itself ends the pass chain, so the owner's getRenderPasses is not run
            // again.
            return List.of(this);
        }
    }
}
