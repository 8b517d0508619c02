// Stand-in for Minecraft's WoodType: a wood family, with the block set its doors and gates use.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.world.level.block.SoundType;

public record WoodType(String name, BlockSetType setType, SoundType soundType) {
    public static final WoodType OAK = new WoodType("oak", BlockSetType.OAK, SoundType.WOOD);
    public static final WoodType SPRUCE = new WoodType("spruce", BlockSetType.SPRUCE, SoundType.WOOD);
    public static final WoodType BIRCH = new WoodType("birch", BlockSetType.BIRCH, SoundType.WOOD);
    public static final WoodType DARK_OAK = new WoodType("dark_oak", BlockSetType.DARK_OAK, SoundType.WOOD);
    public static final WoodType CRIMSON = new WoodType("crimson", BlockSetType.CRIMSON, SoundType.NETHER_WOOD);
}
