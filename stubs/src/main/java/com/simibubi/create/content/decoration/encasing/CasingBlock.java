// Stand-in for Create's CasingBlock: a plain full casing block that encased kinetic blocks are made with.
package com.simibubi.create.content.decoration.encasing;

import net.minecraft.world.level.block.Block;

public class CasingBlock extends Block {
    public CasingBlock(Properties properties) {
        super(properties);
    }
}
