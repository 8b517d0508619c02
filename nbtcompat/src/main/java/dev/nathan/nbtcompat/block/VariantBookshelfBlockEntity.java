/*
 * Block entity for the variant bookshelf, adding an optional dye id on top of the wood id kept by
 * VariantWoodBlockEntity. The dye goes to NBT only when present, and a missing tag reads back as
 * untinted. After a load the model data is refreshed, and getModelData hands the wood id and any
 * dye to the client model through WoodModelData keys.
 */
package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.client.WoodModelData;
import dev.nathan.nbtcompat.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public class VariantBookshelfBlockEntity extends VariantWoodBlockEntity {
    public static final String TAG_DYE = "Dye";

    /** Optional dye id, or null for untinted. */
    @Nullable
    private ResourceLocation dyeId;

    public VariantBookshelfBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BOOKSHELF.get(), pos, state);
    }

    @Nullable
    public ResourceLocation getDyeId() {
        return dyeId;
    }

    /**
     * Marks the entity dirty and pushes the change to clients right away; use this setter for a
     * single standalone edit.
     */
    public void setDyeId(@Nullable ResourceLocation dyeId) {
        this.dyeId = dyeId;
        setChanged();
        syncToClient();
    }

    /**
     * Marks the entity dirty but does not sync, so a caller can change several fields and then
     * call syncToClient once.
     */
    public void setDyeIdSilent(@Nullable ResourceLocation dyeId) {
        this.dyeId = dyeId;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An untinted shelf writes no Dye tag at all, which is how loadAdditional tells untinted
        // apart.
        if (dyeId != null) {
            tag.putString(TAG_DYE, dyeId.toString());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains(TAG_DYE)) {
            // tryParse gives null for a malformed id, and the shelf then loads as untinted.
            dyeId = ResourceLocation.tryParse(tag.getString(TAG_DYE));
        } else {
            // This explicit reset matters when an update packet without a Dye tag arrives for an
            // entity that was tinted before.
            dyeId = null;
        }
        // Asks for fresh model data so the renderer picks up the wood and dye values just loaded.
        requestModelDataUpdate();
    }

    @Override
    public ModelData getModelData() {
        var builder = ModelData.builder().with(WoodModelData.WOOD, getWoodId());
        if (dyeId != null) {
            builder.with(WoodModelData.DYE, dyeId);
        }
        return builder.build();
    }
}
