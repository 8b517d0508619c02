// Stand-in for Minecraft's CraftingBookCategory: the crafting recipe book tabs, saved by their lower-case names.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public enum CraftingBookCategory {
    BUILDING("building"),
    REDSTONE("redstone"),
    EQUIPMENT("equipment"),
    MISC("misc");

    public static final Codec<CraftingBookCategory> CODEC = Codec.STRING.comapFlatMap(CraftingBookCategory::byName, c -> c.name);
    /**
     * An id past the last category throws here when read, while the game maps an out-of-range id
     * to the first category.
     */
    public static final StreamCodec<FriendlyByteBuf, CraftingBookCategory> STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> buffer.writeVarInt(value.ordinal()), buffer -> values()[buffer.readVarInt()]);

    private final String name;

    CraftingBookCategory(String name) {
        this.name = name;
    }

    private static DataResult<CraftingBookCategory> byName(String name) {
        for (CraftingBookCategory value : values()) {
            if (value.name.equals(name)) return DataResult.success(value);
        }
        return DataResult.error(() -> "Unknown crafting book category: " + name);
    }
}
