/*
 * Atlas sprite source type whose codec reads no fields and whose run adds no sprites, together
 * with the id scheme for per-wood, per-dye plank sprites. TYPE is returned as-is from type(), so
 * it must be assigned before the source is used.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.wood.WoodInfo;

import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public final class DyedPlanksSpriteSource implements SpriteSource {
    public static final MapCodec<DyedPlanksSpriteSource> CODEC = MapCodec.unit(DyedPlanksSpriteSource::new);
    public static SpriteSourceType TYPE;

    /**
     * Wood minecraft:oak with dye minecraft:red gives
     * nbtcompat:block/dyed_planks/minecraft/oak/minecraft/red.
     */
    public static ResourceLocation plankSpriteId(ResourceLocation woodId, ResourceLocation dyeId) {
        return ResourceLocation.fromNamespaceAndPath("nbtcompat",
                "block/dyed_planks/" + woodId.getNamespace() + "/" + woodId.getPath()
                        + "/" + dyeId.getNamespace() + "/" + dyeId.getPath());
    }

    public static ResourceLocation bakedWoodId() {
        return WoodInfoCompat.defaultWoodId();
    }

    @Override
    public void run(ResourceManager resourceManager, Output output) {
    }

    @Override
    public SpriteSourceType type() {
        return TYPE;
    }

    private static final class WoodInfoCompat {
        static ResourceLocation defaultWoodId() {
            return WoodInfo.DEFAULT_ID;
        }
    }
}
