/*
 * Immutable wood descriptor pairing a wood id with its planks block and display name. stamped
 * marks a fresh single item stack with the id through the WOOD data component.
 */
package dev.nathan.nbtcompat.wood;

import dev.nathan.nbtcompat.registry.ModDataComponents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public record WoodInfo(ResourceLocation id, Block planks, String displayName) {
    /** Fallback id — oak always has vanilla planks. */
    public static final ResourceLocation DEFAULT_ID =
            ResourceLocation.withDefaultNamespace("oak");

    /**
     * Derived from the block registry on every call rather than stored.
     */
    public ResourceLocation planksId() {
        return BuiltInRegistries.BLOCK.getKey(planks);
    }

    public ItemStack createCraftingTable(Item tableItem) {
        return stamped(tableItem);
    }

    public ItemStack stamped(Item item) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.WOOD.get(), id);
        return stack;
    }
}
