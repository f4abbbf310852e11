/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.AntMessage;
import com.dsi.ant.message.EventCode;

/** A channel event; its code is not decoded here. */
public class ChannelEventMessage extends AntMessageFromAnt {

    public ChannelEventMessage(AntMessage message) {
        super(message);
    }

    @Override
    public MessageFromAntType getMessageType() {
        return MessageFromAntType.CHANNEL_EVENT;
    }

    public EventCode getEventCode() {
        return EventCode.UNKNOWN;
    }
}
