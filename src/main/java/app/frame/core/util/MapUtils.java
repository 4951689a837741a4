/*
 * Reads typed values from maps such as those JsonUtils builds and turns nested maps into beans:
 * every reader goes through get, which tolerates a null map, the list readers build on getList,
 * and toBean fills annotated fields by reflection, converting each value through convert.
 */
package app.frame.core.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.frame.common.annotation.JsonField;
import app.frame.common.annotation.FieldName;

/**
 * Reads values out of a reply's map. A missing or mistyped value never throws: text comes back as ""
 * (numbers and booleans as their text), a map as an empty map, a list as an empty list.
 */
public class MapUtils {

    public static Object get(Map<String, ?> map, String key) {
        return map == null ? null : map.get(key);
    }

    public static Object getObject(Map<String, ?> map, String key) { return get(map, key); }

    public static String getString(Map<String, ?> map, String key) {
        Object value = get(map, key);
        return value == null ? "" : String.valueOf(value);
    }

    public static String getValue(Map<String, ?> map, String key) { return getString(map, key); }

    public static String getStringValue(Map<String, ?> map, String key) { return getString(map, key); }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> getMap(Map<String, ?> map, String key) {
        Object value = get(map, key);
        // A present value that is not a Map also gives a new empty map; the cast is unchecked, so
        // wrong entry types only fail where they are used.
        return value instanceof Map ? (Map<K, V>) value : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getList(Map<String, ?> map, String key) {
        Object value = get(map, key);
        // An ArrayList is returned as is, so changes to it show in the source map; any other List
        // is copied.
        if (value instanceof ArrayList) return (ArrayList<T>) value;
        return value instanceof List ? new ArrayList<>((List<T>) value) : new ArrayList<>();
    }

    public static <T> ArrayList<Map<String, Object>> getMapList(Map<String, ?> map, String key) {
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        for (Object o : getList(map, key)) {
            // Entries that are not maps are dropped, so the result can be shorter than the list.
            if (o instanceof Map) list.add((Map<String, Object>) o);
        }
        return list;
    }

    /** The maps of the list under key, each made into a bean whose annotated fields take its values. */
    public static <T> ArrayList<T> getList(Map<String, ?> map, String key, Class<T> type) {
        ArrayList<T> beans = new ArrayList<>();
        for (Map<String, Object> item : getMapList(map, key)) beans.add(toBean(item, type));
        return beans;
    }

    public static <T> ArrayList<T> getBeanList(Map<String, ?> map, String key, Class<T> type) {
        return getList(map, key, type);
    }

    public static <T> T toBean(Map<String, ?> map, Class<T> type) {
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            // The walk climbs through each superclass, so annotated fields inherited from a base
            // bean are filled too.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    JsonField json = field.getAnnotation(JsonField.class);
                    FieldName name = field.getAnnotation(FieldName.class);
                    // JsonField wins over FieldName; a field with neither, or whose key is absent
                    // from the map, keeps the value its constructor gave it.
                    String key = json != null ? json.value() : name != null ? name.value() : null;
                    if (key == null || !map.containsKey(key)) continue;
                    Object value = convert(map.get(key), field.getType());
                    // A value that cannot be converted is skipped for primitive fields, which
                    // cannot hold null, but is written as null into object fields.
                    if (value == null && field.getType().isPrimitive()) continue;
                    field.setAccessible(true);
                    field.set(bean, value);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot build " + type.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) return value;
        if (type == String.class) return String.valueOf(value);
        String text = String.valueOf(value).trim();
        try {
            // Numbers are narrowed, so 3.9 gives int 3; text is parsed, so "42" gives 42, while
            // "4.2" for an int throws and yields null.
            if (type == int.class || type == Integer.class) return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
            if (type == long.class || type == Long.class) return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
            if (type == double.class || type == Double.class) return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(text);
            if (type == float.class || type == Float.class) return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
        // Only "true" in any case or "1" count as true, so 2 or "yes" give false; target types not
        // handled above give null.
        if (type == boolean.class || type == Boolean.class) return "true".equalsIgnoreCase(text) || "1".equals(text);
        return null;
    }
}
