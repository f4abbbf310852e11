/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.channel;

public enum AntCommandFailureReason {
    BACKGROUND_SCAN_IN_USE, CANCELLED, CHANNEL_RELEASING, CHANNEL_RESPONSE, INVALID_REQUEST, IO_ERROR,
    TRANSFER_FAILED, TRANSFER_IN_PROGRESS, UNKNOWN
}
