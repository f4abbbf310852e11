/*
 * Tracks how many ANT channels the channel provider reports by listening for its state-change
 * broadcast. The filter registers only that one action. onReceive stores the count under a lock,
 * then calls onStateChange and, if the broadcast flags new channels, onNewChannelsAvailable.
 * Subclasses override those hooks, and the hooks run outside the lock. notifyChannelCount sends
 * the same action so listeners refresh their count.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.intents.GlobalIntentListener;

public class ANTChannelIntentListener extends GlobalIntentListener {
	
	/**
	 * Groups the state that is read and written only while synchronized on ML.
	 */
	private static class MustLock {
		int numChannelsAvailable = 0;
	}
	private final MustLock ML = new MustLock();
	
	protected void onStateChange(boolean newChannelsAvailable, int numChannelsAvailable) { }
	protected void onNewChannelsAvailable(int numChannels) { }
	
	public int getNumChannelsAvailable() {
		final int numChannelsAvailable; 
		// Copies the count inside the lock so the return happens without holding it.
		synchronized (ML) { numChannelsAvailable = ML.numChannelsAvailable; }
		return numChannelsAvailable;
	}
	
	@Override
	protected void onReceive(String action, Intent intent) {
		if (action.equals("com.dsi.ant.intent.action.CHANNEL_PROVIDER_STATE_CHANGED")) {
			// A missing extra reads as false, and a missing count reads as 0.
			boolean newChannelsAvailable = intent.getBooleanExtra("com.dsi.ant.intent.extra.CHANNEL_PROVIDER_NEW_CHANNELS_AVAILABLE", false);
			int	numChannelsAvailable     = intent.getIntExtra("com.dsi.ant.intent.extra.CHANNEL_PROVIDER_NUM_CHANNELS_AVAILABLE", 0);

			synchronized (ML) {
				ML.numChannelsAvailable = numChannelsAvailable;
			}
			
			// onStateChange always runs before onNewChannelsAvailable and receives the same count.
			onStateChange(newChannelsAvailable, numChannelsAvailable);
			
			if (newChannelsAvailable) {
				onNewChannelsAvailable(numChannelsAvailable);
			}
		}
	}
	
	@Override
	protected void populateFilter(IntentFilter filter) {
		filter.addAction("com.dsi.ant.intent.action.CHANNEL_PROVIDER_STATE_CHANGED");
	}

	static void notifyChannelCount(Context context, int channelCount) {
		// Only the count extra is set, so receivers read the new-channels flag as false:
		// onStateChange fires but onNewChannelsAvailable does not.
		Intent loadCountsIntent = new Intent("com.dsi.ant.intent.action.CHANNEL_PROVIDER_STATE_CHANGED");
		loadCountsIntent.putExtra("com.dsi.ant.intent.extra.CHANNEL_PROVIDER_NUM_CHANNELS_AVAILABLE", channelCount);
		sendGlobalBroadcast(context, loadCountsIntent);

	}
	
}
