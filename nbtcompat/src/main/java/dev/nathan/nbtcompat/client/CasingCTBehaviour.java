/*
 * Decides which neighbouring casing faces join for connected textures, using per-position wood and
 * metal identities and not block type alone. connectsTo first rejects blocked faces. Trim-family
 * blocks then connect across block types when both wood and metal match. Any other pair needs the
 * same block and the same wood. The identity helpers check several sources in a fixed order before
 * falling back to a default.
 */
package dev.nathan.nbtcompat.client;

import com.simibubi.create.foundation.block.connected.AllCTTypes;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.connected.CTType;
import com.simibubi.create.foundation.block.connected.ConnectedTextureBehaviour;

import dev.nathan.nbtcompat.block.CasingWoodBlockEntity;
import dev.nathan.nbtcompat.block.VariantWoodBlockEntity;
import dev.nathan.nbtcompat.create.CasingWood;
import dev.nathan.nbtcompat.create.EncasedIdentityStore;
import dev.nathan.nbtcompat.create.EncasedKineticAccess;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.Objects;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Connected-texture behaviour for casings: connects blocks of the same kind whose wood identities match,
 * and within the trim family also requires matching metal identities.
 */
public final class CasingCTBehaviour extends ConnectedTextureBehaviour.Base {

    /**
     * Returning false tells the base behaviour not to build connection context in occluded
     * directions.
     */
    @Override
    public boolean buildContextForOccludedDirections() {return false;}

    @Override
    public boolean connectsTo(BlockState state, BlockState other, BlockAndTintGetter reader, BlockPos pos, BlockPos otherPos, Direction face) {
        if (isBeingBlocked(state, reader, pos, otherPos, face)) {return false;}
        // Trim-family pairs are checked before the same-block test, so two different trim blocks
        // still connect when their wood and metal both match.
        if (CasingWood.isTrimCtFamily(state) && CasingWood.isTrimCtFamily(other)) {return sameTrimIdentity(reader, pos, otherPos, state, other);}
        if (state.getBlock() != other.getBlock()) {return false;}
        // Objects.equals treats two null identities as equal.
        return Objects.equals(wood(reader, pos), wood(reader, otherPos));
    }

    private static boolean sameTrimIdentity(BlockAndTintGetter reader, BlockPos pos, BlockPos otherPos, BlockState state, BlockState other) {
        return Objects.equals(wood(reader, pos), wood(reader, otherPos)) && Objects.equals(metal(reader, pos, state), metal(reader, otherPos, other));
    }

    /**
     * The omnidirectional context fills the up, down, left and right flags that rimMask reads.
     */
    @Override
    public CTType getDataType(BlockAndTintGetter reader, BlockPos pos, BlockState state, Direction face) {return AllCTTypes.OMNIDIRECTIONAL;}

    /**
     * Returns no sprite shift; connection results are consumed through buildContext instead.
     */
    @Override
    public CTSpriteShiftEntry getShift(BlockState state, Direction face, TextureAtlasSprite sprite) {return null;}

    private static ResourceLocation wood(BlockAndTintGetter reader, BlockPos pos) {
        // Lookup order is the variant wood block entity, then an encased accessor with non-null
        // wood, the encased store, the client cache, and finally WoodInfo.DEFAULT_ID.
        // blockEntityAt falls back to the client level when the getter has no entity there.
        BlockEntity blockEntity = CasingIdentityCache.blockEntityAt(reader, pos);
        if (blockEntity instanceof VariantWoodBlockEntity variant) {return variant.getWoodId();}
        if (blockEntity instanceof EncasedKineticAccess encased && encased.nbtcompat$getWood() != null) {return encased.nbtcompat$getWood();}
        EncasedIdentityStore.Identity encased = EncasedIdentityStore.get(pos);
        if (encased != null) {return encased.wood();}
        CasingIdentityCache.Identity cached = CasingIdentityCache.get(pos);
        return cached != null ? cached.wood() : WoodInfo.DEFAULT_ID;
    }

    private static ResourceLocation metal(BlockAndTintGetter reader, BlockPos pos, BlockState state) {
        BlockEntity blockEntity = CasingIdentityCache.blockEntityAt(reader, pos);
        // Casing entities pass their stored metal through CasingWood.effectiveMetal together with
        // the state.
        if (blockEntity instanceof CasingWoodBlockEntity casing && casing.getMetalId() != null) {return CasingWood.effectiveMetal(state, casing.getMetalId());}
        if (blockEntity instanceof EncasedKineticAccess encased && encased.nbtcompat$getMetal() != null) {return encased.nbtcompat$getMetal();}
        EncasedIdentityStore.Identity encased = EncasedIdentityStore.get(pos);
        if (encased != null) {return encased.metal();}
        CasingIdentityCache.Identity cached = CasingIdentityCache.get(pos);
        // The NO_METAL sentinel marks a wood-only cache entry, so that entry falls through to the
        // state-based metal instead of being returned.
        if (cached != null && !cached.metal().equals(CasingIdentityCache.IdentitySentinel.NO_METAL)) {return cached.metal();}
        return CasingWood.effectiveMetal(state, null);
    }

}
