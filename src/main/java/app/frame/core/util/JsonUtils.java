/*
 * Parses JSON text into plain Java collections: parseMap rejects null, JSONObject parses the text,
 * toMap walks each key and toValue recurses into nested objects and arrays, so no org.json types
 * remain; the three other public names only call parseMap.
 */
package app.frame.core.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns JSON text into maps and lists (objects become HashMaps, arrays ArrayLists, numbers keep
 * their Integer/Long/Double type, null becomes null). Text that is not a JSON object throws.
 */
public class JsonUtils {

    public static HashMap<String, Object> parseMap(String json) throws JSONException {
        if (json == null) throw new JSONException("No JSON text");
        return toMap(new JSONObject(json));
    }

    public static HashMap<String, Object> toMap(String json) throws JSONException { return parseMap(json); }

    public static HashMap<String, Object> parseJson(String json) throws JSONException { return parseMap(json); }

    public static HashMap<String, Object> parseObject(String json) throws JSONException { return parseMap(json); }

    private static HashMap<String, Object> toMap(JSONObject object) {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each value is converted recursively, so {"a":[{"b":1}]} gives a map whose "a" is an
            // ArrayList holding a HashMap with b=1.
            map.put(key, toValue(object.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toValue(array.opt(i)));
            return list;
        }
        // JSONObject.NULL is a sentinel object, not Java null, so it is mapped here; strings,
        // booleans and numbers pass through as they are.
        return value == JSONObject.NULL ? null : value;
    }
}
