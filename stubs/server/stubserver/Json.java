/*
 * Stand-in for the app's servers (the platform API, the central API, the MQTT broker), used by the tests
 * and by the start command. It is not the real servers.
 *
 * Json: building the flat answers the app parses ({ok, errorid, error, servertime, ...payload}).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

final class Json {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {}

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonElement tree(Object o) {
        return o instanceof JsonElement ? (JsonElement) o : GSON.toJsonTree(o);
    }

    /** {@code obj("a", 1, "b", "x")}: an object from name/value pairs (null values left out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2)
            if (kv[i + 1] != null) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonArray arr(List<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) a.add(tree(o));
        return a;
    }

    /** The success envelope; the payload's fields (an object or name/value pairs) go at the top level. */
    static JsonObject ok(Object... kv) {
        JsonObject o = obj("ok", true, "errorid", 0, "error", "", "servertime", now());
        if (kv.length == 1) {
            for (Map.Entry<String, JsonElement> e : tree(kv[0]).getAsJsonObject().entrySet()) o.add(e.getKey(), e.getValue());
        } else {
            for (Map.Entry<String, JsonElement> e : obj(kv).entrySet()) o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    static JsonObject fail(int errorid, String error) {
        return obj("ok", false, "errorid", errorid, "error", error, "servertime", now());
    }

    /**
     * One page of a list as ListModel reads it: the request's {@code offset} is the number of pages
     * already loaded (0 = first), the answer's {@code offset} the one to send next (1 after the first page).
     */
    static JsonObject page(List<?> all, int offset, int size, Object... extra) {
        int from = Math.min(all.size(), Math.max(0, offset) * size), to = Math.min(all.size(), from + size);
        JsonObject o = ok(extra.length == 0 ? new Object[]{"ok", true} : extra);
        o.add("list", arr(all.subList(from, to)));
        o.addProperty("offset", Math.max(0, offset) + 1);
        o.addProperty("total", all.size());
        o.addProperty("hasMore", to < all.size());
        return o;
    }

    /** Parses a JSON text the app sent as a parameter; null when it is absent or not JSON. */
    static JsonElement parse(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            return new JsonParser().parse(s);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
