/*
 * Stand-in for Minecraft's Language: the translations that the host loads from a lang file.
 */
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonParser;

public class Language {
    private static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();

    /** (host) Adds every key of a lang file, a JSON object of strings. */
    public static void loadFromJson(InputStream input) {
        JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject()
                .entrySet().forEach(entry -> TRANSLATIONS.put(entry.getKey(), entry.getValue().getAsString()));
    }

    public static String getOrDefault(String key) {
        return TRANSLATIONS.getOrDefault(key, key);
    }
}
