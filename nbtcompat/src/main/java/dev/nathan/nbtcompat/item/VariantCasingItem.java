/*
 * Names the casing block's item from two data components, a wood id and a metal id, and fills in
 * default ids for both when a stack is crafted, so a crafted stack carries both ids that getName
 * reads.
 */
package dev.nathan.nbtcompat.item;

import dev.nathan.nbtcompat.metal.MetalIndex;
import dev.nathan.nbtcompat.metal.MetalInfo;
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
 * Item form of the casing block. The name is built from the metal and wood
 * display names.
 */
public class VariantCasingItem extends BlockItem {

    public VariantCasingItem(Block block, Properties props) {
        super(block, props);
    }

    @Override
    public Component getName(ItemStack stack) {
        ResourceLocation woodId = stack.get(ModDataComponents.WOOD.get());
        ResourceLocation metalId = stack.get(ModDataComponents.METAL.get());
        // An id is null when its component is absent; it is still passed on, and getOrDefault
        // decides what info to return.
        WoodInfo wood = WoodIndex.getOrDefault(woodId);
        MetalInfo metal = MetalIndex.getOrDefault(metalId);
        // The metal name fills the first placeholder of the fixed key and the wood name the
        // second, so the lang entry must expect them in that order.
        return Component.translatable("item.nbtcompat.casing",
                metal.displayName(), wood.displayName());
    }

    /** Stamps default wood + metal if absent. */
    @Override
    public void onCraftedBy(ItemStack stack, Level level, Player player) {
        // Each component is checked on its own, so a stack with a wood but no metal keeps its wood
        // and gets only the default metal.
        if (!stack.has(ModDataComponents.WOOD.get())) {
            stack.set(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID);
        }
        if (!stack.has(ModDataComponents.METAL.get())) {
            stack.set(ModDataComponents.METAL.get(), MetalInfo.DEFAULT_ID);
        }
        super.onCraftedBy(stack, level, player);
    }
}
