/*
 * Declares a capability for exchanging workout and emergency-call information with a host system.
 * Send methods issue requests and return a boolean for each call. Listeners receive workout
 * status, workout data values, changes in support and emergency-call cancel notices. A workout
 * data request names an id, a data type and an averaging type, and onWorkoutDataV1 carries those
 * same three fields plus a value.
 */
package com.ralrevio.connector.capabilities.bolt;

import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;

public interface BoltAngi extends Capability {

    public interface Listener {

        public void onWorkoutStatus(BoltWorkout.BWorkoutStatus sensorWorkoutStatus);

        /**
         * Called when BoltAngiCapability supported status changes.
         */
        public void onSupportedChanged(boolean supported);

        public void onWorkoutDataV1(int id, CruxDataType dataType, CruxAvgType avgType, Double value);

        public void onNotifEventCancelEmergencyCall();

    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    /**
     * @return true iff the host Bolt system supports receiving workout data
     */
    public Boolean isSupported();

    public boolean sendSetStagingUrl(String url);

    public boolean sendSetAuthenticationToken(String token);

    public boolean sendGetWorkoutDataV1(int id, CruxDataType dataType, CruxAvgType avgType);

    public boolean sendGetWorkoutStatus();

    public boolean sendAngiEmergencyCallCanceled(int callId);

    public boolean sendAngiActiveModeStatus(int mode, int statusAi);

    public boolean sendAngiEmergencyCallImminent(int callId, long timeout);

    public boolean sendAngiEmergencyCallSent(int callId, String address, String number);

    public boolean sendAngiAppKeepAlive(int ttlS);

    public boolean sendSetAngiStatuses(Array<BoltSensor.BAngiStatus> statuses);

}
