// Stand-in for Minecraft's ChunkMap: which players see a chunk; every player in the world sees all of it here.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
        return boundaryOnly ? List.of() : level.players();
    }
}
