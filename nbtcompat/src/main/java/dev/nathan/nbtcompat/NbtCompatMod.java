/*
 * Entry point that wires the mod into the loader: the constructor attaches deferred registries and
 * event listeners, and reaches optional integrations only by reflection when their mod is loaded.
 * The wood, metal, dye and stone indexes are rebuilt in common setup and again before every server
 * start, when their sizes are logged.
 */
package dev.nathan.nbtcompat;

import dev.nathan.nbtcompat.client.ClientSetup;
import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.metal.MetalIndex;
import dev.nathan.nbtcompat.registry.ModBlockEntities;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModCreativeTabs;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.registry.ModFeatures;
import dev.nathan.nbtcompat.registry.ModRecipes;
import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.stone.StoneLootHandler;
import dev.nathan.nbtcompat.wood.WoodIndex;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(NbtCompatMod.MOD_ID)
public class NbtCompatMod {
    public static final String MOD_ID = "nbtcompat";
    public static final Logger LOGGER = LogManager.getLogger("NbtCompat");

    public NbtCompatMod(IEventBus bus) {
        // Each deferred register must be attached to the mod bus during construction, or its
        // entries never reach the game registries.
        ModDataComponents.DATA_COMPONENTS.register(bus);
        ModBlocks.BLOCKS.register(bus);
        ModBlocks.ITEMS.register(bus);
        ModBlockEntities.BLOCK_ENTITIES.register(bus);
        ModRecipes.RECIPE_SERIALIZERS.register(bus);
        ModFeatures.FEATURES.register(bus);
        ModCreativeTabs.CREATIVE_TABS.register(bus);

        // commonSetup is a mod-bus event; server start and block drops are game events, so they go
        // on NeoForge.EVENT_BUS.
        bus.addListener(this::commonSetup);
        NeoForge.EVENT_BUS.addListener(this::onServerAboutToStart);
        NeoForge.EVENT_BUS.addListener(StoneLootHandler::onBlockDrops);

        // Reached only on the physical client, so a dedicated server never touches ClientSetup.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientSetup.register(bus);
        }

        // Soft-depend on Create: set up casing compat when present.
        if (ModList.get().isLoaded("create")) {
            // Loading the class by name keeps it out of class loading unless the mod is present.
            // An exception thrown inside register arrives as InvocationTargetException, a
            // ReflectiveOperationException, so it is only logged and construction goes on.
            try {
                Class.forName("dev.nathan.nbtcompat.create.CreateCompat")
                        .getMethod("register", IEventBus.class)
                        .invoke(null, bus);
            } catch (ReflectiveOperationException e) {
                LOGGER.warn("Failed to set up Create casing compat", e);
            }
        }
        // Soft-depend on Artisan Worktables: register its recipe serializers
        // when present.
        if (ModList.get().isLoaded("artisanworktables")) {
            try {
                Class.forName("dev.nathan.nbtcompat.artisan.ArtisanCompat")
                        .getMethod("register", IEventBus.class)
                        .invoke(null, bus);
            } catch (ReflectiveOperationException e) {
                LOGGER.warn("Failed to set up Artisan Worktables recipe compat", e);
            }
        }

        // Soft-depend on KubeJS: fire its defineWoods, defineMetals, defineDyes
        // and defineStones events.
        if (ModList.get().isLoaded("kubejs")) {
            // All four posts share one try, so if one lookup or call fails, the later posts are
            // skipped.
            try {
                Class<?> c = Class.forName("dev.nathan.nbtcompat.kubejs.NbtCompatKubeJSPlugin");
                c.getMethod("postDefineWoodsEvent").invoke(null);
                c.getMethod("postDefineMetalsEvent").invoke(null);
                c.getMethod("postDefineDyesEvent").invoke(null);
                c.getMethod("postDefineStonesEvent").invoke(null);
            } catch (ReflectiveOperationException e) {
                LOGGER.warn("Failed posting NbtCompat KubeJS defineWoods/defineMetals/defineDyes/defineStones events", e);
            }
        }

        LOGGER.info("NBT Compat loaded (sparse registry + NBT wood/stone variants)");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the rebuilds on the main thread after the parallel setup phase, not
        // alongside other mods' setup.
        event.enqueueWork(() -> {
            WoodIndex.rebuild();
            MetalIndex.rebuild();
            DyeIndex.rebuild();
            StoneIndex.rebuild();
        });
    }

    /**
     * Repeats the rebuild in the same order, so each server start begins with fresh indexes.
     */
    private void onServerAboutToStart(ServerAboutToStartEvent event) {
        WoodIndex.rebuild();
        MetalIndex.rebuild();
        DyeIndex.rebuild();
        StoneIndex.rebuild();
        // The last argument joins the sorted wood ids with ", ", or is empty when no wood is
        // indexed; for b:y and a:x it prints "a:x, b:y".
        LOGGER.info("Wood index: {} wood(s); metal: {} metal(s); dye: {} dye(s); stone: {} stone(s) [{}]",
                WoodIndex.all().size(), MetalIndex.all().size(), DyeIndex.all().size(), StoneIndex.all().size(),
                WoodIndex.all().stream().map(w -> w.id().toString())
                        .sorted().reduce((a, b) -> a + ", " + b).orElse(""));
    }
}
