/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.AntMessage;

/** A data message under its other name. */
public class i extends DataMessage {

    public i(AntMessage message) {
        super(message);
    }

    @Override
    public MessageFromAntType getMessageType() {
        return MessageFromAntType.BROADCAST_DATA;
    }

    public MessageFromAntType e() {
        return getMessageType();
    }

    public byte[] j() {
        return getPayload();
    }
}
