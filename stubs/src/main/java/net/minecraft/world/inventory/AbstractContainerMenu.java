// Stand-in for Minecraft's AbstractContainerMenu: an open menu with its id and its validity check (no slots, no GUI).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final int containerId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    public abstract boolean stillValid(Player player);

    /** Valid while the block at the menu's position is still targetBlock and the player is within 8 blocks of its centre. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block targetBlock) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(targetBlock)
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D, true);
    }
}
