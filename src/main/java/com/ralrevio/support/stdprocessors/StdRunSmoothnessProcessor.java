/*
 * Exposes a RunSmoothness capability as workout values. Construction enables smoothness, using a
 * speed provider that reads the app's current instant speed. Each poll fetches the latest
 * capability sample, notifies the six smoothness and motion types when the sample passes
 * checkTime, and stores it in mData. getValue reads that stored sample, answering Waiting until
 * the first sample is kept. Connection changes switch smoothness on when connected and off in the
 * connecting, disconnecting and disconnected states.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.RunMotion;
import com.ralrevio.connector.capabilities.RunSmoothness;
import com.ralrevio.connector.capabilities.SpeedProvider;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdworkout.StdValue;

/**
 * Abstracts a RunSmoothness.
 */
public class StdRunSmoothnessProcessor extends StdProcessor {

    private final RunSmoothness mCap;

    /**
     * Holds the last sample accepted by checkNewData and stays null until then; getValue reports
     * Waiting while it is null.
     */
    private RunSmoothness.Data mData;

    public StdRunSmoothnessProcessor(Parent parent, RunSmoothness cap) {
        super(parent, "StdRunSmoothnessProcessor");
        mCap = cap;
        // Field initializers run before the constructor body, so mSpeedProvider is already built
        // here even though it is declared further down.
        mCap.enableSmoothness(mSpeedProvider);
    }

    private static final CruxDefn SPEED_DEFN = CruxDefn.instant(CruxDataType.SPEED);

    /**
     * Supplies the capability with speed taken from the app-wide instant SPEED value, returning
     * null when no known value is available.
     */
    final SpeedProvider mSpeedProvider = new SpeedProvider() {

        @Override
        public Data getSpeedData() {
            StdValue.Known known = StdApp.getValue(SPEED_DEFN).asKnown(true);
            if (known != null) {
                return new SpeedProvider.Data(known.getTimeMs(), known.getValue().floatValue());
            } else {
                return null;
            }
        }

        // Listener registration is accepted but ignored; speed is only ever pulled through
        // getSpeedData.
        @Override
        public void addListener(SpeedProvider.Listener Listener) {

        }

        @Override
        public void removeListener(SpeedProvider.Listener Listener) {

        }
    };

    @Override
    public StdValue getValue(CruxDefn defn) {
        CruxDataType cruxDataType = defn.getCruxDataType();
        // A single read of mData means every field returned by this call comes from the same
        // sample, even if a poll replaces it meanwhile.
        RunSmoothness.Data data = mData;

        switch (cruxDataType) {
            case MA_SMOOTHNESS_X: {
                return data != null //
                ? StdValue.Known(defn, data.getTimeMs(), data.getRunMotionData().getMotionPowerX())
                        : StdValue.Waiting(defn);
            }
            case MA_SMOOTHNESS_Y:
                return data != null //
                ? StdValue.Known(defn, data.getTimeMs(), data.getRunMotionData().getMotionPowerY())
                        : StdValue.Waiting(defn);
            case MA_SMOOTHNESS_Z:
                return data != null //
                ? StdValue.Known(defn, data.getTimeMs(), data.getRunMotionData().getMotionPowerZ())
                        : StdValue.Waiting(defn);

            case MA_SMOOTHNESS:
                return data != null ? StdValue.Known(defn, data.getTimeMs(), data.getSmoothness()) : StdValue
                                .Waiting(defn);
            case MA_GCT_MS:
                return data != null ? StdValue.Known(defn, data.getTimeMs(), data.getRunMotionData()
                                .getAvgGroundContactTime().asMs()) : StdValue.Waiting(defn);
            case MA_VERT_OCS_CM:
                return data != null ? StdValue.Known(defn, data.getTimeMs(), data.getRunMotionData()
                                .getAvgVerticalOscillation().asCm()) : StdValue.Waiting(defn);
        }
        // Any type not handled above yields null instead of a StdValue.
        return null;
    }

    @Override
    public void onPoll(long timeMs) {
        super.onPoll(timeMs);
        // Every poll pulls from the capability, so new values appear at the poll rate.
        checkNewData();
    }

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState state) {
        super.onConnectionStateChanged(state);

        // Smoothness is enabled again on each CONNECTED state, with the same provider as at
        // construction.
        switch (state) {
            case CONNECTED:
                mCap.enableSmoothness(mSpeedProvider);
                break;
            case CONNECTING:
            case DISCONNECTED:
            case DISCONNECTING:
                mCap.disableSmoothness();
                break;
        }
    }

    private void checkNewData() {
        RunSmoothness.Data data = mCap.getRunSmoothnessData();
        if (data == null) return;

        // A sample that checkTime rejects against the stored one is dropped whole: nothing is
        // notified and mData is left unchanged.
        if (!checkTime(data, mData)) return;

        long timeMs = data.getTimeMs();

        double smoothness = data.getSmoothness();

        RunMotion.Data runMotionData = data.getRunMotionData();

        TimePeriod gcTime = runMotionData.getAvgGroundContactTime();

        Distance vertOsc = runMotionData.getAvgVerticalOscillation();

        checkNotifyInstantData(CruxDataType.MA_SMOOTHNESS, timeMs, smoothness);
        checkNotifyInstantData(CruxDataType.MA_SMOOTHNESS_X, timeMs, runMotionData.getMotionPowerX());
        checkNotifyInstantData(CruxDataType.MA_SMOOTHNESS_Y, timeMs, runMotionData.getMotionPowerY());
        checkNotifyInstantData(CruxDataType.MA_SMOOTHNESS_Z, timeMs, runMotionData.getMotionPowerZ());
        checkNotifyInstantData(CruxDataType.MA_GCT_MS, timeMs, gcTime.asMs());
        checkNotifyInstantData(CruxDataType.MA_VERT_OCS_CM, timeMs, vertOsc.asCm());

        // Stored only after all six notifications, so the next poll compares against the sample
        // that was just published.
        mData = data;
    }

}
