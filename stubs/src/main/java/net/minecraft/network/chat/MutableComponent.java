// Stand-in for Minecraft's MutableComponent: a literal text or a translation with arguments, formatted on demand.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;

/**
 * Carries no style or siblings, so getString gives only this component's own text, where the
 * game's also appends each sibling's text.
 */
public class MutableComponent implements Component {
    static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        if (key == null) return text;
        String pattern = Language.getInstance().getOrDefault(key);
        try {
            return format(pattern);
        } catch (IllegalArgumentException e) {
            // As in the game, a translation that cannot be formatted is shown unformatted.
            return pattern;
        }
    }

    private String format(String pattern) {
        Matcher matcher = FORMAT_PATTERN.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int last = 0;
        while (matcher.find()) {
            out.append(pattern, last, matcher.start());
            String type = matcher.group(2);
            if ("%".equals(type) && "%%".equals(matcher.group())) {
                out.append('%');
            } else if ("s".equals(type)) {
                String index = matcher.group(1);
                int i = index != null ? Integer.parseInt(index) - 1 : next++;
                if (i < 0 || i >= args.length) throw new IllegalArgumentException("No argument " + i + " for " + key);
                Object arg = args[i];
                out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            } else {
                throw new IllegalArgumentException("Unsupported format '" + matcher.group() + "' in " + key);
            }
            last = matcher.end();
        }
        return out.append(pattern, last, pattern.length()).toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent other && Objects.equals(text, other.text)
                && Objects.equals(key, other.key) && Arrays.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
