/*
 * Platform-neutral contract for ANT access. It covers lifecycle (start, stop, interrupt), version
 * and hardware-state queries, direct channel acquisition, and factories for per-device and
 * discovery channel managers. AntAdapterFactory hands out the instance, and AntAdapterAndroid is
 * its default.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import android.content.Context;
import android.os.Handler;

import com.ralrevio.connector.HardwareConnectorEnums;

public interface AntAdapter {
	
	public void start(Context context);
	
	public void stop();
	
	public void interrupt();
	
	public String getVersionStr();
	
	public HardwareConnectorEnums.HardwareConnectorState getHardwareState(Context context);
	
	public AntChannelAndroid acquireChannel(Context context, AntChannelCfg cfg, AntChannelCallback callback);
	
	public AntChannelManagerDevice createAntChannelManagerDevice(
			final AntChannelCfg cfg, final AntChannelManagerDeviceCallback callback, final String logTag, final Handler handler);
	
	/**
	 * antNetworkType picks the network family to scan, and bleSensorTypesMask selects the sensor
	 * types the discovery channel configuration is built for.
	 */
	public AntChannelManagerDiscovery createAntChannelManagerDiscovery(
			final int antNetworkType, int bleSensorTypesMask, 
			final Handler handler, final AntChannelManagerDiscovery.AntChannelManagerDiscoveryCallback callback);
	
}
