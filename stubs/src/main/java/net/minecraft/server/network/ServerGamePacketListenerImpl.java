// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's packet channel on the server.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/**
 * Unlike Minecraft's class, this stub implements no packet listener interface and handles no
 * incoming packets.
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final Connection connection;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }
}
