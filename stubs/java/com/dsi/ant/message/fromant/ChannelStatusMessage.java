/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.AntMessage;
import com.dsi.ant.message.ChannelState;

/** A channel's status; its state is not decoded here. */
public class ChannelStatusMessage extends AntMessageFromAnt {

    public ChannelStatusMessage(AntMessage message) {
        super(message);
    }

    @Override
    public MessageFromAntType getMessageType() {
        return MessageFromAntType.CHANNEL_STATUS;
    }

    public ChannelState getChannelState() {
        return ChannelState.INVALID;
    }
}
