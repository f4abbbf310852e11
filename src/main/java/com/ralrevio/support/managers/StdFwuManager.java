/*
 * Drives firmware upgrades of one local sensor, or of remote sensors reached through a proxy
 * sensor, as a state machine. The current State object lives in mustLock together with the run's
 * shared UpdateData record. The public startFwu overloads build an ordered target list and send a
 * start event. After that, the sensor, upgrade-processor and remote-status listeners and the
 * periodic onPoll calls feed further events through handleEvent, all under the mustLock monitor.
 * States run from READY through searching for local sensors, pairing and starting the upgrade,
 * waiting for status, downloading, preparing, installing and verifying, then advance to the next
 * target or return to READY. Every outcome is broadcast as a local intent through the nested
 * Listener and kept as CompletedFwuData until it is cleared or a new run starts.
 */
package com.ralrevio.support.managers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.firmware.FirmwareChecker3;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatusUtils;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltUpgradeState;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor;
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdprocessors.StdRemoteSensorProcessor;
import com.ralrevio.support.stdsensors.StdDiscoveryManager;
import com.ralrevio.support.stdsensors.StdDiscoveryWakeLock;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorFwuStatus;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorQuery;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The FWU Manager is responsible for performing a FWU on a given sensor.
 */
public class StdFwuManager extends StdManager {

    /**
     * Seconds State_2_SEARCHING_FOR_SENSORS may spend before the run fails with result 20,
     * measured against the poll counter since the last state change.
     */
    private static final int SEARCH_SENSOR_TIMEOUT_S = 120;

    /**
     * The same kind of limit for State_3_PAIRING_TO_SENSOR; when it runs out, the run fails with
     * result 21.
     */
    private static final int PAIR_SENSOR_TIMEOUT_S = 120;

    /**
     * Per-target delay before the proxy is asked to turn off during search. It is multiplied by
     * the number of requested targets, so with three targets the prompt comes after 45 seconds in
     * the search state.
     */
    private static final int SEARCH_SENSOR_BEFORE_TURNOFF_PROMPT_S = 15;

    /**
     * Seconds State_9_WAIT_INDIRECT_FWU waits for the remote sensor to report; 3 * 60 gives 180,
     * after which handleFwuFailure(6) runs.
     */
    private static final int INDIRECT_FWU_TIMEOUT_S = 3 * 60;

    /**
     * Cached singleton, filled lazily by get().
     */
    private static StdFwuManager sInstance;

    /** !!!ALWAYS LOCK ON ME!!! */
    private class MustLock {
        /**
         * The live state object. Every transition goes through setState, and because READY holds
         * no UpdateData, this field also tells whether a run is active.
         */
        private State state = new State_1_READY();
        /**
         * Latest poll count seen by onPoll. It is stored after the state has handled the poll, so
         * while a poll is being handled it still holds the previous value.
         */
        private long currPollCountSec = 0;
        /**
         * Poll count copied in setState on each transition; the searching, pairing and
         * indirect-wait timeouts subtract it from the current count. Because onPoll updates
         * currPollCountSec after dispatching, a transition made while handling poll 100 (previous
         * poll 99) records 99 here.
         */
        private long stateChangePollCountSec = 0;
        /**
         * Limits the proxy turnoff request to at most one per run; setState clears it whenever
         * READY is entered.
         */
        private boolean notifiedProxyTurnoff = false;
        /**
         * Upgrade processor last picked up by the pairing state. Entering READY calls cancelFwu on
         * it and drops it.
         */
        private StdFirmwareUpgradeProcessor currentUpgradeProcessor;
        /**
         * Outcome of the last finished run, read by getPreviousFwuData. A new start or
         * clearPreviousFwuData resets it to null.
         */
        private CompletedFwuData prevCompletedFwuData = null;

    }

    /**
     * All mutable manager state sits in this one object and is read or written only inside
     * synchronized (mustLock). The state handlers run while the monitor is held. Java monitors are
     * reentrant, so their calls back into the public getters do not block.
     */
    private final MustLock mustLock = new MustLock();

    /**
     * Log tag whose first prefix setState replaces with the new state's name, so every log line
     * shows the current state.
     */
    private final Log.LogTag TAG = new Log.LogTag("StdFwuManager", "READY");

    /**
     * One shared wake-lock object, passed to startDiscovery in the searching state and to
     * stopDiscovery in pairing and in setState, so each stop call names the same holder that
     * started discovery.
     */
    private final StdDiscoveryWakeLock WAKE_LOCK = new StdDiscoveryWakeLock() {
        @Override
        public String toString() {
            return TAG.tag;
        }

        @Override
        public Long getMaxAgeMs() {
            return null;
        }
    };

    /**
     * Turns every sensor firmware-status change into a fwu_status_change event carrying the sensor
     * id; the state handlers compare that id with the current target.
     */
    private final StdSensor.Listener mStdSensorListener = new StdSensor.Listener() {
        @Override
        protected void onFwuStatusChanged(int sensorId) {
            handleEvent(Event.fwu_status_change, sensorId);
        }
    };

    /**
     * Forwards flash results as fwu_complete events with (sensorId, result), only for the sensor
     * currently being updated.
     */
    private final StdFirmwareUpgradeProcessor.Listener mFirmwareUpgradeListener = new StdFirmwareUpgradeProcessor.Listener() {

        @Override
        protected void onFirmwareFlashProgress(int sensorId, int progress, boolean finished) {
            // getActiveSensorId is -1 while idle or searching, so events arriving then never match
            // a real id and are dropped.
            final int activeSensorId = getActiveSensorId();
            if (activeSensorId != sensorId)
                return;

            // Intermediate progress reports are not forwarded, since install progress is taken
            // from fwu_status_change instead; a finished flash is sent with result 0.
            if (finished)
                handleEvent(Event.fwu_complete, sensorId, 0);
        }

        @Override
        protected void onFirmwareUpgradeFailed(int sensorId, int result) {
            final int activeSensorId = getActiveSensorId();

            if (activeSensorId != sensorId)
                return;

            // Failure codes pass through unchanged; the states hand any nonzero result to
            // handleFwuFailure.
            handleEvent(Event.fwu_complete, sensorId, result);
        }

    };

    /**
     * Relays remote sensor status reports to the state machine as bolt_sensor_status
     * (remoteSensorId, status); only State_9_WAIT_INDIRECT_FWU acts on them.
     */
    private final StdRemoteSensorProcessor.Listener mRemoteSensorProcessorListener = new StdRemoteSensorProcessor.Listener() {

        @Override
        protected void onSensorStatus(int sensorId, CruxBoltSensorId remoteSensorId) {
            final int activeSensorId = getActiveSensorId();

            if (activeSensorId != sensorId)
                return;

            // The proxy must still be known to the sensor manager and must still list the remote
            // sensor; otherwise the report is dropped and no event is sent.
            final StdSensor stdSensor = StdSensorManager.get().getSensor(sensorId);
            if (stdSensor == null) {
                return;
            }

            StdRemoteSensor stdRemoteSensor = stdSensor.findRemoteSensor(remoteSensorId);
            if (stdRemoteSensor != null) {
                handleEvent(Event.bolt_sensor_status, remoteSensorId, stdRemoteSensor.getBSensorStatus());
            }
        }
    };

    /**
     * Construction only hands the context to StdManager; the listeners are registered later, in
     * onStart.
     */
    public StdFwuManager(Context context) {
        super(context);
    }

    /**
     * Inquire whether FWU can be cancelled.
     * 
     * @return boolean
     */
    public boolean canCancelFwu() {

        // Asks the current state under the lock. READY and searching are cancellable; pairing,
        // wait-for-status and downloading are cancellable only while currentIndex is still 0.
        synchronized (mustLock) {
            return mustLock.state.canCancelFwu();
        }

    }

    /**
     * Cancel the current FWU.
     * 
     * @return boolean -- True if cancel was successful.
     */
    public boolean cancelFwu() {

        synchronized (mustLock) {
            // The check and the user_cancel event run under one lock hold, so no transition can
            // happen between them.
            final boolean canCancelDiscovery = mustLock.state.canCancelFwu();
            Log.v(TAG, "cancelFwu canCancelFwu=" + canCancelDiscovery);

            if (canCancelDiscovery) {
                // Each cancellable state answers user_cancel with a move to READY. setState then
                // stops discovery, cancels the upgrade processor and releases the sensors.
                return handleEvent(Event.user_cancel);
            }

            return false;
        }
    }

    /**
     * Reset the important fields when we are finished with this information.
     */
    public void clearPreviousFwuData() {
        // Only the stored result is cleared; an active run is left as it is.
        synchronized (mustLock) {
            mustLock.prevCompletedFwuData = null;
        }
    }

    public ProductType getActiveProductType() {

        synchronized (mustLock) {
            // Reports the product type of the entry at currentIndex in the requested list, which
            // is a StdSensor for local targets and a StdRemoteSensor for remote ones; null when
            // idle.
            final UpdateData updateData = mustLock.state.getUpdateData();

            if ((updateData == null) || (updateData.stdSensorsToUpdate.size() < updateData.currentIndex))
                return null;

            // sensorsToUpdate holds a mix of StdSensor and StdRemoteSensor objects, hence the
            // instanceof split below.
            Object stdSensor = updateData.sensorsToUpdate.get(updateData.currentIndex);

            if (stdSensor instanceof StdSensor) {
                StdSensor realStdSensor = (StdSensor) stdSensor;
                return realStdSensor.getProductType();
            } else {
                return ((StdRemoteSensor) stdSensor).getProductType();
            }
        }

    }

    /**
     * Get the sensor id for the FWU currently in progress.
     * 
     * @return sensorId (-1 if no FWU progress or sensor not found)
     */
    public int getActiveSensorId() {

        synchronized (mustLock) {

            // Resolves the id of the local sensor actually being talked to. It reads
            // stdSensorsToUpdate rather than the requested list, so for a remote target it gives
            // the matched local sensor or the proxy.
            final UpdateData updateData = mustLock.state.getUpdateData();

            // While searching, stdSensorsToUpdate is still being filled and the current index
            // means nothing yet, so -1 is returned. The three listeners rely on this to drop
            // events during search.
            if ((updateData == null) || mustLock.state.getState() == StdFwuManagerState.SEARCHING_FOR_SENSORS
                    || (updateData.stdSensorsToUpdate.size() < updateData.currentIndex))
                return -1;

            StdSensor stdSensor = updateData.stdSensorsToUpdate.get(updateData.currentIndex);

            return stdSensor != null ? stdSensor.getSensorId() : -1;
        }
    }

    /**
     * Get the current index of the sensor being updated.
     * 
     * @return int
     */
    public int getCurrentSensorIndex() {
        synchronized (mustLock) {
            // Returns 0 both when idle and when on the first target; callers need isFwuInProgress
            // to tell these apart.
            final UpdateData updateData = mustLock.state.getUpdateData();

            if (updateData != null)
                return updateData.currentIndex;
            return 0;
        }
    }

    /**
     * Get the current state of the FWU Manager
     * 
     * @return int
     */
    public @StdFwuManagerState.StdFwuManagerStateEnum int getFwuManagerState() {

        synchronized (mustLock) {
            return mustLock.state.getState();
        }
    }

