// Stand-in for Create's CTSpriteShifter: hands out one shared shift entry per layout and texture pair.
package com.simibubi.create.foundation.block.connected;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public final class CTSpriteShifter {
    private static final Map<String, CTSpriteShiftEntry> ENTRIES = new ConcurrentHashMap<>();

    private CTSpriteShifter() {
    }

    public static CTSpriteShiftEntry getCT(CTType type, ResourceLocation blockTexture, ResourceLocation connectedTexture) {
        String key = type + "|" + blockTexture + "|" + connectedTexture;
        return ENTRIES.computeIfAbsent(key, k -> new CTSpriteShiftEntry(type, blockTexture, connectedTexture));
    }
}
