package dev.nathan.nbtcompat.item;

import net.minecraft.world.level.block.Block;

/**
 * Crafting table item; naming and crafting defaults come from
 * {@link VariantFurnitureItem}.
 */
public class VariantCraftingTableItem extends VariantFurnitureItem {
    /**
     * Adds nothing to VariantFurnitureItem; it only gives the crafting table its own item type.
     */
    public VariantCraftingTableItem(Block block, Properties props) {
        super(block, props);
    }
}
