// Stand-in for Minecraft's BlockPos: an integer block position, packable into a long as the game packs it.
package net.minecraft.core;

public class BlockPos {
    private static final int PACKED_XZ = 26;
    private static final int PACKED_Y = 12;

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & ((1L << PACKED_XZ) - 1)) << (PACKED_XZ + PACKED_Y)
                | ((long) y & ((1L << PACKED_Y) - 1))
                | ((long) z & ((1L << PACKED_XZ) - 1)) << PACKED_Y;
    }

    public long asLong() {
        return asLong(x, y, z);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos other && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(asLong());
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
