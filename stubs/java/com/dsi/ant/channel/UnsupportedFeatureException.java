/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.channel;

public class UnsupportedFeatureException extends Exception {

    public UnsupportedFeatureException(String message) {
        super(message);
    }
}
