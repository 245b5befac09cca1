// Stand-in for the app's API server: a lenient reader of a request body (values may be strings or numbers).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class Body {
    private final JsonObject obj;

    Body(String json) {
        this(parse(json));
    }

    Body(JsonElement element) {
        obj = element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static JsonElement parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return JsonParser.parseString(json);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** The value as text: "" when it is missing, null or not a plain value. */
    String str(String key) {
        JsonElement e = obj.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    long longValue(String key, long fallback) {
        BigDecimal n = number(str(key));
        return n == null ? fallback : n.longValue();
    }

    int integer(String key, int fallback) {
        return (int) longValue(key, fallback);
    }

    double decimal(String key, double fallback) {
        BigDecimal n = number(str(key));
        return n == null ? fallback : n.doubleValue();
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A JSON array, also when it was sent as a string holding JSON. */
    JsonArray array(String key) {
        JsonElement e = obj.get(key);
        if (e != null && e.isJsonPrimitive()) {
            e = parse(e.getAsString());
        }
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Whole numbers from an array, a single value or a comma separated string. */
    List<Integer> ints(String key) {
        List<String> parts = new ArrayList<>();
        JsonElement e = obj.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                parts.add(item.isJsonPrimitive() ? item.getAsString() : "");
            }
        } else {
            for (String part : str(key).replace("[", "").replace("]", "").split(",")) {
                parts.add(part);
            }
        }
        List<Integer> out = new ArrayList<>();
        for (String part : parts) {
            BigDecimal n = number(part);
            if (n != null) {
                out.add(n.intValue());
            }
        }
        return out;
    }
}
