/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message;

/** The channel id and signal strength a data message may carry. */
public class ExtendedData {

    private final ChannelId channelId;
    private final Rssi rssi;

    public ExtendedData(ChannelId channelId, Rssi rssi) {
        this.channelId = channelId;
        this.rssi = rssi;
    }

    public ChannelId getChannelId() {
        return channelId;
    }

    public Rssi getRssi() {
        return rssi;
    }
}
