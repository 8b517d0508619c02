/*
 * Runs client-side checks against the booted game. The first test reads pixels of sprites the
 * atlas generates for each wood. The others bake test models through the host's model bake pass,
 * place a block in a fresh ClientLevel, stamp its block entity, and read back the quads or block
 * colour the game would render. bakedQuads and blockTint share that place-then-stamp flow, so each
 * test supplies only the model, the block and the stamp. Tests that register extra woods undo them
 * in finally blocks, so the other tests see only the stock index.
 */
package dev.nathan.nbtcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.nathan.nbtcompat.block.DyedWoodBlockEntity;
import dev.nathan.nbtcompat.block.VariantGutterBlockEntity;
import dev.nathan.nbtcompat.block.VariantStoneBlockEntity;
import dev.nathan.nbtcompat.block.VariantWoodBlockEntity;
import dev.nathan.nbtcompat.client.AwningRemappingModel;
import dev.nathan.nbtcompat.client.CasingCTModel;
import dev.nathan.nbtcompat.client.ChippedPlanksRemappingModel;
import dev.nathan.nbtcompat.client.ChippedStoneRemappingModel;
import dev.nathan.nbtcompat.client.DyedPlanksRemappingModel;
import dev.nathan.nbtcompat.client.GutterRemappingModel;
import dev.nathan.nbtcompat.client.RoofRemappingModel;
import dev.nathan.nbtcompat.client.WoodRemappingModel;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodOverrides;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInLoader;

