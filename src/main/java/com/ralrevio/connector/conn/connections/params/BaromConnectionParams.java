/*
 * Describes the device's barometer as an internal connection, with pressure as its one expected
 * capability and a fixed id and product type. The factory returns an instance only when the
 * platform reports a pressure sensor, and the constructors hand the sensor type and sample period
 * to the parent class.
 */
package com.ralrevio.connector.conn.connections.params;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class BaromConnectionParams extends InternalConnectionParams {

    /**
     * Single-element list shared by all instances and returned as is by getExpectedCapabilities.
     */
    private static final Collection<CapabilityType> CAPS = Arrays.asList(CapabilityType.PressureCapability);

    /**
     *
     * @param samplePeriod microseconds
     */
    public BaromConnectionParams(int samplePeriod) {
        super(HardwareConnectorTypes.SensorType.BAROM, "BAROMETER", samplePeriod, 0);
    }

    protected BaromConnectionParams(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    @NonNull
    public String getId() {
        return "INTERNAL_BAROMETER";
    }

    @NonNull
    @Override
    public ProductType getProductType() {
        return ProductType.INTERNAL_BAROMETER;
    }

    @Override
    @NonNull
    protected Collection<CapabilityType> getExpectedCapabilities() {
        return CAPS;
    }

    @Override
    @NonNull
    protected JSONObject toJson() throws JSONException {
        return super.toJson();
    }

    @Nullable
    public static BaromConnectionParams create(Context context, int samplePeriod) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Returns null when no SensorManager is available or the device has no default pressure
        // sensor, so callers must check for null.
        if (sm != null && sm.getDefaultSensor(Sensor.TYPE_PRESSURE) != null) {
            return new BaromConnectionParams(samplePeriod);
        }
        return null;
    }

    @Override
    public String toString() {
        // Integer division turns microseconds into whole milliseconds, so a sample period of 20000
        // microseconds prints 20 and any value under 1000 prints 0.
        return "Barom:" + getSamplePeriodUs() / 1000 + ":" + getMaxReportLatencyUs() / 1000;
    }
}
