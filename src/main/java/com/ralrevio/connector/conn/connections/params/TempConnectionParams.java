/*
 * Params for a temperature sensor built into the device, created through create or createAmbient
 * only when SensorManager reports a default sensor of the matching Android type. The chosen
 * Android sensor type constant is kept as mTempSensorType; it separates the two variants in getId
 * and is written to both JSON forms so a restore reads it back. Sample period and latency live in
 * InternalConnectionParams, and the public constructor always passes a latency of 0.
 */
package com.ralrevio.connector.conn.connections.params;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class TempConnectionParams extends InternalConnectionParams {

    /**
     * Single-element immutable list with only the temperature capability, shared by every
     * instance.
     */
    @NonNull
    private static final Collection<Capability.CapabilityType> CAPS = Collections.singletonList(Capability.CapabilityType.TemperatureCapability);

    private final int mTempSensorType;

    public TempConnectionParams(int tempSensorType, int samplePeriodUs) {
        super(HardwareConnectorTypes.SensorType.TEMP, "TEMPERATURE SENSOR", samplePeriodUs, 0);
        mTempSensorType = tempSensorType;
    }

    protected TempConnectionParams(@NonNull JSONObject params) throws JSONException {
        super(params);
        // Required key; a missing value throws JSONException, so a restore fails rather than
        // guessing a sensor type.
        mTempSensorType = params.getInt("tempSensorType");
    }

    @NonNull
    @Override
    public String getId() {
        // Appending the Android sensor type constant keeps the plain and ambient sensors on
        // different ids.
        return "INTERNAL_TEMPERATURE_" + mTempSensorType;
    }

    @NonNull
    @Override
    public ProductType getProductType() {
        return ProductType.INTERNAL_TEMPERATURE;
    }

    public int getTempSensorType() {
        return mTempSensorType;
    }

    @Override
    public String toString() {
        // Integer division by 1000 turns microseconds into whole milliseconds, so the period of 3
        // set by create prints as 0, giving "Temp:0:0".
        return "Temp:" + getSamplePeriodUs() / 1000 + ":" + getMaxReportLatencyUs() / 1000;
    }

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean isPreset) throws IOException {
        super.toJson(writer, isPreset);
        writer.put("tempSensorType", mTempSensorType);
    }

    //***********************************************************************************************
    // Protected
    //***********************************************************************************************

    @NonNull
    @Override
    protected Collection<Capability.CapabilityType> getExpectedCapabilities() {
        return CAPS;
    }

    @NonNull
    protected JSONObject toJson() throws JSONException {
        JSONObject params = super.toJson();
        // Written under the same key the JSON constructor reads, after the sample period fields
        // from the superclass.
        params.put("tempSensorType", mTempSensorType);
        return params;
    }

    //***********************************************************************************************
    // Public
    //***********************************************************************************************

    @Nullable
    public static TempConnectionParams create(@NonNull Context context) {
        // getSystemService may return null; the check below then yields null instead of an
        // instance.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE) != null) {
            // Only built when a default sensor of this type exists; 3 is passed as the sample
            // period.
            return new TempConnectionParams(Sensor.TYPE_TEMPERATURE, 3);
        } else {
            return null;
        }
    }

    @Nullable
    public static TempConnectionParams createAmbient(@NonNull Context context) {
        // Same check as create, but for the ambient temperature sensor type, so the two methods
        // produce params with distinct ids.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null) {
            return new TempConnectionParams(Sensor.TYPE_AMBIENT_TEMPERATURE, 3);
        } else {
            return null;
        }
    }
}
