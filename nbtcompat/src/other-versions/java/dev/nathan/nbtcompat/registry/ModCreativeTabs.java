/*
 * Registers the mod's single creative tab and fills it with item stacks whose data components name
 * a wood, dye, metal, stone, door style or roof source. Each time the tab's contents are built,
 * the wood, metal, dye and stone indexes are rebuilt first, and only then are their lists read to
 * stamp or enumerate stacks. Entries follow a fixed order: wood-based blocks, dyed wood, casings,
 * the cobbled stone family, gravel and sand, chipped stone, then roofs and roof tiles.
 * CREATIVE_TABS must be attached to the mod event bus for MAIN to be created.
 */
package dev.nathan.nbtcompat.registry;

import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.metal.MetalIndex;
import dev.nathan.nbtcompat.wood.WoodIndex;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {

    /**
     * Deferred register in the nbtcompat namespace, so the tab defined below becomes the registry
     * entry nbtcompat:main.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "nbtcompat");

    /**
     * Six vanilla block ids used as roof sources, kept in list order. Each roof base is listed
     * once per id, so the tab gets six source-stamped stacks for every roof base.
     */
    private static final java.util.List<net.minecraft.resources.ResourceLocation> ROOF_SAMPLE_SOURCES = java.util.List.of(
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("oak_log"),
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("oak_planks"),
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("spruce_log"),
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("stone"),
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("bricks"),
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("cobblestone"));

    /**
     * The builder lambda runs only when the register fires. The icon is also given as a supplier,
     * so the crafting table item holder is read when the icon is needed and not while this static
     * field is initialised.
     */
    @SuppressWarnings("null")
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = CREATIVE_TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.nbtcompat"))
                    .icon(() -> new ItemStack(ModBlocks.CRAFTING_TABLE_ITEM.get()))
                    .displayItems((parameters, output) -> {
                        // All four indexes are rebuilt on every call to displayItems, before any
                        // stack is produced, so every listing below reads the indexes as they
                        // stand for this call.
                        WoodIndex.rebuild();
                        MetalIndex.rebuild();
                        DyeIndex.rebuild();
                        dev.nathan.nbtcompat.stone.StoneIndex.rebuild();

                        // Crafting table and bookshelf, stamped across every wood.
                        for (var s : dev.nathan.nbtcompat.wood.WoodIndex.stampedStacks(ModBlocks.CRAFTING_TABLE_ITEM.get())) output.accept(s);
                        for (var s : dev.nathan.nbtcompat.wood.WoodIndex.stampedStacks(ModBlocks.BOOKSHELF_ITEM.get())) output.accept(s);

                        // nailed logs, stamped across every wood
                        for (var s : dev.nathan.nbtcompat.wood.WoodIndex.stampedNailedLogStacks()) output.accept(s);

                        // Eight cut-log variants, each passed as a kind string together with the
                        // block item it belongs to. Adding a variant means adding both the string
                        // and the item here.
                        for (var s : dev.nathan.nbtcompat.wood.WoodIndex.stampedCutLogStacks("center_cut", ModBlocks.CENTER_CUT_LOG_ITEM.get())) output.accept(s);
                        for (var s : dev.nathan.nbtcompat.wood.WoodIndex.stampedCutLogStacks("edge_cut", ModBlocks.EDGE_CUT_LOG_ITEM.get())) output.accept(s);
                        for (var s : dev.nathan.nbtcompat.wood.WoodIndex.stampedCutLogStacks("damaged", ModBlocks.DAMAGED_LOG_ITEM.get())) output.accept(s);
                        for (var s : dev.nathan.nbtcompat.wood.WoodIndex.stampedCutLogStacks("planked", ModBlocks.PLANKED_LOG_ITEM.get())) output.accept(s);
                        for (var s : dev.nathan.nbtcompat.wood.WoodIndex.stampedCutLogStacks("overgrown", ModBlocks.OVERGROWN_LOG_ITEM.get())) output.accept(s);
                        for (var s : dev.nathan.nbtcompat.wood.WoodIndex.stampedCutLogStacks("flowering", ModBlocks.FLOWERING_LOG_ITEM.get())) output.accept(s);
                        for (var s : dev.nathan.nbtcompat.wood.WoodIndex.stampedCutLogStacks("firewood", ModBlocks.FIREWOOD_LOG_ITEM.get())) output.accept(s);
                        for (var s : dev.nathan.nbtcompat.wood.WoodIndex.stampedCutLogStacks("mixed", ModBlocks.MIXED_LOG_ITEM.get())) output.accept(s);

                        // chipped planks — stamped stacks for every kind.
                        for (String planksKind : dev.nathan.nbtcompat.wood.ChippedPlanksKinds.ALL) {
                            // No item is passed, so the item each chipped-planks stack uses is
                            // chosen by WoodIndex from the kind string alone.
                            for (var s : dev.nathan.nbtcompat.wood.WoodIndex.stampedChippedPlanksStacks(planksKind)) output.accept(s);
                        }

                        // Each dyed-wood block listed on the default wood in every dye. The door instead
                        // lists every WOOD x every DOOR STYLE, plus every dye on the default wood.
                        dev.nathan.nbtcompat.wood.WoodInfo defWood = dev.nathan.nbtcompat.wood.WoodIndex.defaultWood();
                        // The door is found by identity against DYED_DOOR_ITEM. Every other
                        // dyed-wood item skips that branch and goes to the plain dye loop further
                        // down.
                        for (Item dyedItem : ModBlocks.dyedWoodItems()) {
                            if (dyedItem == ModBlocks.DYED_DOOR_ITEM.get()) {
                                // Worked example: with 3 woods and 4 door styles, these nested
                                // loops list 12 styled doors, and with 16 dyes the loop after them
                                // adds 16 dyed doors, 28 door stacks in all. The styled stacks set
                                // no DYE component.
                                for (var wood : dev.nathan.nbtcompat.wood.WoodIndex.all()) {
                                    for (String style : dev.nathan.nbtcompat.wood.ChippedDoorStyles.ALL) {
                                        ItemStack s = new ItemStack(dyedItem);
                                        s.set(ModDataComponents.WOOD.get(), wood.id());
                                        s.set(ModDataComponents.DOOR_STYLE.get(), style);
                                        output.accept(s);
                                    }
                                }
                                for (var dye : dev.nathan.nbtcompat.dye.DyeIndex.all()) {
                                    ItemStack s = new ItemStack(dyedItem);
                                    s.set(ModDataComponents.WOOD.get(), defWood.id());
                                    s.set(ModDataComponents.DYE.get(), dye.id());
                                    output.accept(s);
                                }
                                // Skips the generic dye loop, so dyed doors are not listed a
                                // second time.
                                continue;
                            }
                            for (var dye : dev.nathan.nbtcompat.dye.DyeIndex.all()) {
                                ItemStack s = new ItemStack(dyedItem);
                                s.set(ModDataComponents.WOOD.get(), defWood.id());
                                s.set(ModDataComponents.DYE.get(), dye.id());
                                output.accept(s);
                            }
                        }

                        // casings: every metal variant, default wood.
                        for (var metal : dev.nathan.nbtcompat.metal.MetalIndex.all()) {
                            // Casings always sit on the default wood, so the number of casing
                            // stacks equals the number of metals.
                            ItemStack s = new ItemStack(ModBlocks.CASING_ITEM.get());
                            s.set(ModDataComponents.WOOD.get(), defWood.id());
                            s.set(ModDataComponents.METAL.get(), metal.id());
                            output.accept(s);
                        }

                        // cobbled stone family — stamped with the COBBLE filter.
                        for (var s : dev.nathan.nbtcompat.stone.StoneIndex.stampedStacks(
                                ModBlocks.COBBLED_STONE_ITEM.get(),
                                dev.nathan.nbtcompat.stone.StoneIndex.SiblingKindFilter.COBBLE)) output.accept(s);

                        // Stairs, slab and wall are passed the same COBBLE filter as the cobbled
                        // stone block, so all four share one filter.
                        for (var s : dev.nathan.nbtcompat.stone.StoneIndex.stampedStacks(
                                ModBlocks.COBBLED_STONE_STAIRS_ITEM.get(),
                                dev.nathan.nbtcompat.stone.StoneIndex.SiblingKindFilter.COBBLE)) output.accept(s);

                        for (var s : dev.nathan.nbtcompat.stone.StoneIndex.stampedStacks(
                                ModBlocks.COBBLED_STONE_SLAB_ITEM.get(),
                                dev.nathan.nbtcompat.stone.StoneIndex.SiblingKindFilter.COBBLE)) output.accept(s);

                        for (var s : dev.nathan.nbtcompat.stone.StoneIndex.stampedStacks(
                                ModBlocks.COBBLED_STONE_WALL_ITEM.get(),
                                dev.nathan.nbtcompat.stone.StoneIndex.SiblingKindFilter.COBBLE)) output.accept(s);

                        // gravel and sand, each with its own filter.
                        for (var s : dev.nathan.nbtcompat.stone.StoneIndex.stampedStacks(
                                ModBlocks.STONE_GRAVEL_ITEM.get(),
                                dev.nathan.nbtcompat.stone.StoneIndex.SiblingKindFilter.GRAVEL)) output.accept(s);
                        for (var s : dev.nathan.nbtcompat.stone.StoneIndex.stampedStacks(
                                ModBlocks.STONE_SAND_ITEM.get(),
                                dev.nathan.nbtcompat.stone.StoneIndex.SiblingKindFilter.SAND)) output.accept(s);

                        // chipped stone — stamped stacks for every plain kind that has an item.
                        for (String kind : dev.nathan.nbtcompat.stone.ChippedStoneKinds.PLAIN) {
                            // A plain kind may map to no item. Such kinds are skipped rather than
                            // building stacks for a null item.
                            Item chippedItem = dev.nathan.nbtcompat.stone.StoneIndex.chippedKindItem(kind);
                            if (chippedItem == null) continue;
                            for (var s : dev.nathan.nbtcompat.stone.StoneIndex.stampedChippedStacks(chippedItem, kind)) output.accept(s);
                        }

                        // Roof — every roof base stamped with each sample source, then with
                        // stone-tinted tiles from up to six cobbled stones.
                        for (var source : ROOF_SAMPLE_SOURCES) {
                            for (Item base : ModBlocks.roofItems()) {
                                ItemStack s = new ItemStack(base);
                                s.set(ModDataComponents.SOURCE.get(), source);
                                output.accept(s);
                            }
                        }
                        // Counts stones that produced roof entries, not tiles visited, so a tile
                        // without a STONE component does not use up the cap of six.
                        int sampledTiles = 0;
                        for (var tile : dev.nathan.nbtcompat.stone.StoneIndex.stampedStacks(
                                ModBlocks.COBBLED_STONE_ITEM.get(),
                                dev.nathan.nbtcompat.stone.StoneIndex.SiblingKindFilter.COBBLE)) {
                            // The cap is checked before the body, so at most six stones
                            // contribute. With 2 roof bases, for example, that is at most 12
                            // stone-tinted roof stacks.
                            if (sampledTiles >= 6) break;
                            // The stone id is read back from the stamped cobbled stack, not taken
                            // from StoneIndex directly.
                            ResourceLocation stone = tile.get(ModDataComponents.STONE.get());
                            if (stone == null) continue;
                            for (Item base : ModBlocks.roofItems()) {
                                ItemStack s = new ItemStack(base);
                                // RoofStamp writes the tile data onto the fresh base stack. No
                                // component is set on it directly here.
                                dev.nathan.nbtcompat.block.RoofStamp.stampStoneTintedTile(s, stone);
                                output.accept(s);
                            }
                            sampledTiles++;
                        }

                        // Roof Tiles — for each dye, every roof tile in that dye, plus every
                        // roof base stamped with that dyed tile.
                        for (var dye : dev.nathan.nbtcompat.dye.DyeIndex.all()) {
                            // For each dye, the plain tiles come first and then the roof bases
                            // stamped with that dye's tile, so entries are grouped by dye.
                            for (Item tile : ModBlocks.roofTileItems()) {
                                ItemStack s = new ItemStack(tile);
                                s.set(ModDataComponents.DYE.get(), dye.id());
                                output.accept(s);
                            }
                            for (Item base : ModBlocks.roofItems()) {
                                ItemStack s = new ItemStack(base);
                                dev.nathan.nbtcompat.block.RoofStamp.stampTile(s, dye.id());
                                output.accept(s);
                            }
                        }
                    })
                    .build());

    /**
     * Private constructor, since the class only holds static registry fields.
     */
    private ModCreativeTabs() {
    }
}
