/*
 * Checks the Chipped workbench recipes that give this mod's stamped logs, planks and stones as
 * choices. choices reproduces what a workbench offers for one stack: every item of every
 * ingredient group that accepts it. offers then compares by item and components, so a stamp with
 * the wrong wood or kind counts as a different choice. The last test builds its own manager
 * holding a Chipped carpenters_table recipe, to show that planks are added to that existing recipe
 * instead of a separate one.
 */
package dev.nathan.nbtcompat;

import static dev.nathan.nbtcompat.RecipesTest.item;
import static dev.nathan.nbtcompat.RecipesTest.with;
import static dev.nathan.nbtcompat.StartTest.nbt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nathan.nbtcompat.chipped.ChippedLogWorkbench;
import dev.nathan.nbtcompat.chipped.ChippedPlanksWorkbench;
import dev.nathan.nbtcompat.chipped.ChippedStoneWorkbench;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import earth.terrarium.chipped.common.recipes.ChippedRecipe;
import java.util.Arrays;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInLoader;

/** The Chipped workbench recipes that RecipeManagerMixin adds at the end of every recipe reload. */
class ChippedWorkbenchTest {
    /**
     * Id of Chipped's own carpenter's table recipe; the injection test creates it by hand.
     */
    static final ResourceLocation CARPENTERS_TABLE = ResourceLocation.fromNamespaceAndPath("chipped", "carpenters_table");
    static RecipeManager manager;

    @BeforeAll
    static void boot() throws Exception {
        RecipesTest.boot();
        // This manager comes from the booted client-side server, not from RecipesTest. reload
        // fills it from the JSON recipe resources, which is the step that brings the workbench
        // recipes in.
        manager = StandInLoader.boot(Dist.CLIENT).server().getRecipeManager();
        StartTest.reload(manager, StandInLoader.jsonResources("recipe"));
    }

    /** What the workbench offers for a stack under one recipe: every member of the groups holding it. */
    static List<ItemStack> choices(RecipeManager manager, ResourceLocation id, ItemStack stack) {
        ChippedRecipe recipe = (ChippedRecipe) manager.byKey(id).orElseThrow().value();
        // A stack accepted by two groups contributes the items of both, and duplicates are kept,
        // so list sizes count group entries rather than distinct items.
        return recipe.ingredients().stream().filter(group -> group.test(stack)).flatMap(group -> Arrays.stream(group.getItems())).toList();
    }

    static boolean offers(List<ItemStack> choices, ItemStack expected) {
        return choices.stream().anyMatch(choice -> ItemStack.isSameItemSameComponents(choice, expected));
    }

    static ItemStack stamped(String item, ResourceLocation wood, String kind) {
        // Only the path of the wood id is handed to with, e.g. "spruce" for minecraft:spruce. A
        // null kind leaves CHIPPED_KIND unset.
        ItemStack stack = with(item(item), ModDataComponents.WOOD.get(), wood.getPath());
        if (kind != null) stack.set(ModDataComponents.CHIPPED_KIND.get(), kind);
        return stack;
    }

    @Test
    void logsTurnIntoTheirNailedAndCutLogsAtTheCarpentersTable() {
        // Expects no crafting recipe for nailed or mixed logs. The crafting_table check proves the
        // manager did load the mod's recipes, so the two empty results aren't just an empty
        // manager.
        assertTrue(manager.byKey(nbt("nailed_log")).isEmpty());
        assertTrue(manager.byKey(nbt("mixed_log")).isEmpty());
        assertTrue(manager.byKey(nbt("crafting_table")).isPresent());
        List<ItemStack> spruce = choices(manager, ChippedLogWorkbench.RECIPE_ID, item("minecraft:spruce_log"));
        ResourceLocation spruceId = ResourceLocation.withDefaultNamespace("spruce");
        assertTrue(offers(spruce, stamped("nbtcompat:nailed_log", spruceId, null)));
        assertTrue(offers(spruce, stamped("nbtcompat:mixed_log", spruceId, null)));
        assertFalse(offers(spruce, stamped("nbtcompat:nailed_log", ResourceLocation.withDefaultNamespace("birch"), null)));
        // A spruce-stamped damaged log must open as many choices as a vanilla spruce log, so the
        // two are expected to reach groups of the same size.
        assertEquals(spruce.size(), choices(manager, ChippedLogWorkbench.RECIPE_ID, stamped("nbtcompat:damaged_log", spruceId, null)).size());
    }

    @Test
    void planksAndStonesGetEveryChippedKind() {
        List<ItemStack> birch = choices(manager, ChippedPlanksWorkbench.RECIPE_ID, item("minecraft:birch_planks"));
        // The exact count pins how many entries birch planks get; adding or removing a chipped
        // kind changes it.
        assertEquals(39, birch.size());
        assertTrue(offers(birch, stamped("nbtcompat:chipped_planks", ResourceLocation.withDefaultNamespace("birch"), "crated_planks")));
        List<ItemStack> granite = choices(manager, ChippedStoneWorkbench.RECIPE_ID, item("minecraft:granite"));
        // Stone stamps use STONE with the stone's path, paired with a CHIPPED_KIND such as
        // stone_mini_tiles.
        ItemStack tiles = with(item("nbtcompat:chipped_stone"), ModDataComponents.STONE.get(), "granite");
        tiles.set(ModDataComponents.CHIPPED_KIND.get(), "stone_mini_tiles");
        assertTrue(offers(granite, tiles));
    }

    @Test
    void planksJoinChippedsOwnCarpentersTable() {
        Ingredient own = Ingredient.of(Items.BOOK);
        // A bare manager built with null and filled by replaceRecipes, so inject runs on it
        // directly without a reload.
        RecipeManager manager = new RecipeManager(null);
        manager.replaceRecipes(List.of(new RecipeHolder<>(CARPENTERS_TABLE, new ChippedRecipe(List.of(own)))));
        ChippedPlanksWorkbench.inject(manager);
        ChippedRecipe table = (ChippedRecipe) manager.byKey(CARPENTERS_TABLE).orElseThrow().value();
        // The book group is still first, so the planks groups are appended after Chipped's own
        // entries. The final check shows that no standalone planks recipe is registered when the
        // carpenter's table is present.
        assertEquals(own, table.ingredients().getFirst());
        assertTrue(offers(choices(manager, CARPENTERS_TABLE, item("minecraft:spruce_planks")),
                stamped("nbtcompat:chipped_planks", ResourceLocation.withDefaultNamespace("spruce"), "vertical_planks")));
        assertTrue(manager.byKey(ChippedPlanksWorkbench.RECIPE_ID).isEmpty());
    }
}
