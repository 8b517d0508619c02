// Stand-in for Minecraft's WorldGenLevel: the world view features are placed into during generation.
package net.minecraft.world.level;

public interface WorldGenLevel extends LevelAccessor {
}
