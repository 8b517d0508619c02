package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.client.WoodModelData;
import dev.nathan.nbtcompat.registry.ModBlockEntities;
import dev.nathan.nbtcompat.stone.StoneInfo;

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
 * Block entity that holds a stone-based variant block's chosen stone id, plus a chipped kind
 * used by {@link VariantChippedStoneBlock}.
 *
 * The {@link WoodModelData#STONE} ModelProperty is supplied to the client by broadcasting the
 * BE's update tag to the chunk, marking the block for a visual update, and refreshing the
 * model data.
 *
 * Config changes ({@link #setStoneId}) call {@link #syncToClient()} explicitly;
 * loading simply applies the tag and requests a model-data update.
 */
public class VariantStoneBlockEntity extends BlockEntity {

    public static final String TAG_STONE = "Stone";
    /** The chipped kind of a {@link VariantChippedStoneBlock}; only saved for that block. */
    public static final String TAG_CHIPPED_KIND = "ChippedKind";

    /**
     * StoneInfo.DEFAULT_ID until the block is stamped, set or loaded.
     */
    private ResourceLocation stoneId = StoneInfo.DEFAULT_ID;
    /** The chipped kind, read only for a {@link VariantChippedStoneBlock}; defaults to
     *  {@code stone_mini_tiles}. */
    private String chippedKind = "stone_mini_tiles";

    public VariantStoneBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Convenience constructor for the stone variant block entity type. */
    public VariantStoneBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.STONE_VARIANT.get(), pos, state);
    }

    public ResourceLocation getStoneId() {
        return stoneId;
    }

    public void setStoneId(ResourceLocation stoneId) {
        // Null falls back to the default, so stoneId is never null; saveAdditional calls toString
        // on it directly.
        this.stoneId = stoneId == null ? StoneInfo.DEFAULT_ID : stoneId;
        setChanged();
        syncToClient();
    }

    /**
     * Sets the stone without syncing to the client.
     */
    public void setStoneIdSilent(ResourceLocation stoneId) {
        // Only marks the block entity changed; clients see the new stone only after a later sync
        // or update packet.
        this.stoneId = stoneId == null ? StoneInfo.DEFAULT_ID : stoneId;
        setChanged();
    }

    /** The chipped kind, defaulting to {@code stone_mini_tiles} when unset or empty. */
    public String getChippedKind() {
        // A loaded ChippedKind may be empty, since loadAdditional stores it raw; this getter still
        // yields a kind.
        return chippedKind == null || chippedKind.isEmpty() ? "stone_mini_tiles" : chippedKind;
    }

    public void setChippedKind(String chippedKind) {
        // Normalised on write as well, so callers never store null or empty through this setter.
        this.chippedKind = chippedKind == null || chippedKind.isEmpty() ? "stone_mini_tiles" : chippedKind;
        setChanged();
        syncToClient();
    }

    /**
     * Pushes this BE's stone state to the client: on the server, sends the update packet to
     * the players tracking the chunk and issues a chunk + render update; on both sides,
     * requests a model-data update.
     */
    public void syncToClient() {
        // With no level yet, nothing is sent and no model-data update is requested.
        if (level == null) {
            return;
        }
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            // Send custom update packet to nearby clients
            Packet<ClientGamePacketListener> packet = getUpdatePacket();
            if (packet != null) {
                // false selects all players tracking the chunk, not only those at the edge of
                // their view distance.
                serverLevel.getChunkSource().chunkMap.getPlayers(new ChunkPos(worldPosition), false)
                    .forEach(p -> p.connection.send(packet));
            }
            // Notify chunk system for full visual refresh
            serverLevel.getChunkSource().blockChanged(worldPosition);
            // UPDATE_ALL notifies neighbours and sends the block change to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        requestModelDataUpdate();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Stone is always written, even when it is the default.
        tag.putString(TAG_STONE, stoneId.toString());
        // Persist the ChippedKind only for a variant-chipped block; other blocks never read it.
        if (getBlockState().getBlock() instanceof VariantChippedStoneBlock) {
            tag.putString(TAG_CHIPPED_KIND, getChippedKind());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing Stone keeps the current value; an unparsable one falls back to
        // StoneInfo.DEFAULT_ID.
        if (tag.contains(TAG_STONE)) {
            ResourceLocation parsed = ResourceLocation.tryParse(tag.getString(TAG_STONE));
            stoneId = parsed != null ? parsed : StoneInfo.DEFAULT_ID;
        }
        if (tag.contains(TAG_CHIPPED_KIND)) {
            // Stored raw, possibly empty; getChippedKind applies the stone_mini_tiles fallback.
            chippedKind = tag.getString(TAG_CHIPPED_KIND);
        }
        requestModelDataUpdate();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The update tag carries exactly the saved fields, including ChippedKind only for a
        // chipped block.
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
        // super applies the received tag first; the model-data refresh must follow so the renderer
        // sees the new stone.
        requestModelDataUpdate();
        // Force the client to re-render with new model data
        if (level != null && level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public ModelData getModelData() {
        // A VariantChippedStoneBlock also exposes its CHIPPED_KIND; other blocks carry only STONE.
        ModelData.Builder builder = ModelData.builder().with(WoodModelData.STONE, stoneId);
        if (getBlockState().getBlock() instanceof VariantChippedStoneBlock) {
            builder.with(WoodModelData.CHIPPED_KIND, getChippedKind());
        }
        return builder.build();
    }
}
