// Stand-in for Minecraft's ItemUtils: filling one item of a held stack, as a bucket or bottle is filled.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public class ItemUtils {
    // Takes one item off the held stack outside creative mode. The filled item replaces a stack that is used up;
    // otherwise it goes to the inventory (dropped at the player when there is no room) and the rest stays in hand.
    public static ItemStack createFilledResult(ItemStack emptyStack, Player player, ItemStack filledStack) {
        if (!player.getAbilities().instabuild) emptyStack.shrink(1);
        if (emptyStack.isEmpty()) return filledStack;
        if (!player.getInventory().add(filledStack)) player.drop(filledStack, false);
        return emptyStack;
    }
}
