/*
 * Stores a dye id and a door-style string beside the inherited wood id, saves them to NBT, reads
 * them back, and hands all three to the block model as model data. The plain setters mark the
 * entity changed and call syncToClient, while the Silent ones only mark it changed, so
 * DyedWoodBlocks.stampFromItem can set several values and then sync once.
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

/**
 * Block entity for dyed wood blocks, carrying the stamped dye colour and door style in addition
 * to the wood id.
 */
public class DyedWoodBlockEntity extends VariantWoodBlockEntity {
    public static final String TAG_DYE = "Dye";
    /** Chosen door/trapdoor model style. */
    public static final String TAG_DOOR_STYLE = "DoorStyle";

    private ResourceLocation dyeId = DyeInfo.DEFAULT_ID;
    /**
     * Empty means the default style; every setter and the loader turn null into empty, so this
     * field is never null.
     */
    private String doorStyle = "";

    public DyedWoodBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DYED_WOOD.get(), pos, state);
    }

    public ResourceLocation getDyeId() {
        return dyeId;
    }

    public void setDyeId(@Nullable ResourceLocation dyeId) {
        this.dyeId = dyeId == null ? DyeInfo.DEFAULT_ID : dyeId;
        setChanged();
        syncToClient();
    }

    public void setDyeIdSilent(@Nullable ResourceLocation dyeId) {
        this.dyeId = dyeId == null ? DyeInfo.DEFAULT_ID : dyeId;
        setChanged();
    }

    /** The chosen door/trapdoor style, or empty for the default. */
    public String getDoorStyle() {
        return doorStyle;
    }

    /** Chosen door/trapdoor style, or empty for the default. */
    public void setDoorStyle(@Nullable String style) {
        this.doorStyle = style == null ? "" : style;
        setChanged();
        syncToClient();
    }

    public void setDoorStyleSilent(@Nullable String style) {
        this.doorStyle = style == null ? "" : style;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString(TAG_DYE, dyeId.toString());
        // The style key is written only when non-empty, and loadAdditional reads a missing key
        // back as empty, so the default style survives a save and load.
        if (!doorStyle.isEmpty()) tag.putString(TAG_DOOR_STYLE, doorStyle);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing Dye key keeps the current value, which is DEFAULT_ID on a new entity; a string
        // that tryParse cannot read also falls back to DEFAULT_ID.
        if (tag.contains(TAG_DYE)) {
            ResourceLocation id = ResourceLocation.tryParse(tag.getString(TAG_DYE));
            dyeId = id != null ? id : DyeInfo.DEFAULT_ID;
        }
        doorStyle = tag.contains(TAG_DOOR_STYLE) ? tag.getString(TAG_DOOR_STYLE) : "";
        // Asks for fresh model data so the renderer picks up the loaded wood, dye and style.
        requestModelDataUpdate();
    }

    @Override
    public ModelData getModelData() {
        return ModelData.builder()
                .with(WoodModelData.WOOD, getWoodId())
                .with(WoodModelData.DYE, dyeId)
                .with(WoodModelData.DOOR_STYLE, doorStyle)
                .build();
    }
}
