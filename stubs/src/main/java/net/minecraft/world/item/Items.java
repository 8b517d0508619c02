// Stand-in for Minecraft's Items: the vanilla items this mod names, plus the item form of every vanilla block.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;

public final class Items {
    public static final Item AIR = registerItem("air", new Item(new Item.Properties()));
    public static final Item IRON_BLOCK = registerBlock(Blocks.IRON_BLOCK);
    public static final Item GOLD_BLOCK = registerBlock(Blocks.GOLD_BLOCK);
    public static final Item NETHERITE_BLOCK = registerBlock(Blocks.NETHERITE_BLOCK);
    public static final Item WHITE_CARPET = registerBlock(Blocks.WHITE_CARPET);
    public static final Item RED_CARPET = registerBlock(Blocks.RED_CARPET);
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item GRAVEL = registerBlock(Blocks.GRAVEL);
    public static final Item SAND = registerBlock(Blocks.SAND);
    public static final Item RED_SAND = registerBlock(Blocks.RED_SAND);
    public static final Item STICK = registerItem("stick", new Item(new Item.Properties()));
    public static final Item FLINT = registerItem("flint", new Item(new Item.Properties()));
    public static final Item CLAY_BALL = registerItem("clay_ball", new Item(new Item.Properties()));
    public static final Item BOOK = registerItem("book", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = registerItem("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = registerItem("gold_ingot", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = registerItem("netherite_ingot", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = registerItem("iron_nugget", new Item(new Item.Properties()));
    public static final Item GOLD_NUGGET = registerItem("gold_nugget", new Item(new Item.Properties()));
    /**
     * In the game both buckets are BucketItems, and the water bucket leaves an empty bucket behind
     * when used in crafting; in this stub they are plain Items with no crafting remainder.
     */
    public static final Item BUCKET = registerItem("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = registerItem("water_bucket", new Item(new Item.Properties().stacksTo(1)));
    /**
     * The game makes the glass bottle a BottleItem and the potion a PotionItem; here both are
     * plain Items.
     */
    public static final Item GLASS_BOTTLE = registerItem("glass_bottle", new Item(new Item.Properties()));
    public static final Item POTION = registerItem("potion", new Item(new Item.Properties().stacksTo(1)));
    // Its tool rule as in the game's iron tier: mines and drops what is mineable with a pickaxe.
    public static final Item IRON_PICKAXE = registerItem("iron_pickaxe", new Item(new Item.Properties().stacksTo(1)
            .component(DataComponents.TOOL, new Tool(List.of(Tool.Rule.minesAndDrops(BlockTags.MINEABLE_WITH_PICKAXE, 6.0F)), 1.0F, 1))));
    public static final Item WHITE_DYE = registerDye(DyeColor.WHITE);
    public static final Item ORANGE_DYE = registerDye(DyeColor.ORANGE);
    public static final Item MAGENTA_DYE = registerDye(DyeColor.MAGENTA);
    public static final Item LIGHT_BLUE_DYE = registerDye(DyeColor.LIGHT_BLUE);
    public static final Item YELLOW_DYE = registerDye(DyeColor.YELLOW);
    public static final Item LIME_DYE = registerDye(DyeColor.LIME);
    public static final Item PINK_DYE = registerDye(DyeColor.PINK);
    public static final Item GRAY_DYE = registerDye(DyeColor.GRAY);
    public static final Item LIGHT_GRAY_DYE = registerDye(DyeColor.LIGHT_GRAY);
    public static final Item CYAN_DYE = registerDye(DyeColor.CYAN);
    public static final Item PURPLE_DYE = registerDye(DyeColor.PURPLE);
    public static final Item BLUE_DYE = registerDye(DyeColor.BLUE);
    public static final Item BROWN_DYE = registerDye(DyeColor.BROWN);
    public static final Item GREEN_DYE = registerDye(DyeColor.GREEN);
    public static final Item RED_DYE = registerDye(DyeColor.RED);
    public static final Item BLACK_DYE = registerDye(DyeColor.BLACK);

    static {
        // Every other vanilla block (Blocks is loaded by now) gets its plain item form, under the block's id.
        List<Block> vanillaBlocks = new ArrayList<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (ResourceLocation.DEFAULT_NAMESPACE.equals(id.getNamespace()) && !BuiltInRegistries.ITEM.containsKey(id)) {
                vanillaBlocks.add(block);
            }
        }
        vanillaBlocks.forEach(Items::registerBlock);
    }

    private Items() {
    }

    /**
     * Each block gets a BlockItem here, or a DoubleHighBlockItem for a door, while the game gives
     * some blocks their own item classes, such as beds and signs, and gives some, such as
     * wall-mounted variants, no item at all.
     */
    private static Item registerBlock(Block block) {
        // Doors take up two cells, so their item is the double-high kind, as in the game.
        Item item = block instanceof DoorBlock ? new DoubleHighBlockItem(block, new Item.Properties())
                : new BlockItem(block, new Item.Properties());
        return registerItem(BuiltInRegistries.BLOCK.getKey(block).getPath(), item);
    }

    private static Item registerDye(DyeColor color) {
        return registerItem(color.getName() + "_dye", new DyeItem(color, new Item.Properties()));
    }

    private static Item registerItem(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
