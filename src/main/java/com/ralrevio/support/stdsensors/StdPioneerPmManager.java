/*
 * Collects data from the Pioneer pedal-monitor capabilities of registered StdPioneerPmProcessor
 * instances and turns it into power, cadence, torque, balance and efficiency values for the rest
 * of the app. One shared listener is attached to every capability of each registered processor.
 * Its power callback feeds PowerProcessor first, and the resulting total then feeds
 * TorqueProcessor, while CadenceProcessor keeps its own integrator. ConnectionModeProcessor works
 * out the actual connection mode from which left, right and ANT+ capabilities are connected,
 * steers the sensors toward a target mode from onPoll, and blocks the conflicting ANT device
 * connections. The per-side monitor data and the left and right FIT sensor references live in
 * MustLock and are touched only while synchronized on it. checkSendFitSensors pushes those FIT
 * sensors to the live workout, and onStart must run before session, device-info and debug
 * broadcasts reach the manager.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garmin.fit.Mesg;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Torque;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.ManualZeroCalibration;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;
import com.ralrevio.connector.conn.characteristics.Integrator;
import com.ralrevio.connector.conn.characteristics.pioneer.PioneerPedalMonitorHelper;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.ant.ANTDevice;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorTypeUtils;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.resources.ProductTypeResources;
import com.ralrevio.support.stdprocessors.StdDeviceInfoProcessor;
import com.ralrevio.support.stdprocessors.StdPioneerPmProcessor;
import com.ralrevio.support.stdprocessors.StdPowerMovAvgSet;
import com.ralrevio.support.stdprocessors.StdPreferredProcessors;
import com.ralrevio.support.stdprocessors.StdProcessor;
import com.ralrevio.support.stdworkout.StdFitSensor;
import com.ralrevio.support.stdworkout.StdFitUtils;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdSessionWorkout;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A manager obtained through get() and driven by onPoll ticks, so its state is shared by every
 * registered Pioneer processor. Sensor type 11 is handled as the left crank and 12 as the right
 * crank throughout, matching the leftData and rightData slots and
 * PioneerFitSensor.getAntSensorType. Type 1 is the ANT+ power connection.
 */
public class StdPioneerPmManager extends StdManager {
    private static final String TAG = "StdPioneerPmManager";

    // Time without new data after which a value is treated as stale
    private static final long CONNECTED_GRACE_PERIOD_MS = 5000;

    /**
     * One object is passed as the blocker owner on every registerConnectionBlocker call, so the
     * same instance must be reused when blocking and when releasing. Its toString returns TAG so
     * it prints readably in device logs.
     */
    private static final Object INTERRUPTER = new Object() {
        @Override
        public String toString() {
            return TAG;
        }
    };

    /**
     * Receives local broadcasts of connection mode changes.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * The action is PREFIX concatenated directly with the event name, with no separator, so
         * sender and filter must both build it from these constants.
         */
        private static final String PREFIX = "StdPioneerPmManager";

        private static final String CONNECTION_MODE_CHANGED = PREFIX + "CONNECTION_MODE_CHANGED";

        /**
         * Packs the new mode into the "connectionMode" extra. The receiving side reads it back
         * under the same key, so the two strings must stay equal.
         */
        private static void notifyConnectionModeChanged(Context context, int connectionMode) {
            Intent intent = new Intent(CONNECTION_MODE_CHANGED);
            intent.putExtra("connectionMode", connectionMode);
            sendLocalBroadcast(context, intent);
        }

        /**
         * No-op hook for subclasses. It runs once for each broadcast with the mode that
         * setActualConnectionMode stored, or -1 if the extra is missing.
         */
        protected void onConnectionModeChanged(int connectionMode) {
        }

        /**
         * Final, so subclasses cannot bypass the dispatch. Any action other than
         * CONNECTION_MODE_CHANGED is ignored.
         */
        @Override
        protected final void onReceive(String action, Intent intent) {
            switch (action) {
                case CONNECTION_MODE_CHANGED:
                    onConnectionModeChanged(intent.getIntExtra("connectionMode", -1));
                    break;
            }
        }

