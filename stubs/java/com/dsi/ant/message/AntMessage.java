/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message;

/** A message to or from the radio: an id and its content bytes. */
public abstract class AntMessage {

    public abstract int getMessageId();

    public abstract byte[] getMessageContent();
}
