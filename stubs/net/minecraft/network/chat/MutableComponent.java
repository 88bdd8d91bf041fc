// Stands in for Minecraft's MutableComponent: a literal text or a translated key, then the appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /** The loaded language: the text of each translation key. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** Text is read plain here, so colours are not kept. */
    public MutableComponent withStyle(ChatFormatting formatting) {
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder(key == null ? text : translate());
        siblings.forEach(sibling -> result.append(sibling.getString()));
        return result.toString();
    }

    /** Fills %s with the arguments in turn and %N$s with the Nth; a key with no text reads as the key. */
    private String translate() {
        // %% is not read as an escape here, where Minecraft prints it as one %.
        String format = LANGUAGE.get(key);
        if (format == null) {
            return key;
        }
        int[] next = {0};
        return ARGUMENT.matcher(format).replaceAll(match -> {
            Object arg = args[match.group(1) == null ? next[0]++ : Integer.parseInt(match.group(1)) - 1];
            return Matcher.quoteReplacement(arg instanceof Component component ? component.getString() : String.valueOf(arg));
        });
    }
}
