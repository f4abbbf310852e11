/*
 * Writes externally measured heart rate and cadence to the fitness equipment, one encoded request
 * per call, and reports only whether the write succeeded. Each send method encodes its values with
 * GCSensorInputCodec and runs a write command with its own request number. The helper never
 * handles incoming packets and keeps no listeners, so processPacket and clearListeners do nothing.
 * It advertises the sensor-input capability once the device connects.
 */
package com.ralrevio.connector.conn.characteristics.fitequip;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.fitequip.FESensorInput;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.gymconn.GCSensorInputCodec;

/**
 * Sends external sensor readings (heartrate, cadence) to the fitness equipment.
 */
public class FESensorInputHelper extends ControlPointHelper implements FESensorInput {

	public FESensorInputHelper(Observer mObserver) {
		super(mObserver, 57366, "FESensorInputHelper");
	}

	@Override
	protected void onDeviceConnected() {
		super.onDeviceConnected();
		// The capability is registered as soon as the device connects rather than after a response
		// arrives, because this helper receives no data that could confirm support.
		registerCapability(Capability.CapabilityType.FESensorInput);
	}

	/**
	 * Left empty because this helper holds no listener set.
	 */
	@Override
	protected void clearListeners() {

	}

	@Override
	public boolean sendHeartrate(int bpm) {
		Log.d(TAG, "sendHeartrate", bpm);
		// The result reflects only the write command's success; no value comes back through this
		// helper.
		return executeWriteCommand(GCSensorInputCodec.encodeSendHeartrateReq(bpm), 181).success();
	}

	@Override
	public boolean sendHeartrateCadence(int bpm, int cadence) {
		Log.d(TAG, "sendHeartrateCadence", bpm, cadence);
		// Combined form sends both readings in one request instead of two separate writes.
		return executeWriteCommand(GCSensorInputCodec.encodeSendHeartrateCadenceReq(bpm, cadence), 183).success();
	}

	@Override
	public boolean sendCadence(int cadence) {
		Log.d(TAG, "sendCadence", cadence);
		return executeWriteCommand(GCSensorInputCodec.encodeSendCadenceReq(cadence), 182).success();
	}

	@Override
	public void processPacket(Packet pkt) {
	}
	
}
