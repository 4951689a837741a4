/*
 * Builds the JSON text of device commands in three shapes: a query ({"keys": [...]}, optionally
 * with "device_id"), a setting (a flat object of name/value pairs) and a command (a setting whose
 * first pair is "cmd" with a code). Every public method delegates to one of the private helpers
 * set, cmd, pairs or query, so several public names yield identical output. The helpers take names
 * and values as one flat alternating array and put them into a JSONObject in order. A
 * JSONException from the library is rethrown as IllegalArgumentException.
 */
package app.device.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The device commands the app sends through its cloud server, as JSON text. Three shapes:
 * a query {"keys": [names]} asks for the device's values; a setting {name: value, ...} sets them;
 * a command {"cmd": CODE, fields...} runs CODE on the device (a GET_X command reads what SET_X last set).
 */
public final class CommandBuilder {
    /**
     * Only static methods are offered; no instance is ever made.
     */
    private CommandBuilder() {
    }

    /** {"cmd": code} followed by the name/value pairs. */
    private static String cmd(String code, Object... kv) {
        // Prepends "cmd" and the code to the pairs, e.g. cmd("SET_X", "id", 5) gives
        // {"cmd":"SET_X","id":5}.
        Object[] all = new Object[kv.length + 2];
        all[0] = "cmd";
        all[1] = code;
        System.arraycopy(kv, 0, all, 2, kv.length);
        return set(all);
    }

    /** The name/value pairs as one JSON object. */
    private static String set(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            // Steps two at a time, so a trailing name without a value is dropped. A later
            // duplicate name replaces the earlier one, and wrap turns a List into a JSON array.
            for (int i = 0; i + 1 < kv.length; i += 2) o.put(String.valueOf(kv[i]), JSONObject.wrap(kv[i + 1]));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }

    /** The names (keys[i]) paired with the values, after an optional command code. */
    private static String pairs(String code, String[] keys, Object[] values) {
        // The length of keys decides the output: values beyond it are ignored, and a name with no
        // value, such as "b" for keys {"a","b"} and values {1}, is paired with null.
        Object[] kv = new Object[keys.length * 2];
        for (int i = 0; i < keys.length; i++) {
            kv[2 * i] = keys[i];
            kv[2 * i + 1] = i < values.length ? values[i] : null;
        }
        // A null code gives a plain setting; any other code gives a command.
        return code == null ? set(kv) : cmd(code, kv);
    }

