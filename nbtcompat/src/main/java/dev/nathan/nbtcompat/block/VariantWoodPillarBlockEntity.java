/*
 * Extends the wood block entity with a nailed-surface string, where the empty string means none.
 * Empty values are left out of saved NBT and out of model data, and a missing tag loads back as
 * empty. Setting a value marks the entity changed and syncs it. Loading requests a model data
 * refresh so getModelData is queried again with the new values.
 */
package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.client.WoodModelData;
import dev.nathan.nbtcompat.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/** Pillar-specific block entity. Adds {@code NailedSurface}, an empty string
 *  when no nailed surface is set. */
public class VariantWoodPillarBlockEntity extends VariantWoodBlockEntity {
    public static final String TAG_NAILED_SURFACE = "NailedSurface";

    /**
     * Starts empty, so a freshly created pillar has no nailed surface until setNailedSurface or
     * loadAdditional runs.
     */
    private String nailedSurface = "";

    public VariantWoodPillarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WOOD_PILLAR.get(), pos, state);
    }

    public String getNailedSurface() {
        // The null guard means callers always get a non-null string and can test isEmpty directly.
        return nailedSurface == null ? "" : nailedSurface;
    }

    public void setNailedSurface(String nailedSurface) {
        // Null is stored as empty.
        this.nailedSurface = nailedSurface == null ? "" : nailedSurface;
        setChanged();
        syncToClient();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Written only when set, so unnailed pillars save no NailedSurface key. loadAdditional
        // maps that missing key back to the empty string.
        if (nailedSurface != null && !nailedSurface.isEmpty()) tag.putString(TAG_NAILED_SURFACE, nailedSurface);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.nailedSurface = tag.contains(TAG_NAILED_SURFACE) ? tag.getString(TAG_NAILED_SURFACE) : "";
        // Runs after both the wood id and the surface are restored, so the refreshed model data
        // sees both values.
        requestModelDataUpdate();
    }

    @Override
    public ModelData getModelData() {
        ModelData.Builder b = ModelData.builder().with(WoodModelData.WOOD, getWoodId());
        // The surface property is added only when set, so a model reads its absence as no nailed
        // surface.
        if (nailedSurface != null && !nailedSurface.isEmpty()) b.with(WoodModelData.NAILED_SURFACE, nailedSurface);
        return b.build();
    }
}
