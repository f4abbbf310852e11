package com.ralrevio.connector.conn.connections.params;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link InternalConnectionParams} for the {@link ProductType#INTERNAL_ACCELEROMETER}.
 */
public class AccelConnectionParams extends InternalConnectionParams {

    /**
     * A single immutable list shared by every instance.
     */
    private final static Collection<Capability.CapabilityType> CAPS = Collections.singletonList(Capability.CapabilityType.Accelerometer);

    private final boolean isPrimary;

    public AccelConnectionParams(int samplePeriodUs, int maxReportLatencyUs, boolean isPrimary) {
        super(HardwareConnectorTypes.SensorType.ACCEL, "ACCELEROMETER", samplePeriodUs, maxReportLatencyUs);
        this.isPrimary = isPrimary;
    }

    protected AccelConnectionParams(JSONObject json) throws JSONException {
        super(json);
        // Stored JSON without "isPrimary" gives a non-primary accelerometer.
        isPrimary = json.optBoolean("isPrimary", false);
    }

    @Override
    public String getId() {
        // The id is fixed, so every accelerometer params object has the same id whatever its
        // rates.
        return "INTERNAL_ACCELEROMETER";
    }

    @Override
    public ProductType getProductType() {
        return ProductType.INTERNAL_ACCELEROMETER;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Accel:");
        // Microseconds are shown as whole milliseconds. For example, 40000 and 1000000 µs give
        // "Accel:40:1000".
        sb.append(getSamplePeriodUs() / 1000);
        sb.append(":");
        sb.append(getMaxReportLatencyUs() / 1000);
        return sb.toString();
    }

    @Override
    protected Collection<Capability.CapabilityType> getExpectedCapabilities() {
        return CAPS;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        final JSONObject json = super.toJson();
        json.put("isPrimary", isPrimary);
        return json;
    }

    /**
     * Get a {@link ConnectionParams} for the default accelerometer.
     *
     * @param androidContext the Android context
     * @return {@code AccelConnectionParams} which will request a delivery period of {@link SensorManager#SENSOR_DELAY_NORMAL} or null if no sensor
     */
    public static AccelConnectionParams create(Context androidContext) {
        // Returns null when there is no sensor service or no default accelerometer, as the javadoc
        // states.
        SensorManager sensorManager = (SensorManager) androidContext.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager == null) return null;

        Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if (defaultSensor == null) return null;

        return new AccelConnectionParams(SensorManager.SENSOR_DELAY_NORMAL, 0, false);
    }

    /**
     * Get a {@link ConnectionParams} requesting 25Hz updates and batched such that 1 update is received every 1 second
     *
     * @param androidContext the Android context
     * @param isPrimary      set to true if this is the 'primary' accelerometer
     * @return {@code AccelConnectionParams} which will request a delivery updates at 25Hz every 1 second or null if no sensor
     */
    public static AccelConnectionParams create25Hz1Sec(Context androidContext, boolean isPrimary) {
        SensorManager sensorManager = (SensorManager) androidContext.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager == null) return null;

        Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if (defaultSensor == null) return null;

        // 1000000 / 25 = 40000 µs between samples, which is 25 Hz. A 1000000 µs latency lets about
        // 25 samples be batched per delivery.
        int delivery25Hz1Sec = 1000000 / 25;          // 25Hz delivery
        int report1Sec = 1000000;                   // 1 sec latency

        return new AccelConnectionParams(delivery25Hz1Sec, report1Sec, isPrimary);
    }

}
