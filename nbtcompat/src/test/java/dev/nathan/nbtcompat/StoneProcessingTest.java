/*
 * Boots once, keeps the server overworld in a shared static level, and feeds STONE-stamped items
 * to Create's millstone and to Mekanism's crushing recipes. Each check then requires the output to
 * carry the same stamp. stamped puts a STONE component on a new stack of one, and assertStamped
 * checks both the item and that component. The tests share one level, so each millstone gets its
 * own position, at x 40, 41 and 50.
 */
package dev.nathan.nbtcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.millstone.MillstoneBlockEntity;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import java.util.List;
import mekanism.api.recipes.basic.BasicItemStackToItemStackRecipe;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInLoader;

/** Create's millstone and Mekanism's crusher, with the mod's mixins, keep the stone of what they are fed. */
class StoneProcessingTest {
    static final List<ResourceLocation> STONES =
            List.of(ResourceLocation.withDefaultNamespace("granite"), ResourceLocation.withDefaultNamespace("diorite"));
    /**
     * Set by boot before any test runs. Every test places blocks in, or looks recipes up in, this
     * one world.
     */
    static ServerLevel level;

    @BeforeAll
    static void boot() throws Exception {
        level = StandInLoader.boot(Dist.CLIENT).server().overworld();
    }

    static ItemStack stamped(Item item, ResourceLocation stone) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.STONE.get(), stone);
        return stack;
    }

    static void assertStamped(Item item, ResourceLocation stone, ItemStack actual) {
        assertEquals(item, actual.getItem());
        assertEquals(stone, actual.get(ModDataComponents.STONE.get()));
    }

    @Test
    void millstoneGrindsStampedCobbleIntoThatStonesGravel() {
        for (ResourceLocation stone : STONES) {
            // indexOf gives 0 for granite and 1 for diorite, so the two millstones sit at x 40 and
            // 41.
            BlockPos pos = new BlockPos(40 + STONES.indexOf(stone), 64, 0);
            level.setBlock(pos, AllBlocks.MILLSTONE.get().defaultBlockState(), 3);
            MillstoneBlockEntity millstone = (MillstoneBlockEntity) level.getBlockEntity(pos);
            millstone.inputInv.setStackInSlot(0, stamped(ModBlocks.COBBLED_STONE_ITEM.get(), stone));
            // The test expects one tick to finish grinding, because it reads the output and an
            // emptied input slot right after.
            millstone.tick();
            assertStamped(ModBlocks.STONE_GRAVEL_ITEM.get(), stone, millstone.outputInv.getStackInSlot(0));
            assertEquals(0, millstone.inputInv.getStackInSlot(0).getCount());
        }
    }

    @Test
    void millstoneGrindsStampedGravelIntoThatStonesSand() {
        ResourceLocation calcite = ResourceLocation.withDefaultNamespace("calcite");
        BlockPos pos = new BlockPos(50, 64, 0);
        level.setBlock(pos, AllBlocks.MILLSTONE.get().defaultBlockState(), 3);
        MillstoneBlockEntity millstone = (MillstoneBlockEntity) level.getBlockEntity(pos);
        // Calcite is used here in addition to the two shared stones. Two gravel go in as a single
        // stack, and two ticks must turn both into one stack of two sand.
        millstone.inputInv.setStackInSlot(0, stamped(ModBlocks.STONE_GRAVEL_ITEM.get(), calcite).copyWithCount(2));
        millstone.tick();
        millstone.tick();
        assertStamped(ModBlocks.STONE_SAND_ITEM.get(), calcite, millstone.outputInv.getStackInSlot(0));
        assertEquals(2, millstone.outputInv.getStackInSlot(0).getCount());
    }

    @Test
    void crusherKeepsTheStoneFromCobbleToGravelToSand() {
        for (ResourceLocation stone : STONES) {
            // Each stone goes from cobble to gravel, then from gravel to sand, and each step looks
            // up its own crushing recipe.
            assertStamped(ModBlocks.STONE_GRAVEL_ITEM.get(), stone, crush(stamped(ModBlocks.COBBLED_STONE_ITEM.get(), stone)));
            assertStamped(ModBlocks.STONE_SAND_ITEM.get(), stone, crush(stamped(ModBlocks.STONE_GRAVEL_ITEM.get(), stone)));
        }
    }

    // What a Mekanism crusher does with its input: the first crushing recipe for it gives the output.
    static ItemStack crush(ItemStack input) {
        // orElseThrow fails the test when no crushing recipe matches the input. getOutput is given
        // the input stack itself.
        BasicItemStackToItemStackRecipe recipe = level.getRecipeManager()
                .getRecipeFor(MekanismRecipeType.CRUSHING, new SingleRecipeInput(input), level).orElseThrow().value();
        return recipe.getOutput(input);
    }
}
