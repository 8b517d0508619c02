package dev.nathan.nbtcompat.block;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.level.block.Block;

/**
 * The crafting menu a variant crafting table opens: vanilla {@link CraftingMenu}, but gated
 * on the block at the menu position being the given workbench block instead of a plain
 * crafting table. Only the validity check changes.
 */
public class VariantCraftingMenu extends CraftingMenu {

    private final ContainerLevelAccess access;
    private final Block workbench;

    public VariantCraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access,
                               Block workbench) {
        super(containerId, inventory, access);
        // Kept here so stillValid can re-run the check against the same access.
        this.access = access;
        this.workbench = workbench;
    }

    @Override
    public boolean stillValid(Player player) {
        // Valid only while the block is still this workbench and the player is within 8 blocks of
        // its centre (64 = 8 squared; +0.5 centres the block). With no level behind the access,
        // evaluate returns the default true.
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(workbench)
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D)
                <= 64.0D, true);
    }
}
