package com.ralrevio.common.net;

import com.ralrevio.common.io.JsonHelper;

import org.json.JSONObject;

/**
 * A NetRequest whose request and response are JSON object strings; the request body is built with
 * set and add.
 */
public class NetRequestJson extends NetRequest {

    private JSONObject mJson = new JSONObject();

    public NetRequestJson(@NetRequestMethod.NetRequestMethodEnum int method, String urlString, String logTag) {
        super(method, urlString, NetRequestType.REQ_JSON_STR, logTag);
    }

    /**
     * Replaces the whole body.
     */
    public void set(JSONObject json) {
        mJson = json;
    }

    /**
     * Replaces the whole body with the object that the JSON string holds.
     */
    public void set(String json) {
        mJson = JsonHelper.newJSONObject(json);
    }

    public void set(String key, JSONObject json) {
        JsonHelper.put(mJson, key, json);
    }

    public void add(String key, Object value) {
        JsonHelper.put(mJson, key, value);
    }

    /**
     * Adds the value to the object under objKey, creating that object on first use.
     */
    public void add(String objKey, String key, Object value) {
        JSONObject obj = mJson.optJSONObject(objKey);
        if (obj == null) {
            obj = new JSONObject();
            JsonHelper.put(mJson, objKey, obj);
        }
        JsonHelper.put(obj, key, value);
    }

    /**
     * An empty object sends no body.
     */
    @Override
    protected String getRequestContent() {
        return (mJson == null || mJson.length() == 0) ? super.getRequestContent() : mJson.toString();
    }
}
