// Stand-in for Mojang's PoseStack: the transform stack items are rendered with; nothing is rendered here.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
