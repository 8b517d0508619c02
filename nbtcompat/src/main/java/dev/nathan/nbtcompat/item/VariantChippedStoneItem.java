/*
 * Names the chipped-stone item from a stone id and a chipped-kind string, and fills in defaults
 * for both when a stack is crafted.
 */
package dev.nathan.nbtcompat.item;

import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.stone.ChippedStoneKinds;
import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.stone.StoneInfo;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** Item form of the chipped stone blocks, named by chipped kind and stone. */
public class VariantChippedStoneItem extends BlockItem {
    public VariantChippedStoneItem(Block block, Properties props) {
        super(block, props);
    }

    @Override
    public Component getName(ItemStack stack) {
        StoneInfo stone = StoneIndex.getOrDefault(stack.get(ModDataComponents.STONE.get()));
        String kind = stack.get(ModDataComponents.CHIPPED_KIND.get());
        // A null or empty kind falls back to "stone_mini_tiles", the same kind stamped on crafting
        // below, so an unstamped stack is named like a freshly crafted one.
        if (kind == null || kind.isEmpty()) kind = "stone_mini_tiles";
        // The name is literal text built by ChippedStoneKinds rather than a translation key.
        return Component.literal(ChippedStoneKinds.displayName(kind, stone.displayName()));
    }

    @Override
    public void onCraftedBy(ItemStack stack, Level level, Player player) {
        if (!stack.has(ModDataComponents.STONE.get())) {
            stack.set(ModDataComponents.STONE.get(), StoneInfo.DEFAULT_ID);
        }
        // Only a missing kind is stamped; an existing kind, even an empty string, is kept, and
        // getName then treats it as "stone_mini_tiles".
        if (!stack.has(ModDataComponents.CHIPPED_KIND.get())) {
            stack.set(ModDataComponents.CHIPPED_KIND.get(), "stone_mini_tiles");
        }
        super.onCraftedBy(stack, level, player);
    }
}
