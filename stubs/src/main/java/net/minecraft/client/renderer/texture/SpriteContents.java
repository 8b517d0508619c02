// Stand-in for Minecraft's SpriteContents: a named sprite image with its frame size and metadata, before stitching.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;

public class SpriteContents {
    private final ResourceLocation name;
    private final FrameSize frameSize;
    private final NativeImage originalImage;
    /**
     * Kept but never read: no animation is built from it, unlike Minecraft, which sets up frames
     * from its animation section.
     */
    private final ResourceMetadata metadata;

    public SpriteContents(ResourceLocation name, FrameSize frameSize, NativeImage originalImage, ResourceMetadata metadata) {
        this.name = name;
        this.frameSize = frameSize;
        this.originalImage = originalImage;
        this.metadata = metadata;
    }

    public ResourceLocation name() {
        return name;
    }

    public int width() {
        return frameSize.width();
    }

    public int height() {
        return frameSize.height();
    }

    public NativeImage getOriginalImage() {
        return originalImage;
    }

    @Override
    public String toString() {
        return "SpriteContents{name=" + name + ", size=" + width() + "x" + height() + "}";
    }
}