        @Override
        protected final void populateFilter(IntentFilter f) {
            f.addAction(CONNECTION_MODE_CHANGED);
        }
    }

    /**
     * Identity handed to the three StdProcessor subclasses. It reports CONNECTED when any
     * capability of any registered processor is connected, and DISCONNECTED otherwise, including
     * when no processor is registered.
     */
    private final StdProcessor.Parent mStdProcessorParent = new StdProcessor.Parent() {

        @Override
        public Context getContext() {
            return StdPioneerPmManager.this.getContext();
        }

        @Override
        public String getLogPrefix() {
            return "PIONEER";
        }

        @Override
        public ProductType getProductType() {
            return ProductType.PIONEER_PM;
        }

        @Override
        public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
            return StdPioneerPmManager.this.isConnected() ? HardwareConnectorEnums.SensorConnectionState.CONNECTED
                    : HardwareConnectorEnums.SensorConnectionState.DISCONNECTED;
        }

        // A fixed sensor id and a FIT device index of -1 are returned whatever hardware is
        // attached, so the derived values are not tied to one physical sensor.
        @Override
        public int getSensorId() {
            return 99999999;
        }

        @Override
        public int getFitDeviceIndex() {
            return (-1);
        }
    };


    private static StdPioneerPmManager sInstance;

    /**
     * Declared after mStdProcessorParent on purpose. Java runs field initializers in text order,
     * and this constructor needs the parent object to exist already.
     */
    private final TorqueProcessor mTorqueProcessor = new TorqueProcessor(mStdProcessorParent);

    /**
     * Moving-average state shared by the power, cadence and torque processors. The power and
     * torque processors feed it, all three getValue methods fall back to it for types they do not
     * handle, and a session START resets it.
     */
    private final StdPowerMovAvgSet mStdPowerMovAvgSet = new StdPowerMovAvgSet();

    private final PowerProcessor mPowerProcessor = new PowerProcessor(mStdProcessorParent);

    private final CadenceProcessor mCadenceProcessor = new CadenceProcessor(mStdProcessorParent);

    /**
     * Callbacks arrive from every registered capability, whatever its side. Connection and
     * sensor-mode callbacks re-derive the actual mode, while data callbacks update the processors
     * and the MustLock slots.
     */
    private final PioneerPedalMonitor.Listener mPioneerPedalMonitorListener = new PioneerPedalMonitor.Listener() {

        @Override
        public void onAutoZeroMode(boolean autoZeroModeSupported, boolean autoZeroMode) {
            Log.v(TAG, "<< PioneerPedalMonitor onAutoZeroMode",
                    "isAutoZeroModeSupported=" + autoZeroModeSupported,
                    "isInAutoZeroMode=" + autoZeroMode);
        }

        // The capability's own connected flag is not used here. updateActualConnectionMode rescans
        // every capability, so a single disconnect can change the overall mode.
        @Override
        public void onConnectionStateChanged(boolean connected) {
            Log.v(TAG, "<< PioneerPedalMonitor onConnectionStateChanged connected=" + connected);
            mConnectionModeProcessor.updateActualConnectionMode("onConnectionStateChanged");
        }

        // Passes the length to CrankLengthProcessor, which stores it for every registered sensor
        // and updates the FIT sensors.
        @Override
        public void onCrankLength(int antSensorType, double crankLengthMm) {
            Log.v(TAG, "<< PioneerPedalMonitor onCrankLength", antSensorType, crankLengthMm);
            mCrankLengthProcessor.onCrankLength(crankLengthMm);
        }

        @Override
        public void onMagnetCalibrationMode(int antSensorType, int magnetCalibMode) {
            Log.v(TAG, "<< PioneerPedalMonitor onMagnetCalibrationMode", antSensorType, PioneerPedalMonitor.MagnetCalibMode.toString(magnetCalibMode));
        }

        @Override
        public void onMagnetStatus(int antSensorType, int magnetStatus) {
            Log.v(TAG, "<< PioneerPedalMonitor onMagnetStatus", antSensorType, PioneerPedalMonitor.MagnetStatus.toString(magnetStatus));
        }

        // The result is filed by sensor type. getManualZeroCalibrationResult then returns the
        // first non-null result in the order left, right, ANT+.
        @Override
        public void onManualZeroCalibrationResult(int antSensorType, PioneerPedalMonitor.ManualZeroCalibrationResult manualZeroCalibrationResult) {
            Log.ve(TAG, manualZeroCalibrationResult.isSuccess(), "<< PioneerPedalMonitor onManualZeroCalibrationResult", manualZeroCalibrationResult);
            mManualZeroModeProcessor.set(antSensorType, manualZeroCalibrationResult);
            Log.v(TAG, "onManualZeroCalibrationResult", mManualZeroModeProcessor);
        }

        // Only the latest data object per side is kept under mustLock, so getLeftData and
        // getRightData never see a half-written pair. Type 1 is accepted but not stored, and any
        // other type is logged and dropped.
        @SuppressWarnings("incomplete-switch")
        @Override
        public void onPioneerPedalMonitorData(int antSensorType, PioneerPedalMonitor.Data data) {
            synchronized (mustLock) {
                switch (antSensorType) {
                    case 12:
                        mustLock.rightData = data;
                        break;
                    case 11:
                        mustLock.leftData = data;
                        break;
                    case 1:
                        // ANT+ power data is not stored
                        break;
                    default:
                        Log.w(TAG, "onPioneerPedalMonitorData unexpected antSensorType", antSensorType);
                        break;
                }
            }

            // The FIT message is sent for every non-null data object, including one reported with
            // type 1 or an unexpected type, because this step sits after the switch.
            if (data != null) {
                StdSensorManager.get().notifyStdFitMesg(new PioneerPedalMonitorFitMesg(data));
            }
        }

        // The order matters. PowerProcessor.add returns the combined left and right power, and
        // that total, with the cached cadence, is what TorqueProcessor uses, so the torque step
        // must come after the power step.
        @Override
        public void onPowerValues(int antSensorType, long timeMs, long deltaT, double instPower, double cachedPower, double cachedCadence, int efficiency) {
            double powerWatts = mPowerProcessor.add(antSensorType, timeMs, deltaT, instPower, efficiency);
            mCadenceProcessor.add(timeMs, deltaT, cachedCadence);
            mTorqueProcessor.add(timeMs, powerWatts, cachedCadence);
        }

        // A sensor-mode change can move an ANT+ connection between the single and dual readings,
        // so the actual mode is rebuilt from the current capability states.
        @Override
        public void onSensorMode(int antSensorType, int sensorMode) {
            Log.v(TAG, "<< PioneerPedalMonitor onSensorMode", antSensorType, PioneerPedalMonitor.SensorMode.toString(sensorMode));
            mConnectionModeProcessor.updateActualConnectionMode("onSensorMode");
        }

    };

    /**
     * Holds the latest manual zero result per side. startManualZero and stopManualZero clear it,
     * and the monitor listener fills it.
     */
    private final ManualZeroModeProcessor mManualZeroModeProcessor = new ManualZeroModeProcessor();

    private final CrankLengthProcessor mCrankLengthProcessor = new CrankLengthProcessor();

    private final MagnetProcessor mMagnetProcessor = new MagnetProcessor();

    private final ConnectionModeProcessor mConnectionModeProcessor = new ConnectionModeProcessor();

    /**
     * A copy-on-write set lets onPoll, the listeners and the send methods iterate without locking
     * while processors register and unregister. Each loop sees a snapshot, and adding the same
     * processor twice leaves one entry.
     */
    private final CopyOnWriteArraySet<StdPioneerPmProcessor> mProcessors = new CopyOnWriteArraySet<>();

    /**
     * Used to trigger debug actions.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // Actions are matched against the full string, so a broadcast must use exactly these
        // names. Each one runs a single request against the connected capabilities.
        private static final String PREFIX = "com.ralrevio.support.stdprocessors.StdPioneerPmManager.";
        private static final String GET_MODE = PREFIX + "GET_MODE";
        private static final String GET_CRANK_LENGTH = PREFIX + "GET_CRANK_LENGTH";
        private static final String FORCE_PREVIEW = PREFIX + "FORCE_PREVIEW";
        private static final String GET_MAGNET_STATUS = PREFIX + "GET_MAGNET_STATUS";
        private static final String GET_STATE = PREFIX + "GET_STATE";

        @Override
        protected void onReceive(String action, Intent intent) {
            Log.w(TAG, "onReceive", action);
            switch (action) {
                case GET_MODE:
                    mConnectionModeProcessor.sendGetSensorMode();
                    break;
                case GET_CRANK_LENGTH:
                    sendGetCrankLength();
                    break;
                case FORCE_PREVIEW:
                    sendForcePreview();
                    break;
                case GET_MAGNET_STATUS:
                    sendGetMagnetStatus();
                    break;
                // Writes the verbose toJson output of this manager, covering every processor
                // section and the registered processors, to a fixed file name.
                case GET_STATE:
                    StdFileManager.get().writeJsonToAdb("StdPioneerPmManager.STATE.json", StdPioneerPmManager.this, true);
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter f) {
            f.addAction(GET_MODE);
            f.addAction(GET_CRANK_LENGTH);
            f.addAction(FORCE_PREVIEW);
            f.addAction(GET_MAGNET_STATUS);
            f.addAction(GET_STATE);
        }
    };

    /**
     * The lock object and the holder of the guarded state are one and the same. Code touching
     * leftData, rightData, leftFitSensor or rightFitSensor must synchronize on it.
     */
    private final MustLock mustLock = new MustLock();


    /**
     * Caches the instance on first call. Until StdApp can supply the manager, the call returns
     * whatever getManager returns and retries next time.
     */
    public static StdPioneerPmManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdPioneerPmManager.class);
        }

        return sInstance;
    }

    public StdPioneerPmManager(Context context) {
        super(context);
    }

    /**
     * Resetting the target to 4 makes ConnectionModeProcessor.poll treat the target as unset,
     * assuming ConnectionMode.isKnown rejects 4 as poll expects. Then only the actual mode is
     * watched, and no further enter-mode commands are sent.
     */
    public void cancelConnectionModeSwitch() {
        Log.v(TAG, "cancelConnectionModeSwitch");
        mConnectionModeProcessor.setTargetConnectionMode(4);
    }

    public int getActualConnectionMode() {
        return mConnectionModeProcessor.getActualConnectionMode();
    }

    public double getBalancePercentLeft() {
        return mPowerProcessor.getBalancePercentL();
    }

    public double getBalancePercentRight() {
        return mPowerProcessor.getBalancePercentR();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Counts connected capabilities, not processors. One processor exposing both a left and a
     * right capability adds 2.
     */
    public int getConnectedCount() {
        int result = 0;
        for (StdPioneerPmProcessor processor : mProcessors) {
            for (PioneerPedalMonitor cap : processor.getCaps()) {
                if (!cap.isConnected())
                    continue;
                ++result;
            }
        }
        return result;
    }

    public double getEfficiencyPercentLeft() {
        return mPowerProcessor.getEfficiencyPercentL();
    }

    public double getEfficiencyPercentRight() {
        return mPowerProcessor.getEfficiencyPercentR();
    }


    public PioneerPedalMonitor.Data getLeftData() {
        synchronized (mustLock) {
            return mustLock.leftData;
        }
    }

    public int getMagnetCalibLeftTurns() {
        return mMagnetProcessor.getMagnetCalibLeftTurns();
    }

    public int getMagnetCalibMode() {
        return mMagnetProcessor.getMagnetCalibMode();
    }

    public int getMagnetCalibRightTurns() {
        return mMagnetProcessor.getMagnetCalibRightTurns();
    }

    public int getMagnetStatus() {
        return mMagnetProcessor.getMagnetStatus();
    }

    public PioneerPedalMonitor.ManualZeroCalibrationResult getManualZeroCalibrationResult() {
        return mManualZeroModeProcessor.get();
    }

    public double getPowerWattsLeft() {
        return mPowerProcessor.getPowerWattsL();
    }

    public double getPowerWattsRight() {
        return mPowerProcessor.getPowerWattsR();
    }

    /**
     * Scans every processor and keeps replacing the result while it is UNKNOWN or generic, so the
     * first non-generic type found wins. For example, generic then specific then generic gives the
     * specific type. With no processors the result is UNKNOWN.
     */
    public ProductType getProductType() {
        ProductType product = ProductType.UNKNOWN;
        for (StdPioneerPmProcessor processor : mProcessors) {
            // prefer non-generic
            if ((product == ProductType.UNKNOWN) || product.isGeneric()) {
                product = processor.getProductType();
            }

        }
        return product;
    }

    public PioneerPedalMonitor.Data getRightData() {
        synchronized (mustLock) {
            return mustLock.rightData;
        }
    }

    public int getTargetConnectionMode() {
        return mConnectionModeProcessor.getTargetConnectionMode();
    }

    /**
     * Delegates to the connection processor, which sends the command, resets the actual mode to
     * unknown and records the new target.
     */
    public void gotoConnectionMode(int connectionMode) {
        Log.v(TAG, "gotoConnectionMode", PioneerPedalMonitor.ConnectionMode.toString(connectionMode));
        mConnectionModeProcessor.gotoConnectionMode(connectionMode);
    }

    /**
     * Stops at the first connected capability. With no processors registered the result is false.
     */
    public boolean isConnected() {
        for (StdPioneerPmProcessor processor : mProcessors) {
            for (PioneerPedalMonitor cap : processor.getCaps()) {
                if (cap.isConnected()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The superclass poll always runs. The Pioneer work is skipped while no processor is
     * registered, so nothing is requested from sensors that are absent.
     */
    @Override
    public void onPoll(long periodTick) {
        super.onPoll(periodTick);

        // Each processor gates itself. Cadence and power check their own staleness, the connection
        // processor runs at most every 10 s, magnet status runs every 10th tick, and crank length
        // runs every 20th tick until a length arrives.
        if (mProcessors.isEmpty())
            return;

        mPowerProcessor.poll();
        mCadenceProcessor.poll();
        mConnectionModeProcessor.poll();
        mMagnetProcessor.poll(periodTick);
        mCrankLengthProcessor.poll(periodTick);

        if ((periodTick % 20) == 0) {
            Log.v(TAG, "onPoll", mProcessors.size(), "processors/sensors");
        }
    }

    /**
     * Registration must happen before any data from the processor's capabilities is seen. The
     * listener is attached here, the mode is recomputed immediately, and the three value
     * processors are offered to StdPreferredProcessors.
     */
    public void registerProcessor(StdPioneerPmProcessor processor) {
        mProcessors.add(processor);

        Log.v(TAG, "registerProcessor", mProcessors.size());

        for (PioneerPedalMonitor cap : processor.getCaps()) {
            cap.addListener(mPioneerPedalMonitorListener);
        }

        // Running this now creates the left and right FIT sensors as soon as their capabilities
        // exist, and sets connection blockers that fit the current mix of connections.
        mConnectionModeProcessor.updateActualConnectionMode("registerCap");

        Log.v(TAG, "registerProcessor register to StdPreferredProcessors");

        // These are registered again on each call, while unregisterProcessor removes them only
        // once the last processor is gone.
        StdPreferredProcessors welo = StdPreferredProcessors.get();

        welo.register(mCadenceProcessor);
        welo.register(mPowerProcessor);
        welo.register(mTorqueProcessor);
    }

    /**
     * Sends the command to connected left and right capabilities of manufacturer 48 only, skipping
     * ANT+ type 1. The result is true only when at least one command went out and every send
     * reported success.
     */
    public boolean sendEnterMagnetCalibMode() {
        Log.v(TAG, "sendEnterMagnetCalibMode");

        boolean ok = true;

        int count = 0;
        for (StdPioneerPmProcessor processor : mProcessors) {
            for (PioneerPedalMonitor cap : processor.getCaps()) {
                if (!cap.isConnected())
                    continue;
                // Capabilities with any other manufacturer value are skipped silently and do not
                // count toward the result.
                if (cap.getManufacturer() == 48) {
                    switch (cap.getAntSensorType()) {
                        case 12:
                        case 11:
                            boolean _ok = cap.sendEnterMagnetCalibMode();
                            Log.ve(TAG, _ok, "sendEnterMagnetCalibMode", cap, ToString.ok(_ok));
                            ok &= _ok;
                            ++count;
                            break;
                    }
                }
            }
        }

        return (count > 0) && ok;
    }

    /**
     * Same selection and result rule as sendEnterMagnetCalibMode. The save flag is passed
     * unchanged to each capability.
     */
    public boolean sendExitMagnetCalibMode(boolean save) {
        Log.v(TAG, "sendExitMagnetCalibMode save=" + save);

        boolean ok = true;

        int count = 0;
        for (StdPioneerPmProcessor processor : mProcessors) {
            for (PioneerPedalMonitor cap : processor.getCaps()) {
                if (!cap.isConnected())
                    continue;
                if (cap.getManufacturer() == 48) {
                    switch (cap.getAntSensorType()) {
                        case 12:
                        case 11:
                            boolean _ok = cap.sendExitMagnetCalibMode(save);
                            Log.ve(TAG, _ok, "sendExitMagnetCalibMode", cap, ToString.ok(_ok));
                            ok &= _ok;
                            ++count;
                            break;
                    }
                }
            }
        }

        return (count > 0) && ok;
    }

    /**
     * Unlike the enter and exit commands, this goes to every connected capability of manufacturer
     * 48, including ANT+ type 1. MagnetProcessor.poll calls it while the combined status is still
     * reported as unknown.
     */
    public boolean sendGetMagnetStatus() {
        Log.v(TAG, "sendGetMagnetStatus");

        boolean ok = true;

        int count = 0;
        for (StdPioneerPmProcessor processor : mProcessors) {
            for (PioneerPedalMonitor cap : processor.getCaps()) {
                if (!cap.isConnected())
                    continue;
                if (cap.getManufacturer() == 48) {
                    boolean _ok = cap.sendGetMagnetStatus();
                    Log.ve(TAG, _ok, "sendGetMagnetStatus sendGetMagnetStatus", cap, ToString.ok(_ok));
                    ok &= _ok;
                    ++count;
                }
            }
        }

        return (count > 0) && ok;
    }

    /**
     * The result is true only if at least one connected capability exists and every start request
     * succeeded. With nothing connected it returns false and sends nothing.
     */
    public boolean startManualZero() {
        Log.v(TAG, "startManualZero");

        // Results from an earlier run are cleared first, so getManualZeroCalibrationResult returns
        // null until a fresh result arrives.
        mManualZeroModeProcessor.reset();

        boolean ok = true;

        int count = 0;

        for (StdPioneerPmProcessor processor : mProcessors) {
            for (PioneerPedalMonitor cap : processor.getCaps()) {
                if (!cap.isConnected())
                    continue;
                boolean _ok = cap.sendStartManualZeroCalibration();
                Log.ve(TAG, _ok, "startManualZero sendStartManualZeroCalibration", cap, ToString.ok(_ok));
                ok &= _ok;
                ++count;
            }
        }

        return (count > 0) && ok;
    }

    /**
     * Sends nothing to the sensors. It only clears the stored results so callers stop seeing the
     * last outcome.
     */
    public void stopManualZero() {
        Log.v(TAG, "stopManualZero");
        mManualZeroModeProcessor.reset();
    }

    /**
     * The section keys are fixed and match the GET_STATE debug dump. Processors are written as an
     * array from the live set.
     */
    @Override
    public void toJson(JsonWriter wtr, boolean verbose) throws IOException {
        super.toJson(wtr, verbose);
        wtr.put("cadence", mCadenceProcessor, verbose);
        wtr.put("connection", mConnectionModeProcessor, verbose);
        wtr.put("crankLen", mCrankLengthProcessor, verbose);
        wtr.put("magnet", mMagnetProcessor, verbose);
        wtr.put("manualZero", mManualZeroModeProcessor, verbose);
        wtr.put("power", mPowerProcessor, verbose);
        wtr.putArrayOfObjects("processors", mProcessors, verbose);
        wtr.put("mTorqueProcessor", mTorqueProcessor, verbose);
    }

    /**
     * The value processors stay registered with StdPreferredProcessors while any Pioneer processor
     * remains. They are removed only when the set becomes empty.
     */
    public void unregisterProcessor(StdPioneerPmProcessor processor) {
        Log.v(TAG, "unregisterProcessor", processor);

        mProcessors.remove(processor);

        if (mProcessors.isEmpty()) {
            Log.v(TAG, "unregisterProcessor unregister from StdPreferredProcessors");

            StdPreferredProcessors welo = StdPreferredProcessors.get();

            welo.unregister(mCadenceProcessor);
            welo.unregister(mPowerProcessor);
            welo.unregister(mTorqueProcessor);
        }
    }

    /**
     * Listeners are started only here. Session starts, device-info changes and debug actions are
     * missed before onStart and after onStop.
     */
    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");

        final Context context = getContext();

        mStdSessionManagerListener.start(context);
        mStdDeviceInfoProcessorListener.start(context);
        mTestReceiver.start(context);
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");

        mStdSessionManagerListener.stop();
        mStdDeviceInfoProcessorListener.stop();
        mTestReceiver.stop();
    }

    /**
     * Does nothing without a live workout. The sensor references are copied under mustLock, and
     * addStdFitSensor is then called outside the lock so workout code never runs while it is held.
     */
    private void checkSendFitSensors() {
        final StdSessionWorkout liveWorkout = StdSessionManager.get().getLiveWorkout();

        if (liveWorkout == null) {
            return;
        }

        final PioneerFitSensor leftFitSensor;
        final PioneerFitSensor rightFitSensor;

        synchronized (mustLock) {
            leftFitSensor = mustLock.leftFitSensor;
            rightFitSensor = mustLock.rightFitSensor;
        }

        final long timeMs = TimeInstant.nowMs();

        // Each side is sent separately. A side whose capability has not been seen yet has no FIT
        // sensor and is skipped.
        if (leftFitSensor != null) {
            liveWorkout.addStdFitSensor(timeMs, leftFitSensor, true, false);
        }

        if (rightFitSensor != null) {
            liveWorkout.addStdFitSensor(timeMs, rightFitSensor, true, false);
        }
    }

    /**
     * Debug-only path, reached through the FORCE_PREVIEW action. It is sent to every connected
     * capability regardless of side or manufacturer, with the same true-only-if-all-succeeded
     * rule.
     */
    private boolean sendForcePreview() {
        Log.v(TAG, "sendForcePreview");

        boolean ok = true;

        int count = 0;
        for (StdPioneerPmProcessor processor : mProcessors) {
            for (PioneerPedalMonitor cap : processor.getCaps()) {
                if (!cap.isConnected())
                    continue;
                // Standard atmospheric pressure (Pa)
                boolean _ok = cap.sendForcePreview(101325.0);
                Log.ve(TAG, _ok, "sendForcePreview", cap, ToString.ok(_ok));
                ok &= _ok;
                ++count;

            }
        }

        return (count > 0) && ok;
    }

    /**
     * Used by both the debug receiver and CrankLengthProcessor.poll. The result follows the same
     * rule: false when nothing is connected.
     */
    private boolean sendGetCrankLength() {
        Log.v(TAG, "sendGetCrankLength");

        boolean ok = true;

        int count = 0;
        for (StdPioneerPmProcessor processor : mProcessors) {
            for (PioneerPedalMonitor cap : processor.getCaps()) {
                if (!cap.isConnected())
                    continue;
                boolean _ok = cap.sendGetCrankLength();
                Log.ve(TAG, _ok, "sendGetCrankLength", cap, ToString.ok(_ok));
                ok &= _ok;
                ++count;
            }
        }

        return (count > 0) && ok;
    }


    /**
     * Publishes cadence in revolutions per second as both CADENCE and CADENCE_BIKE. The value
     * comes from the cached cadence in each power callback, not from a separate cadence event.
     */
    private class CadenceProcessor extends StdProcessor {

        long timeMs = -1;

        double cadenceRps;

        CadenceProcessor(StdProcessor.Parent parent) {
            super(parent, "StdPioneerCadenceProcessor");
        }

        /**
         * The integrator is created on the first sample and updated afterwards. Its delta events
         * and delta ms, taken after the new rate is registered, go out with the rate to both
         * cadence types.
         */
        void add(long timeMs, long upTimeMs, double cadenceRps) {
            this.mUpTimeMs = upTimeMs;
            this.timeMs = timeMs;
            this.cadenceRps = cadenceRps;

            if (mCadenceIntegrator == null) {
                mCadenceIntegrator = new Integrator(Integrator.RateType.PER_SECOND, cadenceRps, upTimeMs);
            } else {
                mCadenceIntegrator.registerRate(cadenceRps, upTimeMs);
            }

            final double rpr = mCadenceIntegrator.getDeltaEvents();
            final long dms = mCadenceIntegrator.getDeltaMs();
            notifyRateData(CruxDataType.CADENCE, timeMs, dms, dms, cadenceRps, rpr);
            notifyRateData(CruxDataType.CADENCE_BIKE, timeMs, dms, dms, cadenceRps, rpr);
        }

        Integrator mCadenceIntegrator; // If null no data received yet.

        /**
         * Converts to rpm for readability and truncates toward zero. For example, 1.5 rps is
         * written as 90 and 1.49 rps as 89.
         */
        @Override
        public void toJson(JsonWriter wtr, boolean verbose) throws IOException {
            super.toJson(wtr, verbose);
            wtr.put("cadenceRpm", (int) (cadenceRps * 60.0));
        }

        /**
         * timeMs starts at -1, so the value stays Waiting until the first sample. Any type other
         * than the two cadence types comes from the shared moving-average set.
         */
        @Override
        public StdValue getValue(CruxDefn defn) {
            final CruxDataType cruxDataType = defn.getCruxDataType();

            switch (cruxDataType) {
                case CADENCE_BIKE:
                case CADENCE:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(defn);
                    } else {
                        return StdValue.Known(defn, timeMs, cadenceRps);
                    }

                // MovAvg Support
                default:
                    return mStdPowerMovAvgSet.getValue(defn);
            }
        }

        long mUpTimeMs;

        /**
         * Nothing happens before the first sample. After CONNECTED_GRACE_PERIOD_MS without data, a
         * zero-cadence sample is added with the current up time, which also moves mUpTimeMs, so
         * zero is re-sent about every 5 s while the silence lasts.
         */
        void poll() {
            if (mCadenceIntegrator == null) {
                return;
            }

            final long upTimeMs = TimePeriod.upTimeMs();

            if ((upTimeMs - mUpTimeMs) < CONNECTED_GRACE_PERIOD_MS) {
                return;
            }

            // Death by grace period, report zero.
            add(timeMs, upTimeMs, 0.0);
        }
    }

    /**
     * Static and unsynchronized. It is written from the monitor callback and from startManualZero
     * or stopManualZero. A null slot means no result for that side since the last reset.
     */
    private static class ManualZeroModeProcessor implements JsonWriter.IJsonWriter {

        static final Log.LogTag TAG = new Log.LogTag(StdPioneerPmManager.TAG, "ManualZero");

        long upTimeMs; // Time of last reset
        PioneerPedalMonitor.ManualZeroCalibrationResult left; // Null means unknown
        PioneerPedalMonitor.ManualZeroCalibrationResult right; // Null means unknown
        PioneerPedalMonitor.ManualZeroCalibrationResult antPlus; // Null means unknown

        @Override
        public void toJson(JsonWriter wtr, boolean verbose) throws IOException {
            wtr.put("antPlus", antPlus, verbose);
            wtr.put("left", left, verbose);
            wtr.put("right", right, verbose);
        }

        @Override
        public String toString() {
            return "ManualZeroModeProcessor [L=" + left + " R=" + right + " ANT=" + antPlus + "]";
        }

        /**
         * Priority is left, then right, then ANT+. For example, with right failed and ANT+
         * succeeded but left still null, the right result is returned.
         */
        PioneerPedalMonitor.ManualZeroCalibrationResult get() {
            if (left != null) {
                return left;
            }
            if (right != null) {
                return right;
            }
            if (antPlus != null) {
                return antPlus;
            }
            return null;
        }

        void reset() {
            left = null;
            right = null;
            antPlus = null;

            upTimeMs = TimePeriod.upTimeMs();
        }

        /**
         * Types other than 11, 12 and 1 are logged as errors and leave every slot unchanged.
         */
        void set(int antSensorType, PioneerPedalMonitor.ManualZeroCalibrationResult result) {
            switch (antSensorType) {
                case 12:
                    right = result;
                    break;
                case 11:
                    left = result;
                    break;
                case 1:
                    antPlus = result;
                    break;
                default:
                    Log.e(TAG, "set unexpected antSensorType", CruxAntSensorTypeUtils.toString(antSensorType));
                    break;
            }
        }
    }

    /**
     * Asks the sensors for their crank length until one answer arrives, then stores it in the
     * sensor config and in the FIT sensors.
     */
    private class CrankLengthProcessor implements JsonWriter.IJsonWriter {

        final Log.LogTag TAG = new Log.LogTag(StdPioneerPmManager.TAG, "CrankLen");

        /**
         * Once true it stays true, so polling for the length stops for the lifetime of this
         * manager even if processors change.
         */
        boolean crankLengthRcvd = false;

        @Override
        public void toJson(JsonWriter wtr, boolean verbose) throws IOException {
            wtr.put("crankLenRcvd", crankLengthRcvd);
        }

        /**
         * The first length received from any side is written to the config of every registered
         * processor, so both cranks share one value.
         */
        void onCrankLength(double crankLengthMm) {
            Log.v(TAG, "onCrankLength", crankLengthMm);

            // Set cfg crank length for all pioneer sensors in the app
            Distance crankLength = Distance.fromMm(crankLengthMm);
            for (StdPioneerPmProcessor processor : mProcessors) {
                StdCfgSensor.setCrankLength(null, processor.getSensorId(), crankLength);
            }

            crankLengthRcvd = true;

            // Push new updated crank length for every pioneer sensor if connected
            boolean leftSent;
            boolean rightSent;
            // The comparison and the store happen under mustLock. A FIT sensor that does not exist
            // yet is skipped and reports no change.
            synchronized (mustLock) {
                leftSent = (mustLock.leftFitSensor != null) && mustLock.leftFitSensor.setCrankLengthMm(crankLengthMm);
                rightSent = (mustLock.rightFitSensor != null) && mustLock.rightFitSensor.setCrankLengthMm(crankLengthMm);
            }

            // The FIT sensors are resent only when at least one stored length actually changed, so
            // repeating the same length does not re-add them to the workout.
            if (leftSent | rightSent) {
                checkSendFitSensors();
            }
        }

        /**
         * The request goes out on every 20th tick until crankLengthRcvd becomes true.
         */
        void poll(long periodTick) {
            if (crankLengthRcvd) {
                return;
            }

            if ((periodTick % 20) == 0) {
                Log.v(TAG, "poll requesting crank length");
                sendGetCrankLength();
            }
        }
    }

    /**
     * Torque is derived from the combined power that PowerProcessor.add returns and the cached
     * cadence of the same callback. It is published as TORQUE_BIKE and fed to the moving averages.
     */
    private class TorqueProcessor extends StdProcessor {

        long timeMs = -1;

        double torqueNm;

        public TorqueProcessor(StdProcessor.Parent parent) {
            super(parent, "StdPioneerTorqueProcessor");
        }

        /**
         * Torque.fromPowerWatts_rps computes the value from watts and revolutions per second. Both
         * inputs come from the same power callback, so torque follows the combined power.
         */
        void add(long timeMs, double powerWatts, double cadenceRps) {
            this.timeMs = timeMs;
            this.torqueNm = Torque.fromPowerWatts_rps(powerWatts, cadenceRps);
            notifyInstantData(CruxDataType.TORQUE_BIKE, timeMs, torqueNm);

            mStdPowerMovAvgSet.onCruxInstantData(timeMs, CruxDataType.TORQUE_BIKE, torqueNm);
        }

        /**
         * Waiting until the first sample, because timeMs starts at -1. Any other type falls back
         * to the shared moving-average set.
         */
        @Override
        public StdValue getValue(CruxDefn defn) {
            final CruxDataType cruxDataType = defn.getCruxDataType();

            switch (cruxDataType) {
                case TORQUE_BIKE:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(defn);
                    } else {
                        return StdValue.Known(defn, timeMs, torqueNm);
                    }

                // MovAvg Support
                default:
                    return mStdPowerMovAvgSet.getValue(defn);
            }
        }
    }

    /**
     * Joins left and right power into a total, balance and efficiency. A side counts as present
     * only if it reported within CONNECTED_GRACE_PERIOD_MS of the other side's latest sample.
     */
    private class PowerProcessor extends StdProcessor {

        long timeMs = -1;
        long upTimeMs;
        long upTimeMsL; // Time last data was received
        long upTimeMsR; // Time last data was received

        int balancePercentR;
        int balancePercentL;
        double powerWattsTotal;

        int efficiencyPercentR;
        int efficiencyPercentL;
        int efficiencyPercentTotal;

        double powerWattsR;
        double powerWattsL;

        public PowerProcessor(StdProcessor.Parent parent) {
            super(parent, "StdPioneerPowerProcessor");
        }

        /**
         * Each call records one side and recomputes the totals. For example, left 120 W at 80%
         * with right 100 W at 70% reported within 5 s gives a total of 220 W, efficiency (80+70)/2
         * = 75, and left balance (int)(100*120/220) = 54 with right 46.
         */
        double add(int antSensorType, long timeMs, long upTimeMs, double powerWatts, int efficiencyPercent) { // Returns total power
            this.upTimeMs = upTimeMs;
            this.timeMs = timeMs;

            switch (antSensorType) {
                case 12:
                    powerWattsR = powerWatts;
                    efficiencyPercentR = efficiencyPercent;
                    this.upTimeMsR = upTimeMs;

                    // upTimeMsL starts at 0, so before any left sample the gap is usually at least
                    // 5 s and the right-only branch runs.
                    if ((upTimeMs - upTimeMsL) < CONNECTED_GRACE_PERIOD_MS) {
                        powerWattsTotal = powerWattsL + powerWatts;
                        efficiencyPercentTotal = (efficiencyPercentL + efficiencyPercent) / 2;
                        // When the total is zero the division gives NaN, and Java casts NaN to 0.
                        // So with both sides at 0 W the reporting side gets 0 and the other side
                        // gets 100.
                        balancePercentR = (int) (100 * powerWatts / powerWattsTotal);
                        balancePercentL = 100 - balancePercentR;
                    } else {
                        // Right only data
                        powerWattsTotal = 2 * powerWatts;
                        efficiencyPercentTotal = efficiencyPercent;
                        balancePercentL = 0;
                        balancePercentR = 0;
                    }
                    break;
                case 11:
                    powerWattsL = powerWatts;
                    efficiencyPercentL = efficiencyPercent;
                    this.upTimeMsL = upTimeMs;

                    if ((upTimeMs - upTimeMsR) < CONNECTED_GRACE_PERIOD_MS) {
                        powerWattsTotal = powerWattsR + powerWatts;
                        efficiencyPercentTotal = (efficiencyPercentR + efficiencyPercent) / 2;
                        balancePercentL = (int) (100 * powerWatts / powerWattsTotal);
                        balancePercentR = 100 - balancePercentL;
                    } else {
                        // Left only data
                        powerWattsTotal = 2 * powerWatts;
                        efficiencyPercentTotal = efficiencyPercent;
                        balancePercentL = 0;
                        balancePercentR = 0;
                    }
                    break;
                default:
                    Log.e(TAG, "add unexpected", antSensorType);
                    break;
            }

            // For a type other than 11 or 12 the per-side values and the total are left unchanged,
            // but the previous total is still registered and published at the new time.
            if (powerIntegrator == null) {
                powerIntegrator = new Integrator(Integrator.RateType.PER_SECOND, powerWattsTotal, upTimeMs);
            } else {
                powerIntegrator.registerRate(powerWattsTotal, upTimeMs);
            }

            final long dms = powerIntegrator.getDeltaMs();
            final double delta = powerIntegrator.getDeltaEvents();


            notifyRateData(CruxDataType.POWER, timeMs, dms, dms, powerWattsTotal, delta);
            notifyRateData(CruxDataType.POWER_BIKE, timeMs, dms, dms, powerWattsTotal, delta);

            // The balance value is the left share. On right-only or left-only data it is 0,
            // because those branches set both percentages to 0.
            notifyInstantData(CruxDataType.POWER_BIKE_LR_BALANCE, timeMs, balancePercentL);
            notifyInstantData(CruxDataType.PIONEER_PM_EFFICIENCY, timeMs, efficiencyPercentTotal);

            // Only the side that just reported has its side-specific values republished. The other
            // side's values keep their last notified state.
            switch (antSensorType) {
                case 12:
                    notifyInstantData(CruxDataType.POWER_BIKE_RIGHT_PERC, timeMs, balancePercentR);
                    notifyInstantData(CruxDataType.POWER_BIKE_RIGHT, timeMs, powerWattsR);
                    notifyInstantData(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT, timeMs, efficiencyPercentR);
                    break;
                case 11:
                    notifyInstantData(CruxDataType.POWER_BIKE_LEFT_PERC, timeMs, balancePercentL);
                    notifyInstantData(CruxDataType.POWER_BIKE_LEFT, timeMs, powerWattsL);
                    notifyInstantData(CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT, timeMs, efficiencyPercentL);
                    break;
                default:
                    Log.e(TAG, "add unexpected", antSensorType);
                    break;
            }

            // Support For Moving Averages

            mStdPowerMovAvgSet.onCruxInstantData(timeMs, CruxDataType.POWER, powerWattsTotal);
            mStdPowerMovAvgSet.onCruxInstantData(timeMs, CruxDataType.POWER_BIKE, powerWattsTotal);
            mStdPowerMovAvgSet.onCruxDeltaData(CruxDataType.WORK, dms, delta);
            mStdPowerMovAvgSet.onCruxDeltaData(CruxDataType.WORK_BIKE, dms, delta);

            return powerWattsTotal;
        }

        int getBalancePercentL() {
            return balancePercentL;
        }

        int getBalancePercentR() {
            return balancePercentR;
        }

        int getEfficiencyPercentL() {
            return efficiencyPercentL;
        }

        int getEfficiencyPercentR() {
            return efficiencyPercentR;
        }

        double getPowerWattsL() {
            return powerWattsL;
        }

        double getPowerWattsR() {
            return powerWattsR;
        }

        /**
         * Created on the first add and never cleared, so poll checks it to tell "no data yet"
         * apart from "data gone stale".
         */
        Integrator powerIntegrator; // If null no data received yet.

        /**
         * Driven by onPoll. It needs this.upTimeMs, the latest sample time of either side.
         */
        void poll() {
            if (powerIntegrator == null) {
                return;
            }

            final long upTimeMs = TimePeriod.upTimeMs();

            if ((upTimeMs - this.upTimeMs) >= CONNECTED_GRACE_PERIOD_MS) {
                // No data within the grace period, drop to 0 only if the connection mode is actually PED_MON
                int actualConnectionMode = mConnectionModeProcessor.getActualConnectionMode();
                // Two zero samples are added at the current up time, which restarts the grace
                // period, so zero power is re-sent about every 5 s. After the right call the left
                // sample is within the grace period, so the total is 0 W and balance follows the
                // NaN rule: left 100, right 0.
                if (actualConnectionMode == 1) {
                    add(11, timeMs, upTimeMs, 0.0, 0);
                    add(12, timeMs, upTimeMs, 0.0, 0);
                }
            }
        }

        @Override
        public StdValue getValue(CruxDefn defn) {
            final CruxDataType cruxDataType = defn.getCruxDataType();

            switch (cruxDataType) {
                case POWER: // Combination of left and right power
                case POWER_BIKE:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(defn);
                    } else {
                        return StdValue.Known(defn, timeMs, powerWattsTotal);
                    }
                case POWER_BIKE_LEFT_PERC:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(defn);
                    } else {
                        return StdValue.Known(defn, timeMs, balancePercentL);
                    }
                case POWER_BIKE_RIGHT_PERC:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(defn);
                    } else {
                        return StdValue.Known(defn, timeMs, balancePercentR);
                    }
                case POWER_BIKE_LR_BALANCE:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(defn);
                    } else {
                        return StdValue.Known(defn, timeMs, balancePercentL);
                    }
                case PIONEER_PM_EFFICIENCY:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(defn);
                    } else {
                        return StdValue.Known(defn, timeMs, efficiencyPercentTotal);
                    }
                case POWER_BIKE_LEFT:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(defn);
                    } else {
                        return StdValue.Known(defn, timeMs, powerWattsL);
                    }
                case POWER_BIKE_RIGHT:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(defn);
                    } else {
                        return StdValue.Known(defn, timeMs, powerWattsR);
                    }
                case POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(defn);
                    } else {
                        return StdValue.Known(defn, timeMs, efficiencyPercentL);
                    }
                case POWER_BIKE_TORQUE_EFFECTIVENESS_RIGHT:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(defn);
                    } else {
                        return StdValue.Known(defn, timeMs, efficiencyPercentR);
                    }
                // Divides the total by the configured user weight. For example, 250 W at 70 kg
                // gives about 3.57.
                case POWER_TO_WEIGHT:
                    if (timeMs <= 0) {
                        return StdValue.Waiting(defn);
                    } else {
                        return StdValue.Known(defn, timeMs, powerWattsTotal / StdCfgUser.getWeightKg());
                    }
                // MovAvg Support
                default:
                    return mStdPowerMovAvgSet.getValue(defn);
            }
        }
    }

    /**
     * A FIT sensor for one crank side, created the first time updateActualConnectionMode sees that
     * side's capability. Only the crank length and device info can change afterwards, and both
     * setters synchronize on the instance.
     */
    private static class PioneerFitSensor implements StdFitSensor {
        final int mAntDeviceNumber;
        final Map<DeviceInfo.Type, String> mDeviceInfo = new EnumMap<>(DeviceInfo.Type.class);
        final String mName;
        final boolean mLeft; // true=left false=right
        Float mCrankLengthMm;

        public PioneerFitSensor(boolean left, int antDeviceNumber, String name) {
            mLeft = left;
            mAntDeviceNumber = antDeviceNumber;
            mName = name;
        }

        @Override
        public int getAntId() {
            return mAntDeviceNumber;
        }

        @Override
        public int getAntSensorType() {
            return mLeft ? 11 : 12;
        }

        @Override
        public synchronized Float getCrankLengthMm() {
            return mCrankLengthMm;
        }

        @Override
        public String getDeviceInfo(DeviceInfo.Type type) {
            return mDeviceInfo.get(type);
        }

        @Override
        public CruxBikeGearCfg getCruxBikeGearCfg(int windowSizeBackUp) {
            return null;
        }

        @Override
        public ManualZeroCalibration.ManualZeroCalibrationResult getManualZeroCalibrationResult() {
            return null;
        }

        @Override
        public HardwareConnectorTypes.NetworkType getPreferredNetworkType() {
            return HardwareConnectorTypes.NetworkType.ANT_PIONEER;
        }

        @Override
        public String getProductTypeName() {
            return mName;
        }

        @Override
        public Double getSensorCtfOffsetHz() {
            return null;
        }

        /**
         * Left and right ids stay apart even when both cranks share a device number. For example,
         * device number 12345 gives 1012345 for the left and 2012345 for the right.
         */
        @Override
        public int getSensorId() {
            int offset = mLeft ? 1000000 : 2000000;
            return offset + mAntDeviceNumber;
        }

        @Override
        public StdSensorBatteryInfo getStdSensorBatteryInfo() {
            return StdSensorBatteryInfo.UNKNOWN;
        }

        @Override
        public void setFitDeviceIndex(int fitDeviceIndex) {
            // none
        }

        /**
         * Returns true when no length was stored yet or the new value differs. For example,
         * storing 172.5 and then passing 172.5 again returns false, so callers can skip resending
         * the FIT sensors.
         */
        boolean setCrankLengthMm(double mm) {
            synchronized (this) {
                if ((mCrankLengthMm == null) || (mCrankLengthMm != mm)) {
                    mCrankLengthMm = (float) mm;
                    return true;
                }
                return false;
            }
        }

        /**
         * Returns true when the type had no value before or the text changed. This change flag
         * decides whether the device-info listener resends the FIT sensors.
         */
        synchronized boolean setDeviceInfo(DeviceInfo.Type infoType, String info) {
            String old = mDeviceInfo.put(infoType, info);
            return (old == null) || (!old.equals(info));
        }
    }

    /**
     * Keeps the data object and defers FIT encoding until getMesg is called.
     */
    private static class PioneerPedalMonitorFitMesg implements StdFitUtils.StdFitMesg {

        PioneerPedalMonitor.Data data;

        PioneerPedalMonitorFitMesg(PioneerPedalMonitor.Data data) {
            this.data = data;
        }

        @Override
        public Mesg getMesg() {
            return StdFitUtils.encodePedalMonitorMesg(this.data);
        }

        @Override
        public String toString() {
            return "PioneerPedalMonitorFitMesg [" + data + "]";
        }
    }

    /**
     * Guarded only by synchronizing on this instance. Nothing else protects these references.
     */
    private static class MustLock {
        PioneerPedalMonitor.Data leftData;
        PioneerPedalMonitor.Data rightData;
        PioneerFitSensor leftFitSensor;
        PioneerFitSensor rightFitSensor;
    }

    /**
     * Tracks the actual connection mode reported by the sensors and a target mode requested by the
     * app. Poll re-sends the target at most every 10 s until both match, then clears the target to
     * 4. Most methods synchronize on this processor.
     */
    private class ConnectionModeProcessor implements JsonWriter.IJsonWriter {

        final Log.LogTag TAG = new Log.LogTag(StdPioneerPmManager.TAG, "Connection");

        /**
         * Starts at 0, which the log strings call UNKNOWN. The target starts at 4, the same value
         * cancelConnectionModeSwitch and poll use to clear a target.
         */
        int actualConnectionMode = 0;
        int targetConnectionMode = 4;
        long targetStateMonitorTimeMs = 0;
        int sendGetSensorModeReqCount = 0;

        @Override
        public synchronized void toJson(JsonWriter wtr, boolean verbose) throws IOException {
            wtr.put("actual", PioneerPedalMonitor.ConnectionMode.toString(actualConnectionMode));
            wtr.put("target", PioneerPedalMonitor.ConnectionMode.toString(targetConnectionMode));
            wtr.put("sendGetSensorModeReqCount", sendGetSensorModeReqCount);
        }

        @Override
        public synchronized String toString() {
            return "ConnectionModeProcessor [" + PioneerPedalMonitor.ConnectionMode.toString(actualConnectionMode) + "]";
        }

        synchronized int getActualConnectionMode() {
            return actualConnectionMode;
        }

        /**
         * Repeating a mode does nothing, so the broadcast and the blocker update happen only on
         * real changes.
         */
        synchronized void setActualConnectionMode(int newConnectionMode) {
            if (actualConnectionMode == newConnectionMode) {
                return;
            }

            Log.v(TAG, "setActualConnectionMode", PioneerPedalMonitor.ConnectionMode.toString(newConnectionMode));

            actualConnectionMode = newConnectionMode;

            // Listeners are told before the blockers change, so a listener may see the new mode
            // while the ANT connections still carry the old blockers.
            Context context = getContext();
            Listener.notifyConnectionModeChanged(context, actualConnectionMode);

            boolean regPedMon = false;
            boolean regANT = false;

            switch (actualConnectionMode) {
                case 1:
                    // PED_MON: block the ANT+ power connection
                    regANT = true;
                    break;
                case 2:
                case 3:
                    // SINGLE/DUAL: block the pedal monitor connections
                    regPedMon = true;
                    break;
                default:
                    break;
            }

            // Every mode other than 1, 2 and 3 passes false for both sides, which releases all
            // blockers.
            registerConnectionBlockers(regPedMon, regANT);
        }

        /**
         * Returns the device number of the first other processor whose number differs. If none
         * differs, for example with a single processor, it returns the processor's own number.
         */
        synchronized int getOtherAntDeviceNumber(StdPioneerPmProcessor processor) {
            int result = processor.getAntDeviceNumber();
            for (StdPioneerPmProcessor other : mProcessors) {
                int deviceNumber = other.getAntDeviceNumber();
                if (result != deviceNumber) {
                    result = deviceNumber;
                    break;
                }
            }
            return result;
        }

        synchronized int getTargetConnectionMode() {
            return targetConnectionMode;
        }

        synchronized void setTargetConnectionMode(int targetConnectionMode) {
            Log.v(TAG, "setTargetConnectionMode", PioneerPedalMonitor.ConnectionMode.toString(targetConnectionMode));
            this.targetConnectionMode = targetConnectionMode;
        }

        /**
         * The command goes to every connected capability together with the partner crank's device
         * number. The actual mode is then reset to 0 and the timer restarted, so poll waits 10 s
         * before checking whether the sensors switched.
         */
        synchronized void gotoConnectionMode(int newConnectionMode) {
            Log.v(TAG, "gotoConnectionMode", PioneerPedalMonitor.ConnectionMode.toString(newConnectionMode));

            if (mProcessors.size() > 2) {
                Log.w(TAG, "gotoConnectionMode more than 2 cranks connected");
            }

            for (StdPioneerPmProcessor processor : mProcessors) {
                int otherAntDeviceNumber = getOtherAntDeviceNumber(processor);
                for (PioneerPedalMonitor cap : processor.getCaps()) {
                    if (!cap.isConnected())
                        continue;
                    boolean ok = cap.sendEnterConnectionMode(newConnectionMode, otherAntDeviceNumber);
                    Log.v(TAG, "gotoConnectionMode gotoConnectionMode", cap, otherAntDeviceNumber, ToString.ok(ok));
                }
            }

            // Setting 0 also releases all connection blockers through setActualConnectionMode, so
            // both kinds of connection may come up while the switch is in progress.
            setActualConnectionMode(0);
            setTargetConnectionMode(newConnectionMode);
            targetStateMonitorTimeMs = TimePeriod.upTimeMs();
        }

        /**
         * Not synchronized itself, but only called from the synchronized setActualConnectionMode.
         * It applies to every ANT device of every registered processor.
         */
        void registerConnectionBlockers(boolean regPedMon, boolean regANT) {
            Log.v(TAG, "registerConnectionBlockers pedMon=" + regPedMon, "antPlus=" + regANT);

            // Blocking passes Integer.MAX_VALUE and releasing passes 0. Both sides are set on
            // every call, so one side cannot stay blocked from an earlier mode.
            int blockerPedMon = (regPedMon) ? Integer.MAX_VALUE : 0;
            int blockerANT = (regANT) ? Integer.MAX_VALUE : 0;

            for (StdPioneerPmProcessor processor : mProcessors) {
                for (SensorConnection sensorConnection : processor.getSensorConnections()) {
                    BaseDevice device = sensorConnection.getDevice();
                    if (device instanceof ANTDevice) {
                        ANTDevice antDevice = (ANTDevice) device;
                        final int antSensorType = antDevice.getANTSensorConnectionParams().getAntSensorType();

                        switch (antSensorType) {
                            case 11:
                            case 12:
                                antDevice.registerConnectionBlocker(INTERRUPTER, blockerPedMon);
                                break;
                            case 1:
                                antDevice.registerConnectionBlocker(INTERRUPTER, blockerANT);
                                break;

                        }
                    }
                }
            }
        }

        /**
         * Runs its decision at most once every 10 s of up time. updateActualConnectionMode can set
         * targetStateMonitorTimeMs to 0 to make the next call act at once.
         */
        synchronized void poll() {
            String actual = PioneerPedalMonitor.ConnectionMode.toString(actualConnectionMode);
            String target = PioneerPedalMonitor.ConnectionMode.toString(targetConnectionMode);

            final long upTimeMs = TimePeriod.upTimeMs();

            if ((upTimeMs - targetStateMonitorTimeMs) < 10000) {
                return;
            }

            targetStateMonitorTimeMs = upTimeMs;

            // A known target is either cleared once the actual mode matches, or re-sent through
            // gotoConnectionMode, which restarts the 10 s wait.
            if (PioneerPedalMonitor.ConnectionMode.isKnown(targetConnectionMode)) {
                if (targetConnectionMode == actualConnectionMode) {
                    // Target state achieved
                    Log.v(TAG, "poll actual=" + actual, "target=" + target, "complete");
                    setTargetConnectionMode(4);
                } else {
                    // Set target state
                    Log.v(TAG, "poll actual=" + actual, "target=" + target, "set state");
                    gotoConnectionMode(targetConnectionMode);
                }
                // The request counter is reset whenever the state is settled or a target is being
                // pursued. Otherwise it grows by one per 10 s cycle, giving four sensor-mode
                // requests before they stop.
                sendGetSensorModeReqCount = 0;
            } else if (PioneerPedalMonitor.ConnectionMode.isKnown(actualConnectionMode)) {
                // Nothing to do
                Log.v(TAG, "poll actual=" + actual, "target=" + target, "nothing to do");
                sendGetSensorModeReqCount = 0;
            } else if (sendGetSensorModeReqCount <= 3) {
                // Request actual mode
                sendGetSensorModeReqCount++;
                Log.v(TAG, "poll actual=" + actual, "target=" + target, "re-request", sendGetSensorModeReqCount);
                sendGetSensorMode();
            } else {
                Log.v(TAG, "poll actual=" + actual, "target=" + target, "max retries reached", sendGetSensorModeReqCount);
            }
        }

        /**
         * Returns true if any connected capability accepted the request. MagnetProcessor.poll
         * reads the retry counter of this path to limit its own requests.
         */
        synchronized boolean sendGetSensorMode() {
            Log.v(TAG, "sendGetSensorMode");

            boolean ok = false;

            for (StdPioneerPmProcessor processor : mProcessors) {
                for (PioneerPedalMonitor cap : processor.getCaps()) {
                    if (!cap.isConnected())
                        continue;
                    ok |= cap.sendGetSensorMode();
                }
            }

            return ok;
        }

        /**
         * Rebuilds the actual mode from scratch by scanning every capability. It also creates each
         * side's FIT sensor the first time a left or right capability is seen, whether or not it
         * is connected.
         */
        synchronized void updateActualConnectionMode(String reason) {

            boolean connectedL = false;
            boolean connectedR = false;
            boolean connectedA = false;
            boolean fitSensorsAdded = false;
            int antPlusSensorMode = 0xff;

            for (StdPioneerPmProcessor processor : mProcessors) {
                for (PioneerPedalMonitor cap : processor.getCaps()) {
                    boolean isConnected = cap.isConnected();
                    switch (cap.getAntSensorType()) {
                        case 11:
                            connectedL |= isConnected;
                            // mustLock is taken while this processor's monitor is held. Any code
                            // holding mustLock must not call into this processor, or the two
                            // threads could wait on each other.
                            synchronized (mustLock) {
                                if (mustLock.leftFitSensor == null) {
                                    int manufacturerId = cap.getManufacturer();
                                    ProductType typeGeneric = ProductType.GENERIC_FORCE_VECTOR;
                                    ProductType typePromoted = PioneerPedalMonitorHelper.getPromotedForceVectorProductType(typeGeneric, manufacturerId);
                                    mustLock.leftFitSensor = new PioneerFitSensor(true, processor.getAntDeviceNumber(), ProductTypeResources.getName(getContext(), typePromoted));
                                    fitSensorsAdded |= true;
                                }
                            }
                            break;
                        case 12:
                            connectedR |= isConnected;
                            synchronized (mustLock) {
                                if (mustLock.rightFitSensor == null) {
                                    int manufacturerId = cap.getManufacturer();
                                    ProductType typeGeneric = ProductType.GENERIC_FORCE_VECTOR;
                                    ProductType typePromoted = PioneerPedalMonitorHelper.getPromotedForceVectorProductType(typeGeneric, manufacturerId);
                                    mustLock.rightFitSensor = new PioneerFitSensor(false, processor.getAntDeviceNumber(), ProductTypeResources.getName(getContext(), typePromoted));
                                    fitSensorsAdded |= true;
                                }
                            }
                            break;
                        case 1:
                            connectedA |= isConnected;
                            if (isConnected) {
                                antPlusSensorMode = cap.getSensorMode();
                            }
                            break;
                        default:
                            Log.assert_(cap);
                            break;
                    }
                }
            }

            // New FIT sensors are pushed to the live workout at once, so a running session records
            // the crank devices.
            if (fitSensorsAdded) {
                checkSendFitSensors();
            }


            String leftS = "[" + (connectedL ? "L" : "");
            String leftRightS = leftS + (connectedR ? "R" : "");
            String leftRightANTS = leftRightS + (connectedA ? "A" : "") + "]";
            String state;

            // Left and right together means pedal-monitor mode (1). Any crank side mixed with ANT+
            // is treated as invalid (4), and ANT+ alone is decided by its sensor mode.
            if (connectedL && connectedR && connectedA) {
                Log.e(TAG, "updateActualConnectionMode", leftRightANTS, "> INVALID [" + reason + "]");
                setActualConnectionMode(4);
            } else if (connectedL && connectedR) {
                Log.v(TAG, "updateActualConnectionMode", leftRightANTS, "> PED_MON [" + reason + "]");
                setActualConnectionMode(1);
            } else if (connectedL && connectedA) {
                Log.w(TAG, "updateActualConnectionMode", leftRightANTS, "> INVALID (bad combo) [" + reason + "]");
                setActualConnectionMode(4);
            } else if (connectedL) {
                Log.w(TAG, "updateActualConnectionMode", leftRightANTS, "> PED_MON (left only) [" + reason + "]");
                setActualConnectionMode(1);
            } else if (connectedR && connectedA) {
                Log.w(TAG, "updateActualConnectionMode", leftRightANTS, "> INVALID (bad combo) [" + reason + "]");
                setActualConnectionMode(4);
            } else if (connectedR) {
                Log.w(TAG, "updateActualConnectionMode", leftRightANTS, "> PED_MON (right only) [" + reason + "]");
                setActualConnectionMode(1);
            } else if (connectedA) {
                state = "[A:" + PioneerPedalMonitor.SensorMode.toString(antPlusSensorMode) + "]";

                // sensorMode keeps 0xff if no ANT+ capability is connected, but this branch runs
                // only when one is connected. Modes 0 and 1 map to SINGLE (2), 2, 3 and 6 to DUAL
                // (3), and 4, 5, 7 and 8 to DUAL with an error log.
                switch (antPlusSensorMode) {
                    case 0:
                    case 1:
                        // If the target is DUAL, don't report SINGLE yet; reset the monitor time so the next poll runs at once
                        if (targetConnectionMode == 3) {
                            Log.v(TAG, "updateActualConnectionMode", state, "> UNKNOWN (target=DUAL, wait) [" + reason + "]");
                            setActualConnectionMode(0);
                            // Zeroing the timer makes the next poll act at once. With target 3 and
                            // actual 0, poll calls gotoConnectionMode(3) again instead of waiting
                            // 10 s.
                            targetStateMonitorTimeMs = 0;
                        } else {
                            Log.v(TAG, "updateActualConnectionMode", state, "> SINGLE [" + reason + "]");
                            setActualConnectionMode(2);
                        }
                        break;
                    case 2:
                    case 3:
                    case 6:
                        Log.v(TAG, "updateActualConnectionMode", state, "> DUAL [" + reason + "]");
                        setActualConnectionMode(3);
                        break;
                    case 4:
                    case 5:
                    case 7:
                    case 8:
                        Log.e(TAG, "updateActualConnectionMode", state, "> DUAL (unexpected) [" + reason + "]");
                        setActualConnectionMode(3);
                        break;
                    case 0xFF:
                        Log.v(TAG, "updateActualConnectionMode", state, "> UNKNOWN (unexpected) [" + reason + "]");
                        setActualConnectionMode(0);
                        break;
                    default:
                        break;
                }
            } else {
                Log.w(TAG, "updateActualConnectionMode", leftRightANTS, "> UNKNOWN [" + reason + "]");
                setActualConnectionMode(0);
            }
        }
    }

    /**
     * Combines per-side magnet calibration data from connected capabilities. It has no state of
     * its own and reads the capabilities on each call.
     */
    private class MagnetProcessor implements JsonWriter.IJsonWriter {

        final Log.LogTag TAG = new Log.LogTag(StdPioneerPmManager.TAG, "Magnet");

        @Override
        public synchronized String toString() {
            return "MagnetProcessor []";
        }

        @Override
        public void toJson(JsonWriter wtr, boolean verbose) throws IOException {
        }

        int getMagnetCalibLeftTurns() {
            for (StdPioneerPmProcessor processor : mProcessors) {
                for (PioneerPedalMonitor cap : processor.getCaps()) {
                    if (!cap.isConnected())
                        continue;
                    if (cap.getAntSensorType() == 11) {
                        return cap.getMagnetCalibTurns();
                    }
                }
            }

            return 0;
        }

        /**
         * 0xff marks a side with no connected capability. If one side is missing the other side's
         * mode is returned, which is 0xff when neither is connected. Otherwise 3 needs both sides
         * at 3, and then 2, 1 and 0 win in that order. For example, L=3 and R=2 gives 2.
         */
        int getMagnetCalibMode() {
            int sensorL = 0xff;
            int sensorR = 0xff;

            for (StdPioneerPmProcessor processor : mProcessors) {
                for (PioneerPedalMonitor cap : processor.getCaps()) {
                    if (!cap.isConnected())
                        continue;
                    int antSensorType = cap.getAntSensorType();
                    switch (antSensorType) {
                        case 12:
                            sensorR = cap.getMagnetCalibMode();
                            break;
                        case 11:
                            sensorL = cap.getMagnetCalibMode();
                            break;
                        case 1:
                            break;
                        default:
                            Log.e(TAG, "getMagnetCalibMode unexpected antSensorType", CruxAntSensorTypeUtils.toString(antSensorType));
                            break;
                    }
                }
            }

            if (sensorL == 0xff) {
                return sensorR;
            } else if (sensorR == 0xff) {
                return sensorL;
            } else if ((sensorL == 3) && (sensorR == 3)) {
                return 3;
            } else if ((sensorL == 2) || (sensorR == 2)) {
                return 2;
            } else if ((sensorL == 1) || (sensorR == 1)) {
                return 1;
            } else {
                return 0;
            }
        }

        int getMagnetCalibRightTurns() {
            for (StdPioneerPmProcessor processor : mProcessors) {
                for (PioneerPedalMonitor cap : processor.getCaps()) {
                    if (!cap.isConnected())
                        continue;
                    int antSensorType = cap.getAntSensorType();
                    if (antSensorType == 12) {
                        return cap.getMagnetCalibTurns();
                    }
                }
            }

            return 0;
        }

        /**
         * Status 2 is the starting value for each side and is skipped when a sensor reports it, so
         * it acts as "unknown". Combining gives 0 if either side is 0, else 1 if either is 1, else
         * 2. For example, L=1 and R=0 gives 0.
         */
        int getMagnetStatus() {
            int statusL = 2;
            int statusR = 2;

            for (StdPioneerPmProcessor processor : mProcessors) {
                for (PioneerPedalMonitor cap : processor.getCaps()) {
                    if (!cap.isConnected())
                        continue;
                    int magnetStatus = cap.getMagnetStatus();
                    if (magnetStatus == 2) {
                        continue;
                    }
                    int antSensorType = cap.getAntSensorType();
                    int sensorMode = cap.getSensorMode();
                    Log.v(TAG, "getMagnetStatus", antSensorType, PioneerPedalMonitor.SensorMode.toString(sensorMode));
                    // An ANT+ capability applies its status to the right side in sensor modes 0, 4
                    // and 7, to the left in 1, 5 and 8, and to both in 2, 3 and 6.
                    switch (antSensorType) {
                        case 11:
                            // Update left status in single or dual mode
                            statusL = magnetStatus;
                            break;
                        case 1:
                            // The ANT+ sensor mode decides which side(s) the status applies to
                            switch (sensorMode) {
                                case 0:
                                case 4:
                                case 7:
                                    statusR = magnetStatus;
                                    break;
                                case 1:
                                case 5:
                                case 8:
                                    statusL = magnetStatus;
                                    break;
                                case 2:
                                case 3:
                                case 6:
                                    statusL = magnetStatus;
                                    statusR = magnetStatus;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 12:
                            statusR = magnetStatus;
                            break;
                        default:
                            // Unknown sensors
                            break;
                    }
                }
            }

            int result;
            if ((statusL == 0) || (statusR == 0)) {
                result = 0;
            } else if ((statusL == 1) || (statusR == 1)) {
                result = 1;
            } else {
                result = 2;
            }

            Log.v(TAG, "getMagnetStatus L=" + PioneerPedalMonitor.MagnetStatus.toString(statusL), "R=" + PioneerPedalMonitor.MagnetStatus.toString(
                    statusR), "SUM=" + PioneerPedalMonitor.MagnetStatus.toString(result));
            return result;
        }

        /**
         * Runs every 10th tick. While the combined status stays at 2 it re-requests, limited by
         * the connection processor's sensor-mode retry counter rather than its own.
         */
        void poll(long periodTick) {
            if ((periodTick % 10) != 0) {
                return;
            }

            final int magnetStatus = getMagnetStatus();
            if (magnetStatus == 2) {
                if (mConnectionModeProcessor.sendGetSensorModeReqCount <= 3) {
                    Log.v(TAG, "poll UNKNOWN magnet status, re-request");
                    sendGetMagnetStatus();
                } else {
                    Log.v(TAG, "poll UNKNOWN magnet status, max retries reached");
                }
            }
        }
    }


    /**
     * Passes device info changes on to the left and right FIT sensors.
     */
    private final StdDeviceInfoProcessor.Listener mStdDeviceInfoProcessorListener = new StdDeviceInfoProcessor.Listener() {
        // Only the first processor with a matching sensor id is handled. Its connected left and
        // right capabilities get the info copied into the matching FIT sensor, and a FIT sensor
        // not created yet is skipped.
        @Override
        protected void onDeviceInfoChanged(int sensorId, DeviceInfo.Type infoType, String info) {
            boolean changed = false;
            for (StdPioneerPmProcessor processor : mProcessors) {
                if (processor.getSensorId() == sensorId) {
                    Log.v(TAG, "<< StdDeviceInfoProcessor onDeviceInfoChanged", sensorId, infoType, info);
                    for (PioneerPedalMonitor cap : processor.getCaps()) {
                        if (!cap.isConnected())
                            continue;
                        switch (cap.getAntSensorType()) {
                            case 11:
                                synchronized (mustLock) {
                                    changed |= (mustLock.leftFitSensor != null) && mustLock.leftFitSensor.setDeviceInfo(infoType, info);
                                }
                                break;
                            case 12:
                                synchronized (mustLock) {
                                    changed |= (mustLock.rightFitSensor != null) && mustLock.rightFitSensor.setDeviceInfo(infoType, info);
                                }
                                break;
                        }
                    }
                    break;
                }
            }
            // The FIT sensors are resent to the live workout only when some stored value actually
            // changed.
            if (changed) {
                checkSendFitSensors();
            }
        }
    };

    /**
     * Always send values to fit when a new session starts
     */
    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {

        // On START the moving averages are cleared so the new session does not inherit old
        // samples, and the current FIT sensors are pushed to the new live workout. Other events
        // are ignored.
        @Override
        protected void onSessionEvent(StdWorkoutId workoutId, StdSessionManager.Event event, String reason) {
            Log.v(TAG, "<< StdSessionManager onSessionEvent", event);
            switch (event) {
                case START:
                    mStdPowerMovAvgSet.reset();
                    checkSendFitSensors();
                    break;
            }
        }
    };


}