    /** A query of the named values; a name may hold several, comma-separated. */
    private static String query(Object deviceId, Collection<?> names) {
        JSONObject o = new JSONObject();
        try {
            java.util.ArrayList<String> keys = new java.util.ArrayList<>();
            // Each name is split on commas and trimmed, with blank pieces skipped, so ["a,b", " c
            // "] becomes ["a","b","c"]. Order and duplicates are kept.
            for (Object n : names) for (String k : String.valueOf(n).split(",")) if (!k.trim().isEmpty()) keys.add(k.trim());
            o.put("keys", JSONObject.wrap(keys));
            // "device_id" is written only when one is given.
            if (deviceId != null) o.put("device_id", deviceId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }

    private static String query(String... names) { return query(null, Arrays.asList(names)); }

    // Commands.
    public static String build(String code) { return cmd(code); }
    public static String buildAction(String code) { return cmd(code); }
    public static String buildCommand(String code) { return cmd(code); }
    public static String command(String code) { return cmd(code); }
    public static String buildCommand(String code, String key, Object value) { return cmd(code, key, value); }
    public static String buildWithParam(String code, String key, Object value) { return cmd(code, key, value); }
    public static String buildSetField(String code, String key, Object value) { return cmd(code, key, value); }
    /**
     * The list becomes a JSON array under key.
     */
    public static String commandWithList(String code, String key, List<?> values) { return cmd(code, key, values); }
    public static String buildCommand(String code, String[] keys, Object... values) { return pairs(code, keys, values); }
    public static String buildSet(String code, String[] keys, Object... values) { return pairs(code, keys, values); }
    public static String buildSetStatusCommand(String code, String[] keys, Object... values) { return pairs(code, keys, values); }
    public static String commandWithParams(String code, String[] keys, String[] values) { return pairs(code, keys, values); }

    /** A lock user added (code SET_LOCK_USER_ADD), or a music track played: url, play mode and id. */
    public static String build(String a, String b, String c) {
        // Only a string made wholly of capitals and underscores, like "SET_LOCK_USER_ADD", counts
        // as a command code. Anything else, such as a url, is played as music with b as the mode
        // and c as the id.
        return a.matches("[A-Z_]+") ? cmd(a, "add_type", b, "user_type", c) : buildPlayUrl(a, b, c);
    }

    /**
     * These are settings without a "cmd" key.
     */
    public static String buildPlayUrl(Object url, Object mode, Object id) { return set("play_url", url, "play_mode", mode, "play_id", id); }
    public static String buildMusicControl(Object action) { return set("music_control", action); }
    public static String buildStopCommand(Object action) { return set("music_control", action); }
    public static String buildCancelCountDown(Object taskId) { return cmd("SET_CANCEL_COUNTDOWN_TASK", "id", taskId); }

    public static String buildCountDown(Object time, String key, Object value, String todo, Object todoValue) {
        return cmd("SET_COUNTDOWN_TASK", "count_down", time, key, value, todo, todoValue);
    }

    public static String buildCountdown(Object deviceId, Object time, Object type, Object value, Object start, Object end) {
        return cmd("SET_COUNTDOWN_TASK", "device_id", deviceId, "count_down", time, "type", type, "value", value, "start_time", start, "end_time", end);
    }

    public static String buildLockTimeCommand(String code, Object lockOtl, List<?> repeat, Object start, Object end) {
        return cmd(code, "lock_otl", lockOtl, "repeat", repeat, "start_time", start, "end_time", end);
    }

    public static String buildSwitchTimingCommand(Object deviceId, Object timerId, List<?> repeat, Object executeTime, String key, Object value) {
        // The caller's key/value pair is written last, after the timer fields.
        return cmd("SET_GATEWAY_TIME_TASK", "device_id", deviceId, "id", timerId, "repeat", repeat, "execute_time", executeTime, key, value);
    }

    public static String buildTimerCommand(String[] keys, Object... values) { return pairs("SET_GATEWAY_TIME_TASK", keys, values); }

    /** The parameters of a time-limited lock password. */
    public static String buildLimitKey(Object pass, int type, int count, String start, String end, int period) {
        // type, count and period are ints and go out as JSON numbers.
        return set("pass", pass, "type", type, "count", count, "start_time", start, "end_time", end, "period", period);
    }

    // Settings.
    public static String build(String key, String value) { return set(key, value); }
    public static String buildCommand(String key, String value) { return set(key, value); }
    public static String buildCommand(String key, int value) { return set(key, value); }
    public static String buildControl(String key, Object value) { return set(key, value); }
    public static String buildIntCommand(String key, int value) { return set(key, value); }
    public static String buildIntParam(String key, int value) { return set(key, value); }
    public static String buildParams(String key, int value) { return set(key, value); }
    /**
     * With a null code, pairs yields a setting rather than a command.
     */
    public static String buildParams(String[] keys, Object... values) { return pairs(null, keys, values); }
    public static String buildJson(String[] keys, Object... values) { return pairs(null, keys, values); }
    public static String buildSet(String key, Object value) { return set(key, value); }
    public static String buildSetCommand(String key, Object value) { return set(key, value); }
    public static String buildSetNumber(String key, Object value) { return set(key, value); }
    public static String buildSetParam(String key, Object value) { return set(key, value); }
    public static String buildSetParams(String key, Object value) { return set(key, value); }
    public static String buildSetText(String key, Object value) { return set(key, value); }
    public static String buildSetting(String key, Object value) { return set(key, value); }
    public static String buildStringCommand(String key, Object value) { return set(key, value); }
    public static String buildTrackCommand(String key, Object value) { return set(key, value); }
    public static String buildVoiceCommand(String key, Object value) { return set(key, value); }
    public static String buildQqAuth(Object openId, Object accessToken, Object appId) {
        return set("qq_open_id", openId, "qq_access_token", accessToken, "qq_app_id", appId);
    }

    public static String buildDetectionArea(Object x1, Object y1, Object x2, Object y2) {
        // The four corners are joined into one string, so 10, 20, 30, 40 gives "10,20,30,40".
        return set("detection_area", x1 + "," + y1 + "," + x2 + "," + y2);
    }

    // Queries.
    public static String buildQuery(String... keys) { return query(keys); }
    public static String buildQueryCommand(String... keys) { return query(keys); }
    public static String buildParam(String key) { return query(key); }
    public static String buildGetField(String key) { return query(key); }
    public static String buildGetParam(String key) { return query(key); }
    public static String buildGet(String... keys) { return query(keys); }
    public static String buildGetParams(String... keys) { return query(keys); }
    public static String buildKeys(String... keys) { return query(keys); }
    public static String buildParams(String... keys) { return query(keys); }
    public static String buildTrackQuery(String... keys) { return query(keys); }
    /**
     * Each name is still split on commas by query.
     */
    public static String buildMusicListQuery() { return query("music_list"); }
    public static String buildStatusCommand() { return query("device_status"); }
    public static String statusCommand() { return query("device_status"); }
    /**
     * Unlike the string-array variants, these add "device_id" when deviceId is not null.
     */
    public static String buildQuery(Object deviceId, List<?> keys) { return query(deviceId, keys); }
    public static String buildQueryCommand(Object deviceId, List<?> keys) { return query(deviceId, keys); }
    public static String buildReadCommand(Object deviceId, List<?> keys) { return query(deviceId, keys); }
    public static String buildAttributeQuery(Object deviceId, List<?> keys) { return query(deviceId, keys); }
    public static String buildChildParams(Object deviceId, List<?> keys) { return query(deviceId, keys); }
}
