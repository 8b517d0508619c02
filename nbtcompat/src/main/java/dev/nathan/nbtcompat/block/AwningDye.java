package dev.nathan.nbtcompat.block;

import net.minecraft.resources.ResourceLocation;

/**
 * Awning colour constants. A dye is a {@link ResourceLocation} named after a
 * colour ("red", ...; bare = vanilla namespace).
 */
public final class AwningDye {
    /** The default awning colour. */
    public static final ResourceLocation DEFAULT =
            ResourceLocation.withDefaultNamespace("red");

    /** Wool texture of the default colour template. */
    public static final ResourceLocation TEMPLATE_WOOL =
            ResourceLocation.withDefaultNamespace("block/" + DEFAULT.getPath() + "_wool");
    /**
     * TEMPLATE_WOOL follows DEFAULT and is currently minecraft:block/red_wool. This one stays
     * white wool whatever DEFAULT is.
     */
    public static final ResourceLocation WHITE_WOOL =
            ResourceLocation.withDefaultNamespace("block/white_wool");

    /**
     * Constants only; no instances.
     */
    private AwningDye() {}
}
