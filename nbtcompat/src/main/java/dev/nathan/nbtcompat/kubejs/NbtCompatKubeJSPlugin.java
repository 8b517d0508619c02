/*
 * Connects KubeJS scripts to the mod's wood, metal, dye and stone override stores and to its wood
 * and dyed-wood recipe pattern tables. The four startup events and the matching NbtCompat binding
 * methods share one flow: each call validates ids against the built-in registries and writes to an
 * override store, and a flush afterwards rebuilds the matching index once. Recipe definitions
 * follow a different path. Binding calls made while server scripts load are stored in
 * loadingRecipeDefinitions and promoted to scriptRecipeDefinitions in afterScriptsLoaded. On each
 * recipe load they are replayed together with the defineRecipes event, and the queued crafting
 * recipe ids are then dropped from the recipe map.
 */
package dev.nathan.nbtcompat.kubejs;

import com.google.gson.JsonElement;

import dev.latvian.mods.kubejs.core.RecipeManagerKJS;
import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.event.EventResult;
import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;
import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeOverrides;
import dev.nathan.nbtcompat.metal.MetalIndex;
import dev.nathan.nbtcompat.metal.MetalOverrides;
import dev.nathan.nbtcompat.recipe.ArtisanSpec;
import dev.nathan.nbtcompat.recipe.ArtisanToolRequirement;
import dev.nathan.nbtcompat.recipe.DyedWoodRecipeKey;
import dev.nathan.nbtcompat.recipe.DyedWoodRecipePattern;
import dev.nathan.nbtcompat.recipe.DyedWoodRecipePatterns;
import dev.nathan.nbtcompat.recipe.PendingRecipeRemovals;
import dev.nathan.nbtcompat.recipe.WoodRecipeKey;
import dev.nathan.nbtcompat.recipe.WoodRecipePattern;
import dev.nathan.nbtcompat.recipe.WoodRecipePatterns;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.stone.StoneOverrides;
import dev.nathan.nbtcompat.wood.ChippedPlanksKinds;
import dev.nathan.nbtcompat.wood.WoodChildResolver;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodOverrides;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/** Registers {@code NbtCompatEvents} hooks and the {@code NbtCompat} binding. */
public class NbtCompatKubeJSPlugin implements KubeJSPlugin {
    /**
     * Scripts reach these handlers as NbtCompatEvents.<name>. The woods, metals, dyes and stones
     * handlers are startup handlers, so only startup scripts can listen to them.
     */
    public static final EventGroup GROUP = EventGroup.of("NbtCompatEvents");
    public static final EventHandler DEFINE_WOODS = GROUP.startup("defineWoods", () -> DefineWoodsEvent.class);
    public static final EventHandler DEFINE_METALS = GROUP.startup("defineMetals", () -> DefineMetalsEvent.class);
    public static final EventHandler DEFINE_DYES = GROUP.startup("defineDyes", () -> DefineDyesEvent.class);
    public static final EventHandler DEFINE_STONES = GROUP.startup("defineStones", () -> DefineStonesEvent.class);
    /**
     * This is the only server handler in the group. It is posted twice: once after server scripts
     * finish loading, and again inside every beforeRecipeLoading, so its listeners run on each
     * recipe reload.
     */
    public static final EventHandler DEFINE_RECIPES = GROUP.server("defineRecipes", () -> DefineRecipesEvent.class);

    /** Binding defineRecipes calls made during the server script load in progress. */
    private static final List<Consumer<DefineRecipesEvent>> loadingRecipeDefinitions = new ArrayList<>();
    /** Binding defineRecipes calls from the last completed server script load. */
    private static volatile List<Consumer<DefineRecipesEvent>> scriptRecipeDefinitions = List.of();

    @Override
    public void registerEvents(EventGroupRegistry registry) {
        // Without this registration, the group and its five handlers are invisible to scripts, and
        // NbtCompatEvents.* listeners have nothing to bind to.
        registry.register(GROUP);
    }

    @Override
    public void registerBindings(BindingRegistry registry) {
        // The binding exposes the static methods of NbtCompatBinding to scripts as
        // NbtCompat.defineWoods(...) and so on. The binding versions run the configurator
        // immediately instead of waiting for an event post.
        registry.add("NbtCompat", NbtCompatBinding.class);
    }

    public static void postDefineWoodsEvent() {
        // The event's afterPosted runs flush once all listeners have run, so WoodIndex is rebuilt
        // at most once per post, and only if a listener changed something.
        DEFINE_WOODS.post(new DefineWoodsEvent());
    }

    public static void postDefineMetalsEvent() {
        DEFINE_METALS.post(new DefineMetalsEvent());
    }

    public static void postDefineDyesEvent() {
        DEFINE_DYES.post(new DefineDyesEvent());
    }

    public static void postDefineStonesEvent() {
        DEFINE_STONES.post(new DefineStonesEvent());
    }

    @Override
    public void afterScriptsLoaded(ScriptManager manager) {
        // Only server scripts are handled, because defineRecipes is a server handler and binding
        // recipe calls are only collected from server script loads. Startup and client loads pass
        // through untouched.
        if (manager.scriptType == ScriptType.SERVER) {
            // List.copyOf takes an immutable snapshot before the next line clears the loading
            // list. Publishing it through the volatile field means beforeRecipeLoading sees either
            // the old or the new complete list, never a partly filled one.
            scriptRecipeDefinitions = List.copyOf(loadingRecipeDefinitions);
            // Emptying the loading list makes the next script reload start from zero. Without
            // this, definitions from earlier loads would pile up and be replayed once per past
            // load.
            loadingRecipeDefinitions.clear();
            // Listeners run here right after loading so their edits apply before any recipe load.
            // The log records whether any script actually subscribed.
            DEFINE_RECIPES.post(new DefineRecipesEvent());
            NbtCompatMod.LOGGER.info("Posted NbtCompatEvents.defineRecipes (listeners={})", DEFINE_RECIPES.hasListeners());
        }
    }

