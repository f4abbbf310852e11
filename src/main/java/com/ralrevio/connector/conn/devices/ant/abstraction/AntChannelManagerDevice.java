package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.Context;

import com.ralrevio.common.io.JsonWriter;

/**
 * A channel manager that can be opened and released, send broadcast and acknowledged data, report
 * tracking, and be written as JSON.
 */
public interface AntChannelManagerDevice extends JsonWriter.IJsonWriter {

    void setBroadcastData(byte[] payload);

    int sendAckData(Object data, byte[] payload);

    boolean isChannelTracking();

    /**
     * Releases the ANT channel.
     */
    void releaseAccess();

    /**
     * Acquires and opens the ANT channel.
     * 
     * @return true on success.
     */
    boolean requestAccess(Context context);

}
