/*
 * Exercises the mod's JEI plugin after the client-side boot. Crafting extensions lay out the mod's
 * recipes, and subtype interpreters tell stamped stacks apart. Extra stamped stacks are listed,
 * and per-stone display recipes appear for smelting and for other mods' recipe types. The generic
 * cobbled-stone smelting recipe is hidden. layOut finds a crafting recipe by id, picks the
 * extension whose recipe class matches, and records what that extension hands to the Grid.
 */
package dev.nathan.nbtcompat;

import static dev.nathan.nbtcompat.RecipesTest.item;
import static dev.nathan.nbtcompat.RecipesTest.mc;
import static dev.nathan.nbtcompat.RecipesTest.with;
import static dev.nathan.nbtcompat.StartTest.nbt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.ICraftingCategoryExtension;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInJei;
import standin.StandInLoader;

/** The JEI plugin as the stand-in JEI finds and runs it on the client, over the recipes the booted mod loaded. */
class JeiPluginTest {
    /**
     * Set once in boot and read by every test.
     */
    static StandInJei jei;

    @BeforeAll
    static void boot() throws Exception {
        StandInLoader.boot(Dist.CLIENT);
        jei = StandInJei.get();
    }

    /** What an extension lays into the crafting grid. */
    static final class Grid implements ICraftingGridHelper {
        List<? extends List<?>> inputs;
        List<?> outputs;
        int width;

        @Override
        public <T> void createAndSetInputs(IRecipeLayoutBuilder builder, IIngredientType<T> type, List<List<T>> inputs, int width, int height) {
            // Each call overwrites the last, so each layOut uses a new Grid to keep one recipe's
            // layout.
            this.inputs = inputs;
            this.width = width;
        }

