// Stand-in for Minecraft's RegistryFriendlyByteBuf: the packet buffer that may name registry entries.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {
        super();
    }
}
