/*
 * Names the chipped-planks item from a wood id and a chipped-kind string, and fills in defaults
 * for both when a stack is crafted.
 */
package dev.nathan.nbtcompat.item;

import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.ChippedPlanksKinds;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** Item form of the wood chipped-planks blocks, named by chipped kind and wood. */
public class VariantChippedPlanksItem extends BlockItem {
    public VariantChippedPlanksItem(Block block, Properties props) {
        super(block, props);
    }

    @Override
    public Component getName(ItemStack stack) {
        WoodInfo wood = WoodIndex.getOrDefault(stack.get(ModDataComponents.WOOD.get()));
        String kind = stack.get(ModDataComponents.CHIPPED_KIND.get());
        // A null or empty kind falls back to "vertical_planks", the same kind stamped on crafting
        // below, so an unstamped stack is named like a freshly crafted one.
        if (kind == null || kind.isEmpty()) kind = "vertical_planks";
        // The name is literal text built by ChippedPlanksKinds rather than a translation key.
        return Component.literal(ChippedPlanksKinds.displayName(kind, wood.displayName()));
    }

    @Override
    public void onCraftedBy(ItemStack stack, Level level, Player player) {
        if (!stack.has(ModDataComponents.WOOD.get())) {
            stack.set(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID);
        }
        // Only a missing kind is stamped; an existing kind, even an empty string, is kept, and
        // getName then treats it as "vertical_planks".
        if (!stack.has(ModDataComponents.CHIPPED_KIND.get())) {
            stack.set(ModDataComponents.CHIPPED_KIND.get(), "vertical_planks");
        }
        super.onCraftedBy(stack, level, player);
    }
}
