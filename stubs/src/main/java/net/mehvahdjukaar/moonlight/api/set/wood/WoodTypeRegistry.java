// Stand-in for Moonlight's WoodTypeRegistry: the wood sets found in the block registry (a "<wood>_planks" block with a log).
package net.mehvahdjukaar.moonlight.api.set.wood;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class WoodTypeRegistry {
    public static final WoodTypeRegistry INSTANCE = new WoodTypeRegistry();

    private Map<ResourceLocation, WoodType> types = Map.of();
    private int scannedBlocks = -1;

    public synchronized Collection<WoodType> getValues() {
        return types().values();
    }

    public synchronized WoodType get(ResourceLocation id) {
        return types().get(id);
    }

    /**
     * Matches the planks block, or else the longest wood id in the same namespace that the block's
     * id starts with, stripped_ allowed (oak_log gives oak); Moonlight instead finds the block
     * among the children recorded for each set.
     */
    public synchronized WoodType getBlockTypeOf(ItemLike itemLike) {
        Block block = itemLike instanceof Block b ? b : Block.byItem(itemLike.asItem());
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
        if (blockId == null) return null;
        WoodType best = null;
        for (WoodType type : types().values()) {
            if (type.planks == block) return type;
            ResourceLocation typeId = type.getId();
            if (!typeId.getNamespace().equals(blockId.getNamespace())) continue;
            String path = blockId.getPath();
            String wood = typeId.getPath() + "_";
            if ((path.startsWith(wood) || path.startsWith("stripped_" + wood))
                    && (best == null || typeId.getPath().length() > best.getId().getPath().length())) {
                best = type;
            }
        }
        return best;
    }

    // Rescans whenever blocks were added since the last scan.
    private Map<ResourceLocation, WoodType> types() {
        int size = BuiltInRegistries.BLOCK.keySet().size();
        if (size == scannedBlocks) return types;
        Map<ResourceLocation, WoodType> found = new LinkedHashMap<>();
        for (ResourceLocation blockId : BuiltInRegistries.BLOCK.keySet()) {
            String path = blockId.getPath();
            if (!path.endsWith("_planks")) continue;
            ResourceLocation woodId = blockId.withPath(path.substring(0, path.length() - "_planks".length()));
            WoodType type = new WoodType(woodId, BuiltInRegistries.BLOCK.get(blockId));
            if (type.getBlockOfThis("log") != null) found.putIfAbsent(woodId, type);
        }
        types = Collections.unmodifiableMap(found);
        scannedBlocks = size;
        return types;
    }
}
