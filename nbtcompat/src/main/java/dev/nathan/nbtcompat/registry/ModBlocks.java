/*
 * Declares every block and block item in the nbtcompat namespace through two NeoForge deferred
 * registers, and pairs each block with an item of the same path. Each entry is a supplier that
 * runs only when its register fills the registry. Item suppliers call their block's get(), so
 * blocks must be resolved before items, and a few blocks read an earlier block's state, so
 * declaration order matters. Most items attach default data components (wood, dye, stone, metal,
 * source or chipped kind), so one registered block serves many variants and the stack carries the
 * chosen one. Private helpers return a new properties builder on each call, and the public list
 * methods group the resolved blocks and items by family, which only works after registration.
 */
package dev.nathan.nbtcompat.registry;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.encasing.CasingBlock;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedCogwheelBlock;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedShaftBlock;

import dev.nathan.nbtcompat.block.DyedButtonBlock;
import dev.nathan.nbtcompat.block.DyedDoorBlock;
import dev.nathan.nbtcompat.block.DyedFenceBlock;
import dev.nathan.nbtcompat.block.DyedFenceGateBlock;
import dev.nathan.nbtcompat.block.DyedPlanksBlock;
import dev.nathan.nbtcompat.block.DyedPressurePlateBlock;
import dev.nathan.nbtcompat.block.DyedSlabBlock;
import dev.nathan.nbtcompat.block.DyedStairsBlock;
import dev.nathan.nbtcompat.block.DyedTrapDoorBlock;
import dev.nathan.nbtcompat.block.NbtAtticRoofBlock;
import dev.nathan.nbtcompat.block.NbtAwningBlock;
import dev.nathan.nbtcompat.block.NbtEncasedCogwheelBlock;
import dev.nathan.nbtcompat.block.NbtEncasedShaftBlock;
import dev.nathan.nbtcompat.block.NbtGutterDownspoutBlock;
import dev.nathan.nbtcompat.block.NbtRainGutterBlock;
import dev.nathan.nbtcompat.block.NbtRoofTileBlock;
import dev.nathan.nbtcompat.block.NbtRoofTileSlabBlock;
import dev.nathan.nbtcompat.block.NbtStairRoofBlock;
import dev.nathan.nbtcompat.block.NbtTopRoofBlock;
import dev.nathan.nbtcompat.block.VariantBookshelfBlock;
import dev.nathan.nbtcompat.block.VariantChippedPlanksBlock;
import dev.nathan.nbtcompat.block.VariantChippedStoneBlock;
import dev.nathan.nbtcompat.block.VariantCobbledStoneBlock;
import dev.nathan.nbtcompat.block.VariantCobbledStoneSlabBlock;
import dev.nathan.nbtcompat.block.VariantCobbledStoneStairsBlock;
import dev.nathan.nbtcompat.block.VariantCobbledStoneWallBlock;
import dev.nathan.nbtcompat.block.VariantCraftingTableBlock;
import dev.nathan.nbtcompat.block.VariantRoofBlockEntity;
import dev.nathan.nbtcompat.block.VariantRoofTileBlockEntity;
import dev.nathan.nbtcompat.block.VariantStoneGravelBlock;
import dev.nathan.nbtcompat.block.VariantStoneSandBlock;
import dev.nathan.nbtcompat.block.VariantWoodPillarBlock;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.item.NbtGutterItem;
import dev.nathan.nbtcompat.item.NbtRoofItem;
import dev.nathan.nbtcompat.item.NbtRoofTileItem;
import dev.nathan.nbtcompat.item.VariantCasingItem;
import dev.nathan.nbtcompat.item.VariantChippedPlanksItem;
import dev.nathan.nbtcompat.item.VariantChippedStoneItem;
import dev.nathan.nbtcompat.item.VariantCraftingTableItem;
import dev.nathan.nbtcompat.item.VariantDyedDoorItem;
import dev.nathan.nbtcompat.item.VariantDyedWoodItem;
import dev.nathan.nbtcompat.item.VariantFurnitureItem;
import dev.nathan.nbtcompat.item.VariantStoneItem;
import dev.nathan.nbtcompat.metal.MetalInfo;
import dev.nathan.nbtcompat.stone.StoneInfo;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All blocks and their items.
 */
public final class ModBlocks {

    /**
     * Holds every block under the nbtcompat namespace. Its suppliers run only when the block
     * registry event fires, so nothing below is built during class initialisation, and entries are
     * registered in the order they are declared here.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("nbtcompat");
    /**
     * Item counterpart of BLOCKS under the same namespace. Each item supplier calls its block's
     * get(), which works because the block registry is filled before the item registry.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("nbtcompat");

    // --- nbtcompat:crafting_table ------------------------------------------------------------
    public static final DeferredBlock<VariantCraftingTableBlock> CRAFTING_TABLE = BLOCKS.register("crafting_table",
            () -> new VariantCraftingTableBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD)
                    .ignitedByLava().pushReaction(PushReaction.NORMAL)));
    /**
     * The stack defaults to WoodInfo.DEFAULT_ID in the WOOD component, so a table taken from the
     * registry with no other data shows the default wood. The same pattern repeats for the
     * bookshelf and log items.
     */
    public static final DeferredItem<VariantCraftingTableItem> CRAFTING_TABLE_ITEM = ITEMS.register("crafting_table",
            () -> new VariantCraftingTableItem(CRAFTING_TABLE.get(),
                    new Item.Properties().component(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID)));

