/*
 * Keeps one process-wide map from a block position, packed into a long, to a pair of wood and
 * metal ids. put, remove and get all pack the coordinates the same way. ConcurrentHashMap allows
 * calls from several threads. The key holds no dimension, so equal coordinates in different levels
 * share one entry.
 */
package dev.nathan.nbtcompat.create;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Block position → wood/metal identity of a kinetic block. */
public final class EncasedIdentityStore {

    public record Identity(ResourceLocation wood, ResourceLocation metal) { }

    private static final ConcurrentHashMap<Long, Identity> BY_POS = new ConcurrentHashMap<>();

    private EncasedIdentityStore() { }

    public static void put(BlockPos pos, ResourceLocation wood, ResourceLocation metal) {
        // A missing wood or metal skips the write and leaves any earlier entry at that position in
        // place.
        if (wood == null || metal == null) return;
        BY_POS.put(BlockPos.asLong(pos.getX(), pos.getY(), pos.getZ()), new Identity(wood, metal));
    }

    public static void remove(BlockPos pos) {
        BY_POS.remove(BlockPos.asLong(pos.getX(), pos.getY(), pos.getZ()));
    }

    @Nullable
    public static Identity get(BlockPos pos) {
        // Returns null when nothing was stored for these coordinates.
        return BY_POS.get(BlockPos.asLong(pos.getX(), pos.getY(), pos.getZ()));
    }
}
