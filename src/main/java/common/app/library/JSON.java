/*
 * Wraps org.json lookups so that a missing key, a null data object or a value org.json cannot
 * convert returns null instead of throwing.
 */
package common.app.library;

import org.json.JSONObject;

public class JSON {
    public static JSONObject getObject(JSONObject data, String key) {
        try {
            return data.getJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }
    public static String getString(JSONObject data, String key) {
        try {
            return data.getString(key);
        } catch (Exception e) {
            return null;
        }
    }
}