    /**
     * Get the number of current updates being performed (in case more than one FWU is part of the
     * current FWU procedure).
     * 
     * @return int
     */
    public int getNumberActiveUpdates() {
        synchronized (mustLock) {

            // Counts the entries of the requested list, so a proxy included through updateProxy
            // counts as one update; 0 when idle.
            final UpdateData updateData = mustLock.state.getUpdateData();

            if (updateData != null)
                return updateData.sensorsToUpdate.size();
            return 0;
        }
    }

    public CompletedFwuData getPreviousFwuData() {
        synchronized (mustLock) {
            return mustLock.prevCompletedFwuData;
        }
    }

    /**
     * Get the percentage of progress for the current FWU. (Note: this value is ONLY reliable if the
     * FWU is being performed locally.)
     * 
     * @return int
     */
    public int getProgressPercent() {

        // Outside INSTALLING this reports 0, even though UpdateData keeps the last computed value
        // through VERIFYING.
        if (getFwuManagerState() != StdFwuManagerState.INSTALLING)
            return 0;

        synchronized (mustLock) {

            final UpdateData updateData = mustLock.state.getUpdateData();

            // progressPercent is the overall figure across all targets, computed in
            // State_7_INSTALLING.
            return (updateData != null) ? updateData.progressPercent : 0;
        }
    }

    /**
     * Inquire if FWU is currently being performed.
     * 
     * @return boolean -- True if FWU in progress.
     */
    public boolean isFwuInProgress() {

        synchronized (mustLock) {
            // Any state other than READY counts as a run in progress, so every startFwu overload
            // refuses to start while one is active.
            return mustLock.state.getState() != StdFwuManagerState.READY;
        }
    }

    @Override
    public void onPoll(long pollCountSec) {
        // StdManager's own poll handling runs first; the state machine sees the tick afterwards.
        super.onPoll(pollCountSec);
        synchronized (mustLock) {
            // Only the searching, pairing and indirect-wait states ask for polls, which they use
            // for timeouts and for retrying work. The poll goes straight to the state handler and
            // skips the logging wrapper handleEvent.
            if (mustLock.state.requiresPollEvents())
                mustLock.state.handleEvent(StdFwuManager.Event.poll, pollCountSec);

            // Stored after dispatch, so a state change made during this poll records the previous
            // tick as its start time.
            mustLock.currPollCountSec = pollCountSec;
        }
    }
    
    /**
     * Start a Firmware Upgrade of multiple sensors.
     * 
     * @param proxySensorId
     *            The proxy StdSensor which has the remote sensors registered.
     * @param remoteSensorIds
     *            The list of remote sensors that are registered by proxySensor.
     * 
     * @return boolean true if we were able to start the FWU
     */
    public boolean startFwu(int proxySensorId, List<CruxBoltSensorId> remoteSensorIds) {
        // Convenience form with no proxy upgrade and the recommended firmware version.
        Log.v(TAG, "startFwu proxySensorId=" + proxySensorId, "remoteSensorIds=" + remoteSensorIds.size());

        return startFwu(proxySensorId, remoteSensorIds, false, null);
    }


    /**
     * Start a Firmware Upgrade of multiple sensors.
     * 
     * @param proxySensorId
     *            The proxy StdSensor which has the remote sensors registered.
     * @param remoteSensorIds
     *            The list of remote sensors that are registered by proxySensor.
     * @param updateProxy
     *            true if the proxy sensor should be upgraded before the remote
     *            sensors.
     * @param firmwareVersion
     *            The CruxSensorFirmwareVersion to be flashed, or null for default.
     * @return boolean true if we were able to start the FWU
     */
    public boolean startFwu(int proxySensorId, List<CruxBoltSensorId> remoteSensorIds,
            boolean updateProxy, CruxSensorFirmwareVersion firmwareVersion) {
        // Builds the target list from ids: the proxy first when updateProxy is set, then each
        // remote sensor in the given order. The whole call fails if any id is not registered on
        // the proxy.
        Log.v(TAG, "startFwu proxySensorId=" + proxySensorId,
                "remoteSensorIds=" + remoteSensorIds.size(),
                "updateProxy=" + updateProxy, "firmwareVersion=" + firmwareVersion);

        // Checked first so that a running upgrade is never replaced. This check and the start
        // event take the lock separately.
        if (isFwuInProgress()) {
            Log.v(TAG, "startFwu fwu in progress");
            return false;
        }

        StdSensor proxySensor = StdSensorManager.get().getSensor(proxySensorId);

        if (proxySensor == null) {
            Log.e(TAG, "startFwu no proxySensor");
            return false;
        }

        // The order of this list is the order of the upgrades; UpdateData.currentIndex walks it
        // from 0.
        List<Object> sensorsToUpdate = new ArrayList<>();

        if (updateProxy) {
            sensorsToUpdate.add(proxySensor);
        }

        for (CruxBoltSensorId sensorId : remoteSensorIds) {
            StdRemoteSensor remoteSensor = proxySensor.findRemoteSensor(sensorId);
            // One unknown remote id aborts the whole request instead of updating the others.
            if (remoteSensor == null) {
                Log.e(TAG, "startFwu no remoteSensor", sensorId);
                return false;
            }
            sensorsToUpdate.add(remoteSensor);
        }

        // A null version name later makes the pairing state flash the recommended version.
        String firmwareVersionName = (firmwareVersion != null) ? firmwareVersion.getVersionName() : null;

        // Only READY acts on start; the return value is whatever that state returns.
        return handleEvent(StdFwuManager.Event.start, new UpdateData(proxySensor, sensorsToUpdate, firmwareVersionName));
    }

    /**
     * Legacy form taking sensor objects and a version name string. Unlike the id forms, it does
     * not look the remote sensors up on the proxy.
     */
    @Deprecated
    public boolean startFwu(StdSensor proxySensor, List<StdRemoteSensor> remoteSensors, boolean updateProxy,
            String firmwareVersionName) {

        Log.v(TAG, "startFwu proxySensor=" + proxySensor, "remoteSensors=" + remoteSensors.size(),
                "updateProxy=" + updateProxy, "versionName=" + firmwareVersionName);

        if (isFwuInProgress()) {
            Log.v(TAG, "startFwu fwu in progress");
            return false;
        }

        // Proxy first when requested, then the remote sensors as given.
        List<Object> sensorsToUpdate = new ArrayList<>();
        if (updateProxy)
            sensorsToUpdate.add(proxySensor);
        sensorsToUpdate.addAll(remoteSensors);

        return handleEvent(StdFwuManager.Event.start, new UpdateData(proxySensor, sensorsToUpdate, firmwareVersionName));
    }

    /**
     * Same as the deprecated object form, except that the version comes as a
     * CruxSensorFirmwareVersion and only its name is used.
     */
    public boolean startFwu(StdSensor proxySensor, List<StdRemoteSensor> remoteSensors, boolean updateProxy,
            CruxSensorFirmwareVersion firmwareVersion) {

        Log.v(TAG, "startFwu proxySensor=" + proxySensor, "remoteSensors=" + remoteSensors.size(),
                "updateProxy=" + updateProxy, "fwVersion=" + firmwareVersion);

        if (isFwuInProgress()) {
            Log.v(TAG, "startFwu fwu in progress");
            return false;
        }

        List<Object> sensorsToUpdate = new ArrayList<>();
        if (updateProxy)
            sensorsToUpdate.add(proxySensor);
        sensorsToUpdate.addAll(remoteSensors);

        String firmwareVersionName = (firmwareVersion != null) ? firmwareVersion.getVersionName() : null;

        return handleEvent(StdFwuManager.Event.start,
                new UpdateData(proxySensor, sensorsToUpdate, firmwareVersionName));
    }

    /**
     * Start a firmware upgrade on a remote sensor that is being hosted by a proxy sensor. If
     * updateProxy is true then the proxy will be updated first then the remote sensor. If
     * updateProxy is false then just the remote sensor will be updated.
     * 
     * @param proxySensorId
     *            The proxy StdSensor which has the remote sensor registered.
     * @param remoteSensorId
     *            The sensor id for the remote sensor
     * @param updateProxy
     *            true if the proxy sensor should be upgraded before the remote sensor.
     * 
     * @return boolean true if we were able to start the FWU
     */
    public boolean startFwu(int proxySensorId, CruxBoltSensorId remoteSensorId, boolean updateProxy) {
        // Uses the recommended firmware version.
        Log.v(TAG, "startFwu proxySensorId=" + proxySensorId,
                "remoteSensorId=" + remoteSensorId,
                "updateProxy=" + updateProxy);
        return startFwu(proxySensorId, remoteSensorId, updateProxy, (CruxSensorFirmwareVersion)null);
    }
    
    /**
     * Legacy single-remote form taking the version name string directly.
     */
    @Deprecated
    public boolean startFwu(int proxySensorId, CruxBoltSensorId remoteSensorId, boolean updateProxy, String firmwareVersionName) {
        Log.v(TAG, "startFwu proxySensorId=" + proxySensorId,
                "remoteSensorId=" + remoteSensorId,
                "updateProxy=" + updateProxy,
                "versionName=" + firmwareVersionName);

        if (isFwuInProgress()) {
            Log.v(TAG, "startFwu fwu already in progress");
            return false;
        }

        // Both the proxy and the remote entry must resolve; if either is missing, the call returns
        // false before any state change.
        StdSensor proxySensor = StdSensorManager.get().getSensor(proxySensorId);

        if (proxySensor == null) {
            Log.e(TAG, "startFwu no proxySensor");
            return false;
        }

        StdRemoteSensor remoteSensor = proxySensor.findRemoteSensor(remoteSensorId);

        if (remoteSensor == null) {
            Log.e(TAG, "startFwu no remoteSensor");
            return false;
        }

        // Builds at most two targets: the proxy, then the remote sensor.
        List<Object> sensorsToUpdate = new ArrayList<>();
        if (updateProxy)
            sensorsToUpdate.add(proxySensor);
        sensorsToUpdate.add(remoteSensor);
        return handleEvent(StdFwuManager.Event.start, new UpdateData(proxySensor, sensorsToUpdate, firmwareVersionName));
    }

    /**
     * Start a firmware upgrade on a remote sensor that is being hosted by a proxy sensor. If
     * updateProxy is true then the proxy will be updated first then the remote sensor. If
     * updateProxy is false then just the remote sensor will be updated.
     *
     * @param proxySensorId
     *            The proxy StdSensor which has the remote sensor registered.
     * @param remoteSensorId
     *            The sensor id for the remote sensor
     * @param updateProxy
     *            true if the proxy sensor should be upgraded before the remote sensor.
     * @param firmwareVersion
     *            The CruxSensorFirmwareVersion to be flashed, or null for default.
     * @return boolean true if we were able to start the FWU
     */
    public boolean startFwu(int proxySensorId, CruxBoltSensorId remoteSensorId,
            boolean updateProxy, CruxSensorFirmwareVersion firmwareVersion) {
        // Same lookups as the string form; only the version is given as an object and reduced to
        // its name.
        Log.v(TAG, "startFwu proxySensorId=" + proxySensorId,
                "remoteSensorId=" + remoteSensorId,
                "updateProxy=" + updateProxy,
                "fwVersion=" + firmwareVersion);

        if (isFwuInProgress()) {
            Log.v(TAG, "startFwu fwu already in progress");
            return false;
        }

        StdSensor proxySensor = StdSensorManager.get().getSensor(proxySensorId);

        if (proxySensor == null) {
            Log.e(TAG, "startFwu no proxySensor");
            return false;
        }

        StdRemoteSensor remoteSensor = proxySensor.findRemoteSensor(remoteSensorId);

        if (remoteSensor == null) {
            Log.e(TAG, "startFwu no remoteSensor");
            return false;
        }

        List<Object> sensorsToUpdate = new ArrayList<>();
        if (updateProxy)
            sensorsToUpdate.add(proxySensor);
        sensorsToUpdate.add(remoteSensor);

        String firmwareVersionName = (firmwareVersion != null) ? firmwareVersion.getVersionName() : null;

        return handleEvent(StdFwuManager.Event.start, new UpdateData(proxySensor, sensorsToUpdate, firmwareVersionName));
    }

