/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message;

/** Which extended data the radio adds to data messages. */
public class LibConfig {

    private boolean channelIdOutput;
    private boolean rssiOutput;

    public void setEnableChannelIdOutput(boolean enable) {
        channelIdOutput = enable;
    }

    public void setEnableRssiOutput(boolean enable) {
        rssiOutput = enable;
    }

    public void a(boolean enable) {
        setEnableChannelIdOutput(enable);
    }

    public void b(boolean enable) {
        setEnableRssiOutput(enable);
    }
}
