/*
 * Base for params of sensors built into the device: it fixes the network type to INTERNAL and adds
 * a sample period and a maximum report latency, both in microseconds going by their names.
 * Subclasses supply the sensor type and name, and extend both toJson forms after calling these
 * versions.
 */
package com.ralrevio.connector.conn.connections.params;

import androidx.annotation.NonNull;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.connector.HardwareConnectorTypes;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InternalConnectionParams extends ConnectionParams {

    private final int samplePeriodUs;
    private final int maxReportLatencyUs;

    /**
     * Package-private, so only classes in this package build instances directly;
     * TempConnectionParams passes a latency of 0.
     */
    InternalConnectionParams(@NonNull HardwareConnectorTypes.SensorType sensorType, @NonNull String name,
                             int samplePeriodUs, int maxReportLatencyUs) {
        super(HardwareConnectorTypes.NetworkType.INTERNAL, sensorType, name);
        this.samplePeriodUs = samplePeriodUs;
        this.maxReportLatencyUs = maxReportLatencyUs;
    }

    protected InternalConnectionParams(@NonNull JSONObject params) throws JSONException {
        super(params);
        // samplePeriod is required and throws JSONException when absent; maxReportLatencyUs falls
        // back to 0 when missing.
        this.samplePeriodUs = params.getInt("samplePeriod");
        this.maxReportLatencyUs = params.optInt("maxReportLatencyUs", 0);
    }

    @Override
    public int getAntId() {
        return -1;
    }

    public int getMaxReportLatencyUs() {
        return maxReportLatencyUs;
    }

    public int getSamplePeriodUs() {
        return samplePeriodUs;
    }

    @Override
    public void toJson(@NonNull final JsonWriter writer, boolean isPreset) throws IOException {
        super.toJson(writer, isPreset);
        // This writer uses the key samplePeriodUs while the JSONObject form uses samplePeriod, so
        // the two outputs are not interchangeable.
        writer.put("samplePeriodUs", samplePeriodUs);
        writer.put("maxReportLatencyUs", maxReportLatencyUs);
    }

    //*******************************************
    // Protected
    //*******************************************

    @NonNull
    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject params = super.toJson();
        params.put("samplePeriod", samplePeriodUs);
        params.put("maxReportLatencyUs", maxReportLatencyUs);
        return params;
    }
}
