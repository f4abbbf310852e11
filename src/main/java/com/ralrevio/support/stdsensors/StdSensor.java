/*
 * Represents one logical sensor backed by a set of connection params. It turns client requests
 * into live hardware connections, and the capabilities those connections report into processors.
 * Clients call request and release. Each onPoll then compares the wanted state with whether
 * connections exist, and opens or drops them through HardwareConnectorManager. An inner
 * SensorConnection listener merges discovered params, builds processors as capabilities appear,
 * and folds the states of all connections into one sensor state. That state is stored in the ML
 * lock object with the counters and product type, and changes are pushed to the parent and
 * broadcast locally to Listener subclasses, keyed by sensor id.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.Accelerometer;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.BikeLight;
import com.ralrevio.connector.capabilities.BikeRadar;
import com.ralrevio.connector.capabilities.ButtonInput;
import com.ralrevio.connector.capabilities.CalibrationStatus;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.DeviceTap;
import com.ralrevio.connector.capabilities.FirmwareUpgrade;
import com.ralrevio.connector.capabilities.FirmwareVersion;
import com.ralrevio.connector.capabilities.GoPro;
import com.ralrevio.connector.capabilities.Gps;
import com.ralrevio.connector.capabilities.HID;
import com.ralrevio.connector.capabilities.Headwind;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.connector.capabilities.KickrAdvanced;
import com.ralrevio.connector.capabilities.KickrBike;
import com.ralrevio.connector.capabilities.KickrCfg;
import com.ralrevio.connector.capabilities.Lev;
import com.ralrevio.connector.capabilities.MageneRadar;
import com.ralrevio.connector.capabilities.ManualZeroCalibration;
import com.ralrevio.connector.capabilities.Moxy;
import com.ralrevio.connector.capabilities.Powrlink;
import com.ralrevio.connector.capabilities.PressureCapability;
import com.ralrevio.connector.capabilities.RunSmoothness;
import com.ralrevio.connector.capabilities.SensorManagedFwu;
import com.ralrevio.connector.capabilities.SpinDown;
import com.ralrevio.connector.capabilities.SpinDownAdvanced;
import com.ralrevio.connector.capabilities.TemperatureCapability;
import com.ralrevio.connector.capabilities.Treadmill;
import com.ralrevio.connector.capabilities.WahooSensorDiagnostic;
import com.ralrevio.connector.capabilities.ant.RawAntBtle;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.capabilities.bolt.BoltWifi;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.connector.capabilities.fitequip.FESensorInput;
import com.ralrevio.connector.capabilities.fitequip.FEState;
import com.ralrevio.connector.capabilities.fitequip.FEType;
import com.ralrevio.connector.capabilities.pioneer.PioneerPedalMonitor;
import com.ralrevio.connector.capabilities.tickrx.Tickrx;
import com.ralrevio.connector.capabilities.tickrx.TickrxActivities;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet.ConnectionParamsMergeResult;
import com.ralrevio.connector.conn.connections.params.GPSConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.WFTNPConnectionParams;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorTypeUtils;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus;
import com.ralrevio.crux.crux_fit_sdk.FitManufacturerUtils;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.product_specific.bolt.CruxBoltTypeUtils;
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;
import com.ralrevio.kotlin_common.adapter.sensor.KRemoteSensor;
import com.ralrevio.kotlin_common.adapter.sensor.KSensor;
import com.ralrevio.kotlin_common.adapter.sensor.KSensorDeviceInfoType;
import com.ralrevio.kotlin_common.adapter.sensor.KSensorProcessor;
import com.ralrevio.kotlin_common.cloud.json.KJsonWriter;
import com.ralrevio.kotlin_common.crux.gen.KCruxSensorConnectionState;
import com.ralrevio.kotlin_common.crux.gen.KCruxSensorProcessorType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType;
import com.ralrevio.support.analytics.StdAnalyticsManager;
import com.ralrevio.support.database.StdCfgElemnt;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.HardwareConnectorManager;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdprocessors.StdAccelProcessor;
import com.ralrevio.support.stdprocessors.StdBatteryProcessor;
import com.ralrevio.support.stdprocessors.StdBikeLightProcessor;
import com.ralrevio.support.stdprocessors.StdBikeRadarProcessor;
import com.ralrevio.support.stdprocessors.StdBoltCfgProcessor;
import com.ralrevio.support.stdprocessors.StdBoltProcessor;
import com.ralrevio.support.stdprocessors.StdBoltSyncProcessor;
import com.ralrevio.support.stdprocessors.StdBoltWifiProcessor;
import com.ralrevio.support.stdprocessors.StdCalibrationStatusProcessor;
import com.ralrevio.support.stdprocessors.StdConfirmConnectionProcessor;
import com.ralrevio.support.stdprocessors.StdConnectionProcessor;
import com.ralrevio.support.stdprocessors.StdCruxCapabilityProcessor;
import com.ralrevio.support.stdprocessors.StdDeviceInfoProcessor;
import com.ralrevio.support.stdprocessors.StdDeviceTapProcessor;
import com.ralrevio.support.stdprocessors.StdElevationProcessorBarom;
import com.ralrevio.support.stdprocessors.StdElevationProcessorGps;
import com.ralrevio.support.stdprocessors.StdFEMeasurementProcessor;
import com.ralrevio.support.stdprocessors.StdFESensorInputProcessor;
import com.ralrevio.support.stdprocessors.StdFEStateProcessor;
import com.ralrevio.support.stdprocessors.StdFETypeProcessor;
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor;
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor;
import com.ralrevio.support.stdprocessors.StdGoProProcessor;
import com.ralrevio.support.stdprocessors.StdHIDProcessor;
import com.ralrevio.support.stdprocessors.StdHeadwindProcessor;
import com.ralrevio.support.stdprocessors.StdKickrAdvancedProcessor;
import com.ralrevio.support.stdprocessors.StdKickrBikeProcessor;
import com.ralrevio.support.stdprocessors.StdKickrCfgProcessor;
import com.ralrevio.support.stdprocessors.StdKickrProcessor;
import com.ralrevio.support.stdprocessors.StdLevProcessor;
import com.ralrevio.support.stdprocessors.StdLocationProcessorGps;
import com.ralrevio.support.stdprocessors.StdMageneRadarProcessor;
import com.ralrevio.support.stdprocessors.StdManualZeroProcessor;
import com.ralrevio.support.stdprocessors.StdMoxyProcessor;
import com.ralrevio.support.stdprocessors.StdPioneerPmProcessor;
import com.ralrevio.support.stdprocessors.StdPowrlinkProcessor;
import com.ralrevio.support.stdprocessors.StdPreferredProcessors;
import com.ralrevio.support.stdprocessors.StdProcessor;
import com.ralrevio.support.stdprocessors.StdRawAntBtleProcessor;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor;
import com.ralrevio.support.stdprocessors.StdRunSmoothnessProcessor;
import com.ralrevio.support.stdprocessors.StdSensorManagedFwuProcessor;
import com.ralrevio.support.stdprocessors.StdShiftingProcessor;
import com.ralrevio.support.stdprocessors.StdSpeedProcessorGps;
import com.ralrevio.support.stdprocessors.StdSpinDownAdvancedProcessor;
import com.ralrevio.support.stdprocessors.StdSpinDownProcessor;
import com.ralrevio.support.stdprocessors.StdTemperatureProcessor;
import com.ralrevio.support.stdprocessors.StdTickrxActivitiesProcessor;
import com.ralrevio.support.stdprocessors.StdTickrxProcessor;
import com.ralrevio.support.stdprocessors.StdTreadmillProcessor;
import com.ralrevio.support.stdprocessors.StdWahooSensorDiagnosticProcessor;
import com.ralrevio.support.stdworkout.StdFitSensor;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the Parent interfaces of the processors it creates, so each processor is built with
 * this sensor and calls back into it for context, device info, remote sensors and status events.
 * Identity for equals and hashCode comes from the connection params set alone, not from the sensor
 * id.
 */
