// Stand-in for Minecraft's BlockModelShaper: the baked model of each block state (the missing model when none is set).
package net.minecraft.client.renderer.block;

import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockModelShaper {
    private final ModelManager modelManager;
    /**
     * Empty until replaceCache runs, so every state gets the missing model; in the game the model
     * manager fills it on each resource reload.
     */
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

    // The model key of a block state: the block id and its property values, e.g. "axis=y,nailed=false".
    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), statePropertiesToString(state.getValues()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String statePropertiesToString(Map<Property<?>, Comparable<?>> values) {
        return values.entrySet().stream()
                .sorted(Map.Entry.comparingByKey((a, b) -> a.getName().compareTo(b.getName())))
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(","));
    }
}
