/*
 * Contract for a channel that scans for ANT devices. requestAccess starts a session using a
 * Context and releaseAccess ends it, while the nested callback hears about each newly found device
 * and its RSSI updates.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.Context;

public interface AntChannelManagerDiscovery {
	
	static interface AntChannelManagerDiscoveryCallback {
		
		void onDeviceDiscovered(int antSensorType, int deviceNumber, int transmissionType, boolean phoneAsDevice);
		
		void onRssiUpdate(int antSensorType, int deviceNumber, int transmissionType, int rssi);
	}
	
	boolean requestAccess(Context ctx);
	
	void releaseAccess();

}
