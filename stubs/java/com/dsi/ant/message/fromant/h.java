/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.AntMessage;
import com.dsi.ant.message.ChannelState;

/** A channel status message under its other name. */
public class h extends ChannelStatusMessage {

    public h(AntMessage message) {
        super(message);
    }

    public ChannelState h() {
        return getChannelState();
    }
}
