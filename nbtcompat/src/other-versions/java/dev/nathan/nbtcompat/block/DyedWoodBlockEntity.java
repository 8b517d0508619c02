/*
 * Adds a dye id and a door style on top of the inherited wood, saves both to NBT and exposes all
 * three to the model. The plain setters mark the entity changed and sync it to the client. The
 * Silent setters only mark it changed, so a caller that sets several fields, such as
 * DyedWoodBlocks.stampFromItem, sends a single sync at the end. A null input falls back to
 * DyeInfo.DEFAULT_ID or to "".
 */
package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.client.WoodModelData;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/** A dyed block's variant: a wood (inherited) plus a dye and an optional door style, all exposed
 *  as model data. */
public class DyedWoodBlockEntity extends VariantWoodBlockEntity {

    public static final String TAG_DYE = "Dye";
    /** Door style; empty/absent = the wood's normal door. */
    public static final String TAG_DOOR_STYLE = "DoorStyle";

    /**
     * This is never null, because every setter and the load path replace null with the default.
     */
    private ResourceLocation dyeId = DyeInfo.DEFAULT_ID;
    /**
     * An empty string means the wood's normal door, and it is left out of the saved tag.
     */
    private String doorStyle = "";

    public DyedWoodBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DYED_WOOD.get(), pos, state);
    }

    public ResourceLocation getDyeId() {
        return dyeId;
    }

    public void setDyeId(@Nullable ResourceLocation dyeId) {
        // Null is replaced rather than stored, so saveAdditional's toString and the model data
        // always see a real id.
        this.dyeId = dyeId != null ? dyeId : DyeInfo.DEFAULT_ID;
        setChanged();
        syncToClient();
    }

    /** Sets the dye without syncing to the client; the caller syncs afterwards. */
    public void setDyeIdSilent(@Nullable ResourceLocation dyeId) {
        this.dyeId = dyeId != null ? dyeId : DyeInfo.DEFAULT_ID;
        setChanged();
    }

    public String getDoorStyle() {
        return doorStyle;
    }

    public void setDoorStyle(@Nullable String doorStyle) {
        this.doorStyle = doorStyle != null ? doorStyle : "";
        setChanged();
        syncToClient();
    }

    public void setDoorStyleSilent(@Nullable String doorStyle) {
        this.doorStyle = doorStyle != null ? doorStyle : "";
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The dye is always written, even when it is the default.
        tag.putString(TAG_DYE, dyeId.toString());
        if (!doorStyle.isEmpty()) {
            tag.putString(TAG_DOOR_STYLE, doorStyle);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // If the key is absent, the current dye is kept; a string that tryParse rejects falls back
        // to the default.
        if (tag.contains(TAG_DYE)) {
            ResourceLocation parsed = ResourceLocation.tryParse(tag.getString(TAG_DYE));
            this.dyeId = parsed != null ? parsed : DyeInfo.DEFAULT_ID;
        }
        // Unlike the dye, a missing key clears the style, which matches saveAdditional leaving it
        // out when it is empty.
        this.doorStyle = tag.contains(TAG_DOOR_STYLE) ? tag.getString(TAG_DOOR_STYLE) : "";
        // This lets the renderer re-read getModelData with the freshly loaded wood, dye and style.
        requestModelDataUpdate();
    }

    @Override
    public ModelData getModelData() {
        // The wood comes from the parent's getWoodId; the door style may be "" here.
        return ModelData.builder()
                .with(WoodModelData.WOOD, getWoodId())
                .with(WoodModelData.DYE, dyeId)
                .with(WoodModelData.DOOR_STYLE, doorStyle)
                .build();
    }
}