    /**
     * Perform FWU for a single sensor.
     */
    public boolean startFwu(int sensorId) {
        // Single local sensor with the recommended version.
        Log.v(TAG, "startFwu sensorId=" + sensorId);
        return startFwu(sensorId, (CruxSensorFirmwareVersion) null);
    }

    /**
     * Legacy single-sensor form with a version name string.
     */
    @Deprecated
    public boolean startFwu(int sensorId, String firmwareVersionName) {
        Log.v(TAG, "startFwu sensorId=" + sensorId, "versionName=" + firmwareVersionName);

        if (isFwuInProgress()) {
            Log.v(TAG, "startFwu fwu in progress");
            return false;
        }

        StdSensor sensor = StdSensorManager.get().getSensor(sensorId);

        if (sensor == null) {
            Log.e(TAG, "startFwu no sensor");
            return false;
        }

        List<Object> sensorsToUpdate = new ArrayList<>();
        sensorsToUpdate.add(sensor);

        // A null proxy makes READY skip the search and go straight to pairing with this sensor.
        return handleEvent(StdFwuManager.Event.start, new UpdateData(null, sensorsToUpdate, firmwareVersionName));
    }

    /**
     * Perform FWU for a single sensor.
     *
     * @param firmwareVersion The CruxSensorFirmwareVersion to be flashed, or null for default.
     */
    public boolean startFwu(int sensorId, CruxSensorFirmwareVersion firmwareVersion) {
        // Single local sensor with an optional version object.
        Log.v(TAG, "startFwu sensorId=" + sensorId, "fwVersion=" + firmwareVersion);

        if (isFwuInProgress()) {
            Log.v(TAG, "startFwu fwu in progress");
            return false;
        }

        StdSensor sensor = StdSensorManager.get().getSensor(sensorId);

        if (sensor == null) {
            Log.e(TAG, "startFwu no sensor");
            return false;
        }

        List<Object> sensorsToUpdate = new ArrayList<>();
        sensorsToUpdate.add(sensor);

        String firmwareVersionName = (firmwareVersion != null) ? firmwareVersion.getVersionName() : null;

        // With no proxy, READY copies the sensor into stdSensorsToUpdate itself and starts
        // pairing.
        return handleEvent(StdFwuManager.Event.start, new UpdateData(null, sensorsToUpdate, firmwareVersionName));
    }

    // Protected
    @Override
    protected String TAG() {
        // Returns the live tag text, which carries the current state prefix.
        return TAG.tag;
    }

    @Override
    protected void onStart() {

        // These three listeners are the only sources of sensor-driven events; without them, only
        // poll, start and cancel would reach the state machine.
        final Context context = getContext();

        mStdSensorListener.start(context);
        mFirmwareUpgradeListener.start(context);
        mRemoteSensorProcessorListener.start(context);

    }

    @Override
    protected void onStop() {

        // Stopping the listeners cuts off status and completion events; a run left active would
        // then see only polls.
        mStdSensorListener.stop();
        mFirmwareUpgradeListener.stop();
        mRemoteSensorProcessorListener.stop();
    }

    /**
     * Single entry point for external events. The lock serializes them with polls and the public
     * getters, and each state unpacks args in the layout given on Event.
     */
    private boolean handleEvent(@Event.EventEnum int e, Object... args) {

        Log.v(TAG, "<<", Event.toString(e));
        synchronized (mustLock) {
            return mustLock.state.handleEvent(e, args);
        }
    }

    /**
     * Installs the next state. When the target is READY, it first tears down the run using the
     * outgoing state's data; afterwards it records the start time for timeouts and may broadcast.
     */
    private boolean setState(State toState) {

        synchronized (mustLock) {
            // The tag prefix changes before logging, so this line already shows the new state.
            TAG.setPrefix1(toState.toString());
            Log.v(TAG, "setState", mustLock.state, "to", toState);

            // Cleanup runs on every entry into READY, whether the run ended by success, failure,
            // timeout or cancel.
            if (toState.getState() == StdFwuManagerState.READY) {
                mustLock.notifiedProxyTurnoff = false;
                // Discovery started by the searching state is stopped when that state returns to
                // READY directly.
                if (mustLock.state.getState() == StdFwuManagerState.SEARCHING_FOR_SENSORS) {
                    StdDiscoveryManager.get().stopDiscovery(WAKE_LOCK);
                }
                // Cancelling here stops an upgrade that the pairing state may have started; READY
                // keeps no processor.
                if (mustLock.currentUpgradeProcessor != null) {
                    mustLock.currentUpgradeProcessor.cancelFwu();
                    mustLock.currentUpgradeProcessor = null;
                }

                // Read before mustLock.state is replaced. After the swap, getUpdateData returns
                // null and the requested sensors could no longer be released.
                final UpdateData updateData = mustLock.state.getUpdateData();

                // Each local sensor gathered for the run was requested with TAG, by search or by
                // pairing's poll, and is released here with the same tag.
                if (updateData != null)
                    for (StdSensor stdSensor : updateData.stdSensorsToUpdate)
                        stdSensor.release(TAG);
            }

            mustLock.state = toState;
            // Timeouts in the searching, pairing and indirect-wait states measure from this value.
            mustLock.stateChangePollCountSec = mustLock.currPollCountSec;

            // No broadcast is sent by READY or by the two states that share a public state with
            // their predecessor: wait-for-status after pairing and indirect-wait after verifying.
            if (mustLock.state.notifyStateChange()) {
                // While searching, the local sensor list can be empty and getCurrentSensorId would
                // index past it, so 0 is broadcast instead.
                final int sensorId = (mustLock.state.getState() == StdFwuManagerState.SEARCHING_FOR_SENSORS) ?
                                0 : mustLock.state.getCurrentSensorId();
                ProductType unitType = mustLock.state.getCurrentProductType();
                // A broadcast always carries a product type; when none is found, a fixed fallback
                // type is used.
                if (unitType == null) {
                    Log.e(TAG, "setState no productType");
                    unitType = ProductType.WAHOO_TICKR;
                }
                Listener.notifyFwuStateChange(getContext(), sensorId, unitType, mustLock.state.getState());
            }

            return true;
        }
    }

    /**
     * Lazily fetches the instance registered with StdApp; the static lock makes concurrent first
     * calls receive the same object.
     */
    public static synchronized StdFwuManager get() {
        if (sInstance == null)
            sInstance = StdApp.getManager(StdFwuManager.class);
        return sInstance;
    }

    /**
     * Decides whether pairing must wait for a battery level. There is no check for a null type,
     * for types matched by isKickr(true) or for fitness-equipment sensor types; every other type
     * is checked.
     */
    private static boolean includeBatteryCheck(ProductType unitType) {

        if (unitType == null)
            return false;

        if (unitType.isKickr(true))
            return false;

        switch (unitType.getSensorType()) {
            case FITNESS_EQUIP:
                return false;
            default:
                return true;
        }
    }

    /**
     * Immutable record of a finished run, kept in prevCompletedFwuData; success and failure use
     * separate constructors.
     */
    public class CompletedFwuData {

        private final int result;
        private final ProductType productType;
        private final int sensorId;
        private final String firmwareVersion;
        private final int numberUpdates;
        
        /**
         * Success form: the result is fixed at 0 and the reported version is kept.
         */
        CompletedFwuData(int sensorId, ProductType productType, String firmwareVersion, int numberUpdates) {
            this.sensorId = sensorId;
            this.productType = productType;
            this.firmwareVersion = firmwareVersion;
            this.result = 0;
            this.numberUpdates = numberUpdates;
        }
        

        /**
         * Failure form: no version is kept, and the result code is stored as given.
         */
        CompletedFwuData(int sensorId, ProductType productType, int result, int numberUpdates) {
            this.sensorId = sensorId;
            this.productType = productType;
            this.result = result;
            this.firmwareVersion = null;
            this.numberUpdates = numberUpdates;
        }

        public String getFirmwareVersion() {
            // Returns the version only when the result is 0.
            return result != 0 ? null : firmwareVersion;
        }
        
        public int getNumberUpdates() {
            return numberUpdates;
        }
        
        public ProductType getProductType() {
            return productType;
        }
        
        public int getResult() {
            return result;
        }
        
        public int getSensorId() {
            return sensorId;
        }
    }

    /**
     * Mutable record shared by all states of one run. Each state holds the same instance, so
     * changes to currentIndex, fwuStatus and progress carry across transitions.
     */
    private static class UpdateData {

        /**
         * Last status read from the current local sensor, set in the waiting, downloading,
         * preparing and installing states.
         */
        StdSensorFwuStatus fwuStatus;
        /**
         * Index into both target lists. It advances after each successful target and is set back
         * to size - 1 on the last one, so the getters stay in range. With two targets, finishing
         * index 1 makes it 2, which equals the size, so it returns to 1 and the run completes.
         */
        int currentIndex = 0;
        /**
         * The local sensors actually connected for each requested entry, in the same order: the
         * sensor itself for local entries, and a matching local sensor or the proxy for remote
         * ones. Filled by the search, or by READY when there is no proxy.
         */
        List<StdSensor> stdSensorsToUpdate = new ArrayList<>();
        boolean isCheckingFirmwareUsingHardwareVersionV2;
        /**
         * Null for single-sensor runs; a non-null value is what sends READY into the search state.
         */
        StdSensor proxySensor;
        /**
         * Requested targets as StdSensor or StdRemoteSensor objects; its size is the update count
         * reported in broadcasts.
         */
        List<Object> sensorsToUpdate;
        /**
         * Requested version name; null means the recommended version.
         */
        String versionName;
        /**
         * Overall progress from 0 to 100 across all targets.
         */
        int progressPercent = 0;

        UpdateData(StdSensor proxySensor, List<Object> sensorsToUpdate, String versionName) {
            this.proxySensor = proxySensor;
            this.sensorsToUpdate = sensorsToUpdate;
            this.versionName = versionName;
        }

    }

    /**
     * Base of all state objects. Each state supplies its public state code, cancellability, event
     * handling, whether it wants polls and whether entering it broadcasts. The shared helpers read
     * the current target through getUpdateData.
     */
    private abstract class State {
        public final @Override String toString() {
            return StdFwuManagerState.toString(getState());
        }

        abstract boolean canCancelFwu();

        abstract @StdFwuManagerState.StdFwuManagerStateEnum int getState();

        abstract UpdateData getUpdateData();

        /**
         * Uses the requested entry at currentIndex; returns null when the state carries no
         * UpdateData.
         */
        ProductType getCurrentProductType() {
            UpdateData updateData = getUpdateData();

            if (updateData != null) {
                final Object stdSensor = updateData.sensorsToUpdate.get(updateData.currentIndex);

                if (stdSensor instanceof StdSensor) {
                    StdSensor realStdSensor = (StdSensor) stdSensor;
                    return realStdSensor.getProductType();
                } else {
                    StdRemoteSensor realRemoteSensor = (StdRemoteSensor) stdSensor;
                    return realRemoteSensor.getProductType();
                }
            }

            return null;
        }

