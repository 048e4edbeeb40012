/*
 * Wraps org.json's opt readers so that parsers can read optional fields without a null check at
 * each call.
 */
package org.apache.cordova.media;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads from JSON: a null object, a missing key or a JSON null gives null (or the
 * default), never an exception.
 */
public class JsonUtils {

    public static String getString(JSONObject object, String key) {
        // isNull is also true for a missing key, so optString only ever sees a present value; a
        // number such as 5 comes back as the text "5".
        return object == null || object.isNull(key) ? null : object.optString(key);
    }

    public static int getInt(JSONObject object, String key, int defaultValue) {
        return object == null || object.isNull(key) ? defaultValue : object.optInt(key, defaultValue);
    }

    public static JSONObject getObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }

    public static JSONArray getArray(JSONObject object, String key) {
        return object == null ? null : object.optJSONArray(key);
    }
}
