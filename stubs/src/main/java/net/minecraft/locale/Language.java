// Stand-in for Minecraft's Language: the en_us translations of every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

/**
 * Unlike vanilla Minecraft's default language, which reads only assets/minecraft/lang/en_us.json,
 * this reads the en_us.json of every namespace in class path folders and jars, so a key in two
 * files keeps the value read last.
 */
public abstract class Language {
    private static final Pattern UNSUPPORTED_FORMAT_PATTERN = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Language instance;

    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                language = instance;
            }
        }
        return language;
    }

    public abstract String getOrDefault(String key, String fallback);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    private static Language loadDefault() {
        Map<String, String> storage = new HashMap<>();
        Set<String> loaded = new HashSet<>();
        ClassLoader loader = Language.class.getClassLoader();
        if (loader == null) loader = ClassLoader.getSystemClassLoader();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) loadRoot(roots.nextElement(), storage, loaded);
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (entry.isEmpty()) continue;
                Path path = Path.of(entry);
                if (Files.isDirectory(path)) loadDirectory(path.resolve("assets"), storage, loaded);
                else if (Files.isRegularFile(path)) {
                    try (JarFile jar = new JarFile(path.toFile())) {
                        loadJar(jar, storage, loaded);
                    }
                }
            }
        } catch (IOException e) {
            // Read or parse errors end the load with an exception here, where the game's default
            // language logs them and goes on.
            throw new UncheckedIOException("Couldn't read the language files on the class path", e);
        }
        Map<String, String> translations = Map.copyOf(storage);
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return translations.getOrDefault(key, fallback);
            }
        };
    }

    private static void loadRoot(URL assets, Map<String, String> storage, Set<String> loaded) throws IOException {
        if ("file".equals(assets.getProtocol())) {
            try {
                loadDirectory(Path.of(assets.toURI()), storage, loaded);
            } catch (URISyntaxException e) {
                throw new IOException("Bad class path location " + assets, e);
            }
        } else if ("jar".equals(assets.getProtocol())) {
            URLConnection connection = assets.openConnection();
            connection.setUseCaches(false);
            if (connection instanceof JarURLConnection jarConnection) {
                try (JarFile jar = jarConnection.getJarFile()) {
                    loadJar(jar, storage, loaded);
                }
            }
        }
    }

    private static void loadDirectory(Path assets, Map<String, String> storage, Set<String> loaded) throws IOException {
        if (!Files.isDirectory(assets)) return;
        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
            for (Path namespace : namespaces) {
                Path file = namespace.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(file) && loaded.add(file.toAbsolutePath().normalize().toString())) {
                    try (InputStream in = Files.newInputStream(file)) {
                        loadFromJson(in, storage);
                    }
                }
            }
        }
    }

    private static void loadJar(JarFile jar, Map<String, String> storage, Set<String> loaded) throws IOException {
        String jarName = new File(jar.getName()).getAbsolutePath();
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            if (LANG_ENTRY.matcher(entry.getName()).matches() && loaded.add(jarName + "!/" + entry.getName())) {
                try (InputStream in = jar.getInputStream(entry)) {
                    loadFromJson(in, storage);
                }
            }
        }
    }

    private static void loadFromJson(InputStream in, Map<String, String> storage) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                String value = UNSUPPORTED_FORMAT_PATTERN.matcher(entry.getValue().getAsString()).replaceAll("%$1s");
                storage.put(entry.getKey(), value);
            }
        }
    }
}
