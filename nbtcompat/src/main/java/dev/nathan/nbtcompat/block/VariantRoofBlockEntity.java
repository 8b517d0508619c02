/*
 * Holds a roof block's source block id and optional dye and stone tint ids, saves them to NBT,
 * pushes them to nearby clients and hands them to the renderer as model data. The plain setters
 * mark the entity changed and call syncToClient at once, while the Silent setters only mark it
 * changed, so a caller can set several fields and then sync once. Loading clears both tints before
 * reading, and saving, syncing and model data each carry at most one tint, with stone winning over
 * dye.
 */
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity of a variant roof. Small state:
 * <ul>
 *   <li>{@link #source} — block id the roof is based on (or the synthetic tile id for a tile
 *       roof).</li>
 *   <li>{@link #dyeId} / {@link #stoneId} — optional tint ids; a stone tint takes precedence
 *       over a dye tint.</li>
 * </ul>
 * The state is saved to NBT, synced to clients and exposed as model data.
 */
public class VariantRoofBlockEntity extends BlockEntity {

    /**
     * NBT keys shared by saveAdditional and loadAdditional; getUpdateTag reuses them, so client
     * sync uses the same layout as the saved data.
     */
    public static final String TAG_SOURCE = "Source";
    public static final String TAG_DYE = "Dye";
    public static final String TAG_STONE = "Stone";

    /** Default source for a roof without a source set. */
    public static final ResourceLocation DEFAULT_SOURCE =
            ResourceLocation.withDefaultNamespace("oak_log");

    /** Sentinel for a tile roof. */
    public static final ResourceLocation TILE_SOURCE =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "roof_tile");

    /** Sentinel source for a stone-tinted tile roof. */
    public static final ResourceLocation COBBLE_SOURCE =
            ResourceLocation.withDefaultNamespace("cobblestone");

    /**
     * Never null: both source setters fall back to DEFAULT_SOURCE for null, and loadAdditional
     * does the same for an unparseable string or keeps the current value when the tag is absent.
     */
    private ResourceLocation source = DEFAULT_SOURCE;
    /**
     * Both tint ids may be set in memory at once; isDyeTinted, saveAdditional and getModelData
     * then ignore the dye.
     */
    @Nullable private ResourceLocation dyeId;
    @Nullable private ResourceLocation stoneId;

    public VariantRoofBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public VariantRoofBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.ROOF_VARIANT.get(), pos, state);
    }

    public ResourceLocation getSource() { return source; }

    public void setSource(ResourceLocation id) {
        this.source = id == null ? DEFAULT_SOURCE : id;
        setChanged();
        syncToClient();
    }

    /**
     * Marks the entity dirty without sending anything, so a caller that sets source, dye and stone
     * in a row, as RoofStamp.stampFromItem does, must call syncToClient itself afterwards.
     */
    public void setSourceSilent(ResourceLocation id) {
        this.source = id == null ? DEFAULT_SOURCE : id;
        setChanged();
    }

    @Nullable public ResourceLocation getDyeId() { return dyeId; }

    public void setDyeId(@Nullable ResourceLocation id) {
        this.dyeId = id;
        setChanged();
        syncToClient();
    }

    public void setDyeIdSilent(@Nullable ResourceLocation id) {
        this.dyeId = id;
        setChanged();
    }

    @Nullable public ResourceLocation getStoneId() { return stoneId; }

    public void setStoneId(@Nullable ResourceLocation id) {
        this.stoneId = id;
        setChanged();
        syncToClient();
    }

    public void setStoneIdSilent(@Nullable ResourceLocation id) {
        this.stoneId = id;
        setChanged();
    }

    /** Whether this roof's source is the tile sentinel. */
    public boolean isTileMode() {
        return TILE_SOURCE.equals(source);
    }

    /** Whether this roof is stone-tinted. */
    public boolean isStoneTinted() { return stoneId != null; }

    /** Whether this roof carries a dye tint and no stone tint. */
    public boolean isDyeTinted() { return dyeId != null && !isStoneTinted(); }

    /**
     * Does nothing until the entity has a level. On the server it sends this entity's data packet
     * to every player tracking the chunk, then marks the block changed and issues a block update
     * so clients re-render. On both sides it then requests a model data refresh.
     */
    public void syncToClient() {
        if (level == null) return;
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            Packet<ClientGamePacketListener> packet = getUpdatePacket();
            if (packet != null) {
                ChunkPos cp = new ChunkPos(worldPosition);
                serverLevel.getChunkSource().chunkMap.getPlayers(cp, false)
                        .forEach(sp -> sp.connection.send(packet));
            }
            // Old and new states passed to sendBlockUpdated are the same, because only the entity
            // data changed and the block state did not.
            serverLevel.getChunkSource().blockChanged(worldPosition);
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
        requestModelDataUpdate();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The source is always written, but only one tint is: a roof holding both a stone and a
        // dye id saves just the stone, so after a reload dyeId is null.
        tag.putString(TAG_SOURCE, source.toString());
        if (stoneId != null) tag.putString(TAG_STONE, stoneId.toString());
        else if (dyeId != null) tag.putString(TAG_DYE, dyeId.toString());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains(TAG_SOURCE)) {
            ResourceLocation src = ResourceLocation.tryParse(tag.getString(TAG_SOURCE));
            this.source = src != null ? src : DEFAULT_SOURCE;
        }
        // Both tints are reset first, so a tag that lacks a tint clears any value left over from
        // an earlier load or update packet.
        this.stoneId = null;
        this.dyeId = null;
        if (tag.contains(TAG_STONE)) {
            // An unparseable stone string gives null, meaning no stone tint, while an unparseable
            // dye string falls back to DyeInfo.DEFAULT_ID.
            this.stoneId = ResourceLocation.tryParse(tag.getString(TAG_STONE));
        }
        if (tag.contains(TAG_DYE)) {
            ResourceLocation d = ResourceLocation.tryParse(tag.getString(TAG_DYE));
            this.dyeId = d != null ? d : DyeInfo.DEFAULT_ID;
        }
        // A tile-mode roof with neither dye nor stone gets the default dye;
        // stone-tinted tiles keep dyeId null.
        if (isTileMode() && this.dyeId == null && this.stoneId == null) {
            this.dyeId = VariantRoofTileBlockEntity.DEFAULT_DYE;
        }
        // Loading replaces the ids the model data was built from, so a refresh is requested for
        // the renderer to pick up the new source and tint.
        requestModelDataUpdate();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The update tag holds the same fields as the save, so the client's loadAdditional
        // rebuilds the same source and tint as the server has.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients receive exactly the fields written by
        // saveAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet,
                             HolderLookup.Provider registries) {
        // The default handling loads the packet's tag through loadAdditional; after that the
        // client asks for new model data and re-renders the block so the changed tint shows.
        super.onDataPacket(connection, packet, registries);
        requestModelDataUpdate();
        if (level != null && level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public ModelData getModelData() {
        // Mirrors saveAdditional: the source is always present, then the stone id or else the dye
        // id, never both.
        ModelData.Builder b = ModelData.builder().with(WoodModelData.SOURCE, source);
        if (stoneId != null) {
            b.with(WoodModelData.STONE, stoneId);
        } else if (dyeId != null) {
            b.with(WoodModelData.DYE, dyeId);
        }
        return b.build();
    }
}
