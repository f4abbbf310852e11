/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.channel;

public class ChannelNotAvailableException extends Exception {

    public ChannelNotAvailableException(String message) {
        super(message);
    }
}
