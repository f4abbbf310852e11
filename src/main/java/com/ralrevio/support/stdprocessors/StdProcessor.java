/*
 * Base class for processors owned by a sensor Parent. Subclasses turn incoming capability data
 * into instant, delta, rate-and-accumulation and FIT-message notifications, which go to the shared
 * StdSensorManager under the parent's sensor id. The protected notify methods forward directly.
 * The checkNotify variants first ask StdPreferredProcessors whether this processor is the
 * preferred source for the type. NaN values are logged, reported to analytics and dropped before
 * any forwarding. Owners push lifecycle and config events through the public on-hooks, which do
 * nothing here except onConnectionStateChanged, which maps connection states to one onStart/onStop
 * pair. Each instance is counted up on the main handler and counted down in finalize.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.AllocCounter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdworkout.StdFitUtils;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StdProcessor implements StdValue.IStdValueProvider, JsonWriter.IJsonWriter {

    // region Parent
    public interface Parent { // Supplies info about the owner of the StdProcessor

        Context getContext();

        ProductType getProductType();

        HardwareConnectorEnums.SensorConnectionState getConnectionState();

        String getLogPrefix();

        int getSensorId();

        int getFitDeviceIndex(); // The Fit device_index

    }
    // endregion Parent

    protected final Log.LogTag TAG;

    private final Parent mParent;

    /**
     * Records whether onStart has run without a matching onStop. getAndSet checks and updates in
     * one atomic step, so repeated CONNECTED states, or repeated disconnect-side states, fire each
     * hook only once.
     */
    private final AtomicBoolean mStarted = new AtomicBoolean(false);

    public ProductType getProductType() {
        return getParent().getProductType();
    }

    public StdProcessor(Parent parent, String tag) {
        // The tag is built from parent before mParent is assigned. TAG.tag is also the
        // allocation-counter key that finalize decrements.
        TAG = new Log.LogTag(tag, parent.getLogPrefix());
        mParent = parent;
        // The increment is posted to the main handler, so it runs later on that thread, while the
        // decrement in finalize runs directly on the finalizer thread.
        Handler.main("StdProcessor").post(new Runnable() {
            @Override public void run() {
                AllocCounter.increment(TAG.tag, 1); // Track number of allocations
            }
        });
    }

    @Override
    public abstract StdValue getValue(CruxDefn cruxDefn);

    public void onPoll(long systemTimeMs) {
    }

    /**
     * Notification that a DeviceInfo property has changed.
     */
    public void onDeviceInfoChanged(DeviceInfo.Type type, String value) {
    }

    /**
     * Notification that the Std Configuration has changed.
     */
    public void onCfgChanged_StdCfgType(StdCfgType cfgType) {
    }

    public void onCfgChanged_StdSensorCfgType(StdSensorCfgType cfgType) {
    }

    public void onWorkoutStateChanged(int propertyId, int newValue, int oldValue) {
    }

    public void onSessionEvent(StdWorkoutId stdWorkoutId, StdSessionManager.Event sessionEvent) {
    }

    /**
     * Returns true for NaN after logging and reporting an analytics error, so callers can drop the
     * sample. Infinities are not NaN and pass through.
     */
    private boolean isNaN(CruxDataType cruxDataType, double value) {
        if (Double.isNaN(value)) {
            String msg = cruxDataType + "=NaN in " + TAG;
            Log.e(TAG, "isNaN", msg);
            StdAnalyticsManager.trackError(msg, null);
            return true;
        }
        return false;
    }

    protected final void notifyInstantData(CruxDataType cruxDataType, long timeMs, double value) {
        if (isNaN(cruxDataType, value)) return;
        // The sample goes to StdSensorManager keyed by the parent's current sensor id, read at
        // call time.
        StdSensorManager.get().notifyInstantData(getSensorId(), cruxDataType, timeMs, value);
    }

    /**
     * Both the instant rate and the accumulated delta must be non-NaN. If either is NaN, the whole
     * record is dropped.
     */
    protected final void notifyRateAccumData(CruxCapability.CruxRateAccumData data) {
        if (isNaN(data.getInstantType(), data.getInstantValue())) return;
        if (isNaN(data.getAccumType(), data.getDeltaValue())) return;

        StdSensorManager.get().notifyRateAccumData(getSensorId(), data);
    }

    protected final void notifyRateData(CruxDataType type, long timeMs, long timestampMs, long unwrappedTimestampMs, double instantValue,
            double deltaValue) {
        // The type must be a rate type that has an accumulation counterpart, otherwise
        // IllegalArgumentException is thrown. The instant value is sent under type and the delta
        // under its accum type. Each passes the NaN check separately, so a NaN delta still lets
        // the instant value through.
        CruxDataType accumType = type.getAccumType();
        if (accumType == null) {
            throw new IllegalArgumentException("Rate type expected " + type.name());
        }
        notifyInstantData(type, timeMs, instantValue);
        notifyDeltaData(accumType, timeMs, timestampMs, unwrappedTimestampMs, deltaValue);
    }

    /**
     * Not final, unlike notifyInstantData, so subclasses can intercept delta notifications,
     * including those made by notifyRateData.
     */
    protected void notifyDeltaData(CruxDataType cruxDataType, long timeMs, long timestampMs, long unwrappedTimestampMs,
            double deltaValue) {
        if (isNaN(cruxDataType, deltaValue)) return;
        StdSensorManager.get().notifyDeltaData(getSensorId(), cruxDataType, timeMs, timestampMs, unwrappedTimestampMs, deltaValue);
    }

    protected void notifyStdFitMesg(StdFitUtils.StdFitMesg stdFitMesg) {
        StdSensorManager.get().notifyStdFitMesg(stdFitMesg);
    }

    protected void checkNotifyInstantData(CruxDataType cruxDataType, long timeMs, double value) {
        // A processor that is not preferred for this type stays silent, so only the chosen source
        // publishes the type.
        if (isPreferred(cruxDataType)) {
            notifyInstantData(cruxDataType, timeMs, value);
        }
    }

    protected void checkNotifyRateAccumData(CruxCapability.CruxRateAccumData data) {
        // Preference is judged on the instant (rate) type only. The accum type rides along with
        // it.
        if (isPreferred(data.getInstantType())) { // Base check on the rate type
            notifyRateAccumData(data);
        }
    }

    protected void checkNotifyRateData(CruxDataType cruxDataType, long timeMs, long timestampMs, long unwrappedTimestampMs,
            double instantValue, double deltaValue) {

        if (isPreferred(cruxDataType)) { // Base check on the rate type
            notifyRateData(cruxDataType, timeMs, timestampMs, unwrappedTimestampMs, instantValue, deltaValue);
        }

    }

    protected void checkNotifyDeltaData(CruxDataType cruxDataType, long timeMs, long timestampMs, long unwrappedTimestampMs,
            double deltaValue) {

        // Preference is checked on the rate type paired with this delta type, so a delta type with
        // no rate type is never published by this path.
        CruxDataType cruxRateDataType = cruxDataType.getRateType();

        if (cruxRateDataType != null && isPreferred(cruxRateDataType)) { // Warning could be null
            notifyDeltaData(cruxDataType, timeMs, timestampMs, unwrappedTimestampMs, deltaValue);
        }
    }

    @Override
    public final String toString() {
        return TAG.toString();
    }

    @Override
    public void toJson(JsonWriter writer, boolean verbose) throws IOException {
        writer.put("class", TAG.tag);
    }

    protected Context getContext() {
        return mParent.getContext();
    }

    protected Parent getParent() {
        return mParent;
    }

    protected boolean isPreferred(CruxDataType type) {
        return StdPreferredProcessors.get().isPreferred(type, this);
    }

    protected void onStart() {
        Log.v(TAG, "onStart");
    }

    protected void onStop() {
        Log.v(TAG, "onStop");
    }

    public int getSensorId() {
        return mParent.getSensorId();
    }

    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState connectionState) {
        Log.v(TAG, "onConnectionStateChanged", connectionState);
        // Only CONNECTED starts. DISCONNECTED, CONNECTING and DISCONNECTING stop, and any other
        // state is ignored. Example: CONNECTED, CONNECTED, CONNECTING calls onStart once and then
        // onStop once.
        switch (connectionState) {
            case CONNECTED:
                if (!mStarted.getAndSet(true)) {
                    onStart();
                }
                break;
            case DISCONNECTED:
            case CONNECTING:
            case DISCONNECTING:
                if (mStarted.getAndSet(false)) {
                    onStop();
                }
                break;
        }
    }

    public void onReleased() {
        Log.v(TAG, "onReleased");
        // Reuses the DISCONNECTED path, so a started processor gets onStop and an already stopped
        // one gets nothing.
        onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState.DISCONNECTED);
    }

    protected boolean checkTime(Capability.Data data, Capability.Data lastData) {
        // With no previous sample, the data is accepted. Otherwise only a strictly later timeMs
        // passes. Example: with last 1000, a new 1000 gives false, 990 gives false with a warning,
        // and 1010 gives true.
        if (lastData == null) {
            return true;
        }

        long lastTime = lastData.getTimeMs();
        long time = data.getTimeMs();

        if (lastTime == time) {
            return false;
        }
        if (time < lastTime) {
            Log.w(TAG, "checkTime backwards time", lastData, data);
            return false;
        }

        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        AllocCounter.decrement(TAG.tag);
    }

}
