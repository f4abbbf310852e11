/*
 * Platform-neutral set of ANT channel events: channel death, background-scan, event-buffer,
 * library-config and burst state changes, and incoming messages. AntChannelCallbackAndroid
 * forwards each library event one-to-one to these methods, so implementers do not implement the
 * library's handler interfaces.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import com.dsi.ant.channel.BackgroundScanState;
import com.dsi.ant.channel.BurstState;
import com.dsi.ant.channel.EventBufferSettings;
import com.dsi.ant.message.LibConfig;
import com.dsi.ant.message.fromant.MessageFromAntType;
import com.dsi.ant.message.ipc.AntMessageParcel;

public interface AntChannelCallback {
	
	public void onChannelDeath();
	public void onBackgroundScanStateChange(BackgroundScanState state);
	public void onEventBufferSettingsChange(EventBufferSettings state);
	public void onLibConfigChange(LibConfig libConfig);
	public void onBurstStateChange(BurstState state);
	public void onReceiveMessage(MessageFromAntType messageType, AntMessageParcel antMessageParcel); 
	
}