    @Override
    public void beforeRecipeLoading(
            RecipesKubeEvent event,
            RecipeManagerKJS recipeManager,
            Map<ResourceLocation, JsonElement> recipes) {
        // Clearing first drops removals queued by an earlier load, so an id taken out of the
        // scripts is no longer removed after a reload. Each recipe load replays the binding
        // definitions in script order, then posts defineRecipes again, so the queue is rebuilt
        // from the current scripts before any ids are removed.
        PendingRecipeRemovals.clear();
        // Each stored configurator gets its own fresh event and is flushed right away. Its
        // builders are therefore applied in the same script order in which the binding calls were
        // first made.
        for (Consumer<DefineRecipesEvent> definition : scriptRecipeDefinitions) {
            DefineRecipesEvent replayed = new DefineRecipesEvent();
            definition.accept(replayed);
            replayed.flush();
        }
        // The event listeners run after all binding replays. When both touch the same endpoint,
        // the listener's builders are applied last.
        DEFINE_RECIPES.post(new DefineRecipesEvent());
        // Map.remove returns null for ids that are not in this load's recipe map. Such ids are
        // skipped silently, and only real removals are logged.
        for (ResourceLocation id : PendingRecipeRemovals.craftingSnapshot()) {
            if (recipes.remove(id) != null) {
                NbtCompatMod.LOGGER.info("Removed stock crafting recipe {}", id);
            }
        }
    }

    /** Global {@code NbtCompat.*()} helper. */
    public static final class NbtCompatBinding {
        /**
         * The private constructor keeps the class as a holder of static methods only; scripts call
         * it through the binding.
         */
        private NbtCompatBinding() {}

        public static void defineWoods(Consumer<DefineWoodsEvent> configurator) {
            // Unlike defineRecipes, this call is not recorded. It takes effect once, at call time,
            // and the flush rebuilds WoodIndex only if the configurator changed something.
            DefineWoodsEvent event = new DefineWoodsEvent();
            configurator.accept(event);
            event.flush();
        }

        public static void defineMetals(Consumer<DefineMetalsEvent> configurator) {
            DefineMetalsEvent event = new DefineMetalsEvent();
            configurator.accept(event);
            event.flush();
        }

        public static void defineDyes(Consumer<DefineDyesEvent> configurator) {
            DefineDyesEvent event = new DefineDyesEvent();
            configurator.accept(event);
            event.flush();
        }

        public static void defineStones(Consumer<DefineStonesEvent> configurator) {
            DefineStonesEvent event = new DefineStonesEvent();
            configurator.accept(event);
            event.flush();
        }

        /**
         * The configurator runs and is flushed now, and is also kept for replay on every later
         * recipe load. If accept throws, the add line is never reached, so a failing configurator
         * is not replayed.
         */
        public static void defineRecipes(Consumer<DefineRecipesEvent> configurator) {
            DefineRecipesEvent event = new DefineRecipesEvent();
            configurator.accept(event);
            event.flush();
            loadingRecipeDefinitions.add(configurator);
        }
    }

    /** Custom wood families via {@code NbtCompatEvents.defineWoods}. */
    public static class DefineWoodsEvent implements KubeEvent {
        /**
         * Set by clear, add and remove, and reset by flush. flush uses it so an event whose calls
         * all failed validation causes no index rebuild.
         */
        private boolean dirty;

        public DefineWoodsEvent clear() {
            // clear sets dirty unconditionally, so it forces a rebuild even when the store was
            // already empty.
            WoodOverrides.clear();
            dirty = true;
            return this;
        }

        public DefineWoodsEvent add(String id, String planksId) {
            return add(id, planksId, null);
        }