        /**
         * Reads the local sensor list, so callers must only use it once that list has an entry at
         * currentIndex. This is why setState avoids it while searching.
         */
        int getCurrentSensorId() {
            UpdateData updateData = getUpdateData();

            if (updateData != null) {
                return updateData.stdSensorsToUpdate.get(updateData.currentIndex).getSensorId();
            } else {
                return -1;
            }
        }

        /**
         * Only remote targets carry an app token, taken from the proxy; local targets and the idle
         * state give null.
         */
        String getOriginalAppToken() {
            UpdateData updateData = getUpdateData();

            if (updateData != null) {
                Object currentObject = updateData.sensorsToUpdate.get(updateData.currentIndex);
                if (currentObject instanceof StdRemoteSensor) {
                    return ((StdRemoteSensor)currentObject).getProxyAppToken();
                }
            }
            return null;
        }

        /**
         * Returns an Integer for local targets and a CruxBoltSensorId for remote ones; the
         * Listener notify methods encode the two differently.
         */
        Object getOriginalSensorId() {
            UpdateData updateData = getUpdateData();

            if (updateData != null) {
                Object currentObject = updateData.sensorsToUpdate.get(updateData.currentIndex);
                if (currentObject instanceof StdSensor) {
                    return ((StdSensor) currentObject).getSensorId();
                } else {
                    return ((StdRemoteSensor) currentObject).getSensorId();
                }
            }
            return null;
        }

        abstract boolean handleEvent(@Event.EventEnum int e, Object... arg);

        /**
         * Common failure ending. It broadcasts the result with the current target, stores it as
         * the previous outcome and returns to READY, whose entry cleanup cancels the processor and
         * releases the sensors.
         */
        boolean handleFwuFailure(int result) {
            final int sensorId = getCurrentSensorId();
            ProductType unitType = getCurrentProductType();
            if (unitType == null) {
                Log.e(TAG, "handleFwuFailure no productType");
                // Same fallback type as setState uses when no product type is known.
                unitType = ProductType.WAHOO_TICKR;
            }
            // Counts requested entries, read through the public getter under the same reentrant
            // lock.
            int numberUpdates = getNumberActiveUpdates();
            Listener.notifyFwuFailed(getContext(), sensorId, unitType, result, numberUpdates,
                    getOriginalSensorId(), getOriginalAppToken());

            synchronized (mustLock) {
                // Callers already hold mustLock; the monitor is reentrant, so this nested lock
                // does not block.
                mustLock.prevCompletedFwuData = new CompletedFwuData(sensorId, unitType, result, numberUpdates);
            }

            return setState(new State_1_READY());
        }

        abstract boolean notifyStateChange();

        abstract boolean requiresPollEvents();

        /**
         * Logs the event and reports it as handled; handlers use it for events that are normal in
         * the current state.
         */
        boolean ignore(@Event.EventEnum int e) {
            Log.v(TAG, Event.toString(e), "ignored");
            return true;
        }

        /**
         * Logs an error for an event the state has no case for, but still returns true.
         */
        boolean unexpected(@Event.EventEnum int e) {
            Log.e(TAG, Event.toString(e), "unexpected");
            return true;
        }
    }

    /**
     * Event codes passed to handleEvent; the trailing comments and the dispatch code give the
     * argument layout.
     */
    protected static class Event {

        @Retention(RetentionPolicy.SOURCE)
        public @interface EventEnum {
        }

        public static final int poll = 0; // (long sec)
        public static final int start = 1; // (UpdateData)
        public static final int fwu_status_change = 2; // (int sensor_id)
        /**
         * Arguments: (int sensorId, int result), where 0 marks a finished flash.
         */
        public static final int fwu_complete = 3;
        /**
         * No arguments.
         */
        public static final int user_cancel = 4;
        /**
         * Arguments: (CruxBoltSensorId remoteSensorId, CruxBoltSensorStatus status).
         */
        public static final int bolt_sensor_status = 5;

        public static String toString(@EventEnum int e) {
            switch (e) {
                case poll:
                    return "poll";
                case start:
                    return "start";
                case fwu_status_change:
                    return "fwu_state_change";
                case fwu_complete:
                    return "fwu_complete";
                case user_cancel:
                    return "user_cancel";
                case bolt_sensor_status:
                    return "bolt_sensor_status";
            }
            return "invalid";
        }
    }

    /**
     * Waits after a remote indirect-upgrade target has finished its local stage, until the remote
     * sensor's own status reports the outcome. The public state stays VERIFYING and entering sends
     * no broadcast.
     */
    private class State_9_WAIT_INDIRECT_FWU extends State {

        private final UpdateData updateData;

        public State_9_WAIT_INDIRECT_FWU(UpdateData updateData) {
            this.updateData = updateData;
        }

        @Override
        boolean canCancelFwu() {
            return false;
        }

        @Override
        @StdFwuManagerState.StdFwuManagerStateEnum
        int getState() {
            return StdFwuManagerState.VERIFYING;
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        boolean handleEvent(@Event.EventEnum int e, Object... args) {
            switch (e) {
                case Event.poll:
                    // Elapsed seconds since entering this state; at 180 or more the run fails with
                    // result 6.
                    if (((long) args[0] - mustLock.stateChangePollCountSec) >= INDIRECT_FWU_TIMEOUT_S) {
                        return handleFwuFailure(6);
                    }
                    return ignore(e);

                case Event.bolt_sensor_status: {
                    // The current requested entry is a StdRemoteSensor here, since only remote
                    // targets of indirect types are routed to this state.
                    StdRemoteSensor remoteStdSensor = (StdRemoteSensor) updateData.sensorsToUpdate
                            .get(updateData.currentIndex);
                    final CruxBoltSensorStatus bSensorStatus = (CruxBoltSensorStatus) args[1];
                    CruxBoltSensorId remoteStdSensorId = remoteStdSensor.getSensorId();

                    // For multi-part ids only the last element is compared, against the id inside
                    // the reported status. Single-part ids are compared whole with the id passed
                    // in the event.
                    if (remoteStdSensorId.length() > 1) {
                        final CruxBoltSensorId bSensorId = CruxBoltSensorStatusUtils.getSensorId(bSensorStatus);

                        // Compare the last element of both sensor ids
                        if (remoteStdSensorId.get(remoteStdSensorId.length() - 1) != bSensorId.get(bSensorId.length() - 1)) {
                            Log.v(TAG, Event.toString(e), "not the sensor being updated");
                            return ignore(e);
                        }
                    } else {
                        if (!remoteStdSensorId.equals(args[0])) {
                            Log.v(TAG, Event.toString(e), "not the sensor being updated");
                            return ignore(e);
                        }
                    }

                    // Four upgrade-state codes are handled: 0 and 7 keep waiting, 2 ends this
                    // target, and 6 fails with the sensor's last result. Any other code is
                    // accepted without a change.
                    switch (bSensorStatus.getFwuState()) {
                        case 0: {
                            Log.v(TAG, Event.toString(e), "fwu status for remote sensor is UNKNOWN");
                            return ignore(e);
                        }

                        case 2: {
                            // Moves to the next target. On the last target the index is pulled
                            // back and success is reported; otherwise pairing restarts for the
                            // next local sensor.
                            updateData.currentIndex++;
                            if (updateData.currentIndex == updateData.stdSensorsToUpdate.size()) {
                                updateData.currentIndex = updateData.stdSensorsToUpdate.size() - 1;
                                String firmwareVersion = null;

                                // The requested version name wins; otherwise the remote sensor's
                                // recommended version is used, which may leave null.
                                if (updateData.versionName != null) {
                                    firmwareVersion = updateData.versionName;
                                } else {
                                    final CruxSensorFirmwareVersion firmwareVersionObject = remoteStdSensor.getRecommendedVersion();
                                    if (firmwareVersionObject != null)
                                        firmwareVersion = firmwareVersionObject.getVersionName();
                                }

                                final int sensorId = getCurrentSensorId();
                                final ProductType pt = remoteStdSensor.getProductType();
                                final int numberUpdates = updateData.sensorsToUpdate.size();
                                Listener.notifyFwuSuccess(getContext(), sensorId, pt, firmwareVersion, numberUpdates,
                                        getOriginalSensorId(), getOriginalAppToken());
                                mustLock.prevCompletedFwuData = new CompletedFwuData(sensorId, pt, firmwareVersion, numberUpdates);
                                return setState(new State_1_READY());
                            } else {
                                // Pairing restarts for the next target, and its constructor stops
                                // discovery again.
                                return setState(new State_3_PAIRING_TO_SENSOR(updateData));
                            }
                        }

                        case 7: {
                            Log.v(TAG, Event.toString(e), "fwu status is still transferring, ignore for now");
                            return ignore(e);
                        }

                        case 6:
                            return handleFwuFailure(bSensorStatus.getFwuLastResult());

                    }

                    return true;
                }
            }
            // Events other than poll and bolt_sensor_status, including user_cancel, are logged as
            // unexpected.
            return unexpected(e);
        }

        @Override
        boolean notifyStateChange() {
            return false;
        }

        @Override
        boolean requiresPollEvents() {
            return true;
        }
    }

    /**
     * Needs both a fwu_status_change and a fwu_complete for the current sensor, in either order,
     * before finishing the target. The flag and the stored result remember which of the two has
     * arrived.
     */
    private class State_8_VERIFYING extends State {

        private final UpdateData updateData;
        /**
         * Null until fwu_complete arrives, then holds its result code.
         */
        private Integer fwuResult = null;
        boolean fwuStatusChangeDetected = false;

        public State_8_VERIFYING(UpdateData updateData) {
            this.updateData = updateData;
        }

        @Override
        boolean canCancelFwu() {
            return false;
        }

