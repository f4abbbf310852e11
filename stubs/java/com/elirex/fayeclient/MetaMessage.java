/* Replacement for the Faye client (com.elirex.fayeclient): a small Bayeux client over a WebSocket (okhttp), with only what the code calls. */
package com.elirex.fayeclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds the Bayeux messages the client sends, with the extension given for the handshake. */
public class MetaMessage {

    private String handshakeExt;
    private int nextId;

    public void setHandshakeExt(String ext) {
        handshakeExt = ext;
    }

    JSONObject handshake() throws JSONException {
        JSONObject m = message("/meta/handshake", null)
                .put("version", "1.0")
                .put("supportedConnectionTypes", new JSONArray().put("websocket"));
        return withExt(m, handshakeExt);
    }

    JSONObject connect(String clientId) throws JSONException {
        return message("/meta/connect", clientId).put("connectionType", "websocket");
    }

    JSONObject subscribe(String clientId, String channel) throws JSONException {
        return message("/meta/subscribe", clientId).put("subscription", channel);
    }

    JSONObject disconnect(String clientId) throws JSONException {
        return message("/meta/disconnect", clientId);
    }

    JSONObject publish(String clientId, String channel, JSONObject data, String ext, String id) throws JSONException {
        JSONObject m = message(channel, clientId).put("data", data);
        if (id != null) {
            m.put("id", id);
        }
        return withExt(m, ext);
    }

    private synchronized JSONObject message(String channel, String clientId) throws JSONException {
        JSONObject m = new JSONObject().put("channel", channel).put("id", Integer.toString(++nextId));
        return clientId != null ? m.put("clientId", clientId) : m;
    }

    /** The extension is JSON, quoted loosely (for example { token: 'abc' }). */
    private static JSONObject withExt(JSONObject m, String ext) throws JSONException {
        return ext != null ? m.put("ext", new JSONObject(ext)) : m;
    }
}
