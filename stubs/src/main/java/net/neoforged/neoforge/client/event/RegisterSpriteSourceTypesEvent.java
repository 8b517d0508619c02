// Stand-in for NeoForge's RegisterSpriteSourceTypesEvent: posted on the mod bus so mods add their atlas sprite source types.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpriteSourceTypesEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, SpriteSourceType> types;

    public RegisterSpriteSourceTypesEvent(Map<ResourceLocation, SpriteSourceType> types) {
        this.types = types;
    }

    public void register(ResourceLocation id, SpriteSourceType type) {
        if (types.containsKey(id)) throw new IllegalStateException("Duplicate sprite source type registration " + id);
        types.put(id, type);
    }
}
