// Stand-in for the NeoForge host's start-up: finds the @Mod class, constructs it with a mod bus, posts registration,
// the client's start events, the setup events, the first atlas load and server-about-to-start the way the game does,
// then prints what the mod registered.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.simibubi.create.AllBlocks;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;
import mezz.jei.api.IModPlugin;
import net.kikoz.mcwroofs.MacawsRoofs;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.atlas.SpriteSources;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterSpriteSourceTypesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInLoader {
    /** The other mods whose stand-ins are on the class path, reported as loaded. */
    public static final List<String> STAND_IN_MODS =
            List.of("create", "jei", "kubejs", "chipped", "mekanism", "artisanworktables", "moonlight", "mcwroofs");
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private static Boot booted;

    /** What the start produced: the mod bus, the constructed mod objects and the started server. */
    public record Boot(IEventBus modBus, List<Object> mods, MinecraftServer server) {
    }

    private StandInLoader() {
    }

    public static void main(String[] args) throws Exception {
        Dist dist = args.length > 0 && args[0].equalsIgnoreCase("server") ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        Boot boot = boot(dist);
        System.out.println("Constructed on the " + dist + " side: " + boot.mods().stream().map(m -> m.getClass().getName()).toList()
                + "; stand-ins reported as loaded: " + STAND_IN_MODS);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            List<String> ours = new ArrayList<>();
            for (ResourceLocation id : registry.keySet()) {
                if (!List.of("minecraft", "create", MacawsRoofs.ID).contains(id.getNamespace())) ours.add(id.toString());
            }
            if (!ours.isEmpty()) {
                System.out.println(registry.key().location() + " (" + ours.size() + "): " + String.join(", ", ours));
            }
        }
        StandInJei jei = StandInJei.get();
        if (jei == null) return;
        System.out.println("JEI plugins " + jei.plugins.stream().map(IModPlugin::getPluginUid).toList() + "; crafting extensions for "
                + jei.craftingExtensions.keySet().stream().map(Class::getSimpleName).toList() + "; subtypes of " + jei.subtypes.size()
                + " items; " + jei.extraIngredients.values().stream().mapToInt(List::size).sum() + " extra stacks");
        jei.recipes.forEach((type, recipes) -> System.out.println("JEI " + type.getUid() + ": " + recipes.size() + " recipes, hidden "
                + jei.hidden.getOrDefault(type, Set.of()) + ", display-only " + recipes.stream().map(Object::toString)
                        .filter(id -> id.startsWith("nbtcompat:jei/")).toList()));
    }

    /** Starts the mods once per JVM, the way the game starts them; later calls return the same start. */
    public static synchronized Boot boot(Dist dist) throws Exception {
        if (booted != null) return booted;
        if (!MixinAgent.started() && !MixinAgent.mixinConfigs().isEmpty()) {
            throw new IllegalStateException("The mods have mixins: start the JVM with -javaagent:<the stubs jar> (README, Start)");
        }
        FMLEnvironment.dist = dist;
        Path gameDir = Files.createTempDirectory("standin-game"); // a fresh game directory per start, removed at exit
        FMLPaths.loadAbsolutePaths(gameDir);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (Stream<Path> walk = Files.walk(gameDir)) {
                walk.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            } catch (IOException ignored) {
            }
        }));
        Items.AIR.asItem(); // the game's bootstrap: vanilla blocks and items are registered first
        AllBlocks.register(); // then the content of the stand-in mods, such as Create's shafts and cogwheels
        MacawsRoofs.register();
        Set<String> modIds = modIds();
        Set<String> loaded = new LinkedHashSet<>(modIds);
        loaded.addAll(STAND_IN_MODS);
        ModList.of(loaded);

        KubeJSPlugins.load(); // KubeJS starts before the mods that listen to it: its plugins, then the startup scripts
        new ScriptManager(ScriptType.STARTUP).reload();
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        List<Object> mods = new ArrayList<>();
        for (Class<?> modClass : modClasses(modIds)) {
            Constructor<?> constructor = modClass.getConstructor(IEventBus.class);
            mods.add(constructor.newInstance(modBus));
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        Minecraft minecraft = dist == Dist.CLIENT ? Minecraft.getInstance() : null;
        if (minecraft != null) { // the client's constructor: sprite source types, then the colour handlers
            modBus.post(new RegisterSpriteSourceTypesEvent(SpriteSources.TYPES));
            modBus.post(new RegisterColorHandlersEvent.Block(minecraft.getBlockColors()));
            modBus.post(new RegisterColorHandlersEvent.Item(minecraft.getItemColors()));
        }
        FMLCommonSetupEvent common = modBus.post(new FMLCommonSetupEvent());
        common.runEnqueuedWork();
        if (minecraft != null) {
            FMLClientSetupEvent client = modBus.post(new FMLClientSetupEvent());
            client.runEnqueuedWork();
            // The first resource reload stitches the atlases from their sprite sources. No model files are baked here:
            // baked models reach the game through bakeModels.
            minecraft.getModelManager().reloadAtlases(minecraft.getResourceManager());
        }
        // The server's data packs load before it starts: the data-driven registries and loot tables, tags, the server
        // scripts, then recipes through RecipeManager.apply.
        MinecraftServer server = new MinecraftServer(dataRegistries(), new ReloadableServerRegistries.Holder(lootTables()));
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            bindTags(registry);
        }
        new ScriptManager(ScriptType.SERVER).reload();
        server.getRecipeManager().apply(jsonResources("recipe"), new ClassPathResourceManager(), InactiveProfiler.INSTANCE);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        if (dist == Dist.CLIENT) StandInJei.start(server.getRecipeManager()); // JEI starts once the client has the recipes
        booted = new Boot(modBus, Collections.unmodifiableList(mods), server);
        return booted;
    }

    /**
     * The end of a model bake: posts ModelEvent.ModifyBakingResult over the baked models (which listeners may replace)
     * and puts the result in use, as the game does after it bakes the model files.
     */
    public static void bakeModels(Map<ModelResourceLocation, BakedModel> baked) {
        Map<ModelResourceLocation, BakedModel> models = new HashMap<>(baked);
        booted.modBus().post(new ModelEvent.ModifyBakingResult(models));
        Minecraft.getInstance().getModelManager().apply(models);
    }

    /** Every data/<namespace>/<directory>/<path>.json on the class path, by namespace:path; a later one wins. */
    public static Map<ResourceLocation, JsonElement> jsonResources(String directory) throws IOException, URISyntaxException {
        Map<ResourceLocation, JsonElement> found = new TreeMap<>();
        allJsonResources(directory).forEach((id, files) -> found.put(id, files.getLast()));
        return found;
    }

    /** Every data/<namespace>/<directory>/<path>.json on the class path, by namespace:path, all files of each. */
    private static Map<ResourceLocation, List<JsonElement>> allJsonResources(String directory)
            throws IOException, URISyntaxException {
        Map<ResourceLocation, List<JsonElement>> found = new TreeMap<>();
        for (URL url : Collections.list(StandInLoader.class.getClassLoader().getResources("data"))) {
            for (Map.Entry<String, byte[]> file : files(url, "data/").entrySet()) {
                String[] parts = file.getKey().split("/", 3);
                String prefix = directory + "/";
                if (parts.length < 3 || !parts[2].startsWith(prefix) || !parts[2].endsWith(".json")) continue;
                String path = parts[2].substring(prefix.length(), parts[2].length() - ".json".length());
                found.computeIfAbsent(ResourceLocation.fromNamespaceAndPath(parts[1], path), id -> new ArrayList<>())
                        .add(JsonParser.parseString(new String(file.getValue(), StandardCharsets.UTF_8)));
            }
        }
        return found;
    }

    /** The data-driven registries (enchantments) from data/<namespace>/enchantment, beside the game's static ones. */
    private static RegistryAccess.Frozen dataRegistries() throws IOException, URISyntaxException {
        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        jsonResources("enchantment").forEach((id, json) -> enchantments.register(id, Enchantment.DIRECT_CODEC.decode(json)
                .getOrThrow()));
        RegistryAccess.Frozen builtIn = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        return new RegistryAccess.Frozen() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                return key.equals(Registries.ENCHANTMENT) ? Optional.of((Registry<E>) enchantments) : builtIn.registry(key);
            }
        };
    }

    /** The loot tables of data/<namespace>/loot_table/<path>.json. */
    private static Map<ResourceKey<LootTable>, LootTable> lootTables() throws IOException, URISyntaxException {
        Map<ResourceKey<LootTable>, LootTable> tables = new LinkedHashMap<>();
        jsonResources("loot_table").forEach((id, json) -> tables.put(ResourceKey.create(Registries.LOOT_TABLE, id),
                LootTable.DIRECT_CODEC.decode(json).mapError(message -> id + ": " + message).getOrThrow()));
        return tables;
    }

    /** Reads data/<namespace>/tags/<registry>/<path>.json ("values" with ids and #tags) into the registry's tags; the
     *  files of one tag from several data packs add up. */
    private static <T> void bindTags(Registry<T> registry) throws IOException, URISyntaxException {
        Map<ResourceLocation, List<JsonElement>> files = allJsonResources("tags/" + registry.key().location().getPath());
        Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();
        for (ResourceLocation id : files.keySet()) {
            tags.put(TagKey.create(registry.key(), id), resolveTag(registry, files, id, new LinkedHashSet<>()));
        }
        if (!tags.isEmpty()) ((MappedRegistry<T>) registry).bindTags(tags);
    }

    private static <T> Set<T> resolveTag(Registry<T> registry, Map<ResourceLocation, List<JsonElement>> files,
                                         ResourceLocation id, Set<ResourceLocation> seen) {
        Set<T> values = new LinkedHashSet<>();
        if (!files.containsKey(id) || !seen.add(id)) return values;
        for (JsonElement file : files.get(id)) {
            for (JsonElement value : file.getAsJsonObject().getAsJsonArray("values")) {
                String name = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                if (name.startsWith("#")) {
                    values.addAll(resolveTag(registry, files, ResourceLocation.parse(name.substring(1)), seen));
                } else if (registry.containsKey(ResourceLocation.parse(name))) {
                    values.add(registry.get(ResourceLocation.parse(name)));
                }
            }
        }
        return values;
    }

    /** The files below a class path folder or jar directory URL, by path from the class path root. */
    public static Map<String, byte[]> files(URL url, String rootPrefix) throws IOException, URISyntaxException {
        Map<String, byte[]> files = new TreeMap<>();
        if (url.getProtocol().equals("jar")) {
            String path = url.getPath();
            try (JarFile jar = new JarFile(Paths.get(new URL(path.substring(0, path.indexOf("!/"))).toURI()).toFile())) {
                for (var entry : Collections.list(jar.entries())) {
                    if (!entry.isDirectory() && entry.getName().startsWith(rootPrefix)) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            files.put(entry.getName(), in.readAllBytes());
                        }
                    }
                }
            }
        } else {
            Path dir = Paths.get(url.toURI());
            Path root = dir;
            for (int i = 0; i < (rootPrefix.isEmpty() ? 0 : rootPrefix.split("/").length); i++) root = root.getParent();
            try (Stream<Path> walk = Files.walk(dir)) {
                for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    files.put(root.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
                }
            }
        }
        return files;
    }

    private static Set<String> modIds() throws IOException {
        Set<String> ids = new LinkedHashSet<>();
        for (URL url : Collections.list(StandInLoader.class.getClassLoader().getResources(MODS_TOML))) {
            try (InputStream in = url.openStream()) {
                Matcher m = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) ids.add(m.group(1));
            }
        }
        return ids;
    }

    /** The classes annotated @Mod with one of the ids, found in the class path entries that hold a mods.toml. */
    private static List<Class<?>> modClasses(Set<String> modIds) throws IOException, URISyntaxException, ClassNotFoundException {
        List<Class<?>> found = new ArrayList<>();
        for (Class<?> c : annotatedClasses(Mod.class)) {
            if (modIds.contains(c.getAnnotation(Mod.class).value())) found.add(c);
        }
        return found;
    }

    /** The classes that carry the annotation in the class path entries that hold a mods.toml (those that name it first). */
    static List<Class<?>> annotatedClasses(Class<? extends Annotation> annotation)
            throws IOException, URISyntaxException, ClassNotFoundException {
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        ClassLoader loader = StandInLoader.class.getClassLoader();
        List<Class<?>> found = new ArrayList<>();
        for (URL modsToml : Collections.list(loader.getResources(MODS_TOML))) {
            String root = modsToml.toString().substring(0, modsToml.toString().length() - MODS_TOML.length());
            for (Map.Entry<String, byte[]> file : files(new URL(root), "").entrySet()) {
                if (file.getKey().endsWith(".class")
                        && new String(file.getValue(), StandardCharsets.ISO_8859_1).contains(descriptor)) {
                    String name = file.getKey().substring(0, file.getKey().length() - ".class".length()).replace('/', '.');
                    Class<?> c = Class.forName(name, false, loader);
                    if (c.isAnnotationPresent(annotation)) found.add(c);
                }
            }
        }
        return found;
    }
}