    // --- bookshelves -------------------------------------------------------------------------
    public static final DeferredBlock<VariantBookshelfBlock> BOOKSHELF = BLOCKS.register("bookshelf",
            () -> new VariantBookshelfBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD)
                    .ignitedByLava().pushReaction(PushReaction.NORMAL)));
    /**
     * The bookshelf uses the generic furniture item rather than a dedicated one. Like the table,
     * it carries only the default wood component, but its block is softer: 1.5 hardness against
     * 2.5.
     */
    public static final DeferredItem<VariantFurnitureItem> BOOKSHELF_ITEM = ITEMS.register("bookshelf",
            () -> new VariantFurnitureItem(BOOKSHELF.get(),
                    new Item.Properties().component(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID)));

    // --- nbtcompat:nailed_log ----------------------------------------------------------------
    public static final DeferredBlock<VariantWoodPillarBlock> NAILED_LOG = BLOCKS.register("nailed_log",
            () -> new VariantWoodPillarBlock(woodPillarProps()));
    /**
     * Each log shape registers its own block from woodPillarProps(), which builds a fresh
     * Properties on each call, so one block's settings never leak into another. Each log item
     * carries only the default WOOD component.
     */
    public static final DeferredItem<VariantFurnitureItem> NAILED_LOG_ITEM = ITEMS.register("nailed_log",
            () -> new VariantFurnitureItem(NAILED_LOG.get(),
                    new Item.Properties().component(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID)));

    // --- nbtcompat:center_cut_log ------------------------------------------------------------
    public static final DeferredBlock<VariantWoodPillarBlock> CENTER_CUT_LOG = BLOCKS.register("center_cut_log",
            () -> new VariantWoodPillarBlock(woodPillarProps()));
    public static final DeferredItem<VariantFurnitureItem> CENTER_CUT_LOG_ITEM = ITEMS.register("center_cut_log",
            () -> new VariantFurnitureItem(CENTER_CUT_LOG.get(),
                    new Item.Properties().component(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID)));

    // --- nbtcompat:edge_cut_log --------------------------------------------------------------
    public static final DeferredBlock<VariantWoodPillarBlock> EDGE_CUT_LOG = BLOCKS.register("edge_cut_log",
            () -> new VariantWoodPillarBlock(woodPillarProps()));
    public static final DeferredItem<VariantFurnitureItem> EDGE_CUT_LOG_ITEM = ITEMS.register("edge_cut_log",
            () -> new VariantFurnitureItem(EDGE_CUT_LOG.get(),
                    new Item.Properties().component(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID)));

    // --- nbtcompat:damaged_log ---------------------------------------------------------------
    public static final DeferredBlock<VariantWoodPillarBlock> DAMAGED_LOG = BLOCKS.register("damaged_log",
            () -> new VariantWoodPillarBlock(woodPillarProps()));
    public static final DeferredItem<VariantFurnitureItem> DAMAGED_LOG_ITEM = ITEMS.register("damaged_log",
            () -> new VariantFurnitureItem(DAMAGED_LOG.get(),
                    new Item.Properties().component(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID)));

    // --- nbtcompat:planked_log ---------------------------------------------------------------
    public static final DeferredBlock<VariantWoodPillarBlock> PLANKED_LOG = BLOCKS.register("planked_log",
            () -> new VariantWoodPillarBlock(woodPillarProps()));
    public static final DeferredItem<VariantFurnitureItem> PLANKED_LOG_ITEM = ITEMS.register("planked_log",
            () -> new VariantFurnitureItem(PLANKED_LOG.get(),
                    new Item.Properties().component(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID)));

    // --- nbtcompat:overgrown_log -------------------------------------------------------------
    public static final DeferredBlock<VariantWoodPillarBlock> OVERGROWN_LOG = BLOCKS.register("overgrown_log",
            () -> new VariantWoodPillarBlock(woodPillarProps()));
    public static final DeferredItem<VariantFurnitureItem> OVERGROWN_LOG_ITEM = ITEMS.register("overgrown_log",
            () -> new VariantFurnitureItem(OVERGROWN_LOG.get(),
                    new Item.Properties().component(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID)));

    // --- nbtcompat:flowering_log -------------------------------------------------------------
    public static final DeferredBlock<VariantWoodPillarBlock> FLOWERING_LOG = BLOCKS.register("flowering_log",
            () -> new VariantWoodPillarBlock(woodPillarProps()));
    public static final DeferredItem<VariantFurnitureItem> FLOWERING_LOG_ITEM = ITEMS.register("flowering_log",
            () -> new VariantFurnitureItem(FLOWERING_LOG.get(),
                    new Item.Properties().component(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID)));

    // --- nbtcompat:firewood_log --------------------------------------------------------------
    public static final DeferredBlock<VariantWoodPillarBlock> FIREWOOD_LOG = BLOCKS.register("firewood_log",
            () -> new VariantWoodPillarBlock(woodPillarProps()));
    public static final DeferredItem<VariantFurnitureItem> FIREWOOD_LOG_ITEM = ITEMS.register("firewood_log",
            () -> new VariantFurnitureItem(FIREWOOD_LOG.get(),
                    new Item.Properties().component(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID)));

    // --- nbtcompat:mixed_log -----------------------------------------------------------------
    public static final DeferredBlock<VariantWoodPillarBlock> MIXED_LOG = BLOCKS.register("mixed_log",
            () -> new VariantWoodPillarBlock(woodPillarProps()));
    /**
     * MIXED_LOG is the last of the nine log shapes that woodPillarBlocks() returns. A new log
     * shape must also be added there to be grouped with the rest.
     */
    public static final DeferredItem<VariantFurnitureItem> MIXED_LOG_ITEM = ITEMS.register("mixed_log",
            () -> new VariantFurnitureItem(MIXED_LOG.get(),
                    new Item.Properties().component(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID)));

    // --- chipped planks (one block, kind stored as a component) ------------------------------
    public static final DeferredBlock<VariantChippedPlanksBlock> CHIPPED_PLANKS = BLOCKS.register("chipped_planks",
            () -> new VariantChippedPlanksBlock(dyedWoodProps()));
    /**
     * The planks item starts with two defaults: the default wood id and the CHIPPED_KIND string
     * "vertical_planks". So one registered block is shared, and the stack's component selects the
     * kind.
     */
    public static final DeferredItem<VariantChippedPlanksItem> CHIPPED_PLANKS_ITEM = ITEMS.register("chipped_planks",
            () -> new VariantChippedPlanksItem(CHIPPED_PLANKS.get(),
                    new Item.Properties()
                            .component(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID)
                            .component(ModDataComponents.CHIPPED_KIND.get(), "vertical_planks")));

    // --- dyed wood shapes (one block each) ---------------------------------------------------
    public static final DeferredBlock<DyedPlanksBlock> DYED_PLANKS = BLOCKS.register("dyed_planks",
            () -> new DyedPlanksBlock(dyedWoodProps()));
    /**
     * Dyed wood items pass dyedItemProps(), which fills the WOOD and DYE defaults, together with
     * an explicit translation key of their own.
     */
    public static final DeferredItem<VariantDyedWoodItem> DYED_PLANKS_ITEM = ITEMS.register("dyed_planks",
            () -> new VariantDyedWoodItem(DYED_PLANKS.get(), dyedItemProps(), "item.nbtcompat.dyed_planks"));

    /**
     * The stairs take DYED_PLANKS.get().defaultBlockState() as their base state. This only
     * resolves because suppliers run in declaration order. Moving this field above DYED_PLANKS
     * would call get() on a block that is not yet registered.
     */
    public static final DeferredBlock<DyedStairsBlock> DYED_STAIRS = BLOCKS.register("dyed_stairs",
            () -> new DyedStairsBlock(DYED_PLANKS.get().defaultBlockState(), dyedWoodProps()));
    public static final DeferredItem<VariantDyedWoodItem> DYED_STAIRS_ITEM = ITEMS.register("dyed_stairs",
            () -> new VariantDyedWoodItem(DYED_STAIRS.get(), dyedItemProps(), "item.nbtcompat.dyed_stairs"));

    /**
     * The slab uses the shared dyed wood properties unchanged: 2.0 hardness and 3.0 blast
     * resistance.
     */
    public static final DeferredBlock<DyedSlabBlock> DYED_SLAB = BLOCKS.register("dyed_slab",
            () -> new DyedSlabBlock(dyedWoodProps()));
    public static final DeferredItem<VariantDyedWoodItem> DYED_SLAB_ITEM = ITEMS.register("dyed_slab",
            () -> new VariantDyedWoodItem(DYED_SLAB.get(), dyedItemProps(), "item.nbtcompat.dyed_slab"));

    public static final DeferredBlock<DyedFenceBlock> DYED_FENCE = BLOCKS.register("dyed_fence",
            () -> new DyedFenceBlock(dyedWoodProps()));
    public static final DeferredItem<VariantDyedWoodItem> DYED_FENCE_ITEM = ITEMS.register("dyed_fence",
            () -> new VariantDyedWoodItem(DYED_FENCE.get(), dyedItemProps(), "item.nbtcompat.dyed_fence"));

    /**
     * forceSolidOn() is added only to this block's builder. Because dyedWoodProps() returns a new
     * instance on each call, the other dyed shapes are unaffected.
     */
    public static final DeferredBlock<DyedFenceGateBlock> DYED_FENCE_GATE = BLOCKS.register("dyed_fence_gate",
            () -> new DyedFenceGateBlock(dyedWoodProps().forceSolidOn()));
    public static final DeferredItem<VariantDyedWoodItem> DYED_FENCE_GATE_ITEM = ITEMS.register("dyed_fence_gate",
            () -> new VariantDyedWoodItem(DYED_FENCE_GATE.get(), dyedItemProps(),
                    "item.nbtcompat.dyed_fence_gate"));

    /**
     * strength(3.0f) replaces the shared 2.0/3.0 pair with 3.0 for both hardness and resistance.
     * noOcclusion keeps neighbouring faces drawn, and DESTROY makes pistons break the door instead
     * of moving it.
     */
    public static final DeferredBlock<DyedDoorBlock> DYED_DOOR = BLOCKS.register("dyed_door",
            () -> new DyedDoorBlock(dyedWoodProps().strength(3.0f).noOcclusion()
                    .pushReaction(PushReaction.DESTROY)));
    /**
     * The door is the only dyed shape given VariantDyedDoorItem. Every other dyed shape uses
     * VariantDyedWoodItem with the same components.
     */
    public static final DeferredItem<VariantDyedDoorItem> DYED_DOOR_ITEM = ITEMS.register("dyed_door",
            () -> new VariantDyedDoorItem(DYED_DOOR.get(), dyedItemProps(), "item.nbtcompat.dyed_door"));

    /**
     * The trapdoor has the same 3.0 strength and no occlusion as the door, but keeps the default
     * push reaction. The spawn predicate ignores all four of its arguments.
     */
    public static final DeferredBlock<DyedTrapDoorBlock> DYED_TRAPDOOR = BLOCKS.register("dyed_trapdoor",
            () -> new DyedTrapDoorBlock(dyedWoodProps().strength(3.0f).noOcclusion()
                    .isValidSpawn((s, g, p, e) -> false))); // no mob spawns on it
    public static final DeferredItem<VariantDyedWoodItem> DYED_TRAPDOOR_ITEM = ITEMS.register("dyed_trapdoor",
            () -> new VariantDyedWoodItem(DYED_TRAPDOOR.get(), dyedItemProps(),
                    "item.nbtcompat.dyed_trapdoor"));

    /**
     * strength(0.5f) sets both hardness and resistance to 0.5, and noCollission lets entities pass
     * through the plate.
     */
    public static final DeferredBlock<DyedPressurePlateBlock> DYED_PRESSURE_PLATE = BLOCKS.register(
            "dyed_pressure_plate",
            () -> new DyedPressurePlateBlock(dyedWoodProps().strength(0.5f).noCollission()
                    .pushReaction(PushReaction.DESTROY)));
    public static final DeferredItem<VariantDyedWoodItem> DYED_PRESSURE_PLATE_ITEM = ITEMS.register(
            "dyed_pressure_plate",
            () -> new VariantDyedWoodItem(DYED_PRESSURE_PLATE.get(), dyedItemProps(),
                    "item.nbtcompat.dyed_pressure_plate"));

    /**
     * Unlike the other dyed shapes, the button builds its properties from scratch instead of
     * calling dyedWoodProps(). It therefore sets no map colour, no instrument and no lava
     * ignition, yet its item still gets both dyed components through dyedItemProps().
     */
    public static final DeferredBlock<DyedButtonBlock> DYED_BUTTON = BLOCKS.register("dyed_button",
            () -> new DyedButtonBlock(BlockBehaviour.Properties.of().strength(0.5f).noCollission()
                    .sound(SoundType.WOOD).pushReaction(PushReaction.DESTROY)));
    public static final DeferredItem<VariantDyedWoodItem> DYED_BUTTON_ITEM = ITEMS.register("dyed_button",
            () -> new VariantDyedWoodItem(DYED_BUTTON.get(), dyedItemProps(), "item.nbtcompat.dyed_button"));

    /**
     * Gives the default stack data for the stone-family items: the STONE component set to
     * StoneInfo.DEFAULT_ID. Callers may chain more components onto the returned builder, as the
     * chipped stone item does.
     */
    private static Item.Properties stoneItemProps() {
        return new Item.Properties()
                .component(ModDataComponents.STONE.get(), StoneInfo.DEFAULT_ID);
    }

    // --- stone shapes (one block each) -------------------------------------------------------
    public static final DeferredBlock<VariantCobbledStoneBlock> COBBLED_STONE = BLOCKS.register("cobbled_stone",
            () -> new VariantCobbledStoneBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops().strength(2.0f, 6.0f).sound(SoundType.STONE)));
    /**
     * Cobbled stone has hardness 2.0 and blast resistance 6.0, and drops only with the correct
     * tool. The cobbled stone shapes below repeat these values through cobbleShapeProps().
     */
    public static final DeferredItem<VariantStoneItem> COBBLED_STONE_ITEM = ITEMS.register("cobbled_stone",
            () -> new VariantStoneItem(COBBLED_STONE.get(), stoneItemProps(),
                    "item.nbtcompat.cobbled_stone"));

    /** Same properties as the cobbled stone block itself. */
    private static BlockBehaviour.Properties cobbleShapeProps() {
        // Returns a new builder on each call. These values are written out separately from the
        // COBBLED_STONE block's own properties, so a change to one must be copied by hand to the
        // other.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE).instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops().strength(2.0f, 6.0f).sound(SoundType.STONE);
    }

    /**
     * Like the dyed stairs, this supplier reads COBBLED_STONE's default state, so COBBLED_STONE
     * must stay declared earlier in this class.
     */
    public static final DeferredBlock<VariantCobbledStoneStairsBlock> COBBLED_STONE_STAIRS =
            BLOCKS.register("cobbled_stone_stairs",
                    () -> new VariantCobbledStoneStairsBlock(COBBLED_STONE.get().defaultBlockState(),
                            cobbleShapeProps()));
    public static final DeferredItem<VariantStoneItem> COBBLED_STONE_STAIRS_ITEM = ITEMS.register(
            "cobbled_stone_stairs",
            () -> new VariantStoneItem(COBBLED_STONE_STAIRS.get(), stoneItemProps(),
                    "item.nbtcompat.cobbled_stone_stairs"));

    /**
     * The slab and the wall take only the shared cobble properties. Their items use the same STONE
     * default and a translation key of their own.
     */
    public static final DeferredBlock<VariantCobbledStoneSlabBlock> COBBLED_STONE_SLAB =
            BLOCKS.register("cobbled_stone_slab",
                    () -> new VariantCobbledStoneSlabBlock(cobbleShapeProps()));
    public static final DeferredItem<VariantStoneItem> COBBLED_STONE_SLAB_ITEM = ITEMS.register(
            "cobbled_stone_slab",
            () -> new VariantStoneItem(COBBLED_STONE_SLAB.get(), stoneItemProps(),
                    "item.nbtcompat.cobbled_stone_slab"));

    public static final DeferredBlock<VariantCobbledStoneWallBlock> COBBLED_STONE_WALL =
            BLOCKS.register("cobbled_stone_wall",
                    () -> new VariantCobbledStoneWallBlock(cobbleShapeProps()));
    public static final DeferredItem<VariantStoneItem> COBBLED_STONE_WALL_ITEM = ITEMS.register(
            "cobbled_stone_wall",
            () -> new VariantStoneItem(COBBLED_STONE_WALL.get(), stoneItemProps(),
                    "item.nbtcompat.cobbled_stone_wall"));

    /**
     * Gravel and sand need no tool for drops and use the snare instrument. They still share the
     * stone item defaults, so a fresh stack starts on StoneInfo.DEFAULT_ID.
     */
    public static final DeferredBlock<VariantStoneGravelBlock> STONE_GRAVEL = BLOCKS.register("stone_gravel",
            () -> new VariantStoneGravelBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).instrument(NoteBlockInstrument.SNARE)
                    .strength(0.6f).sound(SoundType.GRAVEL)));
    public static final DeferredItem<VariantStoneItem> STONE_GRAVEL_ITEM = ITEMS.register("stone_gravel",
            () -> new VariantStoneItem(STONE_GRAVEL.get(), stoneItemProps(),
                    "item.nbtcompat.stone_gravel"));

    /**
     * Sand reports the SAND map colour rather than STONE, with 0.5 for both hardness and
     * resistance.
     */
    public static final DeferredBlock<VariantStoneSandBlock> STONE_SAND = BLOCKS.register("stone_sand",
            () -> new VariantStoneSandBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND).instrument(NoteBlockInstrument.SNARE)
                    .strength(0.5f).sound(SoundType.SAND)));
    public static final DeferredItem<VariantStoneItem> STONE_SAND_ITEM = ITEMS.register("stone_sand",
            () -> new VariantStoneItem(STONE_SAND.get(), stoneItemProps(),
                    "item.nbtcompat.stone_sand"));

    // --- chipped stone mini blocks (one block, pattern stored as a component) ----------------
    private static BlockBehaviour.Properties chippedPatternProps() {
        // These properties have lower hardness than cobble (1.5 against 2.0), the same 6.0
        // resistance and the same tool requirement.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE).instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops().strength(1.5f, 6.0f).sound(SoundType.STONE);
    }

    /**
     * One block holds every chipped stone pattern. The pattern in use comes from the item's
     * CHIPPED_KIND component rather than from a separate block.
     */
    public static final DeferredBlock<VariantChippedStoneBlock> CHIPPED_STONE = BLOCKS.register(
            "chipped_stone", () -> new VariantChippedStoneBlock(chippedPatternProps()));
    /**
     * Chains CHIPPED_KIND onto stoneItemProps(), so a fresh stack carries both the default stone
     * id and the pattern "stone_mini_tiles".
     */
    public static final DeferredItem<VariantChippedStoneItem> CHIPPED_STONE_ITEM = ITEMS.register(
            "chipped_stone",
            () -> new VariantChippedStoneItem(CHIPPED_STONE.get(),
                    stoneItemProps().component(ModDataComponents.CHIPPED_KIND.get(), "stone_mini_tiles")));

    /**
     * Returns seven stone-family blocks, chipped stone included. Each get() needs a bound registry
     * entry, so calling this before the blocks are registered fails, and the returned list is
     * immutable.
     */
    public static List<Block> stoneVariantBlocks() {
        return List.of(COBBLED_STONE.get(), COBBLED_STONE_STAIRS.get(), COBBLED_STONE_SLAB.get(),
                COBBLED_STONE_WALL.get(), STONE_GRAVEL.get(), STONE_SAND.get(), CHIPPED_STONE.get());
    }

    /**
     * Returns a one-element list holding the chipped stone block, which also appears in
     * stoneVariantBlocks().
     */
    public static List<Block> chippedPatternBlocks() {
        return List.of(CHIPPED_STONE.get());
    }

    /**
     * Item-side match of chippedPatternBlocks(), again with a single element.
     */
    public static List<Item> chippedPatternItems() {
        return List.of(CHIPPED_STONE_ITEM.get());
    }

    /** The four cobbled-stone shape items. */
    public static List<Item> cobbledStoneShapeItems() {
        // Gives the items in base, stairs, slab, wall order. The gravel, sand and chipped stone
        // items are not included.
        return List.of(COBBLED_STONE_ITEM.get(), COBBLED_STONE_STAIRS_ITEM.get(),
                COBBLED_STONE_SLAB_ITEM.get(), COBBLED_STONE_WALL_ITEM.get());
    }

    // --- nbtcompat:casing ---------------------------------------------------------------------
    public static final DeferredBlock<CasingBlock> CASING = BLOCKS.register("casing",
            () -> new CasingBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW).strength(1.5f, 6.0f)
                    .sound(SoundType.WOOD).requiresCorrectToolForDrops()));
    /**
     * The casing block is Create's own CasingBlock. Its item starts with both a default wood and a
     * default metal component, and it is the only item in this class that carries METAL.
     */
    public static final DeferredItem<VariantCasingItem> CASING_ITEM = ITEMS.register("casing",
            () -> new VariantCasingItem(CASING.get(),
                    new Item.Properties()
                            .component(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID)
                            .component(ModDataComponents.METAL.get(), MetalInfo.DEFAULT_ID)));

    // --- roofs --------------------------------------------------------------------------------
    private static Item.Properties roofItemProps() {
        // Roof items start with SOURCE set to VariantRoofBlockEntity.DEFAULT_SOURCE, and no wood
        // or dye component is attached.
        return new Item.Properties()
                .component(ModDataComponents.SOURCE.get(), VariantRoofBlockEntity.DEFAULT_SOURCE);
    }

    /**
     * Shared by every roof block, this gives 2.0 for both hardness and resistance and lava
     * ignition. noOcclusion keeps neighbouring faces drawn behind these blocks.
     */
    private static BlockBehaviour.Properties roofProps() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD).strength(2.0f).sound(SoundType.WOOD)
                .ignitedByLava().noOcclusion();
    }

    /**
     * Five stair-style roofs share this block class and differ only in the Kind passed in: ROOF,
     * LOWER, STEEP, UPPER_LOWER and UPPER_STEEP.
     */
    public static final DeferredBlock<NbtStairRoofBlock> ROOF = BLOCKS.register("roof",
            () -> new NbtStairRoofBlock(NbtStairRoofBlock.Kind.ROOF, roofProps()));
    public static final DeferredItem<NbtRoofItem> ROOF_ITEM = ITEMS.register("roof",
            () -> new NbtRoofItem(ROOF.get(), roofItemProps()));

    public static final DeferredBlock<NbtStairRoofBlock> LOWER_ROOF = BLOCKS.register("lower_roof",
            () -> new NbtStairRoofBlock(NbtStairRoofBlock.Kind.LOWER, roofProps()));
    public static final DeferredItem<NbtRoofItem> LOWER_ROOF_ITEM = ITEMS.register("lower_roof",
            () -> new NbtRoofItem(LOWER_ROOF.get(), roofItemProps()));

    public static final DeferredBlock<NbtStairRoofBlock> STEEP_ROOF = BLOCKS.register("steep_roof",
            () -> new NbtStairRoofBlock(NbtStairRoofBlock.Kind.STEEP, roofProps()));
    public static final DeferredItem<NbtRoofItem> STEEP_ROOF_ITEM = ITEMS.register("steep_roof",
            () -> new NbtRoofItem(STEEP_ROOF.get(), roofItemProps()));

    public static final DeferredBlock<NbtStairRoofBlock> UPPER_LOWER_ROOF =
            BLOCKS.register("upper_lower_roof",
                    () -> new NbtStairRoofBlock(NbtStairRoofBlock.Kind.UPPER_LOWER, roofProps()));
    public static final DeferredItem<NbtRoofItem> UPPER_LOWER_ROOF_ITEM = ITEMS.register("upper_lower_roof",
            () -> new NbtRoofItem(UPPER_LOWER_ROOF.get(), roofItemProps()));

    public static final DeferredBlock<NbtStairRoofBlock> UPPER_STEEP_ROOF =
            BLOCKS.register("upper_steep_roof",
                    () -> new NbtStairRoofBlock(NbtStairRoofBlock.Kind.UPPER_STEEP, roofProps()));
    public static final DeferredItem<NbtRoofItem> UPPER_STEEP_ROOF_ITEM = ITEMS.register("upper_steep_roof",
            () -> new NbtRoofItem(UPPER_STEEP_ROOF.get(), roofItemProps()));

    /**
     * The top and attic roofs use their own block classes instead of a Kind, but share roofProps()
     * and the same roof item defaults.
     */
    public static final DeferredBlock<NbtTopRoofBlock> TOP_ROOF = BLOCKS.register("top_roof",
            () -> new NbtTopRoofBlock(roofProps()));
    public static final DeferredItem<NbtRoofItem> TOP_ROOF_ITEM = ITEMS.register("top_roof",
            () -> new NbtRoofItem(TOP_ROOF.get(), roofItemProps()));

    /**
     * strength(2.0f) and noOcclusion() repeat what roofProps() already sets, so the attic roof
     * ends up with the same properties as the other roofs.
     */
    public static final DeferredBlock<NbtAtticRoofBlock> ATTIC_ROOF = BLOCKS.register("attic_roof",
            () -> new NbtAtticRoofBlock(roofProps().strength(2.0f).noOcclusion()));
    public static final DeferredItem<NbtRoofItem> ATTIC_ROOF_ITEM = ITEMS.register("attic_roof",
            () -> new NbtRoofItem(ATTIC_ROOF.get(), roofItemProps()));

    // --- roof tiles ---------------------------------------------------------------------------
    private static Item.Properties roofTileItemProps() {
        // Roof tile items start with DYE set to VariantRoofTileBlockEntity.DEFAULT_DYE, a constant
        // taken from the tile block entity rather than DyeInfo.DEFAULT_ID.
        return new Item.Properties()
                .component(ModDataComponents.DYE.get(), VariantRoofTileBlockEntity.DEFAULT_DYE);
    }

    /**
     * Tile properties are stone-like: 1.5 hardness, 6.0 resistance, a tool needed for drops, and
     * the TERRACOTTA_ORANGE map colour.
     */
    private static BlockBehaviour.Properties roofTileProps() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.TERRACOTTA_ORANGE).instrument(NoteBlockInstrument.BASEDRUM)
                .requiresCorrectToolForDrops().strength(1.5f, 6.0f).sound(SoundType.STONE);
    }

    /**
     * The full roof tile block and its slab each pass a translation key to NbtRoofTileItem, in the
     * same way as the dyed wood items.
     */
    public static final DeferredBlock<NbtRoofTileBlock> ROOF_BLOCK = BLOCKS.register("roof_block",
            () -> new NbtRoofTileBlock(roofTileProps()));
    public static final DeferredItem<NbtRoofTileItem> ROOF_BLOCK_ITEM = ITEMS.register("roof_block",
            () -> new NbtRoofTileItem(ROOF_BLOCK.get(), roofTileItemProps(),
                    "item.nbtcompat.roof_block"));

    public static final DeferredBlock<NbtRoofTileSlabBlock> ROOF_SLAB = BLOCKS.register("roof_slab",
            () -> new NbtRoofTileSlabBlock(roofTileProps()));
    public static final DeferredItem<NbtRoofTileItem> ROOF_SLAB_ITEM = ITEMS.register("roof_slab",
            () -> new NbtRoofTileItem(ROOF_SLAB.get(), roofTileItemProps(),
                    "item.nbtcompat.roof_slab"));

    /**
     * Returns the seven roof blocks in declaration order: the five stair kinds first, then the top
     * and attic roofs.
     */
    public static List<Block> roofBlocks() {
        return List.of(ROOF.get(), LOWER_ROOF.get(), STEEP_ROOF.get(), UPPER_LOWER_ROOF.get(),
                UPPER_STEEP_ROOF.get(), TOP_ROOF.get(), ATTIC_ROOF.get());
    }

    /**
     * Returns only the roof tile block and its slab; roofBlocks() does not include them.
     */
    public static List<Block> roofTileBlocks() {
        return List.of(ROOF_BLOCK.get(), ROOF_SLAB.get());
    }

    /**
     * Item-side mirror of roofBlocks() in the same order, so index i of each list refers to the
     * same roof; for example, index 6 is the attic roof in both.
     */
    public static List<Item> roofItems() {
        return List.of(ROOF_ITEM.get(), LOWER_ROOF_ITEM.get(), STEEP_ROOF_ITEM.get(),
                UPPER_LOWER_ROOF_ITEM.get(), UPPER_STEEP_ROOF_ITEM.get(), TOP_ROOF_ITEM.get(),
                ATTIC_ROOF_ITEM.get());
    }

    /**
     * Uses the same pairing for tiles: element 0 is the block item and element 1 the slab item,
     * matching roofTileBlocks().
     */
    public static List<Item> roofTileItems() {
        return List.of(ROOF_BLOCK_ITEM.get(), ROOF_SLAB_ITEM.get());
    }

    // --- gutters and awning (dye in VariantGutterBlockEntity; no DYE = undyed gutter) --------
    private static BlockBehaviour.Properties gutterProps() {
        // Gutters get 1.5 for both hardness and resistance and need no tool, unlike the stone roof
        // tiles.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE).strength(1.5f).sound(SoundType.STONE).noOcclusion();
    }

    public static final DeferredBlock<NbtRainGutterBlock> RAIN_GUTTER = BLOCKS.register("rain_gutter",
            () -> new NbtRainGutterBlock(gutterProps()));
    /**
     * Gutter items start with no components at all. NbtGutterItem receives two translation keys,
     * the second ending in _dyed.
     */
    public static final DeferredItem<NbtGutterItem> RAIN_GUTTER_ITEM = ITEMS.register("rain_gutter",
            () -> new NbtGutterItem(RAIN_GUTTER.get(), new Item.Properties(),
                    "item.nbtcompat.rain_gutter", "item.nbtcompat.rain_gutter_dyed"));

    public static final DeferredBlock<NbtGutterDownspoutBlock> GUTTER_DOWNSPOUT = BLOCKS.register("gutter_downspout",
            () -> new NbtGutterDownspoutBlock(gutterProps()));
    public static final DeferredItem<NbtGutterItem> GUTTER_DOWNSPOUT_ITEM = ITEMS.register("gutter_downspout",
            () -> new NbtGutterItem(GUTTER_DOWNSPOUT.get(), new Item.Properties(),
                    "item.nbtcompat.gutter_downspout", "item.nbtcompat.gutter_downspout_dyed"));

    /**
     * The awning takes its properties from NbtAwningBlock.awningProps() instead of gutterProps(),
     * but reuses NbtGutterItem with its own plain and dyed keys.
     */
    public static final DeferredBlock<NbtAwningBlock> STRIPED_AWNING = BLOCKS.register("striped_awning",
            () -> new NbtAwningBlock(NbtAwningBlock.awningProps()));
    public static final DeferredItem<NbtGutterItem> STRIPED_AWNING_ITEM = ITEMS.register("striped_awning",
            () -> new NbtGutterItem(STRIPED_AWNING.get(), new Item.Properties(),
                    "item.nbtcompat.striped_awning", "item.nbtcompat.striped_awning_dyed"));

    /**
     * Gutters and the awning are kept in separate lists, even though both use NbtGutterItem.
     */
    public static List<Block> gutterBlocks() {
        return List.of(RAIN_GUTTER.get(), GUTTER_DOWNSPOUT.get());
    }

    public static List<Block> awningBlocks() {
        return List.of(STRIPED_AWNING.get());
    }

    /**
     * Follows the same order as gutterBlocks(): the rain gutter first, then the downspout.
     */
    public static List<Item> gutterItems() {
        return List.of(RAIN_GUTTER_ITEM.get(), GUTTER_DOWNSPOUT_ITEM.get());
    }

    public static List<Item> awningItems() {
        return List.of(STRIPED_AWNING_ITEM.get());
    }

    // --- encased kinetics: copies of Create's andesite-encased blocks, cased with CASING ------
    public static final DeferredBlock<EncasedShaftBlock> ENCASED_SHAFT = BLOCKS.register(
            "encased_shaft", () -> new NbtEncasedShaftBlock(
                    BlockBehaviour.Properties.ofFullCopy(AllBlocks.ANDESITE_ENCASED_SHAFT.get()),
                    CASING::get));
    /**
     * The shaft block copies every property of Create's andesite encased shaft through ofFullCopy,
     * which calls Create's get() when the supplier runs, so Create's block must exist by then.
     * CASING::get is passed as a supplier, which defers the casing lookup. The item is a plain
     * BlockItem with no components.
     */
    public static final DeferredItem<BlockItem> ENCASED_SHAFT_ITEM = ITEMS.register("encased_shaft",
            () -> new BlockItem(ENCASED_SHAFT.get(), new Item.Properties()));

    /**
     * The field is typed as Create's EncasedCogwheelBlock while holding an
     * NbtEncasedCogwheelBlock. The flag is false here and true only for ENCASED_LARGE_COGWHEEL,
     * and each copies the properties of the matching Create block.
     */
    public static final DeferredBlock<EncasedCogwheelBlock> ENCASED_COGWHEEL = BLOCKS.register(
            "encased_cogwheel", () -> new NbtEncasedCogwheelBlock(
                    BlockBehaviour.Properties.ofFullCopy(AllBlocks.ANDESITE_ENCASED_COGWHEEL.get()),
                    false, CASING::get));
    public static final DeferredItem<BlockItem> ENCASED_COGWHEEL_ITEM = ITEMS.register(
            "encased_cogwheel",
            () -> new BlockItem(ENCASED_COGWHEEL.get(), new Item.Properties()));

    /**
     * Copies Create's large andesite encased cogwheel. The flag set to true sets it apart from
     * ENCASED_COGWHEEL, and it shares the same CASING supplier.
     */
    public static final DeferredBlock<EncasedCogwheelBlock> ENCASED_LARGE_COGWHEEL =
            BLOCKS.register("encased_large_cogwheel", () -> new NbtEncasedCogwheelBlock(
                    BlockBehaviour.Properties.ofFullCopy(AllBlocks.ANDESITE_ENCASED_LARGE_COGWHEEL.get()),
                    true, CASING::get));
    public static final DeferredItem<BlockItem> ENCASED_LARGE_COGWHEEL_ITEM = ITEMS.register(
            "encased_large_cogwheel",
            () -> new BlockItem(ENCASED_LARGE_COGWHEEL.get(), new Item.Properties()));

    /**
     * Properties for all nine log shapes: bass instrument, lava ignition, and 2.0 for both
     * hardness and resistance. A new instance is built on each call.
     */
    private static BlockBehaviour.Properties woodPillarProps() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS)
                .strength(2.0f).sound(SoundType.WOOD).ignitedByLava();
    }

    /**
     * Same as woodPillarProps() except for blast resistance 3.0 instead of 2.0; the chipped planks
     * block uses it too. Callers may chain extra settings, which affect only their own block.
     */
    private static BlockBehaviour.Properties dyedWoodProps() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD).instrument(NoteBlockInstrument.BASS)
                .strength(2.0f, 3.0f).sound(SoundType.WOOD).ignitedByLava();
    }

    /**
     * Builds the default stack components for the dyed wood items, WOOD set to WoodInfo.DEFAULT_ID
     * and DYE set to DyeInfo.DEFAULT_ID, on a fresh Item.Properties each call.
     */
    private static Item.Properties dyedItemProps() {
        return new Item.Properties()
                .component(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID)
                .component(ModDataComponents.DYE.get(), DyeInfo.DEFAULT_ID);
    }

    /**
     * Returns the nine log blocks in declaration order, from NAILED_LOG to MIXED_LOG. The crafting
     * table, bookshelf and chipped planks are not included.
     */
    public static List<Block> woodPillarBlocks() {
        return List.of(NAILED_LOG.get(), CENTER_CUT_LOG.get(), EDGE_CUT_LOG.get(),
                DAMAGED_LOG.get(), PLANKED_LOG.get(), OVERGROWN_LOG.get(),
                FLOWERING_LOG.get(), FIREWOOD_LOG.get(), MIXED_LOG.get());
    }

    /** The dyed-wood shape blocks. */
    public static List<Block> dyedWoodBlocks() {
        // Lists the nine shapes with planks first and button last, in the same order as
        // dyedWoodItems().
        return List.of(DYED_PLANKS.get(), DYED_STAIRS.get(), DYED_SLAB.get(), DYED_FENCE.get(),
                DYED_FENCE_GATE.get(), DYED_DOOR.get(), DYED_TRAPDOOR.get(),
                DYED_PRESSURE_PLATE.get(), DYED_BUTTON.get());
    }

    /**
     * Item counterpart of dyedWoodBlocks(), index for index; for example, the door item sits at
     * index 5 in both lists.
     */
    public static List<Item> dyedWoodItems() {
        return List.of(DYED_PLANKS_ITEM.get(), DYED_STAIRS_ITEM.get(), DYED_SLAB_ITEM.get(),
                DYED_FENCE_ITEM.get(), DYED_FENCE_GATE_ITEM.get(), DYED_DOOR_ITEM.get(),
                DYED_TRAPDOOR_ITEM.get(), DYED_PRESSURE_PLATE_ITEM.get(),
                DYED_BUTTON_ITEM.get());
    }

    /**
     * Private, so the class, which holds only static registrations and helpers, is never
     * instantiated.
     */
    private ModBlocks() {
    }
}
