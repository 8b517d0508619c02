package dev.nathan.nbtcompat.client;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Position-keyed fallback identity (wood and metal) for casing block models.
 */
public final class CasingIdentityCache {

    /**
     * Entries written by put always have a non-null metal, since a null metal becomes NO_METAL.
     */
    public record Identity(ResourceLocation wood, ResourceLocation metal) {}

    /**
     * Keyed only by packed block position, with no level in the key.
     */
    private static final ConcurrentHashMap<Long, Identity> CACHE = new ConcurrentHashMap<>();

    private CasingIdentityCache() {}

    /** Null metal stored as {@link IdentitySentinel#NO_METAL} to mark a wood-only pos. */
    public static void put(BlockPos pos, ResourceLocation wood, @Nullable ResourceLocation metal) {
        ResourceLocation storedMetal = metal != null ? metal : IdentitySentinel.NO_METAL;
        CACHE.put(BlockPos.asLong(pos.getX(), pos.getY(), pos.getZ()), new Identity(wood, storedMetal));
    }

    public static void remove(BlockPos pos) {
        CACHE.remove(BlockPos.asLong(pos.getX(), pos.getY(), pos.getZ()));
    }

    @Nullable
    public static Identity get(BlockPos pos) {
        return CACHE.get(BlockPos.asLong(pos.getX(), pos.getY(), pos.getZ()));
    }

    /**
     * Looks up the block entity in the given getter, falling back to the client level when the getter
     * has none at that position.
     */
    @Nullable
    public static BlockEntity blockEntityAt(BlockAndTintGetter reader, BlockPos pos) {
        BlockEntity blockEntity = reader.getBlockEntity(pos);
        if (blockEntity != null) {return blockEntity;}
        Minecraft minecraft = Minecraft.getInstance();
        // The client level is asked only when it is not the reader, which has already been
        // checked.
        if (minecraft.level != null && minecraft.level != reader) {return minecraft.level.getBlockEntity(pos);}
        return null;
    }

    /** Sentinel value stored in {@link #CACHE} when {@link #put} is called with a null metal */
    public static final class IdentitySentinel {

        /** Cached value sentinel for "no metal". */
        static final ResourceLocation NO_METAL = ResourceLocation.fromNamespaceAndPath("nbtcompat", "no_metal");

        private IdentitySentinel() {}

    }

}
