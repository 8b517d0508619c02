// Stand-in for Minecraft's VoxelShape: a block-space shape kept as a union of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the box lists, while Minecraft's VoxelShape keeps Object identity equality.
        return o instanceof VoxelShape other && boxes.equals(other.boxes);
    }

    @Override
    public int hashCode() {
        return boxes.hashCode();
    }

    @Override
    public String toString() {
        return isEmpty() ? "EMPTY" : "VoxelShape" + boxes;
    }
}
