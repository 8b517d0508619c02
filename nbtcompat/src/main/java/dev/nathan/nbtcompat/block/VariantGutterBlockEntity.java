/*
 * Stores an optional dye id for the gutter and awning blocks and keeps clients in step with it.
 * setDyeId marks the entity dirty and calls syncToClient, which on the server pushes the update
 * packet to players tracking the chunk, and on either side asks for new model data. The update
 * packet carries the same tag that saveAdditional writes. The client's loadAdditional reads that
 * tag, and getModelData then exposes the dye, or nothing when the block is undyed.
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
 * Block entity of the gutters and the awning: holds the optional dye (null = undyed), saved as
 * "Dye" only when set and sent to clients, where the models read it as {@link WoodModelData#DYE}.
 */
public class VariantGutterBlockEntity extends BlockEntity {

    public static final String TAG_DYE = "Dye";

    /**
     * Null means undyed, and loading a tag without the Dye key resets it to null.
     */
    @Nullable
    private ResourceLocation dyeId;

    public VariantGutterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GUTTER.get(), pos, state);
    }

    @Nullable
    public ResourceLocation getDyeId() {
        return dyeId;
    }

    public void setDyeId(@Nullable ResourceLocation dyeId) {
        // Null is accepted and clears the dye; the value is stored as given, with no default.
        this.dyeId = dyeId;
        setChanged();
        syncToClient();
    }

    /** Same sync as VariantRoofBlockEntity.syncToClient. */
    public void syncToClient() {
        // A block entity not yet in a level has nothing to sync, but the field has already been
        // set.
        if (level == null) return;
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            Packet<ClientGamePacketListener> packet = getUpdatePacket();
            if (packet != null) {
                // Sends the packet straight to every player tracking this chunk, on top of the
                // block update below, so the new dye arrives without waiting for a chunk resend.
                serverLevel.getChunkSource().chunkMap.getPlayers(new ChunkPos(worldPosition), false)
                        .forEach(sp -> sp.connection.send(packet));
            }
            serverLevel.getChunkSource().blockChanged(worldPosition);
            // Old and new state are the same, so the call only notifies listeners of a change at
            // this position.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        // Runs on both sides so that the model re-reads getModelData.
        requestModelDataUpdate();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (dyeId != null) {
            // An undyed gutter writes no Dye key at all.
            tag.putString(TAG_DYE, dyeId.toString());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key loads as undyed.
        dyeId = tag.contains(TAG_DYE) ? ResourceLocation.tryParse(tag.getString(TAG_DYE)) : null;
        // An unparsable Dye string also ends up undyed because tryParse returns null, and the
        // model data is then refreshed with the result.
        requestModelDataUpdate();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Reuses the save format, so an undyed gutter sends a tag with no Dye key and the client
        // resets its dye to null.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
                             HolderLookup.Provider registries) {
        // super loads the received tag through loadAdditional; afterwards the client block is
        // marked for re-render so the changed model data shows.
        super.onDataPacket(connection, packet, registries);
        requestModelDataUpdate();
        if (level != null && level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public ModelData getModelData() {
        // Undyed gives empty model data, so a model finds no DYE entry rather than a null value.
        return dyeId == null ? ModelData.EMPTY : ModelData.builder().with(WoodModelData.DYE, dyeId).build();
    }
}
