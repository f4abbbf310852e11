/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.channel;

import com.dsi.ant.message.fromant.ChannelResponseMessage;
import com.dsi.ant.message.fromhost.MessageFromHostType;

/** A command the radio refused. */
public class AntCommandFailedException extends Exception {

    private final AntCommandFailureReason failureReason;

    public AntCommandFailedException(String message, AntCommandFailureReason failureReason) {
        super(message);
        this.failureReason = failureReason;
    }

    public AntCommandFailureReason getFailureReason() {
        return failureReason;
    }

    public AntCommandFailureReason a() {
        return failureReason;
    }

    public MessageFromHostType getAttemptedMessageType() {
        return null;
    }

    public ChannelResponseMessage getResponseMessage() {
        return null;
    }
}
