// Stand-in for Minecraft's ItemBlockRenderTypes: the chunk render layer set per block (solid unless set).
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;

public class ItemBlockRenderTypes {
    private static final ChunkRenderTypeSet SOLID = ChunkRenderTypeSet.of(RenderType.solid());
    /**
     * Starts empty, so every block is solid until set; Minecraft's table already puts blocks like
     * glass and leaves in cutout layers.
     */
    private static final Map<Block, ChunkRenderTypeSet> LAYERS = new ConcurrentHashMap<>();

    public static void setRenderLayer(Block block, RenderType renderType) {
        LAYERS.put(block, ChunkRenderTypeSet.of(renderType));
    }

    public static ChunkRenderTypeSet getRenderLayers(BlockState state) {
        return LAYERS.getOrDefault(state.getBlock(), SOLID);
    }
}
