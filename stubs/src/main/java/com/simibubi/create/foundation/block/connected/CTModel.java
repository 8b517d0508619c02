// Stand-in for Create's CTModel: a baked model wrapper that renders connected textures with a behaviour.
package com.simibubi.create.foundation.block.connected;

import com.simibubi.create.foundation.model.BakedModelWrapperWithData;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class CTModel extends BakedModelWrapperWithData {
    private final ConnectedTextureBehaviour behaviour;

    public CTModel(BakedModel originalModel, ConnectedTextureBehaviour behaviour) {
        super(originalModel);
        this.behaviour = behaviour;
    }

    /**
     * Returns the builder untouched; Create's CTModel stores per-face connection data here for
     * rendering.
     */
    @Override
    protected ModelData.Builder gatherModelData(ModelData.Builder builder, BlockAndTintGetter level, BlockPos pos, BlockState state,
                                                ModelData blockEntityData) {
        return builder;
    }
}
