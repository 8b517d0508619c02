/*
 * Boots a client-side game once, keeps its overworld and recipe manager in statics, and checks
 * recipes by building an input, asking whether it matches and, where it should, what it assembles.
 * Inputs are crafting grids or single slots. Stamps travel as data components, and results are
 * compared by item id, count and each component's string form. Recipe ids go through StartTest's
 * nbt helper. Two tests leave the booted manager: one decodes recipe JSON with the serializer's
 * codec, and one reloads a fresh manager from a single JSON.
 */
package dev.nathan.nbtcompat;

import static dev.nathan.nbtcompat.StartTest.nbt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.nathan.nbtcompat.recipe.WoodRecipePattern;
import dev.nathan.nbtcompat.recipe.WoodRecipePatterns;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import java.util.Arrays;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInLoader;

/** Each recipe loaded from the mod's data pack by the booted game, crafted the way the grid, furnace or stonecutter does. */
class RecipesTest {
    /**
     * Shorthand for an empty grid cell.
     */
    static final ItemStack E = ItemStack.EMPTY;
    /**
     * Set in boot before any test runs, then passed to every matches call.
     */
    static Level level;
    static RecipeManager recipes;

    @BeforeAll
    static void boot() throws Exception {
        StandInLoader.Boot boot = StandInLoader.boot(Dist.CLIENT);
        level = boot.server().overworld();
        recipes = boot.server().getRecipeManager();
    }

