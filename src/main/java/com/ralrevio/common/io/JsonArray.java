package com.ralrevio.common.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;

/** Wraps a JSONArray as {@link JsonObject} wraps a JSONObject. */
public class JsonArray {

    @NonNull
    private final JSONArray mJson;

    public JsonArray(@NonNull JSONArray json) {
        mJson = json;
    }

    @NonNull
    public JSONArray getRaw() {
        return mJson;
    }

    public int length() {
        return mJson.length();
    }

    /** The object at index, or null if there is none. */
    @Nullable
    public JsonObject getJsonObject(int index) {
        return JsonHelper.getJsonObject(mJson, index);
    }

    @NonNull
    @Override
    public String toString() {
        return mJson.toString();
    }
}
