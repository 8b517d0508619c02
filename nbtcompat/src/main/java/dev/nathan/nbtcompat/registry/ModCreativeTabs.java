/*
 * Defines the mod's single creative tab and fills it with stamped variant stacks: each item
 * appears many times, once per wood, dye, metal, stone or source block recorded in the stack's
 * data components. The displayItems callback first rebuilds the wood, metal, dye and stone
 * indexes. It then walks them in a fixed order: crafting tables, bookshelves and logs, then
 * chipped planks, dyed wood, casings, stone, roofs, gutters and awnings. Some stacks come from
 * index helpers; the rest are built here by setting ModDataComponents values on fresh ItemStacks.
 * Nothing is cached between calls, so each regeneration of the tab's contents repeats the whole
 * walk.
 */
package dev.nathan.nbtcompat.registry;

import dev.nathan.nbtcompat.block.RoofStamp;
import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.metal.MetalIndex;
import dev.nathan.nbtcompat.metal.MetalInfo;
import dev.nathan.nbtcompat.stone.ChippedStoneKinds;
import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.wood.ChippedDoorStyles;
import dev.nathan.nbtcompat.wood.ChippedPlanksKinds;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "nbtcompat");

    /** Vanilla blocks stamped as the source of the sample roof stacks. */
    private static final List<ResourceLocation> ROOF_SAMPLE_SOURCES = List.of(
        ResourceLocation.withDefaultNamespace("oak_log"),
        ResourceLocation.withDefaultNamespace("oak_planks"),
        ResourceLocation.withDefaultNamespace("spruce_log"),
        ResourceLocation.withDefaultNamespace("stone"),
        ResourceLocation.withDefaultNamespace("bricks"),
        ResourceLocation.withDefaultNamespace("cobblestone")
    );

    /**
     * The icon is a plain crafting table stack with no components set, created lazily through the
     * supplier.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
        CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.nbtcompat"))
            .icon(() -> new ItemStack(ModBlocks.CRAFTING_TABLE_ITEM.get()))
            .displayItems((params, output) -> {
                // Every loop below reads these indexes, so the rebuilds must stay first; redoing
                // them on each call lets the indexes reflect the registries as they stand when the
                // tab is filled.
                WoodIndex.rebuild();
                MetalIndex.rebuild();
                DyeIndex.rebuild();
                StoneIndex.rebuild();

                // WoodIndex gives one stack of the same item per wood; doing the two loops in turn
                // lists all crafting tables before all bookshelves.
                for (ItemStack s : WoodIndex.stampedStacks(
                        ModBlocks.CRAFTING_TABLE_ITEM.get())) {
                    output.accept(s);
                }
                for (ItemStack s : WoodIndex.stampedStacks(
                        ModBlocks.BOOKSHELF_ITEM.get())) {
                    output.accept(s);
                }
                for (ItemStack s : WoodIndex.stampedNailedLogStacks()) {
                    output.accept(s);
                }
                // Each cut-log call pairs a kind key with its own item; the seven loops differ
                // only in that pair, so a new log kind needs both a key and an item here.
                for (ItemStack s : WoodIndex.stampedCutLogStacks("center_cut",
                        ModBlocks.CENTER_CUT_LOG_ITEM.get())) {
                    output.accept(s);
                }
                for (ItemStack s : WoodIndex.stampedCutLogStacks("edge_cut",
                        ModBlocks.EDGE_CUT_LOG_ITEM.get())) {
                    output.accept(s);
                }
                for (ItemStack s : WoodIndex.stampedCutLogStacks("damaged",
                        ModBlocks.DAMAGED_LOG_ITEM.get())) {
                    output.accept(s);
                }
                for (ItemStack s : WoodIndex.stampedCutLogStacks("planked",
                        ModBlocks.PLANKED_LOG_ITEM.get())) {
                    output.accept(s);
                }
                for (ItemStack s : WoodIndex.stampedCutLogStacks("overgrown",
                        ModBlocks.OVERGROWN_LOG_ITEM.get())) {
                    output.accept(s);
                }
                for (ItemStack s : WoodIndex.stampedCutLogStacks("flowering",
                        ModBlocks.FLOWERING_LOG_ITEM.get())) {
                    output.accept(s);
                }
                for (ItemStack s : WoodIndex.stampedCutLogStacks("firewood",
                        ModBlocks.FIREWOOD_LOG_ITEM.get())) {
                    output.accept(s);
                }
                for (ItemStack s : WoodIndex.stampedCutLogStacks("mixed",
                        ModBlocks.MIXED_LOG_ITEM.get())) {
                    output.accept(s);
                }
                // Chipped planks: the stamped stacks of every chipped planks kind.
                for (String kind : ChippedPlanksKinds.ALL) {
                    for (ItemStack s : WoodIndex.stampedChippedPlanksStacks(kind)) {
                        output.accept(s);
                    }
                }
                // Dyed wood: one stack per dye, stamped with the default wood.
                WoodInfo firstWood = WoodIndex.defaultWood();
                for (var item : ModBlocks.dyedWoodItems()) {
                    // Items are compared by identity with the door item, which is the only dyed
                    // wood item given extra stacks.
                    if (item == ModBlocks.DYED_DOOR_ITEM.get()) {
                        // Door: every wood crossed with every chipped door
                        // style, then the dye stacks on the default wood.
                        for (WoodInfo w : WoodIndex.all()) {
                            for (String style : ChippedDoorStyles.ALL) {
                                ItemStack st = new ItemStack(item);
                                st.set(ModDataComponents.WOOD.get(), w.id());
                                st.set(ModDataComponents.DOOR_STYLE.get(), style);
                                output.accept(st);
                            }
                        }
                        for (DyeInfo d : DyeIndex.all()) {
                            ItemStack st = new ItemStack(item);
                            st.set(ModDataComponents.WOOD.get(), firstWood.id());
                            st.set(ModDataComponents.DYE.get(), d.id());
                            output.accept(st);
                        }
                        continue;
                    }
                    // Each other dyed wood item gets one stack per dye, with WOOD and DYE set. For
                    // example, 16 dyes and 5 items give 80 stacks.
                    for (DyeInfo d : DyeIndex.all()) {
                        ItemStack s = new ItemStack(item);
                        s.set(ModDataComponents.WOOD.get(), firstWood.id());
                        s.set(ModDataComponents.DYE.get(), d.id());
                        output.accept(s);
                    }
                }
                // Casings: one stack per metal, stamped with the default wood.
                for (MetalInfo m : MetalIndex.all()) {
                    ItemStack s = new ItemStack(ModBlocks.CASING_ITEM.get());
                    s.set(ModDataComponents.WOOD.get(), firstWood.id());
                    s.set(ModDataComponents.METAL.get(), m.id());
                    output.accept(s);
                }
                // Stone variants — cobble family, then gravel and sand.
                // Stairs/slab/wall use the same cobble-class stone set.
                for (ItemStack s : StoneIndex.stampedStacks(
                        ModBlocks.COBBLED_STONE_ITEM.get(),
                        StoneIndex.SiblingKindFilter.COBBLE)) {
                    output.accept(s);
                }
                for (ItemStack s : StoneIndex.stampedStacks(
                        ModBlocks.COBBLED_STONE_STAIRS_ITEM.get(),
                        StoneIndex.SiblingKindFilter.COBBLE)) {
                    output.accept(s);
                }
                for (ItemStack s : StoneIndex.stampedStacks(
                        ModBlocks.COBBLED_STONE_SLAB_ITEM.get(),
                        StoneIndex.SiblingKindFilter.COBBLE)) {
                    output.accept(s);
                }
                for (ItemStack s : StoneIndex.stampedStacks(
                        ModBlocks.COBBLED_STONE_WALL_ITEM.get(),
                        StoneIndex.SiblingKindFilter.COBBLE)) {
                    output.accept(s);
                }
                for (ItemStack s : StoneIndex.stampedStacks(
                        ModBlocks.STONE_GRAVEL_ITEM.get(),
                        StoneIndex.SiblingKindFilter.GRAVEL)) {
                    output.accept(s);
                }
                for (ItemStack s : StoneIndex.stampedStacks(
                        ModBlocks.STONE_SAND_ITEM.get(),
                        StoneIndex.SiblingKindFilter.SAND)) {
                    output.accept(s);
                }
                // Chipped stones — plain kinds only; kinds without an item are skipped.
                for (String kind : ChippedStoneKinds.PLAIN) {
                    Item item = StoneIndex.chippedKindItem(kind);
                    if (item == null) continue;
                    for (ItemStack s : StoneIndex.stampedChippedStacks(item, kind)) {
                        output.accept(s);
                    }
                }

                // Roof variants: one stack per sample source, then
                // stone-tinted tiles for the first few cobble stones.
                for (ResourceLocation src : ROOF_SAMPLE_SOURCES) {
                    for (var item : ModBlocks.roofItems()) {
                        ItemStack s = new ItemStack(item);
                        s.set(ModDataComponents.SOURCE.get(), src);
                        output.accept(s);
                    }
                }
                // Caps how many stones get stone-tinted roof samples.
                int stoneTileSamples = 6;
                int emitted = 0;
                // Walks the same cobble stacks as the stone section above and reuses their STONE
                // value rather than querying StoneIndex again.
                for (ItemStack s : StoneIndex.stampedStacks(
                        ModBlocks.COBBLED_STONE_ITEM.get(),
                        StoneIndex.SiblingKindFilter.COBBLE)) {
                    // The cap is checked before the stack is read, so the loop stops once six
                    // stones are used. Stacks without a STONE value are skipped and not counted.
                    // Example: if the second stack has no stone id, the seventh stack supplies the
                    // sixth sample.
                    if (emitted >= stoneTileSamples) break;
                    var stoneId = s.get(ModDataComponents.STONE.get());
                    if (stoneId == null) continue;
                    for (var item : ModBlocks.roofItems()) {
                        ItemStack rs = new ItemStack(item);
                        // Each chosen stone yields one stone-tinted stack for every roof item.
                        RoofStamp.stampStoneTintedTile(rs, stoneId);
                        output.accept(rs);
                    }
                    emitted++;
                }
                // Per dye: the dyed roof tile items, then the roofs
                // stamped with that dye's tile.
                for (DyeInfo d : DyeIndex.all()) {
                    for (var item : ModBlocks.roofTileItems()) {
                        ItemStack s = new ItemStack(item);
                        s.set(ModDataComponents.DYE.get(), d.id());
                        output.accept(s);
                    }
                    for (var block : ModBlocks.roofItems()) {
                        ItemStack s = new ItemStack(block);
                        RoofStamp.stampTile(s, d.id());
                        output.accept(s);
                    }
                }
                // Gutter items: one plain stack each, then one dyed
                // stack per dye.
                for (var item : ModBlocks.gutterItems()) {
                    output.accept(new ItemStack(item));
                }
                for (DyeInfo d : DyeIndex.all()) {
                    for (var item : ModBlocks.gutterItems()) {
                        ItemStack s = new ItemStack(item);
                        s.set(ModDataComponents.DYE.get(), d.id());
                        output.accept(s);
                    }
                }
                // Awning items: one dyed stack per dye, no plain variant.
                for (DyeInfo d : DyeIndex.all()) {
                    for (var item : ModBlocks.awningItems()) {
                        ItemStack s = new ItemStack(item);
                        s.set(ModDataComponents.DYE.get(), d.id());
                        output.accept(s);
                    }
                }
            })
            .build());

    private ModCreativeTabs() {}
}
