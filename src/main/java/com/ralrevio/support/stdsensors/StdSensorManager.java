/*
 * Keeps a map from ConnectionParamsSet to StdSensor and drives each sensor's lifecycle of
 * creation, request, release, polling and configuration updates. Sensors enter the map through
 * refreshStdSensors, which builds them from paired CP sets at onAllStarted and on some cfg
 * changes, or through registerCp, which merges a discovered CP into an existing sensor or creates
 * a new one. onPoll ticks every sensor, cfg callbacks from mStdCfgManagerListener are routed to
 * the matching sensor or StdSensorElemnt, and sensors report connection changes back through
 * mStdSensorParent. The shared state is the concurrent sensor map, the data-listener set and a
 * lock-guarded connecting flag. onStart starts the intent listeners, and onStop releases and
 * clears every sensor.
 */
package com.ralrevio.support.stdsensors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.BatteryHelper;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogTable;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceAntBikeLight;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceAntDi2;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceAntSpdCad;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceAntTyrePressure;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceBtleFootpod;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceBtleHr;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceBtlePwr;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceBtleSpd;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCoreTemp;
import com.ralrevio.connector.conn.devices.sim.SIMDevicePedMonShimano;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceRadar;
import com.ralrevio.crux.product_specific.bolt.CruxBoltTypeUtils;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileInfoV2;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileQuery;
import com.ralrevio.kotlin_common.database.entity.KCloudPlan;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.database.StdCfgCompanion;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgProfile;
import com.ralrevio.support.database.StdCfgType;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.database.StdCfgUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.elemnt.StdElemntNotification;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdprocessors.StdBoltCfgProcessor;
import com.ralrevio.support.stdprocessors.StdBoltFileProcessor;
import com.ralrevio.support.stdprocessors.StdBoltNotifProcessor;
import com.ralrevio.support.stdprocessors.StdBoltSyncProcessor;
import com.ralrevio.support.stdprocessors.StdPreferredProcessors;
import com.ralrevio.support.stdprocessors.StdProcessor;
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor;
import com.ralrevio.support.stdworkout.StdFitUtils;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps track of all known {@link StdSensor}s, keyed by their {@link ConnectionParamsSet}.
 * <p> Paired sensors are requested, all others are released. Cfg changes are forwarded to the
 * sensors, and a number of ADB test intents are handled.
 */
public class StdSensorManager extends StdManager implements StdValue.IStdValueProvider {
    /**
     * Log tag, also returned by TAG() for the StdManager base class.
     */
    private static final String TAG = "StdSensorManager";

    /**
     * Matches only connected sensors of the single rival ProductType allowed here.
     * checkRefreshWatchHrBroadcast uses it to find the devices that should receive a heart-rate
     * broadcast request.
     */
    private static final StdSensorQuery CONNECTED_RIVALS = new StdSensorQuery().allow(
            ProductType.WAHOO_ELEMNT_RIVAL).onlyConnected();

    /**
     * Matches connected sensors of any of the four computer ProductTypes allowed here.
     * checkRefreshWatchHrBroadcast sends a broadcast request only when at least one such computer
     * is connected.
     */
    private static final StdSensorQuery CONNECTED_COMPUTERS = new StdSensorQuery().allow(
            ProductType.WAHOO_ELEMNT).allow(ProductType.WAHOO_ELEMNT_BOLT).allow(ProductType.WAHOO_ELEMNT_ROAM).allow(ProductType.WAHOO_ELEMNT_ACE).onlyConnected();

    /**
     * Cached singleton. It is filled lazily by get() from StdApp, so this class never constructs
     * it directly.
     */
    private static StdSensorManager sInstance;

    /**
     * Synchronized so that concurrent first calls fetch the instance from StdApp.getManager only
     * once. Later calls return the cached reference.
     */
    public static synchronized StdSensorManager get() {
        if (sInstance == null)
            sInstance = StdApp.getManager(StdSensorManager.class);

        return sInstance;
    }

    /**
     * Constructed with the application context. Start-up work happens in onStart and onAllStarted
     * rather than here.
     */
    public StdSensorManager(Context context) {
        super(context);
    }

    /**
     * Convenience
     */
    public static abstract class StdSensorManagerDataListener {
        /**
         * Every callback has an empty body, so a subclass overrides only the kinds of data it
         * cares about. The notify* methods of the manager call these on each registered listener.
         */
        public void onInstantData(int sensorId, CruxDataType dataType, long dataTimeMs, double value) {
        }

        /**
         * Delta data carries both the sample time and the start and end of the interval the value
         * covers.
         */
        public void onDeltaData(int sensorId, CruxDataType dataType, long dataTimeMs,
                                long startTimeMs, long endtimeMs, double value) {
        }

        /**
         * Receives FIT messages fanned out by notifyStdFitMesg.
         */
        public void onStdFitMesg(StdFitUtils.StdFitMesg fitMesg) {
        }

        /**
         * Receives rate-accumulator data fanned out by notifyRateAccumData.
         */
        public void onRateAccumData(int sensorId, CruxCapability.CruxRateAccumData rateAccumData) {
        }
    }

    /**
     * Ranks a sensor for tie-breaking in getSensor(StdSensorQuery): requested and connected scores
     * 4, requested only 3, connected only 2, neither 1. For example, a requested but disconnected
     * sensor (3) beats a connected but unrequested one (2).
     */
    private static int getCompareScore(StdSensor sensor) {
        boolean requested = sensor.isRequested();
        boolean connected = sensor.isConnected();
        if (requested && connected)
            return 4;
        if (requested)
            return 3;
        if (connected)
            return 2;
        return 1;
    }

    /**
     * The backing CopyOnWriteArraySet ignores a listener that is already present, so adding the
     * same listener twice does not deliver data twice.
     */
    public void addStdSensorManagerDataListener(StdSensorManagerDataListener listener) {
        Log.v(TAG, "addStdSensorManagerDataListener", listener);
        mStdSensorManagerDataListeners.add(listener);
    }

