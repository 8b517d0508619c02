// Stand-in for Minecraft's Enchantment: a data-driven enchantment entry, known by its description.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description) {
}
