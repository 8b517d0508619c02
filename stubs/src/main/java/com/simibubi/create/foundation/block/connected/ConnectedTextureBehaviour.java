// Stand-in for Create's ConnectedTextureBehaviour: decides, per face, to which of its four neighbours a block's texture connects.
package com.simibubi.create.foundation.block.connected;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ConnectedTextureBehaviour {
    public abstract CTSpriteShiftEntry getShift(BlockState state, Direction face, TextureAtlasSprite sprite);

    public abstract CTType getDataType(BlockAndTintGetter reader, BlockPos pos, BlockState state, Direction face);

    public boolean buildContextForOccludedDirections() {
        return false;
    }

    public boolean connectsTo(BlockState state, BlockState other, BlockAndTintGetter reader, BlockPos pos, BlockPos otherPos,
                              Direction face) {
        return !isBeingBlocked(state, reader, pos, otherPos, face) && state.getBlock() == other.getBlock();
    }

    // The neighbour's face is hidden when a block of this kind sits right in front of it.
    protected boolean isBeingBlocked(BlockState state, BlockAndTintGetter reader, BlockPos pos, BlockPos otherPos,
                                     Direction face) {
        return reader.getBlockState(otherPos.relative(face)).getBlock() == state.getBlock();
    }

    /**
     * Fills only the four edge neighbours; Create's context also records the four diagonal
     * corners.
     */
    public CTContext buildContext(BlockAndTintGetter reader, BlockPos pos, BlockState state, Direction face,
                                  ContextRequirement requirement) {
        Direction up = textureUp(face);
        Direction right = textureRight(face);
        CTContext context = new CTContext();
        if (requirement.up) context.up = connects(reader, pos, state, face, up);
        if (requirement.down) context.down = connects(reader, pos, state, face, up.getOpposite());
        if (requirement.left) context.left = connects(reader, pos, state, face, right.getOpposite());
        if (requirement.right) context.right = connects(reader, pos, state, face, right);
        return context;
    }

    private boolean connects(BlockAndTintGetter reader, BlockPos pos, BlockState state, Direction face, Direction towards) {
        BlockPos otherPos = pos.relative(towards);
        return connectsTo(state, reader.getBlockState(otherPos), reader, pos, otherPos, face);
    }

    // Texture "up" on a face: world up on the sides, north on top, south underneath.
    private static Direction textureUp(Direction face) {
        // Fixed here, where Create lets subclasses override a face's up and right directions.
        return switch (face) {
            case UP -> Direction.NORTH;
            case DOWN -> Direction.SOUTH;
            default -> Direction.UP;
        };
    }

    // Texture "right" on a face, as seen looking at that face from outside.
    private static Direction textureRight(Direction face) {
        return switch (face) {
            case NORTH -> Direction.WEST;
            case SOUTH -> Direction.EAST;
            case WEST -> Direction.SOUTH;
            case EAST -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public abstract static class Base extends ConnectedTextureBehaviour {
        @Override
        public CTType getDataType(BlockAndTintGetter reader, BlockPos pos, BlockState state, Direction face) {
            CTSpriteShiftEntry shift = getShift(state, face, null);
            return shift == null ? null : shift.getType();
        }
    }

    public static class ContextRequirement {
        public final boolean up;
        public final boolean down;
        public final boolean left;
        public final boolean right;

        public ContextRequirement(boolean up, boolean down, boolean left, boolean right) {
            this.up = up;
            this.down = down;
            this.left = left;
            this.right = right;
        }
    }

    public static class CTContext {
        public boolean up;
        public boolean down;
        public boolean left;
        public boolean right;
    }
}
