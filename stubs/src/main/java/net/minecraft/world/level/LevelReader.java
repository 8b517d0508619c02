// Stand-in for Minecraft's LevelReader: read access to a world, with its side and registries.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;

public interface LevelReader extends BlockAndTintGetter {
    boolean isClientSide();

    RegistryAccess registryAccess();
}
