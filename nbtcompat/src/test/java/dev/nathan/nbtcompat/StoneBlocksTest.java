/*
 * Places stone-family items stamped with a STONE component in an InPlay world, breaks them and
 * checks that the drops carry the same stone and chipped kind. The tests also cover how slabs
 * stack, the stamped cobbled stone that vanilla stones without their own cobble now drop, and the
 * unchanged drops under silk touch and from plain stone. Each test builds its own world, so
 * nothing carries over between tests. chunkOf fills a chunk with a single stone so that
 * StandInWorldGen.decorate can run the mod's gravel feature over it.
 */
package dev.nathan.nbtcompat;

import static dev.nathan.nbtcompat.InPlay.PICKAXE;
import static dev.nathan.nbtcompat.InPlay.assertDrops;
import static dev.nathan.nbtcompat.InPlay.mc;
import static dev.nathan.nbtcompat.InPlay.stack;
import static dev.nathan.nbtcompat.registry.ModDataComponents.CHIPPED_KIND;
import static dev.nathan.nbtcompat.registry.ModDataComponents.STONE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nathan.nbtcompat.block.VariantStoneBlockEntity;
import dev.nathan.nbtcompat.registry.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.SlabType;
import org.junit.jupiter.api.Test;
import standin.StandInWorldGen;

/** The stone family keeps its stone and kind; stones without cobble or gravel get the mod's, stamped. */
class StoneBlocksTest {
    @Test
    void stoneShapesKeepTheirStoneAndCobbleNeedsAPickaxe() throws Exception {
        InPlay world = new InPlay();
        int x = 0;
        for (Block block : ModBlocks.stoneVariantBlocks()) {
            for (String stone : new String[] {"granite", "diorite"}) {
                // Only the chipped stone block gets a chipped kind, carved_stone; for every other
                // block the kind value passed is null.
                ItemStack stack = stack(block, STONE.get(), mc(stone), CHIPPED_KIND.get(),
                        block == ModBlocks.CHIPPED_STONE.get() ? "carved_stone" : null);
                // place gets a copy because placing can use up the stack, while the original stays
                // as the expected drop. x moves three blocks per placement.
                assertDrops(world.breakWith(PICKAXE, world.place(stack.copy(), new BlockPos(x += 3, 64, 0))), stack);
            }
        }
        ItemStack cobble = stack(ModBlocks.COBBLED_STONE_ITEM.get(), STONE.get(), mc("granite"));
        // Broken with an empty hand, the cobbled stone must drop nothing at all. x + 3 is the next
        // free spot after the loop.
        assertEquals(0, world.breakWith(ItemStack.EMPTY, world.place(cobble, new BlockPos(x + 3, 64, 0))).size());
    }

    @Test
    void aDoubleCobbledSlabDropsTwoOfItsOwnStone() throws Exception {
        InPlay world = new InPlay();
        ItemStack slab = stack(ModBlocks.COBBLED_STONE_SLAB_ITEM.get(), STONE.get(), mc("granite"));
        BlockPos pos = world.place(slab.copy(), new BlockPos(0, 64, 0));
        // A slab of another stone goes on top instead of restamping this one.
        world.use(stack(ModBlocks.COBBLED_STONE_SLAB_ITEM.get(), STONE.get(), mc("diorite")), pos, Direction.UP);
        // The bottom slab is still single, which shows the diorite slab was not merged into it.
        assertEquals(SlabType.BOTTOM, world.level.getBlockState(pos).getValue(SlabBlock.TYPE));
        // The diorite slab went into the block above and keeps its own stone.
        assertEquals(mc("diorite"), ((VariantStoneBlockEntity) world.level.getBlockEntity(pos.above())).getStoneId());
        world.use(slab.copy(), pos, Direction.UP);
        // A slab of the same stone does merge, turning the block into a double slab.
        assertEquals(SlabType.DOUBLE, world.level.getBlockState(pos).getValue(SlabBlock.TYPE));
        // The double slab must drop two granite slab items.
        assertDrops(world.breakWith(PICKAXE, pos), slab.copyWithCount(2));
    }

