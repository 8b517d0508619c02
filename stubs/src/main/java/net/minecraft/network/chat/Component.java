// Stand-in for Minecraft's Component: chat text, either literal or a translation key resolved through Language.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, MutableComponent.NO_ARGS);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, MutableComponent.NO_ARGS);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
