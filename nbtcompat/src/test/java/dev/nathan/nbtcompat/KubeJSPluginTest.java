/*
 * Runs the KubeJS plugin's events and binding. Listeners registered on the NbtCompatEvents group
 * play the user's scripts, and each test posts an event or reloads to fire them. The tests then
 * check the wood and dye indexes, the recipe patterns and the loaded recipes. boot captures the
 * default crafting-table and dyed-planks patterns. After each test, the listeners and overrides
 * are cleared, the indexes are rebuilt, those patterns are restored, and the scripts and JSON
 * recipes are reloaded, so no test's changes reach the next one.
 */
package dev.nathan.nbtcompat;

import static dev.nathan.nbtcompat.StartTest.nbt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeOverrides;
import dev.nathan.nbtcompat.kubejs.NbtCompatKubeJSPlugin;
import dev.nathan.nbtcompat.kubejs.NbtCompatKubeJSPlugin.DefineDyesEvent;
import dev.nathan.nbtcompat.kubejs.NbtCompatKubeJSPlugin.DefineRecipesEvent;
import dev.nathan.nbtcompat.kubejs.NbtCompatKubeJSPlugin.DefineWoodsEvent;
import dev.nathan.nbtcompat.kubejs.NbtCompatKubeJSPlugin.NbtCompatBinding;
import dev.nathan.nbtcompat.recipe.ArtisanSpec;
import dev.nathan.nbtcompat.recipe.DyedWoodRecipePattern;
import dev.nathan.nbtcompat.recipe.DyedWoodRecipePatterns;
import dev.nathan.nbtcompat.recipe.WoodRecipePattern;
import dev.nathan.nbtcompat.recipe.WoodRecipePatterns;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodOverrides;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInLoader;

/** The KubeJS plugin as KubeJS loads it; a listener registered here plays the user's script. */
class KubeJSPluginTest {
    private static MinecraftServer server;
    /**
     * Captured in boot before any test reshapes the patterns, and restored after each test.
     */
    private static WoodRecipePattern table;
    private static DyedWoodRecipePattern dyedPlanks;

    @BeforeAll
    static void boot() throws Exception {
        server = StandInLoader.boot(Dist.CLIENT).server();
        table = WoodRecipePatterns.craftingTable();
        dyedPlanks = DyedWoodRecipePatterns.require(DyedWoodRecipePatterns.DYED_PLANKS);
    }

    /** A script's listener on NbtCompatEvents.<event>, found the way scripts find it: by group and event name. */
    @SuppressWarnings("unchecked")
    private static <E extends KubeEvent> void script(String event, Consumer<E> body) {
        // The unchecked cast relies on the caller naming the event whose type E is.
        EventGroup.getGroups().get("NbtCompatEvents").getHandlers().get(event).listen(e -> body.accept((E) e));
    }

    @AfterEach
    void reloadWithoutScripts() throws Exception {
        EventGroup.getGroups().get("NbtCompatEvents").getHandlers().values().forEach(EventHandler::clear);
        // Overrides are cleared before the indexes are rebuilt, so the rebuilt indexes hold no
        // script additions or removals.
        WoodOverrides.clear();
        DyeOverrides.clear();
        WoodIndex.rebuild();
        DyeIndex.rebuild();
        WoodRecipePatterns.set(table);
        DyedWoodRecipePatterns.set(dyedPlanks);
        // Scripts reload first and the recipes after them, so the recipes load with no script
        // listeners left.
        new ScriptManager(ScriptType.SERVER).reload();
        StartTest.reload(server.getRecipeManager(), StandInLoader.jsonResources("recipe"));
    }

    @Test
    void startupDefineWoodsChangesTheIndex() {
        // One listener removes crimson and adds a maple wood whose planks are crimson planks.
        script("defineWoods", (DefineWoodsEvent e) -> e.remove("minecraft:crimson").add("test:maple", "minecraft:crimson_planks", "Maple"));
        NbtCompatKubeJSPlugin.postDefineWoodsEvent(); // what NbtCompatMod's constructor calls at startup
        // The index only shows the overrides after a rebuild that follows the post.
        WoodIndex.rebuild();
        assertEquals(Blocks.CRIMSON_PLANKS, WoodIndex.find(ResourceLocation.parse("test:maple")).orElseThrow().planks());
        assertTrue(WoodIndex.find(ResourceLocation.parse("minecraft:crimson")).isEmpty());
    }

