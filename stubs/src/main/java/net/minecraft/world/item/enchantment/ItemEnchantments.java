// Stand-in for Minecraft's ItemEnchantments: the enchantments on a stack with their levels, as a data component.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> enchantments;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) {
        this.enchantments = enchantments;
    }

    /** The level of the enchantment, 0 when absent; holders of the same entry count as the same enchantment. */
    public int getLevel(Holder<Enchantment> enchantment) {
        for (Map.Entry<Holder<Enchantment>, Integer> entry : enchantments.entrySet()) {
            if (sameEntry(entry.getKey(), enchantment)) return entry.getValue();
        }
        return 0;
    }

    /**
     * Treats two holders whose values are the same object as one enchantment; the game's map
     * compares holders only.
     */
    private static boolean sameEntry(Holder<Enchantment> a, Holder<Enchantment> b) {
        return a.equals(b) || a.value() == b.value();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && enchantments.equals(other.enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments{" + enchantments + "}";
    }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

        public Mutable(ItemEnchantments enchantments) {
            this.enchantments.putAll(enchantments.enchantments);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            enchantments.keySet().removeIf(existing -> sameEntry(existing, enchantment));
            if (level > 0) enchantments.put(enchantment, Math.min(level, 255));
        }

        /** Raises the enchantment to the level given, never lowers it. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) {
                int current = 0;
                for (Map.Entry<Holder<Enchantment>, Integer> entry : enchantments.entrySet()) {
                    if (sameEntry(entry.getKey(), enchantment)) current = entry.getValue();
                }
                set(enchantment, Math.max(current, level));
            }
        }

        public ItemEnchantments toImmutable() {
            return enchantments.isEmpty() ? EMPTY : new ItemEnchantments(Collections.unmodifiableMap(new LinkedHashMap<>(enchantments)));
        }
    }
}
