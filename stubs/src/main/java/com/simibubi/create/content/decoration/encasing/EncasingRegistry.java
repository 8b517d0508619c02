// Stand-in for Create's EncasingRegistry: the encased variants of each encasable block.
package com.simibubi.create.content.decoration.encasing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.level.block.Block;

public final class EncasingRegistry {
    private static final Map<Block, List<Block>> ENCASED_VARIANTS = new ConcurrentHashMap<>();

    private EncasingRegistry() {
    }

    public static <B extends Block & EncasableBlock, E extends Block & EncasedBlock> void addVariant(B encasable, E encased) {
        ENCASED_VARIANTS.computeIfAbsent(encasable, block -> new ArrayList<>()).add(encased);
    }

    public static List<Block> getVariants(Block block) {
        return ENCASED_VARIANTS.getOrDefault(block, List.of());
    }
}
