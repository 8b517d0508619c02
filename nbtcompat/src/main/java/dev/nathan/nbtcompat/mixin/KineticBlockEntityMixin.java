/*
 * Adds a nullable wood id and metal id to every Create kinetic block entity, exposed through
 * EncasedKineticAccess. These ids are used only when the block state passes
 * CasingWood.isOurEncased. write appends them to the NBT, and read restores whichever keys are
 * present and records complete pairs in EncasedIdentityStore. On client packets, read also
 * refreshes model data, caches the pair in CasingIdentityCache and schedules a remesh.
 * getModelData gives the renderer both ids with defaults filled in, plus the position and CT
 * indices.
 */
package dev.nathan.nbtcompat.mixin;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import dev.nathan.nbtcompat.client.CasingCTIndices;
import dev.nathan.nbtcompat.client.CasingIdentityCache;
import dev.nathan.nbtcompat.client.MinecraftClientRemesh;
import dev.nathan.nbtcompat.client.WoodModelData;
import dev.nathan.nbtcompat.create.CasingWood;
import dev.nathan.nbtcompat.create.EncasedIdentityStore;
import dev.nathan.nbtcompat.create.EncasedKineticAccess;
import dev.nathan.nbtcompat.metal.MetalInfo;
import dev.nathan.nbtcompat.wood.WoodInfo;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds Wood and Metal fields to {@link KineticBlockEntity}, plus NBT load/save
 * and the {@link ModelData} used to render our encased variants.
 */
@Mixin(KineticBlockEntity.class)
public abstract class KineticBlockEntityMixin implements EncasedKineticAccess {

    /**
     * These keys are shared by write and read, so changing them would stop read from finding data
     * that was saved earlier.
     */
    @Unique private static final String TAG_WOOD  = "Wood";
    @Unique private static final String TAG_METAL = "Metal";

    /**
     * Null means not set. A null field is neither written to NBT nor stored in the identity
     * caches.
     */
    @Unique @Nullable private ResourceLocation nbtcompat$wood;
    @Unique @Nullable private ResourceLocation nbtcompat$metal;

    /**
     * The setters only assign the field. They do not trigger saving, syncing or a model refresh.
     */
    @Override @Nullable
    public ResourceLocation nbtcompat$getWood() { return nbtcompat$wood; }

    @Override
    public void nbtcompat$setWood(@Nullable ResourceLocation wood) { this.nbtcompat$wood = wood; }

    @Override @Nullable
    public ResourceLocation nbtcompat$getMetal() { return nbtcompat$metal; }

    @Override
    public void nbtcompat$setMetal(@Nullable ResourceLocation metal) { this.nbtcompat$metal = metal; }

    // Non-encased kinetic blocks get no model data; ours carry wood, metal, position and CT indices.
    public ModelData getModelData() {
        // The cast through Object is needed because the mixin class is not a KineticBlockEntity at
        // compile time.
        KineticBlockEntity self = (KineticBlockEntity)(Object)this;
        if (!CasingWood.isOurEncased(self.getBlockState())) return ModelData.EMPTY;
        // The defaults apply only to the model data. The fields themselves stay null.
        ResourceLocation wood  = nbtcompat$wood  != null ? nbtcompat$wood  : WoodInfo.DEFAULT_ID;
        ResourceLocation metal = nbtcompat$metal != null ? nbtcompat$metal : MetalInfo.DEFAULT_ID;
        // Only a complete pair is recorded. If just one id is set, the block renders with one
        // default but is not stored.
        if (nbtcompat$wood != null && nbtcompat$metal != null) {
            EncasedIdentityStore.put(self.getBlockPos(), nbtcompat$wood, nbtcompat$metal);
            CasingIdentityCache.put(self.getBlockPos(), nbtcompat$wood, nbtcompat$metal);
        }
        ModelData.Builder builder = ModelData.builder()
                .with(WoodModelData.WOOD,  wood)
                .with(WoodModelData.METAL, metal)
                .with(WoodModelData.POS,   self.getBlockPos().immutable());
        // Without a level, the model data carries wood, metal and position but no CT indices.
        if (self.getLevel() != null) {
            builder.with(WoodModelData.CT_INDICES,
                    CasingCTIndices.compute(self.getLevel(), self.getBlockPos(), self.getBlockState()));
        }
        return builder.build();
    }

    @Inject(method = "write", at = @At("TAIL"))
    private void nbtcompat$write(CompoundTag tag, HolderLookup.Provider provider, boolean clientPacket, CallbackInfo ci) {
        // Kinetic blocks that are not encased variants write nothing extra, even if the fields are
        // set.
        if (!CasingWood.isOurEncased(((KineticBlockEntity)(Object)this).getBlockState())) return;
        if (nbtcompat$wood  != null) tag.putString(TAG_WOOD,  nbtcompat$wood.toString());
        if (nbtcompat$metal != null) tag.putString(TAG_METAL, nbtcompat$metal.toString());
    }

    @Inject(method = "read", at = @At("TAIL"))
    private void nbtcompat$read(CompoundTag tag, HolderLookup.Provider provider, boolean clientPacket, CallbackInfo ci) {
        // A tag with neither key leaves the fields untouched and skips every store and refresh
        // below.
        if (!tag.contains(TAG_WOOD) && !tag.contains(TAG_METAL)) return;
        // tryParse yields null for a malformed id, so a bad string clears the field. A missing key
        // keeps the current value.
        if (tag.contains(TAG_WOOD))  nbtcompat$wood  = ResourceLocation.tryParse(tag.getString(TAG_WOOD));
        if (tag.contains(TAG_METAL)) nbtcompat$metal = ResourceLocation.tryParse(tag.getString(TAG_METAL));
        KineticBlockEntity self = (KineticBlockEntity)(Object)this;
        // This runs on both sides, not only for client packets.
        if (nbtcompat$wood != null && nbtcompat$metal != null)
            EncasedIdentityStore.put(self.getBlockPos(), nbtcompat$wood, nbtcompat$metal);
        // Only the client path refreshes model data and schedules a remesh.
        if (clientPacket) {
            self.requestModelDataUpdate();
            // The cache and remesh need a level. Without one, only the model data update is
            // requested.
            if (self.getLevel() != null) {
                if (nbtcompat$wood != null && nbtcompat$metal != null)
                    CasingIdentityCache.put(self.getBlockPos(), nbtcompat$wood, nbtcompat$metal);
                MinecraftClientRemesh.schedule(self.getLevel(), self.getBlockPos());
            }
        }
    }
}
