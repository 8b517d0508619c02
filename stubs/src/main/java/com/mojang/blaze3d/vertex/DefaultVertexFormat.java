// Stand-in for Mojang's DefaultVertexFormat: the vertex layouts the game bakes quads in.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    // Position (3 floats), colour (4 bytes), texture uv (2 floats), light uv (2 shorts), normal (3 bytes) + 1 padding byte.
    public static final VertexFormat BLOCK = new VertexFormat(12, 4, 8, 4, 3, 1);
}
