// Stand-in for the NeoForge host's mixin loading: a java.lang.instrument agent (its argument: the side, client or server)
// that starts the real Mixin library with the configs the mods name in META-INF/neoforge.mods.toml ([[mixins]] config=...)
// and runs every class that loads through it.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    private static final Pattern MIXIN_CONFIG = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"");
    // The JDK's, the Mixin library's and ASM's own classes are never mixin targets.
    private static final List<String> NEVER_TARGETS =
            List.of("java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/");

    private static volatile boolean started;

    private MixinAgent() {
    }

    public static void premain(String side, Instrumentation instrumentation) throws IOException {
        MixinBootstrap.init();
        if (side != null) MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.valueOf(side.toUpperCase(Locale.ROOT)));
        mixinConfigs().forEach((config, modId) -> Mixins.addConfiguration(config, new ContainerHandleVirtual(modId)));
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.INIT);
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = service.transformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || className == null || NEVER_TARGETS.stream().anyMatch(className::startsWith)) return null;
                try {
                    String name = className.replace('/', '.');
                    byte[] transformed = transformer.transformClassBytes(name, name, bytes);
                    return transformed == bytes ? null : transformed;
                } catch (Throwable failure) {
                    // The JVM would load the class untransformed; the game stops instead, as it does on a mixin error.
                    System.err.println("Mixin failed on " + className + "; stopping");
                    failure.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
        started = true;
    }

    /** Whether the game was started with this agent, so that the mods' mixins apply. */
    public static boolean started() {
        return started;
    }

    /** The mixin configs named by the mods.toml files on the class path, each with the id of the mod naming it. */
    public static Map<String, String> mixinConfigs() throws IOException {
        Map<String, String> configs = new LinkedHashMap<>();
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = url.openStream()) {
                String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                Matcher modId = StandInLoader.MOD_ID.matcher(toml);
                String mod = modId.find() ? modId.group(1) : "unknown";
                Matcher config = MIXIN_CONFIG.matcher(toml);
                while (config.find()) configs.put(config.group(1), mod);
            }
        }
        return configs;
    }
}
