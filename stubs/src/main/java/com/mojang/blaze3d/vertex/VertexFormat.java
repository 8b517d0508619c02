// Stand-in for Mojang's VertexFormat: the byte layout of one vertex in a baked quad.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final int vertexSize;

    VertexFormat(int... elementByteSizes) {
        int size = 0;
        for (int elementSize : elementByteSizes) {
            size += elementSize;
        }
        this.vertexSize = size;
    }

    public int getVertexSize() {
        return vertexSize;
    }
}
