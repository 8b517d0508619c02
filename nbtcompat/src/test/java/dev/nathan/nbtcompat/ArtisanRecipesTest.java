/*
 * Checks that the mod's Artisan Worktables recipes match only once the wood or dyed-wood pattern
 * they come from carries an ArtisanSpec with the right table type and tools. Each test swaps in a
 * pattern built with withArtisan through the pattern registry's static set, then restores the
 * stock pattern in a finally block so the change can't leak into later tests that share the booted
 * recipes. Crafts go through make, which asserts a match before resolving the output, so a failed
 * match shows up as an assertion instead of an odd stack.
 */
package dev.nathan.nbtcompat;

import static dev.nathan.nbtcompat.RecipesTest.E;
import static dev.nathan.nbtcompat.RecipesTest.assertStamped;
import static dev.nathan.nbtcompat.RecipesTest.dyedPlanks;
import static dev.nathan.nbtcompat.RecipesTest.item;
import static dev.nathan.nbtcompat.RecipesTest.level;
import static dev.nathan.nbtcompat.RecipesTest.ring;
import static dev.nathan.nbtcompat.StartTest.nbt;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nathan.artisanworktables.recipe.ArtisanRecipe;
import dev.nathan.artisanworktables.recipe.ArtisanRecipeInput;
import dev.nathan.nbtcompat.recipe.ArtisanSpec;
import dev.nathan.nbtcompat.recipe.ArtisanToolRequirement;
import dev.nathan.nbtcompat.recipe.DyedWoodRecipePattern;
import dev.nathan.nbtcompat.recipe.DyedWoodRecipePatterns;
import dev.nathan.nbtcompat.recipe.WoodRecipePattern;
import dev.nathan.nbtcompat.recipe.WoodRecipePatterns;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Artisan Worktables recipes loaded from the mod's data pack, made on a worktable once a pattern names the table. */
class ArtisanRecipesTest {
    @BeforeAll
    static void boot() throws Exception {
        RecipesTest.boot();
    }

    /**
     * Looks up the recipe nbtcompat:artisan/<endpoint> in the manager RecipesTest loaded;
     * orElseThrow fails the test if the data pack has no such recipe.
     */
    static ArtisanRecipe artisan(String endpoint) {
        return (ArtisanRecipe) RecipesTest.recipes.byKey(nbt("artisan/" + endpoint)).orElseThrow().value();
    }

    /**
     * The grid is always 3 wide and its height is the cell count divided by three. For example,
     * nine cells make 3x3 and six cells make 3x2. The cell list is passed through unchanged.
     */
    static ArtisanRecipeInput table(String type, List<ItemStack> tools, ItemStack... cells) {
        return new ArtisanRecipeInput(type, 1, 3, cells.length / 3, List.of(cells), tools);
    }

    /**
     * resolveOutput gets a fresh random source and null as its last argument.
     */
    static ItemStack make(ArtisanRecipe recipe, ArtisanRecipeInput input) {
        assertTrue(recipe.matches(input, level));
        return recipe.resolveOutput(input, RandomSource.create(), null);
    }

    @Test
    void woodShapedChecksTableAndToolsBeforeThePattern() {
        // The spruce planks fill the lower-right 2x2 of a 3x3 grid. The stock pattern has no
        // artisan spec yet, so even the right table and tool must fail the first match.
        ArtisanRecipe recipe = artisan("crafting_table");
        ItemStack spruce = item("minecraft:spruce_planks");
        ItemStack[] cells = {E, E, E, E, spruce, spruce, E, spruce, spruce};
        List<ItemStack> saw = List.of(item("minecraft:iron_ingot"));
        assertFalse(recipe.matches(table("carpenter", saw, cells), level));
        WoodRecipePattern stock = WoodRecipePatterns.require(WoodRecipePatterns.CRAFTING_TABLE);
        // The spec says " Carpenter " with spaces and a capital letter, while the inputs say
        // "carpenter", so the successful craft below shows the table type is compared after
        // trimming and ignoring case.
        WoodRecipePatterns.set(stock.withArtisan(new ArtisanSpec(" Carpenter ",
                List.of(new ArtisanToolRequirement(Ingredient.of(Items.IRON_INGOT), 1)))));
        try {
            // The table grid is not trimmed: the pattern is found at its offset.
            assertStamped(make(recipe, table("carpenter", saw, cells)), "nbtcompat:crafting_table", 1,
                    ModDataComponents.WOOD.get(), "minecraft:spruce");
            // Each of the next checks breaks exactly one condition: the wrong table type, no
            // tools, or a tool that isn't the ingot. Every one of them must refuse the match.
            assertFalse(recipe.matches(table("mason", saw, cells), level));
            assertFalse(recipe.matches(table("carpenter", List.of(), cells), level));
            assertFalse(recipe.matches(table("carpenter", List.of(item("minecraft:stick")), cells), level));
            // Cell 4 is the top-left of the planks block, so birch there leaves the four planks no
            // longer sharing one wood.
            cells[4] = item("minecraft:birch_planks");
            assertFalse(recipe.matches(table("carpenter", saw, cells), level));
        } finally {
            WoodRecipePatterns.set(stock);
        }
    }

    /** Runs the craft while the dyed endpoint's pattern names the table. */
    static void onTable(ResourceLocation endpoint, String table, Runnable craft) {
        // Swaps in a spec with no tool requirements, so only the table type decides the match, and
        // the finally block puts the stock pattern back even if the craft throws.
        DyedWoodRecipePattern stock = DyedWoodRecipePatterns.require(endpoint);
        DyedWoodRecipePatterns.set(stock.withArtisan(new ArtisanSpec(table, List.of())));
        try {
            craft.run();
        } finally {
            DyedWoodRecipePatterns.set(stock);
        }
    }

    @Test
    void dyedPlanksOnTheTable() {
        // Expects eight dyed planks stamped with both the planks' wood and the dye's colour.
        onTable(DyedWoodRecipePatterns.DYED_PLANKS, "dyer", () -> assertStamped(
                make(artisan("dyed_planks"), table("dyer", List.of(), ring(item("minecraft:oak_planks"), item("minecraft:green_dye")))),
                "nbtcompat:dyed_planks", 8, ModDataComponents.WOOD.get(), "minecraft:oak", ModDataComponents.DYE.get(), "minecraft:green"));
    }

    @Test
    void dyedWoodShapeOnTheTableCopiesTheStamp() {
        ItemStack red = dyedPlanks("spruce", "red");
        // E, E, E, then three red planks: a 3x2 grid with the slab row at the bottom. The wood and
        // dye on the output are copied from the dyed input planks, since no dye item is present.
        onTable(DyedWoodRecipePatterns.DYED_SLAB, "carpenter", () -> assertStamped(
                make(artisan("dyed_slab"), table("carpenter", List.of(), E, E, E, red, red, red)), "nbtcompat:dyed_slab", 6,
                ModDataComponents.WOOD.get(), "minecraft:spruce", ModDataComponents.DYE.get(), "minecraft:red"));
    }
}
