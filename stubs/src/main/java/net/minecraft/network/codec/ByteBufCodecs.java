// Stand-in for Minecraft's ByteBufCodecs: the stock stream codecs.
package net.minecraft.network.codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface ByteBufCodecs {
    StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = StreamCodec.of(FriendlyByteBuf::writeUtf, FriendlyByteBuf::readUtf);
    StreamCodec<FriendlyByteBuf, Float> FLOAT = StreamCodec.of(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);

    // Entries travel by their id in the registry named by the key, looked up when the codec is used.
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> registryKey) {
        // Writes each entry's id as text and looks the registry up in BuiltInRegistries, unlike
        // the game, which writes a numeric VarInt id and uses the buffer's registry access.
        return StreamCodec.of((buffer, value) -> {
            ResourceLocation id = lookup(registryKey).getKey(value);
            if (id == null) throw new IllegalArgumentException("Can't find id for '" + value + "' in registry " + registryKey.location());
            buffer.writeResourceLocation(id);
        }, buffer -> {
            ResourceLocation id = buffer.readResourceLocation();
            Registry<T> registry = lookup(registryKey);
            if (!registry.containsKey(id)) throw new IllegalStateException("Unknown id " + id + " in registry " + registryKey.location());
            return registry.get(id);
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> Registry<T> lookup(ResourceKey<? extends Registry<T>> registryKey) {
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(registryKey.location());
        if (registry == null) throw new IllegalStateException("Unknown registry " + registryKey.location());
        return registry;
    }
}
