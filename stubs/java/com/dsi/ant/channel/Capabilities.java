/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.channel;

/** The capabilities asked of a channel. */
public class Capabilities {

    private boolean backgroundScanning;

    public void supportBackgroundScanning(boolean support) {
        backgroundScanning = support;
    }

    public void b(boolean support) {
        supportBackgroundScanning(support);
    }
}
