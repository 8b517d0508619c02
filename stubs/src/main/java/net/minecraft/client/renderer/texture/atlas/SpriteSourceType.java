// Stand-in for Minecraft's SpriteSourceType: the codec an atlas definition entry of one type is decoded with.
package net.minecraft.client.renderer.texture.atlas;

import com.mojang.serialization.MapCodec;

public record SpriteSourceType(MapCodec<? extends SpriteSource> codec) {
}
