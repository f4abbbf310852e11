/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message;

public enum EventCode {
    RX_SEARCH_TIMEOUT, RX_FAIL, TX, TRANSFER_RX_FAILED, TRANSFER_TX_COMPLETED, TRANSFER_TX_FAILED, CHANNEL_CLOSED,
    RX_FAIL_GO_TO_SEARCH, CHANNEL_COLLISION, TRANSFER_TX_START, UNKNOWN
}
