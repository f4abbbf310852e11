/* Replacement for the Faye client (com.elirex.fayeclient): a small Bayeux client over a WebSocket (okhttp), with only what the code calls. */
package com.elirex.fayeclient;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Talks Bayeux to a Faye server over one WebSocket: connectServer opens it and hands shake, then
 * keeps a /meta/connect pending; the listener hears of the connection, of its end and of each
 * message on a subscribed channel. Listener calls come on the socket's thread.
 */
public class FayeClient {

    private static final String TAG = "FayeClient";

    private static final OkHttpClient HTTP = new OkHttpClient();

    private final String url;
    private final MetaMessage metaMessage;
    private FayeClientListener listener;

    /** The open socket, from connectServer until disconnectServer closes it or it closes. */
    private WebSocket webSocket;

    /** Given by the handshake; null while not connected. */
    private String clientId;

    public FayeClient(String url, MetaMessage metaMessage) {
        this.url = url;
        this.metaMessage = metaMessage;
    }

    public void setListener(FayeClientListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the socket and hands shake; does nothing while a socket is open, but opens a new one
     * while disconnectServer's socket is still closing.
     */
    public synchronized void connectServer() {
        if (webSocket != null) {
            return;
        }
        webSocket = HTTP.newWebSocket(new Request.Builder().url(url).build(), new Socket());
    }

    /**
     * Ends the session and closes the socket; onDisconnectedServer follows once it is closed, also
     * when connectServer has opened a new socket since.
     */
    public synchronized void disconnectServer() {
        if (webSocket == null) {
            return;
        }
        if (clientId != null) {
            send(webSocket, meta(() -> metaMessage.disconnect(clientId)));
            clientId = null;
        }
        webSocket.close(1000, null);
        webSocket = null;
    }

    public synchronized void subscribeChannel(String channel) {
        send(webSocket, meta(() -> metaMessage.subscribe(requireClientId(), channel)));
    }

    /** Publishes data on channel, with ext (loosely quoted JSON) as its extension. */
    public synchronized void publish(String channel, JSONObject data, String ext, String id) {
        send(webSocket, meta(() -> metaMessage.publish(requireClientId(), channel, data, ext, id)));
    }

    private String requireClientId() {
        if (clientId == null) {
            throw new IllegalStateException("not connected");
        }
        return clientId;
    }

    private interface Builder {
        JSONObject build() throws JSONException;
    }

    private static JSONObject meta(Builder builder) {
        try {
            return builder.build();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void send(WebSocket socket, JSONObject message) {
        socket.send(new JSONArray().put(message).toString());
    }

    /** Answers one message from the server; the listener is called outside the lock. */
    private void onMessage(WebSocket socket, JSONObject m) {
        String channel = m.optString("channel");
        boolean successful = m.optBoolean("successful", false);
        boolean connected = false;
        synchronized (this) {
            if (socket != webSocket) {
                return;
            }
            switch (channel) {
                case "/meta/handshake":
                    if (!successful) {
                        Log.e(TAG, "handshake refused " + m);
                        socket.close(1000, null);
                        return;
                    }
                    clientId = m.optString("clientId");
                    send(socket, meta(() -> metaMessage.connect(clientId)));
                    connected = true;
                    break;
                case "/meta/connect":
                    // The server answers each connect when it has news or times out: connect again.
                    if (clientId == null) {
                        return;
                    }
                    if (!successful) {
                        Log.e(TAG, "connect refused " + m);
                        socket.close(1000, null);
                        return;
                    }
                    send(socket, meta(() -> metaMessage.connect(clientId)));
                    return;
                case "/meta/subscribe":
                case "/meta/disconnect":
                    if (!successful) {
                        Log.e(TAG, channel + " refused " + m);
                    }
                    return;
                default:
                    break;
            }
        }
        FayeClientListener l = listener;
        if (l == null) {
            return;
        }
        if (connected) {
            l.onConnectedServer(this);
        } else {
            // A publish is acknowledged without data; a delivered message carries it.
            Object data = m.opt("data");
            if (data != null) {
                l.onReceivedMessage(this, channel, data.toString());
            }
        }
    }

    /** Each socket's end is reported once; only the current socket's end clears the session. */
    private void onClosed(WebSocket socket) {
        synchronized (this) {
            if (socket == webSocket) {
                webSocket = null;
                clientId = null;
            }
        }
        if (listener != null) {
            listener.onDisconnectedServer(this);
        }
    }

    private class Socket extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            send(socket, meta(metaMessage::handshake));
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                Object value = new JSONArray("[" + text + "]").get(0);
                JSONArray messages = value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
                for (int i = 0; i < messages.length(); i++) {
                    FayeClient.this.onMessage(socket, messages.getJSONObject(i));
                }
            } catch (JSONException e) {
                Log.e(TAG, "bad message " + text, e);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            FayeClient.this.onClosed(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            Log.e(TAG, "connection failed", t);
            FayeClient.this.onClosed(socket);
        }
    }
}