        @Override
        @StdFwuManagerState.StdFwuManagerStateEnum
        int getState() {
            return StdFwuManagerState.VERIFYING;
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        boolean handleEvent(@Event.EventEnum int e, Object... arg) {
            switch (e) {
            // Polls and remote status reports play no part here; only the two listener events
            // below drive this state.
            case Event.poll:
            case Event.bolt_sensor_status:
                return ignore(e);

            case Event.fwu_status_change: {
                final StdSensor stdSensor = updateData.stdSensorsToUpdate.get(updateData.currentIndex);
                // Events for other sensors are refused with false and leave the state unchanged.
                final int fwuSensorId = (int) arg[0];

                if (stdSensor.getSensorId() != fwuSensorId) {
                    Log.e(TAG, Event.toString(e) + " sensor id does not match current sensors",
                            stdSensor.getSensorId(), arg[0]);
                    return false;
                }

                fwuStatusChangeDetected = true;

                // If the completion has already arrived, this status change is the second half and
                // the target is finished now.
                if (fwuResult != null) {
                    return handleFwuComplete();
                } else {
                    // Wait for complete event
                    Log.v(TAG, Event.toString(e), "waiting for fwu complete event");
                }
                return true;
            }

            case Event.fwu_complete: {
                final int fwuSensorId = (int) arg[0];

                // Compared with getActiveSensorId, which reads the same current local sensor as
                // the status-change check.
                final int activeSensorId = getActiveSensorId();
                if (activeSensorId != fwuSensorId) {
                    Log.e(TAG, Event.toString(e) + " sensor id does not match current sensors",
                            getActiveSensorId(), arg[0]);
                    return false;
                }

                fwuResult = (int) arg[1];

                if (fwuStatusChangeDetected) {
                    return handleFwuComplete();
                } else {
                    Log.v(TAG, Event.toString(e), "waiting for fwu status change");
                }
                return true;
            }
            }
            return unexpected(e);
        }

        /**
         * Finishes the current target. It routes to the indirect wait for remote indirect types,
         * to failure for a nonzero result, to pairing for the next target, or to success on the
         * last target.
         */
        private boolean handleFwuComplete() {
            // While the sensor still reports INSTALLING, the method returns without a change. The
            // next status change calls back here, because fwuResult stays set.
            final StdSensorFwuStatus fwuStatus = updateData.stdSensorsToUpdate.get(updateData.currentIndex).getFwuStatus();

            // Still flashing
            if (fwuStatus.getUpgradeState() == CruxBoltUpgradeState.INSTALLING)
                return true;
            
            final Object stdSensor = updateData.sensorsToUpdate.get(updateData.currentIndex);

            // This check comes before the result check, so such a target goes to the indirect wait
            // whatever fwuResult holds.
            if ((stdSensor instanceof StdRemoteSensor)
                    && ((StdRemoteSensor) stdSensor).getProductType().isIndirectFwu()) {
                return setState(new State_9_WAIT_INDIRECT_FWU(updateData));
            }

            if (fwuResult != 0) {
                return handleFwuFailure(fwuResult);
            }

            // Example with two targets: finishing index 0 makes it 1, which is not the size, so
            // pairing starts for index 1.
            updateData.currentIndex++;
            if (updateData.currentIndex == updateData.stdSensorsToUpdate.size()) {
                updateData.currentIndex = updateData.stdSensorsToUpdate.size() - 1;
                // fwuResult is already known to be 0 at this point, so this branch is the one
                // taken.
                if (fwuResult == 0) {
                    String firmwareVersionName = null;

                    // The name is chosen in order: the requested version, then the target's
                    // recommended version, then the recommended version in the sensor's fwu
                    // status.
                    if (updateData.versionName != null) {
                        firmwareVersionName = updateData.versionName;
                    } else {
                        if (stdSensor instanceof StdSensor) {
                            CruxSensorFirmwareVersion firmwareVersion = ((StdSensor) stdSensor).getRecommendedVersion();
                            if (firmwareVersion != null)
                                firmwareVersionName = firmwareVersion.getVersionName();
                        } else if (stdSensor instanceof StdRemoteSensor) {
                            CruxSensorFirmwareVersion firmwareVersion = ((StdRemoteSensor) stdSensor).getRecommendedVersion();
                            if (firmwareVersion != null)
                                firmwareVersionName = firmwareVersion.getVersionName();
                        }

                        if ((firmwareVersionName == null) && (updateData.fwuStatus != null)) {
                            firmwareVersionName = fwuStatus.getFwuVersionRecommended();
                        }
                    }
                    
                    final int sensorId = getCurrentSensorId();
                    ProductType unitType = getCurrentProductType();
                    if (unitType == null) {
                        Log.e(TAG, "handleFwuFailure no productType");
                        unitType = ProductType.WAHOO_TICKR;
                    }
                    // Success is broadcast with the requested-target count, then stored as the
                    // previous outcome before the return to READY.
                    final int numberUpdates = updateData.sensorsToUpdate.size();
                    Listener.notifyFwuSuccess(getContext(), sensorId, unitType, firmwareVersionName, numberUpdates,
                            getOriginalSensorId(), getOriginalAppToken());

                    mustLock.prevCompletedFwuData = new CompletedFwuData(sensorId, unitType, firmwareVersionName, numberUpdates);
                    return setState(new State_1_READY());
                } else {
                    return handleFwuFailure(fwuResult);
                }
            } else {
                return setState(new State_3_PAIRING_TO_SENSOR(updateData));
            }
        }

        @Override
        boolean notifyStateChange() {
            return true;
        }

        @Override
        boolean requiresPollEvents() {
            return false;
        }

    }

    /**
     * Tracks flash progress from fwu_status_change events and hands over to VERIFYING near the
     * end; a nonzero fwu_complete fails the run.
     */
    private class State_7_INSTALLING extends State {

        private final UpdateData updateData;

        public State_7_INSTALLING(UpdateData updateData) {
            this.updateData = updateData;
        }

        @Override
        boolean canCancelFwu() {
            return false;
        }

        @Override
        @StdFwuManagerState.StdFwuManagerStateEnum
        int getState() {
            return StdFwuManagerState.INSTALLING;
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        boolean handleEvent(@Event.EventEnum int e, Object... arg) {
            switch (e) {
            // Only the sensor's own status and completion events matter here.
            case Event.poll:
            case Event.bolt_sensor_status:
                return ignore(e);
            case Event.fwu_status_change: {
                final StdSensor stdSensor = updateData.stdSensorsToUpdate.get(updateData.currentIndex);
                final int fwuSensorId = (int) arg[0];

                if (stdSensor.getSensorId() != fwuSensorId) {
                    Log.e(TAG, Event.toString(e) + " sensor id does not match current sensors",
                            stdSensor.getSensorId(), arg[0]);
                    return false;
                }

                // Keeps the latest status so that VERIFYING and the progress getters can use it.
                updateData.fwuStatus = stdSensor.getFwuStatus();
                // A reading of exactly 99 moves to VERIFYING, which then waits for the
                // flash-complete event; the overall percentage is not recomputed for that reading.
                final int progressPercent = updateData.fwuStatus.getProgressPercent();

                // Waiting for flash complete event now.
                if (progressPercent == 99) {
                    return setState(new State_8_VERIFYING(updateData));
                }

                // Update overall progress across all sensors being updated.
                ProductType unitType = getCurrentProductType();
                if (unitType == null) {
                    Log.e(TAG, "handleEvent no productType");
                    unitType = ProductType.WAHOO_TICKR;
                }

                // Each finished target counts as 100. With two targets, index 1 at 50 percent
                // gives (100 + 50) / 2 = 75.
                final float newProgress = updateData.currentIndex * 100.0f + progressPercent;
                // Divides by the requested count, and the cast drops the fraction.
                updateData.progressPercent = (int) (newProgress / updateData.sensorsToUpdate.size());

                final int sensorId = getCurrentSensorId();
                Listener.notifyFwuInstallProgress(getContext(), sensorId, unitType, updateData.progressPercent);
                return true;
            }

            case Event.fwu_complete: {

                // A result of 0 here is only logged as unexpected; success is expected later,
                // through VERIFYING.
                final int fwuResult = (int) arg[1];
                if (fwuResult != 0) {
                    return handleFwuFailure(fwuResult);
                }

                Log.e(TAG, Event.toString(e), "unexpected fwu result", fwuResult);
                return ignore(e);
            }
            }

            return unexpected(e);
        }

        @Override
        boolean notifyStateChange() {
            return true;
        }

        @Override
        boolean requiresPollEvents() {
            return false;
        }

    }

    /**
     * The upgrade is installing but reports 0 percent; the first positive percent moves to
     * INSTALLING.
     */
    private class State_6_PREPARING extends State {

        private final UpdateData updateData;

        public State_6_PREPARING(UpdateData updateData) {
            this.updateData = updateData;
        }

        @Override
        boolean canCancelFwu() {
            return false;
        }

        @Override
        @StdFwuManagerState.StdFwuManagerStateEnum
        int getState() {
            return StdFwuManagerState.PREPARING_TO_UPDATE;
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        boolean handleEvent(@Event.EventEnum int e, Object... arg) {
            switch (e) {
            // Polls and remote status reports do not affect this state.
            case Event.poll:
            case Event.bolt_sensor_status:
                return ignore(e);
            case Event.fwu_status_change: {
                final StdSensor stdSensor = updateData.stdSensorsToUpdate.get(updateData.currentIndex);
                final int fwuSensorId = (int) arg[0];

                if (stdSensor.getSensorId() != fwuSensorId) {
                    Log.e(TAG, Event.toString(e) + " sensor id does not match current sensors",
                            stdSensor.getSensorId(), arg[0]);
                    return false;
                }

                updateData.fwuStatus = stdSensor.getFwuStatus();

                // Zero or negative values keep waiting in this state.
                if (updateData.fwuStatus.getProgressPercent() > 0) {
                    // Progress has started, switch to State.INSTALLING.
                    return setState(new State_7_INSTALLING(updateData));
                }

                return true;
            }

            case Event.fwu_complete: {

                final int fwuResult = (int) arg[1];
                if (fwuResult != 0) {
                    return handleFwuFailure(fwuResult);
                }

                Log.e(TAG, Event.toString(e), "unexpected fwu result", fwuResult);
                return ignore(e);
            }
            }

            return unexpected(e);
        }

        @Override
        boolean notifyStateChange() {
            return true;
        }

        @Override
        boolean requiresPollEvents() {
            return false;
        }

    }

    /**
     * The sensor reported upgrade state DOWNLOADING. Waits for INSTALLING to choose PREPARING or
     * INSTALLING.
     */
    private class State_5_DOWNLOADING extends State {
        private final UpdateData updateData;

        public State_5_DOWNLOADING(UpdateData updateData) {
            this.updateData = updateData;
        }

        @Override
        boolean canCancelFwu() {
            /* Only cancellable while the first sensor is being updated. */
            return updateData.currentIndex <= 0;
        }

        @Override
        @StdFwuManagerState.StdFwuManagerStateEnum
        int getState() {
            return StdFwuManagerState.DOWNLOADING;
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        boolean handleEvent(@Event.EventEnum int e, Object... arg) {

            switch (e) {
            case Event.poll:
            case Event.bolt_sensor_status:
                return ignore(e);

            // Cancelling here ends the run through setState's READY cleanup, which calls cancelFwu
            // on the stored processor.
            case Event.user_cancel:
                return setState(new State_1_READY());

            case Event.fwu_status_change: {
                final StdSensor stdSensor = updateData.stdSensorsToUpdate.get(updateData.currentIndex);
                final int fwuSensorId = (int) arg[0];

                if (stdSensor.getSensorId() != fwuSensorId) {
                    Log.e(TAG, Event.toString(e) + " sensor id does not match current sensors",
                            stdSensor.getSensorId(), arg[0]);
                    return false;
                }

                updateData.fwuStatus = stdSensor.getFwuStatus();

                // Only INSTALLING moves on: 0% goes to PREPARING and above 0 goes to
                // INSTALLING. Anything else keeps waiting.
                switch (updateData.fwuStatus.getUpgradeState()) {
                case CruxBoltUpgradeState.INSTALLING: {
                    if (updateData.fwuStatus.getProgressPercent() == 0) {
                        return setState(new State_6_PREPARING(updateData));
                    } else if (updateData.fwuStatus.getProgressPercent() > 0) {
                        return setState(new State_7_INSTALLING(updateData));
                    }
                }
                }
                return true;
            }

            case Event.fwu_complete: {

                final int fwuResult = (int) arg[1];
                // A nonzero result ends the run; 0 is logged and ignored, since the flash is
                // expected to finish through installing and verifying.
                if (fwuResult != 0) {
                    return handleFwuFailure(fwuResult);
                }

                Log.e(TAG, Event.toString(e), "unexpected fwu result", fwuResult);
                return ignore(e);
            }

            }

            return unexpected(e);
        }

        @Override
        boolean notifyStateChange() {
            return true;
        }

        @Override
        boolean requiresPollEvents() {
            return false;
        }

    }

