/*
 * Describes an ANT sensor by its ANT sensor type code, device number and transmission type. The
 * network type, sensor type, product type and expected capabilities are all derived from the type
 * code through CruxAntSensorTypeUtils. Instances are built either directly or from a JSONObject
 * written by toJson(). toJson() stores the type as its string key, so the JSON constructor can map
 * it back with fromKey. Only the superclass fields, the type code and the device number decide
 * equality and hashing. The transmission type takes no part in either.
 */
package com.ralrevio.connector.conn.connections.params;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorTypeUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an ANT sensor.
 */
public class ANTConnectionParams extends ConnectionParams {

	/**
	 * These keys are shared by toJson() and the JSON constructor, so renaming one stops stored
	 * params from being read back.
	 */
	private static final String KEY_ANT_SENSOR_TYPE_ID = "antSensorTypeSerialized";
	private static final String KEY_DEVICE_NUMBER = "deviceNumber";
	private static final String KEY_TRANSMISSION_TYPE = "transmissionType";

	/**
	 * Used when the real transmission type is unknown, as in
	 * BTLEConnectionParams.asANTConnectionParams; it is also the value the JSON constructor falls
	 * back to.
	 */
	public final static int TRANSMISSION_TYPE_WILDCARD = 0;

	public static final int SIM_TRANSMISSION_TYPE = 98765;

	private final int mAntSensorType;
	private final int mDeviceNumber;
    private final int mTransmissionType;

	public ANTConnectionParams(int antSensorType, int deviceNumber, int transmissionType) {
		// The super arguments are computed by static helpers from the type code, because the
		// fields cannot be set before super runs; the last argument is getShortName's "<type short
		// name>:<device number>".
		super(getNetworkType(antSensorType), CruxAntSensorTypeUtils.getSensorType(antSensorType), getShortName(antSensorType, deviceNumber));

		mAntSensorType = antSensorType;
		mDeviceNumber = deviceNumber;
		mTransmissionType = transmissionType;
	}

	protected ANTConnectionParams(JSONObject json) throws JSONException {
		super(json);

		// getString throws JSONException when the key is absent, so JSON without a sensor type
		// aborts construction.
		String antSensorTypeId = json.getString(KEY_ANT_SENSOR_TYPE_ID);
		int antSensorType = CruxAntSensorTypeUtils.fromKey(antSensorTypeId);

		// 65535 marks an unknown ANT sensor type
		if (antSensorType == 65535) {
			throw new JSONException("Invalid antSensorTypeKey " + antSensorTypeId);
		}

		mAntSensorType = antSensorType;
		// The device number is required; getInt throws when it is missing or not numeric.
		mDeviceNumber = json.getInt(KEY_DEVICE_NUMBER);

        // The transmission type is optional: if the key is absent or getInt cannot convert it, the
        // value stays 0, equal to TRANSMISSION_TYPE_WILDCARD.
        int transmissionType = 0;
        try {
            transmissionType = json.getInt(KEY_TRANSMISSION_TYPE);
        } catch (JSONException e) {}

        mTransmissionType = transmissionType;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null || getClass() != other.getClass())
			return false;
		if (!super.equals(other))
			return false;

		ANTConnectionParams that = (ANTConnectionParams) other;

		// The transmission type is left out, so two params differing only in transmission type
		// compare equal.
		return mAntSensorType == that.mAntSensorType && mDeviceNumber == that.mDeviceNumber;
	}

	@Override
	public int getAntId() { // NOTE: mDeviceNumber == getAntId()
		// The ANT id is simply the device number.
		return getDeviceNumber();
	}

	public int getAntNetworkType() {
		return CruxAntSensorTypeUtils.getCruxAntNetworkType(getAntSensorType());
	}

	public int getAntSensorType() {
		return mAntSensorType;
	}

	public int getDeviceNumber() {
		return mDeviceNumber;
	}

	public int getDeviceType() {
		return CruxAntSensorTypeUtils.getAntDeviceType(mAntSensorType);
	}

	@Override
	public String getId() {
		// For example, device 12345 yields "<network key>-<type key>-12345"; the transmission type
		// is not part of the id.
		return getNetworkType().getKey() + "-" + CruxAntSensorTypeUtils.getKey(mAntSensorType) + "-" + getDeviceNumber();
	}

	@Override
	public ProductType getProductType() {
		return CruxAntSensorTypeUtils.getProductType(mAntSensorType);
	}

    public int getTransmissionType() {
        return mTransmissionType;
    }

	@Override
	public int hashCode() {
		// Hashes exactly the fields equals compares, keeping the two consistent.
		return Objects.hash(super.hashCode(), mAntSensorType, mDeviceNumber);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Ant:");
		sb.append(CruxAntSensorTypeUtils.getShortName(mAntSensorType));
		sb.append(":");
		sb.append(mDeviceNumber);
		return sb.toString();
	}

	public static String getShortName(int antSensorType, int deviceNumber) {
		StringBuilder sb = new StringBuilder();
		sb.append(CruxAntSensorTypeUtils.getShortName(antSensorType));
		sb.append(":");
		sb.append(deviceNumber);
		return sb.toString();
	}

	@Override
	protected Collection<Capability.CapabilityType> getExpectedCapabilities() {
		return CruxAntSensorTypeUtils.getExpectedCapabilities(mAntSensorType);
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		final JSONObject json = super.toJson();
		// The type is stored as its string key rather than the int code; the JSON constructor
		// turns it back with fromKey.
		json.put(KEY_ANT_SENSOR_TYPE_ID, CruxAntSensorTypeUtils.getKey(mAntSensorType));
		json.put(KEY_DEVICE_NUMBER, mDeviceNumber);
		json.put(KEY_TRANSMISSION_TYPE, mTransmissionType);
		return json;
	}

	@Override
	public void toJson(JsonWriter wr, boolean momento) throws IOException {
		super.toJson(wr, momento);
		// These writer keys differ from the ones the JSON constructor reads.
		wr.put("antSensorType", CruxAntSensorTypeUtils.getKey(mAntSensorType));
		wr.put("deviceNum", mDeviceNumber);
        wr.put("transmissionType", mTransmissionType);
	}

	private static HardwareConnectorTypes.NetworkType getNetworkType(int antSensorType) {
		// Two-step mapping: type code to the ANT network code, then that code to a
		// HardwareConnectorTypes.NetworkType.
		return CruxAntSensorTypeUtils.getNetworkType(CruxAntSensorTypeUtils.getCruxAntNetworkType(antSensorType));
	}

}