    /**
     * If a sensor CANNOT be available then it is set to unavailable in {@link #registerCp}
     *
     * @return true if the sensor can be made available, false means set [StdSensor.setUnavailable]
     */
    public
    boolean canBeAvailable(StdSensor sensor) {
        // The decision uses only the product type and, for some types, the kinds of
        // ConnectionParams in the sensor's set. registerCp calls this after every merge or
        // creation to choose between setAvailable and setUnavailable.
        ProductType productType = sensor.getProductType();
        switch (productType) {

            // This product type is always reported unavailable, whatever connections it has.
            case ASSIOMA_PM_RIGHT:
                Log.v(TAG, "canBeAvailable product type set unavailable", sensor);
                return false;

            // For these power-meter types the ANT result is preferred when ANT is supported. A
            // sensor whose set holds only BTLE params returns false, so only the ANT-backed entry
            // stays available. When ANT is not supported the switch falls through to true.
            case POWERTAP_P1_LEFT:
            case POWERTAP_P1_RIGHT:
            case POLAR_LOOK_KEO:
            case POWERTAP_P1S:
            case VIIIIVA_4IIII_PRECISION_PM:
            case ELITE_DIRETO:
            case GENERIC_BIKE_POWER:

                if (StdDiscoveryManager.get().isAntSupported()) {
                    boolean antSensor = false;
                    // One ANTConnectionParams anywhere in the set is enough for the sensor to
                    // count as ANT; the loop stops at the first one found.
                    for (ConnectionParams connectionParams : sensor.getConnectionParamsSet()
                            .getConnectionParams()) {
                        if (connectionParams instanceof ANTConnectionParams) {
                            antSensor = true;
                            break;
                        }
                    }
                    // A sensor without any ANT connection is the BTLE result
                    if (!antSensor) {
                        Log.v(TAG,
                                "canBeAvailable hiding BTLE power meter result, we prefer ANT", sensor);
                        return false;
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    public void cleanupSensors() {
        // Drops sensors that are neither paired to any profile nor currently requested. Each
        // dropped sensor is marked unavailable before removal so it releases its availability
        // state.
        StdSensorProfileManager spm = StdSensorProfileManager.get();
        Log.v(TAG, "cleanupSensors");

        // An explicit iterator is used so entries can be removed while looping. ConcurrentHashMap
        // iterators also tolerate changes from other threads without throwing.
        Iterator<Map.Entry<ConnectionParamsSet, StdSensor>> itrSensors = mSensors.entrySet()
                .iterator();

        while (itrSensors.hasNext()) {
            Map.Entry<ConnectionParamsSet, StdSensor> entry = itrSensors.next();
            StdSensor sensor = entry.getValue();

            if (spm.isPairedToAny(sensor)) {
                // keep
                Log.v(TAG, "cleanupSensors keeping paired", sensor);
            } else if (sensor.isRequested()) {
                // keep
                Log.v(TAG, "cleanupSensors keeping requested", sensor);
            } else {
                Log.v(TAG, "cleanupSensors removing unpaired/unrequested", sensor);
                sensor.setUnavailable(null);
                itrSensors.remove();
            }
        }
    }

    /**
     * Returns the highest priority ELEMNT with an appToken of {@param appToken}
     */
    public
    StdSensorElemnt getElemnt(String appToken) {
        // getSensor(StdSensorQuery) chooses among several matches by request and connection state,
        // and cast narrows the result to StdSensorElemnt.
        return StdSensorElemnt.cast(getSensor(new StdSensorQuery().appTokenEquals(appToken)));
    }

    public
    StdSensorElemnt getElemnt(String appToken, boolean onlyIfConnected) {
        // Same lookup as the single-argument form. When onlyIfConnected is true, disconnected
        // sensors are filtered out before any tie-breaking.
        StdSensorQuery query = new StdSensorQuery().appTokenEquals(appToken);
        if (onlyIfConnected)
            query.onlyConnected();
        return StdSensorElemnt.cast(getSensor(query));
    }

    /**
     * Returns the ELEMNT with the sensor id of {@param sensorId}
     */
    public
    StdSensorElemnt getElemnt(int sensorId, boolean onlyIfConnected) {
        // Delegates the id lookup and connection check to getSensor(int, boolean), then narrows
        // the result with cast.
        return StdSensorElemnt.cast(getSensor(sensorId, onlyIfConnected));
    }

    /**
     * Returns the ELEMNT with the sensor id of {@param sensorId}
     */
    public
    StdSensorElemnt getElemnt(int sensorId) {
        // The id lookup is a linear scan of the sensor map.
        return StdSensorElemnt.cast(getSensor(sensorId));
    }

    /**
     * Returns the requested ELEMNT with the FullBTLEName of {@param fullBtleName}
     */
    public StdSensorElemnt getElemntWithFullBtleName(String fullBtleName,
                                                     boolean onlyIfConnected) {
        // Only requested elemnts match, so an unpaired elemnt that happens to have the same full
        // BTLE name is skipped. The first match in map iteration order is returned.
        for (StdSensorElemnt elemnt : getElemnts(onlyIfConnected)) {
            if (elemnt.isRequested() && elemnt.getFullBtleName().equals(fullBtleName))
                return elemnt;
        }

        return null;
    }

    public
    Collection<StdSensorElemnt> getElemnts() {
        // Passes every known sensor to cast, which yields the StdSensorElemnt entries.
        return StdSensorElemnt.cast(getSensors());
    }

    public
    Collection<StdSensorElemnt> getElemnts(StdSensorQuery query) {
        // Filters by the query first, then narrows the result to StdSensorElemnt.
        return StdSensorElemnt.cast(getSensors(query));
    }

    public
    Collection<StdSensorElemnt> getElemnts(boolean onlyIfConnected) {
        // With onlyIfConnected false every sensor is considered; with true only connected ones
        // are.
        return StdSensorElemnt.cast(getSensors(onlyIfConnected));
    }

    /**
     * Builds one entry per full BTLE name by combining requested elemnts with pending
     * StdSensorFinder queries, then sorts the entries in ascending getSortScore order.
     */
    @SuppressWarnings("Convert2Diamond")
    public
    Array<StdSensorPairedElemnt> getPairedElemnts() {
        // Keyed by full BTLE name, so two requested elemnts with the same name collapse into one
        // entry and the one iterated last wins.
        Map<String, StdSensorPairedElemnt> map = new HashMap<String, StdSensorPairedElemnt>();

        // All elemnts are scanned, connected or not, because pairing rather than connection
        // decides inclusion.
        for (StdSensorElemnt elemnt : getElemnts(false)) {
            if (elemnt.isRequested())
                map.put(elemnt.getFullBtleName(), new StdSensorPairedElemnt(elemnt));
        }

        // Merge in elemnts matching pending queries
        for (StdSensorFinderQuery query : StdSensorFinder.get().getQueries()) {
            // A finder query is keyed by its nameEquals value. If a requested elemnt already has
            // that name, the entry is rebuilt to hold both the query and the elemnt; otherwise it
            // holds the query alone.
            String nameEquals = query.getQuery().getNameEquals();

            StdSensorPairedElemnt paired = map.get(nameEquals);
            if (paired != null) {
                paired = new StdSensorPairedElemnt(query, paired.getElemnt());
            } else {
                paired = new StdSensorPairedElemnt(query, null);
            }
            map.put(nameEquals, paired);
        }

        Array<StdSensorPairedElemnt> array = new Array<StdSensorPairedElemnt>(map.values());
        // The comparator subtracts scores, so lower getSortScore values come first.
        Collections.sort(array, new Comparator<StdSensorPairedElemnt>() {
            @Override
            public int compare(StdSensorPairedElemnt p1, StdSensorPairedElemnt p2) {
                return p1.getSortScore() - p2.getSortScore();
            }
        });

        return array;
    }

    /**
     * Returns first available processor of {@param processorClass} from a connected sensor
     */
    @SuppressWarnings("WeakerAccess")
    public
    <T extends StdProcessor> T getProcessor(Class<T> processorClass) {
        // Only connected sensors are searched. The first processor found in map iteration order is
        // returned, cast to the requested class.
        for (StdSensor sensor : mSensors.values()) {
            if (sensor.isConnected()) {
                StdProcessor processor = sensor.getProcessor(processorClass);
                if (processor != null)
                    return processorClass.cast(processor);
            }
        }

        return null;
    }

    /**
     * Returns the StdSensor (of any type) with the BtAddress of {@param bluetoothSensor}
     */
    public
    StdSensor getSensor(BluetoothDevice bluetoothSensor) {
        // Matches when the sensor's CP set contains the device's Bluetooth address, so a sensor
        // that also has other connection kinds is still found.
        for (StdSensor sensor : getSensors()) {
            if (sensor.getConnectionParamsSet().containsBtAddress(
                    bluetoothSensor.getBtAddress()))
                return sensor;
        }

        return null;
    }

    /**
     * Returns the StdSensor (of any type) with the {@param cpSet}
     */
    public
    StdSensor getSensor(ConnectionParamsSet cpSet) {
        // Direct map lookup; this relies on ConnectionParamsSet equality and hashing, unlike the
        // scanning overloads.
        return mSensors.get(cpSet);
    }

    /**
     * Returns the StdSensor (of any type) matching the {@param cp}
     */
    public
    StdSensor getSensor(ConnectionParams cp) {
        // Scans for the first sensor whose set contains this CP. The result depends on
        // StdSensor.contains rather than on set equality.
        for (StdSensor sensor : mSensors.values()) {
            if (sensor.contains(cp))
                return sensor;
        }

        return null;
    }

    /**
     * Returns the StdSensor (of any type) with the appToken of {@param appToken}
     */
    public
    StdSensor getSensor(String appToken) {
        // Used by unregisterCp. It returns the first sensor whose contains(appToken) check passes.
        for (StdSensor sensor : mSensors.values()) {
            if (sensor.contains(appToken))
                return sensor;
        }

        return null;
    }

    /**
     * Returns the sensor with the sensor id of {@param sensorId}
     */
    public
    StdSensor getSensor(int sensorId, boolean onlyIfConnected) {
        // Delegates the lookup to getSensor(int), then applies the optional connected filter.
        StdSensor sensor = getSensor(sensorId);

        if (sensor == null)
            return null;
        if (onlyIfConnected && !sensor.isConnected())
            return null;

        return sensor;
    }

    /**
     * Returns the sensor with the sensor id of {@param sensorId}
     */
    public
    StdSensor getSensor(int sensorId) {
        for (StdSensor sensor : mSensors.values()) {
            if (sensor.getSensorId() == sensorId)
                return sensor;
        }

        return null;
    }

    public
    StdSensor getSensor(StdSensorQuery query) {
        // With zero or one match this returns sensors.getFirst(); the scoring below runs only when
        // several sensors match.
        Array<StdSensor> sensors = getSensors(query);

        if (sensors.size() <= 1)
            return sensors.getFirst();

        Log.w(TAG, "getSensor multiple sensors matched query", query);

        // More than one sensor matches this query

        // favour requested and connected sensors
        StdSensor winner = sensors.getFirst();

        // A later sensor replaces the winner only on a strictly higher score, so among equal
        // scores the earliest in iteration order wins. For example, with scores 2, 4, 4 the first
        // sensor scoring 4 is returned.
        for (StdSensor sensor : sensors) {
            Log.w(TAG, "getSensor checking", sensor);
            int sensorScore = getCompareScore(sensor);
            int winnerScore = getCompareScore(winner);
            if (sensorScore > winnerScore) {
                winner = sensor;
            }
        }

        Log.w(TAG, "getSensor winner", winner);
        
        return winner;
    }

    public
    Collection<StdSensor> getSensors(boolean onlyConnected) {
        // An empty StdSensorQuery is used when onlyConnected is false, so the result is then all
        // sensors that pass the default query.
        StdSensorQuery query = new StdSensorQuery();
        if (onlyConnected)
            query.onlyConnected();

        return getSensors(query);
    }

    public
    Collection<StdSensor> getSensors() {
        // Returns the map's live values view rather than a copy, so later registrations and
        // removals show up in it.
        return mSensors.values();
    }

    /**
     * @return all sensors passing {@param query}.
     */
    public
    Array<StdSensor> getSensors(StdSensorQuery query) {
        // Builds a fresh Array in map iteration order, so callers may change it without affecting
        // the map.
        Array<StdSensor> list = new Array<StdSensor>();

        for (StdSensor sensor : getSensors()) {
            if (query.passes(sensor))
                list.add(sensor);
        }

        return list;
    }

    /**
     * @return all sensors passing any of {@param queries}, each sensor will only be returned once.
     */
    public
    Array<StdSensor> getSensors(List<StdSensorQuery> queries) {
        // A sensor that passes several queries is added only once, because of the contains check.
        // The cost grows with sensors times queries, plus the linear contains test.
        Array<StdSensor> list = new Array<StdSensor>();
        for (StdSensor sensor : getSensors()) {
            for (StdSensorQuery query : queries) {
                if (query.passes(sensor)) {
                    if (!list.contains(sensor)) {
                        list.add(sensor);
                    }
                }
            }
        }
        return list;
    }

    /**
     * @return the value from the preferred processor for the data type of {@param defn}, or a
     * not-sourced value if there is none
     */
    @SuppressWarnings("WeakerAccess")
    @Override
    public StdValue getValue(CruxDefn defn) {
        // Only the preferred processor for the data type of defn is consulted.
        CruxDataType dataType = defn.getCruxDataType();
        StdProcessor processor = StdPreferredProcessors.get().getPreferred(dataType);
        // A missing processor or a null value from it both become StdValue.NotSourced, so callers
        // never receive null from this method.
        if (processor == null)
            return StdValue.NotSourced(defn);

        StdValue value = processor.getValue(defn);
        if (value == null)
            return StdValue.NotSourced(defn);
        else
            return value;
    }

    /**
     * Scans the merged result of getPairedElemnts, so an entry that comes only from a pending
     * finder query is checked as well.
     */
    public boolean hasPairedWatch() {
        for (StdSensorPairedElemnt elemnt : getPairedElemnts()) {
            if (CruxBoltTypeUtils.isWatch(elemnt.getCruxBoltType()))
                return true;
        }

        return false;
    }

    /**
     * Delegates to StdCfgProfile.isOutdoor with both arguments null.
     */
    public boolean isOutdoorMode() {
        return StdCfgProfile.isOutdoor(null, null);
    }

    // ===============================================================================================

    public void notifyDeltaData(int sensorId, CruxDataType dataType,
                                long dataTimeMs, long startTimeMs, long endtimeMs, double data) {
        // The CopyOnWriteArraySet iterates over a snapshot, so a listener may add or remove
        // listeners from inside its callback without disturbing this loop.
        for (StdSensorManagerDataListener l : mStdSensorManagerDataListeners) {
            l.onDeltaData(sensorId, dataType, dataTimeMs, startTimeMs, endtimeMs, data);
        }
    }

    /**
     * Instant-data fan-out; every registered listener receives each sample in turn on the calling
     * thread.
     */
    public void notifyInstantData(int sensorId, CruxDataType dataType,
                                  long timeMs, double data) {
        for (StdSensorManagerDataListener l : mStdSensorManagerDataListeners) {
            l.onInstantData(sensorId, dataType, timeMs, data);
        }
    }

    /**
     * Rate-accumulator fan-out to every registered listener.
     */
    public void notifyRateAccumData(int sensorId, CruxCapability.CruxRateAccumData rateAccumData) {
        for (StdSensorManagerDataListener l : mStdSensorManagerDataListeners) {
            l.onRateAccumData(sensorId, rateAccumData);
        }
    }

    /**
     * FIT-message fan-out to every registered listener.
     */
    public void notifyStdFitMesg(StdFitUtils.StdFitMesg mesg) {
        for (StdSensorManagerDataListener l : mStdSensorManagerDataListeners) {
            l.onStdFitMesg(mesg);
        }
    }

    /**
     * The first sensor refresh waits until every manager has started, because refreshStdSensors
     * reads StdSensorProfileManager and StdSensorCfgManager.
     */
    @Override
    public void onAllStarted() {
        refreshStdSensors("init");
    }

    /**
     * Ticks before 5 return right after the base-class poll, so sensors are not polled during the
     * first five ticks.
     */
    @Override
    public void onPoll(long tick) {
        super.onPoll(tick);

        if (tick < 5L)
            return;

        final boolean connectingAllowed;

        // The flag is read once under the lock, so every sensor in this pass sees the same value
        // even if setConnectingAllowed runs meanwhile.
        synchronized (lock) {
            connectingAllowed = lock.connectingAllowed;
        }

        // The timeout and workout state are fetched once per tick and shared by every sensor's
        // onPoll.
        final int leftAtHomeTimeoutSec = StdSensorCfgManager.get().getLeftAtHomeTimeoutSec();
        final Boolean isInWorkoutState = StdSessionManager.get().getWorkoutState();

        final long profDuration = TimePeriod.upTimeMs();
        for (StdSensor sensor : mSensors.values()) {
            HardwareConnectorTypes.SensorType sensorType = sensor.getSensorType();

            // Each sensor starts as allowed to connect; only sensor types outside the exempt four
            // take the global flag.
            boolean connectingAllSensorAllowed = true;

            // GPS, BAROM, TEMP and ELEMNT sensors are always allowed to connect
            if (sensorType != HardwareConnectorTypes.SensorType.GPS
                    && sensorType != HardwareConnectorTypes.SensorType.BAROM
                    && sensorType != HardwareConnectorTypes.SensorType.TEMP
                    && sensorType != HardwareConnectorTypes.SensorType.ELEMNT) {
                connectingAllSensorAllowed = connectingAllowed;
            }

            // Each sensor's onPoll is timed with Log.lag, and so is the whole loop.
            final long sensorProf = TimePeriod.upTimeMs();

            sensor.onPoll(tick, isInWorkoutState, connectingAllSensorAllowed, leftAtHomeTimeoutSec);

            Log.lag(TAG, "onPoll-" + sensor, sensorProf);
        }

        Log.lag(TAG, "onPoll-all", profDuration);

        // Every tenth tick logs the sensor table. Every twentieth tick also pushes the phone
        // battery level, so tick 20 does both and tick 30 only logs.
        if (tick % 10 == 0L) {
            logList();
        }

        if (tick % 20L == 0L) {
            setPhoneBatteryPercent();
        }
    }

    /**
     * Registers a CP.  Merged into an existing sensor if possible, otherwise
     * a new sensor is created.
     * @param cp  the new CP
     * @return  the sensor this CP was merged into or created for.
     */
    public StdSensor registerCp(ConnectionParams cp) {
        // The CP id is used as the app token for the availability call.
        String appToken = cp.getId();
        // First try and merge this CP with an already available one
        for (StdSensor sensor : mSensors.values()) {
            // The first sensor that accepts the merge takes the CP; later sensors are not tried.
            // Availability is recomputed because the merge may have changed the sensor's
            // connection kinds.
            if (sensor.merge(cp).merged()) {
                Log.v(TAG, "registerCp MERGED", sensor, "accepted", cp);

                if (canBeAvailable(sensor)) {
                    sensor.setAvailable(appToken);
                } else {
                    sensor.setUnavailable(appToken);
                }

                return sensor;
            }
        }

        // Not merged with anything - create a new one
        ConnectionParamsSet cpSet = new ConnectionParamsSet(cp);

        int sensorId = StdSensorProfileManager.get().saveCpSet(cpSet);

        // createStdSensor chooses StdSensorElemnt or plain StdSensor from the set's product type.
        StdSensor sensor = createStdSensor(sensorId, cpSet, mStdSensorParent);

        if (canBeAvailable(sensor)) {
            sensor.setAvailable(appToken);
        } else {
            sensor.setUnavailable(appToken);
        }

        // The sensor is stored only after its availability is set. A newly registered sensor is
        // not requested here; requesting is left to refreshStdSensors, which releases sensors
        // outside the active paired sets.
        mSensors.put(cpSet, sensor);

        Log.d(TAG, "registerCp NEW", sensor, "created from", cp);

        return sensor;
    }

    public void removeStdSensorManagerDataListener(StdSensorManagerDataListener listener) {
        Log.v(TAG, "removeStdSensorManagerDataListener", listener);
        // Removing a listener that is not present has no effect.
        mStdSensorManagerDataListeners.remove(listener);
    }

    /**
     * Resets the left-at-home duration of every sensor.
     */
    public void resetLeftAtHomeDuration() {
        Log.d(TAG, "resetLeftAtHomeDuration");
        // Forwarded to every sensor in the map, connected or not.
        for (StdSensor sensor : mSensors.values()) {
            sensor.resetLeftAtHomeDuration();
        }
    }

    public void sendGetAllRssi() {
        // Asks every sensor in the map for an RSSI reading.
        for (StdSensor sensor : mSensors.values()) {
            sensor.sendGetRssi();
        }
    }

    public void sendLiveTrackIssue(String appToken) {
        // Only a connected elemnt with this app token qualifies. Without one, or without a
        // StdBoltNotifProcessor on it, the call just logs and returns.
        StdSensorElemnt elemnt = getElemnt(appToken, true);
        if (elemnt == null) {
            Log.v(TAG, "sendLiveTrackIssue no elemnt", appToken);
            return;
        }

        StdBoltNotifProcessor processor = elemnt.getProcessor(StdBoltNotifProcessor.class);
        if (processor == null) {
            Log.v(TAG, "sendLiveTrackIssue no processor", elemnt);
            return;
        }

        processor.sendLiveTrackIssue();
    }

    public boolean sendOrPendSelectPlan(KCloudPlan.KPlanId planId) {
        // The provider code, provider id and FIT app id form both the log tag and the arguments of
        // the pending-selection fallback.
        int providerTypeInt = planId.getProviderType().getCode();
        String providerId = planId.getProviderId();
        long fitAppClId = planId.getFitAppClId();

        String tag = "[" + providerTypeInt + ":" + providerId + ":" + fitAppClId + "]";

        Log.v(TAG, "[PLANS] sendOrPendSelectPlan", tag);

        int numSent = 0;
        // Sends the selection to every connected elemnt that has a StdBoltCfgProcessor; a return
        // value of 0 or more counts as sent.
        for (StdSensorElemnt elemnt : getElemnts(true)) {
            StdBoltCfgProcessor processor = elemnt.getProcessor(StdBoltCfgProcessor.class);
            if (processor == null)
                continue;

            boolean sendSuccess = processor.sendSelectPlan(planId) >= 0;

            Log.v(TAG, "[PLANS] sendOrPendSelectPlan", tag, elemnt, ToString.ok(sendSuccess));

            if (sendSuccess)
                numSent++;
        }

        // One successful send is enough to return true. Only when none succeeds is the plan stored
        // as pending in the track cfg, and that call's result is returned instead.
        if (numSent > 0)
            return true;

        Log.v(TAG, "[PLANS] sendOrPendSelectPlan no ELEMNT, call setPendingPlanSelect", tag);

        return StdCfgManager.get().getCruxTrackCfg().setPendingPlanSelect(
                providerTypeInt, providerId, fitAppClId);
    }

    public boolean sendOrPendSelectRoute(KCloudRoute.KRouteId routeId, boolean reverse) {
        // Uses the integer form of the FIT app id. The reverse flag is carried into both the send
        // and the pending record.
        int providerTypeInt = routeId.getProviderType().getCode();
        String providerId = routeId.getProviderId();
        int cloudRouteId = routeId.getFitAppClIdInt();
        String tag = "[" + providerTypeInt + ":" + providerId + ":" + cloudRouteId + (reverse ? " reverse" : "") + "]";

        Log.v(TAG, "[ROUTES] sendOrPendSelectRoute", tag);

        int numSent = 0;
        // Same pattern as plan selection: send to every connected elemnt, count sends that return
        // 0 or more, and fall back to a pending route selection when the count stays zero.
        for (StdSensorElemnt elemnt : getElemnts(true)) {
            StdBoltCfgProcessor processor = elemnt.getProcessor(StdBoltCfgProcessor.class);
            if (processor == null)
                continue;

            boolean sendSuccess = processor.sendSelectRoute(providerTypeInt, providerId,
                    cloudRouteId, reverse) >= 0;

            Log.v(TAG, "[ROUTES] sendOrPendSelectRoute", tag, elemnt, ToString.ok(sendSuccess));

            if (sendSuccess)
                numSent++;
        }

        // For example, with two connected elemnts where one send returns -1 and the other 0,
        // numSent is 1, so this returns true and nothing is stored as pending.
        if (numSent > 0)
            return true;

        Log.v(TAG, "[ROUTES] sendOrPendSelectRoute no ELEMNT, call setPendingRouteSelect", tag);

        return StdCfgManager.get().getCruxTrackCfg().setPendingRouteSelect(providerTypeInt,
                providerId, cloudRouteId, reverse);
    }

    public boolean sendOrPendSelectRouteToLocation(double latDeg, double lngDeg) {
        // The log tag holds the raw latitude and longitude in degrees.
        String tag = "[" + latDeg + ":" + lngDeg + "]";

        Log.v(TAG, "[ROUTES] sendOrPendSelectRouteToLocation", tag);

        int numSent = 0;
        // Same send-or-pend pattern as the other selections, using latitude and longitude instead
        // of a cloud id.
        for (StdSensorElemnt elemnt : getElemnts(true)) {
            StdBoltCfgProcessor processor = elemnt.getProcessor(StdBoltCfgProcessor.class);
            if (processor == null)
                continue;

            boolean sendSuccess = processor.sendSelectRouteToLocation(latDeg, lngDeg) >= 0;

            Log.v(TAG, "[ROUTES] sendOrPendSelectRouteToLocation", tag, elemnt, ToString.ok(sendSuccess));

            if (sendSuccess)
                numSent++;
        }

        if (numSent > 0)
            return true;

        Log.v(TAG, "[ROUTES] sendOrPendSelectRouteToLocation no ELEMNT, call setPendingRouteSelectToLocation", tag);

        // Reached only when no connected elemnt accepted the request; the location is kept as a
        // pending route selection.
        return StdCfgManager.get().getCruxTrackCfg().setPendingRouteSelectToLocation(latDeg, lngDeg);
    }

    /**
     * Sets every known sensor to unavailable.
     */
    public void setAllUnavailable() {
        Log.d(TAG, "setAllUnavailable");
        // Passing null for the app token applies the change to the whole sensor rather than to one
        // token. Sensors stay in the map.
        for (StdSensor sensor : mSensors.values()) {
            sensor.setUnavailable(null);
        }
    }

    /**
     * Sets whether sensors (other than GPS, BAROM, TEMP and ELEMNT) are allowed to connect
     * during {@link #onPoll(long)}.
     */
    public void setConnectingAllowed(boolean allowed) {
        // Held under the same lock onPoll reads from, so each poll sees a consistent value. It
        // writes only when the value changes, which keeps the log to real transitions.
        synchronized (lock) {
            if (lock.connectingAllowed != allowed) {
                Log.d(TAG, "setScanAllowed", allowed);
                lock.connectingAllowed = allowed;
            }
        }
    }

    @Override
    public void toJson(JsonWriter writer, boolean isFull) throws IOException {
        // The base-class fields are written first, then one object per sensor under "sensors".
        // GET_STATE uses this to dump state.
        super.toJson(writer, isFull);
        writer.putArrayOfObjects("sensors", getSensors(), isFull);
    }

    @Override
    public String toString() {
        // Reports only the number of sensors in the map.
        synchronized (lock) {
            return "StdSensorManager [" + mSensors.size() + "]";
        }
    }

    /**
     * Unregisters the CP with an appToken of {@param appToken}
     */
    public void unregisterCp(String appToken) {
        // Only the availability of this token is dropped; the sensor stays in the map.
        StdSensor sensor = getSensor(appToken);
        if (sensor == null) {
            Log.e(TAG, "unregisterCp not found", appToken);
            return;
        }

        Log.d(TAG, "unregisterCp", sensor);
        sensor.setUnavailable(appToken);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Sensor registry keyed by CP set. A ConcurrentHashMap allows polling, cfg callbacks and
     * intent handlers to iterate while registrations add entries.
     */
    private final ConcurrentHashMap<ConnectionParamsSet, StdSensor> mSensors = new ConcurrentHashMap<ConnectionParamsSet, StdSensor>();

    protected void checkRefreshWatchHrBroadcast(String caller) {
        Log.d(TAG, "checkRefreshWatchHrBroadcast [" + caller + "]");

        // A disabled user setting stops the check before any sensor lookup.
        if (!StdCfgUser.isAutoRivalDataBroadcastEnabled()) {
            Log.d(TAG, "checkRefreshWatchHrBroadcast AutoRivalDataBroadcast disabled");
            return;
        }

        // A request is sent only when at least one rival and at least one computer are both
        // connected.
        Collection<StdSensor> rivals = getSensors(CONNECTED_RIVALS);

        if (rivals.isEmpty() || getSensors(CONNECTED_COMPUTERS).isEmpty())
            return;

        for (StdSensor rival : rivals) {

            StdRemoteSensorProcessor processor = rival.getProcessor(StdRemoteSensorProcessor.class);
            if (processor != null) {
                Log.d(TAG, "checkRefreshWatchHrBroadcast sending HR request", rival);
                // Sent to each connected rival that has a StdRemoteSensorProcessor; rivals without
                // one are skipped.
                processor.sendBroadcastRequest(1, true);
            }
        }
    }

    /**
     * The product type of the set decides the class. The tag string passed to each constructor
     * names the class that was chosen.
     */
    protected StdSensor createStdSensor(int sensorId, ConnectionParamsSet cpSet, StdSensor.Parent parent) {
        if (cpSet.getProductType().isElemnt()) {
            return new StdSensorElemnt(sensorId, cpSet, parent, "StdSensorElemnt");
        }

        return new StdSensor(sensorId, cpSet, parent, "StdSensor");
    }

    /**
     * @see {@link StdManager#getSystemInfoReport(StringBuilder)}
     */
    @Override
    protected void getSystemInfoReport(StringBuilder sb) {
        // Writes a CSV block with one line per sensor, in map iteration order.
        sb.append("\n= StdSensorManager =\n");
        sb.append("ProductType,FirmwareVersion,IsRequested,ConnectedSec\n");
        Collection<StdSensor> sensors = StdSensorManager.get().getSensors();
        for (StdSensor sensor : sensors) {
            sb.append(sensor.getProductType()).append(",");
            sb.append(sensor.getFwuStatus().getFwuVersionCurrent()).append(",");
            sb.append(sensor.isRequested()).append(",");
            sb.append("\n");
        }
    }

    /**
     * A null token means the cfg is not tied to one device, so it is ignored. Otherwise only a
     * connected elemnt with this token receives it.
     */
    protected void onCfgChanged_BBoltCfg(String appToken, int sensorId, BoltCfg.BBoltCfg cfg, String ctx) {
        if (appToken == null)
            return;

        StdSensorElemnt elemnt = getElemnt(appToken, true);
        if (elemnt == null) {
            Log.e(TAG, "onCfgChanged_BBoltCfg no elemnt", appToken);
            return;
        }

        elemnt.onCfgChanged_BBoltCfg(sensorId, cfg, ctx);
    }

    protected void onCfgChanged_BCompCfg(BoltCfg.BCompCfg cfg, String ctx) {
        // Computer-wide cfg goes to every connected elemnt before the switch below runs any extra
        // handling.
        for (StdSensorElemnt elemnt : getElemnts()) {
            if (elemnt.isConnected())
                elemnt.onCfgChanged_BCompCfg(cfg, ctx);
        }

        switch (cfg) {

            // The broadcast is checked again because the user setting may have just changed.
            case AUTO_RIVAL_DATA_BROADCAST:
                checkRefreshWatchHrBroadcast("onCfgChanged_BCompCfg");
                break;

            // A change of cloud user id deletes the cfg syncer folder asynchronously, so the next
            // sync starts from an empty folder.
            case CLOUD_USER_ID:
                Log.v(TAG, "onCfgChanged_BCompCfg CLOUD_USER_ID deleting sync folder");
                FileHelper.deleteFolderAsync(
                        StdFileManager.get().getCruxBoltCfgSyncerFolder(), false, null);
                break;

            default:
                //ignore
                break;

        }
    }

    protected void onCfgChanged_BSensorCfg(String appToken, int sensorId, BoltCfg.BSensorCfg cfg,
                                           String ctx) {
        // Like onCfgChanged_BBoltCfg, this needs a non-null token and a connected elemnt holding
        // it; a miss is only logged.
        if (appToken == null)
            return;

        StdSensorElemnt elemnt = getElemnt(appToken, true);
        if (elemnt == null) {
            Log.d(TAG, "onCfgChanged_BSensorCfg no elemnt", appToken);
            return;
        }

        elemnt.onCfgChanged_BSensorCfg(sensorId, cfg, ctx);
    }

    /**
     * Called when a cfg changes.
     */
    protected void onCfgChanged_StdCfgType(String appToken, int sensorId, StdCfgType cfg,
                                           String ctx) {
        // Only cfg changes with a null app token are handled; device-specific changes return here.
        if (appToken != null)
            return;

        switch (cfg) {

            // A workout-type or profile change can change which CP sets are active, so the sensors
            // are refreshed before the cfg is forwarded.
            case WORKOUT_TYPE:
            case PROFILE_ID:
                Log.v(TAG, "<< CFG", StdCfgUtils.getStr(appToken, sensorId, cfg, ctx));
                refreshStdSensors("onCfgChanged_StdCfgType-" + cfg);
                break;

            default:
                break;
        }

        // After any refresh, every sensor, including ones just created, receives the cfg change.
        for (StdSensor sensor : getSensors())
            sensor.onCfgChanged_StdCfgType(cfg);
    }

    protected void onCfgChanged_StdSensorCfgType(String appToken, int sensorId,
                                                 StdSensorCfgType cfg, String ctx) {
        // The change is routed by sensor id alone; an unknown id is logged as an error and
        // dropped.
        StdSensor sensor = getSensor(sensorId);
        if (sensor == null) {
            Log.e(TAG, "onCfgChanged_StdSensorCfgType no sensor", sensorId);
            return;
        }

        sensor.onCfgChanged_StdSensorCfgType(cfg);
    }

    /**
     * @param oldState the old state.
     * @param newState the new state.
     */
    protected void onConnectionStateChanged(StdSensor sensor,
                                            HardwareConnectorEnums.SensorConnectionState oldState,
                                            HardwareConnectorEnums.SensorConnectionState newState) {
        // Called through mStdSensorParent. Nothing happens unless the new state counts as
        // connected.
        Log.d(TAG, "onConnectionStateChanged", sensor, oldState, ">>", newState);

        if (newState.isConnected()) {
            // Runs first so that an older elemnt with the same app token is unpaired as soon as
            // this one connects.
            checkUnpairOtherElemntWithSameAppToken(sensor);

            // Only an elemnt connection triggers a new heart-rate broadcast check.
            if (StdSensorElemnt.cast(sensor) != null) {
                checkRefreshWatchHrBroadcast("onConnectionStateChanged");
            }
        }
    }

    /**
     * Receives cfg-change callbacks from StdCfgManager and forwards each kind to the matching
     * onCfgChanged_* method. It is started in onStart and stopped in onStop.
     */
    private final LocalIntentListener mStdCfgManagerListener = new StdCfgManager.Listener() {

        @Override
        protected void onBoltCfgChanged(String appToken, int sensorId, BoltCfg.BBoltCfg cfg,
                                        String ctx) {
            // Device cfg change; routed to onCfgChanged_BBoltCfg, which needs a connected elemnt.
            Log.v(TAG, "<< CFG onBoltCfgChanged", StdCfgUtils.getStr(appToken, sensorId, cfg, ctx));
            StdSensorManager.this.onCfgChanged_BBoltCfg(appToken, sensorId, cfg, ctx);
        }

        @Override
        protected void onCfgChanged(String appToken, int sensorId, StdCfgType cfg,
                                    String ctx) {
            // Generic cfg change; onCfgChanged_StdCfgType handles only ones with a null token.
            Log.v(TAG, "<< CFG onCfgChanged", StdCfgUtils.getStr(appToken, sensorId, cfg, ctx));
            StdSensorManager.this.onCfgChanged_StdCfgType(appToken, sensorId, cfg, ctx);
        }

        @Override
        protected void onCompCfgChanged(BoltCfg.BCompCfg cfg, String ctx) {
            // Computer-wide cfg change with no token or sensor id.
            Log.v(TAG, "<< CFG onCompCfgChanged", StdCfgUtils.getStr(cfg, ctx));
            StdSensorManager.this.onCfgChanged_BCompCfg(cfg, ctx);
        }

        @Override
        protected void onSensorCfgChanged(String appToken, int sensorId,
                                          StdSensorCfgType cfg, String ctx) {
            // Per-sensor cfg routed by sensor id through onCfgChanged_StdSensorCfgType.
            Log.v(TAG, "<< CFG onSensorCfgChanged", StdCfgUtils.getStr(appToken, sensorId, cfg, ctx));
            StdSensorManager.this.onCfgChanged_StdSensorCfgType(appToken, sensorId, cfg, ctx);
        }

        @Override
        protected void onSensorCfgChanged(String appToken, int sensorId, BoltCfg.BSensorCfg cfg,
                                          String ctx) {
            // Sensor cfg in its device form, routed by app token through onCfgChanged_BSensorCfg.
            Log.v(TAG, "<< CFG onSensorCfgChanged", StdCfgUtils.getStr(appToken, sensorId, cfg, ctx));
            StdSensorManager.this.onCfgChanged_BSensorCfg(appToken, sensorId, cfg, ctx);
        }

    };

    /**
     * Callback object passed to every StdSensor built by createStdSensor. It lets a sensor reach
     * the context, workout state and post queue, and report events back to this manager.
     */
    private final StdSensor.Parent mStdSensorParent = new StdSensor.Parent() {

        @Override
        public Context getContext() {
            return StdSensorManager.this.getContext();
        }

        @Override
        public Boolean getWorkoutState() {
            // Sensors read the workout state from StdSessionManager through this call.
            return StdSessionManager.get().getWorkoutState();
        }

        @Override
        public void onConnectionStateChanged(StdSensor sensor,
                                             HardwareConnectorEnums.SensorConnectionState oldState,
                                             HardwareConnectorEnums.SensorConnectionState newState) {
            Log.v(TAG, "<< StdSensor onConnectionStateChanged", sensor, oldState, ">>", newState);
            StdSensorManager.this.onConnectionStateChanged(sensor, oldState, newState);
        }

        @Override
        public void onNewCapabilityDetected(StdSensor sensor,
                                            Capability.CapabilityType capabilityType) {
            // Only a BoltSensor capability on an elemnt whose product type is a watch prompts a
            // new broadcast check.
            if (capabilityType == Capability.CapabilityType.BoltSensor) {
                StdSensorElemnt elemnt = StdSensorElemnt.cast(sensor);
                if (elemnt != null) {
                    if (elemnt.getProductType().isElemntWatch()) {
                        checkRefreshWatchHrBroadcast("onCapabilityDetected");
                    }
                }
            }
        }

        @Override
        public void post(StdManager.StdRunnable<?> runnable) {
            // Lets sensors post work onto this manager's own queue.
            StdSensorManager.this.post(runnable);
        }
    };

    /**
     * Applies only to StdSensorElemnt sensors. Every other elemnt with the same app token but a
     * different sensor id is unpaired, so one token maps to one paired elemnt.
     */
    private void checkUnpairOtherElemntWithSameAppToken(StdSensor sensor) {
        StdSensorElemnt sensorElemnt = StdSensorElemnt.cast(sensor);
        if (sensorElemnt == null)
            return;

        String appToken = sensorElemnt.getAppToken();
        int sensorId = sensor.getSensorId();

        StdSensorProfileManager spm = StdSensorProfileManager.get();

        for (StdSensorElemnt other : getElemnts()) {

            // Skips the sensor that just connected by comparing ids, since it also holds the
            // token.
            if (other.getSensorId() == sensorId)
                continue;

            if (other.getAppToken().equals(appToken)) {
                Log.v(TAG, "checkUnpairOtherElemntWithSameAppToken unpairing", other);
                spm.unpair(other, true, "StdSensorManager-checkUnpairOtherElemntWithSameAppToken");
            }
        }
    }

    /**
     * absoluteAndActiveOnly is passed to StdSensorProfileManager to pick between all paired sets
     * and only the active ones. The returned collection is then changed in place.
     */
    private Collection<ConnectionParamsSet> getPairedCpSets(boolean absoluteAndActiveOnly) {
        Collection<ConnectionParamsSet> cpSets = StdSensorProfileManager.get().getPairedCpSets(absoluteAndActiveOnly);
        Iterator<ConnectionParamsSet> itr = cpSets.iterator();
        while (itr.hasNext()) {
            ConnectionParamsSet cpSet = itr.next();
            // Profile entries for these four sensor types are dropped because their sets come from
            // StdSensorCfgManager instead.
            switch (cpSet.getSensorType()) {
                case GPS:
                case BAROM:
                case TEMP:
                case ACCEL:
                    itr.remove();
                    break;
                default:
                    break;
            }
        }

        // These CPs are sourced from StdSensorCfgManager (not StdSensorProfiles)
        StdSensorCfgManager cfg = StdSensorCfgManager.get();

        // Each of the four sets is added whenever StdSensorCfgManager has one, whatever the flag.
        // Both calls in refreshStdSensors therefore include them, so these sensors are always in
        // the active list.
        ConnectionParamsSet accelCpSet = cfg.getAccelCpSet();
        if (accelCpSet != null)
            cpSets.add(accelCpSet);

        ConnectionParamsSet baromCpSet = cfg.getBaromCpSet();
        if (baromCpSet != null)
            cpSets.add(baromCpSet);

        ConnectionParamsSet gpsCpSet = cfg.getGpsCpSet();
        if (gpsCpSet != null)
            cpSets.add(gpsCpSet);

        ConnectionParamsSet tempCpSet = cfg.getTempCpSet();
        if (tempCpSet != null)
            cpSets.add(tempCpSet);

        return cpSets;
    }

    /**
     * @see {@link StdManager#onStart()}
     */
    @Override
    protected void onStart() {
        // Starts the three listeners. Cfg callbacks and ADB test intents are delivered only after
        // this.
        Log.d(TAG, "onStart");
        Context context = getContext();

        mStdSensorManagerListeners.start(context);
        mStdCfgManagerListener.start(context);
        mTestReceiver.start(context);
    }

    /**
     * @see {@link StdManager#onStop()}
     */
    @Override
    protected void onStop() {
        // Stops the listeners first so that no callback can act on sensors being released.
        Log.d(TAG, "onStop");
        mStdSensorManagerListeners.stop();
        mStdCfgManagerListener.stop();
        mTestReceiver.stop();

        // Each sensor releases all of its requests before the map is emptied, so no sensor
        // survives a stop.
        for (StdSensor sensor : mSensors.values()) {
            sensor.releaseAll();
        }

        mSensors.clear();
    }

    /**
     * Creates or refreshes a sensor for every paired CP set, requests the active ones and
     * releases all others.
     */
    protected void refreshStdSensors(String caller) {
        Log.d(TAG, "refreshStdSensors [" + caller + "]");

        // Two passes over the paired sets: the full list decides which sensors exist, and the
        // active list decides which are requested.
        Collection<ConnectionParamsSet> cpSets = getPairedCpSets(false);
        Collection<ConnectionParamsSet> activeCpSets = getPairedCpSets(true);

        Log.v(TAG, "refreshStdSensors", cpSets.size(), "cpSets");

        for (ConnectionParamsSet cpSet : cpSets) {
            // A missing sensor is created with an id from saveCpSet; an existing one has its CP
            // set refreshed in place.
            StdSensor sensor = mSensors.get(cpSet);
            boolean wantSensor = activeCpSets.contains(cpSet);

            if (sensor == null) {
                int sensorId = StdSensorProfileManager.get().saveCpSet(cpSet);
                sensor = createStdSensor(sensorId, cpSet, mStdSensorParent);
                mSensors.put(cpSet, sensor);
                Log.d(TAG, "refreshStdSensors creating     ", sensor);
            } else {
                sensor.refreshCpSet(cpSet);
            }

            // Only active sets are requested. The log line is written only when request returns
            // true.
            if (wantSensor) {
                if (sensor.request("StdSensorManager")) {
                    Log.d(TAG, "refreshStdSensors requesting     ", sensor);
                }
            }
        }

        // Release any sensors that are no longer active
        for (Map.Entry<ConnectionParamsSet, StdSensor> entry : mSensors.entrySet()) {
            ConnectionParamsSet cpSet = entry.getKey();
            StdSensor sensor = entry.getValue();

            if (activeCpSets.contains(cpSet)) {
                Log.v(TAG, "refreshStdSensors keeping      ", sensor);
                continue;
            }

            if (sensor.release("StdSensorManager")) {
                Log.d(TAG, "refreshStdSensors releasing    ", sensor);
            }
        }
    }

    protected void setPhoneBatteryPercent() {
        // The battery percentage is truncated to an int before being stored as companion cfg under
        // this manager's tag.
        int batteryPercent = (int) BatteryHelper.getBatteryPercent(getContext());
        StdCfgCompanion.setPhoneBatteryPercent(batteryPercent, TAG);
    }

    public StdSensorBgRival getStdSensorBgRival() {
        // Returns null in this class.
        return null;
    }

    /**
     * Holder for state that must be accessed under synchronized(lock). Connecting starts out
     * allowed.
     */
    private static class MustLock {
        boolean connectingAllowed = true;
    }

    /**
     * Data listeners. CopyOnWriteArraySet gives duplicate-free, snapshot iteration for the notify*
     * fan-out.
     */
    private final CopyOnWriteArraySet<StdSensorManagerDataListener> mStdSensorManagerDataListeners = new CopyOnWriteArraySet<StdSensorManagerDataListener>();

    /**
     * Exposes the elemnt and sensor lookups and refreshStdSensors to StdSensorManagerListeners by
     * delegating to this manager. It is started and stopped with the manager.
     */
    private final StdSensorManagerListeners mStdSensorManagerListeners = new StdSensorManagerListeners() {

        @Override
        StdSensorElemnt getElemnt(String appToken, boolean onlyIfConnected) {
            return StdSensorManager.this.getElemnt(appToken, onlyIfConnected);
        }

        @Override
        Collection<StdSensorElemnt> getElemnts(boolean onlyIfConnected) {
            return StdSensorManager.this.getElemnts(onlyIfConnected);
        }

        @Override
        Collection<StdSensor> getSensors() {
            return StdSensorManager.this.getSensors();
        }

        @Override
        void refreshStdSensors(String caller) {
            StdSensorManager.this.refreshStdSensors(caller);
        }

    };

    /**
     * Lock object that also holds connectingAllowed; setConnectingAllowed, onPoll and toString
     * synchronize on it.
     */
    private final MustLock lock = new MustLock();

    /**
     * Handles ADB test intents. Each action is PREFIX plus a name, and only the actions registered
     * in populateFilter reach onReceive.
     */
    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {
        static final String PREFIX = "com.ralrevio.support.stdsensors.StdSensorManager.";
        static final String PAIR_SIM = PREFIX + "PAIR_SIM";
        static final String PAIR_ANT = PREFIX + "PAIR_ANT";
        static final String FORGET_ALL = PREFIX + "FORGET_ALL";
        static final String FORGET_ALL_SIM = PREFIX + "FORGET_ALL_SIM";
        static final String INTERRUPT_ALL = PREFIX + "INTERRUPT_ALL";
        static final String PAIR_BTLE_ADV_NAME = PREFIX + "PAIR_BTLE_ADV_NAME";
        static final String UNPAIR_BTLE_ADV_NAME = PREFIX + "UNPAIR_BTLE_ADV_NAME";
        static final String SET_SIM_VALUE = PREFIX + "SET_SIM_VALUE";
        static final String GET_STATE = PREFIX + "GET_STATE";
        static final String SEND_GET_FILE_INFOS = PREFIX + "SEND_GET_FILE_INFOS";
        static final String MOCK_SMS = PREFIX + "MOCK_SMS";
        static final String SYNC_TABLE = PREFIX + "SYNC_TABLE";

        @Override
        protected void onReceive(String action, Intent intent) {
            // Logged at warning level, so every ADB command shows up in the log.
            Log.w(TAG, "<< ADB onReceive", action);

            String cp;
            switch (action) {
                // Both pairing actions share one handler: the "cp" extra picks a simulated or test
                // CP, which is registered through registerCp and then paired.
                case PAIR_SIM:
                case PAIR_ANT:
                    cp = intent.getStringExtra("cp");
                    if (cp == null) {
                        Log.e(TAG, "onReceive no cp arg");
                        return;
                    }

                    StdSensor sensor = null;
                    // Several aliases map to the same CP, for example "HRM" and "SIMDeviceBtleHr"
                    // both register the heart-rate CP. An unknown name is logged and leaves sensor
                    // null, so nothing is paired.
                    switch (cp) {
                        case "SPD_CAD_CRUX":
                        case "SIMDeviceAntSpdCad":
                            sensor = registerCp(SIMDeviceAntSpdCad.CP);
                            break;

                        case "SPD_CRUX":
                        case "SIMDeviceBtleSpd":
                            sensor = registerCp(SIMDeviceBtleSpd.CP);
                            break;

                        case "FOOTPOD":
                        case "SIMDeviceBtleFootpod":
                            sensor = registerCp(SIMDeviceBtleFootpod.CP);
                            break;

                        case "HR_CRUX":
                        case "HRM":
                        case "SIMDeviceBtleHr":
                            sensor = registerCp(SIMDeviceBtleHr.CP);
                            break;

                        case "PWR_CRUX":
                        case "SIMDeviceBtlePwr":
                        case "SIMDeviceCruxBtlePowerOnly":
                            sensor = registerCp(SIMDeviceBtlePwr.CP);
                            break;

                        case "CORE_TEMP":
                        case "SIMDeviceCoreTemp":
                            sensor = registerCp(SIMDeviceCoreTemp.CP);
                            break;

                        case "TYRE_PRESSURE_CRUX_1":
                        case "SIMDeviceAntTyrePressure:1":
                            sensor = registerCp(SIMDeviceAntTyrePressure.CP1);
                            break;

                        case "TYRE_PRESSURE_CRUX_2":
                        case "SIMDeviceAntTyrePressure:2":
                            sensor = registerCp(SIMDeviceAntTyrePressure.CP2);
                            break;

                        case "DI2_CRUX":
                        case "SIMDeviceAntDi2":
                            sensor = registerCp(SIMDeviceAntDi2.CP);
                            break;

                        case "SIMDevicePedMonShimano":
                        case "ANT_SHIMANO_PM_L":
                            sensor = registerCp(SIMDevicePedMonShimano.CP);
                            break;

                        case "RADAR":
                        case "SIMDeviceRadar":
                            sensor = registerCp(SIMDeviceRadar.CP);
                            break;

                        case "BIKE_LIGHT":
                        case "SIMDeviceAntBikeLight":
                            sensor = registerCp(SIMDeviceAntBikeLight.CP);
                            break;

                        case "ANT_PIONEER_PM_L":
                            // This alias builds an ANTConnectionParams from fixed arguments rather
                            // than using a simulator CP.
                            ANTConnectionParams pioneerPowerMeterLeft = new ANTConnectionParams(11, 1885, 5);
                            sensor = registerCp(pioneerPowerMeterLeft);
                            break;

                        default:
                            Log.e(TAG, "onReceive invalid cp", cp);
                            break;
                    }

                    // The sensor returned by registerCp, merged or new, is the one that gets
                    // paired.
                    if (sensor != null) {
                        Log.d(TAG, "onReceive pairing", sensor);
                        // 65535: all profiles
                        StdSensorProfileManager.get().pair(sensor, 65535, null);
                    }
                    break;

                case FORGET_ALL_SIM:
                    // Only sensors whose CP set reports isSim are unpaired; real sensors keep
                    // their pairing.
                    for (StdSensor sensor_ : getSensors()) {
                        ConnectionParamsSet cpSet = sensor_.getConnectionParamsSet();
                        if (cpSet.isSim()) {
                            Log.d(TAG, "onReceive un-pairing", sensor_);
                            StdSensorProfileManager.get().unpair(sensor_, 65535, null);
                        }
                    }
                    break;

                case INTERRUPT_ALL:
                    // Each sensor's connections are interrupted with an ADB reason string; pairing
                    // is left unchanged.
                    for (StdSensor sensor_ : getSensors()) {
                        sensor_.interruptSensorConnections("ADB-INTERRUPT_ALL");
                    }
                    break;

                case SEND_GET_FILE_INFOS:
                    // Builds the file query from the intent's extras under the
                    // "ADB-SEND_GET_FILE_INFOS" tag that mBoltFileListener checks. A null query
                    // aborts the command.
                    CruxBoltFileQuery query = StdSensorUtils.getQueryFromIntent("ADB-SEND_GET_FILE_INFOS", intent);
                    if (query == null) {
                        Log.e(TAG, "onReceive no boltFileQuery");
                        return;
                    }

                    // Every connected sensor with a StdBoltFileProcessor receives the query, and
                    // the listener is attached so the reply can be written out.
                    for (StdSensor sensor_ : getSensors(new StdSensorQuery().onlyConnected())) {
                        StdBoltFileProcessor processor = sensor_.getProcessor(StdBoltFileProcessor.class);
                        if (processor != null) {
                            processor.sendGetFileInfos(query);
                            processor.addListener(mBoltFileListener);
                        }
                    }
                    break;

                case MOCK_SMS:
                    // Sends a test message notification to every elemnt that has a
                    // StdBoltNotifProcessor, whether connected or not.
                    for (StdSensorElemnt elemnt : getElemnts()) {
                        StdBoltNotifProcessor processor = elemnt.getProcessor(StdBoltNotifProcessor.class);
                        if (processor != null) {
                            processor.sendNotification(StdElemntNotification.createMessage(
                                    "ADB Cmd", "MOCK_SMS received"));
                        }
                    }
                    break;

                case SYNC_TABLE:
                    // tableType falls back to -1 when the extra is missing, and syncAll is true
                    // only when the extra is greater than 0.
                    int tableType = intent.getIntExtra("tableType", -1);
                    boolean syncAll = intent.getIntExtra("syncAll", 0) > 0;
                    int nStarted = 0;

                    // Sync starts only on connected elemnts that have a StdBoltSyncProcessor;
                    // nStarted counts them for the log.
                    for (StdSensorElemnt elemnt : getElemnts(true)) {
                        StdBoltSyncProcessor processor = elemnt.getProcessor(StdBoltSyncProcessor.class);
                        if (processor != null) {
                            processor.startSync(tableType, syncAll, true, "ADB");
                            nStarted++;
                        }
                    }

                    Log.v(TAG, "onReceive", action, "elemntCount=" + nStarted);
                    break;

                case FORGET_ALL:
                    // Unlike FORGET_ALL_SIM, every sensor is unpaired, real or simulated.
                    for (StdSensor sensor_ : getSensors()) {
                        Log.d(TAG, "onReceive un-pairing", sensor_);
                        StdSensorProfileManager.get().unpair(sensor_, 65535, null);
                    }
                    break;

                case PAIR_BTLE_ADV_NAME:
                    String btleAdvName = intent.getStringExtra("btle_adv_name");
                    if (btleAdvName == null) {
                        Log.e(TAG, "onReceive no btleAdvName arg");
                        return;
                    }

                    Log.v(TAG, "onReceive btleAdvName=" + btleAdvName);

                    // Pairs by advertised name through a finder query limited to newly discovered
                    // sensors, so a matching device is paired once it is found.
                    StdSensorQuery query2 = new StdSensorQuery().nameEquals(btleAdvName).onlyNewlyDiscovered();
                    StdSensorFinderQuery finderQuery = new StdSensorFinderQuery(btleAdvName, query2);

                    StdSensorProfileManager.get().pair(finderQuery, 65535);
                    break;

                case UNPAIR_BTLE_ADV_NAME:
                    // Reuses the name variable from the pairing case; unpairing goes by name and
                    // needs no sensor object.
                    btleAdvName = intent.getStringExtra("btle_adv_name");
                    if (btleAdvName == null) {
                        Log.e(TAG, "onReceive no btleAdvName arg");
                        return;
                    }

                    Log.v(TAG, "onReceive btleAdvName=" + btleAdvName);

                    StdSensorProfileManager.get().unpair(btleAdvName, 65535, null);
                    break;

                case SET_SIM_VALUE:
                    cp = intent.getStringExtra("cp");
                    if (cp == null) {
                        Log.e(TAG, "onReceive no cp arg");
                        return;
                    }

                    // The value falls back to -1 when the extra is missing and is handed on
                    // unchanged to the simulator setter.
                    int value = intent.getIntExtra("value", -1);

                    // Only the heart-rate, core-temperature and speed simulators accept a forced
                    // value; any other cp is ignored without a log.
                    switch (cp) {

                        case "HR_CRUX":
                        case "SIMDeviceBtleHr":
                            SIMDeviceBtleHr.setsForceHeartrateBpm(value);
                            break;

                        case "CORE_TEMP":
                        case "SIMDeviceCoreTemp":
                            SIMDeviceCoreTemp.setsForceBodyTempCelcius(value);
                            break;

                        case "SPD_CRUX":
                        case "SIMDeviceBtleSpd":
                            SIMDeviceBtleSpd.setsForceSpeedKmHr(value);
                            break;

                        default:
                            break;
                    }
                    break;

                case GET_STATE:
                    // Dumps this manager's full JSON, including every sensor from toJson, to a
                    // file for ADB.
                    StdFileManager.get().writeJsonToAdb("StdSensorManager.STATE.json",
                            StdSensorManager.this, true);
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter filter) {
            // Each action must be added here or its intent is never delivered to onReceive.
            filter.addAction(PAIR_SIM);
            filter.addAction(PAIR_ANT);
            filter.addAction(FORGET_ALL);
            filter.addAction(FORGET_ALL_SIM);
            filter.addAction(INTERRUPT_ALL);
            filter.addAction(PAIR_BTLE_ADV_NAME);
            filter.addAction(UNPAIR_BTLE_ADV_NAME);
            filter.addAction(SET_SIM_VALUE);
            filter.addAction(GET_STATE);
            filter.addAction(SEND_GET_FILE_INFOS);
            filter.addAction(MOCK_SMS);
            filter.addAction(SYNC_TABLE);
        }

        // Writes the reply to SEND_GET_FILE_INFOS as JSON for ADB.
        private final BoltFile.Listener mBoltFileListener = new BoltFile.Listener() {

            @Override
            public void onFileInfos(final BoltFile.BoltFileInfosEvent event) {
                // Events requested under any other tag are ignored, so ordinary file queries do
                // not overwrite the ADB output.
                if (!event.isMine("ADB-SEND_GET_FILE_INFOS"))
                    return;

                StdFileManager.get().writeJsonToAdb("StdSensorManager.SEND_GET_FILE_INFOS.json",
                        new JsonWriter.IJsonWriter() {
                            @Override
                            public void toJson(JsonWriter writer, boolean isFull)
                                    throws IOException {
                                CruxBoltFileQuery query = event.query;
                                Collection<CruxBoltFileInfoV2> boltFileInfos = event.fileInfos;
                                // The query fields are echoed first, so the output file shows
                                // which request produced the results.
                                writer.put("baseFolderPath", query.getBaseFolderPath());
                                writer.put("includeFiles", Boolean.valueOf(query.getIncludeFiles()));
                                writer.put("includeFolders", Boolean.valueOf(query.getIncludeFolders()));
                                writer.put("maxDepth", query.getMaxDepth());
                                writer.put("nameContains", query.getNameContains());
                                writer.put("nameMatch", query.getNameMatch());
                                writer.put("nameRegex", query.getNameRegex());
                                writer.put("returnCrc32", Boolean.valueOf(query.getReturnCrc32()));
                                writer.put("returnMd5", Boolean.valueOf(query.getReturnMd5()));
                                writer.put("returnZipped", Boolean.valueOf(query.getReturnZipped()));
                                writer.put("updatedAfterAbsTimeSec", query.getUpdatedAfterAbsTimeSec());

                                // A null fileInfos collection is written as success false with an
                                // empty array.
                                writer.put("success", Boolean.valueOf(boltFileInfos != null));
                                writer.beginArray("fileInfos");
                                if (boltFileInfos != null) {
                                    for (CruxBoltFileInfoV2 boltFileInfo : boltFileInfos) {
                                        writer.beginObject();
                                        writer.put("crc", boltFileInfo.getCrc32());
                                        // The MD5 string is written in upper case.
                                        writer.put("md5", boltFileInfo.getMd5().toUpperCase());
                                        writer.put("path", boltFileInfo.getPath());
                                        writer.put("size", boltFileInfo.getSize());
                                        // The update time arrives in seconds and is scaled to
                                        // milliseconds for putTimeMs; for example, 1000 s becomes
                                        // 1000000 ms.
                                        writer.putTimeMs("updateTime", boltFileInfo.getUpdateTimeSec() * 1000L);
                                        writer.put("isFile", Boolean.valueOf(boltFileInfo.getIsFile()));
                                        writer.endObject();
                                    }
                                }
                                writer.endArray();
                            }
                        }, true);
            }

        };
    };

    private void logList() {
        // Skipped unless debug or lower logging is on, since building the table walks every sensor
        // and connection.
        if (!Log.isDebugOrLower())
            return;

        LogTable t = new LogTable("ID", "PT", "NAME", "STATE", "AVAIL", "REQ", "!REQ");
        for (StdSensor sensor : mSensors.values()) {
            int sensorId = sensor.getSensorId();
            ProductType productType = sensor.getProductType();
            String displayName = sensor.getDisplayName(true);
            HardwareConnectorEnums.SensorConnectionState connectionState = sensor.getConnectionState();
            String isAvailable = sensor.isAvailable() ? "Y" : "N";

            // Starts from a copy of every CP in the set. CPs that have a SensorConnection are
            // removed below, so the last column lists only the ones without one.
            Set<ConnectionParams> allCps = new HashSet<ConnectionParams>(sensor.getConnectionParamsSet().getConnectionParams());

            Collection<SensorConnection> sensorConnections = sensor.getSensorConnections();

            StringBuilder cpsConnecting = new StringBuilder();
            for (SensorConnection sensorConnection : sensorConnections) {
                ConnectionParams cp = sensorConnection.getConnectionParams();

                // Each CP with a connection is shown together with that connection's state in
                // brackets.
                cpsConnecting.append(cp).append("[").append(sensorConnection.getConnectionState()).append("] ");
                allCps.remove(cp);
            }

            StringBuilder cpsNotConnecting = new StringBuilder();
            for (ConnectionParams cp : allCps) {
                cpsNotConnecting.append(cp).append(" ");
            }

            // One row per sensor: id, product type, display name, overall state, availability, CPs
            // with connections and CPs without.
            t.addRow(sensorId, productType, displayName, connectionState, isAvailable, cpsConnecting.toString(), cpsNotConnecting.toString());
        }
        t.log(TAG, "StdSensors");
    }

}
