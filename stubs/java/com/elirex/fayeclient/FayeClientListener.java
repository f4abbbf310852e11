/* Replacement for the Faye client (com.elirex.fayeclient): a small Bayeux client over a WebSocket (okhttp), with only what the code calls. */
package com.elirex.fayeclient;

/** Receives the client's connection changes and the messages of its subscribed channels. */
public interface FayeClientListener {

    /** The handshake succeeded: channels can be subscribed and published to. */
    void onConnectedServer(FayeClient fayeClient);

    /** The connection is closed, asked for or not. */
    void onDisconnectedServer(FayeClient fayeClient);

    /** A message arrived on a subscribed channel; msg is its data as JSON text. */
    void onReceivedMessage(FayeClient fayeClient, String channel, String msg);
}
