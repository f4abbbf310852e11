package com.ralrevio.common.display;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An element's custom string properties, kept in its JSON as an object of strings.
 */
final class CustomProperties {

    private CustomProperties() {
    }

    /**
     * Without an object under key, current is returned as it is.
     */
    static Map<String, String> readMap(JSONObject json, String key, Map<String, String> current) {
        JSONObject object = json.optJSONObject(key);
        if (object == null) {
            return current;
        }
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String name = keys.next();
            map.put(name, object.optString(name));
        }
        return map;
    }

    static JSONObject writeMap(Map<String, String> map) {
        return new JSONObject(map);
    }
}
