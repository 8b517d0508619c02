/*
 * Drives roofs, roof tiles, gutters and the striped awning through an InPlay world. Blocks are
 * placed from stamped stacks, used with items, broken or ticked, and the results are read back
 * from block states, block entities and drops. Stamps are data components on the stacks (SOURCE,
 * DYE, and stone tints set through RoofStamp), and breaking a block must drop a stack carrying the
 * same stamp. Each test builds its own world, so no state carries between tests.
 */
package dev.nathan.nbtcompat;

import static dev.nathan.nbtcompat.InPlay.PICKAXE;
import static dev.nathan.nbtcompat.InPlay.assertDrops;
import static dev.nathan.nbtcompat.InPlay.mc;
import static dev.nathan.nbtcompat.InPlay.stack;
import static dev.nathan.nbtcompat.registry.ModDataComponents.DYE;
import static dev.nathan.nbtcompat.registry.ModDataComponents.SOURCE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nathan.nbtcompat.block.AwningDye;
import dev.nathan.nbtcompat.block.GutterWater;
import dev.nathan.nbtcompat.block.NbtAtticRoofBlock;
import dev.nathan.nbtcompat.block.NbtGutterDownspoutBlock;
import dev.nathan.nbtcompat.block.NbtRainGutterBlock;
import dev.nathan.nbtcompat.block.RoofStamp;
import dev.nathan.nbtcompat.block.VariantGutterBlockEntity;
import dev.nathan.nbtcompat.block.VariantRoofTileBlockEntity;
import dev.nathan.nbtcompat.registry.ModBlocks;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StairsShape;
import org.junit.jupiter.api.Test;

/** Roofs and roof tiles keep source, dye or stone; gutters and the awning take shapes, dyes and water. */
class RoofAndGutterTest {
    @Test
    void roofsKeepTheirSourceDyeOrStone() throws Exception {
        InPlay world = new InPlay();
        int x = 0;
        // Four stamps are checked for every roof item: a log source, a bricks source, a blue tile
        // and a granite stone-tinted tile.
        for (Item roof : ModBlocks.roofItems()) {
            ItemStack dyedTile = new ItemStack(roof);
            RoofStamp.stampTile(dyedTile, mc("blue"));
            ItemStack stoneTile = new ItemStack(roof);
            RoofStamp.stampStoneTintedTile(stoneTile, mc("granite"));
            for (ItemStack stack : List.of(stack(roof, SOURCE.get(), mc("spruce_log")), stack(roof, SOURCE.get(), mc("bricks")),
                    dyedTile, stoneTile)) {
                // Each placement moves three blocks along x to a fresh position. A copy is placed
                // so the original stays for comparison with the drop, and each block is broken
                // bare-handed.
                assertDrops(world.breakWith(ItemStack.EMPTY, world.place(stack.copy(), new BlockPos(x += 3, 64, 0))), stack);
            }
        }
    }

