/*
 * Computes a four-bit rim mask for each face of a casing from the connection context that
 * CasingCTBehaviour builds. It also supplies the up and right directions each face uses in that
 * frame. compute is called per block with the reader and returns one entry per Direction.
 */
package dev.nathan.nbtcompat.client;

import com.simibubi.create.content.decoration.copycat.CopycatBlock;
import com.simibubi.create.foundation.block.connected.AllCTTypes;
import com.simibubi.create.foundation.block.connected.CTType;
import com.simibubi.create.foundation.block.connected.ConnectedTextureBehaviour;

import dev.nathan.nbtcompat.create.CasingWood;

import java.util.Arrays;

import net.createmod.catnip.data.Iterate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class CasingCTIndices {

    private static final ConnectedTextureBehaviour BEHAVIOUR = new CasingCTBehaviour();
    private static final CTType TYPE = AllCTTypes.OMNIDIRECTIONAL;
    /**
     * All four rim bits set, meaning the face connects on no side.
     */
    public static final int FULL_RIM = 0b1111;

    private CasingCTIndices() {}

    public static int[] compute(BlockAndTintGetter reader, BlockPos pos, BlockState state) {
        // Indexed by Direction.get3DDataValue (down, up, north, south, west, east); -1 marks a
        // skipped face.
        int[] out = new int[6];
        Arrays.fill(out, -1);
        BlockPos.MutableBlockPos scratch = new BlockPos.MutableBlockPos();
        boolean ownEncased = CasingWood.isOurEncased(state);
        for (Direction face : Iterate.directions) {
            BlockState facing = reader.getBlockState(pos);
            // Faces that would not render are skipped, except on this mod's encased blocks and on
            // copycat faces that cannot be occluded.
            if (!ownEncased && !Block.shouldRenderFace(state, reader, pos, face, scratch.setWithOffset(pos, face))
                && !(facing.getBlock() instanceof CopycatBlock copycat && !copycat.canFaceBeOccluded(facing, face))) {
                continue;
            }
            ConnectedTextureBehaviour.CTContext ctx = BEHAVIOUR.buildContext(reader, pos, state, face, TYPE.getContextRequirement());
            out[face.get3DDataValue()] = rimMask(ctx);
        }
        return out;
    }

    /**
     * Sets a bit for each side that does not connect: 1 up, 2 down, 4 left, 8 right. E.g. a face
     * connected only up and left gives 2 | 8 = 10.
     */
    public static int rimMask(ConnectedTextureBehaviour.CTContext ctx) {
        int out = 0;
        if (!ctx.up) {out |= 1;}
        if (!ctx.down) {out |= 2;}
        if (!ctx.left) {out |= 4;}
        if (!ctx.right) {out |= 8;}
        return out;
    }

    /**
     * Side faces use world up; the top and bottom use north, which is flipped to south on the
     * bottom face.
     */
    public static Direction ctUp(Direction face) {
        Direction up = face.getAxis().isHorizontal() ? Direction.UP : Direction.NORTH;
        if (face == Direction.DOWN) {up = up.getOpposite();}
        return up;
    }

    /**
     * E.g. NORTH gives WEST, EAST gives NORTH, UP gives EAST, and DOWN gives EAST through its own
     * flip.
     */
    public static Direction ctRight(Direction face) {
        Direction right = face.getAxis() == Direction.Axis.X ? Direction.SOUTH : Direction.WEST;
        if (face.getAxisDirection() == Direction.AxisDirection.POSITIVE) {right = right.getOpposite();}
        if (face == Direction.DOWN) {right = right.getOpposite();}
        return right;
    }

}
