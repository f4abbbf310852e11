/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.AntMessage;

import java.nio.charset.StandardCharsets;

/** The radio firmware's version, as text. */
public class AntVersionMessage extends AntMessageFromAnt {

    public AntVersionMessage(AntMessage message) {
        super(message);
    }

    @Override
    public MessageFromAntType getMessageType() {
        return MessageFromAntType.ANT_VERSION;
    }

    public String getVersionString() {
        return new String(getMessageContent(), StandardCharsets.US_ASCII).trim();
    }

    public String g() {
        return getVersionString();
    }
}