        @Override
        public <T> void createAndSetOutputs(IRecipeLayoutBuilder builder, IIngredientType<T> type, List<T> outputs) {
            this.outputs = outputs;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Grid layOut(String recipeId) {
        // Searches the crafting recipes JEI collected for the id that nbt(recipeId) gives, and
        // throws when no recipe has it.
        RecipeHolder holder = jei.recipes.get(RecipeType.createFromVanilla(net.minecraft.world.item.crafting.RecipeType.CRAFTING)).stream()
                .map(r -> (RecipeHolder) r).filter(r -> r.id().equals(nbt(recipeId))).findFirst().orElseThrow();
        Recipe<?> recipe = holder.value();
        // The first map entry whose key class accepts the recipe wins, so when registrations
        // overlap the map's iteration order decides.
        ICraftingCategoryExtension extension = jei.craftingExtensions.entrySet().stream()
                .filter(e -> e.getKey().isInstance(recipe)).findFirst().orElseThrow().getValue();
        Grid grid = new Grid();
        // The arguments other than the grid helper are null, so only what the extension routes
        // through the helper is recorded.
        extension.setRecipe(holder, null, grid, null);
        // The width the extension reports must equal the width it passed while laying out the
        // inputs.
        assertEquals(extension.getWidth(holder), grid.width);
        return grid;
    }

    /**
     * Casts an untyped list element to ItemStack and reads one resource-location component, which
     * is null when unset.
     */
    static ResourceLocation component(Object stack, net.minecraft.core.component.DataComponentType<ResourceLocation> type) {
        return ((ItemStack) stack).get(type);
    }

    @Test
    void craftingExtensionsLayOutTheModsRecipes() {
        Grid table = layOut("crafting_table");
        assertTrue(table.outputs.stream().anyMatch(o -> mc("spruce").equals(component(o, ModDataComponents.WOOD.get()))));
        Grid planks = layOut("dyed_planks");
        // The dyed-planks layout must offer exactly 16 output stacks.
        assertEquals(16, planks.outputs.size());
        Grid stairs = layOut("dyed_stairs");
        assertTrue(stairs.outputs.stream().allMatch(o -> ((ItemStack) o).is(ModBlocks.DYED_STAIRS_ITEM.get())));
        Grid awning = layOut("dyed_awning/recolor");
        assertEquals(mc("blue"), component(awning.outputs.getFirst(), ModDataComponents.DYE.get()));
        Grid gutter = layOut("dyed_gutter/rain_gutter");
        // The rain-gutter recolor recipe lays out two input slots.
        assertEquals(2, gutter.inputs.size());
    }

    @Test
    void roofOutputsAreStampedFromTheVariantShownInTheGrid() {
        Grid roof = layOut("roof/attic_roof");
        // The attic roof lays out six slots: the first holds the stamp variants and the fifth
        // holds glass.
        assertEquals(6, roof.inputs.size());
        assertTrue(((ItemStack) roof.inputs.get(4).getFirst()).is(BuiltInRegistries.ITEM.get(mc("glass"))));
        List<?> stamps = roof.inputs.getFirst();
        // The outputs line up index by index with the first slot's variants, so output i is
        // stamped from variant i and has a count of 2.
        assertEquals(stamps.size(), roof.outputs.size());
        for (int i = 0; i < stamps.size(); i++) {
            ItemStack stamp = (ItemStack) stamps.get(i);
            ItemStack output = (ItemStack) roof.outputs.get(i);
            assertEquals(2, output.getCount());
            ResourceLocation stampId = BuiltInRegistries.ITEM.getKey(stamp.getItem());
            if (stampId.getNamespace().equals("nbtcompat")) { // dyed planks, roof block and slab pass their dye on
                assertTrue(output.has(ModDataComponents.DYE.get()), output.toString());
            } else {
                // Any stamp from another namespace is copied as the source: a minecraft:spruce_log
                // stamp gives the source minecraft:spruce_log.
                assertEquals(stampId, component(output, ModDataComponents.SOURCE.get()));
            }
        }
    }

    @Test
    void subtypesTellStampedStacksApart() {
        ISubtypeInterpreter<ItemStack> table = jei.subtypes.get(ModBlocks.CRAFTING_TABLE_ITEM.get());
        ItemStack spruce = with(item("nbtcompat:crafting_table"), ModDataComponents.WOOD.get(), "spruce");
        ItemStack birch = with(item("nbtcompat:crafting_table"), ModDataComponents.WOOD.get(), "birch");
        // A different wood gives different subtype data, while a copy of the same stack gives
        // equal data.
        assertNotEquals(table.getSubtypeData(spruce, UidContext.Ingredient), table.getSubtypeData(birch, UidContext.Ingredient));
        assertEquals(table.getSubtypeData(spruce, UidContext.Ingredient), table.getSubtypeData(spruce.copy(), UidContext.Ingredient));
    }

    @Test
    void extraStampedStacksAreListed() {
        List<Object> extra = jei.extraIngredients.get(VanillaTypes.ITEM_STACK);
        assertTrue(extra.stream().anyMatch(s -> ((ItemStack) s).is(ModBlocks.COBBLED_STONE_ITEM.get())
                && mc("granite").equals(component(s, ModDataComponents.STONE.get()))));
        assertTrue(extra.stream().anyMatch(s -> ((ItemStack) s).is(ModBlocks.BOOKSHELF_ITEM.get())
                && mc("birch").equals(component(s, ModDataComponents.WOOD.get()))));
    }

    @Test
    void perStoneDisplayRecipesAreAdded() {
        // Maps the visible smelting recipes by id string; toMap throws if two recipes share an id.
        Map<String, Recipe<?>> smelting = jei.createRecipeLookup(RecipeTypes.SMELTING).get()
                .collect(Collectors.toMap(h -> h.id().toString(), RecipeHolder::value));
        for (String stone : List.of("granite", "diorite")) {
            // The display recipe id is nbtcompat:jei/smelting/ followed by the stone's namespace
            // and path. For granite that is nbtcompat:jei/smelting/minecraft/granite, which must
            // match granite-stamped cobble and yield minecraft:granite.
            Recipe<SingleRecipeInput> recipe = (Recipe<SingleRecipeInput>) (Recipe<?>) smelting.get("nbtcompat:jei/smelting/minecraft/" + stone);
            ItemStack cobble = with(item("nbtcompat:cobbled_stone"), ModDataComponents.STONE.get(), stone);
            assertTrue(recipe.matches(new SingleRecipeInput(cobble), null));
            assertEquals(mc(stone), BuiltInRegistries.ITEM.getKey(recipe.getResultItem(null).getItem()));
        }
        for (String type : List.of("create:milling", "create:crushing", "mekanism:crushing")) {
            // orElseThrow fails the test if JEI does not know the recipe type, and the ids are
            // then checked by their suffix.
            List<String> ids = jei.getRecipeType(ResourceLocation.parse(type)).map(t -> jei.createRecipeLookup(t).get()
                    .map(Object::toString).toList()).orElseThrow();
            assertTrue(ids.stream().anyMatch(id -> id.endsWith("/minecraft/granite")), type + ": " + ids);
        }
    }

    @Test
    void genericSmeltingRecipeIsHidden() {
        // The recipe is present only when hidden recipes are included, and absent from the default
        // lookup on the next line.
        assertTrue(jei.createRecipeLookup(RecipeTypes.SMELTING).includeHidden().get().anyMatch(h -> h.id().equals(nbt("cobbled_stone_smelting"))));
        assertFalse(jei.createRecipeLookup(RecipeTypes.SMELTING).get().anyMatch(h -> h.id().equals(nbt("cobbled_stone_smelting"))));
    }
}
