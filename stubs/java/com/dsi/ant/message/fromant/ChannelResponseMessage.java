/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.AntMessage;
import com.dsi.ant.message.ResponseCode;

/** The radio's response to a command; its code is not decoded here. */
public class ChannelResponseMessage extends AntMessageFromAnt {

    public ChannelResponseMessage(AntMessage message) {
        super(message);
    }

    @Override
    public MessageFromAntType getMessageType() {
        return MessageFromAntType.CHANNEL_RESPONSE;
    }

    public ResponseCode getResponseCode() {
        return ResponseCode.UNKNOWN;
    }
}
