// Stand-in for Create's CopycatBlock: a block that wears another block's look; its faces never count as occluded.
package com.simibubi.create.content.decoration.copycat;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class CopycatBlock extends Block {
    protected CopycatBlock(Properties properties) {
        super(properties);
    }

    public boolean canFaceBeOccluded(BlockState state, Direction face) {
        return false;
    }
}