    /**
     * Entered once the pairing state has started an upgrade; waits for the first status naming
     * DOWNLOADING or INSTALLING. It reports the same public state as pairing and sends no
     * broadcast on entry.
     */
    private class State_4_WAIT_FWU_STATUS extends State {
        private final UpdateData updateData;

        public State_4_WAIT_FWU_STATUS(UpdateData updateData) {
            this.updateData = updateData;
        }

        @Override
        boolean canCancelFwu() {
            /* Only cancellable while the first sensor is being updated. */
            return updateData.currentIndex <= 0;
        }

        @Override
        @StdFwuManagerState.StdFwuManagerStateEnum
        int getState() {
            return StdFwuManagerState.PAIRING_TO_SENSOR;
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        boolean handleEvent(@Event.EventEnum int e, Object... arg) {

            switch (e) {
            case Event.poll:
            case Event.bolt_sensor_status:
                return ignore(e);
            // Cancel still takes effect before any status arrives; READY cleanup cancels the
            // upgrade processor that pairing stored.
            case Event.user_cancel:
                return setState(new State_1_READY());
            case Event.fwu_status_change: {

                final StdSensor stdSensor = updateData.stdSensorsToUpdate.get(updateData.currentIndex);
                final int fwuSensorId = (int) arg[0];

                if (stdSensor.getSensorId() != fwuSensorId) {
                    Log.e(TAG, Event.toString(e) + " sensor id does not match current sensors",
                            stdSensor.getSensorId(), arg[0]);
                    return false;
                }

                updateData.fwuStatus = stdSensor.getFwuStatus();
                // DOWNLOADING goes to State_5_DOWNLOADING; INSTALLING goes to PREPARING or
                // INSTALLING by progress. Any other state is logged and waited out.
                switch (updateData.fwuStatus.getUpgradeState()) {
                case CruxBoltUpgradeState.DOWNLOADING:
                    return setState(new State_5_DOWNLOADING(updateData));
                case CruxBoltUpgradeState.INSTALLING: {
                    // With INSTALLING and a negative percent, neither branch matches and the state
                    // keeps waiting.
                    if (updateData.fwuStatus.getProgressPercent() == 0)
                        return setState(new State_6_PREPARING(updateData));
                    else if (updateData.fwuStatus.getProgressPercent() > 0)
                        return setState(new State_7_INSTALLING(updateData));
                    break;
                }
                default:
                    Log.e(TAG, "unexpected upgrade state for current sensor, waiting for downloading or installing");
                    break;
                }

                return true;
            }

            case Event.fwu_complete: {

                final int fwuResult = (int) arg[1];
                if (fwuResult != 0) {
                    return handleFwuFailure(fwuResult);
                }

                Log.e(TAG, Event.toString(e), "unexpected fwu result", fwuResult);
                return ignore(e);
            }
            }

            return unexpected(e);
        }

        @Override
        boolean notifyStateChange() {
            return false;
        }

        @Override
        boolean requiresPollEvents() {
            return false;
        }

    }

    /**
     * On each poll, connects to the current local sensor and starts or detects an upgrade. It is
     * entered after search, directly from READY for single sensors, and again for each later
     * target.
     */
    private class State_3_PAIRING_TO_SENSOR extends State {

        private final UpdateData updateData;
        /**
         * Makes sure the fetch of available versions starts at most once per visit to this state.
         */
        private boolean didStartFirmwareCheck = false;

        public State_3_PAIRING_TO_SENSOR(UpdateData updateData) {
            this.updateData = updateData;

            Log.v(TAG, "stopDiscovery");
            // Stops the discovery started by the searching state; the call is also made when this
            // state is entered for later targets.
            StdDiscoveryManager.get().stopDiscovery(WAKE_LOCK);
        }

        @Override
        boolean canCancelFwu() {
            // Only cancellable while the first sensor is being updated.
            return updateData.currentIndex <= 0;
        }

        @Override
        @StdFwuManagerState.StdFwuManagerStateEnum
        int getState() {
            return StdFwuManagerState.PAIRING_TO_SENSOR;
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        boolean handleEvent(@Event.EventEnum int e, Object... args) {
            switch (e) {
            // Remote status reports are handled only in the indirect-wait state.
            case Event.bolt_sensor_status:
                return ignore(e);
            case Event.user_cancel:
                return setState(new State_1_READY());
            // Each poll first checks the timeout, then retries connecting, the battery check and
            // the upgrade start, until one of them moves the state on.
            case Event.poll: {

                // The poll count is passed boxed as a Long and unboxed here.
                final long pollCountSec = (long) args[0];
                long diffSecs = pollCountSec - mustLock.stateChangePollCountSec;

                // Example: when entered at count 200, the state times out at the first poll of 320
                // or later. The failure uses result 21 and the requested-target count.
                if (diffSecs >= PAIR_SENSOR_TIMEOUT_S) {
                    final int sid = getCurrentSensorId();
                    ProductType unitType = getCurrentProductType();
                    if (unitType == null) {
                        Log.e(TAG, "handleEvent no productType");
                        unitType = ProductType.WAHOO_TICKR;
                    }
                    Listener.notifyFwuFailed(getContext(), sid, unitType,
                            21,
                            updateData.sensorsToUpdate.size(),
                            getOriginalSensorId(), getOriginalAppToken());

                    mustLock.prevCompletedFwuData = new CompletedFwuData(sid, unitType,
                            21, updateData.sensorsToUpdate.size());
                    return setState(new State_1_READY());
                }

                // Both lists are indexed with the same currentIndex. The requested entry decides
                // the indirect path, and the local entry is the one connected and upgraded.
                final Object stdSensor = updateData.sensorsToUpdate.get(updateData.currentIndex);

                final StdSensor realStdSensor = updateData.stdSensorsToUpdate.get(updateData.currentIndex);

                // Ensure we are requesting connection
                if (!realStdSensor.isRequested()) {
                    // Each sensor is requested only once, and setState releases them all with the
                    // same tag on the return to READY.
                    Log.v(TAG, "handleEvent poll requesting", realStdSensor);
                    realStdSensor.request(TAG);
                }

                // We need to get a hold of the upgradeProcessor.
                final StdFirmwareUpgradeProcessor upgradeProcessor = realStdSensor
                    .getProcessor(StdFirmwareUpgradeProcessor.class);

                // We need to get a hold of the version processor.
                final StdFirmwareVersionProcessor versionProcessor = realStdSensor
                    .getProcessor(StdFirmwareVersionProcessor.class);

                // Set only when an upgrade call returns 0; only then does the state move on.
                boolean startedFwu = false;

                if ((upgradeProcessor != null) && (versionProcessor != null)) {
                    // Stored so that a later return to READY can cancel it, even if the upgrade
                    // never starts.
                    mustLock.currentUpgradeProcessor = upgradeProcessor;

                    StdRemoteSensor remoteStdSensor = (stdSensor instanceof StdRemoteSensor) ? (StdRemoteSensor) stdSensor
                            : null;

                    final int sensorId = realStdSensor.getSensorId();

                    final int numberUpdates = updateData.sensorsToUpdate.size();

                    // We need a handy ProductType object.
                    final ProductType unitType = getActiveProductType();

                    // We need to check the battery.
                    final Set<Capability.CapabilityType> expectedCapTypes = new HashSet<>();
                    // Fills the set with the capability types the sensor is expected to offer; the
                    // battery check runs only if Battery is among them.
                    realStdSensor.getExpectedCapabilityTypes(expectedCapTypes);

                    // A reading of -1 means no level yet. The state waits for a level but stops
                    // waiting after 20 seconds in this state.
                    if (includeBatteryCheck(getCurrentProductType())
                            && (expectedCapTypes.contains(Capability.CapabilityType.Battery))) {
                        // Ensure we're not below 20% battery.
                        int batteryPercent = realStdSensor.getStdSensorBatteryInfo().getBatteryPercent();

                        Log.v(TAG, "handleEvent poll batteryPercent=" + batteryPercent);

                        // With diffSecs at 21 and still no reading, the battery is treated as 100
                        // and the upgrade goes ahead; at 20 or below, the poll returns and tries
                        // again next time.
                        if (batteryPercent == -1 && diffSecs > 20) {
                            Log.e(TAG, "handleEvent poll TIMEOUT waiting for batteryPercent");
                            batteryPercent = 100;
                        }

                        if (batteryPercent == -1) {
                            Log.v(TAG, "handleEvent poll wait for batteryPercent");
                            return true;
                        }

                        // A level below 20 ends the run with result 19 before any upgrade is
                        // started.
                        if (batteryPercent < 20) {
                            Listener.notifyFwuFailed(getContext(), sensorId, unitType,
                                    19, numberUpdates,
                                    getOriginalSensorId(), getOriginalAppToken());

                            mustLock.prevCompletedFwuData = new CompletedFwuData(sensorId, unitType,
                                    19, numberUpdates);
                            return setState(new State_1_READY());
                        }
                    } else {
                        Log.v(TAG, "handleEvent poll no Battery cap");
                        // Continue on - there will be no battery warning for this device.
                    }

                    // If the processor is already upgrading, the reported status decides the next
                    // state instead of a new start.
                    if (!upgradeProcessor.isFirmwareUpgradeInProgress()) {
                        Log.v(TAG, "handleEvent poll fwu not yet in progress");

                        // Indirect remote types take their version from the remote sensor's
                        // firmware checker: the requested name if one is set, otherwise its
                        // recommended version.
                        if ((stdSensor instanceof StdRemoteSensor)
                                && (((StdRemoteSensor) stdSensor).getProductType().isIndirectFwu())) {
                            Log.v(TAG, "handleEvent poll remote upgrade required");
                            remoteStdSensor = (StdRemoteSensor) stdSensor;
                            final ProductType productType = remoteStdSensor.getProductType();
                            CruxSensorFirmwareVersion indirectFwVersion = null;
                            FirmwareChecker3 firmwareChecker = remoteStdSensor.getFirmwareChecker();
                            if (firmwareChecker != null) {
                                if (updateData.versionName != null)
                                    indirectFwVersion = firmwareChecker.getFirmwareVersion(updateData.versionName);
                                else
                                    indirectFwVersion = firmwareChecker.getRecommendedVersion();
                            }

                            // Without a version, including when there is no firmware checker, the
                            // run fails with result 21.
                            if (indirectFwVersion == null) {
                                Log.e(TAG, "handleEvent poll no indirectVersion");
                                Listener.notifyFwuFailed(getContext(), sensorId, productType,
                                        21,
                                        numberUpdates, getOriginalSensorId(), getOriginalAppToken());
                                mustLock.prevCompletedFwuData = new CompletedFwuData(sensorId,
                                        productType, 21,
                                        numberUpdates);
                                return setState(new State_1_READY());
                            }

                            Log.v(TAG, "handleEvent poll indirectVersion=" + indirectFwVersion);
                            // startFwu returns 0 when the upgrade has started; any other code
                            // leaves startedFwu false, and the next poll tries again.
                            startedFwu = upgradeProcessor.startFwu(indirectFwVersion) == 0;

                        } else {
                            Log.v(TAG, "handleEvent poll local upgrade required");
                            int startFwuResult;

                            boolean updateRecommendedVersion = false;
                            CruxSensorFirmwareVersion firmwareVersion = null;
                            // A requested name the version processor does not know falls back to
                            // the recommended version.
                            if (updateData.versionName != null) {
                                firmwareVersion = versionProcessor.getFirmwareVersion(updateData.versionName);

                                if (firmwareVersion == null) {
                                    Log.w(TAG, "handleEvent poll no firmwareVersion", updateData.versionName,
                                            "perform recommended update");
                                    // We'll go with the recommended version.
                                    updateRecommendedVersion = true;
                                }
                            }

                            if (firmwareVersion == null) {
                                // The no-argument startFwu flashes the processor's default choice.
                                startedFwu = (startFwuResult = upgradeProcessor.startFwu()) == 0;

                                // The target given by
                                // updateData.versionName doesn't
                                // exist. We fetch the available
                                // versions and try again. We only
                                // try to start the version check
                                // once.
                                if (remoteStdSensor != null &&
                                        startFwuResult == 10 &&
                                        !didStartFirmwareCheck &&
                                        updateRecommendedVersion) {

                                    // This poll does not wait for the fetch; later polls call
                                    // startFwu again.
                                    versionProcessor.checkFetchAvailableVersions();
                                    didStartFirmwareCheck = true;
                                    Log.w(TAG, "handleEvent poll FIRMWARE_MISSING_ERROR.",
                                            "check started ");
                                }

                            } else {
                                // A version that was found is flashed explicitly.
                                startedFwu = upgradeProcessor.startFwu(firmwareVersion) == 0;
                            }
                        }
                    } else {
                        final StdSensorFwuStatus fwuStatus = realStdSensor.getFwuStatus();

                        Log.v(TAG, "handleEvent poll fwu in progress", fwuStatus);

                        // Same routing as the wait-for-status state: DOWNLOADING, or INSTALLING
                        // split by whether the percent is 0 or above.
                        switch (fwuStatus.getUpgradeState()) {
                            case CruxBoltUpgradeState.DOWNLOADING:
                                return setState(new State_5_DOWNLOADING(updateData));

                            case CruxBoltUpgradeState.INSTALLING: {
                                switch (fwuStatus.getProgressPercent()) {
                                    case 0:
                                        return setState(new State_6_PREPARING(updateData));

                                    default:
                                        if (fwuStatus.getProgressPercent() > 0)
                                            return setState(new State_7_INSTALLING(updateData));
                                        break;
                                }
                                break;
                            }
                            default:
                                // Ignore this state - wait to pair first.
                                break;
                        }
                    }

                } else {
                    // When either processor is missing, nothing starts on this poll. Later polls
                    // retry until both are present or the pairing timeout ends the run.
                    Log.e(TAG, "handleEvent poll no upgradeProcessor/versionProcessor");
                }

                Log.v(TAG, "handleEvent poll startedFwu=" + startedFwu);

                if (startedFwu) {
                    // Cleared whenever an upgrade starts.
                    updateData.isCheckingFirmwareUsingHardwareVersionV2 = false;
                    return setState(new State_4_WAIT_FWU_STATUS(updateData));
                }

                return true;
            }
            }
            return unexpected(e);
        }

        @Override
        boolean notifyStateChange() {
            return true;
        }

        @Override
        boolean requiresPollEvents() {
            return true;
        }

    }

