/*
 * Adapts a neutral AntChannelCallback to the ANT library's adapter and channel event-handler
 * interfaces. AntAdapterAndroid.acquireChannel creates one wrapper per channel and passes it to
 * the service. Each event is forwarded unchanged, on the thread that delivered it, and the wrapped
 * callback is the only state kept.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import com.dsi.ant.channel.BackgroundScanState;
import com.dsi.ant.channel.BurstState;
import com.dsi.ant.channel.EventBufferSettings;
import com.dsi.ant.channel.IAntAdapterEventHandler;
import com.dsi.ant.channel.IAntChannelEventHandler;
import com.dsi.ant.message.LibConfig;
import com.dsi.ant.message.fromant.MessageFromAntType;
import com.dsi.ant.message.ipc.AntMessageParcel;

class AntChannelCallbackAndroid implements IAntAdapterEventHandler, IAntChannelEventHandler {

	/**
	 * Every forwarding method dereferences this field, so a null callback would throw on the first
	 * event.
	 */
	private final AntChannelCallback mCallback;
	
	protected AntChannelCallbackAndroid(AntChannelCallback callback) {
		mCallback = callback;
	}
	
	/**
	 * onBackgroundScanStateChange called when background scan state changes
	 */
	@Override
	public void onBackgroundScanStateChange(BackgroundScanState state) {
		mCallback.onBackgroundScanStateChange(state);
	}

	@Override
	public void onBurstStateChange(BurstState state) {
		mCallback.onBurstStateChange(state);
	}

	@Override
	public void onChannelDeath() {
		mCallback.onChannelDeath();
	}

	@Override
	public void onEventBufferSettingsChange(EventBufferSettings state) {
		mCallback.onEventBufferSettingsChange(state);
	}

	@Override
	public void onLibConfigChange(LibConfig libConfig) {
		mCallback.onLibConfigChange(libConfig);
	}

	@Override
	public void onReceiveMessage(MessageFromAntType messageType, AntMessageParcel antMessageParcel) {
		mCallback.onReceiveMessage(messageType, antMessageParcel);
	}
	
}
