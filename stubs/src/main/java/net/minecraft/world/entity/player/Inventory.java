// Stand-in for Minecraft's Inventory: a player's 36 main slots (the first 9 the hotbar) and off-hand slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    // Puts as much of the stack as fits into the inventory, taking it off the given stack; true when the last
    // attempt moved items. In creative mode a stack that finds no room is used up anyway.
    public boolean add(ItemStack stack) {
        // Unlike the game's Inventory, a damaged stack is not moved whole into a free slot: every
        // stack goes through the merge loop, and filled slots get no pop animation.
        if (stack.isEmpty()) return false;
        int before;
        do {
            before = stack.getCount();
            stack.setCount(addResource(stack));
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && player.getAbilities().instabuild) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) slot = getFreeSlot();
        if (slot == -1) return stack.getCount();
        int count = stack.getCount();
        ItemStack target = getItem(slot);
        if (target.isEmpty()) {
            target = stack.copyWithCount(0);
            setItem(slot, target);
        }
        int moved = Math.min(count, stack.getMaxStackSize() - target.getCount());
        if (moved <= 0) return count;
        target.grow(moved);
        return count - moved;
    }

    private int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        }
        return -1;
    }

    private static boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.isEmpty() && ItemStack.isSameItemSameComponents(destination, origin)
                && destination.getCount() < destination.getMaxStackSize();
    }

    private int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    private ItemStack getItem(int slot) {
        if (slot == SLOT_OFFHAND) return offhand.get(0);
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    private void setItem(int slot, ItemStack stack) {
        if (slot == SLOT_OFFHAND) offhand.set(0, stack);
        else items.set(slot, stack);
    }
}
