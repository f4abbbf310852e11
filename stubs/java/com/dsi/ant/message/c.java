/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message;

/** The extended assignment under its other name. */
public class c extends ExtendedAssignment {

    public void d() {
        enableBackgroundScanning();
    }
}
