package com.ralrevio.connector.conn.devices.ant.abstraction;

/**
 * Supported by any ANT device that tracks its own state.
 */
public interface AntDeviceStateChangeListener {

	/**
	 * deviceState is one of the AntDeviceState constants.
	 */
	void onDeviceStateChange(@AntDeviceState.AntDeviceStateEnum int deviceState);
}
