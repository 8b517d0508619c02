/*
 * Holds the ModelProperty keys used to pass per-block values through NeoForge model data. These
 * are resource ids for the wood, metal, dye, stone and source; string kinds and styles; an int
 * array; and a block position. Each property is its own key object, so readers and writers must
 * use these same static instances.
 */
package dev.nathan.nbtcompat.client;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.data.ModelProperty;

/** Model data properties for variant wood blocks. */
public final class WoodModelData {
    public static final ModelProperty<ResourceLocation> WOOD = new ModelProperty<>();
    public static final ModelProperty<ResourceLocation> METAL = new ModelProperty<>();
    public static final ModelProperty<ResourceLocation> DYE = new ModelProperty<>();
    public static final ModelProperty<ResourceLocation> STONE = new ModelProperty<>();
    public static final ModelProperty<String> CHIPPED_KIND = new ModelProperty<>();
    public static final ModelProperty<String> DOOR_STYLE = new ModelProperty<>();
    public static final ModelProperty<String> NAILED_SURFACE = new ModelProperty<>();
    public static final ModelProperty<ResourceLocation> SOURCE = new ModelProperty<>();
    public static final ModelProperty<int[]> CT_INDICES = new ModelProperty<>();
    public static final ModelProperty<BlockPos> POS = new ModelProperty<>();

    /**
     * A private constructor, so the class is never instantiated and only serves as a holder for
     * the keys.
     */
    private WoodModelData() {}
}
