// Stand-in for Minecraft's ItemTransform: how an item model is placed in one display context; only the identity exists here.
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;

public class ItemTransform {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform();

    private ItemTransform() {
    }

    public void apply(boolean leftHand, PoseStack poseStack) {
    }
}
