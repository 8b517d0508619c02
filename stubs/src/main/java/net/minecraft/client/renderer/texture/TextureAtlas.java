// Stand-in for Minecraft's TextureAtlas: sprites stitched into one sheet, looked up by name (unknown names get the missing sprite).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceMetadata;

public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");

    private final ResourceLocation location;
    private volatile Map<ResourceLocation, TextureAtlasSprite> sprites = Map.of();
    private volatile TextureAtlasSprite missingSprite;

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
        // Stitches the missing sprite at once, so getSprite works before any upload; Minecraft's
        // atlas throws if looked up before its first upload.
        upload(List.of());
    }

    public ResourceLocation location() {
        return location;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        TextureAtlasSprite sprite = sprites.get(name);
        return sprite != null ? sprite : missingSprite;
    }

    // Stitches the given sprites and the missing sprite row by row into a power-of-two sheet, replacing the previous ones.
    public void upload(Collection<SpriteContents> contents) {
        Map<ResourceLocation, SpriteContents> byName = new LinkedHashMap<>();
        byName.put(MISSING, missingContents());
        for (SpriteContents sprite : contents) {
            if (sprite != null) byName.put(sprite.name(), sprite);
        }
        List<SpriteContents> ordered = new ArrayList<>(byName.values());
        ordered.sort(Comparator.comparingInt(SpriteContents::height).reversed()
                .thenComparing(Comparator.comparingInt(SpriteContents::width).reversed())
                .thenComparing(SpriteContents::name));

        long area = 0;
        int widest = 1;
        for (SpriteContents sprite : ordered) {
            area += (long) sprite.width() * sprite.height();
            widest = Math.max(widest, sprite.width());
        }
        int width = powerOfTwoAtLeast(Math.max(widest, (int) Math.ceil(Math.sqrt(area))));

        int[] xs = new int[ordered.size()];
        int[] ys = new int[ordered.size()];
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < ordered.size(); i++) {
            SpriteContents sprite = ordered.get(i);
            if (x + sprite.width() > width) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            xs[i] = x;
            ys[i] = y;
            x += sprite.width();
            rowHeight = Math.max(rowHeight, sprite.height());
        }
        int height = powerOfTwoAtLeast(Math.max(1, y + rowHeight));

        // Only uv rectangles are worked out here; no pixels are copied into a sheet or sent to the
        // GPU, which Minecraft's upload does.
        Map<ResourceLocation, TextureAtlasSprite> stitched = new HashMap<>();
        for (int i = 0; i < ordered.size(); i++) {
            SpriteContents sprite = ordered.get(i);
            stitched.put(sprite.name(), new TextureAtlasSprite(location, sprite, width, height, xs[i], ys[i]));
        }
        this.missingSprite = stitched.get(MISSING);
        this.sprites = Map.copyOf(stitched);
    }

    private static int powerOfTwoAtLeast(int value) {
        int power = 1;
        while (power < value) power <<= 1;
        return power;
    }

    // The game's missing texture: a 16x16 magenta and black checkerboard.
    private static SpriteContents missingContents() {
        NativeImage image = new NativeImage(16, 16, false);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setPixelRGBA(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
            }
        }
        return new SpriteContents(MISSING, new FrameSize(16, 16), image, ResourceMetadata.EMPTY);
    }
}
