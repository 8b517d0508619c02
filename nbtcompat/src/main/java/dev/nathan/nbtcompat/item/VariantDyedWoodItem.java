/*
 * Names a dyed wood block's item by filling a translation key given per instance with dye and wood
 * display names, and fills in default wood and dye ids when a stack is crafted.
 */
package dev.nathan.nbtcompat.item;

import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Item form of the dyed wood blocks. The instance's translation key is
 * filled with the dye and wood display names.
 */
public class VariantDyedWoodItem extends BlockItem {

    /**
     * Held per instance, so one class can serve several blocks, each with its own lang entry.
     */
    private final String nameKey;

    public VariantDyedWoodItem(Block block, Properties props, String nameKey) {
        super(block, props);
        this.nameKey = nameKey;
    }

    @Override
    public Component getName(ItemStack stack) {
        ResourceLocation woodId = stack.get(ModDataComponents.WOOD.get());
        ResourceLocation dyeId = stack.get(ModDataComponents.DYE.get());
        WoodInfo wood = WoodIndex.getOrDefault(woodId);
        DyeInfo dye = DyeIndex.getOrDefault(dyeId);
        // The dye name fills the first placeholder and the wood name the second, so each lang
        // entry must expect them in that order.
        return Component.translatable(nameKey, dye.displayName(), wood.displayName());
    }

    /** Sets default wood + dye components if absent. */
    @Override
    public void onCraftedBy(ItemStack stack, Level level, Player player) {
        // Each component is checked on its own, so a stack that already has one of them keeps it
        // and gets only the missing default.
        if (!stack.has(ModDataComponents.WOOD.get())) {
            stack.set(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID);
        }
        if (!stack.has(ModDataComponents.DYE.get())) {
            stack.set(ModDataComponents.DYE.get(), DyeInfo.DEFAULT_ID);
        }
        // The defaults are set before the superclass call, so the stack already holds both ids
        // when that call runs.
        super.onCraftedBy(stack, level, player);
    }
}
