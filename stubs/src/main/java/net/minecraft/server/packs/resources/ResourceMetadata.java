// Stand-in for Minecraft's ResourceMetadata: the .mcmeta sections of a resource; only the empty one is used.
package net.minecraft.server.packs.resources;

public interface ResourceMetadata {
    ResourceMetadata EMPTY = new ResourceMetadata() {
    };
}
