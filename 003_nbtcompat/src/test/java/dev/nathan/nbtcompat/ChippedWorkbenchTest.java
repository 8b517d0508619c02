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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInLoader;

/** The Chipped workbench recipes added after a recipe reload, through the calls RecipeManagerMixin makes. */
class ChippedWorkbenchTest {
    static final ResourceLocation CARPENTERS_TABLE = ResourceLocation.fromNamespaceAndPath("chipped", "carpenters_table");

    @BeforeAll
    static void boot() throws Exception {
        RecipesTest.boot();
    }

    /** A reload of the mod's data pack followed by what RecipeManagerMixin runs at the end of RecipeManager.apply. */
    static RecipeManager reload(RecipeHolder<?>... chippedOwn) throws Exception {
        RecipeManager manager = new RecipeManager(null);
        manager.apply(StandInLoader.jsonResources("recipe"));
        List<RecipeHolder<?>> all = new ArrayList<>(manager.getRecipes());
        all.addAll(List.of(chippedOwn));
        manager.replaceRecipes(all);
        ChippedLogWorkbench.inject(manager);
        ChippedPlanksWorkbench.inject(manager);
        ChippedStoneWorkbench.inject(manager);
        return manager;
    }

    /** What the workbench offers for a stack under one recipe: every member of the groups holding it. */
    static List<ItemStack> choices(RecipeManager manager, ResourceLocation id, ItemStack stack) {
        ChippedRecipe recipe = (ChippedRecipe) manager.byKey(id).orElseThrow().value();
        return recipe.ingredients().stream().filter(group -> group.test(stack)).flatMap(group -> Arrays.stream(group.getItems())).toList();
    }

    static boolean offers(List<ItemStack> choices, ItemStack expected) {
        return choices.stream().anyMatch(choice -> ItemStack.isSameItemSameComponents(choice, expected));
    }

    static ItemStack stamped(String item, ResourceLocation wood, String kind) {
        ItemStack stack = with(item(item), ModDataComponents.WOOD.get(), wood.getPath());
        if (kind != null) stack.set(ModDataComponents.CHIPPED_KIND.get(), kind);
        return stack;
    }

    @Test
    void logsTurnIntoTheirNailedAndCutLogsAtTheCarpentersTable() throws Exception {
        RecipeManager manager = reload();
        assertTrue(manager.byKey(nbt("nailed_log")).isEmpty());
        assertTrue(manager.byKey(nbt("mixed_log")).isEmpty());
        assertTrue(manager.byKey(nbt("crafting_table")).isPresent());
        List<ItemStack> spruce = choices(manager, ChippedLogWorkbench.RECIPE_ID, item("minecraft:spruce_log"));
        ResourceLocation spruceId = ResourceLocation.withDefaultNamespace("spruce");
        assertTrue(offers(spruce, stamped("nbtcompat:nailed_log", spruceId, null)));
        assertTrue(offers(spruce, stamped("nbtcompat:mixed_log", spruceId, null)));
        assertFalse(offers(spruce, stamped("nbtcompat:nailed_log", ResourceLocation.withDefaultNamespace("birch"), null)));
        assertEquals(spruce.size(), choices(manager, ChippedLogWorkbench.RECIPE_ID, stamped("nbtcompat:damaged_log", spruceId, null)).size());
    }

    @Test
    void planksAndStonesGetEveryChippedKind() throws Exception {
        RecipeManager manager = reload();
        List<ItemStack> birch = choices(manager, ChippedPlanksWorkbench.RECIPE_ID, item("minecraft:birch_planks"));
        assertEquals(39, birch.size());
        assertTrue(offers(birch, stamped("nbtcompat:chipped_planks", ResourceLocation.withDefaultNamespace("birch"), "crated_planks")));
        List<ItemStack> granite = choices(manager, ChippedStoneWorkbench.RECIPE_ID, item("minecraft:granite"));
        ItemStack tiles = with(item("nbtcompat:chipped_stone"), ModDataComponents.STONE.get(), "granite");
        tiles.set(ModDataComponents.CHIPPED_KIND.get(), "stone_mini_tiles");
        assertTrue(offers(granite, tiles));
    }

    @Test
    void planksJoinChippedsOwnCarpentersTable() throws Exception {
        Ingredient own = Ingredient.of(Items.BOOK);
        RecipeManager manager = reload(new RecipeHolder<>(CARPENTERS_TABLE, new ChippedRecipe(List.of(own))));
        ChippedRecipe table = (ChippedRecipe) manager.byKey(CARPENTERS_TABLE).orElseThrow().value();
        assertEquals(own, table.ingredients().getFirst());
        assertTrue(offers(choices(manager, CARPENTERS_TABLE, item("minecraft:spruce_planks")),
                stamped("nbtcompat:chipped_planks", ResourceLocation.withDefaultNamespace("spruce"), "vertical_planks")));
        assertTrue(manager.byKey(ChippedPlanksWorkbench.RECIPE_ID).isEmpty());
    }
}
