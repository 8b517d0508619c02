/*
 * Places wood items stamped with WOOD, DYE, NAILED_SURFACE, CHIPPED_KIND and DOOR_STYLE components
 * in a fresh InPlay world. It reads the stamps back from block entities, the pick result or the
 * drops, and checks that each one survives. The tests also cover the crafting table menu's reach
 * check, a log's axis taken from the clicked face, and the defaults used when stamps are missing.
 * They cover slabs of another variant stacking on top, doors whose two halves share stamps and
 * drop one item, and fences and walls joining blocks of their own kind.
 */
package dev.nathan.nbtcompat;

import static dev.nathan.nbtcompat.InPlay.assertDrops;
import static dev.nathan.nbtcompat.InPlay.mc;
import static dev.nathan.nbtcompat.InPlay.stack;
import static dev.nathan.nbtcompat.registry.ModDataComponents.CHIPPED_KIND;
import static dev.nathan.nbtcompat.registry.ModDataComponents.DOOR_STYLE;
import static dev.nathan.nbtcompat.registry.ModDataComponents.DYE;
import static dev.nathan.nbtcompat.registry.ModDataComponents.NAILED_SURFACE;
import static dev.nathan.nbtcompat.registry.ModDataComponents.WOOD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nathan.nbtcompat.block.DyedWoodBlockEntity;
import dev.nathan.nbtcompat.block.VariantCraftingMenu;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.wood.WoodIndex;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.properties.WallSide;
import org.junit.jupiter.api.Test;

/** Wood furniture, logs and dyed wood keep wood, dye, surface, kind and door style from item to block to drop. */
class WoodBlocksTest {
    @Test
    void craftingTableKeepsItsWoodAndOpensAGridWhileThePlayerIsNear() throws Exception {
        InPlay world = new InPlay();
        int x = 0;
        for (String wood : List.of("spruce", "birch")) {
            ItemStack table = stack(ModBlocks.CRAFTING_TABLE_ITEM.get(), WOOD.get(), mc(wood));
            // x moves four blocks per table, so the spruce table sits at x 4 and the birch one at
            // x 8.
            BlockPos pos = world.place(table.copy(), new BlockPos(x += 4, 64, 0));
            // At z 3 the player stands three blocks from the table at z 0, within reach. At z 20
            // further down, stillValid must turn false.
            world.player.setPos(x + 0.5, 64, 3);
            // Using the table with an empty hand opens its menu, which then becomes the player's
            // containerMenu.
            world.use(ItemStack.EMPTY, pos, Direction.UP);
            VariantCraftingMenu menu = assertInstanceOf(VariantCraftingMenu.class, world.player.containerMenu);
            assertTrue(menu.stillValid(world.player));
            world.player.setPos(x + 0.5, 64, 20);
            assertFalse(menu.stillValid(world.player));
            // The pick-block stack must match the placed stack exactly, stamp included.
            assertTrue(ItemStack.matches(table, world.pick(pos)));
            // Even broken by hand, the table drops with its wood.
            assertDrops(world.breakWith(ItemStack.EMPTY, pos), table);
        }
    }

    @Test
    void bookshelfKeepsWoodAndDyeAndStaysUndyedWithoutOne() throws Exception {
        InPlay world = new InPlay();
        ItemStack dyed = stack(ModBlocks.BOOKSHELF_ITEM.get(), WOOD.get(), mc("spruce"), DYE.get(), mc("blue"));
        ItemStack plain = stack(ModBlocks.BOOKSHELF_ITEM.get(), WOOD.get(), mc("birch"));
        assertDrops(world.breakWith(ItemStack.EMPTY, world.place(dyed.copy(), new BlockPos(0, 64, 0))), dyed);
        // The birch bookshelf has no DYE, and it must drop without one rather than gaining a dye.
        assertDrops(world.breakWith(ItemStack.EMPTY, world.place(plain.copy(), new BlockPos(4, 64, 0))), plain);
    }

    @Test
    void pillarLogsLieAlongTheClickedFaceAndKeepWoodAndNailedSurface() throws Exception {
        InPlay world = new InPlay();
        int z = 0;
        for (Block log : ModBlocks.woodPillarBlocks()) {
            // Only the nailed log gets spruce and the smooth surface. Every other pillar log is
            // birch with no surface.
            boolean nailed = log == ModBlocks.NAILED_LOG.get();
            ItemStack stack = stack(log, WOOD.get(), mc(nailed ? "spruce" : "birch"), NAILED_SURFACE.get(), nailed ? "smooth" : null);
            BlockPos stone = new BlockPos(0, 64, z += 3);
            world.level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
            // Using the log on the east face of the stone places it in the block east of the
            // stone, and there it must lie along the X axis.
            world.use(stack.copy(), stone, Direction.EAST);
            BlockPos pos = stone.relative(Direction.EAST);
            assertEquals(Direction.Axis.X, world.level.getBlockState(pos).getValue(RotatedPillarBlock.AXIS));
            assertDrops(world.breakWith(ItemStack.EMPTY, pos), stack);
        }
    }

    @Test
    void chippedPlanksKeepTheirKindAndFallBackToVerticalPlanksButAreNoWood() throws Exception {
        InPlay world = new InPlay();
        ItemStack kind = stack(ModBlocks.CHIPPED_PLANKS_ITEM.get(), WOOD.get(), mc("birch"), CHIPPED_KIND.get(), "boxed_planks");
        assertDrops(world.breakWith(ItemStack.EMPTY, world.place(kind.copy(), new BlockPos(0, 64, 0))), kind);
        // A null kind exercises the fallback: the drop must carry vertical_planks.
        ItemStack noKind = stack(ModBlocks.CHIPPED_PLANKS_ITEM.get(), WOOD.get(), mc("spruce"), CHIPPED_KIND.get(), null);
        List<ItemStack> drops = world.breakWith(ItemStack.EMPTY, world.place(noKind, new BlockPos(4, 64, 0)));
        assertEquals("vertical_planks", drops.getFirst().get(CHIPPED_KIND.get()));
        // None of the woods in WoodIndex may have an id in the nbtcompat namespace.
        assertTrue(WoodIndex.all().stream().noneMatch(wood -> wood.id().getNamespace().equals("nbtcompat")));
    }

