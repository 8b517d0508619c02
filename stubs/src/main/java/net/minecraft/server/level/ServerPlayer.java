// Stand-in for Minecraft's ServerPlayer: a player on the server, reached through its packet connection, acting through
// its game mode.
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    public ServerPlayer(ServerLevel level) {
        super(level);
        this.connection = new ServerGamePacketListenerImpl(new Connection(), this);
    }
}