    /**
     * Resolves every requested entry to a local StdSensor before pairing, polling the sensor
     * manager while discovery runs; the run fails if the timeout passes first.
     */
    private class State_2_SEARCHING_FOR_SENSORS extends State {

        private final UpdateData updateData;
        /**
         * Count of entries resolved so far, separate from updateData.currentIndex, which stays 0
         * during search. Each poll looks only at the entry at this index.
         */
        int currentIndex = 0;

        public State_2_SEARCHING_FOR_SENSORS(UpdateData updateData) {
            this.updateData = updateData;

            Log.v(TAG, "startDiscovery");
            // Discovery runs from construction until a pairing state is built or the run returns
            // to READY.
            StdDiscoveryManager.get().startDiscovery(WAKE_LOCK);
        }

        @Override
        boolean canCancelFwu() {
            return true;
        }

        @Override
        @StdFwuManagerState.StdFwuManagerStateEnum
        int getState() {
            return StdFwuManagerState.SEARCHING_FOR_SENSORS;
        }

        @Override
        UpdateData getUpdateData() {
            return updateData;
        }

        @Override
        boolean handleEvent(@Event.EventEnum int e, Object... args) {
            switch (e) {
            case Event.bolt_sensor_status:
                return ignore(e);
            case Event.user_cancel:
                return setState(new State_1_READY());

            case Event.poll: {
                // The caller already holds this monitor, and the nested lock is reentrant.
                synchronized (mustLock) {
                    final long pollCountSec = (long) args[0];

                    // Get current sensor.
                    final Object stdSensor = updateData.sensorsToUpdate.get(currentIndex);

                    long diffSecs = pollCountSec - mustLock.stateChangePollCountSec;
                    // On search timeout, sensor id 0 is reported, since no local sensor has been
                    // matched yet, together with result 20.
                    if (diffSecs >= SEARCH_SENSOR_TIMEOUT_S) {
                        final ProductType unitType;
                        if (stdSensor instanceof StdRemoteSensor) {
                            unitType = ((StdRemoteSensor) stdSensor).getProductType();
                        } else {
                            unitType = ((StdSensor) stdSensor).getProductType();
                        }

                        Listener.notifyFwuFailed(getContext(), 0, unitType,
                                20,
                                updateData.sensorsToUpdate.size(),
                                getOriginalSensorId(), getOriginalAppToken());

                        mustLock.prevCompletedFwuData = new CompletedFwuData(0, unitType,
                                20, updateData.sensorsToUpdate.size());
                        return setState(new State_1_READY());
                    }

                    // A local entry is resolved at once and requested so that its processors
                    // start.
                    if (stdSensor instanceof StdSensor) {
                        StdSensor realStdSensor = (StdSensor) stdSensor;

                        // Now request use of the sensor so that all processors launch appropriately.
                        updateData.stdSensorsToUpdate.add(realStdSensor);
                        realStdSensor.request(TAG);

                        currentIndex++;
                    } else if (stdSensor instanceof StdRemoteSensor) {
                        StdRemoteSensor remoteStdSensor = (StdRemoteSensor) stdSensor;
                        ProductType unitType = remoteStdSensor.getProductType();
                        // The turnoff prompt applies only to single-part ids, fires at most once
                        // per run and needs a connected proxy. Example: with two targets it fires
                        // at the first poll 30 or more seconds after entering search.
                        CruxBoltSensorId sensorId = remoteStdSensor.getSensorId();

                        // Request proxy turnoff once 15s per sensor to update have elapsed in this state.
                        if (!mustLock.notifiedProxyTurnoff && (sensorId.length() == 1)
                                && ((pollCountSec - mustLock.stateChangePollCountSec) >= (SEARCH_SENSOR_BEFORE_TURNOFF_PROMPT_S * updateData.sensorsToUpdate.size()))
                                && updateData.proxySensor.isConnected()) {
                            Listener.notifyFwuRequestProxyTurnoff(getContext(), updateData.proxySensor.getSensorId());
                            mustLock.notifiedProxyTurnoff = true;
                        }

                        // Intercept Indirect Remote FWU if necessary
                        boolean indirectFwu = false;
                        // Two specific product types on one specific firmware version string, with
                        // a connected proxy, are marked indirect; they trigger the turnoff request
                        // if it has not been sent yet.
                        if (((unitType == ProductType.WAHOO_TICKR) || (unitType == ProductType.WAHOO_TICKR_X))
                                && (remoteStdSensor.getFirmwareVersion().equals("1.4.0")) && (updateData.proxySensor.isConnected())) {
                            // TICKR on firmware 1.4.0: request proxy turnoff once.
                            if (mustLock.notifiedProxyTurnoff == false) {
                                Listener.notifyFwuRequestProxyTurnoff(getContext(), updateData.proxySensor.getSensorId());
                                mustLock.notifiedProxyTurnoff = true;
                            }
                            indirectFwu = true;
                        }

                        // Device number the local match must have; for ids with a parent it is
                        // replaced by the parent's number.
                        int nativeDeviceNumber = remoteStdSensor.getAntDeviceNumber();

                        // Without a parent, the proxy itself becomes the local sensor to connect.
                        // With a parent, the parent's type and number drive the local search
                        // below, because indirectFwu stays false there unless it was set above.
                        if (unitType.isIndirectFwu()) {
                            final CruxBoltSensorId parentSensorId = sensorId.getParentSensorId();

                            if (parentSensorId == null) {
                                indirectFwu = true;
                                // No parent: update through the proxy sensor.
                                updateData.stdSensorsToUpdate.add(updateData.proxySensor);

                                updateData.proxySensor.request(TAG);
                                currentIndex++;

                            } else {
                                // Sensor with a parent: use the parent's product type and device number.
                                final StdRemoteSensor parentStdRemoteSensor = updateData.proxySensor
                                    .findRemoteSensor(parentSensorId);

                                // A parent id that the proxy does not know ends the run with
                                // result 20.
                                if (parentStdRemoteSensor == null) {
                                    Listener.notifyFwuFailed(getContext(), 0, unitType,
                                            20,
                                            updateData.sensorsToUpdate.size(),
                                            getOriginalSensorId(), getOriginalAppToken());
                                    mustLock.prevCompletedFwuData = new CompletedFwuData(0, unitType,
                                            20,
                                            updateData.sensorsToUpdate.size());
                                    return setState(new State_1_READY());
                                }

                                unitType = parentStdRemoteSensor.getProductType();
                                nativeDeviceNumber = parentStdRemoteSensor.getAntDeviceNumber();
                            }

                        }

                        // Entries that are not indirect need a local sensor found by discovery.
                        // Until one matches, currentIndex stays the same and the next poll tries
                        // again.
                        if (!indirectFwu) {
                            // Find a matching local sensor to update directly.
                            final StdSensorQuery sensorQuery = new StdSensorQuery().allow(unitType);

                            // The query allows only the wanted product type.
                            Array<StdSensor> proxyStdSensors = StdSensorManager.get().getSensors(sensorQuery);

                            if (!proxyStdSensors.isEmpty()) {
                                // Assume that the first sensor is correct.
                                final StdSensor proxyStdSensor = proxyStdSensors.get(0);

                                // Only the first match is compared. If its getAntId differs, the
                                // entry stays unresolved even when another match would fit.
                                if ((proxyStdSensor != null)
                                        && (proxyStdSensor.getAntId() == nativeDeviceNumber)) {
                                    updateData.stdSensorsToUpdate.add(proxyStdSensor);

                                    // Now request use of the sensor so that all processors launch
                                    // appropriately.
                                    proxyStdSensor.request(TAG);
                                    currentIndex++;
                                }
                            }
                        }

                    } else {
                        // An entry that is neither type fails the run with a fixed fallback
                        // product type.
                        final ProductType unitType = ProductType.WAHOO_TICKR_X;
                        Listener.notifyFwuFailed(getContext(), 0, unitType,
                                20,
                                updateData.sensorsToUpdate.size(),
                                getOriginalSensorId(), getOriginalAppToken());
                        mustLock.prevCompletedFwuData = new CompletedFwuData(0, unitType,
                                20,
                                updateData.sensorsToUpdate.size());
                        return setState(new State_1_READY());
                    }

                    // Check to see if we have found all of the sensors so far.
                    if (currentIndex == updateData.sensorsToUpdate.size()) {
                        // Once every entry is resolved, pairing begins at index 0; its constructor
                        // stops discovery.
                        return setState(new State_3_PAIRING_TO_SENSOR(updateData));
                    }

                    // Otherwise the search waits for the next poll.
                    return true;
                }

            }

            }

            return unexpected(e);
        }

