package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.client.WoodModelData;
import dev.nathan.nbtcompat.wood.WoodInfo;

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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Base block entity of the wood-based variant blocks: holds the chosen wood id, saved as "Wood"
 * and sent to clients, where it reaches the model as {@link WoodModelData#WOOD}.
 */
public class VariantWoodBlockEntity extends BlockEntity {

    public static final String TAG_WOOD = "Wood";

    /** WoodInfo.DEFAULT_ID until the block is stamped, set or loaded. */
    private ResourceLocation woodId = WoodInfo.DEFAULT_ID;

    public VariantWoodBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ResourceLocation getWoodId() {
        return woodId;
    }

    public void setWoodId(ResourceLocation woodId) {
        this.woodId = woodId == null ? WoodInfo.DEFAULT_ID : woodId;
        setChanged();
        syncToClient();
    }

    /** Sets the wood without syncing to the client. */
    public void setWoodIdSilent(ResourceLocation woodId) {
        this.woodId = woodId == null ? WoodInfo.DEFAULT_ID : woodId;
        setChanged();
    }

    /**
     * Pushes this BE's state to the players tracking its chunk on the server, and requests a
     * model-data update on both sides.
     */
    public void syncToClient() {
        if (level == null) {
            return;
        }
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            Packet<ClientGamePacketListener> packet = getUpdatePacket();
            if (packet != null) {
                serverLevel.getChunkSource().chunkMap.getPlayers(new ChunkPos(worldPosition), false)
                    .forEach(p -> p.connection.send(packet));
            }
            serverLevel.getChunkSource().blockChanged(worldPosition);
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        requestModelDataUpdate();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString(TAG_WOOD, woodId.toString());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing Wood keeps the current value; an unparsable one falls back to the default.
        if (tag.contains(TAG_WOOD)) {
            ResourceLocation parsed = ResourceLocation.tryParse(tag.getString(TAG_WOOD));
            woodId = parsed != null ? parsed : WoodInfo.DEFAULT_ID;
        }
        requestModelDataUpdate();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt,
                             HolderLookup.Provider lookupProvider) {
        super.onDataPacket(net, pkt, lookupProvider);
        requestModelDataUpdate();
        if (level != null && level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public ModelData getModelData() {
        return ModelData.builder().with(WoodModelData.WOOD, woodId).build();
    }
}
