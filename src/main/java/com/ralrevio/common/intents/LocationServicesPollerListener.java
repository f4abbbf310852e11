/*
 * Polls, through a Poller created with a 2000 interval, whether location services are OK for BTLE
 * on the default adapter, and reports each change to onLocationServicesStateChanged. start stores
 * the context and starts polling; stop clears the context and the last known state before stopping
 * the poller.
 */
package com.ralrevio.common.intents;

import android.content.Context;

import com.ralrevio.common.threading.Poller;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;

/**
 * LocationServicesPollerListener - poll for Location Services OK for BTLE 
 */
public abstract class LocationServicesPollerListener {

	private Context mContext;
	private Boolean mLocationServiceEnabled = null;

	private final Poller mPoller = new Poller(2000, "LocationServicesPollerListener") {
		@Override
		protected void onPoll() {
			
			// A poll that runs after stop finds no context and halts the poller.
			if (mContext == null) {
				stop();
				return;
			}

			final boolean locationServiceEnabled = BluetoothAdapterFactory.getDefaultAdapter().isLocationServiceForBtleOk(mContext);
			// With no previous reading, the first poll after start only records a baseline and
			// fires nothing.
			boolean haveChange = mLocationServiceEnabled != null && mLocationServiceEnabled != locationServiceEnabled;
			
			mLocationServiceEnabled = locationServiceEnabled;
			
			if (haveChange) {
				onLocationServicesStateChanged(mLocationServiceEnabled);
			}

		}
	};

	public void start(Context context) {
		mContext = context;
		mPoller.start(true);
	}
	
	public void stop() {
		mContext = null;
		mLocationServiceEnabled = null;
		mPoller.stop();
	}
	
	protected abstract void onLocationServicesStateChanged(boolean enabled);
	
}
