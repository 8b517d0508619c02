// Stand-in for Moonlight's WoodType: one wood set (id, planks block), whose children are found by the usual id patterns.
package net.mehvahdjukaar.moonlight.api.set.wood;

import java.util.List;
import java.util.Locale;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class WoodType {
    public final Block planks;
    private final ResourceLocation id;

    public WoodType(ResourceLocation id, Block planks) {
        this.id = id;
        this.planks = planks;
    }

    public ResourceLocation getId() {
        return id;
    }

    public String getReadableName() {
        StringBuilder name = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            if (word.isEmpty()) continue;
            if (!name.isEmpty()) name.append(' ');
            name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return name.toString();
    }

    /**
     * Looks up the block registry by id pattern on every call, so any block named like a child
     * counts; Moonlight instead returns the child recorded for the wood set when it was detected,
     * or null.
     */
    public Block getBlockOfThis(String childKey) {
        if (childKey.equals("planks")) return planks;
        for (ResourceLocation candidate : childIds(childKey)) {
            if (BuiltInRegistries.BLOCK.containsKey(candidate)) return BuiltInRegistries.BLOCK.get(candidate);
        }
        return null;
    }

    public Item getItemOfThis(String childKey) {
        for (ResourceLocation candidate : childIds(childKey)) {
            if (BuiltInRegistries.ITEM.containsKey(candidate)) return BuiltInRegistries.ITEM.get(candidate);
        }
        return null;
    }

    // Ids a child may have: "<wood>_<child>", with the alternative stem names of logs and woods.
    List<ResourceLocation> childIds(String childKey) {
        String prefix = "";
        String child = childKey;
        if (child.startsWith("stripped_")) {
            prefix = "stripped_";
            child = child.substring(prefix.length());
        }
        List<String> suffixes = switch (child) {
            case "log" -> List.of("log", "stem", "block");
            case "wood" -> List.of("wood", "hyphae");
            default -> List.of(child);
        };
        String base = prefix + id.getPath() + "_";
        return suffixes.stream().map(suffix -> id.withPath(base + suffix)).toList();
    }

    @Override
    public String toString() {
        return "WoodType{" + id + "}";
    }
}
