package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.client.CasingCTIndices;
import dev.nathan.nbtcompat.client.CasingIdentityCache;
import dev.nathan.nbtcompat.client.MinecraftClientRemesh;
import dev.nathan.nbtcompat.client.WoodModelData;
import dev.nathan.nbtcompat.create.EncasedKineticAccess;
import dev.nathan.nbtcompat.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * A wood variant casing that also carries a metal id.
 *
 * <p>The {@link #metalId} is stored separately from the wood as per-instance
 * NBT. A {@code null} metal renders the wood-only casing.
 */
public class CasingWoodBlockEntity extends VariantWoodBlockEntity {
    /**
     * NBT key for the metal id. An absent key loads as no metal, and renaming it orphans the metal
     * in existing saves.
     */
    public static final String TAG_METAL = "Metal";

    @Nullable
    private ResourceLocation metalId;

    public CasingWoodBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) ModBlockEntities.CASING.get(), pos, state);
    }

    @Nullable
    public ResourceLocation getMetalId() {
        return metalId;
    }

    /** Set the metal, persist, and push a client refresh. */
    public void setMetalId(@Nullable ResourceLocation metalId) {
        this.metalId = metalId;
        setChanged();
        syncToClient();
    }

    /** Set the metal and mark dirty without pushing a client sync. */
    public void setMetalIdSilent(@Nullable ResourceLocation metalId) {
        this.metalId = metalId;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.saveAdditional(tag, lookup);
        // A null metal writes no key, which loadAdditional reads back as null.
        if (metalId != null) {
            tag.putString(TAG_METAL, metalId.toString());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
        super.loadAdditional(tag, lookup);
        if (tag.contains(TAG_METAL)) {
            // tryParse yields null for a malformed id, so bad data falls back to the wood-only
            // casing instead of throwing.
            metalId = ResourceLocation.tryParse(tag.getString(TAG_METAL));
        } else {
            metalId = null;
        }
        // Loading changes the render inputs, so the model data must be rebuilt for the new wood
        // and metal to show.
        requestModelDataUpdate();
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider lookup) {
        super.onDataPacket(net, pkt, lookup);
        // Connected textures depend on this casing's identity, so neighbours are refreshed too
        // once the client receives new data.
        refreshCasingMesh();
    }

    /** Put the wood, position, metal and connected-texture indices into this casing's model data. */
    @Override
    public ModelData getModelData() {
        ResourceLocation woodId = getWoodId();
        ModelData.Builder builder = ModelData.builder()
                .with(WoodModelData.WOOD, woodId)
                .with(WoodModelData.POS, worldPosition.immutable());
        if (metalId != null) {
            builder.with(WoodModelData.METAL, metalId);
        }
        // Record this casing's identity.
        CasingIdentityCache.put(worldPosition, woodId, metalId);
        // Connected-texture indices need the level.
        if (level != null) {
            // Indices are recomputed on every build and omitted while the entity has no level.
            builder.with(WoodModelData.CT_INDICES,
                    CasingCTIndices.compute(level, worldPosition, getBlockState()));
        }
        return builder.build();
    }

    /**
     * Re-register the identity and refresh the model data of this casing and,
     * on the client, of every neighbouring casing or encased part, so a
     * wood/metal change propagates to the connected blocks.
     */
    public void refreshCasingMesh() {
        // On the server only the cache entry and the model data are updated. Neighbour refreshes
        // and the remesh are client-only.
        if (level == null) return;
        CasingIdentityCache.put(worldPosition, getWoodId(), metalId);
        requestModelDataUpdate();
        if (!level.isClientSide) return;

        // UPDATE_ALL is update-neighbours plus send-to-clients. On the client it makes the block
        // re-render.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        for (Direction dir : Direction.values()) {
            BlockPos neighbor = worldPosition.relative(dir);
            BlockEntity be = level.getBlockEntity(neighbor);
            // Only casings and encased parts are refreshed; other neighbours are left alone.
            if (be instanceof CasingWoodBlockEntity || be instanceof EncasedKineticAccess) {
                be.requestModelDataUpdate();
                level.sendBlockUpdated(neighbor, level.getBlockState(neighbor), level.getBlockState(neighbor), Block.UPDATE_ALL);
            }
        }
        // Schedule a remesh around this casing.
        MinecraftClientRemesh.schedule(level, worldPosition);
    }

    /** Drop this casing's identity cache entry on removal. */
    @Override
    public void setRemoved() {
        // The cache entry is removed before super, so no stale identity stays at this position.
        CasingIdentityCache.remove(worldPosition);
        super.setRemoved();
    }
}
