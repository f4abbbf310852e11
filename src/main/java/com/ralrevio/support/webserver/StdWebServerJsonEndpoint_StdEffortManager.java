/*
 * JSON endpoint under "JStdEffortManager" that serves the state of StdEffortManager. On GET
 * /JStdEffortManager/state it writes that state to a JSON file through StdFileManager and reads
 * the file back. Every other GET path, and every PUT or POST, answers with an empty object.
 */
package com.ralrevio.support.webserver;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.segments.StdEffortManager;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

public class StdWebServerJsonEndpoint_StdEffortManager extends StdWebServerJsonEndpoint {
    private static final String TAG = "StdWebServerJsonEndpoint_StdEffortManager";

    public StdWebServerJsonEndpoint_StdEffortManager() {
        super("JStdEffortManager", "JStdEffortManager");
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected JSONObject onGetRequest(String uri, NanoHTTPD.IHTTPSession session) {
        Log.v(TAG, "onGetRequest", uri);

        // The URI is trimmed and then compared exactly. Any other form, such as one with a
        // trailing slash, falls to the empty-object default.
        switch (uri.trim()) {
            case "/JStdEffortManager/state":
                JSONObject json = JsonHelper.fromFile(StdFileManager.get().writeJsonToAdb(TAG, StdEffortManager.get(), true));
                // If reading the file back gives null, the response is an empty object instead.
                return (json == null) ? new JSONObject() : json;
            default:
                return new JSONObject();
        }
    }

    @Override
    protected JSONObject onPutRequest(String uri, NanoHTTPD.IHTTPSession session) {
        Log.v(TAG, "onPutRequest", uri);
        return new JSONObject();
    }
}
