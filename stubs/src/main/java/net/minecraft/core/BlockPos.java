// Stand-in for Minecraft's BlockPos: an integer block position, packable into a long as the game packs it.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    private static final int PACKED_XZ = 26;
    private static final int PACKED_Y = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & ((1L << PACKED_XZ) - 1)) << (PACKED_XZ + PACKED_Y)
                | ((long) y & ((1L << PACKED_Y) - 1))
                | ((long) z & ((1L << PACKED_XZ) - 1)) << PACKED_Y;
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    /**
     * On a MutableBlockPos, a zero offset returns that mutable object itself, since the stub's
     * MutableBlockPos does not override this method. The game's returns an immutable copy.
     */
    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public BlockPos relative(Direction direction) {
        return new BlockPos(getX() + direction.getStepX(), getY() + direction.getStepY(), getZ() + direction.getStepZ());
    }

    public BlockPos immutable() {
        return this;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "}";
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(int x, int y, int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        public MutableBlockPos setWithOffset(Vec3i pos, Direction direction) {
            return set(pos.getX() + direction.getStepX(), pos.getY() + direction.getStepY(), pos.getZ() + direction.getStepZ());
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(getX(), getY(), getZ());
        }
    }
}
