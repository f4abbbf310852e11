package com.ralrevio.connector.listeners.discovery;

import com.ralrevio.connector.conn.connections.params.ConnectionParams;

/**
 * This listener is used to receive information about devices discovered during a discovery scan. The
 * corresponding information is passed back as a {@link ConnectionParams}.
 */
public interface DiscoveryListener
{
	/**
	 * Called whenever a new device is discovered during a discovery scan.
	 * 
	 * @param connectionParams
	 *            the {@link ConnectionParams} of the discovered device, that can be used to identify the current connection
	 */
	public void onDeviceDiscovered(ConnectionParams connectionParams);

	/**
	 * Called whenever device information changes during a discovery scan.
	 * 
	 * @param connectionParams
	 *            the {@link ConnectionParams} of the discovered device, that can be used to identify the current connection
	 */
	public void onDiscoveredDeviceChanged(ConnectionParams connectionParams);

	/**
	 * Called when a device is no longer discovered.
	 * 
	 * @param connectionParams
	 *            the {@link ConnectionParams} of the undiscovered device, that can be used to identify the current connection
	 */
	public void onDiscoveredDeviceLost(ConnectionParams connectionParams);
}
