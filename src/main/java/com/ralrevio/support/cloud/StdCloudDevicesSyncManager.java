/*
 * Keeps an in-memory map of cloud device records for paired sensors and for the remote-only
 * sensors reached through them, and uploads the ones marked dirty. onPreSync scans the paired
 * sensors through updateLocalSensor and updateRemoteSensor. Those methods create map entries and
 * set the KEY_DIRTY flag inside a record whenever updateFrom reports a change. onSync takes the
 * dirty records and clears their flag under the ML lock, then sends them; on failure it flags them
 * again. On success onCloudDeviceRegistrationRsp matches each response entry to a record by serial
 * number and writes the returned cloud id and app settings into sensor and app config. While in
 * the foreground, a device-info listener schedules syncs.
 */
package com.ralrevio.support.cloud;

import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.data_types.CruxAppProfileType;
import com.ralrevio.crux.product_specific.bolt.CruxBoltTypeUtils;
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils;
import com.ralrevio.cruxjni.crux.codecs.clm.CruxClmTypeList;
import com.ralrevio.support.database.StdCfgApp;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.stdprocessors.StdDeviceInfoProcessor;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;
import com.ralrevio.support.stdsensors.StdSensorQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class StdCloudDevicesSyncManager extends StdCloudSyncManager {

    private static final String TAG = "StdCloudDevicesSyncManager";

    /**
     * Stored as a boolean inside each CloudDevice record rather than in a separate set; onSync
     * clears it and the scan methods and the send failure path set it.
     */
    private static final String KEY_DIRTY = "#dirty#";


    private static StdCloudDevicesSyncManager sInstance;

    /**
     * Restricts the scan to sensors paired to anything.
     */
    private static final StdSensorQuery ONLY_PAIRED =
            new StdSensorQuery().isPairedToAny();


    //*********************************************************************************************
    // Fields - guard cloudDevices in sync block
    //*********************************************************************************************

    private static class StdCloudDeviceSyncId {
        /**
         * Sensor id of the paired StdSensor; for a remote-only sensor this is the id of the local
         * sensor it is reached through.
         */
        final int localSensorId;
        /**
         * Null for the local sensor's own record and non-null for a remote-only sensor, so one
         * local sensor can own several map entries.
         */
        final Integer remoteOnlySensorId;

        StdCloudDeviceSyncId(int localSensorId, Integer remoteOnlySensorId) {
            this.localSensorId = localSensorId;
            this.remoteOnlySensorId = remoteOnlySensorId;
        }

        /**
         * Both fields take part in equality, so (5, null) and (5, 2) are distinct map keys.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            StdCloudDeviceSyncId that = (StdCloudDeviceSyncId) o;

            if (localSensorId != that.localSensorId) return false;
            return Objects.equals(remoteOnlySensorId, that.remoteOnlySensorId);

        }

        @Override
        public int hashCode() {
            // For example, (5, null) hashes to 31*5+0 = 155 and (5, 2) hashes to 155+2 = 157.
            int result = localSensorId;
            result = 31 * result + (remoteOnlySensorId != null ? remoteOnlySensorId.hashCode() : 0);
            return result;
        }
    }

    /**
     * Every read and write of this map in the class happens inside synchronized (ML), including
     * the iterations in onSync and in the response handler.
     */
    private static class MustLock {
        final Map<StdCloudDeviceSyncId, CloudDevice> cloudDevices = new HashMap<>();
    }

    private final MustLock ML = new MustLock();


    //*********************************************************************************************
    // Lifecycle
    //*********************************************************************************************

    public StdCloudDevicesSyncManager(Context context) {
        super(context, TAG);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected boolean onPreSync(String reason) {
        boolean preSyncChanged = super.onPreSync(reason);

        // When the base pre-sync reports no change, the sensor scan is skipped entirely and the
        // result is false.
        if (!preSyncChanged)
            return false;

        boolean scanChanged = false;

        Collection<StdSensor> pairedSensors =
                StdSensorManager.get().getSensors(ONLY_PAIRED);

        Log.v(TAG(), "onPreSync", pairedSensors.size(), "paired sensors");

        for (StdSensor stdSensor : pairedSensors) {
            // The |= still calls updateLocalSensor for every sensor after one has reported a
            // change.
            scanChanged |= updateLocalSensor(stdSensor);
        }

        return scanChanged;
    }

    @Override
    protected void onStartForeground() {
        super.onStartForeground();

        Context context = getContext();
        // The listener only runs between onStartForeground and onStopForeground.
        mStdDeviceInfoProcessorListener.start(context);
    }

    @Override
    protected void onStopForeground() {
        super.onStopForeground();
        
        mStdDeviceInfoProcessorListener.stop();
    }

    @Override
    protected Object onSync(String reason) {
        ThreadChecker.assertWorker();

        Log.v(TAG(), "onSync", reason);

        final long startMs = TimePeriod.upTimeMs();

        //
        // check cloudId
        //
        CloudId cloudId = CloudId.getCurrent();

        if (cloudId == null) {
            Log.w(TAG(), "onSync no cloudId");
            return null;
        }

        //
        // build cloudDevices array
        //
        List<CloudDevice> cloudDevices = new ArrayList<>();

        // Dirty records are copied out and their flag is cleared under the lock, so the network
        // send below runs without holding ML.
        synchronized (ML) {

            int numBefore = ML.cloudDevices.size();

            Log.v(TAG(), "onSync checking", numBefore, "devices");

            Set<StdCloudDeviceSyncId> deviceIdSet = ML.cloudDevices.keySet();
            for (StdCloudDeviceSyncId id : deviceIdSet) {
                CloudDevice cloudDevice = ML.cloudDevices.get(id);
                // Records that were never flagged default to false and are not sent.
                if (cloudDevice.getBoolean(KEY_DIRTY, false)) {
                    cloudDevices.add(cloudDevice);
                    cloudDevice.remove(KEY_DIRTY);
                }
            }
        }


        Log.v(TAG(), "onSync sending", cloudDevices.size(), "devices");
        NetResult netResult = CloudDevice.send(cloudId, cloudDevices);

        boolean success = netResult.success();

        Log.ve(TAG(), success, "onSync send", netResult);

        if (success) {
            // The response entries are matched back to records by serial number in
            // onCloudDeviceRegistrationRsp.
            onCloudDeviceRegistrationRsp(netResult.getJSONArray());
        } else {
            // Mark them all as dirty again on error
            for (CloudDevice cloudDevice : cloudDevices)
                cloudDevice.put(KEY_DIRTY, true);
        }

        Log.v(TAG(), "onSync took", TimePeriod.upTimeElapsedMs(startMs), "ms");

        return null;
    }

    private void onCloudDeviceRegistrationRsp(JSONArray jsonArray) {

        StdSensorManager stdSensorManager = StdSensorManager.get();

        synchronized (ML) {
            final int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // These defaults stand in for any missing field; if parsing throws partway, the
                // values read so far are kept and the entry is still matched below.
                int cloudId = -1;
                String serial = "";
                int appProfile = 0;
                int logLevel = 5;
                String releaseChannel = "";
                List<Integer> clmTypeList = new ArrayList<>();

                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    cloudId = jsonObject.optInt("id", -1);
                    serial = jsonObject.optString("serial_number", "");
                    appProfile = jsonObject.optInt("profile", 0);
                    logLevel = jsonObject.optInt("log_level", 5);
                    releaseChannel = jsonObject.optString("release_channel", "");

                    JSONArray clmTypesJsonArray = jsonObject.optJSONArray("clm_types");
                    if (clmTypesJsonArray != null) {
                        final int clmTypesJsonArrayLength = clmTypesJsonArray.length();
                        for (int j = 0; j < clmTypesJsonArrayLength; j++) {
                            clmTypeList.add(clmTypesJsonArray.getInt(j));
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG(), "onCloudDeviceRegistrationRsp Exception", e);
                    e.printStackTrace();
                }

                //
                // Look for SyncId with matching serial
                //
                StdCloudDeviceSyncId found = null;

                // Linear search on the serial_number stored in each record; the first match in
                // HashMap iteration order is used.
                for (StdCloudDeviceSyncId id : ML.cloudDevices.keySet()) {
                    CloudDevice cloudDevice = ML.cloudDevices.get(id);
                    if (cloudDevice.getString("serial_number", "").equals(serial)) {
                        found = id;
                        break;
                    }
                }

                if (found != null) {

                    StdSensor stdSensor = stdSensorManager.getSensor(found.localSensorId);

                    // For a remote-only sensor only the cloud id is stored, keyed by the proxy app
                    // token and the remote sensor id; the profile, log level, channel and clm
                    // types are not applied.
                    if (found.remoteOnlySensorId != null) {
                        // This is a remote sensor - Store the cloudId on StdCfgSensor
                        if (stdSensor != null) {
                            StdRemoteSensor remoteOnlySensor =
                                    stdSensor.getRemoteOnlySensor(found.remoteOnlySensorId);

                            if (remoteOnlySensor != null) {
                                StdCfgSensor.setCloudDeviceId(remoteOnlySensor.getProxyAppToken(),
                                        remoteOnlySensor.getSensorId(), cloudId);
                            }
                        }

                    } else {
                        // This is a local sensor - Store the cloudId on StdCfgSensor

                        StdCfgSensor.setEnabledClmTypes(null, found.localSensorId, clmTypeList);
                        // These two config writes happen even when the sensor can no longer be
                        // looked up, which is logged below.
                        StdCfgSensor.setCloudDeviceId(null, found.localSensorId, cloudId);

                        if (stdSensor != null) {

                            // Store the appProfile, logLevel, releaseChannel, and clmTypes on StdCfgApp
                            String appToken = stdSensor.getAppToken();
                            // App-level settings need an app token, so a sensor without one gets
                            // only the sensor-level writes above.
                            if (appToken != null) {
                                Log.v(TAG(), "onCloudDeviceRegistrationRsp updating", stdSensor,
                                        "appProfile="+CruxAppProfileType.toString(appProfile),
                                        "logLevel=" + logLevel, "releaseChannel=" + releaseChannel);

                                StdCfgApp.setAppProfile(appToken, appProfile);
                                StdCfgApp.setLogLevel(appToken, logLevel);
                                StdCfgApp.setReleaseChannel(appToken, releaseChannel);

                                // The parsed Integer list is copied into a CruxClmTypeList wrapper
                                // because StdCfgApp takes that type.
                                CruxClmTypeList clmTypes = CruxClmTypeList.createWrapper();
                                for (Integer clmType : clmTypeList)
                                    clmTypes.addClmType(clmType);
                                StdCfgApp.setEnabledClmTypes(appToken, clmTypes);
                            }

                        } else {
                            Log.e(TAG(), "onCloudDeviceRegistrationRsp no stdSensor", found.localSensorId);
                        }
                    }

                } else {
                    Log.e(TAG(), "onCloudDeviceRegistrationRsp unexpected serialNumber", serial);
                }
            }
        }
    }

    //*********************************************************************************************
    // Scan
    //*********************************************************************************************

    // Returns whether something is dirty.
    private boolean updateLocalSensor(StdSensor stdSensor) {
        boolean dirty = false;

        ProductType type = stdSensor.getProductType();

        Integer wahooProductType;

        // Computer products derive their code from the first element of the type pair built from
        // the connection params set; all other products map from the ProductType directly.
        if (type.isElemntComputer()) {
            // Find the ELEMNT product type
            wahooProductType = CruxWahooProductTypeUtils.fromBoltType(
                    CruxBoltTypeUtils.getCruxBoltTypeFromConnectionParamsSet(stdSensor.getConnectionParamsSet()).first);
        } else {
            // Find the product type
            wahooProductType = CruxWahooProductTypeUtils.fromProductType(type);
        }


        // A null code or 65535 leaves the sensor out of cloud sync, and no record is created for
        // it.
        if (wahooProductType == null || wahooProductType == 65535) {
            Log.v(TAG(), "updateLocalSensor not Wahoo", stdSensor);
            return false;
        }

        CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.v(TAG(), "updateLocalSensor no cloudId", stdSensor);
            return false;
        }

        // No record is created until both the serial number and the firmware revision are known.
        if (stdSensor.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER) == null) {
            Log.v(TAG(), "updateLocalSensor no serial number", stdSensor);
            return false;
        }

        if (stdSensor.getDeviceInfo(DeviceInfo.Type.FIRMWARE_REVISION) == null) {
            Log.v(TAG(), "updateLocalSensor no firmware revision", stdSensor);
            return false;
        }

        int sensorId = stdSensor.getSensorId();

        CloudDevice cloudDevice;

        // A null second field marks this as the local sensor's own record.
        StdCloudDeviceSyncId syncId = new StdCloudDeviceSyncId(sensorId, null);

        synchronized (ML) {
            cloudDevice = ML.cloudDevices.get(syncId);
            if (cloudDevice == null) {
                cloudDevice = new CloudDevice(cloudId, wahooProductType);
                ML.cloudDevices.put(syncId, cloudDevice);
                Log.v(TAG(), "updateLocalSensor cloudDevice added", cloudDevice);
                // A newly created record makes the scan report dirty, but KEY_DIRTY itself is only
                // set by the updateFrom branch below.
                dirty |= true;
            }
        }

        // updateFrom reports whether the record's content changed; the flag is written outside the
        // ML lock.
        if (cloudDevice.updateFrom(stdSensor)) {
            Log.v(TAG(), "updateLocalSensor dirty", stdSensor);
            cloudDevice.put(KEY_DIRTY, true);
            dirty |= true;
        } else {
            Log.v(TAG(), "updateLocalSensor nothing to do", stdSensor);
        }

        //
        // Update remote sensors
        //

        Collection<StdRemoteSensor> remoteSensors = stdSensor.getRemoteOnlySensors(true);
        // Results from the remote sensors are folded into the same result, so a change on any of
        // them makes the scan report dirty.
        for (StdRemoteSensor remoteSensor : remoteSensors) {
            dirty |= updateRemoteSensor(cloudId, stdSensor, remoteSensor);
        }

        return dirty;
    }


    private boolean updateRemoteSensor(CloudId cloudId, StdSensor stdSensor,
                                       StdRemoteSensor remoteSensor) {

        Integer remoteOnlySensorId = remoteSensor.getRemoteOnlySensorId();

        // Remote sensors without a remote-only id cannot form a key and are skipped.
        if (remoteOnlySensorId == null) {
            Log.v(TAG, "updateRemoteSensor remote-remote sensors not supported", remoteSensor);
            return false;
        }

        boolean dirty = false;

        int sensorProductType = stdSensor.getSensorProductType();
        // The code is derived from the remote sensor's product type code together with the parent
        // sensor's product type.
        Integer wahooType = CruxWahooProductTypeUtils.fromProductType(remoteSensor.getSensorProductTypeCode(),
                sensorProductType);

        if (wahooType == null) {
            Log.v(TAG(), "updateRemoteSensor not Wahoo", remoteSensor);
            return false;
        }

        // Records are only made when a serial number exists, because responses are matched by
        // serial number.
        if (remoteSensor.getSerialNumber().isEmpty()) {
            Log.v(TAG(), "updateRemoteSensor no sn", remoteSensor);
            return false;
        }

        if (remoteSensor.getFirmwareVersion().isEmpty()) {
            Log.v(TAG(), "updateRemoteSensor no fw", remoteSensor);
            return false;
        }

        int sensorId = stdSensor.getSensorId();

        StdCloudDeviceSyncId syncId = new StdCloudDeviceSyncId(sensorId, remoteOnlySensorId);
        CloudDevice cloudDevice;

        synchronized (ML) {
            cloudDevice = ML.cloudDevices.get(syncId);
            // Unlike updateLocalSensor, creating the record here does not by itself make the
            // result dirty; only a change reported by updateFrom does.
            if (cloudDevice == null) {
                cloudDevice = new CloudDevice(cloudId, wahooType);
                ML.cloudDevices.put(syncId, cloudDevice);
            }
        }

        if (cloudDevice.updateFrom(remoteSensor)) {
            Log.v(TAG(), "updateRemoteSensor dirty", remoteSensor);
            dirty |= true;
            cloudDevice.put(KEY_DIRTY, true);
        } else {
            Log.v(TAG(), "updateRemoteSensor nothing to do", remoteSensor);
        }

        return dirty;
    }

    //*********************************************************************************************
    // Sync
    //*********************************************************************************************

    public void syncSoon(@SuppressWarnings("SameParameterValue") String reason,
                         int delayMs) {
        // Keeps the current records, so only devices whose data changes are uploaded.
        syncSoon(false, reason, delayMs);
    }

    public void syncSoon(boolean dropCurrentData,
                         String reason, int delayMs) {
        // Clearing the map makes the next scan recreate every record, so devices whose data has
        // changed are flagged and sent again.
        if (dropCurrentData) {
            synchronized (ML) {
                ML.cloudDevices.clear();
            }
        }
        syncSoonInternal(reason, delayMs);
    }

    //*********************************************************************************************
    // StdDeviceInfoProcessor.Listener - Used to catch newly connect devices
    //*********************************************************************************************

    private final StdDeviceInfoProcessor.Listener mStdDeviceInfoProcessorListener = new StdDeviceInfoProcessor.Listener() {
        @Override
        protected void onDeviceInfoChangeComplete(int sensorId, Set<DeviceInfo.Type> changedFields) {
            Log.v(StdCloudDevicesSyncManager.this.TAG(), "<< StdDeviceInfoProcessor onDeviceInfoChangeComplete",
                    sensorId, changedFields);
            // Each completed device-info change schedules a sync with a delay of -1.
            syncSoon("onDeviceInfoChangeComplete sensorId=" + sensorId, -1);
        }
    };


    //*********************************************************************************************
    // get()
    //*********************************************************************************************

    public static synchronized StdCloudDevicesSyncManager get() {
        // Synchronized, so concurrent first calls fetch the manager from StdApp only once.
        if (sInstance == null)
            sInstance = StdApp.getManager(StdCloudDevicesSyncManager.class);
        return sInstance;
    }

}