        @Override
        boolean notifyStateChange() {
            return true;
        }

        @Override
        boolean requiresPollEvents() {
            return true;
        }

    }

    /**
     * Idle state: holds no run data, ignores sensor events and acts only on start.
     */
    private class State_1_READY extends State {

        public State_1_READY() {
        }

        @Override
        boolean canCancelFwu() {
            // Because this returns true, cancelFwu sends user_cancel, which this state logs as
            // unexpected and answers with true.
            return true;
        }

        @Override
        @StdFwuManagerState.StdFwuManagerStateEnum
        int getState() {
            return StdFwuManagerState.READY;
        }

        @Override
        UpdateData getUpdateData() {
            return null;
        }

        @Override
        boolean handleEvent(@Event.EventEnum int e, Object... args) {
            switch (e) {
            case Event.poll:
            case Event.bolt_sensor_status:
            case Event.fwu_status_change:
                return ignore(e);

            case Event.start: {
                // A new start drops the previous outcome.
                mustLock.prevCompletedFwuData = null;
                final UpdateData updateData = (UpdateData) args[0];

                // Without a proxy, every entry must be a local StdSensor. They are copied into
                // stdSensorsToUpdate in order, so no search is needed.
                if (updateData.proxySensor == null) {
                    // Need to fill out updateData with full StdSensor objects.
                    for (Object stdSensor : updateData.sensorsToUpdate) {
                        if (stdSensor instanceof StdSensor) {
                            updateData.stdSensorsToUpdate.add((StdSensor) stdSensor);
                        } else {
                            // Without a proxy sensor only StdSensor objects can be updated.
                            Listener.notifyFwuFailed(getContext(), 0, ProductType.WAHOO_TICKR,
                                    20,
                                    updateData.sensorsToUpdate.size(),
                                    getOriginalSensorId(), getOriginalAppToken());
                            // A remote entry without a proxy is broadcast as a failure with result
                            // 20; no previous outcome is stored in this case.
                            return setState(new State_1_READY());
                        }
                    }

                    // We can skip discovering sensors.
                    return setState(new State_3_PAIRING_TO_SENSOR(updateData));
                } else {
                    // With a proxy, entries are resolved by the search state, whose constructor
                    // starts discovery.
                    return setState(new State_2_SEARCHING_FOR_SENSORS(updateData));
                }
            }

            }

            return unexpected(e);
        }

        @Override
        boolean notifyStateChange() {
            return false;
        }

        @Override
        boolean requiresPollEvents() {
            return false;
        }

    }

    /**
     * Public state codes used in broadcasts and by getFwuManagerState. Two internal states share
     * PAIRING_TO_SENSOR, and two share VERIFYING.
     */
    public static class StdFwuManagerState {

        @Retention(RetentionPolicy.SOURCE)
        public @interface StdFwuManagerStateEnum {
        }

        public static final int READY = 0;
        public static final int SEARCHING_FOR_SENSORS = 1;
        public static final int PAIRING_TO_SENSOR = 2;
        public static final int DOWNLOADING = 4;
        public static final int PREPARING_TO_UPDATE = 5;
        public static final int INSTALLING = 6;
        public static final int VERIFYING = 7;

        public static String toString(@StdFwuManagerStateEnum int state) {
            switch (state) {
                case READY:
                    return "READY";
                case SEARCHING_FOR_SENSORS:
                    return "SEARCHING";
                case PAIRING_TO_SENSOR:
                    return "PAIRING";
                case DOWNLOADING:
                    return "DOWNLOADING";
                case PREPARING_TO_UPDATE:
                    return "PREPARING_TO_UPDATE";
                case INSTALLING:
                    return "INSTALLING";
                case VERIFYING:
                    return "VERIFYING";
                default:
                    return "INVALID";
            }
        }
    }

    /**
     * Broadcast side of the manager. Static notify methods send local intents, and a subclass
     * registered through LocalIntentListener receives them and overrides the on* hooks it needs.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * Each action name is this prefix followed by a suffix.
         */
        private static final String PREFIX = "com.ralrevio.support.managers.StdFwuManager.";

        private static final String STATE_CHANGE = PREFIX + "STATE_CHANGE";
        private static final String REQUEST_PROXY_TURNOFF = PREFIX + "REQUEST_PROXY_TURNOFF";
        private static final String INSTALL_PROGRESS = PREFIX + "INSTALL_PROGRESS";
        private static final String FWU_SUCCESS = PREFIX + "FWU_SUCCESS";
        private static final String FWU_FAILED = PREFIX + "FWU_FAILED";

        /**
         * Registers all five actions, so a single listener receives every notification.
         */
        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(STATE_CHANGE);
            filter.addAction(REQUEST_PROXY_TURNOFF);
            filter.addAction(INSTALL_PROGRESS);
            filter.addAction(FWU_FAILED);
            filter.addAction(FWU_SUCCESS);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            switch (action) {
                case STATE_CHANGE: {
                    // Missing extras fall back to defaults: sensor id 0 and state READY.
                    int sensorId = intent.getIntExtra("sensorId", 0);
                    ProductType unitType = (ProductType) intent.getSerializableExtra("productType");
                    int state = intent.getIntExtra("state", StdFwuManagerState.READY);
                    onFwuStateChange(sensorId, unitType, state);
                    return;
                }

                case REQUEST_PROXY_TURNOFF: {
                    int sensorId = intent.getIntExtra("proxySensorId", 0);
                    onFwuRequestProxyTurnoff(sensorId);
                    return;
                }

                case INSTALL_PROGRESS: {
                    int sensorId = intent.getIntExtra("sensorId", 0);
                    int progress = intent.getIntExtra("progress", 0);
                    ProductType unitType = (ProductType) intent.getSerializableExtra("productType");
                    onFwuInstallProgress(sensorId, unitType, progress);
                    return;
                }

                case FWU_SUCCESS: {
                    int sensorId = intent.getIntExtra("sensorId", 0);
                    String firmwareVersion = intent.getStringExtra("firmwareVersion");
                    ProductType unitType = (ProductType) intent.getSerializableExtra("productType");
                    int numberUpdates = intent.getIntExtra("numberUpdates", 1);
                    // The original id is first read as an int. A value of -1 means it was absent,
                    // so it is read as a CruxBoltSensorId instead, matching how the notify methods
                    // store local and remote ids.
                    int originalSensorId = intent.getIntExtra("originalId", -1);
                    Object originalSensorIdObj = originalSensorId == -1 ? CruxBoltSensorId.fromIntent(intent, "originalId") : originalSensorId;
                    String originalAppToken = intent.getStringExtra("originalAppToken");
                    onFwuSuccess(sensorId, unitType, firmwareVersion, numberUpdates, originalSensorIdObj, originalAppToken);
                    return;
                }

                case FWU_FAILED:{
                    int sensorId = intent.getIntExtra("sensorId", 0);
                    ProductType unitType = (ProductType) intent.getSerializableExtra("productType");
                    // A missing result reads as 4, and a missing update count reads as 1.
                    int result = intent.getIntExtra("result", 4);
                    int numberUpdates = intent.getIntExtra("numberUpdates", 1);
                    int originalSensorId = intent.getIntExtra("originalId", -1);
                    Object originalSensorIdObj = originalSensorId == -1 ? CruxBoltSensorId.fromIntent(intent, "originalId") : originalSensorId;
                    String originalAppToken = intent.getStringExtra("originalAppToken");
                    onFwuFailed(sensorId, unitType, result, numberUpdates, originalSensorIdObj, originalAppToken);
                    return;
                }
            }
        }

        /**
         * Packs a failure. The original id goes in as an int for local targets or through
         * populateIntent for remote ones, and is left out when null.
         */
        private static void notifyFwuFailed(Context context, int sensorId, ProductType unitType, int result,
                                            int numberUpdates, Object originalId, String originalAppToken) {
            Intent intent = new Intent(FWU_FAILED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("productType", unitType);
            intent.putExtra("result", result);
            intent.putExtra("numberUpdates", numberUpdates);
            if (originalId != null) {
                if (originalId instanceof CruxBoltSensorId) {
                    CruxBoltSensorId cruxBoltSensorId = (CruxBoltSensorId) originalId;
                    cruxBoltSensorId.populateIntent(intent, "originalId");
                } else {
                    intent.putExtra("originalId", (int)originalId);
                }
            }
            intent.putExtra("originalAppToken", originalAppToken);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Sent only from State_7_INSTALLING with the overall percentage, not the per-sensor one.
         */
        private static void notifyFwuInstallProgress(Context context, int sensorId, ProductType unitType,
                                                     int progress) {
            Intent intent = new Intent(INSTALL_PROGRESS);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("productType", unitType);
            intent.putExtra("progress", progress);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Carries only the proxy's sensor id; the search state sends it at most once per run.
         */
        private static void notifyFwuRequestProxyTurnoff(Context context, int proxySensorId) {
            Intent intent = new Intent(REQUEST_PROXY_TURNOFF);
            intent.putExtra("proxySensorId", proxySensorId);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Sent from setState for the states whose notifyStateChange returns true.
         */
        private static void notifyFwuStateChange(Context context, int sensorId, ProductType unitType,
                                                 int state) {
            Intent intent = new Intent(STATE_CHANGE);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("productType", unitType);
            intent.putExtra("state", state);

            sendLocalBroadcast(context, intent);
        }

        /**
         * Uses the same original-id encoding as notifyFwuFailed.
         */
        private static void notifyFwuSuccess(Context context, int sensorId, ProductType unitType,
                                             String firmwareVersion, int numberUpdates,  Object originalId, String originalAppToken) {
            Intent intent = new Intent(FWU_SUCCESS);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("productType", unitType);
            intent.putExtra("firmwareVersion", firmwareVersion);
            intent.putExtra("numberUpdates", numberUpdates);
            if (originalId != null) {
                if (originalId instanceof CruxBoltSensorId) {
                    CruxBoltSensorId cruxBoltSensorId = (CruxBoltSensorId) originalId;
                    cruxBoltSensorId.populateIntent(intent, "originalId");
                } else {
                    intent.putExtra("originalId", (int)originalId);
                }
            }
            intent.putExtra("originalAppToken", originalAppToken);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Empty hooks; subclasses override the ones they need.
         */
        protected void onFwuStateChange(int sensorId, ProductType productType, int state) {

        }

        protected void onFwuRequestProxyTurnoff(int proxySensorId) {

        }

        protected void onFwuInstallProgress(int sensorId, ProductType productType, int progress) {

        }

        protected void onFwuSuccess(int sensorId, ProductType productType, String firmwareVersion, int numberUpdates, Object originalId, String originalAppToken) {

        }

        protected void onFwuFailed(int sensorId, ProductType productType, int result, int numberUpdates, Object originalId, String originalAppToken) {

        }
    }
}
