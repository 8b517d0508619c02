/*
 * Boots the mod once on the client side, then checks that its registry entries, its wood, dye and
 * stone indexes and its main creative tab are in place. All three tests read the registries filled
 * by that single boot, and none of them registers anything itself. nbt builds the nbtcompat ids
 * used for every lookup. reload feeds a recipe map through RecipeManager.apply, with a new
 * ClassPathResourceManager and the inactive profiler.
 */
package dev.nathan.nbtcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nathan.nbtcompat.block.VariantCraftingTableBlock;
import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.wood.WoodIndex;
import com.google.gson.JsonElement;
import java.util.Collection;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInLoader;

/** The mod started by the stand-in host as NeoForge starts it. */
class StartTest {
    /**
     * Turns a bare path into an nbtcompat id, so "crafting_table" becomes
     * nbtcompat:crafting_table.
     */
    static ResourceLocation nbt(String path) {
        return ResourceLocation.fromNamespaceAndPath("nbtcompat", path);
    }

    /** A recipe reload, as the server runs it when its data packs load. */
    static void reload(RecipeManager manager, Map<ResourceLocation, JsonElement> recipes) {
        manager.apply(recipes, new ClassPathResourceManager(), InactiveProfiler.INSTANCE);
    }

    @BeforeAll
    static void boot() throws Exception {
        // @BeforeAll runs this once before any test in the class, so a failed boot fails every
        // test here.
        StandInLoader.boot(Dist.CLIENT);
    }

    @Test
    void registersFillAtStart() {
        // The entry under crafting_table must be the mod's own block class, not just some block.
        assertInstanceOf(VariantCraftingTableBlock.class, BuiltInRegistries.BLOCK.get(nbt("crafting_table")));
        // The item under striped_awning must be the very instance that the mod's holder resolves
        // to.
        assertEquals(ModBlocks.STRIPED_AWNING_ITEM.get(), BuiltInRegistries.ITEM.get(nbt("striped_awning")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(nbt("gutter")));
        assertTrue(BuiltInRegistries.RECIPE_SERIALIZER.containsKey(nbt("convert_awning")));
        assertTrue(BuiltInRegistries.FEATURE.containsKey(nbt("stone_gravel_patch")));
    }

    @Test
    void indexesAreBuiltFromTheGameRegistries() {
        assertTrue(WoodIndex.find(ResourceLocation.withDefaultNamespace("spruce")).isPresent());
        // Sixteen is the number of vanilla dye colours, so the index must hold exactly one entry
        // per colour.
        assertEquals(16, DyeIndex.all().size());
        assertTrue(StoneIndex.get(ResourceLocation.withDefaultNamespace("granite")).isPresent());
    }

    @Test
    void creativeTabListsStampedVariants() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(nbt("main"));
        // The display items are filled only by buildContents, so it has to run before
        // getDisplayItems is read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        Collection<ItemStack> items = tab.getDisplayItems();
        // The tab must list a crafting table stamped with birch as its WOOD component, not only
        // the bare item.
        assertTrue(items.stream().anyMatch(s -> s.is(ModBlocks.CRAFTING_TABLE_ITEM.get())
                && ResourceLocation.withDefaultNamespace("birch").equals(s.get(ModDataComponents.WOOD.get()))));
        // The gutter must also appear with no DYE component at all, which is its undyed form.
        assertTrue(items.stream().anyMatch(s -> s.is(ModBlocks.RAIN_GUTTER_ITEM.get()) && !s.has(ModDataComponents.DYE.get())));
    }
}
