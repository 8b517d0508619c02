// Stand-in for Create's CasingConnectivity: which blocks take connected casing textures, on which faces.
package com.simibubi.create.content.decoration.encasing;

import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class CasingConnectivity {
    /**
     * Stored entries are never read here; Create's own class reads them when drawing connected
     * textures.
     */
    private final Map<Block, Entry> entries = new ConcurrentHashMap<>();

    public void makeCasing(Block block, CTSpriteShiftEntry casing) {
        make(block, casing, (state, face) -> true);
    }

    public void make(Block block, CTSpriteShiftEntry casing, BiPredicate<BlockState, Direction> connectedSide) {
        entries.put(block, new Entry(block, casing, connectedSide));
    }

    private record Entry(Block block, CTSpriteShiftEntry casing, BiPredicate<BlockState, Direction> connectedSide) {
    }
}