    @Test
    void atticRoofOpensAndClosesOnUse() throws Exception {
        InPlay world = new InPlay();
        BlockPos pos = world.place(new ItemStack(ModBlocks.ATTIC_ROOF_ITEM.get()), new BlockPos(0, 64, 0));
        // An empty hand opens the roof, and the stick use below closes it again.
        world.use(ItemStack.EMPTY, pos, Direction.UP);
        assertTrue(world.level.getBlockState(pos).getValue(NbtAtticRoofBlock.OPEN));
        world.use(new ItemStack(Items.STICK), pos, Direction.UP);
        assertFalse(world.level.getBlockState(pos).getValue(NbtAtticRoofBlock.OPEN));
        // The current state is given each horizontal facing without placing it, and the closed
        // roof's outline shape must equal its collision shape.
        for (Direction facing : List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST)) {
            BlockState closed = world.level.getBlockState(pos).setValue(NbtAtticRoofBlock.FACING, facing);
            assertEquals(closed.getShape(world.level, pos), closed.getCollisionShape(world.level, pos), facing.toString());
        }
    }

    @Test
    void roofTilesKeepTheirDyeOrFallBackToTheTileDefault() throws Exception {
        InPlay world = new InPlay();
        int x = 0;
        for (Item tile : ModBlocks.roofTileItems()) {
            ItemStack blue = stack(tile, DYE.get(), mc("blue"));
            // Broken with the pickaxe, a blue tile drops blue again.
            assertDrops(world.breakWith(PICKAXE, world.place(blue.copy(), new BlockPos(x += 3, 64, 0))), blue);
            // A tile placed with its DYE set to null drops VariantRoofTileBlockEntity.DEFAULT_DYE
            // instead.
            List<ItemStack> drops = world.breakWith(PICKAXE, world.place(stack(tile, DYE.get(), null), new BlockPos(x += 3, 64, 0)));
            assertEquals(VariantRoofTileBlockEntity.DEFAULT_DYE, drops.getFirst().get(DYE.get()));
        }
    }

    @Test
    void aRoofSlabOfAnotherDyeGoesOnTopInsteadOfRestampingTheSlab() throws Exception {
        InPlay world = new InPlay();
        ItemStack blue = stack(ModBlocks.ROOF_SLAB_ITEM.get(), DYE.get(), mc("blue"));
        ItemStack red = stack(ModBlocks.ROOF_SLAB_ITEM.get(), DYE.get(), mc("red"));
        BlockPos pos = world.place(blue.copy(), new BlockPos(0, 64, 0));
        // Using the red slab on the blue slab's top face places a new slab in the block above, so
        // each position drops its own dye.
        world.use(red.copy(), pos, Direction.UP);
        assertDrops(world.breakWith(PICKAXE, pos.above()), red);
        assertDrops(world.breakWith(PICKAXE, pos), blue);
    }

    @Test
    void guttersTurnCornersAndDownspoutsJoinUp() throws Exception {
        InPlay world = new InPlay();
        world.player.setYRot(90); // facing west
        world.place(new ItemStack(ModBlocks.RAIN_GUTTER_ITEM.get()), new BlockPos(0, 64, -1));
        world.player.setYRot(180); // facing north, towards the first gutter
        // Placed south of the first gutter while facing it, the new gutter turns into an
        // OUTER_LEFT corner.
        BlockPos corner = world.place(new ItemStack(ModBlocks.RAIN_GUTTER_ITEM.get()), new BlockPos(0, 64, 0));
        assertEquals(StairsShape.OUTER_LEFT, world.level.getBlockState(corner).getValue(NbtRainGutterBlock.SHAPE));
        BlockPos lower = world.place(new ItemStack(ModBlocks.GUTTER_DOWNSPOUT_ITEM.get()), new BlockPos(5, 64, 0));
        // Using a downspout on the top face puts a second one above. The pair then link, with
        // ABOVE set on the lower block and BELOW on the upper.
        world.use(new ItemStack(ModBlocks.GUTTER_DOWNSPOUT_ITEM.get()), lower, Direction.UP);
        assertTrue(world.level.getBlockState(lower).getValue(NbtGutterDownspoutBlock.ABOVE));
        assertTrue(world.level.getBlockState(lower.above()).getValue(NbtGutterDownspoutBlock.BELOW));
    }

    @Test
    void aDyeRecoloursGuttersAndAwningsAndIsUsedUp() throws Exception {
        InPlay world = new InPlay();
        BlockPos gutter = world.place(new ItemStack(ModBlocks.RAIN_GUTTER_ITEM.get()), new BlockPos(0, 64, 0));
        ItemStack dyes = new ItemStack(Items.LIME_DYE, 2);
        // Each recolour uses up one dye: the stack of two drops to one, and that last dye then
        // recolours the awning.
        world.use(dyes, gutter, Direction.UP);
        assertEquals(1, dyes.getCount());
        assertDrops(world.breakWith(ItemStack.EMPTY, gutter), stack(ModBlocks.RAIN_GUTTER_ITEM.get(), DYE.get(), mc("lime")));
        BlockPos awning = world.place(new ItemStack(ModBlocks.STRIPED_AWNING_ITEM.get()), new BlockPos(4, 64, 0));
        // A freshly placed awning's block entity holds AwningDye.DEFAULT as its dye id.
        assertEquals(AwningDye.DEFAULT, ((VariantGutterBlockEntity) world.level.getBlockEntity(awning)).getDyeId());
        world.use(dyes, awning, Direction.UP);
        assertDrops(world.breakWith(ItemStack.EMPTY, awning), stack(ModBlocks.STRIPED_AWNING_ITEM.get(), DYE.get(), mc("lime")));
    }

    @Test
    void rainFillsAGutterWhoseWaterSpreadsAlongTheRowThenDrains() throws Exception {
        InPlay world = new InPlay();
        BlockPos[] row = new BlockPos[3];
        // Three gutters side by side at x 0, 1 and 2.
        for (int i = 0; i < 3; i++) row[i] = world.place(new ItemStack(ModBlocks.RAIN_GUTTER_ITEM.get()), new BlockPos(i, 64, 0));
        for (boolean raining : new boolean[] {true, false}) {
            world.level.setRainLevel(raining ? 1 : 0);
            // Only the first gutter is ticked. In the rain this fills row[0] and row[1] at once
            // while row[2] stays dry. Once dry, the first two empty while row[2] still holds water
            // from the rainy pass.
            world.level.getBlockState(row[0]).randomTick(world.level, row[0], world.level.getRandom());
            assertEquals(List.of(raining, raining, !raining), List.of(wet(world, row[0]), wet(world, row[1]), wet(world, row[2])));
            world.level.tick(12); // one gutter further every 6 ticks, until the row is done
            // After 12 ticks the change reaches row[2], wet in the rain and dry after it.
            assertEquals(raining, wet(world, row[2]));
        }
    }

    @Test
    void bucketsAndBottlesFillAndEmptyAGutter() throws Exception {
        InPlay world = new InPlay();
        BlockPos gutter = world.place(new ItemStack(ModBlocks.GUTTER_DOWNSPOUT_ITEM.get()), new BlockPos(0, 64, 0));
        // A water bucket fills the gutter and leaves an empty bucket in the main hand; using that
        // bucket drains the gutter back into a water bucket.
        world.use(new ItemStack(Items.WATER_BUCKET), gutter, Direction.UP);
        assertTrue(wet(world, gutter) && world.player.getMainHandItem().is(Items.BUCKET));
        world.use(world.player.getMainHandItem(), gutter, Direction.UP);
        assertTrue(!wet(world, gutter) && world.player.getMainHandItem().is(Items.WATER_BUCKET));
        // Refills the gutter before the bottle step.
        world.use(world.player.getMainHandItem(), gutter, Direction.UP);
        ItemStack bottles = new ItemStack(Items.GLASS_BOTTLE, 3);
        // One bottle of the three takes the water, draining the gutter, and a potion appears in
        // the inventory.
        world.use(bottles, gutter, Direction.UP);
        assertTrue(!wet(world, gutter) && bottles.getCount() == 2);
        assertTrue(world.player.getInventory().items.stream().anyMatch(s -> s.is(Items.POTION)));
        world.use(new ItemStack(Items.WATER_BUCKET), gutter, Direction.UP);
        ItemStack buckets = new ItemStack(Items.BUCKET, 3);
        // From three buckets only one is filled. The other two stay in hand as the same stack
        // object, and the water bucket goes to the inventory.
        world.use(buckets, gutter, Direction.UP);
        assertTrue(!wet(world, gutter) && world.player.getMainHandItem() == buckets && buckets.getCount() == 2);
        assertTrue(world.player.getInventory().items.stream().anyMatch(s -> s.is(Items.WATER_BUCKET)));
    }

    /**
     * Reads the WATER boolean from the block state at pos.
     */
    private static boolean wet(InPlay world, BlockPos pos) {
        return world.level.getBlockState(pos).getValue(GutterWater.WATER);
    }
}
