/*
 * Registers eight item data component types in the nbtcompat namespace through one
 * DeferredRegister. Five hold a ResourceLocation and three hold a plain string, and the two
 * private factories differ only in the codecs they pass. Each public holder is a static field, so
 * every register call runs when the class is first loaded and lands in DATA_COMPONENTS in
 * declaration order. The holders resolve only once that register has been attached to the mod
 * event bus and the registry event has fired.
 */
package dev.nathan.nbtcompat.registry;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The identity a stack carries, for example nbtcompat:wood = minecraft:spruce. Each type saves with
 * the item and is synced to clients. The types must be registered before the items whose
 * properties name them.
 */
public final class ModDataComponents {
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
        DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "nbtcompat");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> WOOD = id("wood");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> DYE = id("dye");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> STONE = id("stone");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> METAL = id("metal");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> SOURCE = id("source");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> CHIPPED_KIND = name("chipped_kind");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> DOOR_STYLE = name("door_style");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> NAILED_SURFACE = name("nailed_surface");

    private ModDataComponents() {}

    /**
     * Builds a type whose value is a ResourceLocation. The persistent codec writes it into saved
     * item data and the stream codec sends it to clients, so a stamp such as minecraft:spruce
     * survives both saving and syncing. The supplier is lazy: the type object is built when the
     * registry fires, not when id is called.
     */
    private static DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> id(String name) {
        return DATA_COMPONENTS.register(name, () -> DataComponentType.<ResourceLocation>builder()
            .persistent(ResourceLocation.CODEC)
            .networkSynchronized(ResourceLocation.STREAM_CODEC)
            .build());
    }

    /**
     * Uses the same pattern for free-form string values, encoded as a string in saves and as UTF-8
     * on the network.
     */
    private static DeferredHolder<DataComponentType<?>, DataComponentType<String>> name(String name) {
        return DATA_COMPONENTS.register(name, () -> DataComponentType.<String>builder()
            .persistent(Codec.STRING)
            .networkSynchronized(ByteBufCodecs.STRING_UTF8)
            .build());
    }
}
