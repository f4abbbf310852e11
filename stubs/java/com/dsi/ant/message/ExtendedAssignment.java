/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message;

/** The extended settings a channel is assigned with. */
public class ExtendedAssignment {

    private boolean backgroundScanning;

    public void enableBackgroundScanning() {
        backgroundScanning = true;
    }
}
