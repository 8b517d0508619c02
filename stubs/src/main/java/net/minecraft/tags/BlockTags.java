// Stand-in for Minecraft's BlockTags: the vanilla block tags the game's blocks and tools read.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> WALLS = bind("walls");
    public static final TagKey<Block> FENCES = bind("fences");
    public static final TagKey<Block> WOODEN_FENCES = bind("wooden_fences");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = bind("mineable/pickaxe");

    private BlockTags() {
    }

    private static TagKey<Block> bind(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
    }
}
