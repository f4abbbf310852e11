/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message.fromant;

public enum MessageFromAntType {
    BROADCAST_DATA, ACKNOWLEDGED_DATA, BURST_TRANSFER_DATA, CHANNEL_EVENT, CHANNEL_RESPONSE, CHANNEL_STATUS,
    ANT_VERSION, OTHER
}
