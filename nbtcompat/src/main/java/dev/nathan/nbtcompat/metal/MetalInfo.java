package dev.nathan.nbtcompat.metal;

import dev.nathan.nbtcompat.registry.ModDataComponents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A metal as seen by this mod: a stable {@link #id()} plus the items that embody it.
 *
 * @param block  the metal's block form, if one was found.
 * @param nugget the metal's nugget form, if one was found.
 */
public record MetalInfo(ResourceLocation id, Item item, String displayName, @Nullable Item block, @Nullable Item nugget) {

    /** The metal used when none has been chosen. */
    public static final ResourceLocation DEFAULT_ID = ResourceLocation.withDefaultNamespace("iron");

    /** Convenience for metals with no block/nugget. */
    public MetalInfo(ResourceLocation id, Item item, String displayName) {
        this(id, item, displayName, null, null);
    }

    /** The registry id of the metal's ingot item. */
    public ResourceLocation itemId() {
        // Resolved from the registry on each call rather than stored, so the record holds only the
        // item.
        return BuiltInRegistries.ITEM.getKey(item);
    }

    /** The metal's block-form item id, or {@code null} if there is no block form. */
    @Nullable
    public ResourceLocation blockItemId() {
        return block == null ? null : BuiltInRegistries.ITEM.getKey(block);
    }

    /** The metal's nugget-form item id, or {@code null} if there is no nugget form. */
    @Nullable
    public ResourceLocation nuggetItemId() {
        return nugget == null ? null : BuiltInRegistries.ITEM.getKey(nugget);
    }

    /** A stack of the given item, stamped with this metal's id. */
    public ItemStack stamped(Item whichItem) {
        ItemStack stack = new ItemStack(whichItem);
        // Only the metal id is stored. Reading it back goes through MetalIndex, so a metal removed
        // by a later rebuild resolves to the default.
        stack.set(ModDataComponents.METAL.get(), id);
        return stack;
    }

    @Nullable
    public Item block() {
        return block;
    }

    @Nullable
    public Item nugget() {
        return nugget;
    }
}