    @Test
    void dyedShapesKeepTheirWoodAndDye() throws Exception {
        InPlay world = new InPlay();
        int x = 0;
        for (Item item : ModBlocks.dyedWoodItems()) {
            // The door is skipped here because it spans two blocks and has its own test below.
            if (item == ModBlocks.DYED_DOOR_ITEM.get()) continue;
            // The two pairs differ in both wood and dye, so a drop that kept only one of the
            // stamps would fail.
            for (String[] woodAndDye : new String[][] {{"spruce", "red"}, {"birch", "blue"}}) {
                ItemStack stack = stack(item, WOOD.get(), mc(woodAndDye[0]), DYE.get(), mc(woodAndDye[1]));
                assertDrops(world.breakWith(ItemStack.EMPTY, world.place(stack.copy(), new BlockPos(x += 3, 64, 0))), stack);
            }
        }
    }

    @Test
    void aDyedSlabOfAnotherWoodOrDyeGoesOnTopInsteadOfRestampingTheSlab() throws Exception {
        InPlay world = new InPlay();
        ItemStack slab = stack(ModBlocks.DYED_SLAB_ITEM.get(), WOOD.get(), mc("spruce"), DYE.get(), mc("red"));
        BlockPos pos = world.place(slab.copy(), new BlockPos(0, 64, 0));
        for (ItemStack other : new ItemStack[] {stack(ModBlocks.DYED_SLAB_ITEM.get(), WOOD.get(), mc("birch"), DYE.get(), mc("red")),
                stack(ModBlocks.DYED_SLAB_ITEM.get(), WOOD.get(), mc("spruce"), DYE.get(), mc("blue"))}) {
            // Each mismatched slab, first the other wood and then the other dye, is used on the
            // top face and lands in the block above. That block is broken before the next slab, so
            // the next one lands there too.
            world.use(other.copy(), pos, Direction.UP);
            assertDrops(world.breakWith(ItemStack.EMPTY, pos.above()), other);
        }
        // The original slab, untouched by both, still drops as spruce and red.
        assertDrops(world.breakWith(ItemStack.EMPTY, pos), slab);
    }

    @Test
    void doorStampsBothHalvesAndEitherHalfDropsOneDoor() throws Exception {
        InPlay world = new InPlay();
        // When broken is 0 the lower half is broken; when it is 1 the upper half is, through
        // lower.offset(0, broken, 0). The doors sit at x 0 and x 4.
        for (int broken = 0; broken < 2; broken++) {
            ResourceLocation wood = mc(broken == 0 ? "birch" : "spruce");
            ItemStack door = stack(ModBlocks.DYED_DOOR_ITEM.get(), WOOD.get(), wood, DYE.get(), mc("green"), DOOR_STYLE.get(), "glass");
            BlockPos lower = world.place(door.copy(), new BlockPos(broken * 4, 64, 0));
            for (BlockPos half : new BlockPos[] {lower, lower.above()}) {
                DyedWoodBlockEntity be = assertInstanceOf(DyedWoodBlockEntity.class, world.level.getBlockEntity(half));
                // Both halves hold the same wood, dye and style in their own block entities.
                assertEquals(List.of(wood, mc("green"), "glass"), List.of(be.getWoodId(), be.getDyeId(), be.getDoorStyle()));
            }
            assertDrops(world.breakWith(ItemStack.EMPTY, lower.offset(0, broken, 0)), door);
            // Breaking either half must leave both positions as air.
            assertTrue(world.level.getBlockState(lower).isAir() && world.level.getBlockState(lower.above()).isAir());
        }
    }

    @Test
    void aDyedStackWithoutWoodOrDyeLeavesTheDefaults() throws Exception {
        InPlay world = new InPlay();
        // WOOD and DYE are given as null, and the drop must come back as oak and white.
        ItemStack bare = stack(ModBlocks.DYED_PLANKS_ITEM.get(), WOOD.get(), null, DYE.get(), null);
        ItemStack drop = world.breakWith(ItemStack.EMPTY, world.place(bare, new BlockPos(0, 64, 0))).getFirst();
        assertEquals(List.of(mc("oak"), mc("white")), List.of(drop.get(WOOD.get()), drop.get(DYE.get())));
    }

    @Test
    void dyedFencesAndCobbledWallsJoinTheirOwnKind() throws Exception {
        InPlay world = new InPlay();
        // These fence items carry no stamps, and the first fence must connect east to the second.
        BlockPos fence = world.place(new ItemStack(ModBlocks.DYED_FENCE_ITEM.get()), new BlockPos(0, 64, 0));
        world.place(new ItemStack(ModBlocks.DYED_FENCE_ITEM.get()), new BlockPos(1, 64, 0));
        assertTrue(world.level.getBlockState(fence).getValue(FenceBlock.EAST));
        BlockPos wall = world.place(new ItemStack(ModBlocks.COBBLED_STONE_WALL_ITEM.get()), new BlockPos(0, 64, 4));
        world.place(new ItemStack(ModBlocks.COBBLED_STONE_WALL_ITEM.get()), new BlockPos(1, 64, 4));
        // The first wall must join its eastern neighbour with a low side.
        assertEquals(WallSide.LOW, world.level.getBlockState(wall).getValue(WallBlock.EAST_WALL));
    }
}
