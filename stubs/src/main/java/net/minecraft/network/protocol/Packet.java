// Stand-in for Minecraft's Packet: a message sent to the listener type it is declared for.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
