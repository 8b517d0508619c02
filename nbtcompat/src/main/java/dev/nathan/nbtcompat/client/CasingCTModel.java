/*
 * Wraps a casing's baked model so each instance's model data carries its wood, metal, position and
 * per-face rim masks. gatherModelData keeps values already present and fills a missing wood or
 * metal from an encased kinetic block entity. It records known identities in CasingIdentityCache
 * for later lookups that have no model data. Quads come from the wrapped model unchanged.
 */
package dev.nathan.nbtcompat.client;

import com.simibubi.create.foundation.block.connected.ConnectedTextureBehaviour;
import com.simibubi.create.foundation.model.BakedModelWrapperWithData;

import dev.nathan.nbtcompat.create.CasingWood;
import dev.nathan.nbtcompat.create.EncasedKineticAccess;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * A {@link BakedModelWrapperWithData} that injects the per-instance data the casing CT pipeline needs:
 * wood id, metal id, block position, and the per-face CT rim masks.
 */
public final class CasingCTModel extends BakedModelWrapperWithData {

    private final ConnectedTextureBehaviour behaviour;

    public CasingCTModel(BakedModel originalModel, ConnectedTextureBehaviour behaviour) {
        super(originalModel);
        this.behaviour = behaviour;
    }

    /** The wrapped model. */
    public BakedModel getOriginalModel() {return this.originalModel;}

    @Override
    protected ModelData.Builder gatherModelData(ModelData.Builder builder, BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        // Values already in the model data take precedence over anything read here.
        ResourceLocation wood = modelData.get(WoodModelData.WOOD);
        ResourceLocation metal = modelData.get(WoodModelData.METAL);
        BlockPos dataPos = modelData.get(WoodModelData.POS);
        // Encased block entities are consulted only for this mod's encased states, and only when
        // one of the two ids is missing.
        if ((wood == null || metal == null) && CasingWood.isOurEncased(state) && level.getBlockEntity(pos) instanceof EncasedKineticAccess encased) {
            if (wood == null) {wood = encased.nbtcompat$getWood();}
            if (metal == null) {metal = encased.nbtcompat$getMetal();}
        }
        // Nothing is cached without a wood id; a null metal is stored as the wood-only sentinel.
        if (wood != null) {
            builder.with(WoodModelData.WOOD, wood);
            CasingIdentityCache.put(pos, wood, metal); // Position-keyed fallback for lookups without model data.
        }
        if (metal != null) {builder.with(WoodModelData.METAL, metal);}
        if (dataPos != null) {builder.with(WoodModelData.POS, dataPos);}
        else {builder.with(WoodModelData.POS, pos.immutable());}
        // Rim masks are recomputed on every gather, so they follow neighbour changes whenever the
        // model data is refreshed.
        builder.with(WoodModelData.CT_INDICES, CasingCTIndices.compute(level, pos, state));
        return builder;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData modelData, RenderType layer) {
        return super.getQuads(state, side, rand, modelData, layer);
    }

}
