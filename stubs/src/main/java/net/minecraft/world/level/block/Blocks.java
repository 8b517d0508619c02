// Stand-in for Minecraft's Blocks: the vanilla blocks this mod names or its indexes look for, registered under their
// minecraft: ids in the game's order (air first, as the registry's default).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class Blocks {
    /**
     * Unlike Minecraft, whose air properties also call noLootTable(), this stub's air leaves that
     * setting out.
     */
    public static final Block AIR = register("air", new AirBlock(Properties.of().replaceable().noCollission().air()));
    public static final Block STONE = register("stone", new Block(stone(MapColor.STONE, 1.5F, 6.0F)));
    public static final Block GRANITE = register("granite", new Block(stone(MapColor.DIRT, 1.5F, 6.0F)));
    public static final Block POLISHED_GRANITE = register("polished_granite",
            new Block(stone(MapColor.DIRT, 1.5F, 6.0F)));
    public static final Block DIORITE = register("diorite", new Block(stone(MapColor.QUARTZ, 1.5F, 6.0F)));
    public static final Block POLISHED_DIORITE = register("polished_diorite",
            new Block(stone(MapColor.QUARTZ, 1.5F, 6.0F)));
    public static final Block ANDESITE = register("andesite", new Block(stone(MapColor.STONE, 1.5F, 6.0F)));
    public static final Block POLISHED_ANDESITE = register("polished_andesite",
            new Block(stone(MapColor.STONE, 1.5F, 6.0F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(stone(MapColor.STONE, 2.0F, 6.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(planks(MapColor.WOOD)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(planks(MapColor.PODZOL)));
    public static final Block BIRCH_PLANKS = register("birch_planks", new Block(planks(MapColor.SAND)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(planks(MapColor.COLOR_BROWN)));
    /**
     * Sand, red sand and gravel here are plain blocks that stay where they are. In Minecraft they
     * are falling blocks that drop when nothing supports them.
     */
    public static final Block SAND = register("sand", new Block(Properties.of().mapColor(MapColor.SAND)
            .instrument(NoteBlockInstrument.SNARE).strength(0.5F).sound(SoundType.SAND)));
    public static final Block RED_SAND = register("red_sand", new Block(Properties.of().mapColor(MapColor.COLOR_ORANGE)
            .instrument(NoteBlockInstrument.SNARE).strength(0.5F).sound(SoundType.SAND)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().mapColor(MapColor.STONE)
            .instrument(NoteBlockInstrument.SNARE).strength(0.6F).sound(SoundType.GRAVEL)));
    /**
     * Every log here takes one map color for all faces. Minecraft gives logs one color for the cut
     * top and another for the bark sides; for oak, wood on top and podzol on the sides.
     */
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(log(MapColor.WOOD)));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(log(MapColor.PODZOL)));
    public static final Block BIRCH_LOG = register("birch_log", new RotatedPillarBlock(log(MapColor.SAND)));
    public static final Block DARK_OAK_LOG = register("dark_oak_log",
            new RotatedPillarBlock(log(MapColor.COLOR_BROWN)));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log",
            new RotatedPillarBlock(log(MapColor.WOOD)));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log",
            new RotatedPillarBlock(log(MapColor.PODZOL)));
    public static final Block STRIPPED_BIRCH_LOG = register("stripped_birch_log",
            new RotatedPillarBlock(log(MapColor.SAND)));
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log",
            new RotatedPillarBlock(log(MapColor.COLOR_BROWN)));
    public static final Block OAK_WOOD = register("oak_wood", new RotatedPillarBlock(log(MapColor.PODZOL)));
    public static final Block SPRUCE_WOOD = register("spruce_wood", new RotatedPillarBlock(log(MapColor.COLOR_BROWN)));
    public static final Block BIRCH_WOOD = register("birch_wood", new RotatedPillarBlock(log(MapColor.QUARTZ)));
    public static final Block DARK_OAK_WOOD = register("dark_oak_wood",
            new RotatedPillarBlock(log(MapColor.COLOR_BROWN)));
    public static final Block STRIPPED_OAK_WOOD = register("stripped_oak_wood",
            new RotatedPillarBlock(log(MapColor.WOOD)));
    public static final Block STRIPPED_SPRUCE_WOOD = register("stripped_spruce_wood",
            new RotatedPillarBlock(log(MapColor.PODZOL)));
    public static final Block STRIPPED_BIRCH_WOOD = register("stripped_birch_wood",
            new RotatedPillarBlock(log(MapColor.SAND)));
    public static final Block STRIPPED_DARK_OAK_WOOD = register("stripped_dark_oak_wood",
            new RotatedPillarBlock(log(MapColor.COLOR_BROWN)));
    /**
     * Glass here is a plain block, so it keeps the defaults. Minecraft's glass uses the hat
     * instrument and is set to forbid mob spawns, not suffocate and not block vision.
     */
    public static final Block GLASS = register("glass",
            new Block(Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block SANDSTONE = register("sandstone", new Block(stone(MapColor.SAND, 0.8F, 0.8F)));
    /**
     * Wool here sets no instrument. Minecraft's wool plays the guitar under a note block.
     */
    public static final Block WHITE_WOOL = register("white_wool", new Block(wool(MapColor.SNOW)));
    public static final Block ORANGE_WOOL = register("orange_wool", new Block(wool(MapColor.COLOR_ORANGE)));
    public static final Block MAGENTA_WOOL = register("magenta_wool", new Block(wool(MapColor.COLOR_MAGENTA)));
    public static final Block LIGHT_BLUE_WOOL = register("light_blue_wool", new Block(wool(MapColor.COLOR_LIGHT_BLUE)));
    public static final Block YELLOW_WOOL = register("yellow_wool", new Block(wool(MapColor.COLOR_YELLOW)));
    public static final Block LIME_WOOL = register("lime_wool", new Block(wool(MapColor.COLOR_LIGHT_GREEN)));
    public static final Block PINK_WOOL = register("pink_wool", new Block(wool(MapColor.COLOR_PINK)));
    public static final Block GRAY_WOOL = register("gray_wool", new Block(wool(MapColor.COLOR_GRAY)));
    public static final Block LIGHT_GRAY_WOOL = register("light_gray_wool", new Block(wool(MapColor.COLOR_LIGHT_GRAY)));
    public static final Block CYAN_WOOL = register("cyan_wool", new Block(wool(MapColor.COLOR_CYAN)));
    public static final Block PURPLE_WOOL = register("purple_wool", new Block(wool(MapColor.COLOR_PURPLE)));
    public static final Block BLUE_WOOL = register("blue_wool", new Block(wool(MapColor.COLOR_BLUE)));
    public static final Block BROWN_WOOL = register("brown_wool", new Block(wool(MapColor.COLOR_BROWN)));
    public static final Block GREEN_WOOL = register("green_wool", new Block(wool(MapColor.COLOR_GREEN)));
    public static final Block RED_WOOL = register("red_wool", new Block(wool(MapColor.COLOR_RED)));
    public static final Block BLACK_WOOL = register("black_wool", new Block(wool(MapColor.COLOR_BLACK)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(metal(MapColor.GOLD, 3.0F, 6.0F)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(metal(MapColor.METAL, 5.0F, 6.0F)));
    public static final Block BRICKS = register("bricks", new Block(stone(MapColor.COLOR_RED, 2.0F, 6.0F)));
    public static final Block BOOKSHELF = register("bookshelf",
            new Block(Properties.of().mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS)
            .strength(1.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block CRAFTING_TABLE = register("crafting_table",
            new CraftingTableBlock(Properties.of().mapColor(MapColor.WOOD)
            .instrument(NoteBlockInstrument.BASS).strength(2.5F).sound(SoundType.WOOD).ignitedByLava()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(BlockSetType.OAK, door(MapColor.WOOD)));
    public static final Block COBBLESTONE_STAIRS = register("cobblestone_stairs",
            new StairBlock(COBBLESTONE.defaultBlockState(), Properties.ofFullCopy(COBBLESTONE)));
    public static final Block OAK_PRESSURE_PLATE = register("oak_pressure_plate",
            new PressurePlateBlock(BlockSetType.OAK, pressurePlate(MapColor.WOOD)));
    public static final Block SPRUCE_PRESSURE_PLATE = register("spruce_pressure_plate",
            new PressurePlateBlock(BlockSetType.SPRUCE, pressurePlate(MapColor.PODZOL)));
    public static final Block BIRCH_PRESSURE_PLATE = register("birch_pressure_plate",
            new PressurePlateBlock(BlockSetType.BIRCH, pressurePlate(MapColor.SAND)));
    public static final Block DARK_OAK_PRESSURE_PLATE = register("dark_oak_pressure_plate",
            new PressurePlateBlock(BlockSetType.DARK_OAK, pressurePlate(MapColor.COLOR_BROWN)));
    public static final Block NETHERRACK = register("netherrack", new Block(stone(MapColor.NETHER, 0.4F, 0.4F)));
    public static final Block BASALT = register("basalt",
            new RotatedPillarBlock(stone(MapColor.COLOR_BLACK, 1.25F, 4.2F)));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor",
            new TrapDoorBlock(BlockSetType.OAK, trapdoor(MapColor.WOOD)));
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor",
            new TrapDoorBlock(BlockSetType.SPRUCE, trapdoor(MapColor.PODZOL)));
    public static final Block BIRCH_TRAPDOOR = register("birch_trapdoor",
            new TrapDoorBlock(BlockSetType.BIRCH, trapdoor(MapColor.SAND)));
    public static final Block DARK_OAK_TRAPDOOR = register("dark_oak_trapdoor",
            new TrapDoorBlock(BlockSetType.DARK_OAK, trapdoor(MapColor.COLOR_BROWN)));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(stone(MapColor.STONE, 1.5F, 6.0F)));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate",
            new FenceGateBlock(WoodType.OAK, fence(MapColor.WOOD)));
    public static final Block END_STONE = register("end_stone", new Block(stone(MapColor.SAND, 3.0F, 9.0F)));
    public static final Block OAK_STAIRS = register("oak_stairs",
            new StairBlock(OAK_PLANKS.defaultBlockState(), Properties.ofFullCopy(OAK_PLANKS)));
    public static final Block SPRUCE_STAIRS = register("spruce_stairs",
            new StairBlock(SPRUCE_PLANKS.defaultBlockState(), Properties.ofFullCopy(SPRUCE_PLANKS)));
    public static final Block BIRCH_STAIRS = register("birch_stairs",
            new StairBlock(BIRCH_PLANKS.defaultBlockState(), Properties.ofFullCopy(BIRCH_PLANKS)));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs",
            new StairBlock(DARK_OAK_PLANKS.defaultBlockState(), Properties.ofFullCopy(DARK_OAK_PLANKS)));
    public static final Block COBBLESTONE_WALL = register("cobblestone_wall",
            new WallBlock(Properties.ofFullCopy(COBBLESTONE).forceSolidOn()));
    public static final Block OAK_BUTTON = register("oak_button", new ButtonBlock(BlockSetType.OAK, 30, button()));
    public static final Block SPRUCE_BUTTON = register("spruce_button",
            new ButtonBlock(BlockSetType.SPRUCE, 30, button()));
    public static final Block BIRCH_BUTTON = register("birch_button",
            new ButtonBlock(BlockSetType.BIRCH, 30, button()));
    public static final Block DARK_OAK_BUTTON = register("dark_oak_button",
            new ButtonBlock(BlockSetType.DARK_OAK, 30, button()));
    public static final Block PRISMARINE = register("prismarine", new Block(stone(MapColor.COLOR_CYAN, 1.5F, 6.0F)));
    /**
     * Carpets here are plain full-cube blocks. Minecraft's carpets are one pixel thick and break
     * when the block below them is removed.
     */
    public static final Block WHITE_CARPET = register("white_carpet", new Block(carpet(MapColor.SNOW)));
    public static final Block ORANGE_CARPET = register("orange_carpet", new Block(carpet(MapColor.COLOR_ORANGE)));
    public static final Block MAGENTA_CARPET = register("magenta_carpet", new Block(carpet(MapColor.COLOR_MAGENTA)));
    public static final Block LIGHT_BLUE_CARPET = register("light_blue_carpet",
            new Block(carpet(MapColor.COLOR_LIGHT_BLUE)));
    public static final Block YELLOW_CARPET = register("yellow_carpet", new Block(carpet(MapColor.COLOR_YELLOW)));
    public static final Block LIME_CARPET = register("lime_carpet", new Block(carpet(MapColor.COLOR_LIGHT_GREEN)));
    public static final Block PINK_CARPET = register("pink_carpet", new Block(carpet(MapColor.COLOR_PINK)));
    public static final Block GRAY_CARPET = register("gray_carpet", new Block(carpet(MapColor.COLOR_GRAY)));
    public static final Block LIGHT_GRAY_CARPET = register("light_gray_carpet",
            new Block(carpet(MapColor.COLOR_LIGHT_GRAY)));
    public static final Block CYAN_CARPET = register("cyan_carpet", new Block(carpet(MapColor.COLOR_CYAN)));
    public static final Block PURPLE_CARPET = register("purple_carpet", new Block(carpet(MapColor.COLOR_PURPLE)));
    public static final Block BLUE_CARPET = register("blue_carpet", new Block(carpet(MapColor.COLOR_BLUE)));
    public static final Block BROWN_CARPET = register("brown_carpet", new Block(carpet(MapColor.COLOR_BROWN)));
    public static final Block GREEN_CARPET = register("green_carpet", new Block(carpet(MapColor.COLOR_GREEN)));
    public static final Block RED_CARPET = register("red_carpet", new Block(carpet(MapColor.COLOR_RED)));
    public static final Block BLACK_CARPET = register("black_carpet", new Block(carpet(MapColor.COLOR_BLACK)));
    public static final Block RED_SANDSTONE = register("red_sandstone",
            new Block(stone(MapColor.COLOR_ORANGE, 0.8F, 0.8F)));
    public static final Block OAK_SLAB = register("oak_slab", new SlabBlock(planks(MapColor.WOOD)));
    public static final Block SPRUCE_SLAB = register("spruce_slab", new SlabBlock(planks(MapColor.PODZOL)));
    public static final Block BIRCH_SLAB = register("birch_slab", new SlabBlock(planks(MapColor.SAND)));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", new SlabBlock(planks(MapColor.COLOR_BROWN)));
    public static final Block COBBLESTONE_SLAB = register("cobblestone_slab",
            new SlabBlock(Properties.ofFullCopy(COBBLESTONE)));
    public static final Block SPRUCE_FENCE_GATE = register("spruce_fence_gate",
            new FenceGateBlock(WoodType.SPRUCE, fence(MapColor.PODZOL)));
    public static final Block BIRCH_FENCE_GATE = register("birch_fence_gate",
            new FenceGateBlock(WoodType.BIRCH, fence(MapColor.SAND)));
    public static final Block DARK_OAK_FENCE_GATE = register("dark_oak_fence_gate",
            new FenceGateBlock(WoodType.DARK_OAK, fence(MapColor.COLOR_BROWN)));
    public static final Block OAK_FENCE = register("oak_fence", new FenceBlock(fence(MapColor.WOOD)));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new FenceBlock(fence(MapColor.PODZOL)));
    public static final Block BIRCH_FENCE = register("birch_fence", new FenceBlock(fence(MapColor.SAND)));
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", new FenceBlock(fence(MapColor.COLOR_BROWN)));
    public static final Block SPRUCE_DOOR = register("spruce_door",
            new DoorBlock(BlockSetType.SPRUCE, door(MapColor.PODZOL)));
    public static final Block BIRCH_DOOR = register("birch_door",
            new DoorBlock(BlockSetType.BIRCH, door(MapColor.SAND)));
    public static final Block DARK_OAK_DOOR = register("dark_oak_door",
            new DoorBlock(BlockSetType.DARK_OAK, door(MapColor.COLOR_BROWN)));
    public static final Block CRIMSON_STEM = register("crimson_stem",
            new RotatedPillarBlock(stem(MapColor.CRIMSON_STEM)));
    public static final Block STRIPPED_CRIMSON_STEM = register("stripped_crimson_stem",
            new RotatedPillarBlock(stem(MapColor.CRIMSON_STEM)));
    public static final Block CRIMSON_HYPHAE = register("crimson_hyphae",
            new RotatedPillarBlock(stem(MapColor.CRIMSON_HYPHAE)));
    public static final Block STRIPPED_CRIMSON_HYPHAE = register("stripped_crimson_hyphae",
            new RotatedPillarBlock(stem(MapColor.CRIMSON_HYPHAE)));
    public static final Block CRIMSON_PLANKS = register("crimson_planks", new Block(netherPlanks()));
    public static final Block CRIMSON_SLAB = register("crimson_slab", new SlabBlock(netherPlanks()));
    public static final Block CRIMSON_PRESSURE_PLATE = register("crimson_pressure_plate",
            new PressurePlateBlock(BlockSetType.CRIMSON, pressurePlate(MapColor.CRIMSON_STEM)));
    public static final Block CRIMSON_FENCE = register("crimson_fence", new FenceBlock(netherPlanks().forceSolidOn()));
    public static final Block CRIMSON_TRAPDOOR = register("crimson_trapdoor",
            new TrapDoorBlock(BlockSetType.CRIMSON, trapdoor(MapColor.CRIMSON_STEM)));
    public static final Block CRIMSON_FENCE_GATE = register("crimson_fence_gate",
            new FenceGateBlock(WoodType.CRIMSON, netherPlanks().forceSolidOn()));
    public static final Block CRIMSON_STAIRS = register("crimson_stairs",
            new StairBlock(CRIMSON_PLANKS.defaultBlockState(), Properties.ofFullCopy(CRIMSON_PLANKS)));
    public static final Block CRIMSON_BUTTON = register("crimson_button",
            new ButtonBlock(BlockSetType.CRIMSON, 30, button()));
    public static final Block CRIMSON_DOOR = register("crimson_door",
            new DoorBlock(BlockSetType.CRIMSON, door(MapColor.CRIMSON_STEM)));
    public static final Block NETHERITE_BLOCK = register("netherite_block",
            new Block(metal(MapColor.COLOR_BLACK, 50.0F, 1200.0F)));
    public static final Block BLACKSTONE = register("blackstone", new Block(stone(MapColor.COLOR_BLACK, 1.5F, 6.0F)));
    public static final Block TUFF = register("tuff", new Block(stone(MapColor.TERRACOTTA_GRAY, 1.5F, 6.0F)));
    public static final Block CALCITE = register("calcite", new Block(stone(MapColor.TERRACOTTA_WHITE, 0.75F, 0.75F)));
    /**
     * Copper here is a plain block that never oxidizes. Minecraft's copper block weathers over
     * time.
     */
    public static final Block COPPER_BLOCK = register("copper_block",
            new Block(metal(MapColor.COLOR_ORANGE, 3.0F, 6.0F)));
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block",
            new Block(stone(MapColor.TERRACOTTA_BROWN, 1.5F, 1.0F)));
    public static final Block DEEPSLATE = register("deepslate",
            new RotatedPillarBlock(stone(MapColor.DEEPSLATE, 3.0F, 6.0F).sound(SoundType.DEEPSLATE)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate",
            new Block(stone(MapColor.DEEPSLATE, 3.5F, 6.0F).sound(SoundType.DEEPSLATE)));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate",
            new Block(stone(MapColor.DEEPSLATE, 3.5F, 6.0F).sound(SoundType.DEEPSLATE)));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }

    private static Properties stone(MapColor color, float hardness, float resistance) {
        return Properties.of().mapColor(color).instrument(NoteBlockInstrument.BASEDRUM).requiresCorrectToolForDrops()
                .strength(hardness, resistance).sound(SoundType.STONE);
    }

    private static Properties planks(MapColor color) {
        return Properties.of().mapColor(color).instrument(NoteBlockInstrument.BASS).strength(2.0F, 3.0F)
                .sound(SoundType.WOOD).ignitedByLava();
    }

    private static Properties netherPlanks() {
        return Properties.of().mapColor(MapColor.CRIMSON_STEM).instrument(NoteBlockInstrument.BASS).strength(2.0F, 3.0F)
                .sound(SoundType.NETHER_WOOD);
    }

    private static Properties log(MapColor color) {
        return Properties.of().mapColor(color).instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD)
                .ignitedByLava();
    }

    private static Properties stem(MapColor color) {
        return Properties.of().mapColor(color).instrument(NoteBlockInstrument.BASS).strength(2.0F)
                .sound(SoundType.NETHER_WOOD);
    }

    private static Properties fence(MapColor color) {
        return planks(color).forceSolidOn();
    }

    private static Properties door(MapColor color) {
        return Properties.of().mapColor(color).instrument(NoteBlockInstrument.BASS).strength(3.0F).noOcclusion()
                .ignitedByLava().pushReaction(PushReaction.DESTROY);
    }

    private static Properties trapdoor(MapColor color) {
        return Properties.of().mapColor(color).instrument(NoteBlockInstrument.BASS).strength(3.0F).noOcclusion()
                .isValidSpawn((state, level, pos, type) -> false).ignitedByLava();
    }

    private static Properties pressurePlate(MapColor color) {
        return Properties.of().mapColor(color).forceSolidOn().instrument(NoteBlockInstrument.BASS).noCollission()
                .strength(0.5F).ignitedByLava().pushReaction(PushReaction.DESTROY);
    }

    private static Properties button() {
        return Properties.of().noCollission().strength(0.5F).pushReaction(PushReaction.DESTROY);
    }

    private static Properties wool(MapColor color) {
        return Properties.of().mapColor(color).strength(0.8F).sound(SoundType.WOOL).ignitedByLava();
    }

    private static Properties carpet(MapColor color) {
        return Properties.of().mapColor(color).strength(0.1F).sound(SoundType.WOOL).ignitedByLava();
    }

    private static Properties metal(MapColor color, float hardness, float resistance) {
        return Properties.of().mapColor(color).requiresCorrectToolForDrops().strength(hardness, resistance)
                .sound(SoundType.METAL);
    }
}
