/*
 * Turns JSON text into objects or trees, and objects into text, through one shared Gson. Unlike
 * fromJson, parseJson answers null for blank or malformed input instead of throwing.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** JSON of the profile model and the program configs, over gson. */
public final class JsonUtils {
    public static final JsonUtils INSTANCE = new JsonUtils();

    /**
     * HTML escaping is off, so characters such as <, > and & are written as they are rather than
     * as unicode escapes.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public final <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public final String toJson(Object value) {
        return gson.toJson(value);
    }

    /** A JSON value as a tree, or null where the text is empty or no JSON. */
    public final JsonElement parseJson(String json) {
        if (json == null || json.trim().isEmpty()) return null;
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
