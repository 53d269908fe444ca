// Stand-in for Minecraft's Language: English texts read from assets/*/lang/en_us.json.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> TEXTS = new HashMap<>();

    private Language() {
    }

    public static void addAll(Map<String, String> texts) {
        TEXTS.putAll(texts);
    }

    /** The text for a key, or the key itself when there is none. */
    public static String getOrDefault(String key) {
        return TEXTS.getOrDefault(key, key);
    }

    public static boolean has(String key) {
        return TEXTS.containsKey(key);
    }
}
