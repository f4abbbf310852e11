/*
 * Holds the settings for the device's built-in GPS connection: the minimum time and distance
 * between fixes, the minimum accuracy and satellite count, a horizontal accuracy threshold, and
 * the thresholds handed to the motion detector. Instances come either from a saved JSONObject,
 * where optional keys take defaults, or from create, which first asks GPSStack whether GPS
 * hardware is supported. Each value is fixed at construction and joined into a colon-separated id,
 * so params with identical settings share an id. The protected toJson writes the same keys the
 * JSONObject constructor reads, which lets a saved connection be rebuilt.
 */
package com.ralrevio.connector.conn.connections.params;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.devices.internal.GPSMotionDetectorSM;
import com.ralrevio.connector.conn.stacks.internal.GPSStack;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class GPSConnectionParams extends ConnectionParams {

    /**
     * Fixed-size list holding only the GPS capability; getExpectedCapabilities returns this one
     * shared instance for every object.
     */
    @NonNull
    private static final Collection<Capability.CapabilityType> CAPS = Arrays.asList(Capability.CapabilityType.Gps);

    private final long mMinTimeMs;
    private final int mMinNumberOfSats;
    /**
     * Read from horAccThresholdMeters when restored from JSON, defaulting to 4, and always 4 when
     * built through create.
     */
    private final int mHorAccThresholdM;

    @NonNull
    private final String mId;
    private final float mMinDistanceM;
    private final float mMinAccuracyM;

    /**
     * Thresholds for GPSMotionDetectorSM; all three values feed the id, equals, hashCode and both
     * JSON forms.
     */
    @NonNull
    private final GPSMotionDetectorSM.GPSMotionDetectorCfg mMotionDetectorCfg;

    public GPSConnectionParams(@NonNull JSONObject params) throws JSONException {
        super(params);

        // These four keys are required: getLong, getDouble and getInt throw JSONException when one
        // is missing or not numeric, so the whole restore fails.
        mMinTimeMs = params.getLong("minTimeMs");
        mMinDistanceM = (float) params.getDouble("minDistanceMeters");
        mMinAccuracyM = (float) params.getDouble("minAccuracyMeters");
        mMinNumberOfSats = params.getInt("minNumberOfSatellites");
        mHorAccThresholdM = params.optInt("horAccThresholdMeters", 4);

        // The motion detector keys are optional; the defaults passed here are 4.0, 2.0 and 0.56.
        double horAccM_Good = JsonHelper.queryDouble(params, "horAccM_Good", 4.0);
        double motionSpeedMps_Bad = JsonHelper.queryDouble(params, "motionSpeedMps_Bad", 2.0);
        double motionSpeedMps_Good = JsonHelper.queryDouble(params, "motionSpeedMps_Good", 0.56);
        mMotionDetectorCfg = new GPSMotionDetectorSM.GPSMotionDetectorCfg(horAccM_Good, motionSpeedMps_Bad, motionSpeedMps_Good);

        // Every setting goes into the id, e.g. 1000 ms, 0 m, 20 m, 4 sats, threshold 4 and the
        // default detector values give "GPS:1000:0.0:20.0:4:4:4.0:2.0:0.56"; floats print with a
        // decimal point.
        mId = "GPS:" +
                mMinTimeMs + ":" +
                mMinDistanceM + ":" +
                mMinAccuracyM + ":" +
                mMinNumberOfSats + ":" +
                mHorAccThresholdM + ":" +
                mMotionDetectorCfg.mHorAccM_Good + ":" +
                mMotionDetectorCfg.mMotionSpeedMps_Bad + ":" +
                mMotionDetectorCfg.mMotionSpeedMps_Good;
    }

    /**
     * Reached only through create, after the hardware check has passed.
     */
    private GPSConnectionParams(long minTimeMs, float minDistanceMeters, float minAccuracyMeters,
                                int minNumberOfSatellites, @NonNull GPSMotionDetectorSM.GPSMotionDetectorCfg motionDetectorCfg) {
        super(HardwareConnectorTypes.NetworkType.GPS, HardwareConnectorTypes.SensorType.GPS, "GPS");

        mMinTimeMs = minTimeMs;
        mMinDistanceM = minDistanceMeters;
        mMinAccuracyM = minAccuracyMeters;
        mMinNumberOfSats = minNumberOfSatellites;
        // Not a parameter of create, so this path always uses the same 4 that the JSON constructor
        // falls back to.
        mHorAccThresholdM = 4;
        mMotionDetectorCfg = motionDetectorCfg;

        mId = "GPS:" +
                mMinTimeMs + ":" +
                mMinDistanceM + ":" +
                mMinAccuracyM + ":" +
                mMinNumberOfSats + ":" +
                mHorAccThresholdM + ":" +
                mMotionDetectorCfg.mHorAccM_Good + ":" +
                mMotionDetectorCfg.mMotionSpeedMps_Bad + ":" +
                mMotionDetectorCfg.mMotionSpeedMps_Good;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same class, so an instance of any subclass never equals a plain
        // GPSConnectionParams.
        if (o == null || !getClass().equals(o.getClass())) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        GPSConnectionParams that = (GPSConnectionParams) o;

        // Float.compare is used instead of == so NaN equals NaN and 0.0 differs from -0.0, keeping
        // equals consistent with hashCode's boxed Float values.
        if (Float.compare(that.mMinAccuracyM, mMinAccuracyM) != 0) {
            return false;
        }
        if (Float.compare(that.mMinDistanceM, mMinDistanceM) != 0) {
            return false;
        }
        if (mMinNumberOfSats != that.mMinNumberOfSats) {
            return false;
        }
        if (mMinTimeMs != that.mMinTimeMs) {
            return false;
        }
        if (mHorAccThresholdM != that.mHorAccThresholdM) {
            return false;
        }
        if (!mId.equals(that.mId)) {
            return false;
        }
        if (!mMotionDetectorCfg.equals(that.mMotionDetectorCfg)) {
            return false;
        }

        return true;
    }

    public int getHorAccThresholdM() {
        return mHorAccThresholdM;
    }

    @Override
    public int getAntId() {
        return -1;
    }

    @NonNull
    @Override
    public String getId() {
        return mId;
    }

    public float getMinAccuracyM() {
        return mMinAccuracyM;
    }

    public float getMinDistanceM() {
        return mMinDistanceM;
    }

    public int getMinNumberOfSats() {
        return mMinNumberOfSats;
    }

    public long getMinTimeMs() {
        return mMinTimeMs;
    }

    @NonNull
    public GPSMotionDetectorSM.GPSMotionDetectorCfg getMotionDetectorCfg() {
        return mMotionDetectorCfg;
    }

    @NonNull
    @Override
    public ProductType getProductType() {
        return ProductType.INTERNAL_GPS;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal params always land in the same hash
        // bucket.
        return Objects.hash(super.hashCode(), mId, mMinAccuracyM, mMinDistanceM, mMinNumberOfSats, mMinTimeMs, mHorAccThresholdM, mMotionDetectorCfg);
    }

    /**
     * Uses shorter key names than the JSONObject form (minDistM rather than minDistanceMeters), so
     * this output is not what the JSON constructor reads back.
     */
    @Override
    public void toJson(@NonNull JsonWriter writer, boolean isPreset) throws IOException {
        super.toJson(writer, isPreset);
        writer.put("minTimeMs", mMinTimeMs);
        writer.put("minDistM", Float.valueOf(mMinDistanceM));
        writer.put("minAccM", Float.valueOf(mMinAccuracyM));
        writer.put("minNumSats", mMinNumberOfSats);
        writer.put("horAccThresholdMs", mHorAccThresholdM);
        writer.put("horAccM_Good", Double.valueOf(mMotionDetectorCfg.mHorAccM_Good));
        writer.put("motionSpdMps_Bad", Double.valueOf(mMotionDetectorCfg.mMotionSpeedMps_Bad));
        writer.put("motionSpdMps_Good", Double.valueOf(mMotionDetectorCfg.mMotionSpeedMps_Good));
    }

    @Override
    public String toString() {
        // The int casts truncate, so an accuracy of 20.7 m prints as 20; the motion detector
        // values are left out.
        return "Gps:" + ((int) mMinAccuracyM) + ":" + ((int) mMinDistanceM) + ":" + mMinNumberOfSats
                + ":" + mMinTimeMs + ":" + mHorAccThresholdM;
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
    @Override
    protected JSONObject toJson() throws JSONException {
        // Appends to the superclass object using exactly the keys the JSONObject constructor
        // reads, so saving and restoring reproduces the same id.
        JSONObject params = super.toJson();
        params.put("minTimeMs", mMinTimeMs);
        params.put("minDistanceMeters", mMinDistanceM);
        params.put("minAccuracyMeters", mMinAccuracyM);
        params.put("minNumberOfSatellites", mMinNumberOfSats);
        params.put("horAccThresholdMeters", mHorAccThresholdM);
        params.put("horAccM_Good", mMotionDetectorCfg.mHorAccM_Good);
        params.put("motionSpeedMps_Bad", mMotionDetectorCfg.mMotionSpeedMps_Bad);
        params.put("motionSpeedMps_Good", mMotionDetectorCfg.mMotionSpeedMps_Good);
        return params;
    }

    //***********************************************************************************************
    // Public
    //***********************************************************************************************

    @Nullable
    public static GPSConnectionParams create(@NonNull Context context, long minTimeMs, float minDistanceMeters,
                                             float minAccuracyMeters, int minNumberOfSatellites,
                                             @NonNull GPSMotionDetectorSM.GPSMotionDetectorCfg motionDetectorCfg) {
        // Returns null when GPSStack reports the hardware as unsupported, so callers must handle a
        // missing GPS connection.
        if (!GPSStack.getHardwareState(context).isSupported()) {
            return null;
        }
        return new GPSConnectionParams(minTimeMs, minDistanceMeters, minAccuracyMeters, minNumberOfSatellites, motionDetectorCfg);
    }
}