@SuppressWarnings("WeakerAccess")
public class StdSensor implements StdValue.IStdValueProvider, StdFitSensor, JsonWriter.IJsonWriter,
        KSensor, StdProcessor.Parent, StdElevationProcessorBarom.Parent, StdKickrAdvancedProcessor.Parent,
        StdRemoteSensorProcessor.Parent, StdDeviceInfoProcessor.Parent, StdFirmwareVersionProcessor.Parent,
        StdFirmwareUpgradeProcessor.Parent, StdPioneerPmProcessor.Parent, StdWahooSensorDiagnosticProcessor.Parent,
        StdManualZeroProcessor.Parent, StdBikeRadarProcessor.Parent, StdTickrxActivitiesProcessor.Parent {

    /**
     * Plain int codes returned by getHealthCheckState; callers compare results against these
     * constants.
     */
    public static class StdSensorHealthCheckState {
        public static final int CONNECTING = 0;
        public static final int SEARCHING = 1;
        public static final int NOT_FOUND = 2;
        public static final int READY = 3;
        public static final int ERROR = 4;
        public static final int LOW_BATTERY = 5;
        public static final int ANT_NOT_SUPPORTED = 6;

        /**
         * Source-retained marker used to tag int returns as health-check codes; it is dropped at
         * compile time and adds no runtime check.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface StdSensorHealthCheckStateEnum {}
    }

    /**
     * Reads the same stored string that onConnectionStateChanged writes when a sensor leaves the
     * connected state, so it works from a sensor id alone, without a live StdSensor instance.
     */
    public static String getLastConnectedDate(int sensorId) {
        return StdCfgSensor.getLastConnectedDate(null, sensorId);
    }

    /**
     * Read only in onNewCapabilityDetected when a Gps capability appears. Sensors that already
     * registered their GPS processors keep them until those processors are released and rebuilt.
     */
    public static void setElevationFromGpsEnabled(boolean elevationFromGpsEnabled) {
        Log.v(sTAG, "setElevationFromGpsEnabled", elevationFromGpsEnabled);
        sElevationFromGpsEnabled = elevationFromGpsEnabled;
    }

    /**
     * Global policy passed to StdSensorDisplayNameUtils by the getDisplayName overloads that take
     * no policy argument; a change applies to every StdSensor on its next name lookup.
     */
    public static void setSensorNamePolicy(int sensorNamePolicy) {
        StdSensor.sSensorNamePolicy = sensorNamePolicy;
    }

    /**
     * Owner of every StdSensor. It supplies the Android context, a way to post work and the
     * workout state, and it receives connection and capability callbacks before the matching local
     * broadcasts are sent.
     */
    public interface Parent {

        @NotNull
        Context getContext();

        void post(@NotNull StdManager.StdRunnable<?> runnable);

        /**
         * Null means no workout; isWorkoutLive treats any non-null value, true or false, as live.
         */
        @Nullable
        Boolean getWorkoutState();

        /**
         * Empty defaults let a parent override only the callbacks it needs.
         */
        default void onConnectionStateChanged(@NotNull StdSensor stdSensor,
                                              @NotNull SensorConnectionState oldState,
                                              @NotNull SensorConnectionState newState) {
        }

        default void onNewCapabilityDetected(@NotNull StdSensor stdSensor,
                                             @NotNull Capability.CapabilityType capabilityType) {
        }
    }

    /**
     * Receives the local broadcasts this class sends and turns each action into a typed callback
     * keyed by sensor id; populateFilter names the actions it accepts.
     */
    public static class Listener extends LocalIntentListener {
        private static final String PREFIX = "StdSensor.";

        /**
         * Action strings all share PREFIX. The inner-state action's text reads
         * SENSOR_CONNECTION_STATE_CHANGED, so match on the constant rather than on the string.
         */
        private static final String CONNECTION_STATE_CHANGED = PREFIX + "CONNECTION_STATE_CHANGED";
        private static final String INNER_SENSOR_CONNECTION_STATE_CHANGED = PREFIX + "SENSOR_CONNECTION_STATE_CHANGED";
        private static final String AVAILABILITY_CHANGED = PREFIX + "AVAILABILITY_CHANGED";
        private static final String REQUESTED_CHANGED = PREFIX + "REQUESTED_CHANGED";
        private static final String MERGED = PREFIX + "MERGED";
        private static final String CAPABILITY_DETECTED = PREFIX + "CAPABILITY_DETECTED";
        private static final String FWU_STATUS_CHANGED = PREFIX + "FWU_STATUS_CHANGED";
        private static final String PRODUCT_TYPE_CHANGED = PREFIX + "PRODUCT_TYPE_CHANGED";

        /**
         * Callback hooks are empty by default. Each receives only the sensor id plus, where the
         * broadcast carries it, the new value, so a subclass must look the sensor up itself to
         * read anything else.
         */
        protected void onProductTypeChanged(int sensorId) {}

        protected void onFwuStatusChanged(int sensorId) {}

        protected void onCapabilityDetected(int sensorId, @NotNull Capability.CapabilityType capabilityType) {}

        protected void onMerged(int sensorId) {}

        protected void onConnectionStateChanged(int sensorId, @NotNull SensorConnectionState newState) {}

        protected void onInnerSensorConnectionStateChanged(int sensorId) {}

        protected void onRequestedStateChanged(int sensorId, boolean isRequested) {}

        /**
         * @param sensorId  Identifies the sensor
         */
        protected void onAvailabilityChanged(int sensorId, boolean isAvailable) {}

        @Override
        protected void onReceive(@NotNull String action, @NotNull Intent intent) {
            // Every broadcast built by createIntent carries sensorId. An intent without it yields
            // -1 and is dropped before any callback, so a sensor whose id is -1 is never reported.
            int sensorId = intent.getIntExtra("sensorId", -1);
            if (sensorId == -1) return;

            switch (action) {
                case PRODUCT_TYPE_CHANGED:
                    onProductTypeChanged(sensorId);
                    break;
                case CONNECTION_STATE_CHANGED:
                    // A missing or unreadable state extra gives null, and the event is skipped
                    // instead of being passed on.
                    SensorConnectionState newState = (SensorConnectionState) intent.getSerializableExtra("state");
                    if (newState != null) onConnectionStateChanged(sensorId, newState);
                    break;
                case INNER_SENSOR_CONNECTION_STATE_CHANGED:
                    onInnerSensorConnectionStateChanged(sensorId);
                    break;
                case AVAILABILITY_CHANGED:
                    // If the extra is absent, the callback receives false.
                    onAvailabilityChanged(sensorId, intent.getBooleanExtra("available", false));
                    break;
                case REQUESTED_CHANGED:
                    onRequestedStateChanged(sensorId, intent.getBooleanExtra("requested", false));
                    break;
                case MERGED:
                    onMerged(sensorId);
                    break;
                case CAPABILITY_DETECTED:
                    // As with the state, a null capabilityType drops the event.
                    CapabilityType capabilityType = (CapabilityType) intent.getSerializableExtra("capabilityType");
                    if (capabilityType != null) {
                        onCapabilityDetected(sensorId, capabilityType);
                    }
                    break;
                case FWU_STATUS_CHANGED:
                    onFwuStatusChanged(sensorId);
                    break;
                default:
                    break;
            }

        }

        /**
         * Must list every action handled in onReceive; an action left out here is never delivered,
         * even though the switch handles it.
         */
        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(CONNECTION_STATE_CHANGED);
            filter.addAction(INNER_SENSOR_CONNECTION_STATE_CHANGED);
            filter.addAction(AVAILABILITY_CHANGED);
            filter.addAction(REQUESTED_CHANGED);
            filter.addAction(MERGED);
            filter.addAction(CAPABILITY_DETECTED);
            filter.addAction(FWU_STATUS_CHANGED);
            filter.addAction(PRODUCT_TYPE_CHANGED);
        }

        /**
         * Single place that attaches the sensorId extra that onReceive requires.
         */
        private static Intent createIntent(@NonNull String action, int sensorId) {
            Intent intent = new Intent(action);
            intent.putExtra("sensorId", sensorId);
            return intent;
        }

        /**
         * The notify helpers are private to Listener but reachable from the enclosing StdSensor,
         * which sends every one of them. Each builds the intent and sends it with
         * sendLocalBroadcast.
         */
        private static void notifyProductTypeChanged(@NonNull Context context, int sensorId) {
            sendLocalBroadcast(context, createIntent(PRODUCT_TYPE_CHANGED, sensorId));
        }

        private static void notifyFwuStatusChanged(@NonNull Context context, int sensorId) {
            sendLocalBroadcast(context, createIntent(FWU_STATUS_CHANGED, sensorId));
        }

        private static void notifyCapabilityTypeDetected(@NonNull Context context, int sensorId, @NotNull Capability.CapabilityType capabilityType) {
            Intent intent = createIntent(CAPABILITY_DETECTED, sensorId);
            intent.putExtra("capabilityType", capabilityType);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyMerged(@NonNull Context context, int sensorId) {
            sendLocalBroadcast(context, createIntent(MERGED, sensorId));
        }

        /**
         * The state enum goes in as a Serializable extra, which is why onReceive casts it back
         * from getSerializableExtra.
         */
        private static void notifyConnectionStateChanged(@NonNull Context context, int sensorId,
                                                         @NonNull SensorConnectionState connectionState) {
            Intent intent = createIntent(CONNECTION_STATE_CHANGED, sensorId);
            intent.putExtra("state", connectionState);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyInnerSensorConnectionStateChanged(@NonNull Context context, int sensorId) {
            sendLocalBroadcast(context, createIntent(INNER_SENSOR_CONNECTION_STATE_CHANGED, sensorId));
        }

        /**
         * Carries the new availability. setAvailable sends it only when the first id arrives, and
         * setUnavailable sends it only when the overall flag flips.
         */
        private static void notifyAvailabilityChanged(@NonNull Context context, int sensorId, boolean isAvailable) {
            Intent intent = StdSensor.Listener.createIntent(AVAILABILITY_CHANGED, sensorId);
            intent.putExtra("available", isAvailable);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Sent by request and release only when isRequested() flips, not once per client.
         */
        private static void notifyRequestedStateChanged(@NonNull Context context, int sensorId, boolean isRequested) {
            Intent intent = createIntent(REQUESTED_CHANGED, sensorId);
            intent.putExtra("requested", isRequested);
            sendLocalBroadcast(context, intent);
        }
    }

    //
    // Members
    //

    private static final String sTAG = "StdSensor";

    /**
     * Splits a SOFTWARE_REVISION string into three groups: the character after W, the shortest
     * text up to the next hyphen, and everything after that hyphen. It is used with find(), so the
     * match may start anywhere in the string. For "W1ab-xyz" the groups are "1", "ab" and "xyz".
     */
    private static final Pattern BOLTAPP_VERSION_REGEX = Pattern.compile("W(.)(.*?)-(.*)");

    /**
     * Every field of this holder is read and written only inside synchronized (ML). This keeps the
     * state, counters, cpSet and product type consistent with each other across callers.
     */
    @NotNull
    private final MustLock ML;
    private static class MustLock {
        /**
         * Each counter grows by one per onPoll call and is reset by conditions checked there, so
         * it measures seconds only when onPoll runs once a second.
         */
        long leftAtHomeDurationSec = 0;
        long connectedDurationSec = 0;
        long notConnectedDurationSec = 0;
        long connectedDurationCurrentWorkoutSec = 0;
        /**
         * Aggregate of all sensor connections, written only by the connection listener from
         * resolveSensorConnectionState.
         */
        @NotNull SensorConnectionState state = SensorConnectionState.DISCONNECTED;
        /**
         * Replaced by refreshCpSet; merge calls merge on this same object and then saves it.
         */
        @NotNull ConnectionParamsSet cpSet;
        /**
         * Seeded from the cpSet alone here; refreshProductType later recomputes it together with
         * the manufacturer code from device info.
         */
        @NotNull ProductType productType;
        /**
         * -1 means no index is assigned; onWorkoutStateChanged resets it to -1 for contextType 5.
         */
        int fitDeviceIndex = -1;

        MustLock(@NotNull ConnectionParamsSet cpSet) {
            this.cpSet = cpSet;
            this.productType = cpSet.getProductType();
        }
    }

    /**
     * Fixed id used in every broadcast and in every StdCfgSensor lookup; it plays no part in
     * equals.
     */
    private final int mSensorId;
    @NotNull
    private final Parent mParent;

    /**
     * Log tag whose prefix follows the cpSet's log prefix. refreshProductType updates the prefix
     * when the product type changes, and toString returns this tag's text.
     */
    @NotNull
    protected final Log.LogTag TAG;

    /**
     * Maps each processor class to the one processor that owns it. It also maps each superclass
     * below StdProcessor and StdBoltProcessor, so getProcessor can find a processor by a parent
     * class.
     */
    @NotNull
    private final ConcurrentHashMap<Class<? extends StdProcessor>, StdProcessor> mProcessorLookup =
            new ConcurrentHashMap<>();

    /**
     * Holds each registered processor once, in registration order. getValue and every forwarding
     * loop walk this list, and copy-on-write iteration means a processor added during a loop is
     * not seen by that loop.
     */
    @NotNull
    private final CopyOnWriteArrayList<StdProcessor> mProcessors =
            new CopyOnWriteArrayList<>();

    /**
     * One entry per preferred connection param that was requested. Whether this list is empty is
     * what updateState and interruptSensorConnections treat as "currently requested".
     */
    @NotNull
    private final CopyOnWriteArrayList<SensorConnection> mSensorConnections =
            new CopyOnWriteArrayList<>();

    /**
     * Ids of connection params currently reported as available. The sensor counts as available
     * while at least one id is present, and getRssi switches its source on this.
     */
    @NotNull
    private final CopyOnWriteArraySet<String> mAvailableCpIds =
            new CopyOnWriteArraySet<>();

    /**
     * Request tokens. The set ignores a second request by the same client, so a single release by
     * that client removes it.
     */
    @NotNull
    private final CopyOnWriteArraySet<Object> mRequestClients =
            new CopyOnWriteArraySet<>();

    /**
     * Defaults to true, so GPS capabilities also get an elevation processor unless this is turned
     * off.
     */
    private static boolean sElevationFromGpsEnabled = true;

    /**
     * Default policy 0 for display names.
     */
    private static int sSensorNamePolicy = 0;

    /**
     * A new sensor starts DISCONNECTED, with no sensor connections and only the connection
     * processor. Connections open later from onPoll, once the sensor is requested.
     */
    public StdSensor(int sensorId, @NotNull ConnectionParamsSet cpSet,
                     @NotNull Parent parent, @NotNull String name) {
        // TAG and ML are set before registerProcessor runs, because registration logs with TAG and
        // reads the connection state from ML.
        this.TAG = new Log.LogTag(name, cpSet.getLogPrefix());
        this.ML = new MustLock(cpSet);
        this.mSensorId = sensorId;
        this.mParent = parent;
        Log.v(TAG, "sensorId=" + sensorId, cpSet);

        // Register default StdConnectionProcessor
        registerProcessor(new StdConnectionProcessor(this));
    }

    //
    // StdSensor Methods
    //

    public boolean contains(@Nullable ConnectionParams anyCp) {
        // Both contains overloads delegate to the cpSet, which is read under the lock.
        return getConnectionParamsSet().contains(anyCp);
    }

    /**
     * @return true if the cpSet contains a ConnectionParams matching the givenCpId
     */
    public boolean contains(@Nullable String givenCpId) {
        return getConnectionParamsSet().contains(givenCpId);
    }

    /**
     * Two sensors are equal when their connection params sets are equal, whatever their sensor ids
     * or parents. The class check excludes subclasses that hold the same cpSet.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!getClass().equals(o.getClass())) {
            return false;
        }
        StdSensor other = (StdSensor) o;

        if (ML.cpSet == null) {
            if (other.ML.cpSet != null) {
                return false;
            }
        } else if (!ML.cpSet.equals(other.ML.cpSet)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes only cpSet, matching equals; the value follows any change that merge or refreshCpSet
     * makes to the set.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ML.cpSet == null) ? 0 : ML.cpSet.hashCode());
        return result;
    }

    /**
     * Remote sensors exist only after a BoltSensor capability has created the
     * StdRemoteSensorProcessor; until then this returns null.
     */
    public @Nullable
    StdRemoteSensor findRemoteSensor(@NotNull CruxBoltSensorId cruxSensorId) {
        StdRemoteSensorProcessor processor = getProcessor(StdRemoteSensorProcessor.class);
        if (processor == null) return null;
        return processor.findRemoteSensor(cruxSensorId);
    }

    public @NotNull
    Collection<ConnectionParams> getAllPreferredConnectionParams() {
        // The preferred params depend on ANT support and on mTnpConnectionRefused. Because that
        // flag starts true, the set is first computed with isBtleSearchKnown false, until
        // setTnpConnectionRefused(false) is called.
        boolean isAntSupported = StdDiscoveryManager.get().isAntSupported();
        boolean isBtleSearchKnown = !mTnpConnectionRefused;
        return getConnectionParamsSet().getPreferredConnectionParams(isAntSupported, isBtleSearchKnown);
    }

    public @NotNull
    Collection<StdRemoteSensor> getAllRemoteSensors(boolean includeOffline) {
        // Returns a fresh empty list rather than null when no remote-sensor processor exists, so
        // callers can iterate the result directly.
        StdRemoteSensorProcessor processor = getProcessor(StdRemoteSensorProcessor.class);
        if (processor == null) return new ArrayList<>();
        return processor.getAllRemoteSensors(includeOffline);
    }

    @Override
    public int getAntId() {
        return getConnectionParamsSet().getAntId();
    }

    @Override
    public int getAntSensorType() {
        // Derived from the sensor type of the cpSet, not from the ANT params.
        return CruxAntSensorTypeUtils.fromSensorType(getSensorType());
    }

    /**
     * @return the duration in seconds that the sensor has been connected during the current workout.
     */
    public long getConnectedDurationCurrentWorkoutSec() {
        // Counts onPoll calls made while connected during a workout; onWorkoutStateChanged clears
        // it for contextType 5.
        synchronized (ML) {
            return ML.connectedDurationCurrentWorkoutSec;
        }
    }

    /**
     * @return the duration in seconds that the sensor has been connected.
     */
    public long getConnectedDurationSec() {
        // Resets to 0 on any poll that sees the sensor not connected, so it is the length of the
        // current connected stretch, not a lifetime total.
        synchronized (ML) {
            return ML.connectedDurationSec;
        }
    }

    public String getConnectionParamsId() {
        return getConnectionParamsSet().getId();
    }

    public @NotNull
    ConnectionParamsSet getConnectionParamsSet() {
        synchronized (ML) {
            // The set is returned without copying, so callers hold the live object that merge
            // changes.
            return ML.cpSet;
        }
    }

    @Override
    public @NotNull
    SensorConnectionState getConnectionState() {
        synchronized (ML) {
            return ML.state;
        }
    }

    @Override
    public @NotNull
    Context getContext() {
        // Delegates to the parent; every broadcast in this class uses this context.
        return getParent().getContext();
    }

    /**
     * The length is stored in meters, with 0 meaning unset. For example 0.1725 becomes 172.5 mm,
     * while 0 returns null.
     */
    @Override
    public Float getCrankLengthMm() {
        double crankLengthM = StdCfgSensor.getCrankLengthM(null, mSensorId);
        if (crankLengthM != 0) {
            return ((float) (crankLengthM * 1000));
        } 
        return null;
    }

    /**
     * The gear config is read only when the cpSet lists GearSelection among its capabilities;
     * otherwise the result is null.
     */
    @Override
    public @Nullable
    CruxBikeGearCfg getCruxBikeGearCfg(int mode) {
        Context context = mParent.getContext();
        if (getConnectionParamsSet().getCapabilities(context).contains(CapabilityType.GearSelection)) {
            return StdCfgSensor.getCruxBikeGearCfg(null, mSensorId, mode);
        } else {
            return null;
        }
    }

    /**
     * @param capabilityTypes Add the current CapabilityTypes to the given Set
     */
    public void getCurrentCapabilityTypes(@NotNull Set<CapabilityType> capabilityTypes) {
        // Adds into the caller's set the union of the capabilities every sensor connection
        // currently reports, keeping entries already there; null connections are skipped.
        for (SensorConnection sensorConnection : mSensorConnections) {
            if (sensorConnection != null) {
                capabilityTypes.addAll(sensorConnection.getCurrentCapabilityTypes());
            }
        }
    }

    /**
     * Null until a DeviceInfo capability has been seen, since that processor is created on the
     * first detection.
     */
    @Override
    public @Nullable String getDeviceInfo(@NotNull DeviceInfo.Type type) {
        StdDeviceInfoProcessor processor = getProcessor(StdDeviceInfoProcessor.class);
        return processor != null ? processor.getDeviceInfo(type) : null;
    }

    /**
     * Maps the platform-neutral info type to DeviceInfo fields. When isElemntComputer() holds,
     * hardware comes from the cpSet's bolt type, and firmware and software come from the parsed
     * SOFTWARE_REVISION. Otherwise each type maps to its own DeviceInfo field, and any case left
     * unmatched returns null.
     */
    @Override
    public @Nullable String getDeviceInfo(@NotNull KSensorDeviceInfoType type) {
        switch (type) {
            case HARDWARE_VERSION:
            case SOFTWARE_REVISION:
            case FIRMWARE_REVISION:
                if (getProductType().isElemntComputer()) {
                    String bootloaderAppVersion = getDeviceInfo(DeviceInfo.Type.SOFTWARE_REVISION);
                    if (bootloaderAppVersion != null) {
                        // The hardware version is the second element of this pair, turned into
                        // text; toJson writes the first element as boltType.
                        PairNonNull product = CruxBoltTypeUtils.getCruxBoltTypeFromConnectionParamsSet(getConnectionParamsSet());

                        if (type == KSensorDeviceInfoType.HARDWARE_VERSION) {
                            return "" + product.second;
                        } else {
                            // With "W1ab-xyz" as the software revision, FIRMWARE_REVISION yields
                            // "W1ab" and SOFTWARE_REVISION yields "xyz". A string that does not
                            // match the pattern returns null, and so does a missing revision.
                            Matcher matcher = BOLTAPP_VERSION_REGEX.matcher(bootloaderAppVersion);
                            if (matcher.find()) {
                                switch (type) {
                                    case FIRMWARE_REVISION:
                                        return "W" + matcher.group(1) + matcher.group(2);
                                    case SOFTWARE_REVISION:
                                        return matcher.group(3);
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                } else {
                    // Outside the computer branch, each type reads its own DeviceInfo field
                    // directly, with HARDWARE_VERSION taken from HARDWARE_REVISION.
                    switch (type) {
                        case FIRMWARE_REVISION:
                            return getDeviceInfo(DeviceInfo.Type.FIRMWARE_REVISION);
                        case SOFTWARE_REVISION:
                            return getDeviceInfo(DeviceInfo.Type.SOFTWARE_REVISION);
                        case HARDWARE_VERSION:
                            return getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);
                        default:
                            break;
                    }
                }
                // Reached when the computer branch finds no revision or no regex match; control
                // then falls to the final null.
                break;
            case SERIAL_NUMBER:
                return getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER);
        }

        return null;
    }

    public String getDisplayName() {
        return StdSensorDisplayNameUtils.getDisplayName(getContext(), this, sSensorNamePolicy, false);
    }

    public String getDisplayName(boolean useHighLevelNames) {
        return StdSensorDisplayNameUtils.getDisplayName(getContext(), this, sSensorNamePolicy, useHighLevelNames);
    }

    public String getDisplayName(int policy, boolean useHighLevelNames) {
        return StdSensorDisplayNameUtils.getDisplayName(getContext(), this, policy, useHighLevelNames);
    }

    /**
     * @param capabilityTypes Add the expected CapabilityTypes to the given Set
     */
    public void getExpectedCapabilityTypes(@NotNull Set<CapabilityType> capabilityTypes) {
        for (SensorConnection sensorConnection : mSensorConnections) {
            if (sensorConnection != null) {
                capabilityTypes.addAll(sensorConnection.getCapabilities());
            }
        }
    }

    /**
     * Current version name from the firmware-version processor, or null before that capability has
     * appeared.
     */
    public String getFirmwareVersion() {
        StdFirmwareVersionProcessor processor = getProcessor(StdFirmwareVersionProcessor.class);
        return processor != null ? processor.getCurrentVersionName() : null;
    }

    /**
     * Guarded by ML like the other stored fields; -1 means unassigned.
     */
    @Override
    public int getFitDeviceIndex() {
        synchronized (ML) {
            return ML.fitDeviceIndex;
        }
    }

    @Override
    public void setFitDeviceIndex(int fitDeviceIndex) {
        synchronized (ML) {
            ML.fitDeviceIndex = fitDeviceIndex;
        }
    }

    @Override
    public @NotNull
    StdSensorFwuStatus getFwuStatus() {
        // The status is resolved from both processors, and either of them may be null.
        StdFirmwareVersionProcessor fwvProcessor = getProcessor(StdFirmwareVersionProcessor.class);
        StdFirmwareUpgradeProcessor fwuProcessor = getProcessor(StdFirmwareUpgradeProcessor.class);
        return StdSensorFwuStatus.resolve(fwvProcessor, fwuProcessor);
    }

    /**
     * Non-live variant, in which the pedal branch checks only this sensor's own battery.
     */
    public @StdSensorHealthCheckState.StdSensorHealthCheckStateEnum int getHealthCheckState() {
        return getHealthCheckState(false);
    }

    /**
     * Checks run in a fixed order: feature flag 17 with an ANT-only cpSet overrides everything,
     * then the stored connection state picks the branch. A connected sensor is READY unless a
     * product-specific rule finds low battery or a failed partner. A sensor that is not connected
     * moves from CONNECTING to SEARCHING to NOT_FOUND as notConnectedDurationSec grows.
     */
    public @StdSensorHealthCheckState.StdSensorHealthCheckStateEnum int getHealthCheckState(boolean liveWorkout) {
        final SensorConnectionState thisSensorState;
        final long thisSensorNotConnectedDurationSec;
        // State and counter are copied together under one lock, so the chosen branch and the
        // thresholds see a consistent pair.
        synchronized (ML) {
            thisSensorState = ML.state;
            thisSensorNotConnectedDurationSec = ML.notConnectedDurationSec;
        }
        // Checked before the connection state, so an ANT-only sensor reports ANT_NOT_SUPPORTED
        // even while connected.
        if (Features.isEnabled(17) && getConnectionParamsSet().isAntOnly()) {
            return StdSensorHealthCheckState.ANT_NOT_SUPPORTED;
        }

        ProductType productType = getProductType();

        switch (thisSensorState) {
            case CONNECTED:
                // Sensor is either READY, LOW_BATTERY or ERROR

                switch (productType) {
                    // With no KickrBike processor, the bike is reported READY and a warning is
                    // logged.
                    case WAHOO_KICKR_BIKE:
                        StdKickrBikeProcessor kickrBikeProcessor = getProcessor(StdKickrBikeProcessor.class);
                        if (kickrBikeProcessor != null) {
                            return kickrBikeProcessor.getHealthCheckState();
                        } else {
                            Log.w(TAG, "getHealthCheckState no StdKickrBikeProcessor");
                            return StdSensorHealthCheckState.READY;
                        }
                    // In a live workout the right pedal, found among the known remote-only
                    // sensors, also counts. A right pedal that is present and DISCONNECTED gives
                    // ERROR before any battery check, and either pedal below 20 percent gives
                    // LOW_BATTERY. A battery of -1 means unknown and never counts as low, and a
                    // missing right pedal adds nothing.
                    case WAHOO_POWER_PEDALS_LEFT:
                        if (liveWorkout) {
                            boolean leftLowBattery = false;

                            StdRemoteSensor rightSensor = null;
                            Collection<StdRemoteSensor> remoteSensors = getRemoteOnlySensors(true);
                            // Iterates a copy of the returned collection and stops at the first
                            // WAHOO_POWER_PEDALS_RIGHT entry.
                            for (StdRemoteSensor remoteSensor : new ArrayList<>(remoteSensors)) {
                                if (remoteSensor.getProductType() == ProductType.WAHOO_POWER_PEDALS_RIGHT) {
                                    rightSensor = remoteSensor;
                                    break;
                                }
                            }
                            boolean rightDisconnected = (rightSensor != null) &&
                                    rightSensor.getConnectionState() == SensorConnectionState.DISCONNECTED;
                            if (rightDisconnected) return StdSensorHealthCheckState.ERROR;

                            // Example: left 15 with right -1 gives LOW_BATTERY; left 50 with right
                            // 25 gives READY.
                            int leftBatteryPercent = getStdSensorBatteryInfo().getBatteryPercent();
                            leftLowBattery = leftBatteryPercent != -1 &&
                                    leftBatteryPercent < 20;

                            boolean rightLowBattery = false;
                            int rightBatteryPercent = rightSensor != null ? rightSensor.getBatteryPercent() :
                                    -1;
                            rightLowBattery = rightBatteryPercent != -1 &&
                                    rightBatteryPercent < 20;

                            if (leftLowBattery || rightLowBattery) {
                                return StdSensorHealthCheckState.LOW_BATTERY;
                            } else {
                                return StdSensorHealthCheckState.READY;
                            }

                        } else {
                            // Outside a live workout only this sensor's battery decides: 19 gives
                            // LOW_BATTERY, while 20 or -1 gives READY.
                            int leftBatteryPercent = getStdSensorBatteryInfo().getBatteryPercent();
                            boolean leftLowBattery = leftBatteryPercent != -1 &&
                                    leftBatteryPercent < 20;
                            return leftLowBattery ? StdSensorHealthCheckState.LOW_BATTERY : StdSensorHealthCheckState.READY;
                        }
                    // The first remote sensor whose sensor type is BIKE_POWER decides, offline
                    // ones included: connected gives READY, anything else gives ERROR. Without
                    // such a remote the result is READY.
                    case WAHOO_KICKR_ROLLR:
                        for (StdRemoteSensor remoteSensor : getAllRemoteSensors(true)) {
                            if (remoteSensor.getProductType().getSensorType() == SensorType.BIKE_POWER) {
                                return remoteSensor.getConnectionState().isConnected()
                                        ? StdSensorHealthCheckState.READY
                                        : StdSensorHealthCheckState.ERROR;
                            }
                        }
                        return StdSensorHealthCheckState.READY;
                    // Same 20 percent threshold as the pedals, read from the battery info, which
                    // is StdSensorBatteryInfo.UNKNOWN when no battery processor exists.
                    case WAHOO_TICKR_FIT:
                        int batteryPercent = getStdSensorBatteryInfo().getBatteryPercent();
                        boolean lowBattery = batteryPercent != -1 &&
                                batteryPercent < 20;
                        return lowBattery ? StdSensorHealthCheckState.LOW_BATTERY : StdSensorHealthCheckState.READY;
                    // The battery comes from the StdGoProProcessor. Without that processor,
                    // control falls through to default and then to READY.
                    case GOPRO:
                        StdGoProProcessor processor = getProcessor(StdGoProProcessor.class);
                        if (processor != null) {
                            batteryPercent = processor.getBatteryPercent();
                            lowBattery = batteryPercent != -1 &&
                                    batteryPercent < 20;
                            return lowBattery ? StdSensorHealthCheckState.LOW_BATTERY : StdSensorHealthCheckState.READY;
                        }
                    default:
                        break;
                }
                return StdSensorHealthCheckState.READY;

            case CONNECTING:
            case DISCONNECTED:
            case DISCONNECTING:
                // Sensor is either CONNECTING, NOT_FOUND or ERROR
                if (isRequested() && StdCfgSensor.getGoproModelType(null, mSensorId) == 62) {
                    // A requested sensor that is not connected and whose stored model type is 62
                    // is reported ERROR before the duration thresholds are considered.
                    return StdSensorHealthCheckState.ERROR;
                }

                // Thresholds on the not-connected counter: 0 to 4 gives CONNECTING, 5 to 29 gives
                // SEARCHING, and 30 or more gives NOT_FOUND. For example, 12 polls after the
                // connection is lost the result is SEARCHING.
                if (thisSensorNotConnectedDurationSec < 5) return StdSensorHealthCheckState.CONNECTING;
                if (thisSensorNotConnectedDurationSec < 30) return StdSensorHealthCheckState.SEARCHING;
                return StdSensorHealthCheckState.NOT_FOUND;

            // Not reached for the four known states; it asserts and reports ERROR.
            default:
                Log.assert_(thisSensorState);
                return StdSensorHealthCheckState.ERROR;
        }
    }

    /**
     * The stored text is the short month-and-day form written on disconnect, and may be null.
     */
    public @Nullable String getLastConnectedDate() {
        return StdCfgSensor.getLastConnectedDate(null, mSensorId);
    }

    @Override
    public @NotNull
    String getLogPrefix() {
        return TAG.getPrefix1();
    }

    @Override
    public @Nullable ManualZeroCalibration.ManualZeroCalibrationResult getManualZeroCalibrationResult() {
        StdManualZeroProcessor processor = getProcessor(StdManualZeroProcessor.class);
        if (processor == null) {
            Log.v(TAG, "getManualZeroCalibrationResult no processor");
            return null;
        }

        return processor.getManualZeroCalibrationResult();
    }

    /**
     * Falls back to 65535 when no DeviceInfo processor exists. refreshProductType passes this
     * value into cpSet.getProductType, so the product type can change once device info arrives.
     */
    public int getManufacturer() {
        StdDeviceInfoProcessor processor = getProcessor(StdDeviceInfoProcessor.class);
        return processor != null ? processor.getManufacturer() : 65535;
    }

    @Override
    public @NotNull
    String getName() {
        return getConnectionParamsSet().getName();
    }

    public @NotNull
    Parent getParent() {
        return mParent;
    }

    /**
     * Takes the first preferred param. An empty collection makes next() throw
     * NoSuchElementException, so the cpSet must offer at least one preferred param whenever this
     * is called.
     */
    public @NotNull
    ConnectionParams getPreferredConnectionParams() {
        return getAllPreferredConnectionParams().iterator().next();
    }

    public @Nullable
    Integer getPreferredCruxWorkoutType() {
        // Product types are matched by ordinal
        switch (getProductType().ordinal()) {
            // Matching by ordinal ties the result to the declaration order of ProductType:
            // inserting or reordering constants there changes which types return 61.
            case 75:
            case 90:
            case 31:
            case 102:
            case 89:
            case 72:
            case 32:
                return 61;
            default:
                return null;
        }
    }

    /**
     * Same first-element rule as getPreferredConnectionParams, including its need for a non-empty
     * collection.
     */
    @Override
    public @NotNull
    NetworkType getPreferredNetworkType() {
        Collection<ConnectionParams> preferred = getAllPreferredConnectionParams();
        return preferred.iterator().next().getNetworkType();
    }

    /**
     * Only BOLT_SYNC is mapped; every other type logs an error and returns null.
     */
    @Override
    @Nullable
    public KSensorProcessor getProcessor(@NotNull KCruxSensorProcessorType processorType) {
        switch (processorType) {
            case BOLT_SYNC:
                return getProcessor(StdBoltSyncProcessor.class);
            default:
                Log.e(TAG, "getProcessor unexpected processorType=" + processorType);
                return null;
        }
    }

    /**
     * Exact-key lookup in mProcessorLookup, which also holds superclass aliases, so asking for a
     * base processor class returns the subclass instance registered under it.
     */
    @Override
    public @Nullable
    <T extends StdProcessor> T getProcessor(@NotNull Class<T> klass) {
        StdProcessor processor = mProcessorLookup.get(klass);
        return processor != null ? klass.cast(processor) : null;
    }

    @Override
    public @NotNull
    ProductType getProductType() {
        synchronized (ML) {
            return ML.productType;
        }
    }

    /**
     * Numeric code of the current product type, read under the same lock as getProductType.
     */
    public int getSensorProductType() {
        synchronized (ML) {
            return ML.productType.getCode();
        }
    }

    @Override
    public @NotNull
    String getProductTypeName() {
        return StdSensorDisplayNameUtils.getProductTypeName(getContext(), getProductType());
    }

    @Override
    public @Nullable
    CruxSensorFirmwareVersion getRecommendedVersion() {
        StdFirmwareVersionProcessor processor = getProcessor(StdFirmwareVersionProcessor.class);
        return processor == null ? null : processor.getRecommendedVersion();
    }

    @Override
    @Deprecated
    public @Nullable
    String getRecommendedVersionName() {
        StdFirmwareVersionProcessor processor = getProcessor(StdFirmwareVersionProcessor.class);
        return processor == null ? null : processor.getRecommendedVersionName();
    }

    /**
     * @param sensorId remote sensor id
     * @return the remote-only sensor with the given id, or null
     */
    public @Nullable
    StdRemoteSensor getRemoteOnlySensor(int sensorId) {
        // Null whenever no remote-sensor processor has been created.
        StdRemoteSensorProcessor processor = getProcessor(StdRemoteSensorProcessor.class);
        return processor == null ? null : processor.getRemoteOnlySensor(sensorId);
    }

    public @NotNull
    Collection<StdRemoteSensor> getRemoteOnlySensors(boolean knownOnly) {
        StdRemoteSensorProcessor processor = getProcessor(StdRemoteSensorProcessor.class);
        return processor == null ? new ArrayList<>() : processor.getRemoteOnlySensors(knownOnly);
    }

    /**
     * The known remote-only sensors, copied into a new list typed for the KRemoteSensor interface.
     */
    @Override
    public @NotNull List<KRemoteSensor> getRemoteOnlySensorsForDeviceRegistration() {
        return new ArrayList<>(getRemoteOnlySensors(true));
    }

    /**
     * Returns the first remote sensor with exactly this product type, skipping null entries. It
     * passes false as includeOffline.
     */
    public @Nullable
    StdRemoteSensor getRemoteSensorOfType(@NotNull ProductType productType) {
        for (StdRemoteSensor remoteSensor : getAllRemoteSensors(false)) {
            if ((remoteSensor != null) && (remoteSensor.getProductType() == productType)) {
                return remoteSensor;
            }
        }
        return null;
    }

    public int getRssi() {
        // While any cp id is marked available, the RSSI stored in the cpSet is returned; otherwise
        // the strongest reading from the sensor connections is used.
        if (!mAvailableCpIds.isEmpty()) {
            return getConnectionParamsSet().getRssi();
        }

        // Otherwise use the strongest rssi of the sensor connections
        int maxRssi = Integer.MIN_VALUE;
        // Readings of 0 mean unknown and are skipped. With readings -80, 0 and -60 the result is
        // -60; with no usable readings the method returns 0.
        for (SensorConnection sensorConnection : mSensorConnections) {
            int rssi = sensorConnection.getRssi();
            if (rssi != 0) {
                maxRssi = Math.max(maxRssi, rssi);
            }
        }
        return (maxRssi == Integer.MIN_VALUE) ? 0 : maxRssi;
    }

    /**
     * 0 is the unknown marker, so the default replaces it, while a reading such as -70 passes
     * through unchanged.
     */
    public int getRssi(int defaultRssi) {
        int rssi = getRssi();
        return (rssi == 0) ? defaultRssi : rssi;
    }

    /**
     * Ascending upper bounds for bars 1 to 4; the last ceiling catches any value below
     * Integer.MAX_VALUE.
     */
    private final int[] RSSI_CEILINGS = new int[]{-90,
                                                  -70,
                                                  -50,
                                          Integer.MAX_VALUE};

    /**
     * @return 0 if the rssi is unknown, otherwise the number of the first ceiling above the rssi,
     * capped at 3 while connected
     */
    public int getRssiBars() {
        // Worked examples: -95 is below -90, so 1 bar; -75 first falls below -50, so 3 bars; -40
        // falls only below the last ceiling, so 4 bars, shown as 3 while connected. Only an RSSI
        // of Integer.MAX_VALUE escapes the loop and reaches the assert.
        final int rssi = getRssi();
        if (rssi == 0) return 0;

        int floorBars;
        for (floorBars = 0; floorBars < RSSI_CEILINGS.length; ++floorBars) {
            if (rssi < RSSI_CEILINGS[floorBars]) {
                int bars = floorBars + 1;
                return isConnected() ? Math.min(bars, 3) : bars;
            }
        }

        // should never reach here
        Log.assert_("strange rssi " + rssi);
        return 0;
    }

    /**
     * First requested connection in request order, or null when none are open.
     */
    @Nullable
    public SensorConnection getSensorConnection() {
        return mSensorConnections.isEmpty() ? null : mSensorConnections.get(0);
    }

    /**
     * Translates the connector's state to the platform-neutral enum; anything unmatched maps to
     * DISCONNECTED.
     */
    @Override
    @NotNull
    public KCruxSensorConnectionState getSensorConnectionState() {
        switch (getConnectionState()) {
            case CONNECTED:
                return KCruxSensorConnectionState.CONNECTED;
            case DISCONNECTED:
                return KCruxSensorConnectionState.DISCONNECTED;
            case CONNECTING:
                return KCruxSensorConnectionState.CONNECTING;
            case DISCONNECTING:
                return KCruxSensorConnectionState.DISCONNECTING;
            default:
                return KCruxSensorConnectionState.DISCONNECTED;
        }
    }

    /**
     * Returns the live internal list, not a copy; its copy-on-write type lets callers iterate
     * while connections are added or cleared.
     */
    @Override
    @NotNull
    public Collection<SensorConnection> getSensorConnections() {
        return mSensorConnections;
    }

    /**
     * A stored 0 means no offset and returns null.
     */
    @Override
    public @Nullable Double getSensorCtfOffsetHz() {
        double sensorCtfOffsetHz = StdCfgSensor.getCtfOffsetHz(null, mSensorId);
        if (sensorCtfOffsetHz == 0) return null;

        return sensorCtfOffsetHz;
    }

    @Override
    public int getSensorId() {
        return mSensorId;
    }

    @Override
    @NotNull
    public String getSensorName() {
        return getName();
    }

    @Override
    @NotNull
    public SensorType getSensorType() {
        return getConnectionParamsSet().getSensorType();
    }

    /**
     * The battery processor itself serves as the battery info. Before one exists, the shared
     * UNKNOWN value is returned, never null.
     */
    @Override
    public @NotNull StdSensorBatteryInfo getStdSensorBatteryInfo() {

        StdBatteryProcessor processor = getProcessor(StdBatteryProcessor.class);

        return processor != null ? processor : StdSensorBatteryInfo.UNKNOWN;
    }

    /**
     * Asks processors in registration order. The first fresh value is returned at once; otherwise
     * the first known value is kept, and later values do not replace it. With processor A known
     * but stale, B returning null and C fresh, the result is C; without C it is A. The result is
     * null when no processor returns a known value.
     */
    @Override
    public @Nullable StdValue getValue(@NotNull CruxDefn cruxDefn) {
        StdValue stdValue = null;
        for (StdProcessor processor : mProcessors) {
            StdValue processorValue = processor.getValue(cruxDefn);
            if (processorValue == null) {
                // no-op
            } else if (processorValue.isFresh()) {
                return processorValue;
            } else if (processorValue.isKnown() && stdValue == null) {
                stdValue = processorValue;
            } else {
                // dont override a known value with an unknown value
            }
        }

        return stdValue;
    }

    /**
     * A null from the mapping and a code the enum lacks both end as UNKNOWN.
     */
    @Override
    public @NotNull
    KCruxWahooProductType getWahooProductType() {
        Integer wahooProductType = CruxWahooProductTypeUtils.fromProductType(getProductType());
        return wahooProductType == null ? KCruxWahooProductType.UNKNOWN :
                KCruxWahooProductType.fromCode(wahooProductType, KCruxWahooProductType.UNKNOWN);
    }

    /**
     * Prefers the status from a WAHOO_DIRCON_ETHERNET remote sensor. Only when that sensor is
     * missing or gives null are the wifi product types listed below scanned. In that scan each
     * matching sensor overwrites the previous result, so the last match in iteration order wins,
     * even when it returns null.
     */
    public @Nullable
    CruxBoltWftnpStatus getWftnpStatus() {
        CruxBoltWftnpStatus status = null;

        StdRemoteSensor tnpRemoteSensor = getRemoteSensorOfType(ProductType.WAHOO_DIRCON_ETHERNET);
        if (tnpRemoteSensor != null) {
            status = tnpRemoteSensor.getWftnpStatus();
        }

        if (status == null) {
            // Did not find on tnp remote sensor see if we can find on a wifi remote sensor
            for (StdRemoteSensor remoteSensor : getAllRemoteSensors(false)) {
                if (remoteSensor == null) continue;
                switch (remoteSensor.getProductType()) {
                    case WAHOO_KICKR_WIFI_ESP:
                    case WAHOO_KICKR_MOVE_ESP:
                    case WAHOO_KICKR_BIKE_WIFI_ESP:
                    case WAHOO_KICKR_BIKE_SHIFT_WIFI_ESP:
                    case WAHOO_TREAD_WIFI_ESP:
                    case WAHOO_KICKR_CORE_WIFI_ESP:
                        status = remoteSensor.getWftnpStatus();
                }
            }
        }

        return status;
    }

    /**
     * Available while at least one cp id is marked available.
     */
    public boolean isAvailable() {
        return !mAvailableCpIds.isEmpty();
    }

    /**
     * @param availableCpId Sensor is available
     */
    public void setAvailable(String availableCpId) {
        // The broadcast fires only on the change from no ids to one; adding further ids, or an id
        // already present, is silent.
        boolean wasAvailable = isAvailable();
        mAvailableCpIds.add(availableCpId);
        if (!wasAvailable) {
            Log.v(TAG, "setAvailable now available");
            Listener.notifyAvailabilityChanged(getContext(), mSensorId, true);
        }
    }

    @Override
    public boolean isConnected() {
        return getConnectionState().isConnected();
    }

    public boolean isConnecting() {
        return getConnectionState().isConnecting();
    }

    public boolean isInternalOnly() {
        return getConnectionParamsSet().isInternalOnly();
    }

    /**
     * True while any client holds a request. This only sets the target: connections open or close
     * on the next onPoll.
     */
    public boolean isRequested() {
        return !mRequestClients.isEmpty();
    }

    /**
     * Pairing is decided by StdSensorProfileManager across all profiles.
     */
    @Override
    public boolean isSensorPaired() {
        return StdSensorProfileManager.get().isPairedToAny(this);
    }

    @Override
    @Nullable
    public Boolean isTiltDeviceAvailable() {
        // Returns false without a KickrAdvanced processor. When isKickr(false) holds, the first
        // WAHOO_KICKR_CLIMB remote-only sensor, known or not, decides through its connection
        // state, and null means no such remote was found. For other types the sensor's own
        // connection state is used.
        StdKickrAdvancedProcessor advanceProcessor = getProcessor(StdKickrAdvancedProcessor.class);
        if (advanceProcessor == null) return false;

        if (getProductType().isKickr(false)) {
            for (StdRemoteSensor remoteSensor : getRemoteOnlySensors(false)) {
                if (remoteSensor.getProductType() != ProductType.WAHOO_KICKR_CLIMB) continue;
                return remoteSensor.getConnectionState().isConnected();
            }
            return null;
        } else {
            // For CLIMB the availability of the tilt capability matches the connection state
            return getConnectionState().isConnected();
        }
    }

    public boolean isTnpConnectionRefused() {
        return mTnpConnectionRefused;
    }

    /**
     * Starts true and is set true again on a TNP_CONNECTION_REFUSED error.
     * getAllPreferredConnectionParams passes its inverse as isBtleSearchKnown, so this flag shapes
     * which params get connections.
     */
    private boolean mTnpConnectionRefused = true;

    /**
     * Changing the flag changes the preferred params, so open connections are dropped and, if any
     * existed, requested again with the new set. The interrupt runs even when the value is
     * unchanged.
     */
    public void setTnpConnectionRefused(boolean tnpConnectionRefused) {
        this.mTnpConnectionRefused = tnpConnectionRefused;
        interruptSensorConnections("setTnpConnectionRefused");
    }

    /**
     * @return true if a workout is currently live
     */
    @Override
    public boolean isWorkoutLive() {
        // Any non-null workout state, including false, counts as live.
        return getParent().getWorkoutState() != null;
    }

    /**
     * Merge the given cp into the existing cpSet
     */
    public @NotNull
    ConnectionParamsMergeResult merge(@NotNull ConnectionParams newCp) {
        // When the merge changed the set, the set is saved through the profile manager, MERGED is
        // broadcast and the product type is recomputed, since new params can change it. A merge
        // without change has no side effects.
        ConnectionParamsSet cpSet = getConnectionParamsSet();
        ConnectionParamsMergeResult mergeResult = cpSet.merge(newCp);

        if (mergeResult.mergedWithChange()) {
            Log.v(TAG, "merge mergedWithChange", newCp);
            StdSensorProfileManager.get().saveCpSet(cpSet);
            Listener.notifyMerged(getContext(), mSensorId);
            refreshProductType("mergedWithChange");
        }

        return mergeResult;
    }

    /**
     * Processors are told first, before the pedal-monitor check and the product-type refresh read
     * device info back through getDeviceInfo and getManufacturer. Manufacturer and model arrive
     * separately, so each arrival pairs the new value with the other one already stored, which may
     * still be null. Only a manufacturer change recomputes the product type.
     */
    @Override
    public void onDeviceInfoChanged(@NotNull DeviceInfo.Type deviceInfoType, @NotNull String value) {
        for (StdProcessor processor : mProcessors) {
            processor.onDeviceInfoChanged(deviceInfoType, value);
        }

        switch (deviceInfoType) {
            case MANUFACTURER_NAME:
                String model = getDeviceInfo(DeviceInfo.Type.MODEL_NUMBER);
                checkPedalMonitorSupport(value, model, getAntSensorType());
                refreshProductType("onDeviceInfoChanged-MANUFACTURER");
                break;
            case MODEL_NUMBER:
                String manufacturer = getDeviceInfo(DeviceInfo.Type.MANUFACTURER_NAME);
                checkPedalMonitorSupport(manufacturer, value, getAntSensorType());
                break;
            default:
                break;
        }
    }

    @Override
    public void onFwuStatusChanged() {
        // Logs the resolved status and broadcasts FWU_STATUS_CHANGED; receivers re-query the
        // status themselves.
        Log.v(TAG, "onFwuStatusChanged", getFwuStatus());
        Listener.notifyFwuStatusChanged(getContext(), mSensorId);
    }

    /**
     * The connection state is sampled once, and that snapshot drives both updateState and the
     * counters, so state changes that follow updateState are counted from the next call. Every
     * processor then polls, and finally the counters advance under ML.
     */
    public void onPoll(long tickTotal, Boolean workoutState, boolean availableWhenOutsideWorkout, int leftAtHomeTimeoutSec) {
        SensorConnectionState state = getConnectionState();
        final boolean connected = state.isConnected();
        final boolean connecting = state.isConnecting();

        updateState(availableWhenOutsideWorkout, connected, leftAtHomeTimeoutSec);

        {
            // Each processor's poll, and the whole loop, are timed against the sensor's tag for
            // lag logging.
            final String lagId = TAG.toString();
            final long t1 = TimePeriod.upTimeMs();
            for (StdProcessor processor : mProcessors) {
                final long t2 = TimePeriod.upTimeMs();
                processor.onPoll(tickTotal);
                Log.lag(lagId, "onPoll-" + processor, t2);
            }
            Log.lag(lagId, "onPoll-all", t1);
        }

        synchronized (ML) {
            // When connected, the connected stretch grows and the not-connected counter restarts,
            // and the per-workout counter grows only while a workout state exists. When not
            // connected the reverse happens, which feeds the thresholds in getHealthCheckState.
            if (connected) {
                ML.connectedDurationSec++;
                ML.notConnectedDurationSec = 0;

                if (workoutState != null) {
                    ML.connectedDurationCurrentWorkoutSec++;
                }
            } else {
                ML.connectedDurationSec = 0;
                ML.notConnectedDurationSec++;
            }

            // Left-at-home counting is active only with a positive timeout. It grows while
            // connecting during a running workout (workoutState true), unless the connection
            // processor confirms the sensor for the workout; if that processor is absent, for
            // example after releaseAllSensorConnections, it grows too. It resets once connected
            // and keeps its value while disconnected or disconnecting. With a timeout of 0 or less
            // it is held at 0.
            if (leftAtHomeTimeoutSec > 0) {
                if (connecting) {
                    if (workoutState != null && workoutState) {
                        // Has a workout NOW-OR-PREVIOUSLY been successfully (normally) started?
                        // If so then do not increment duration
                        StdConnectionProcessor connectionProcessor = getProcessor(StdConnectionProcessor.class);
                        if ((connectionProcessor != null) && connectionProcessor.isConfirmedForWorkout()) {
                            ML.leftAtHomeDurationSec = 0;
                        } else {
                            ML.leftAtHomeDurationSec++;
                        }
                    }
                } else if (connected) {
                    ML.leftAtHomeDurationSec = 0;
                }

                // Logs the counter on every 30th tick only.
                if (tickTotal % 30 == 0)
                    Log.v(TAG, "onPoll leftAtHomeDurationSec=" + ML.leftAtHomeDurationSec);
            } else {
                ML.leftAtHomeDurationSec = 0;
            }
        }
    }

    @Override
    public void onRemoteSensorCfgSyncRequired(int remoteSensorId) {
        StdBoltCfgProcessor processor = getProcessor(StdBoltCfgProcessor.class);
        if (processor == null) {
            Log.e(TAG, "onRemoteSensorCfgSyncRequired no processor", remoteSensorId);
            return;
        }

        processor.sendGetAllSensorCfg(remoteSensorId, TAG + "-onRemoteSensorCfgSyncRequired");
    }

    /**
     * Passes the session event to every processor in registration order.
     */
    public void onSessionEvent(@NotNull StdWorkoutId sessionId, @NotNull StdSessionManager.Event event) {
        Log.v(TAG, "onSessionEvent", sessionId, event);

        for (StdProcessor processor : mProcessors) {
            processor.onSessionEvent(sessionId, event);
        }
    }

    public void onWorkoutStateChanged(int stdWorkoutType,
                                      int stdWorkoutMode,
                                      int contextType) {
        // contextType 5 clears the FIT device index and the per-workout connected counter before
        // processors hear of the change, so they see the reset values.
        if (contextType == 5) {
            setFitDeviceIndex(-1);

            synchronized (ML) {
                ML.connectedDurationCurrentWorkoutSec = 0;
            }
        }

        for (StdProcessor processor : mProcessors) {
            processor.onWorkoutStateChanged(stdWorkoutType, stdWorkoutMode, contextType);
        }
    }

    /**
     * @param client to clear
     * @return true if isRequested() changed as a result of this call, otherwise false.
     */
    public boolean release(@NotNull Object client) {
        // Returns true only on a change of isRequested(). With clients A and B, release(A) returns
        // false and sends nothing; release(B) then returns true and broadcasts REQUESTED_CHANGED
        // with false. Releasing a client that never requested returns false.
        boolean isRequestedBefore = isRequested();

        mRequestClients.remove(client);

        boolean isRequestedAfter = isRequested();
        Log.d(TAG, "release [" + client + "] clients=", ToString.obj(mRequestClients),
                "wasReq=" + isRequestedBefore, "isReq=" + isRequestedAfter);

        if (isRequestedBefore && !isRequestedAfter) {
            Listener.notifyRequestedStateChanged(getContext(), mSensorId, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops all clients and closes connections and processors at once, instead of waiting for the
     * next onPoll. No REQUESTED_CHANGED broadcast is sent for the cleared clients.
     */
    public void releaseAll() {
        Log.d(TAG, "releaseAll");
        mRequestClients.clear();
        releaseAllSensorConnections();
    }

    @Override
    public boolean releaseSensor(@NotNull Object client) {
        return release(client);
    }

    /**
     * @param client scopes the request, must call release with this client to release this sensor
     * @return true if isRequested() changed as a result of this call, otherwise false.
     */
    public boolean request(@NotNull Object client) {
        // Adding a client only marks the target; connections open on the next onPoll through
        // updateState. With no clients, request(A) returns true and broadcasts; a later
        // request(B), or a repeated request(A), returns false.
        boolean isRequestedBefore = isRequested();

        mRequestClients.add(client);

        Log.d(TAG, "request [" + client + "] clients=" + ToString.obj(mRequestClients),
                "wasReq=" + isRequestedBefore);

        if (!isRequestedBefore) {
            Listener.notifyRequestedStateChanged(getContext(), mSensorId, true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean requestSensor(@NotNull Object client) {
        return request(client);
    }

    /**
     * Sends an RSSI query on every open connection; nothing is returned here.
     */
    public void sendGetRssi() {
        for (SensorConnection sensorConnection : mSensorConnections) {
            sensorConnection.sendGetRssi();
        }
    }

    /**
     * @param notAvailableCpId Sensor is no longer available
     */
    public void setUnavailable(@Nullable String notAvailableCpId) {
        // A null id clears every available id. The broadcast goes out, carrying the new value,
        // only when the overall flag flips, so removing one of two ids is silent.
        boolean wasAvailable = isAvailable();
        if (notAvailableCpId != null) {
            mAvailableCpIds.remove(notAvailableCpId);
        } else {
            mAvailableCpIds.clear();
        }
        boolean isAvailable = isAvailable();
        if (wasAvailable != isAvailable) {
            Log.v(TAG, "setUnavailable no longer available");
            Listener.notifyAvailabilityChanged(getContext(), mSensorId, isAvailable);
        }
    }

    /**
     * Returns false without a FirmwareUpgrade processor. Otherwise success means the processor
     * returned status 0, and any other code is logged.
     */
    public boolean startFwu() {
        Log.v(TAG, "startFwu (recommended)");

        StdFirmwareUpgradeProcessor processor = getProcessor(StdFirmwareUpgradeProcessor.class);
        if (processor == null) {
            Log.w(TAG, "startFwu no processor, might be ANT+");
            return false;
        }
        int status = processor.startFwu();
        boolean success = status == 0;
        Log.ve(TAG, success, "startFwu", status);
        return success;
    }

    /**
     * Verbose diagnostics dump. The ML fields are written in one locked block, so they form one
     * snapshot. isAvailable and isRequested are written as counts, rssi as bars, and the
     * capability list is rebuilt from the current capabilities of all connections.
     */
    @Override
    public void toJson(@NonNull JsonWriter writer, boolean verbose) throws IOException {
        writer.put("displayName", getDisplayName(true));
        synchronized (ML) {
            writer.put("connectedDurationSec", ML.connectedDurationSec);
            writer.put("fitDeviceIndex", ML.fitDeviceIndex);
            writer.put("leftAtHomeDurationSec", ML.leftAtHomeDurationSec);
            writer.put("notConnectedDurationSec", ML.notConnectedDurationSec);
            writer.put("state", ML.state);
            writer.put("cpSet", ML.cpSet, verbose);
        }
        writer.put("isAvailable", mAvailableCpIds.size());
        writer.put("isRequested", mRequestClients.size());
        writer.put("rssi", getRssiBars());
        writer.put("sensorId", mSensorId);
        writer.put("tnpConnectionRefused", Boolean.valueOf(mTnpConnectionRefused));
        writer.putArrayOfObjects("processors", mProcessors, verbose);
        writer.putArrayOfObjects("sensorConnections", mSensorConnections, verbose);
        {
            Set<CapabilityType> capabilityTypes = new HashSet<>();
            getCurrentCapabilityTypes(capabilityTypes);
            writer.putArrayOfEnums("capabilityTypes", capabilityTypes);
        }
        writer.put("fwuState", getFwuStatus(), verbose);
    }

    @Override
    public void toJson(@NotNull KJsonWriter writer) {
        // Compact description for the platform layer. Because it calls
        // getPreferredConnectionParams, it needs at least one preferred param. The id and network
        // fields appear only for BTLE, WFTNP or ANT params, as a BT address, a service name or the
        // ANT device number.
        writer.putNumber("sensorId", getSensorId());
        writer.putString("name", getName());
        writer.putString("displayName", getDisplayName());
        writer.putNumber("productType", getProductType().getCode());
        writer.putString("productTypeName", getProductTypeName());
        writer.putNumber("connectionState", getConnectionState().getCode());
        writer.putNumber("rssi", getRssi());
        writer.putString("serialNumber", getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER));
        writer.putString("firmwareVersion", getDeviceInfo(DeviceInfo.Type.FIRMWARE_REVISION));

        ConnectionParams preferredConnectionParams = getPreferredConnectionParams();
        if (preferredConnectionParams instanceof BTLEConnectionParams) {
            BTLEConnectionParams btleConnectionParams = (BTLEConnectionParams) preferredConnectionParams;
            writer.putString("id", btleConnectionParams.getBluetoothDevice().getBtAddress());
            writer.putString("network", "BTLE");
        } else if (preferredConnectionParams instanceof WFTNPConnectionParams) {
            WFTNPConnectionParams wftnpConnectionParams = (WFTNPConnectionParams) preferredConnectionParams;
            writer.putString("id", wftnpConnectionParams.getService().getName());
            writer.putString("network", "TCP");
        } else if (preferredConnectionParams instanceof ANTConnectionParams) {
            ANTConnectionParams antConnectionParams = (ANTConnectionParams) preferredConnectionParams;
            writer.putString("id", "" + antConnectionParams.getDeviceNumber());
            writer.putString("network", "ANT");
        }
        // For computer types the battery comes from stored config keyed by the app token, with a
        // status of 1 read as charging. Since getAppToken returns null in this class, that block
        // and the appToken field appear only when a subclass returns a token. Other types report
        // the battery processor's values when one exists.
        String appToken = getAppToken();
        if (appToken != null) {
            writer.putString("appToken", appToken);
        }

        if (getProductType().isElemntComputer()) {
            // boltType is the first element of the same pair whose second element serves as the
            // hardware version in getDeviceInfo.
            writer.putNumber("boltType", (Number) CruxBoltTypeUtils.getCruxBoltTypeFromConnectionParamsSet(getConnectionParamsSet()).first);
            if (appToken != null) {
                writer.beginObject("battery");
                writer.putNumber("percent", StdCfgElemnt.getBatteryPercent(appToken));
                writer.putBoolean("charging", StdCfgElemnt.getBatteryStatus(appToken) == 1);
                writer.endObject();
            }
        } else {
            StdBatteryProcessor batteryProcessor = getProcessor(StdBatteryProcessor.class);
            if (batteryProcessor != null) {
                writer.beginObject("battery");
                writer.putNumber("percent", batteryProcessor.getBatteryPercent());
                writer.putBoolean("charging", batteryProcessor.isBatteryCharging());
                writer.endObject();
            }
        }
    }

    /**
     * Null in this class; subclasses can override it to supply a token.
     */
    @Override
    public @Nullable String getAppToken() {
        return null;
    }

    /**
     * Final; returns the log tag text, which follows the cpSet log prefix.
     */
    @NotNull
    @Override
    public final String toString() {
        return TAG.toString();
    }

    //
    // Protected
    //

    protected void onConnectionStateChanged(@NotNull SensorConnectionState oldState,
                                            @NotNull SensorConnectionState newState) {
        // Within this class it is called only when the aggregate state actually changes. When a
        // GOPRO sensor drops from connected back to connecting, all clients, connections and
        // processors are released first, so the forwarding loop then reaches no processors and the
        // sensor waits for a new request. The calls then run in order: processors, parent,
        // broadcast, and finally the last-connected date.
        Log.v(TAG, "onConnectionStateChanged", oldState + " >> " + newState, mProcessors.size(), "processors");
        boolean isConnectedBefore = oldState.isConnected();
        boolean isConnectedAfter = newState.isConnected();
        boolean isConnectingAfter = newState.isConnecting();

        if (isConnectedBefore && isConnectingAfter && getSensorType() == SensorType.GOPRO) {
            Log.v(TAG, "onConnectionStateChanged GOPRO connection lost, releaseAll() and wait for manual request() from user");
            releaseAll();
        }

        // Forward onConnectionStateChanged to processors
        for (StdProcessor processor : mProcessors) {
            processor.onConnectionStateChanged(newState);
        }

        // Forward onConnectionStateChanged to parent
        getParent().onConnectionStateChanged(this, oldState, newState);

        Listener.notifyConnectionStateChanged(getContext(), mSensorId, newState);

        //
        // Remember the date the sensor was last connected
        //

        if (isConnectedBefore && !isConnectedAfter) {
            // Leaving the connected state stamps today's month and day in the default time zone,
            // the string that getLastConnectedDate returns.
            TimeInstant nowInstant = TimeInstant.now();
            TimeZone timeZone = TimeZone.getDefault();
            String nowString = nowInstant.format("MMM d", timeZone);
            StdCfgSensor.setLastConnectedDate(null, mSensorId, nowString);
        }
    }

    /**
     * Maps each detected capability to its processor. DeviceInfo, FirmwareVersion, CruxCapability,
     * PioneerPedalMonitor, Battery and the battery side of BoltSensor add to an existing processor
     * when there is one. Every other type registers a new processor each time, so a second
     * capability of that type on another connection is rejected by registerProcessor and logged as
     * an error.
     */
    protected void onNewCapabilityDetected(@NotNull SensorConnection sensorConnection,
                                           @NotNull CapabilityType capabilityType,
                                           @NotNull Capability capability) {
        // Create new StdProcessor and aggregate new capability into it
        switch (capabilityType) {

            case DeviceInfo:
                StdDeviceInfoProcessor deviceInfoProcessor = getProcessor(StdDeviceInfoProcessor.class);
                if (deviceInfoProcessor == null) {
                    registerProcessor(new StdDeviceInfoProcessor(this, (DeviceInfo) capability));
                } else {
                    deviceInfoProcessor.addCap((DeviceInfo) capability);
                }
                break;

            case FirmwareVersion:
                StdFirmwareVersionProcessor firmwareVersionProcessor = getProcessor(StdFirmwareVersionProcessor.class);
                if (firmwareVersionProcessor == null) {
                    registerProcessor(new StdFirmwareVersionProcessor(this, (FirmwareVersion) capability));
                } else {
                    firmwareVersionProcessor.addCap((com.ralrevio.connector.capabilities.FirmwareVersion) capability);
                }
                break;

            case FirmwareUpgrade:
                registerProcessor(new StdFirmwareUpgradeProcessor(this, (FirmwareUpgrade) capability));
                break;

            case Accelerometer:
                registerProcessor(new StdAccelProcessor(this, (Accelerometer) capability));
                break;

            case FESensorInput:
                registerProcessor(new StdFESensorInputProcessor(this, (FESensorInput) capability));
                break;

            case FEType:
                registerProcessor(new StdFETypeProcessor(this, (FEType) capability));
                break;

            case FEState:
                registerProcessor(new StdFEStateProcessor(this, (FEState) capability));
                break;

            case ButtonInput:
                // Button input becomes a shifting processor only for SHIMANO_DI2 and
                // GENERIC_GEAR_SELECTION; for other product types the capability gets no
                // processor.
                if ((getProductType() == ProductType.SHIMANO_DI2) || (getProductType() == ProductType.GENERIC_GEAR_SELECTION)) {
                    registerProcessor(new StdShiftingProcessor(this, (ButtonInput) capability));
                }
                break;

            case FEMeasurement:
                registerProcessor(new StdFEMeasurementProcessor(this, (FEMeasurement) capability));
                break;

            // One GPS capability feeds a speed processor and a location processor, plus an
            // elevation processor if the static flag is on at this moment.
            case Gps: {
                Gps gpsCapability = (Gps) capability;

                registerProcessor(new StdSpeedProcessorGps(this, gpsCapability));
                registerProcessor(new StdLocationProcessorGps(this, gpsCapability));

                if (sElevationFromGpsEnabled) {
                    registerProcessor(new StdElevationProcessorGps(this, gpsCapability));
                }
                break;
            }

            // Barometric elevation is registered whenever pressure appears, independent of the GPS
            // elevation flag.
            case PressureCapability:
                registerProcessor(new StdElevationProcessorBarom(this, (PressureCapability) capability));
                break;

            case TemperatureCapability:
                registerProcessor(new StdTemperatureProcessor(this, (TemperatureCapability) capability));
                break;

            case RunSmoothness:
                registerProcessor(new StdRunSmoothnessProcessor(this, (RunSmoothness) capability));
                break;

            case KickrCfg:
                registerProcessor(new StdKickrCfgProcessor(this, (KickrCfg) capability));
                break;

            case Kickr:
                registerProcessor(new StdKickrProcessor(this, (Kickr) capability));
                break;

            case KickrAdvanced:
                registerProcessor(new StdKickrAdvancedProcessor(this, (KickrAdvanced) capability));
                break;

            case Tickrx:
                registerProcessor(new StdTickrxProcessor(this, (Tickrx) capability));
                break;

            case Headwind:
                registerProcessor(new StdHeadwindProcessor(this, (Headwind) capability));
                break;

            case ConfirmConnection:
                registerProcessor(new StdConfirmConnectionProcessor(this, (ConfirmConnection) capability));
                break;

            case SpinDown:
                registerProcessor(new StdSpinDownProcessor(this, (SpinDown) capability));
                break;

            case SpinDownAdvanced:
                registerProcessor(new StdSpinDownAdvancedProcessor(this, (SpinDownAdvanced) capability));
                break;

            case ManualZeroCalibration:
                registerProcessor(new StdManualZeroProcessor(this, (ManualZeroCalibration) capability));
                break;

            case CalibrationStatus:
                registerProcessor(new StdCalibrationStatusProcessor(this, (CalibrationStatus) capability));
                break;

            case DeviceTap:
                registerProcessor(new StdDeviceTapProcessor(this, (DeviceTap) capability));
                break;

            // The BoltSensor capability feeds two processors: the remote-sensor processor, and the
            // battery processor, which is created or extended just as for a plain Battery
            // capability.
            case BoltSensor: {
                BoltSensor boltSensorCapability = (BoltSensor) capability;

                registerProcessor(new StdRemoteSensorProcessor(this, boltSensorCapability));

                // The BoltSensor also serves as a battery capability
                StdBatteryProcessor batteryProcessor = getProcessor(StdBatteryProcessor.class);
                if (batteryProcessor == null) {
                    registerProcessor(new StdBatteryProcessor(this, boltSensorCapability));
                } else {
                    batteryProcessor.addCap(boltSensorCapability);
                }
                break;
            }

            case BoltWifi:
                registerProcessor(new StdBoltWifiProcessor(this, (BoltWifi) capability));
                break;

            case CruxCapability:
                StdCruxCapabilityProcessor cruxCapabilityProcessor = getProcessor(StdCruxCapabilityProcessor.class);
                if (cruxCapabilityProcessor == null) {
                    registerProcessor(new StdCruxCapabilityProcessor(this, (CruxCapability) capability));
                } else {
                    cruxCapabilityProcessor.addCap((CruxCapability) capability);
                }
                break;

            case RawAntBtle:
                registerProcessor(new StdRawAntBtleProcessor(this, (RawAntBtle) capability));
                break;

            case PioneerPedalMonitor:
                StdPioneerPmProcessor pioneerPmProcessor = getProcessor(StdPioneerPmProcessor.class);
                if (pioneerPmProcessor == null) {
                    // The pedal-monitor processor receives the ANT id read from the cpSet at
                    // creation time.
                    registerProcessor(new StdPioneerPmProcessor(this, (PioneerPedalMonitor) capability, getAntId()));
                } else {
                    pioneerPmProcessor.addCap((PioneerPedalMonitor) capability);
                }
                break;

            case Battery:
                StdBatteryProcessor batteryProcessor = getProcessor(StdBatteryProcessor.class);
                if (batteryProcessor == null) {
                    registerProcessor(new StdBatteryProcessor(this, (Battery) capability));
                } else {
                    batteryProcessor.addCap((Battery) capability);
                }
                break;

            case KickrBike:
                registerProcessor(new StdKickrBikeProcessor(this, (KickrBike) capability));
                break;

            case WahooSensorDiagnostic:
                registerProcessor(new StdWahooSensorDiagnosticProcessor(this, (WahooSensorDiagnostic) capability));
                break;

            case BikeRadar:
                registerProcessor(new StdBikeRadarProcessor(this, (BikeRadar) capability));
                break;

            case Lev:
                registerProcessor(new StdLevProcessor(this, (Lev) capability));
                break;

            case Moxy:
                registerProcessor(new StdMoxyProcessor(this, (Moxy) capability));
                break;

            case Powrlink:
                registerProcessor(new StdPowrlinkProcessor(this, (Powrlink) capability));
                break;

            case BikeLight:
                registerProcessor(new StdBikeLightProcessor(this, (BikeLight) capability));
                break;

            case Treadmill:
                registerProcessor(new StdTreadmillProcessor(this, (Treadmill) capability));
                break;

            case GoPro:
                registerProcessor(new StdGoProProcessor(this, (GoPro) capability));
                break;

            case HID:
                registerProcessor(new StdHIDProcessor(this, (HID) capability));
                break;

            case TickrxActivities:
                registerProcessor(new StdTickrxActivitiesProcessor(this, (TickrxActivities) capability));
                break;

            case SensorManagedFwu:
                registerProcessor(new StdSensorManagedFwuProcessor(this, (SensorManagedFwu) capability));
                break;

            case MageneRadar:
                registerProcessor(new StdMageneRadarProcessor(this, (MageneRadar) capability));
                break;

            // Unhandled types produce no processor, only a debug log.
            default:
                Log.d(TAG, "onNewCapabilityDetected ignoring", capabilityType);
        }

        Log.d(TAG, "onNewCapabilityDetected", mProcessorLookup.size(), "processors");
    }

    /**
     * Register the specified processor under its own class and each of its superclasses
     */
    protected synchronized void registerProcessor(@NotNull StdProcessor processor) {
        // Walks from the concrete class up through its superclasses and stops at StdProcessor or
        // StdBoltProcessor, which are never keys, so every processor must extend one of those two.
        // The first free level adds the processor to mProcessors, tells it the current state and
        // maps it; later free levels become aliases. A taken level is logged and tracked but does
        // not stop the walk. For C extends B extends StdProcessor, with C taken and B free, the
        // processor joins the list under B.
        Class<? extends StdProcessor> processorKlass = processor.getClass();

        // Registered with StdPreferredProcessors first; releaseAllSensorConnections later
        // unregisters each processor held in mProcessors.
        StdPreferredProcessors.get().register(processor);

        boolean newProcessor = false;

        while (true) {
            String simpleName = processorKlass.getSimpleName();

            if (processorKlass.equals(StdProcessor.class)) {
                break;
            } else if (processorKlass.equals(StdBoltProcessor.class)) {
                break;
            }

            if (mProcessorLookup.containsKey(processorKlass)) {
                StdProcessor orig = mProcessorLookup.get(processorKlass);
                Log.e(TAG, "registerProcessor [" + simpleName + "]=" + processor, "rejected, owned by ", orig);
                StdAnalyticsManager.trackError("StdSensor registerProcessor error " + processorKlass, null);
            } else if (!newProcessor) {
                newProcessor = true;
                Log.v(TAG, "registerProcessor [" + simpleName + "]=" + processor);
                mProcessors.add(processor);
                // The new processor receives the current state right away, so it knows whether the
                // sensor is connected without waiting for the next change.
                processor.onConnectionStateChanged(getConnectionState());
                mProcessorLookup.put(processorKlass, processor);
            } else {
                Log.v(TAG, "registerProcessor [" + simpleName + "]=" + processor, "(alias)");
                mProcessorLookup.put(processorKlass, processor);
            }
            processorKlass = (Class<? extends StdProcessor>) processorKlass.getSuperclass();
        }
    }

    /**
     * Synchronously releases then potentially re-acquires all sensorConnections
     */
    void interruptSensorConnections(@NotNull String reason) {
        // Whether to re-acquire is judged by whether connections existed before the release. The
        // release also drops all processors, which are rebuilt as capabilities are detected on the
        // new connections.
        Log.v(TAG, "interruptSensorConnections [" + reason + "]");
        boolean isRequested = !mSensorConnections.isEmpty();
        releaseAllSensorConnections();
        if (isRequested) {
            requestAllSensorConnections();
        }
    }

    /**
     * Passes config-type changes to every processor in registration order; the sensor-specific
     * variant below works the same way.
     */
    void onCfgChanged_StdCfgType(@NotNull StdCfgType stdCfgType) {
        for (StdProcessor processor : mProcessors) {
            processor.onCfgChanged_StdCfgType(stdCfgType);
        }
    }

    void onCfgChanged_StdSensorCfgType(@NotNull StdSensorCfgType stdCfgType) {
        for (StdProcessor processor : mProcessors) {
            processor.onCfgChanged_StdSensorCfgType(stdCfgType);
        }
    }

    /**
     * Replaces this cpSet with otherCpSet ONLY if both have a GPS cp and the GPS cps differ
     */
    void refreshCpSet(@NotNull ConnectionParamsSet otherCpSet) {
        // The swap happens under ML, while the product-type refresh and the connection restart run
        // after the lock is released, so the new connections use the new set's preferred params.
        synchronized (ML) {
            GPSConnectionParams thisGpsCp = ML.cpSet.getGpsCp();
            if (thisGpsCp == null) {
                return;
            }

            GPSConnectionParams otherGpsCp = otherCpSet.getGpsCp();
            if (otherGpsCp == null) {
                return;
            }

            if (thisGpsCp.equals(otherGpsCp)) {
                return;
            }

            Log.v(TAG, "refreshCpSet", ML.cpSet, ">>", otherCpSet);

            ML.cpSet = otherCpSet;
        }

        refreshProductType("refreshCpSet");

        interruptSensorConnections("refreshCpSet");
    }

    /**
     * Clears both the left-at-home and the not-connected counters, so getTargetState allows
     * connecting again and the health check restarts at CONNECTING.
     */
    void resetLeftAtHomeDuration() {
        Log.v(TAG, "resetLeftAtHomeDuration");
        synchronized (ML) {
            ML.leftAtHomeDurationSec = 0;
            ML.notConnectedDurationSec = 0;
        }
    }

    //
    // Private
    //

    private boolean getTargetState(boolean availableWhenOutsideWorkout, boolean connected,
                                   int leftAtHomeTimeoutSec) {
        // Order matters. No clients always means off, and a sensor that is already connected stays
        // on regardless of the other limits. Otherwise connecting needs
        // availableWhenOutsideWorkout and, with a positive timeout, a left-at-home counter that is
        // not above it: with a timeout of 300, a counter of 300 still allows connecting and 301
        // stops it.
        if (!isRequested()) {
            return false;
        } else if (connected) {
            return true;
        } else if (!availableWhenOutsideWorkout) {
            // connecting not allowed
            Log.v(TAG, "getTargetState connecting not allowed");
            return false;
        }

        synchronized (ML) {
            if (leftAtHomeTimeoutSec > 0) {
                if (ML.leftAtHomeDurationSec > leftAtHomeTimeoutSec) {
                    Log.v(TAG, "getTargetState left-at-home timeout reached");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Recomputes the type from the cpSet and the current manufacturer code. On a change it also
     * updates the log prefix and broadcasts PRODUCT_TYPE_CHANGED, all under ML; an unchanged type
     * does nothing.
     */
    private void refreshProductType(@NotNull String reason) {
        synchronized (ML) {
            ProductType oldProductType = ML.productType;
            ProductType newProductType = ML.cpSet.getProductType(getManufacturer());

            if (oldProductType == newProductType) return;

            TAG.setPrefix1(ML.cpSet.getLogPrefix());
            Log.v(TAG, "refreshProductType", oldProductType, ">>", newProductType, "[" + reason + "]");

            ML.productType = newProductType;
            Listener.notifyProductTypeChanged(getContext(), mSensorId);
        }
    }

    /**
     * Disconnects and forgets every connection, then unregisters and releases every processor,
     * including the connection processor added by the constructor, and empties the lookup. After
     * this, getProcessor returns null for every class until capabilities are detected again.
     */
    private void releaseAllSensorConnections() {
        for (SensorConnection sensorConnection : mSensorConnections) {
            Log.d(TAG, "releaseAllSensorConnections disconnect", sensorConnection);
            sensorConnection.disconnect();
        }
        mSensorConnections.clear();

        for (StdProcessor processor : mProcessors) {
            StdPreferredProcessors.get().unregister(processor);
            processor.onReleased();
        }
        mProcessors.clear();
        mProcessorLookup.clear();
    }

    private void requestAllSensorConnections() {
        // Requires that no connections are open. interruptSensorConnections releases first, and
        // updateState calls this only when the list is empty.
        Log.assertTrue(mSensorConnections.isEmpty(), "sensors must be empty");

        HardwareConnectorManager connectorManager = HardwareConnectorManager.get();
        CruxTrackCfg cruxTrackCfg = StdCfgManager.get().getCruxTrackCfg();

        Collection<ConnectionParams> preferredConnectionParams = getAllPreferredConnectionParams();
        for (ConnectionParams preferredConnectionParam : preferredConnectionParams) {
            Log.v(TAG, "requestAllSensorConnections", preferredConnectionParam);

            // With feature flag 17 on, ANT params are skipped, so an ANT-only sensor gets no
            // connections; getHealthCheckState reports ANT_NOT_SUPPORTED under the same flag.
            if (Features.isEnabled(17) &&
                    preferredConnectionParam.getNetworkType().isAnt()) {
                Log.v(TAG, "requestAllSensorConnections, ANT Stack disabled, ignoring cp",
                        preferredConnectionParam);
                continue;
            }

            SensorConnection sensorConnection =
                    connectorManager.requestSensorConnection(preferredConnectionParam,
                            cruxTrackCfg,
                            mSensorId);
            // Every connection reports into the same listener, which aggregates their states.
            sensorConnection.addListener(mSensorConnectionListener);
            mSensorConnections.add(sensorConnection);
        }
        Log.v(TAG, "requestAllSensorConnections", mSensorConnections.size());
    }

    private void updateState(boolean availableWhenOutsideWorkout, boolean connected,
                             int leftAtHomeTimeoutSec) {
        // Whether connections exist stands for the current state, so this acts only on a mismatch:
        // connections are requested when the target turns true and all are released when it turns
        // false.
        final boolean wasRequested = !mSensorConnections.isEmpty();
        final boolean isRequested = getTargetState(availableWhenOutsideWorkout,
                connected, leftAtHomeTimeoutSec);

        if (wasRequested == isRequested) return;

        if (isRequested) {

            // When the cpSet holds ANT types 11 or 12, the three related ANT params are merged
            // before connecting, so the preferred params read afterwards include them.
            ConnectionParamsSet cpSet = getConnectionParamsSet();

            // Add the ANT connection params before connecting when the cpSet contains type 11 or 12
            if (cpSet.contains(11) || cpSet.contains(12)) {
                checkMergePioneerConnectionParams(getAntId());
            }

            requestAllSensorConnections();
        } else {
            releaseAllSensorConnections();
        }
    }

    /**
     * Ranks CONNECTED 3, CONNECTING 2, DISCONNECTING 1 and DISCONNECTED 0, and returns the
     * highest. One CONNECTING and one CONNECTED connection give CONNECTED, and an empty list gives
     * DISCONNECTED.
     */
    private static SensorConnectionState resolveSensorConnectionState(@NotNull CopyOnWriteArrayList<SensorConnection> sensorConnections) {
        if (sensorConnections.isEmpty()) {
            return SensorConnectionState.DISCONNECTED;
        }

        int maxRank = 0;
        for (SensorConnection sensorConnection : sensorConnections) {
            SensorConnectionState state = sensorConnection.getConnectionState();
            switch (state) {
                case CONNECTED:
                    maxRank = Math.max(maxRank, 3);
                    break;
                case DISCONNECTED:
                    maxRank = Math.max(maxRank, 0);
                    break;
                case CONNECTING:
                    maxRank = Math.max(maxRank, 2);
                    break;
                case DISCONNECTING:
                    maxRank = Math.max(maxRank, 1);
                    break;
            }
        }

        switch (maxRank) {
            case 3:
                return SensorConnectionState.CONNECTED;
            case 2:
                return SensorConnectionState.CONNECTING;
            case 1:
                return SensorConnectionState.DISCONNECTING;
            case 0:
                return SensorConnectionState.DISCONNECTED;
            default:
                Log.assert_(maxRank);
                return SensorConnectionState.DISCONNECTED;
        }
    }

    //
    // StdPioneerPmProcessor.Parent Methods
    //

    /**
     * Merges ANT connection params of types 11, 12 and 1 for the given device number.
     *
     * @return true if any merge changed the cpSet
     */
    private boolean checkMergePioneerConnectionParams(int antDeviceId) {
        // Uses |= rather than ||, so all three merges run even after the first reports a change.
        // Each merge builds ANT params for the same device number.
        boolean mergedWithChange = merge(new ANTConnectionParams(11, antDeviceId, 0)).mergedWithChange();
        mergedWithChange |= merge(new ANTConnectionParams(12, antDeviceId, 0)).mergedWithChange();
        mergedWithChange |= merge(new ANTConnectionParams(1, antDeviceId, 0)).mergedWithChange();
        return mergedWithChange;
    }

    /**
     * A null or non-numeric model becomes -1, and a null answer from the support check counts as
     * unsupported. Connections restart only when support holds and a merge actually changed the
     * cpSet, so repeated device-info updates do not restart them again.
     */
    private void checkPedalMonitorSupport(@Nullable String manufacturername, @Nullable String modelnumber, int antSensorType) {
        int manufacturer = FitManufacturerUtils.fromString(manufacturername);
        Integer modelNo = Convert.toInt(modelnumber);
        Boolean pmSupported = CruxAntSensorTypeUtils.isPedalMonitorSetModeCmdSupported(antSensorType, manufacturer, modelNo != null ? modelNo : -1);

        if ((pmSupported != null) && pmSupported) {
            if (checkMergePioneerConnectionParams(getAntId())) {
                interruptSensorConnections("checkPedalMonitorSupport");
            }
        }
    }

    /**
     * A single listener is shared by all sensor connections and reaches back into the outer
     * sensor.
     */
    private final SensorConnection.Listener mSensorConnectionListener = new SensorConnection.Listener() {

        @Override
        public void onPreDiscoveryResultReceived(@NotNull SensorConnection sensorConnection, @NotNull ConnectionParams preDiscoveryConnectionParams) {
            // Params found before discovery completes are merged into the cpSet; the merge result
            // is only logged.
            ConnectionParamsMergeResult mergeResult = merge(preDiscoveryConnectionParams);
            Log.v(TAG, "<< SensorConnection onPreDiscoveryResultReceived", mergeResult, preDiscoveryConnectionParams);
        }

        @Override
        public void onNewCapabilityDetected(@NotNull SensorConnection sensorConnection, @NotNull CapabilityType capabilityType) {
            Log.v(TAG, "<< SensorConnection onNewCapabilityDetected", sensorConnection, capabilityType);
            // If the connection reports a type without a capability object, the event is asserted
            // and dropped, so no processor, parent call or broadcast happens. Otherwise processors
            // are built first, then the parent and the listeners are told.
            Capability capability = sensorConnection.getCurrentCapability(capabilityType);
            if (capability == null) {
                Log.assert_("onNewCapabilityDetected no cap", capabilityType);
                return;
            }

            StdSensor.this.onNewCapabilityDetected(sensorConnection, capabilityType, capability);

            getParent().onNewCapabilityDetected(StdSensor.this, capabilityType);

            Listener.notifyCapabilityTypeDetected(getContext(), mSensorId, capabilityType);
        }

        @Override
        public void onSensorConnectionStateChanged(@NotNull SensorConnection sensorConnection,
                                                   @NotNull SensorConnectionState newState) {
            Log.d(TAG, "<< SensorConnection onSensorConnectionStateChanged", sensorConnection, newState);
            // Recomputes the aggregate from all connections, not just the one that changed, and
            // stores it under ML. onConnectionStateChanged runs outside the lock, and only when
            // the aggregate differs. The inner broadcast is sent for every per-connection change,
            // even when the aggregate stays the same.
            SensorConnectionState resolvedConnectionState = resolveSensorConnectionState(mSensorConnections);
            final SensorConnectionState oldState;
            synchronized (ML) {
                oldState = ML.state;
                ML.state = resolvedConnectionState;
            }
            if (oldState != resolvedConnectionState) {
                StdSensor.this.onConnectionStateChanged(oldState, resolvedConnectionState);
            }

            Listener.notifyInnerSensorConnectionStateChanged(getContext(), mSensorId);
        }

        @Override
        public void onSensorConnectionError(@NotNull SensorConnection sensorConnection,
                                            @NotNull SensorConnectionError sensorConnectionError) {
            Log.w(TAG, "<< SensorConnection onSensorConnectionError", sensorConnection, sensorConnectionError);
            // Only TNP_CONNECTION_REFUSED is handled: the flag is set and the connections restart,
            // so the preferred params are recomputed with isBtleSearchKnown false. Other errors
            // are only logged.
            switch (sensorConnectionError) {
                case TNP_CONNECTION_REFUSED:
                    mTnpConnectionRefused = true;
                    interruptSensorConnections("TNP_CONNECTION_REFUSED");
                    break;
            }
        }

    };

}
