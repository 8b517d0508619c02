// Stand-in for Minecraft's ServerChunkCache: the server's chunk source; block changes need no chunk bookkeeping here.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public class ServerChunkCache {
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level) {
        this.chunkMap = new ChunkMap(level);
    }

    public void blockChanged(BlockPos pos) {
    }
}
