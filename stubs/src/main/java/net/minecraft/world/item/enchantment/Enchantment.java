// Stand-in for Minecraft's Enchantment: a data-driven enchantment entry, known by its description.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import net.minecraft.network.chat.Component;

public record Enchantment(Component description) {
    // Reads the description's translation key from the data-pack entry; entries are only ever read here.
    public static final Codec<Enchantment> DIRECT_CODEC = Codec.STRING.fieldOf("translate").codec().fieldOf("description")
            .codec().comapFlatMap(key -> DataResult.success(new Enchantment(Component.translatable(key))),
                    enchantment -> { throw new UnsupportedOperationException("Enchantments are not written"); });
}
