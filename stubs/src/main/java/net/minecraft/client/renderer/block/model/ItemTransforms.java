// Stand-in for Minecraft's ItemTransforms: an item model's transform per display context; only the identity set exists here.
package net.minecraft.client.renderer.block.model;

import net.minecraft.world.item.ItemDisplayContext;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();

    private ItemTransforms() {
    }

    public ItemTransform getTransform(ItemDisplayContext context) {
        return ItemTransform.NO_TRANSFORM;
    }
}
