// Stand-in for Minecraft's SpriteSource: one entry of an atlas definition, which queues the sprites it contributes.
package net.minecraft.client.renderer.texture.atlas;

import java.util.function.Function;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public interface SpriteSource {
    FileToIdConverter TEXTURE_ID_CONVERTER = new FileToIdConverter("textures", ".png");

    void run(ResourceManager resourceManager, Output output);

    SpriteSourceType type();

    interface SpriteSupplier extends Function<SpriteResourceLoader, SpriteContents> {
        default void discard() {
        }
    }

    /**
     * Minecraft's Output also has removeAll(predicate) to drop queued sprites; this stub lacks it.
     */
    interface Output {
        default void add(ResourceLocation id, Resource resource) {
            add(id, loader -> loader.loadSprite(id, resource));
        }

        void add(ResourceLocation id, SpriteSupplier supplier);
    }
}
