// Stand-in for Create's BakedModelWrapperWithData: a model wrapper whose layers each add their part of the model data.
package com.simibubi.create.foundation.model;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;

public abstract class BakedModelWrapperWithData extends BakedModelWrapper<BakedModel> {
    protected BakedModelWrapperWithData(BakedModel originalModel) {
        super(originalModel);
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData blockEntityData) {
        ModelData.Builder builder = ModelData.builder();
        if (originalModel instanceof BakedModelWrapperWithData inner) {
            inner.gatherModelData(builder, level, pos, state, blockEntityData);
        }
        return gatherModelData(builder, level, pos, state, blockEntityData).build();
    }

    protected abstract ModelData.Builder gatherModelData(ModelData.Builder builder, BlockAndTintGetter level, BlockPos pos,
                                                         BlockState state, ModelData blockEntityData);
}
