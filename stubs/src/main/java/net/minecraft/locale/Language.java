// Stand-in for Minecraft 1.20.1 (not the real game): the loaded translations (key -> text).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public final class Language {
    private static final Map<String, String> TEXTS = new HashMap<>();

    private Language() {}

    public static void load(InputStream json) {
        var object = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) TEXTS.put(e.getKey(), e.getValue().getAsString());
    }

    /**
     * Unknown keys give null here; the game's getOrDefault returns the key itself.
     */
    @Nullable
    public static String get(String key) {
        return TEXTS.get(key);
    }

    public static void clear() {
        TEXTS.clear();
    }
}
