// Stand-in for Minecraft's BlockModelShaper: the baked model of each block state (the missing model when none is set).
package net.minecraft.client.renderer.block;

import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockModelShaper {
    private final ModelManager modelManager;
    private volatile Map<BlockState, BakedModel> modelByStateCache = Map.of();

    public BlockModelShaper(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public BakedModel getBlockModel(BlockState state) {
        BakedModel model = modelByStateCache.get(state);
        return model != null ? model : modelManager.getMissingModel();
    }

    public TextureAtlasSprite getParticleIcon(BlockState state) {
        return getBlockModel(state).getParticleIcon(ModelData.EMPTY);
    }

    public void replaceCache(Map<BlockState, BakedModel> modelByState) {
        this.modelByStateCache = Map.copyOf(modelByState);
    }
}
