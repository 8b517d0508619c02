/*
 * Describes one dye with its id, item, display name, packed 0xRRGGBB color and optional map color.
 * itemId looks the item up in the registry on each call. stamped builds a stack of any item tagged
 * with this dye's id through the DYE data component.
 */
package dev.nathan.nbtcompat.dye;

import dev.nathan.nbtcompat.registry.ModDataComponents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.MapColor;

import org.jetbrains.annotations.Nullable;

public record DyeInfo(ResourceLocation id, Item dyeItem, String displayName, int rgb, @Nullable MapColor mapColor) {

    public static final ResourceLocation DEFAULT_ID = ResourceLocation.withDefaultNamespace("white");

    public DyeInfo(ResourceLocation id, Item dyeItem, String displayName, int rgb) {
        // The mask drops alpha and the map color is null. For example, 0xFF123456 is stored as
        // 0x123456. The canonical constructor stores rgb as given.
        this(id, dyeItem, displayName, rgb & 0xFFFFFF, null);
    }

    public ResourceLocation itemId() {
        return BuiltInRegistries.ITEM.getKey(dyeItem);
    }

    /**
     * For example, rgb 0x123456 gives red 0x12, green 0x34 and blue 0x56; the masks keep any upper
     * byte out of red.
     */
    public int red()   { return (rgb >> 16) & 0xFF; }
    public int green() { return (rgb >> 8) & 0xFF; }
    public int blue()  { return rgb & 0xFF; }

    /** Fresh stack of {@code item} stamped with this dye's id. */
    public ItemStack stamped(Item item) {
        ItemStack stack = new ItemStack(item);
        // Stores the dye id, not the item id, so DyeIndex.getOrDefault resolves it by dye id
        // first.
        stack.set(ModDataComponents.DYE.get(), id);
        return stack;
    }

    @Nullable
    public MapColor mapColor() {
        return mapColor;
    }
}
