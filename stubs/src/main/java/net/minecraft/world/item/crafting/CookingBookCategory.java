// Stand-in for Minecraft's CookingBookCategory: the furnace recipe book tabs, saved by their lower-case names.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public enum CookingBookCategory {
    FOOD("food"),
    BLOCKS("blocks"),
    MISC("misc");

    public static final Codec<CookingBookCategory> CODEC = Codec.STRING.comapFlatMap(CookingBookCategory::byName, c -> c.name);

    private final String name;

    CookingBookCategory(String name) {
        this.name = name;
    }

    private static DataResult<CookingBookCategory> byName(String name) {
        for (CookingBookCategory value : values()) {
            if (value.name.equals(name)) return DataResult.success(value);
        }
        return DataResult.error(() -> "Unknown cooking book category: " + name);
    }
}
