/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message.fromant;

import com.dsi.ant.message.AntMessage;
import com.dsi.ant.message.ExtendedData;

import java.util.Arrays;

/** A data message: the channel number byte, then the payload. No extended data is read. */
public abstract class DataMessage extends AntMessageFromAnt {

    protected DataMessage(AntMessage message) {
        super(message);
    }

    public byte[] getPayload() {
        byte[] content = getMessageContent();
        return content.length > 1 ? Arrays.copyOfRange(content, 1, content.length) : new byte[0];
    }

    public boolean hasExtendedData() {
        return false;
    }

    public ExtendedData getExtendedData() {
        return null;
    }
}
