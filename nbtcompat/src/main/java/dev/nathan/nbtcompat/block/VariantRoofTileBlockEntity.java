/*
 * Holds the dye of one roof tile block or slab and keeps clients in step with it. Unlike the
 * gutter block entity, the dye is never null: a null or unparsable value falls back to
 * DEFAULT_DYE, so the tag always holds Dye and the model data always carries it. setDyeId marks
 * the entity dirty and pushes the full tag to tracking players through syncToClient. The client
 * loads that tag in loadAdditional when onDataPacket runs.
 */
package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.client.WoodModelData;
import dev.nathan.nbtcompat.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity of a roof tile block or slab: holds the tile's dye, saved as "Dye" and sent to
 * clients, where the block colour handler reads it.
 */
public class VariantRoofTileBlockEntity extends BlockEntity {

    /**
     * Same key as the gutter block entity uses.
     */
    public static final String TAG_DYE = "Dye";

    /** The dye of an undyed tile, matching the tiles' terracotta-orange map colour. */
    public static final ResourceLocation DEFAULT_DYE = ResourceLocation.withDefaultNamespace("orange");

    /** Never null: a null or unparsable dye falls back to DEFAULT_DYE. */
    private ResourceLocation dyeId = DEFAULT_DYE;

    /**
     * A fresh entity holds DEFAULT_DYE until setDyeId or a loaded tag changes it.
     */
    public VariantRoofTileBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ROOF_TILE.get(), pos, state);
    }

    public ResourceLocation getDyeId() {
        return dyeId;
    }

    public void setDyeId(ResourceLocation dyeId) {
        // Null maps to DEFAULT_DYE, which keeps the field non-null for saveAdditional and
        // getModelData.
        this.dyeId = dyeId == null ? DEFAULT_DYE : dyeId;
        setChanged();
        syncToClient();
    }

    /** Same sync as VariantRoofBlockEntity.syncToClient. */
    public void syncToClient() {
        // Not yet in a level, so there is nothing to sync, but the dye is still set.
        if (level == null) return;
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            Packet<ClientGamePacketListener> packet = getUpdatePacket();
            if (packet != null) {
                // Sends the packet directly to every player tracking this chunk so the dye shows
                // at once.
                serverLevel.getChunkSource().chunkMap.getPlayers(new ChunkPos(worldPosition), false)
                        .forEach(sp -> sp.connection.send(packet));
            }
            serverLevel.getChunkSource().blockChanged(worldPosition);
            // The same state is passed as old and new, so the call only notifies listeners of a
            // change here.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        // Runs on both sides so that the model data is read again.
        requestModelDataUpdate();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Always written, since dyeId is never null, so an undyed tile saves as minecraft:orange.
        tag.putString(TAG_DYE, dyeId.toString());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without Dye keeps the current value, which is DEFAULT_DYE on a fresh entity.
        if (tag.contains(TAG_DYE)) {
            ResourceLocation parsed = ResourceLocation.tryParse(tag.getString(TAG_DYE));
            // tryParse returns null for a malformed string, which then falls back to DEFAULT_DYE,
            // while a value such as minecraft:blue is kept as parsed.
            dyeId = parsed != null ? parsed : DEFAULT_DYE;
        }
        requestModelDataUpdate();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The update tag reuses the save format, so clients always receive the Dye key.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Built from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
                             HolderLookup.Provider registries) {
        // super loads the received tag into this entity; then the client block is marked for
        // re-render with the new dye.
        super.onDataPacket(connection, packet, registries);
        requestModelDataUpdate();
        if (level != null && level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public ModelData getModelData() {
        // Always sets DYE, so a model always finds a dye entry, even for an undyed tile.
        return ModelData.builder().with(WoodModelData.DYE, dyeId).build();
    }
}
