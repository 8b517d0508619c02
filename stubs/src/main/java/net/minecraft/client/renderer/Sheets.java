// Stand-in for Minecraft's Sheets: the render types items and block entities draw the block atlas with.
package net.minecraft.client.renderer;

public class Sheets {
    private static final RenderType CUTOUT_BLOCK_SHEET = new RenderType("entity_cutout_block_sheet");

    public static RenderType cutoutBlockSheet() {
        return CUTOUT_BLOCK_SHEET;
    }
}
