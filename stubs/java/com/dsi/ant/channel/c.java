/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.channel;

/** Listener for a channel's adapter events. */
public interface c {
}
