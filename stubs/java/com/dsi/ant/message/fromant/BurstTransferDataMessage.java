/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.AntMessage;

public class BurstTransferDataMessage extends DataMessage {

    public BurstTransferDataMessage(AntMessage message) {
        super(message);
    }

    @Override
    public MessageFromAntType getMessageType() {
        return MessageFromAntType.BURST_TRANSFER_DATA;
    }
}
