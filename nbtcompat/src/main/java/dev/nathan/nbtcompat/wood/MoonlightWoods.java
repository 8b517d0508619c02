package dev.nathan.nbtcompat.wood;

import java.util.function.Consumer;

import net.mehvahdjukaar.moonlight.api.set.wood.WoodType;
import net.mehvahdjukaar.moonlight.api.set.wood.WoodTypeRegistry;
import net.minecraft.core.registries.BuiltInRegistries;

/** Discovers custom wood sets with moonlight's WoodTypeRegistry. */
public final class MoonlightWoods {
    private MoonlightWoods() {}

    public static void collect(Consumer<WoodInfo> sink) {
        for (WoodType type : WoodTypeRegistry.INSTANCE.getValues()) {
            // A WoodInfo needs a planks block, so types without one are skipped.
            if (type.planks == null) continue;
            var plankKey = BuiltInRegistries.BLOCK.getKey(type.planks);
            // Chipped decorative planks are not wood sources of their own.
            if (WoodIndex.isChippedDecorativeSource(plankKey)) continue;
            // Woods reach the sink in registry iteration order.
            sink.accept(new WoodInfo(type.getId(), type.planks, type.getReadableName()));
        }
    }
}
