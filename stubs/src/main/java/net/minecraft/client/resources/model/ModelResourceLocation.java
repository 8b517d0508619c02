// Stand-in for Minecraft's ModelResourceLocation: a model id plus its variant ("inventory", a block state string, ...).
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    @Override
    public String toString() {
        return id + "#" + variant;
    }
}
