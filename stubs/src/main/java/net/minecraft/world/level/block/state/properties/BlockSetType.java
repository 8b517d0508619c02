// Stand-in for Minecraft's BlockSetType: the material set of doors, trapdoors, buttons and pressure plates.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.world.level.block.SoundType;

/**
 * Keeps three fields; Minecraft's record also carries door, trapdoor and button sounds.
 */
public record BlockSetType(String name, boolean canOpenByHand, SoundType soundType) {
    public static final BlockSetType OAK = new BlockSetType("oak", true, SoundType.WOOD);
    public static final BlockSetType SPRUCE = new BlockSetType("spruce", true, SoundType.WOOD);
    public static final BlockSetType BIRCH = new BlockSetType("birch", true, SoundType.WOOD);
    public static final BlockSetType DARK_OAK = new BlockSetType("dark_oak", true, SoundType.WOOD);
    public static final BlockSetType CRIMSON = new BlockSetType("crimson", true, SoundType.NETHER_WOOD);
}