    @Test
    void aStoneWithoutItsOwnCobbleDropsStampedCobbledStone() throws Exception {
        InPlay world = new InPlay();
        int x = 0;
        for (String stone : new String[] {"granite", "diorite"}) {
            BlockPos pos = new BlockPos(x += 3, 64, 0);
            // Flag 3 notifies neighbours and clients, as normal placement does, so the vanilla
            // block is set as the game would set it.
            world.level.setBlock(pos, (stone.equals("granite") ? Blocks.GRANITE : Blocks.DIORITE).defaultBlockState(), 3);
            // Vanilla granite and diorite have no cobble of their own, so a pickaxe break must
            // yield the mod's cobbled stone stamped with the broken stone.
            assertDrops(world.breakWith(PICKAXE, pos), stack(ModBlocks.COBBLED_STONE_ITEM.get(), STONE.get(), mc(stone)));
        }
    }

    @Test
    void silkTouchAndStonesWithTheirOwnCobbleKeepTheNormalDrops() throws Exception {
        InPlay world = new InPlay();
        ItemStack silkTouch = PICKAXE.copy();
        silkTouch.enchant(world.level.registryAccess().lookup(Registries.ENCHANTMENT).orElseThrow()
                .get(Enchantments.SILK_TOUCH).orElseThrow(), 1);
        world.level.setBlock(new BlockPos(0, 64, 0), Blocks.GRANITE.defaultBlockState(), 3);
        // Silk touch keeps the granite block itself, not the stamped cobble.
        assertDrops(world.breakWith(silkTouch, new BlockPos(0, 64, 0)), new ItemStack(Blocks.GRANITE));
        world.level.setBlock(new BlockPos(3, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        // Plain stone has its own cobblestone, so its vanilla drop is left alone.
        assertDrops(world.breakWith(PICKAXE, new BlockPos(3, 64, 0)), new ItemStack(Blocks.COBBLESTONE));
    }

    private static InPlay chunkOf(Block stone) throws Exception {
        InPlay world = new InPlay();
        // Covers 16 * 16 * 65 = 16640 positions, with x = i % 16, z = i / 16 % 16 and y = i / 256,
        // which fills y 0 to 64 across the whole chunk. For example, i = 300 gives x 12, y 1, z 2.
        for (int i = 0; i < 16 * 16 * 65; i++) {
            // Flags 2 | 16 tell clients but skip neighbour updates and shape updates, so filling
            // the chunk triggers nothing around the new blocks.
            world.level.setBlock(new BlockPos(i % 16, i / 256, i / 16 % 16), stone.defaultBlockState(), 2 | 16);
        }
        return world;
    }

    @Test
    void gravelPatchesAreGeneratedStampedInStoneWithoutAGravelOfItsOwn() throws Exception {
        InPlay world = chunkOf(Blocks.GRANITE);
        // The test needs a result above zero on granite. Both decorate calls in this test use the
        // same seed, 42.
        assertTrue(StandInWorldGen.decorate(world.level, new ChunkPos(0, 0), 42) > 0);
        int gravel = 0;
        // Scans the same positions chunkOf filled. Every block with a VariantStoneBlockEntity
        // counts as generated gravel and must be granite.
        for (int i = 0; i < 16 * 16 * 65; i++) {
            BlockPos pos = new BlockPos(i % 16, i / 256, i / 16 % 16);
            if (world.level.getBlockEntity(pos) instanceof VariantStoneBlockEntity be) {
                assertEquals(mc("granite"), be.getStoneId());
                gravel++;
            }
        }
        assertTrue(gravel > 0);
        // A chunk of vanilla stone, which has a gravel of its own, must give decorate a result of
        // zero.
        assertEquals(0, StandInWorldGen.decorate(chunkOf(Blocks.STONE).level, new ChunkPos(0, 0), 42));
    }
}
