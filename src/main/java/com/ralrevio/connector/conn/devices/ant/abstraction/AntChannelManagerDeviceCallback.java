/*
 * Receives from the device channel manager each data page with its uptime timestamp, each state
 * change, each dBm RSSI reading and the outcome of each acknowledged send.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

public interface AntChannelManagerDeviceCallback {
	
	void onAntPageReceived(long upTimeMs, byte[] data);
	
	void onDeviceStateChanged(int deviceState);
	
	void onRssiReceived(int rssi);
	
	void onSendAckDataResult(Object ackCmdId, boolean success);
}
