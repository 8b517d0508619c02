// Stand-in for Minecraft's ModelManager: owns the texture atlases (stitched from their sprite sources), the baked models,
// the block model table and the missing model.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.atlas.SpriteResourceLoader;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceList;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ModelManager {
    // Each atlas and the atlas definition (assets/<namespace>/atlases/<path>.json) it is stitched from.
    private static final Map<ResourceLocation, ResourceLocation> VANILLA_ATLASES =
            Map.of(TextureAtlas.LOCATION_BLOCKS, ResourceLocation.withDefaultNamespace("blocks"));

    private final Map<ResourceLocation, TextureAtlas> atlases;
    private final BakedModel missingModel;
    private final BlockModelShaper blockModelShaper;
    private volatile Map<ModelResourceLocation, BakedModel> bakedRegistry = Map.of();

    public ModelManager() {
        TextureAtlas blocks = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
        // Only the block atlas exists in this stub. The game's model manager also keeps other
        // atlases, such as those for chests, signs and banner patterns.
        this.atlases = Map.of(TextureAtlas.LOCATION_BLOCKS, blocks);
        this.missingModel = new MissingModel(blocks);
        this.blockModelShaper = new BlockModelShaper(this);
    }

    public TextureAtlas getAtlas(ResourceLocation location) {
        // An unknown atlas id gives null here. In the game, the atlas set throws an
        // IllegalArgumentException instead.
        return atlases.get(location);
    }

    public BakedModel getModel(ModelResourceLocation location) {
        return bakedRegistry.getOrDefault(location, missingModel);
    }

    // The atlas part of a resource reload: runs every atlas's sprite sources and stitches the sprites they give.
    public void reloadAtlases(ResourceManager resourceManager) {
        SpriteResourceLoader loader = SpriteResourceLoader.create();
        // An unreadable sprite arrives as null and is passed on to upload, whereas the game drops
        // such sprites before stitching.
        VANILLA_ATLASES.forEach((location, info) -> atlases.get(location).upload(
                SpriteSourceList.load(resourceManager, info).list(resourceManager).stream().map(sprite -> sprite.apply(loader)).toList()));
    }

    // Takes the baked models in use and points every block state at the model of its key.
    public void apply(Map<ModelResourceLocation, BakedModel> models) {
        bakedRegistry = Map.copyOf(models);
        Map<BlockState, BakedModel> byState = new HashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                BakedModel model = models.get(BlockModelShaper.stateToModelLocation(state));
                // A state with no baked model is left out of the map here, where the game maps it
                // to the missing model.
                if (model != null) byState.put(state, model);
            }
        }
        blockModelShaper.replaceCache(byState);
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    public BlockModelShaper getBlockModelShaper() {
        return blockModelShaper;
    }

    // No quads; its particle is the atlas's missing sprite.
    private record MissingModel(TextureAtlas atlas) implements BakedModel {
        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand) {
            return List.of();
        }

        @Override
        public boolean useAmbientOcclusion() {
            return false;
        }

        @Override
        public boolean isGui3d() {
            return false;
        }

        @Override
        public boolean usesBlockLight() {
            return false;
        }

        @Override
        public boolean isCustomRenderer() {
            return false;
        }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            return atlas.getSprite(ResourceLocation.withDefaultNamespace("missingno"));
        }

        @Override
        public ItemTransforms getTransforms() {
            return ItemTransforms.NO_TRANSFORMS;
        }

        @Override
        public ItemOverrides getOverrides() {
            return ItemOverrides.EMPTY;
        }
    }
}
