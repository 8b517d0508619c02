// Stand-in for Minecraft's SpriteResourceLoader: turns a texture file into sprite contents.
package net.minecraft.client.renderer.texture.atlas;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.io.InputStream;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceMetadata;

@FunctionalInterface
public interface SpriteResourceLoader {
    SpriteContents loadSprite(ResourceLocation id, Resource resource);

    // Reads the PNG as one frame the size of the image; an unreadable file gives null, as in the game.
    static SpriteResourceLoader create() {
        return (id, resource) -> {
            try (InputStream stream = resource.open()) {
                NativeImage image = NativeImage.read(stream);
                return new SpriteContents(id, new FrameSize(image.getWidth(), image.getHeight()), image, ResourceMetadata.EMPTY);
            } catch (IOException e) {
                return null;
            }
        };
    }
}
