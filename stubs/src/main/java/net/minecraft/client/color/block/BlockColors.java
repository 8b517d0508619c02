// Stand-in for Minecraft's BlockColors: the registered tint handler per block; -1 (no tint) for blocks without one.
package net.minecraft.client.color.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    /**
     * Starts empty, so vanilla blocks such as grass and leaves give -1, unlike Minecraft's table,
     * which comes with their tints.
     */
    private final Map<Block, BlockColor> blockColors = new ConcurrentHashMap<>();

    public void register(BlockColor blockColor, Block... blocks) {
        for (Block block : blocks) {
            blockColors.put(block, blockColor);
        }
    }

    public int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        BlockColor color = blockColors.get(state.getBlock());
        return color == null ? -1 : color.getColor(state, level, pos, tintIndex);
    }
}