        /**
         * A malformed family or planks id, or a planks id missing from the block registry, is
         * logged and the call returns this unchanged, so script chains keep going. The
         * two-argument overload passes a null jeiName.
         */
        public DefineWoodsEvent add(String id, String planksId, String jeiName) {
            ResourceLocation familyId = parseId(id);
            ResourceLocation planksKey = parseId(planksId);
            if (familyId == null || planksKey == null) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineWoods: invalid id '{}' / '{}'", id, planksId);
                return this;
            }
            if (!BuiltInRegistries.BLOCK.containsKey(planksKey)) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineWoods: unknown planks block {}", planksKey);
                return this;
            }
            WoodOverrides.add(familyId, BuiltInRegistries.BLOCK.get(planksKey), jeiName);
            dirty = true;
            return this;
        }

        public DefineWoodsEvent remove(String id) {
            // An id that parses marks the event dirty even if no family with that id was ever
            // added, so an index rebuild still follows.
            ResourceLocation familyId = parseId(id);
            if (familyId != null) {
                WoodOverrides.remove(familyId);
                dirty = true;
            }
            return this;
        }

        @Override
        public void afterPosted(EventResult result) {
            // afterPosted is the event-path counterpart of the binding's explicit flush; both end
            // in the same single rebuild.
            flush();
        }

        void flush() {
            // Clearing dirty after the rebuild makes a second flush a no-op, so calling flush from
            // both afterPosted and elsewhere never rebuilds twice.
            if (dirty) {
                WoodIndex.rebuild();
                dirty = false;
            }
        }
    }

    /** Custom metal families via {@code NbtCompatEvents.defineMetals}. */
    public static class DefineMetalsEvent implements KubeEvent {
        private boolean dirty;

        public DefineMetalsEvent clear() {
            MetalOverrides.clear();
            dirty = true;
            return this;
        }

        public DefineMetalsEvent add(String id, String ingotId) {
            return add(id, ingotId, null, null, null);
        }

        /**
         * The options map reads "ingot" first and falls back to "item"; "block", "nugget" and
         * "name" are optional. For example, {item: 'x:bronze_ingot', nugget: ''} gives ingot
         * x:bronze_ingot and a null nugget, because stringOpt treats empty text as absent.
         */
        public DefineMetalsEvent add(String id, Map<?, ?> options) {
            if (options == null) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineMetals: null options for {}", id);
                return this;
            }
            String ingotId = stringOpt(options, "ingot");
            if (ingotId == null) {
                ingotId = stringOpt(options, "item");
            }
            if (ingotId == null) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineMetals: missing ingot for {}", id);
                return this;
            }
            return add(
                    id,
                    ingotId,
                    stringOpt(options, "block"),
                    stringOpt(options, "nugget"),
                    stringOpt(options, "name"));
        }

        public DefineMetalsEvent add(String id, String ingotId, String blockId) {
            return add(id, ingotId, blockId, null, null);
        }

        public DefineMetalsEvent add(String id, String ingotId, String blockId, String nuggetId) {
            return add(id, ingotId, blockId, nuggetId, null);
        }

        /**
         * Only the family id and the ingot are strict: either one failing rejects the whole entry.
         * Block and nugget failures are logged by resolveOptionalItem and stored as null, so the
         * metal is still added without them.
         */
        public DefineMetalsEvent add(
                String id,
                String ingotId,
                @Nullable String blockId,
                @Nullable String nuggetId,
                @Nullable String jeiName) {
            ResourceLocation familyId = parseId(id);
            ResourceLocation ingotKey = parseId(ingotId);
            if (familyId == null || ingotKey == null) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineMetals: invalid id '{}' / '{}'", id, ingotId);
                return this;
            }
            if (!BuiltInRegistries.ITEM.containsKey(ingotKey)) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineMetals: unknown ingot item {}", ingotKey);
                return this;
            }
            MetalOverrides.add(
                    familyId,
                    BuiltInRegistries.ITEM.get(ingotKey),
                    resolveOptionalItem(blockId, "block"),
                    resolveOptionalItem(nuggetId, "nugget"),
                    jeiName);
            dirty = true;
            return this;
        }

        public DefineMetalsEvent remove(String id) {
            ResourceLocation familyId = parseId(id);
            if (familyId != null) {
                MetalOverrides.remove(familyId);
                dirty = true;
            }
            return this;
        }

        @Nullable
        private static Item resolveOptionalItem(@Nullable String raw, String slot) {
            if (raw == null || raw.isBlank()) {
                return null;
            }
            ResourceLocation key = NbtCompatKubeJSPlugin.parseId(raw);
            if (key == null) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineMetals: invalid {} id '{}'", slot, raw);
                return null;
            }
            if (!BuiltInRegistries.ITEM.containsKey(key)) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineMetals: unknown {} item {}", slot, key);
                return null;
            }
            return BuiltInRegistries.ITEM.get(key);
        }

        @Nullable
        private static String stringOpt(Map<?, ?> map, String key) {
            Object raw = map.get(key);
            if (raw == null) {
                return null;
            }
            String value = String.valueOf(raw).trim();
            return value.isEmpty() || "null".equals(value) ? null : value;
        }

        @Override
        public void afterPosted(EventResult result) {
            flush();
        }

        void flush() {
            if (dirty) {
                MetalIndex.rebuild();
                dirty = false;
            }
        }
    }

    /** Custom dyes via {@code NbtCompatEvents.defineDyes}. */
    public static class DefineDyesEvent implements KubeEvent {
        private boolean dirty;

        public DefineDyesEvent clear() {
            DyeOverrides.clear();
            dirty = true;
            return this;
        }

        public DefineDyesEvent add(String id, String dyeItemId, Object color) {
            return add(id, dyeItemId, color, null);
        }

        /**
         * The dye item is read from "dye" or else "item", and the color from "color" or else
         * "rgb"; a missing item or color rejects the entry. The raw color object is passed through
         * unconverted for parseColor to interpret.
         */
        public DefineDyesEvent add(String id, Map<?, ?> options) {
            if (options == null) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineDyes: null options for {}", id);
                return this;
            }
            String dyeId = stringOpt(options, "dye");
            if (dyeId == null) {
                dyeId = stringOpt(options, "item");
            }
            if (dyeId == null) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineDyes: missing dye item for {}", id);
                return this;
            }
            Object color = options.get("color");
            if (color == null) {
                color = options.get("rgb");
            }
            if (color == null) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineDyes: missing color for {}", id);
                return this;
            }
            String jeiName = stringOpt(options, "name");
            return add(id, dyeId, color, jeiName);
        }

        /**
         * Checks run in a fixed order: id syntax, then dye item registration, then color. An
         * unparseable color therefore rejects an entry whose ids were valid. The last argument
         * passed to DyeOverrides.add is always null on this path.
         */
        public DefineDyesEvent add(String id, String dyeItemId, Object color, @Nullable String jeiName) {
            ResourceLocation familyId = parseId(id);
            ResourceLocation dyeKey = parseId(dyeItemId);
            if (familyId == null || dyeKey == null) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineDyes: invalid id '{}' / '{}'", id, dyeItemId);
                return this;
            }
            if (!BuiltInRegistries.ITEM.containsKey(dyeKey)) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineDyes: unknown dye item {}", dyeKey);
                return this;
            }
            Integer rgb = parseColor(color);
            if (rgb == null) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineDyes: invalid color {} for {}", color, id);
                return this;
            }
            DyeOverrides.add(familyId, BuiltInRegistries.ITEM.get(dyeKey), rgb, jeiName, null);
            dirty = true;
            return this;
        }

        public DefineDyesEvent remove(String id) {
            ResourceLocation familyId = parseId(id);
            if (familyId != null) {
                DyeOverrides.remove(familyId);
                dirty = true;
            }
            return this;
        }

        @Nullable
        private static Integer parseColor(Object color) {
            if (color instanceof Number n) {
                return n.intValue() & 0xFFFFFF;
            }
            // Needs at least three elements. Each one is cast to Number and masked to 8 bits, so
            // [255, 128, 0] packs to 0xFF8000 (16744448), and elements beyond the third are
            // ignored. A non-numeric element throws ClassCastException, which is not caught here.
            if (color instanceof List<?> list && list.size() >= 3) {
                int r = ((Number) list.get(0)).intValue() & 0xFF;
                int g = ((Number) list.get(1)).intValue() & 0xFF;
                int b = ((Number) list.get(2)).intValue() & 0xFF;
                return (r << 16) | (g << 8) | b;
            }
            // A leading "#" is stripped first, then a leading "0x" or "0X", so "#FF8000" and
            // "0xff8000" both give 0xFF8000. Parsing as a long and masking keeps only the low 24
            // bits of longer values. Text that is not hexadecimal yields null and the entry is
            // rejected.
            if (color instanceof String hex) {
                String h = hex.trim();
                if (h.startsWith("#")) {
                    h = h.substring(1);
                }
                if (h.startsWith("0x") || h.startsWith("0X")) {
                    h = h.substring(2);
                }
                try {
                    return (int) Long.parseLong(h, 16) & 0xFFFFFF;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            // Any other type, such as a boolean or a list with fewer than three elements, is
            // reported as an invalid color by the caller.
            return null;
        }

        @Nullable
        private static String stringOpt(Map<?, ?> map, String key) {
            Object raw = map.get(key);
            if (raw == null) {
                return null;
            }
            String value = String.valueOf(raw).trim();
            return value.isEmpty() || "null".equals(value) ? null : value;
        }

        @Override
        public void afterPosted(EventResult result) {
            flush();
        }

        void flush() {
            if (dirty) {
                DyeIndex.rebuild();
                dirty = false;
            }
        }
    }

    /** Custom stone sets via {@code NbtCompatEvents.defineStones}. */
    public static class DefineStonesEvent implements KubeEvent {
        private boolean dirty;

        public DefineStonesEvent clear() {
            StoneOverrides.clear();
            dirty = true;
            return this;
        }

        public DefineStonesEvent add(String id, String stoneBlockId) {
            return add(id, stoneBlockId, null);
        }

        public DefineStonesEvent add(String id, String stoneBlockId, @Nullable String jeiName) {
            return add(id, stoneBlockId, jeiName, null, null, null);
        }

        /**
         * Here "block" is the fallback key for the stone block itself, unlike defineMetals, where
         * "block" is the optional storage block. "name", "cobble", "gravel" and "sand" are
         * optional.
         */
        public DefineStonesEvent add(String id, Map<?, ?> options) {
            if (options == null) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineStones: null options for {}", id);
                return this;
            }
            String stoneId = stringOpt(options, "stone");
            if (stoneId == null) {
                stoneId = stringOpt(options, "block");
            }
            if (stoneId == null) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineStones: missing stone block for {}", id);
                return this;
            }
            return add(
                    id,
                    stoneId,
                    stringOpt(options, "name"),
                    stringOpt(options, "cobble"),
                    stringOpt(options, "gravel"),
                    stringOpt(options, "sand"));
        }

        /**
         * Only the family id and the stone block are validated with warnings. Cobble, gravel and
         * sand go through parseBlockOpt, which drops bad ids to null without logging.
         */
        public DefineStonesEvent add(
                String id,
                String stoneBlockId,
                @Nullable String jeiName,
                @Nullable String cobbleId,
                @Nullable String gravelId,
                @Nullable String sandId) {
            ResourceLocation familyId = parseId(id);
            ResourceLocation stoneKey = parseId(stoneBlockId);
            if (familyId == null || stoneKey == null) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineStones: invalid id '{}' / '{}'", id, stoneBlockId);
                return this;
            }
            if (!BuiltInRegistries.BLOCK.containsKey(stoneKey)) {
                NbtCompatMod.LOGGER.warn("NbtCompat defineStones: unknown stone block {}", stoneKey);
                return this;
            }
            Block cobble = parseBlockOpt(cobbleId);
            Block gravel = parseBlockOpt(gravelId);
            Block sand = parseBlockOpt(sandId);
            StoneOverrides.add(familyId, BuiltInRegistries.BLOCK.get(stoneKey), jeiName, cobble, gravel, sand);
            dirty = true;
            return this;
        }

        public DefineStonesEvent remove(String id) {
            ResourceLocation familyId = parseId(id);
            if (familyId != null) {
                StoneOverrides.remove(familyId);
                dirty = true;
            }
            return this;
        }

        @Nullable
        private static Block parseBlockOpt(@Nullable String raw) {
            if (raw == null || raw.isBlank()) {
                return null;
            }
            ResourceLocation key = parseId(raw);
            if (key == null || !BuiltInRegistries.BLOCK.containsKey(key)) {
                return null;
            }
            return BuiltInRegistries.BLOCK.get(key);
        }

        @Nullable
        private static String stringOpt(Map<?, ?> map, String key) {
            Object raw = map.get(key);
            if (raw == null) {
                return null;
            }
            String value = String.valueOf(raw).trim();
            return value.isEmpty() || "null".equals(value) ? null : value;
        }

        @Override
        public void afterPosted(EventResult result) {
            flush();
        }

        void flush() {
            if (dirty) {
                StoneIndex.rebuild();
                dirty = false;
            }
        }
    }

    /** Queue {@code removeCrafting} / {@code shaped} before vanilla crafting recipes load. */
    public static class DefineRecipesEvent implements KubeEvent {
        /**
         * Each endpoint call appends a new builder. flush applies them in creation order and then
         * clears the list, so each builder is applied at most once even if flush runs again.
         */
        private final List<EndpointBuilder> builders = new ArrayList<>();

        public EndpointBuilder craftingTable() {
            // These helpers pair a fixed pattern id from WoodRecipePatterns with the default
            // result item. ModBlocks suppliers are resolved with get() when the helper is called,
            // so they must already be registered by then.
            return woodEndpoint(WoodRecipePatterns.CRAFTING_TABLE.toString(), ModBlocks.CRAFTING_TABLE_ITEM.get());
        }

        public EndpointBuilder bookshelf() {
            return woodEndpoint(WoodRecipePatterns.BOOKSHELF.toString(), ModBlocks.BOOKSHELF_ITEM.get());
        }

        public EndpointBuilder nailedLog() {
            return woodEndpoint(WoodRecipePatterns.NAILED_LOG.toString(), ModBlocks.NAILED_LOG_ITEM.get());
        }

        public EndpointBuilder centerCutLog() {
            return woodEndpoint(WoodRecipePatterns.CENTER_CUT_LOG.toString(), ModBlocks.CENTER_CUT_LOG_ITEM.get());
        }

        public EndpointBuilder edgeCutLog() {
            return woodEndpoint(WoodRecipePatterns.EDGE_CUT_LOG.toString(), ModBlocks.EDGE_CUT_LOG_ITEM.get());
        }

        public EndpointBuilder damagedLog() {
            return woodEndpoint(WoodRecipePatterns.DAMAGED_LOG.toString(), ModBlocks.DAMAGED_LOG_ITEM.get());
        }

        public EndpointBuilder plankedLog() {
            return woodEndpoint(WoodRecipePatterns.PLANKED_LOG.toString(), ModBlocks.PLANKED_LOG_ITEM.get());
        }

        public EndpointBuilder overgrownLog() {
            return woodEndpoint(WoodRecipePatterns.OVERGROWN_LOG.toString(), ModBlocks.OVERGROWN_LOG_ITEM.get());
        }

        public EndpointBuilder floweringLog() {
            return woodEndpoint(WoodRecipePatterns.FLOWERING_LOG.toString(), ModBlocks.FLOWERING_LOG_ITEM.get());
        }

        public EndpointBuilder firewoodLog() {
            return woodEndpoint(WoodRecipePatterns.FIREWOOD_LOG.toString(), ModBlocks.FIREWOOD_LOG_ITEM.get());
        }

        public EndpointBuilder mixedLog() {
            return woodEndpoint(WoodRecipePatterns.MIXED_LOG.toString(), ModBlocks.MIXED_LOG_ITEM.get());
        }

        public EndpointBuilder chippedPlanks(String kind) {
            // An unrecognised kind silently falls back to the "vertical_planks" endpoint, so a
            // typo edits that recipe rather than failing. The endpoint id is always placed in the
            // nbtcompat namespace.
            String path = ChippedPlanksKinds.isKnown(kind)
                    ? ChippedPlanksKinds.endpointPath(kind)
                    : ChippedPlanksKinds.endpointPath("vertical_planks");
            return woodEndpoint(
                    ResourceLocation.fromNamespaceAndPath("nbtcompat", path).toString(),
                    ModBlocks.CHIPPED_PLANKS_ITEM.get());
        }

        public List<String> chippedPlanksKinds() {
            // Returns the ChippedPlanksKinds.ALL list as is, so scripts can see which kind strings
            // chippedPlanks accepts.
            return ChippedPlanksKinds.ALL;
        }

        public EndpointBuilder dyedPlanks() {
            return dyedEndpoint(DyedWoodRecipePatterns.DYED_PLANKS.toString(), ModBlocks.DYED_PLANKS_ITEM.get());
        }

        public EndpointBuilder dyedStairs() {
            return dyedEndpoint(DyedWoodRecipePatterns.DYED_STAIRS.toString(), ModBlocks.DYED_STAIRS_ITEM.get());
        }

        public EndpointBuilder dyedSlab() {
            return dyedEndpoint(DyedWoodRecipePatterns.DYED_SLAB.toString(), ModBlocks.DYED_SLAB_ITEM.get());
        }

        public EndpointBuilder dyedFence() {
            return dyedEndpoint(DyedWoodRecipePatterns.DYED_FENCE.toString(), ModBlocks.DYED_FENCE_ITEM.get());
        }

        public EndpointBuilder dyedFenceGate() {
            return dyedEndpoint(DyedWoodRecipePatterns.DYED_FENCE_GATE.toString(), ModBlocks.DYED_FENCE_GATE_ITEM.get());
        }

        public EndpointBuilder dyedDoor() {
            return dyedEndpoint(DyedWoodRecipePatterns.DYED_DOOR.toString(), ModBlocks.DYED_DOOR_ITEM.get());
        }

        /** Style is datapack json; KubeJS edits the stock door shape. */
        public EndpointBuilder dyedDoor(String style) {
            // The style argument is only logged. The returned builder is identical to the one from
            // the no-argument dyedDoor().
            NbtCompatMod.LOGGER.info(
                    "NbtCompat dyedDoor('{}'): style recipes are datapack-only; reshaping vanilla door pattern",
                    style);
            return dyedEndpoint(DyedWoodRecipePatterns.DYED_DOOR.toString(), ModBlocks.DYED_DOOR_ITEM.get());
        }

        public EndpointBuilder dyedTrapdoor() {
            return dyedEndpoint(DyedWoodRecipePatterns.DYED_TRAPDOOR.toString(), ModBlocks.DYED_TRAPDOOR_ITEM.get());
        }

        public EndpointBuilder dyedPressurePlate() {
            return dyedEndpoint(DyedWoodRecipePatterns.DYED_PRESSURE_PLATE.toString(), ModBlocks.DYED_PRESSURE_PLATE_ITEM.get());
        }

        public EndpointBuilder dyedButton() {
            return dyedEndpoint(DyedWoodRecipePatterns.DYED_BUTTON.toString(), ModBlocks.DYED_BUTTON_ITEM.get());
        }

        /** Disable crafting for an endpoint and queue removal of its stock recipe. */
        public DefineRecipesEvent removeCrafting(String endpointId) {
            // The removal is queued right away, not at flush. A path starting with "dyed_" is
            // routed to the dyed table even if it is not registered there, so
            // "nbtcompat:dyed_slab" always goes through DyedWoodRecipePatterns.require. A
            // malformed id throws IllegalArgumentException instead of being logged.
            ResourceLocation id = parseIdRequired(endpointId);
            PendingRecipeRemovals.removeCrafting(id);
            if (DyedWoodRecipePatterns.get(id).isPresent() || id.getPath().startsWith("dyed_")) {
                DyedWoodRecipePatterns.set(DyedWoodRecipePatterns.require(id).withCraftingEnabled(false));
            } else {
                WoodRecipePatterns.set(WoodRecipePatterns.require(id).withCraftingEnabled(false));
            }
            return this;
        }

        /** Register or edit a wood endpoint. */
        public EndpointBuilder endpoint(String endpointId, Item fallbackResult) {
            // Builders created here are WOOD kind, so their shaped() keys are parsed as wood keys.
            return woodEndpoint(endpointId, fallbackResult);
        }

        public EndpointBuilder endpoint(String endpointId, String resultItemId) {
            // Unlike the define events, which log and continue, an unknown result item throws
            // IllegalArgumentException straight into the calling script.
            ResourceLocation result = parseIdRequired(resultItemId);
            if (!BuiltInRegistries.ITEM.containsKey(result)) {
                throw new IllegalArgumentException("Unknown result item " + result);
            }
            return woodEndpoint(endpointId, BuiltInRegistries.ITEM.get(result));
        }

        public EndpointBuilder dyedEndpoint(String endpointId, Item fallbackResult) {
            // DYED builders parse their keys with parseDyedKeys and are applied through applyDyed
            // when the event flushes.
            EndpointBuilder builder = new EndpointBuilder(
                    parseIdRequired(endpointId), fallbackResult, EndpointBuilder.Kind.DYED);
            builders.add(builder);
            return builder;
        }

        public EndpointBuilder dyedEndpoint(String endpointId, String resultItemId) {
            ResourceLocation result = parseIdRequired(resultItemId);
            if (!BuiltInRegistries.ITEM.containsKey(result)) {
                throw new IllegalArgumentException("Unknown result item " + result);
            }
            return dyedEndpoint(endpointId, BuiltInRegistries.ITEM.get(result));
        }

        /**
         * The builder is created and queued before any shaped() or crafting() calls. The script
         * keeps configuring it through the returned reference until flush applies it.
         */
        private EndpointBuilder woodEndpoint(String endpointId, Item fallbackResult) {
            EndpointBuilder builder = new EndpointBuilder(
                    parseIdRequired(endpointId), fallbackResult, EndpointBuilder.Kind.WOOD);
            builders.add(builder);
            return builder;
        }

        @Override
        public void afterPosted(EventResult result) {
            // Runs every queued builder after the listeners of a posted event finish. Binding and
            // replay paths call flush directly instead.
            flush();
        }

        void flush() {
            for (EndpointBuilder builder : builders) {
                builder.apply();
            }
            builders.clear();
        }
    }

    /** Shaped recipe override for one endpoint id. */
    public static final class EndpointBuilder {
        /**
         * The endpoint id, result item and kind are fixed at construction. pattern and keys stay
         * null until shaped() is called, and keys holds wood or dyed key objects depending on
         * kind.
         */
        private final ResourceLocation endpointId;
        private final Item result;
        private final Kind kind;
        private String[] pattern;
        private Map<Character, ?> keys;

        /**
         * artisanTouched records that artisan() or tool() was called while the Artisan Worktables
         * mod was loaded. A null craftingEnabled means the script never set crafting, so the
         * stored pattern's flag is kept.
         */
        @Nullable
        private String artisanTable;
        private final List<ArtisanToolRequirement> artisanTools = new ArrayList<>();
        private boolean artisanTouched;
        @Nullable
        private Boolean craftingEnabled;

        /**
         * Static, so the warning is logged once per run across all builders. Only the first
         * ignored feature is named; later ignored artisan() or tool() calls log nothing.
         */
        private static boolean warnedMissingArtisan;

        enum Kind {
            WOOD,
            DYED
        }

        EndpointBuilder(ResourceLocation endpointId, Item result, Kind kind) {
            this.endpointId = endpointId;
            this.result = result;
            this.kind = kind;
        }

        private static boolean artisanLoaded() {
            return ModList.get().isLoaded("artisanworktables");
        }

        private static void warnMissingArtisan(String feature) {
            if (!warnedMissingArtisan) {
                warnedMissingArtisan = true;
                NbtCompatMod.LOGGER.warn(
                        "NbtCompat .{}() ignored — artisanworktables is not loaded (optional)", feature);
            }
        }

        /** Sets the shaped pattern rows and the key map. */
        public EndpointBuilder shaped(Object pattern, Object keys) {
            // Pattern and keys are parsed now, so malformed input throws during the script call
            // instead of at flush. Calling shaped() again replaces both.
            this.pattern = parsePattern(pattern);
            this.keys = kind == Kind.WOOD ? parseWoodKeys(keys) : parseDyedKeys(keys);
            return this;
        }

        public EndpointBuilder removeCrafting() {
            // The removal is queued at call time, before apply, so it stands even if this
            // builder's pattern update later fails.
            this.craftingEnabled = false;
            PendingRecipeRemovals.removeCrafting(endpointId);
            return this;
        }

        public EndpointBuilder crafting(boolean enabled) {
            // Passing true sets the flag but does not take back a removal queued by an earlier
            // removeCrafting() or crafting(false).
            this.craftingEnabled = enabled;
            if (!enabled) {
                PendingRecipeRemovals.removeCrafting(endpointId);
            }
            return this;
        }

        /** Require this Artisan Worktables table. */
        public EndpointBuilder artisan(String tableId) {
            // When the mod is absent, this call leaves artisanTouched false, so apply keeps
            // whatever Artisan setting the stored pattern already has. A blank tableId still
            // counts as touched and resolves to ArtisanSpec.DISABLED.
            if (!artisanLoaded()) {
                warnMissingArtisan("artisan");
                return this;
            }
            this.artisanTable = tableId;
            this.artisanTouched = true;
            return this;
        }

        /** Add another Artisan tool ingredient. */
        public EndpointBuilder tool(Object ingredient, int damage) {
            // Damage is clamped at zero, so tool(x, -3) records damage 0. The ingredient is parsed
            // immediately, and an unknown item throws here.
            if (!artisanLoaded()) {
                warnMissingArtisan("tool");
                return this;
            }
            this.artisanTools.add(new ArtisanToolRequirement(
                    parseIngredientValue(ingredient),
                    Math.max(0, damage)));
            this.artisanTouched = true;
            return this;
        }

        public EndpointBuilder tool(Object ingredient) {
            // The one-argument form uses a damage of 1.
            return tool(ingredient, 1);
        }

        void apply() {
            // The Artisan spec is resolved once and shared by both kinds, so the touched, table
            // and tools rules are identical for wood and dyed endpoints.
            ArtisanSpec artisan = resolveArtisan();
            if (kind == Kind.WOOD) {
                applyWood(artisan);
            } else {
                applyDyed(artisan);
            }
        }

        @Nullable
        private ArtisanSpec resolveArtisan() {
            if (!artisanTouched) {
                return null;
            }
            if (artisanTable == null || artisanTable.isBlank()) {
                return ArtisanSpec.DISABLED;
            }
            return new ArtisanSpec(artisanTable, artisanTools);
        }

        @SuppressWarnings("unchecked")
        private void applyWood(@Nullable ArtisanSpec artisan) {
            // This is the default when no shaped() pattern exists: crafting stays enabled unless
            // the script explicitly passed false.
            boolean crafting = craftingEnabled == null || craftingEnabled;
            // With a shaped pattern, the endpoint may be new. The Artisan spec comes from the
            // builder, then the stored pattern, then DISABLED, and crafting from the builder, then
            // the stored pattern, then true. For a new endpoint with no artisan() call, the result
            // is DISABLED and crafting true.
            if (pattern != null && keys != null) {
                ArtisanSpec spec = artisan;
                if (spec == null) {
                    spec = WoodRecipePatterns.get(endpointId)
                            .map(WoodRecipePattern::artisan)
                            .orElse(ArtisanSpec.DISABLED);
                }
                if (craftingEnabled == null) {
                    crafting = WoodRecipePatterns.get(endpointId)
                            .map(WoodRecipePattern::craftingEnabled)
                            .orElse(true);
                }
                // The cast matches the values because shaped() used parseWoodKeys for every WOOD
                // builder.
                WoodRecipePatterns.set(new WoodRecipePattern(endpointId, result, pattern,
                        (Map<Character, WoodRecipeKey>) keys, spec, crafting));
                return;
            }
            // Without a pattern, only the Artisan spec or crafting flag is patched onto an
            // endpoint that must already exist. The spec is applied before the flag.
            if (artisan != null || craftingEnabled != null) {
                WoodRecipePattern base = WoodRecipePatterns.require(endpointId);
                if (artisan != null) {
                    base = base.withArtisan(artisan);
                }
                if (craftingEnabled != null) {
                    base = base.withCraftingEnabled(crafting);
                }
                WoodRecipePatterns.set(base);
                return;
            }
            // A builder with no pattern and no Artisan or crafting change has nothing to apply, so
            // it is logged and ignored.
            NbtCompatMod.LOGGER.warn("NbtCompat endpoint {} has no shaped() pattern; skipped", endpointId);
        }

        @SuppressWarnings("unchecked")
        private void applyDyed(@Nullable ArtisanSpec artisan) {
            boolean crafting = craftingEnabled == null || craftingEnabled;
            if (pattern != null && keys != null) {
                DyedWoodRecipePattern base = DyedWoodRecipePatterns.require(endpointId);
                ArtisanSpec spec = artisan != null ? artisan : base.artisan();
                if (craftingEnabled == null) {
                    crafting = base.craftingEnabled();
                }
                // The cast matches the values because shaped() used parseDyedKeys for every DYED
                // builder.
                DyedWoodRecipePatterns.set(new DyedWoodRecipePattern(
                        endpointId, result, base.resultCount(), pattern,
                        (Map<Character, DyedWoodRecipeKey>) keys, spec, crafting));
                return;
            }
            if (artisan != null || craftingEnabled != null) {
                DyedWoodRecipePattern base = DyedWoodRecipePatterns.require(endpointId);
                if (artisan != null) {
                    base = base.withArtisan(artisan);
                }
                if (craftingEnabled != null) {
                    base = base.withCraftingEnabled(crafting);
                }
                DyedWoodRecipePatterns.set(base);
                return;
            }
            NbtCompatMod.LOGGER.warn("NbtCompat dyed endpoint {} has no shaped() pattern; skipped", endpointId);
        }

        private static String[] parsePattern(Object pattern) {
            // A String[] is returned as the same array. List elements are turned into rows with
            // String.valueOf. Row count and row widths are not checked here.
            if (pattern instanceof String[] rows) {
                return rows;
            }
            if (pattern instanceof List<?> list) {
                String[] out = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    out[i] = String.valueOf(list.get(i));
                }
                return out;
            }
            throw new IllegalArgumentException("shaped pattern must be string[] / list of rows");
        }

        private static Map<Character, WoodRecipeKey> parseWoodKeys(Object keys) {
            // Map keys are converted with String.valueOf and must be exactly one character, so a
            // key like "AB" or an empty key throws. LinkedHashMap keeps the script's key order.
            if (keys instanceof Map<?, ?> map) {
                Map<Character, WoodRecipeKey> out = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    String k = String.valueOf(entry.getKey());
                    if (k.length() != 1) {
                        throw new IllegalArgumentException("Recipe key must be a single character, got '" + k + "'");
                    }
                    out.put(k.charAt(0), parseWoodRecipeKey(entry.getValue()));
                }
                return out;
            }
            throw new IllegalArgumentException(
                    "shaped keys must be a map like { A: 'wood:log', B: 'minecraft:flint' }");
        }

        private static Map<Character, DyedWoodRecipeKey> parseDyedKeys(Object keys) {
            if (keys instanceof Map<?, ?> map) {
                Map<Character, DyedWoodRecipeKey> out = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    String k = String.valueOf(entry.getKey());
                    if (k.length() != 1) {
                        throw new IllegalArgumentException("Recipe key must be a single character, got '" + k + "'");
                    }
                    out.put(k.charAt(0), parseDyedRecipeKey(entry.getValue()));
                }
                return out;
            }
            throw new IllegalArgumentException(
                    "shaped keys must be a map like { P: 'wood:planks', D: 'dye' } or { '#': 'dyed:planks' }");
        }

        private static WoodRecipeKey parseWoodRecipeKey(Object value) {
            // Resolution order is: an existing key object, then an Ingredient, then a wood child
            // key or any "wood:" prefix (checked case-insensitively), and last a fixed ingredient.
            // Example: 'wood:log' becomes a wood child key, while 'minecraft:flint' becomes a
            // fixed item.
            if (value instanceof WoodRecipeKey key) {
                return key;
            }
            if (value instanceof Ingredient ing) {
                return WoodRecipeKey.fixed(ing);
            }
            String key = String.valueOf(value).trim();
            if (WoodChildResolver.isWoodChildKey(key) || key.toLowerCase().startsWith("wood:")) {
                return WoodRecipeKey.woodChild(key);
            }
            return WoodRecipeKey.fixed(parseIngredient(key));
        }

        private static DyedWoodRecipeKey parseDyedRecipeKey(Object value) {
            if (value instanceof DyedWoodRecipeKey key) {
                return key;
            }
            if (value instanceof Ingredient ing) {
                return DyedWoodRecipeKey.fixed(ing);
            }
            String raw = String.valueOf(value).trim();
            String lower = raw.toLowerCase();
            // The aliases "dye", "dyes" and "dye:any", matched case-insensitively, are checked
            // before wood child keys, and "dyed:planks" and "dyed_planks" next. The original-case
            // raw text, not the lowercased copy, is what reaches woodChild.
            if ("dye".equals(lower) || "dyes".equals(lower) || "dye:any".equals(lower)) {
                return DyedWoodRecipeKey.dye();
            }
            if ("dyed:planks".equals(lower) || "dyed_planks".equals(lower)) {
                return DyedWoodRecipeKey.dyedPlanks();
            }
            if (WoodChildResolver.isWoodChildKey(raw) || lower.startsWith("wood:")) {
                return DyedWoodRecipeKey.woodChild(raw);
            }
            return DyedWoodRecipeKey.fixed(parseIngredient(raw));
        }

        private static Ingredient parseIngredientValue(Object value) {
            // Used for tool() ingredients. Ingredient objects pass through; anything else is
            // parsed as text with the same item and tag rules as recipe keys.
            if (value instanceof Ingredient ing) {
                return ing;
            }
            return parseIngredient(String.valueOf(value).trim());
        }

        private static Ingredient parseIngredient(String spec) {
            // A "#" prefix makes a tag ingredient, and the tag is not checked for existence, so
            // "#minecraft:logs" is accepted even if it is empty. A plain id must be a registered
            // item, or IllegalArgumentException is thrown.
            if (spec.startsWith("#")) {
                ResourceLocation tagId = parseIdRequired(spec.substring(1));
                return Ingredient.of(TagKey.create(Registries.ITEM, tagId));
            }
            ResourceLocation itemId = parseIdRequired(spec);
            if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
                throw new IllegalArgumentException("Unknown item " + itemId);
            }
            return Ingredient.of(BuiltInRegistries.ITEM.get(itemId));
        }
    }

    @Nullable
    private static ResourceLocation parseId(String raw) {
        // Null or blank input returns null before parsing. Trimmed text goes to
        // ResourceLocation.tryParse, which returns null for malformed ids and gives a bare path
        // such as "oak" the minecraft namespace.
        if (raw == null || raw.isBlank()) {
            return null;
        }
        return ResourceLocation.tryParse(raw.trim());
    }

    private static ResourceLocation parseIdRequired(String raw) {
        // This is the throwing form used by recipe builders. The message quotes the raw input,
        // untrimmed, so the script author sees exactly what was passed.
        ResourceLocation id = parseId(raw);
        if (id == null) {
            throw new IllegalArgumentException("Invalid id '" + raw + "'");
        }
        return id;
    }
}
