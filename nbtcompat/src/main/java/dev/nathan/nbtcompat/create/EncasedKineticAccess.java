package dev.nathan.nbtcompat.create;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Duck interface on encased shaft / cogwheel BEs (see mixin). */
public interface EncasedKineticAccess {
    /**
     * Null means no wood (or metal) has been set on the block entity.
     */
    @Nullable ResourceLocation nbtcompat$getWood();

    void nbtcompat$setWood(@Nullable ResourceLocation wood);

    @Nullable ResourceLocation nbtcompat$getMetal();

    void nbtcompat$setMetal(@Nullable ResourceLocation metal);
}
