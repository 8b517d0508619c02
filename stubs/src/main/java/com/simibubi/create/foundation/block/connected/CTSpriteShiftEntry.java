// Stand-in for Create's CTSpriteShiftEntry: a block texture paired with its connected-texture sheet and layout.
package com.simibubi.create.foundation.block.connected;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only texture locations; Create's entry also resolves atlas sprites for UV shifting.
 */
public class CTSpriteShiftEntry {
    private final CTType type;
    private final ResourceLocation original;
    private final ResourceLocation connected;

    public CTSpriteShiftEntry(CTType type, ResourceLocation original, ResourceLocation connected) {
        this.type = type;
        this.original = original;
        this.connected = connected;
    }

    public CTType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "CTSpriteShiftEntry{" + type + ", " + original + " -> " + connected + "}";
    }
}
