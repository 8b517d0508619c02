/*
 * Block entity for chipped planks that adds a chipped layout kind string to the wood id kept by
 * VariantWoodBlockEntity. The getter and the setter both replace a null or empty kind with
 * "vertical_planks", so saved NBT and model data always carry a usable kind. Loading reads the
 * ChippedKind tag when it is present, then requests a model data update so the client model
 * reflects the kind.
 */
package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.client.WoodModelData;
import dev.nathan.nbtcompat.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/** Per-position chipped-planks data: wood type plus the chipped kind. */
public class VariantChippedPlanksBlockEntity extends VariantWoodBlockEntity {
    public static final String TAG_CHIPPED_KIND = "ChippedKind";

    private String chippedKind = "vertical_planks";

    public VariantChippedPlanksBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHIPPED_PLANKS.get(), pos, state);
    }

    public String getChippedKind() {
        // This guards against an empty value stored directly by loadAdditional. For example, a tag
        // holding "" makes the getter return "vertical_planks".
        return chippedKind != null && !chippedKind.isEmpty() ? chippedKind : "vertical_planks";
    }

    public void setChippedKind(String kind) {
        // Normalising here means a caller can pass null or "" to reset the kind to its default.
        this.chippedKind = kind != null && !kind.isEmpty() ? kind : "vertical_planks";
        setChanged();
        syncToClient();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Writes through the getter, so the saved tag never holds an empty kind.
        tag.putString(TAG_CHIPPED_KIND, getChippedKind());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // When the tag is absent the current kind is kept; on a fresh entity that is
        // "vertical_planks".
        if (tag.contains(TAG_CHIPPED_KIND)) {
            chippedKind = tag.getString(TAG_CHIPPED_KIND);
        }
        // Requested even when only the wood changed, so the renderer refreshes after every load.
        requestModelDataUpdate();
    }

    @Override
    public ModelData getModelData() {
        return ModelData.builder()
                .with(WoodModelData.WOOD, getWoodId())
                .with(WoodModelData.CHIPPED_KIND, getChippedKind())
                .build();
    }
}
