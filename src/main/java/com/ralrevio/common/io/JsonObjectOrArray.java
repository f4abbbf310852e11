package com.ralrevio.common.io;

import com.ralrevio.common.log.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents either a a JsonObject or a JsonArray.
 * 
 * That is it holds either a non-null JsonObject or a non-null JsonArray.
 * 
 */
public class JsonObjectOrArray {

    private static final String TAG = "JsonObjectOrArray";

    private final JsonObject mJsonObject;

    private final JsonArray mJsonArray;

    /**
     * Each constructor clears the other field, so at most one of the two is set; passing null
     * leaves neither set.
     */
    public JsonObjectOrArray(JsonObject jsonObject) {
        mJsonObject = jsonObject;
        mJsonArray = null;
    }

    public JsonObjectOrArray(JsonArray jsonArray) {
        mJsonArray = jsonArray;
        mJsonObject = null;
    }

    /**
     * @return mJsonArray.getRaw() if not null else null
     */
    public JSONArray getJSONArray() {
        return mJsonArray != null ? mJsonArray.getRaw() : null;
    }

    /**
     * @return mJsonObject.getRaw() if not null else null
     */
    public JSONObject getJSONObject() {
        return mJsonObject != null ? mJsonObject.getRaw() : null;
    }

    public JsonArray getJsonArray() {
        return mJsonArray;
    }

    public JsonObject getJsonObject() {
        return mJsonObject;
    }

    @Override
    public String toString() {
        if (mJsonObject != null) {
            return mJsonObject.toString();
        } else if (mJsonArray != null) {
            return mJsonArray.toString();
        } else {
            // Reached only when a constructor was given null; an empty string keeps toString from
            // returning null.
            Log.assert_();
            return "";
        }
    }

    public static JsonObjectOrArray create(String jsonString) {
        try {
            // jsonString must not be null. Leading whitespace is skipped before '[', and the
            // rest may span several lines; anything else is parsed as an object.
            if (jsonString.matches("(?s)^\\s*?\\[.*")) {
                JSONArray jsonArray = new JSONArray(jsonString);
                return new JsonObjectOrArray(new JsonArray(jsonArray));
            } else {
                JSONObject jsonObject = new JSONObject(jsonString);
                return new JsonObjectOrArray(new JsonObject(jsonObject));
            }
        } catch (JSONException e) {
            Log.e(TAG, "fromStream JSONException", e.getMessage());
            e.printStackTrace();
        }
        // Parse failures are logged and reported as null.
        return null;
    }

}
