// Stand-in for Minecraft's BlockAndTintGetter: the block view renderers and colour handlers read from.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
