package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.client.WoodModelData;
import dev.nathan.nbtcompat.dye.DyeInfo;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity holding a roof block's chosen source block, its dye id (used in tile mode),
 * or the stone id of a stone-tinted roof block. All three are exposed to the model through
 * {@link #getModelData()}.
 *
 * A change through {@link #setSource}/{@link #setDyeId}/{@link #setStoneId} broadcasts the
 * new state to the client; loading and syncing apply the tags and request a model-data update.
 */
public class VariantRoofBlockEntity extends BlockEntity {

    public static final String TAG_SOURCE = "Source";
    public static final String TAG_DYE = "Dye";
    public static final String TAG_STONE = "Stone";

    /**
     * Fallback source: the initial value, the result of a null setter argument, and the value used
     * when a saved Source fails to parse.
     */
    public static final ResourceLocation DEFAULT_SOURCE = ResourceLocation.withDefaultNamespace("oak_log");
    /** The roof-tile Source; used as the {@link #isTileMode} marker. */
    public static final ResourceLocation TILE_SOURCE = ResourceLocation.fromNamespaceAndPath("nbtcompat", "roof_tile");
    /** The cobblestone Source. */
    public static final ResourceLocation COBBLE_SOURCE = ResourceLocation.withDefaultNamespace("cobblestone");

    /** The source block the roof mimics; defaults to {@link #DEFAULT_SOURCE}. */
    private ResourceLocation source = DEFAULT_SOURCE;
    /** The roof dye, used in tile mode. */
    private ResourceLocation dyeId = DyeInfo.DEFAULT_ID;
    /** The stone id of a stone-tinted roof block; {@code null} = not stone-tinted. */
    @Nullable
    private ResourceLocation stoneId = null;

    /**
     * Takes the type so other block entity types can reuse the roof data.
     */
    public VariantRoofBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public VariantRoofBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.ROOF_VARIANT.get(), pos, state);
    }

    public ResourceLocation getSource() {
        return source;
    }

    public void setSource(ResourceLocation source) {
        // Null maps to DEFAULT_SOURCE, so source is never null; saveAdditional and getModelData
        // call it without a check.
        this.source = source == null ? DEFAULT_SOURCE : source;
        setChanged();
        syncToClient();
    }

    /**
     * Sets the source without syncing to the client.
     */
    public void setSourceSilent(ResourceLocation source) {
        // Only marks the block entity changed. Clients see the new source only after a later sync
        // or update packet.
        this.source = source == null ? DEFAULT_SOURCE : source;
        setChanged();
    }

    /** The dye id; {@link DyeInfo#DEFAULT_ID} when none was set. */
    public ResourceLocation getDyeId() {
        return dyeId;
    }

    public void setDyeId(@Nullable ResourceLocation dyeId) {
        // Null maps to DyeInfo.DEFAULT_ID, so dyeId is never null when written or put into model
        // data.
        this.dyeId = dyeId == null ? DyeInfo.DEFAULT_ID : dyeId;
        setChanged();
        syncToClient();
    }

    public void setDyeIdSilent(@Nullable ResourceLocation dyeId) {
        this.dyeId = dyeId == null ? DyeInfo.DEFAULT_ID : dyeId;
        setChanged();
    }

    /** The stone id of a stone-tinted roof block, or {@code null}. */
    @Nullable
    public ResourceLocation getStoneId() {
        return stoneId;
    }

    public void setStoneId(@Nullable ResourceLocation stoneId) {
        // Unlike source and dye, null is stored as given: it switches stone tinting off.
        this.stoneId = stoneId;
        setChanged();
        syncToClient();
    }

    /** Sets the stone without syncing to the client - see {@link #setSourceSilent}. */
    public void setStoneIdSilent(@Nullable ResourceLocation stoneId) {
        this.stoneId = stoneId;
        setChanged();
    }

    /** True when the source is {@link #TILE_SOURCE}. */
    public boolean isTileMode() {
        return TILE_SOURCE.equals(source);
    }

    /** True when a stone id is set. */
    public boolean isStoneTinted() {
        return stoneId != null;
    }

    /** Pushes this BE's state to the client: on the server, sends the update packet to the
     *  players tracking the chunk and issues a chunk + render update; on both sides, requests
     *  a model-data update. */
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
            // Flag 3 notifies neighbours and sends the block change to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
        requestModelDataUpdate();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider stateLookup) {
        super.saveAdditional(tag, stateLookup);
        // Source is always written, even when it equals DEFAULT_SOURCE.
        tag.putString(TAG_SOURCE, source.toString());
        // Stone when set; otherwise a tile-mode block persists its Dye.
        if (stoneId != null) {
            tag.putString(TAG_STONE, stoneId.toString());
        } else if (isTileMode()) {
            // The two are exclusive on disk: a stone-tinted block saves no Dye, and a block with
            // neither stone nor tile mode saves only Source.
            tag.putString(TAG_DYE, dyeId.toString());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider stateLookup) {
        super.loadAdditional(tag, stateLookup);
        // A missing Source keeps the current value; an unparsable one falls back to
        // DEFAULT_SOURCE.
        if (tag.contains(TAG_SOURCE)) {
            ResourceLocation parsed = ResourceLocation.tryParse(tag.getString(TAG_SOURCE));
            source = parsed != null ? parsed : DEFAULT_SOURCE;
        }
        // Reset first so a tag without Stone clears the tint. An unparsable Stone also leaves
        // null, meaning not stone-tinted.
        stoneId = null;
        if (tag.contains(TAG_STONE)) {
            stoneId = ResourceLocation.tryParse(tag.getString(TAG_STONE));
        }
        // Dye is overwritten only when present; without the tag the current dyeId is kept.
        if (tag.contains(TAG_DYE)) {
            ResourceLocation parsed = ResourceLocation.tryParse(tag.getString(TAG_DYE));
            dyeId = parsed != null ? parsed : DyeInfo.DEFAULT_ID;
        }
        requestModelDataUpdate();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The update tag carries exactly the saved fields, so a client receives Source plus Stone
        // or Dye as on disk.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's payload comes from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt,
                             HolderLookup.Provider lookupProvider) {
        super.onDataPacket(net, pkt, lookupProvider);
        // super applies the received tag first; the model-data refresh must follow so the renderer
        // sees the new values.
        requestModelDataUpdate();
        // Force the client to re-render with new model data
        if (level != null && level.isClientSide) {
            // Client-side only: queues a re-render of this block with the refreshed model data.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public ModelData getModelData() {
        // Source is always present; stone takes precedence over dye, matching saveAdditional.
        ModelData.Builder builder = ModelData.builder().with(WoodModelData.SOURCE, source);
        // A stone id takes precedence; otherwise a tile-mode block carries its Dye.
        if (stoneId != null) {
            builder.with(WoodModelData.STONE, stoneId);
        } else if (isTileMode()) {
            builder.with(WoodModelData.DYE, dyeId);
        }
        return builder.build();
    }
}