    /**
     * Puts the path in the vanilla namespace, so "spruce" becomes minecraft:spruce.
     */
    static ResourceLocation mc(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    static ItemStack item(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    /**
     * Mutates and returns the same stack so calls can nest. The value goes through mc, which is
     * why with(..., "granite") is later expected back as "minecraft:granite".
     */
    static ItemStack with(ItemStack stack, DataComponentType<ResourceLocation> type, String value) {
        stack.set(type, mc(value));
        return stack;
    }

    /**
     * For example, dyedPlanks("spruce", "red") carries minecraft:spruce as wood and minecraft:red
     * as dye.
     */
    static ItemStack dyedPlanks(String wood, String dye) {
        return with(with(item("nbtcompat:dyed_planks"), ModDataComponents.WOOD.get(), wood), ModDataComponents.DYE.get(), dye);
    }

    /**
     * Rows are cells.length / width: nine cells at width 3 make a 3x3 grid, and six at width 2
     * make a grid two wide and three high. Callers pass a multiple of width.
     */
    static CraftingInput grid(int width, ItemStack... cells) {
        return CraftingInput.of(width, cells.length / width, Arrays.asList(cells));
    }

    /**
     * Cells run row by row, so index 4 is the centre of a 3x3 grid and the other eight hold outer.
     */
    static ItemStack[] ring(ItemStack outer, ItemStack centre) {
        return new ItemStack[] {outer, outer, outer, outer, centre, outer, outer, outer, outer};
    }

    @SuppressWarnings("unchecked")
    static <I extends RecipeInput> Recipe<I> recipe(RecipeManager manager, String id) {
        // Unchecked cast, so the caller's input type must be the one the recipe takes. orElseThrow
        // fails the test when no recipe has that id.
        return (Recipe<I>) manager.byKey(nbt(id)).orElseThrow().value();
    }

    static <I extends RecipeInput> boolean fits(String id, I input) {
        // Only asks whether the recipe matches; used for inputs that must be refused.
        return RecipesTest.<I>recipe(recipes, id).matches(input, level);
    }

    /** What the result slot shows: the recipe must match the input, then assembles it. */
    static <I extends RecipeInput> ItemStack craft(String id, I input) {
        Recipe<I> recipe = recipe(recipes, id);
        assertTrue(recipe.matches(input, level), id + " should match");
        return recipe.assemble(input, null);
    }

    /**
     * components alternates a type with its expected string, e.g. WOOD then "minecraft:spruce". An
     * expected null asserts the component is absent, since a missing value is compared as null.
     */
    static void assertStamped(ItemStack stack, String item, int count, Object... components) {
        assertEquals(item, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        assertEquals(count, stack.getCount());
        for (int i = 0; i < components.length; i += 2) {
            Object value = stack.get((DataComponentType<?>) components[i]);
            // Values compare through toString, so ResourceLocation and String components are both
            // checked as text; the component type labels a failing pair.
            assertEquals(components[i + 1], value == null ? null : value.toString(), components[i].toString());
        }
    }

    @Test
    void woodShapedStampsTheWoodOfTheGridAndRefusesMixedWoods() {
        ItemStack spruce = item("minecraft:spruce_planks");
        ItemStack birch = item("minecraft:birch_planks");
        // The alias type wood_crafting_table loads the crafting table endpoint.
        assertStamped(craft("crafting_table", grid(3, E, E, E, E, spruce, spruce, E, spruce, spruce)),
                "nbtcompat:crafting_table", 1, ModDataComponents.WOOD.get(), "minecraft:spruce");
        // The same shape filling a 2x2 grid also matches. The wood is the planks id without
        // _planks, birch_planks giving minecraft:birch.
        assertStamped(craft("crafting_table", grid(2, birch, birch, birch, birch)),
                "nbtcompat:crafting_table", 1, ModDataComponents.WOOD.get(), "minecraft:birch");
        // One birch plank among spruce is refused, and so is the right shape with a stick left in
        // a spare cell.
        assertFalse(fits("crafting_table", grid(2, spruce, birch, spruce, spruce)));
        assertFalse(fits("crafting_table", grid(3, spruce, spruce, E, spruce, spruce, E, E, E, item("minecraft:stick"))));
    }

    @Test
    void bookshelfCopiesTheDyeOfDyedPlanks() {
        ItemStack book = item("minecraft:book");
        ItemStack red = dyedPlanks("spruce", "red");
        assertStamped(craft("bookshelf", grid(3, red, red, red, book, book, book, red, red, red)), "nbtcompat:bookshelf", 1,
                ModDataComponents.WOOD.get(), "minecraft:spruce", ModDataComponents.DYE.get(), "minecraft:red");
        ItemStack birch = item("minecraft:birch_planks");
        // Plain birch planks give the wood alone, so DYE is expected to be absent.
        assertStamped(craft("bookshelf", grid(3, birch, birch, birch, book, book, book, birch, birch, birch)), "nbtcompat:bookshelf", 1,
                ModDataComponents.WOOD.get(), "minecraft:birch", ModDataComponents.DYE.get(), null);
    }

    // Grid recipes only without Chipped: with it, the reload hands the logs to its carpenter's table (ChippedWorkbenchTest),
    // so they are decoded here as the reload decodes them.
    @Test
    void oneLogMakesNailedAndCutLogsOfItsWood() throws Exception {
        for (String[] run : new String[][] {{"nailed_log", "spruce"}, {"center_cut_log", "birch"}}) {
            // Reads the raw recipe JSON from the data pack, keyed by its nbt id, rather than
            // taking it from the booted manager.
            JsonObject json = StandInLoader.jsonResources("recipe").get(nbt(run[0])).getAsJsonObject();
            // The JSON's type names the serializer, whose codec turns the object into a recipe as
            // a reload would.
            @SuppressWarnings("unchecked")
            Recipe<CraftingInput> recipe = (Recipe<CraftingInput>) BuiltInRegistries.RECIPE_SERIALIZER
                    .get(ResourceLocation.parse(json.get("type").getAsString())).codec().decode(json).getOrThrow();
            // A single log in a 1x1 grid: the result takes the log's wood, spruce for nailed_log
            // and birch for center_cut_log.
            CraftingInput log = grid(1, item("minecraft:" + run[1] + "_log"));
            assertTrue(recipe.matches(log, level));
            assertStamped(recipe.assemble(log, null), "nbtcompat:" + run[0], 1, ModDataComponents.WOOD.get(), "minecraft:" + run[1]);
        }
    }

    @Test
    void disabledEndpointNeverMatchesUntilEnabled() {
        ResourceLocation endpoint = nbt("chipped_planks/crated_planks");
        CraftingInput planks = grid(1, item("minecraft:spruce_planks"));
        // The shipped pattern for this endpoint keeps crafting off, so plain planks are refused.
        assertFalse(fits("chipped_planks/crated_planks", planks));
        WoodRecipePattern stock = WoodRecipePatterns.require(endpoint);
        // WoodRecipePatterns is global, so the test swaps in an enabled copy. The finally block
        // restores the stock pattern even if the assertion fails, keeping other tests unaffected.
        WoodRecipePatterns.set(stock.withCraftingEnabled(true));
        try {
            // Once enabled, one spruce plank gives one chipped_planks stamped with its wood and
            // the kind crated_planks, which is stored as a plain string.
            assertStamped(craft("chipped_planks/crated_planks", planks), "nbtcompat:chipped_planks", 1,
                    ModDataComponents.WOOD.get(), "minecraft:spruce", ModDataComponents.CHIPPED_KIND.get(), "crated_planks");
        } finally {
            WoodRecipePatterns.set(stock);
        }
    }

    @Test
    void dyedPlanksTakeTheWoodAroundAndTheDyeInTheMiddle() {
        ItemStack birch = item("minecraft:birch_planks");
        // Eight planks around one dye give eight dyed planks.
        assertStamped(craft("dyed_planks", grid(3, ring(birch, item("minecraft:red_dye")))), "nbtcompat:dyed_planks", 8,
                ModDataComponents.WOOD.get(), "minecraft:birch", ModDataComponents.DYE.get(), "minecraft:red");
        assertStamped(craft("dyed_planks", grid(3, ring(item("minecraft:spruce_planks"), item("minecraft:blue_dye")))),
                "nbtcompat:dyed_planks", 8, ModDataComponents.WOOD.get(), "minecraft:spruce", ModDataComponents.DYE.get(), "minecraft:blue");
        // Refused cases: no dye in the centre, a stick in its place, or one corner plank of
        // another wood.
        assertFalse(fits("dyed_planks", grid(3, ring(birch, E))));
        assertFalse(fits("dyed_planks", grid(3, ring(birch, item("minecraft:stick")))));
        ItemStack[] mixed = ring(birch, item("minecraft:red_dye"));
        mixed[0] = item("minecraft:spruce_planks");
        assertFalse(fits("dyed_planks", grid(3, mixed)));
    }

    @Test
    void dyedWoodShapesCopyTheStampOfTheDyedPlanks() {
        ItemStack red = dyedPlanks("spruce", "red");
        // Six dyed planks in a stair shape give four stairs that copy the planks' wood and dye.
        assertStamped(craft("dyed_stairs", grid(3, red, E, E, red, red, E, red, red, red)), "nbtcompat:dyed_stairs", 4,
                ModDataComponents.WOOD.get(), "minecraft:spruce", ModDataComponents.DYE.get(), "minecraft:red");
        ItemStack blue = dyedPlanks("birch", "blue");
        ItemStack stick = item("minecraft:stick");
        // Two rows of plank, stick, plank give three fences.
        assertStamped(craft("dyed_fence", grid(3, blue, stick, blue, blue, stick, blue)), "nbtcompat:dyed_fence", 3,
                ModDataComponents.WOOD.get(), "minecraft:birch", ModDataComponents.DYE.get(), "minecraft:blue");
        // A single plank of another wood and dye in the stair shape is refused.
        assertFalse(fits("dyed_stairs", grid(3, red, E, E, red, red, E, red, red, blue)));
    }

    @Test
    void doorStyleComesFromTheDataPackRecipe() {
        // A fresh manager that holds only this reloaded recipe, so the style can only come from
        // this JSON.
        RecipeManager manager = new RecipeManager(null);
        StartTest.reload(manager, Map.of(nbt("dyed_door/barred"), JsonParser.parseString(
                "{\"type\":\"nbtcompat:dyed_wood_shaped\",\"endpoint\":\"nbtcompat:dyed_door\",\"style\":\"barred\"}")));
        ItemStack red = dyedPlanks("spruce", "red");
        // Six dyed planks two wide and three high give three doors, stamped barred alongside the
        // wood and dye.
        CraftingInput door = grid(2, red, red, red, red, red, red);
        Recipe<CraftingInput> recipe = recipe(manager, "dyed_door/barred");
        assertTrue(recipe.matches(door, level));
        assertStamped(recipe.assemble(door, null), "nbtcompat:dyed_door", 3, ModDataComponents.WOOD.get(), "minecraft:spruce",
                ModDataComponents.DYE.get(), "minecraft:red", ModDataComponents.DOOR_STYLE.get(), "barred");
    }

    @Test
    void furnaceSmeltsCobbledStoneIntoItsOwnStone() {
        ItemStack cobble = with(item("nbtcompat:cobbled_stone"), ModDataComponents.STONE.get(), "granite");
        // The STONE stamp decides the result: granite cobble smelts to the vanilla granite block,
        // and no components are checked on it.
        assertStamped(craft("cobbled_stone_smelting", new SingleRecipeInput(cobble)), "minecraft:granite", 1);
        cobble = with(item("nbtcompat:cobbled_stone"), ModDataComponents.STONE.get(), "andesite");
        assertStamped(craft("cobbled_stone_smelting", new SingleRecipeInput(cobble)), "minecraft:andesite", 1);
        // 200 ticks of cooking time.
        assertEquals(200, ((SmeltingRecipe) recipes.byKey(nbt("cobbled_stone_smelting")).orElseThrow().value()).getCookingTime());
        // Vanilla cobblestone carries no STONE stamp and is refused.
        assertFalse(fits("cobbled_stone_smelting", new SingleRecipeInput(item("minecraft:cobblestone"))));
    }

    @Test
    void stoneShapesKeepTheStoneOfTheCobble() {
        ItemStack granite = with(item("nbtcompat:cobbled_stone"), ModDataComponents.STONE.get(), "granite");
        // Six stamped cobbles in a stair shape give four stairs, and three in a row give six
        // slabs; each keeps the cobble's stone.
        assertStamped(craft("cobbled_stone_stairs", grid(3, granite, E, E, granite, granite, E, granite, granite, granite)),
                "nbtcompat:cobbled_stone_stairs", 4, ModDataComponents.STONE.get(), "minecraft:granite");
        ItemStack diorite = with(item("nbtcompat:cobbled_stone"), ModDataComponents.STONE.get(), "diorite");
        assertStamped(craft("cobbled_stone_slab", grid(3, diorite, diorite, diorite)),
                "nbtcompat:cobbled_stone_slab", 6, ModDataComponents.STONE.get(), "minecraft:diorite");
        ItemStack cobblestone = item("minecraft:cobblestone");
        // Vanilla cobblestone lacks the stamp, so the slab recipe refuses it.
        assertFalse(fits("cobbled_stone_slab", grid(3, cobblestone, cobblestone, cobblestone)));
    }

    @Test
    void stonecutterCutsChippedKindsOfAnyStone() {
        // A vanilla granite block cuts into chipped stone stamped with minecraft:granite and the
        // recipe's own kind.
        assertStamped(craft("chipped_stone/stone_mini_tiles", new SingleRecipeInput(item("minecraft:granite"))),
                "nbtcompat:chipped_stone", 1, ModDataComponents.STONE.get(), "minecraft:granite",
                ModDataComponents.CHIPPED_KIND.get(), "stone_mini_tiles");
        ItemStack chipped = with(item("nbtcompat:chipped_stone"), ModDataComponents.STONE.get(), "diorite");
        // Stone already chipped as one kind cuts into another kind and keeps its stone.
        chipped.set(ModDataComponents.CHIPPED_KIND.get(), "carved_stone");
        assertStamped(craft("chipped_stone/stone_scales", new SingleRecipeInput(chipped)), "nbtcompat:chipped_stone", 1,
                ModDataComponents.STONE.get(), "minecraft:diorite", ModDataComponents.CHIPPED_KIND.get(), "stone_scales");
        assertFalse(fits("chipped_stone/stone_scales", new SingleRecipeInput(item("minecraft:spruce_planks"))));
    }

    @Test
    void roofTakesItsSourceFromTheStamp() {
        ItemStack stick = item("minecraft:stick");
        ItemStack log = item("minecraft:spruce_log");
        // The roof's SOURCE names its material: a spruce log gives its own id and no dye.
        assertStamped(craft("roof/roof", grid(3, log, E, E, stick, log, E, stick, stick, log)), "nbtcompat:roof", 4,
                ModDataComponents.SOURCE.get(), "minecraft:spruce_log", ModDataComponents.DYE.get(), null);
        ItemStack dyed = dyedPlanks("birch", "red");
        // Dyed birch planks give SOURCE minecraft:birch_planks plus their dye. The source names
        // the plain planks, not the dyed_planks item.
        assertStamped(craft("roof/top_roof", grid(3, E, dyed, E, dyed, stick, dyed)), "nbtcompat:top_roof", 4,
                ModDataComponents.SOURCE.get(), "minecraft:birch_planks", ModDataComponents.DYE.get(), "minecraft:red");
        ItemStack tile = with(item("nbtcompat:roof_block"), ModDataComponents.DYE.get(), "blue");
        // Dyed roof blocks give SOURCE nbtcompat:roof_tile and pass on the tiles' dye.
        assertStamped(craft("roof/lower_roof", grid(3, tile, E, E, stick, tile, tile)), "nbtcompat:lower_roof", 4,
                ModDataComponents.SOURCE.get(), "nbtcompat:roof_tile", ModDataComponents.DYE.get(), "minecraft:blue");
    }

    @Test
    void roofTilesTakeTheDye() {
        // A roof block and a dye give the block restamped with that dye.
        assertStamped(craft("dyed_roof_tile/roof_block", grid(2, item("nbtcompat:roof_block"), item("minecraft:blue_dye"))),
                "nbtcompat:roof_block", 1, ModDataComponents.DYE.get(), "minecraft:blue");
        ItemStack tileRoof = item("nbtcompat:roof");
        tileRoof.set(ModDataComponents.SOURCE.get(), nbt("roof_tile"));
        // A roof is recoloured only when its SOURCE is roof_tile; the log-sourced roof below is
        // refused.
        assertStamped(craft("dyed_roof_tile/roof", grid(2, tileRoof, item("minecraft:red_dye"))), "nbtcompat:roof", 1,
                ModDataComponents.SOURCE.get(), "nbtcompat:roof_tile", ModDataComponents.DYE.get(), "minecraft:red");
        ItemStack logRoof = with(item("nbtcompat:roof"), ModDataComponents.SOURCE.get(), "spruce_log");
        assertFalse(fits("dyed_roof_tile/roof", grid(2, logRoof, item("minecraft:red_dye"))));
    }

    @Test
    void stonecutterCutsRoofsFromStoneAndBricks() {
        ItemStack cobble = with(item("nbtcompat:cobbled_stone"), ModDataComponents.STONE.get(), "andesite");
        // Stamped cobble cuts into a roof whose SOURCE is vanilla cobblestone and whose STONE is
        // the cobble's. Stone bricks give a roof with no STONE at all.
        assertStamped(craft("roof_stonecutting/roof", new SingleRecipeInput(cobble)), "nbtcompat:roof", 1,
                ModDataComponents.SOURCE.get(), "minecraft:cobblestone", ModDataComponents.STONE.get(), "minecraft:andesite");
        assertStamped(craft("roof_stonecutting/steep_roof", new SingleRecipeInput(item("minecraft:stone_bricks"))),
                "nbtcompat:steep_roof", 1, ModDataComponents.SOURCE.get(), "minecraft:stone_bricks", ModDataComponents.STONE.get(), null);
    }

    @Test
    void guttersAndAwningsTakeOneDye() {
        ItemStack gutter = item("nbtcompat:rain_gutter");
        // Three gutters and one dye give three dyed gutters.
        assertStamped(craft("dyed_gutter/rain_gutter", grid(2, gutter, gutter, gutter, item("minecraft:red_dye"))),
                "nbtcompat:rain_gutter", 3, ModDataComponents.DYE.get(), "minecraft:red");
        // A second dye in the grid is refused.
        assertFalse(fits("dyed_gutter/rain_gutter", grid(3, gutter, item("minecraft:red_dye"), item("minecraft:blue_dye"))));
        ItemStack red = item("minecraft:red_carpet");
        // Two red carpets either side of a white one give one awning dyed red; mismatched outer
        // carpets are refused.
        assertStamped(craft("dyed_awning/carpet", grid(3, red, item("minecraft:white_carpet"), red)),
                "nbtcompat:striped_awning", 1, ModDataComponents.DYE.get(), "minecraft:red");
        assertFalse(fits("dyed_awning/carpet", grid(3, red, item("minecraft:white_carpet"), item("minecraft:blue_carpet"))));
        // A dye restamps an existing awning.
        assertStamped(craft("dyed_awning/recolor", grid(2, item("nbtcompat:striped_awning"), item("minecraft:blue_dye"))),
                "nbtcompat:striped_awning", 1, ModDataComponents.DYE.get(), "minecraft:blue");
    }

    @Test
    void macawGuttersAndAwningsConvertWithTheirColour() {
        ItemStack base = item("mcwroofs:gutter_base_red");
        // Two red Macaw gutter bases give two rain gutters dyed by the item's colour. One blue
        // middle piece gives one downspout.
        assertStamped(craft("convert_gutter/rain_gutter", grid(2, base, base)), "nbtcompat:rain_gutter", 2,
                ModDataComponents.DYE.get(), "minecraft:red");
        assertStamped(craft("convert_gutter/gutter_downspout", grid(1, item("mcwroofs:gutter_middle_blue"))),
                "nbtcompat:gutter_downspout", 1, ModDataComponents.DYE.get(), "minecraft:blue");
        // The rain gutter conversion refuses a middle piece, and the awning conversion refuses two
        // awnings at once.
        assertFalse(fits("convert_gutter/rain_gutter", grid(1, item("mcwroofs:gutter_middle_blue"))));
        assertStamped(craft("convert_awning", grid(1, item("mcwroofs:blue_striped_awning"))), "nbtcompat:striped_awning", 1,
                ModDataComponents.DYE.get(), "minecraft:blue");
        assertFalse(fits("convert_awning", grid(2, item("mcwroofs:blue_striped_awning"), item("mcwroofs:red_striped_awning"))));
    }

    @Test
    void aStackInOneSlotCountsAsOneItem() {
        // Results count slots, not items: three stacked bases beside one more give 2, just as two
        // single bases do.
        ItemStack bases = item("mcwroofs:gutter_base_red").copyWithCount(3);
        assertEquals(2, craft("convert_gutter/rain_gutter", grid(2, bases, item("mcwroofs:gutter_base_red"))).getCount());
        assertEquals(1, craft("convert_awning", grid(1, item("mcwroofs:blue_striped_awning").copyWithCount(4))).getCount());
        ItemStack gutters = item("nbtcompat:rain_gutter").copyWithCount(5);
        // Five stacked gutters with a dye give 1, where three separate gutters gave 3.
        assertEquals(1, craft("dyed_gutter/rain_gutter", grid(2, gutters, item("minecraft:red_dye"))).getCount());
        ItemStack reds = item("minecraft:red_carpet").copyWithCount(6);
        assertEquals(1, craft("dyed_awning/carpet", grid(3, reds, item("minecraft:white_carpet").copyWithCount(3), reds)).getCount());
    }
}
