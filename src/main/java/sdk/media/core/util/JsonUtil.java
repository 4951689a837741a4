/*
 * Serializes a map to a JSON object string through org.json's JSONObject.
 */
package sdk.media.core.util;

import org.json.JSONObject;

import java.util.Map;

public class JsonUtil {

    public static String toJson(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
