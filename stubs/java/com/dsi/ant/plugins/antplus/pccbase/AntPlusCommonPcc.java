/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestStatus;

/** Access to an ANT+ device through the plugin service. */
public abstract class AntPlusCommonPcc {

    /** Receives the status of a request. */
    public interface e {
        void a(RequestStatus status);
    }
}