/** The client side as the host runs it: sprite sources from the atlas file, the model bake pass, the colour handlers. */
class ClientTest {
    /**
     * One position shared by every placement; each helper creates its own ClientLevel, so
     * placements from different calls never meet.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @BeforeAll
    static void boot() throws Exception {
        StartTest.boot();
    }

    static ResourceLocation mc(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    /**
     * Asserting the returned name matters because the atlas hands back its missing-texture sprite
     * for an unknown id rather than failing, which would otherwise let a wrong id pass.
     */
    static TextureAtlasSprite sprite(String id) {
        TextureAtlasSprite sprite = Minecraft.getInstance().getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS)
                .getSprite(ResourceLocation.parse(id));
        assertEquals(id, sprite.contents().name().toString());
        return sprite;
    }

    /**
     * Reads the sprite's own source image, not the stitched atlas, so x and y are pixel
     * coordinates inside that sprite.
     */
    static int pixel(String sprite, int x, int y) {
        return sprite(sprite).contents().getOriginalImage().getPixelRGBA(x, y);
    }

    /** Opaque colour as the game's images hold it (red in the low byte). */
    static int abgr(int r, int g, int b) {
        // Example: abgr(160, 120, 70) puts 70 (0x46) in bits 16 to 23, 120 (0x78) in bits 8 to 15
        // and 160 (0xA0) in the low byte, giving 0xFF4678A0.
        return 0xFF000000 | b << 16 | g << 8 | r;
    }

    @Test
    void spriteSourcesBakeEachWoodFromTheAtlasFile() {
        // Generated sprites are named as the base texture followed by the wood's namespace and
        // path, e.g. crafting_table_top/minecraft/spruce. A result of 0 is a fully transparent
        // pixel, which the casing and door checks expect to survive generation.
        String top = "nbtcompat:block/crafting_table_top/minecraft/";
        assertEquals(abgr(0, 0, 0), pixel(top + "oak", 0, 0));
        assertEquals(abgr(160, 120, 70), pixel(top + "oak", 1, 0));
        assertEquals(abgr(100, 70, 40), pixel(top + "spruce", 1, 0));
        assertEquals(abgr(100, 70, 40), pixel("nbtcompat:block/casing_cog_side/minecraft/spruce", 0, 0));
        assertEquals(0, pixel("nbtcompat:block/casing_cog_side/minecraft/spruce", 8, 8));
        assertEquals(abgr(110, 90, 50), pixel("nbtcompat:block/center_cut_log/side/minecraft/oak", 0, 0));
        assertEquals(abgr(60, 45, 30), pixel("nbtcompat:block/center_cut_log/side/minecraft/spruce", 0, 0));
        assertEquals(abgr(120, 90, 60), pixel("nbtcompat:block/edge_cut_log/side/minecraft/spruce", 0, 0));
        assertEquals(abgr(160, 120, 70), pixel("nbtcompat:block/dyed_door/bottom/minecraft/oak", 0, 0));
        assertEquals(abgr(100, 70, 40), pixel("nbtcompat:block/dyed_door/bottom/minecraft/spruce", 0, 0));
        assertEquals(0, pixel("nbtcompat:block/dyed_door/bottom/minecraft/spruce", 1, 0));
        assertEquals(abgr(40, 60, 200), pixel("nbtcompat:block/dyed_door/bottom_overlay/minecraft/spruce", 1, 0));
        assertEquals(abgr(220, 220, 220), pixel("nbtcompat:block/stone_mini_tiles_template", 0, 0));
    }

    /**
     * Fills only the UV slots of a four-vertex quad in the 8-ints-per-vertex block layout, where
     * ints 4 and 5 of each vertex hold U and V. Vertices 0 and 1 get U0 and vertices 2 and 3 get
     * U1, while even vertices get V0 and odd ones V1. Tint index -1 means untinted. The bake test
     * reads int 2*8+4 to see the U of vertex 2 after remapping.
     */
    static BakedQuad quad(TextureAtlasSprite sprite) {
        int[] vertices = new int[32];
        for (int i = 0; i < 4; i++) {
            vertices[i * 8 + 4] = Float.floatToRawIntBits(i < 2 ? sprite.getU0() : sprite.getU1());
            vertices[i * 8 + 5] = Float.floatToRawIntBits(i % 2 == 0 ? sprite.getV0() : sprite.getV1());
        }
        return new BakedQuad(vertices, -1, Direction.UP, sprite, true);
    }

    /**
     * All quads go in the general list and none in the per-face map, so they come back when
     * getQuads is asked with a null side.
     */
    static BakedModel model(TextureAtlasSprite particle, BakedQuad... quads) {
        return new SimpleBakedModel(List.of(quads), Map.of(), true, true, true, particle, ItemTransforms.NO_TRANSFORMS,
                ItemOverrides.EMPTY);
    }

    /**
     * The shaper's key for the default state, which is also the key the bake pass looks up and
     * wraps.
     */
    static ModelResourceLocation key(Block block) {
        return BlockModelShaper.stateToModelLocation(block.defaultBlockState());
    }

    /** Bakes the given block models (plus the two planks blocks) and returns the quads of the placed block. */
    static List<BakedQuad> bakedQuads(Map<Block, BakedModel> blockModels, Block block, Consumer<BlockEntity> stamp) {
        // Oak and spruce planks models are baked alongside the requested ones in every call, under
        // the planks blocks' keys with an empty variant.
        Map<ModelResourceLocation, BakedModel> baked = new HashMap<>();
        for (String planks : List.of("oak_planks", "spruce_planks")) {
            baked.put(new ModelResourceLocation(mc(planks), ""), model(sprite("minecraft:block/" + planks)));
        }
        blockModels.forEach((b, model) -> baked.put(key(b), model));
        StandInLoader.bakeModels(baked);
        BlockState state = block.defaultBlockState();
        ClientLevel level = new ClientLevel();
        // Flag 3 updates neighbours and clients, and the block entity has to exist before stamp
        // can set its wood, stone or dye.
        level.setBlock(POS, state, 3);
        stamp.accept(level.getBlockEntity(POS));
        // Asks with a null side and the stamped block entity's model data, so the returned quads
        // are the ones the wrapping model chose for that stamp.
        return Minecraft.getInstance().getBlockRenderer().getBlockModelShaper().getBlockModel(state)
                .getQuads(state, null, RandomSource.create(), level.getBlockEntity(POS).getModelData(), null);
    }

    @Test
    void bakePassWrapsTheModelsAndSwapsInTheWoodsSprites() {
        // The table model holds two quads: the crafting table top and oak planks. The U check on
        // vertex 2 shows the vertices were moved onto the generated spruce sprite, not just the
        // sprite reference swapped.
        TextureAtlasSprite top = sprite("minecraft:block/crafting_table_top");
        BakedModel table = model(top, quad(top), quad(sprite("minecraft:block/oak_planks")));
        List<BakedQuad> quads = bakedQuads(Map.of(ModBlocks.CRAFTING_TABLE.get(), table), ModBlocks.CRAFTING_TABLE.get(),
                be -> ((VariantWoodBlockEntity) be).setWoodIdSilent(mc("spruce")));
        TextureAtlasSprite spruceTop = sprite("nbtcompat:block/crafting_table_top/minecraft/spruce");
        assertSame(spruceTop, quads.get(0).getSprite());
        assertEquals(Float.floatToRawIntBits(spruceTop.getU1()), quads.get(0).getVertices()[2 * 8 + 4]);
        assertSame(sprite("minecraft:block/spruce_planks"), quads.get(1).getSprite());

        // The same model is baked under each item's inventory key, and the test checks which
        // wrapper class the bake pass put around it. For example, bookshelf and mixed_log both get
        // WoodRemappingModel.
        Map<String, Class<?>> wrappers = Map.of("chipped_stone", ChippedStoneRemappingModel.class,
                "chipped_planks", ChippedPlanksRemappingModel.class, "bookshelf", WoodRemappingModel.class,
                "mixed_log", WoodRemappingModel.class, "dyed_fence_gate", DyedPlanksRemappingModel.class,
                "upper_steep_roof", RoofRemappingModel.class, "casing", CasingCTModel.class,
                "striped_awning", AwningRemappingModel.class, "gutter_downspout", GutterRemappingModel.class);
        Map<ModelResourceLocation, BakedModel> items = new HashMap<>();
        wrappers.keySet().forEach(path -> items.put(new ModelResourceLocation(StartTest.nbt(path), "inventory"), table));
        StandInLoader.bakeModels(items);
        wrappers.forEach((path, type) -> assertInstanceOf(type, Minecraft.getInstance().getModelManager()
                .getModel(new ModelResourceLocation(StartTest.nbt(path), "inventory"))));
    }

    @Test
    void woodWithoutTexturesKeepsTheVanillaTopAndTheMapColour() {
        ResourceLocation maple = ResourceLocation.parse("test:maple"); // on planks without art, added after the atlas
        WoodOverrides.add(maple, Blocks.BRICKS, "Maple");
        // The index is rebuilt after the override so it sees maple. The finally block clears and
        // rebuilds again so later tests never see it.
        WoodIndex.rebuild();
        try {
            TextureAtlasSprite top = sprite("minecraft:block/crafting_table_top");
            List<BakedQuad> quads = bakedQuads(Map.of(ModBlocks.CRAFTING_TABLE.get(), model(top, quad(top))),
                    ModBlocks.CRAFTING_TABLE.get(), be -> ((VariantWoodBlockEntity) be).setWoodIdSilent(maple));
            // Maple has no generated top sprite, so the quad keeps the vanilla top instead of
            // being remapped.
            assertSame(top, quads.get(0).getSprite());
            ItemStack planks = new ItemStack(ModBlocks.CHIPPED_PLANKS_ITEM.get());
            planks.set(ModDataComponents.WOOD.get(), maple);
            assertEquals(0xFFB13B3B, Minecraft.getInstance().getItemColors().getColor(planks, 0)); // bricks' map colour
        } finally {
            WoodOverrides.clear();
            WoodIndex.rebuild();
        }
    }

    @Test
    void awningAndGutterTakeTheDyesSpriteOrFallBackToTintedTemplate() {
        // A blue stamp on the awning swaps red wool for the blue wool sprite and leaves the quad
        // untinted (-1). The gutter shows the fallback: blue has its own gutter sprite, while
        // test:teal has none, so it keeps the plain gutter sprite with tint index 0 for the colour
        // handler to colour.
        TextureAtlasSprite red = sprite("minecraft:block/red_wool");
        List<BakedQuad> awning = bakedQuads(Map.of(ModBlocks.STRIPED_AWNING.get(), model(red, quad(red))),
                ModBlocks.STRIPED_AWNING.get(), be -> ((VariantGutterBlockEntity) be).setDyeId(mc("blue")));
        assertSame(sprite("minecraft:block/blue_wool"), awning.get(0).getSprite());
        assertEquals(-1, awning.get(0).getTintIndex());

        TextureAtlasSprite gutter = sprite("mcwroofs:block/gutter");
        Map<Block, BakedModel> gutterModel = Map.of(ModBlocks.RAIN_GUTTER.get(), model(gutter, quad(gutter)));
        List<BakedQuad> blue = bakedQuads(gutterModel, ModBlocks.RAIN_GUTTER.get(),
                be -> ((VariantGutterBlockEntity) be).setDyeId(mc("blue")));
        assertSame(sprite("mcwroofs:block/blue_gutter"), blue.get(0).getSprite());
        List<BakedQuad> teal = bakedQuads(gutterModel, ModBlocks.RAIN_GUTTER.get(),
                be -> ((VariantGutterBlockEntity) be).setDyeId(ResourceLocation.parse("test:teal")));
        assertSame(gutter, teal.get(0).getSprite());
        assertEquals(0, teal.get(0).getTintIndex());
    }

    /**
     * Places and stamps the block in a fresh level, then asks the registered block colour handler
     * for the tint at the given index.
     */
    static int blockTint(Block block, Consumer<BlockEntity> stamp, int tintIndex) {
        ClientLevel level = new ClientLevel();
        level.setBlock(POS, block.defaultBlockState(), 3);
        stamp.accept(level.getBlockEntity(POS));
        return Minecraft.getInstance().getBlockColors().getColor(block.defaultBlockState(), level, POS, tintIndex);
    }

    @Test
    void colourHandlersTintByStoneWoodAndDye() {
        Block cobble = ModBlocks.COBBLED_STONE.get();
        // Tint index 0 carries the stamp's colour. -1 and 0xFFFFFFFF are the same int, so the
        // index-1 checks on stone and dyed planks both expect opaque white, which leaves that
        // layer uncoloured.
        assertEquals(0xFF8C5E46, blockTint(cobble, be -> ((VariantStoneBlockEntity) be).setStoneIdSilent(mc("granite")), 0));
        assertEquals(0xFF5E5E5E, blockTint(cobble, be -> ((VariantStoneBlockEntity) be).setStoneIdSilent(mc("andesite")), 0));
        assertEquals(-1, blockTint(cobble, be -> ((VariantStoneBlockEntity) be).setStoneIdSilent(mc("granite")), 1));

        Block planks = ModBlocks.CHIPPED_PLANKS.get();
        assertEquals(0xFFB98B51, blockTint(planks, be -> ((VariantWoodBlockEntity) be).setWoodIdSilent(mc("oak")), 0));
        assertEquals(0xFF74512E, blockTint(planks, be -> ((VariantWoodBlockEntity) be).setWoodIdSilent(mc("spruce")), 0));

        Block dyed = ModBlocks.DYED_PLANKS.get();
        assertEquals(0xFFB02E26, blockTint(dyed, be -> ((DyedWoodBlockEntity) be).setDyeIdSilent(mc("red")), 0));
        assertEquals(0xFF3C44AA, blockTint(dyed, be -> ((DyedWoodBlockEntity) be).setDyeIdSilent(mc("blue")), 0));
        assertEquals(0xFFFFFFFF, blockTint(dyed, be -> ((DyedWoodBlockEntity) be).setDyeIdSilent(mc("blue")), 1));
    }
}
