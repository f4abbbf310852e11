/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.AntMessage;

/** A message from the radio, holding the content it came with. */
public abstract class AntMessageFromAnt extends AntMessage {

    private final int messageId;
    private final byte[] content;

    protected AntMessageFromAnt(AntMessage message) {
        messageId = message.getMessageId();
        content = message.getMessageContent();
    }

    @Override
    public int getMessageId() {
        return messageId;
    }

    @Override
    public byte[] getMessageContent() {
        return content;
    }

    public abstract MessageFromAntType getMessageType();
}
