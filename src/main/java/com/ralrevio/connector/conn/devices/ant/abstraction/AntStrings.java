/*
 * Formats an AntCommandFailedException for logs as the attempted message type followed by the
 * failure reason, as acquireChannel uses it.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import com.dsi.ant.channel.AntCommandFailedException;
import com.dsi.ant.channel.AntCommandFailureReason;
import com.dsi.ant.message.ResponseCode;
import com.dsi.ant.message.fromant.ChannelResponseMessage;
import com.dsi.ant.message.fromhost.MessageFromHostType;

public class AntStrings {

    public static String toString(AntCommandFailedException acfe) {
        
        MessageFromHostType attemptedMessageType = acfe.getAttemptedMessageType();
        AntCommandFailureReason failureReason = acfe.getFailureReason();
        
        // Only a CHANNEL_RESPONSE failure also appends a response code, which reads "null" when no
        // response message exists.
        if (failureReason == AntCommandFailureReason.CHANNEL_RESPONSE) {
            ChannelResponseMessage responseMessage = acfe.getResponseMessage();
            ResponseCode responseCode = responseMessage != null ? responseMessage.getResponseCode() : null;
            return attemptedMessageType + " " + failureReason + " " + responseCode;
        }
        return attemptedMessageType + " " + failureReason;
    }
    
}
