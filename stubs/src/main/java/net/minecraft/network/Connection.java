// Stand-in for Minecraft's Connection: a network connection; sending does nothing unless a subclass delivers the packet.
package net.minecraft.network;

import net.minecraft.network.protocol.Packet;

public class Connection {
    public void send(Packet<?> packet) {
    }
}
