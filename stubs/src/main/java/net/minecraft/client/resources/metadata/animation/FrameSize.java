// Stand-in for Minecraft's FrameSize: the width and height of one frame of a sprite.
package net.minecraft.client.resources.metadata.animation;

public record FrameSize(int width, int height) {
}
