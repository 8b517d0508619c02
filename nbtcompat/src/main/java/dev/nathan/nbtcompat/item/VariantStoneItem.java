package dev.nathan.nbtcompat.item;

import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.stone.StoneInfo;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Item form of a stone variant block. The instance's translation key is
 * filled with the stone display name.
 */
public class VariantStoneItem extends BlockItem {

    private final String nameKey;

    public VariantStoneItem(Block block, Properties props, String nameKey) {
        super(block, props);
        this.nameKey = nameKey;
    }

    @Override
    public Component getName(ItemStack stack) {
        StoneInfo stone = StoneIndex.getOrDefault(stack.get(ModDataComponents.STONE.get()));
        // The per-instance key takes one argument, the stone display name.
        return Component.translatable(nameKey, stone.displayName());
    }

    /** Sets the default stone component if absent. */
    @Override
    public void onCraftedBy(ItemStack stack, Level level, Player player) {
        // Stamped before the base handling runs. An existing stone is kept, so a stack that
        // already carries one keeps its stone.
        if (!stack.has(ModDataComponents.STONE.get())) {
            stack.set(ModDataComponents.STONE.get(), StoneInfo.DEFAULT_ID);
        }
        super.onCraftedBy(stack, level, player);
    }
}