    @Test
    void bindingDefinesAtOnce() throws Exception {
        ScriptManager scripts = new ScriptManager(ScriptType.SERVER);
        scripts.reload();
        Consumer<DefineDyesEvent> body = e -> e.add("test:teal", "minecraft:cyan_dye", "#2FA39A", "Teal");
        ((Class<?>) scripts.bindings.get("NbtCompat")).getMethod("defineDyes", Consumer.class).invoke(null, body);
        assertEquals(0x2FA39A, DyeIndex.find(ResourceLocation.parse("test:teal")).orElseThrow().rgb());
    }

    @Test
    void defineRecipesReshapesTheRecipeLoadedFromJson() throws Exception {
        script("defineRecipes", (DefineRecipesEvent e) -> {
            // A one-row "PPP" pattern means three planks in a 3×1 grid match, while four planks in
            // a 2×2 grid do not.
            e.craftingTable().shaped(List.of("PPP"), Map.of("P", "wood:planks"));
            // Sets an artisan table and a stick tool with a damage of 2 on the dyed-planks
            // pattern.
            e.dyedPlanks().artisan("artisanworktables:carpenter").tool("minecraft:stick", 2);
        });
        RecipeManager recipes = server.getRecipeManager();
        // The reload fires defineRecipes, so the recipe built from JSON takes on the script's
        // shape.
        StartTest.reload(recipes, StandInLoader.jsonResources("recipe"));
        CraftingRecipe recipe = (CraftingRecipe) recipes.byKey(nbt("crafting_table")).orElseThrow().value();
        ItemStack spruce = new ItemStack(Blocks.SPRUCE_PLANKS);
        CraftingInput row = CraftingInput.of(3, 1, Collections.nCopies(3, spruce));
        assertTrue(recipe.matches(row, server.overworld()));
        assertFalse(recipe.matches(CraftingInput.of(2, 2, Collections.nCopies(4, spruce)), server.overworld()));
        // Assembling from spruce planks stamps the wood minecraft:spruce, because parse with no
        // namespace gives minecraft.
        assertEquals(ResourceLocation.parse("spruce"), recipe.assemble(row, null).get(ModDataComponents.WOOD.get()));
        ArtisanSpec artisan = DyedWoodRecipePatterns.require(DyedWoodRecipePatterns.DYED_PLANKS).artisan();
        assertEquals("artisanworktables:carpenter", artisan.tableId());
        assertEquals(2, artisan.tools().getFirst().damage());
    }

    @Test
    void removeCraftingDropsTheJsonRecipeBeforeItLoads() throws Exception {
        // removeCrafting drops the JSON recipe and also turns crafting off on the pattern, as the
        // last check shows.
        script("defineRecipes", (DefineRecipesEvent e) -> e.removeCrafting("nbtcompat:crafting_table"));
        StartTest.reload(server.getRecipeManager(), StandInLoader.jsonResources("recipe"));
        assertTrue(server.getRecipeManager().byKey(nbt("crafting_table")).isEmpty());
        assertFalse(WoodRecipePatterns.require(WoodRecipePatterns.CRAFTING_TABLE).craftingEnabled());
    }

    @Test
    void bindingRemoveCraftingOutlastsTheScriptLoad() throws Exception {
        // The binding call comes before the script reload, and its removal still holds once the
        // recipes load.
        NbtCompatBinding.defineRecipes(e -> e.removeCrafting("nbtcompat:crafting_table"));
        new ScriptManager(ScriptType.SERVER).reload();
        StartTest.reload(server.getRecipeManager(), StandInLoader.jsonResources("recipe"));
        assertTrue(server.getRecipeManager().byKey(nbt("crafting_table")).isEmpty());
    }

    @Test
    void unknownIdsAreRejected() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        ((SimpleLogger) NbtCompatMod.LOGGER).setStream(new PrintStream(log, true));
        try {
            NbtCompatBinding.defineWoods(e -> e.add("test:ghost", "test:ghost_planks"));
        } finally {
            ((SimpleLogger) NbtCompatMod.LOGGER).setStream(System.err);
        }
        assertTrue(log.toString().contains("unknown planks block test:ghost_planks"), log.toString());
        // An unknown planks block is logged, not thrown, and adds nothing; an unknown item in a
        // recipe key throws IllegalArgumentException instead.
        assertTrue(WoodOverrides.additions().isEmpty());
        IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, () -> NbtCompatBinding.defineRecipes(
                e -> e.craftingTable().shaped(List.of("G"), Map.of("G", "test:ghost"))));
        assertEquals("Unknown item test:ghost", thrown.getMessage());
    }
}
