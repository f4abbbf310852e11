package com.ralrevio.common.display;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the display model: a name and an index on the page, read from and written to JSON, and
 * serialized to the bytes that the display loads.
 */
public abstract class DisplayObject {

    private String name;

    private int index;

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Keys that are missing keep the current values.
     */
    public void readJson(JSONObject json) {
        name = json.optString("name", name);
        index = json.optInt("index", index);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("index", index);
        return json;
    }

    public abstract byte[] serialize(int displayId) throws Exception;
}
