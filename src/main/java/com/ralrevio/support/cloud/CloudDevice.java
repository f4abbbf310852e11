/*
 * Wraps a device record held as JSON in the cloud account and keeps it up to date from local
 * sensors. updateFrom copies serial number and hardware, firmware and software versions from a
 * StdSensor or StdRemoteSensor into the JSON, and reports whether anything changed. For ELEMNT
 * computers it parses the software revision string with updateFromBoltAppData. The static fetch
 * and send methods read and upload device lists with CloudRequest using the current account's
 * access token. getBackups turns the nested "device_backups" array into CloudDeviceBackup objects.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.crux.product_specific.bolt.CruxBoltTypeUtils;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.stdsensors.StdSensor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType;

public class CloudDevice extends CloudObject {

    private static final String TAG = "CloudDevice";

    // "W" + one character, then digits up to the first '-', then the software version
    private static final Pattern BOLTAPP_VERSION_REGEX = Pattern.compile("W(.)(.*?)-(.*)");

    /**
     * Starts a device with no JSON from the server. product_type is always written, because fetch
     * and the cloud URLs key on it.
     */
    public CloudDevice(CloudId cloudId, int product_type) { // Create new
        super(cloudId);
        put("product_type", product_type);
    }

    /**
     * product_type is written over whatever the supplied JSON held for that key.
     */
    public CloudDevice(CloudId cloudId, JSONObject jDevice, int product_type) {
        super(cloudId, jDevice);
        put("product_type", product_type);
    }

    public String geSerialNumber() {
        return getString("serial_number", "");
    }

    public int geHardwareVersion() {
        return getInteger("hardware_version", 0);
    }

    /**
     * True only when "device_backups" exists, is an array and holds at least one entry. A parse
     * failure is logged and counts as no backups.
     */
    public boolean hasBackups() {
        JSONObject jDevice = getRaw();
        if (! jDevice.has("device_backups"))
            return false;
        try {
            JSONArray jBackups = jDevice.getJSONArray("device_backups");
            return jBackups.length() > 0;
        } catch (JSONException e) {
            Log.e(TAG, "getBackups JSONException", e);
            return false;
        }
    }

    /**
     * Entries that are null or lack "backup_date" or "file" are logged and skipped. A
     * JSONException stops the loop but keeps the backups already collected.
     */
    public List<CloudDeviceBackup> getBackups() {
        List<CloudDeviceBackup> backups = new ArrayList<>();
        JSONObject jDevice = getRaw();
        if (! jDevice.has("device_backups"))
            return backups;
        try {
            JSONArray jBackups = jDevice.getJSONArray("device_backups");
            int length = jBackups.length();
            for (int ii = 0; ii < length; ++ii) {
                JSONObject jBackup = jBackups.getJSONObject(ii);
                if (jBackup == null) {
                    Log.e(TAG, "getBackups no jBackup", ii);
                } else if (! jBackup.has("backup_date")) {
                    Log.e(TAG, "getBackups no backup_date", ii);
                } else if (! jBackup.has("file")) {
                    Log.e(TAG, "getBackups no file", ii);
                } else {
                    backups.add(CloudDeviceBackup.create(getCloudId(), jBackup));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "getBackups JSONException", e);
            e.printStackTrace();
        }

        // Sort from newest backup first
        Collections.sort(backups, new Comparator<CloudDeviceBackup>() {

            @Override
            public int compare(CloudDeviceBackup o1, CloudDeviceBackup o2) {
                final TimeInstant time1 = o1.getBackupDate();
                final TimeInstant time2 = o2.getBackupDate();

                // Any pair with a missing date compares as equal, so those backups keep no fixed
                // position.
                if (time1 == null || time2 == null)
                    return 0;

                // The arguments are reversed so later dates sort first.
                return time2.compareTo(time1);
            }
        });

        return backups;
    }

    // -------------------------------------------------------
    // Getters
    // -------------------------------------------------------

    public int getId() {
        return getInteger("id", 0);
    }

    public int getProductType() {
        return getInteger("product_type", 0);
    }

    // -------------------------------------------------------
    // Setters
    // -------------------------------------------------------

    public boolean setSerialNumber(String serialNumber) {
        return put("serial_number", serialNumber);
    }

    // -------------------------------------------------------
    // Updates
    // -------------------------------------------------------

    /**
     * This method updates this from a StdSensor!
     *
     * @return if this changed as a result of the update
     */
    public boolean updateFrom(StdSensor sensor) {
        // The serial number is copied whenever the sensor reports one, before the branch on
        // product type.
        boolean changed = false;

        // Set serial number
        String serialNumber = sensor.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER);
        if (serialNumber != null) {
            changed |= setSerialNumber(serialNumber);
        }

        // ELEMNT computers report their versions packed in one software revision string. Without
        // that string only the serial-number change is returned.
        if (sensor.getProductType().isElemntComputer()) {
            // Use BoltAppData
            String boltAppVersion = sensor.getDeviceInfo(DeviceInfo.Type.SOFTWARE_REVISION);
            if (boltAppVersion == null)
                return changed;

            // The hardware version is taken from the second element of the pair returned for the
            // connection parameters, not from the device-info field.
            int hardwareVersion = (Integer) CruxBoltTypeUtils.getCruxBoltTypeFromConnectionParamsSet(sensor.getConnectionParamsSet()).second;
            changed |= updateFromBoltAppData(boltAppVersion, hardwareVersion);
        } else {
            // Standard DeviceInfo

            String hardwareVersion = sensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);
            // Each version field is written only when the sensor reports it, so a missing value
            // leaves the stored one untouched.
            if (hardwareVersion != null) {
                changed |= put("hardware_version", hardwareVersion);
            }

            String firmwareVersion = sensor.getDeviceInfo(DeviceInfo.Type.FIRMWARE_REVISION);
            if (firmwareVersion != null) {
                changed |= put("firmware_version", firmwareVersion);
            }

            String softwareVersion = sensor.getDeviceInfo(DeviceInfo.Type.SOFTWARE_REVISION);
            if (softwareVersion != null) {
                changed |= put("software_version", softwareVersion);
            }

        }

        return changed;
    }

    /**
     * This method updates this from a StdRemoteSensor!
     *
     * @return if this changed as a result of the update
     */
    public boolean updateFrom(StdRemoteSensor stdRemoteSensor) {
        boolean changed = false;

        String serialNumber = stdRemoteSensor.getSerialNumber();
        // A remote sensor with no serial or no firmware version changes nothing and returns false,
        // even if other fields are present.
        if (serialNumber.isEmpty()) {
            Log.e(TAG, "updateFrom no serialNumber", stdRemoteSensor);
            return false;
        }

        String firmwareVersion = stdRemoteSensor.getFirmwareVersion();
        if (firmwareVersion.isEmpty()) {
            Log.e(TAG, "updateFrom no firmwareVersion", stdRemoteSensor);
            return false;
        }

        changed |= setSerialNumber(serialNumber);

        String hardwareVersionStr = stdRemoteSensor.getHardwareVersion();
        if (!hardwareVersionStr.isEmpty()) {
            // The text is stored as the decimal form of the parsed int, so "007" is saved as "7".
            // Text that doesn't parse is logged and leaves hardware_version as it was.
            Integer hardwareVersion = Convert.toInt(hardwareVersionStr);
            if (hardwareVersion != null) {
                changed |= put("hardware_version", "" + hardwareVersion);
            } else {
                Log.e(TAG, "updateFrom hardwareVersionStr not an int", hardwareVersionStr);
            }
        }

        changed |= put("firmware_version", firmwareVersion);

        // No software_version for StdRemoteSensor

        return changed;
    }

    /**
     * This method updates this from BoltAppData!
     *
     * @return if this changed as a result of the update
     */
    public boolean updateFromBoltAppData(String boltAppVersion, int hardwareVersion) {
        boolean changed = false;

        // Example: "WA12-3.4.5" gives letter "A", digits "12" and software "3.4.5", so
        // firmware_version becomes "WA12". The lazy middle group stops at the first '-'.
        Matcher m = BOLTAPP_VERSION_REGEX.matcher(boltAppVersion);

        // find() lets the pattern start anywhere in the string. Input with no match changes
        // nothing and returns false.
        if (m.find()) {
            String letter = m.group(1);
            String digits = m.group(2);
            String softwareVersion = m.group(3);
            if (letter != null && digits != null && softwareVersion != null) {
                String hardwareVersionStr = "" + hardwareVersion;
                changed |= put("hardware_version", hardwareVersionStr);

                String firmwareVersionStr = "W" + letter + digits;
                changed |= put("firmware_version", firmwareVersionStr);

                changed |= put("software_version", softwareVersion);
            } else {
                Log.e(TAG, "updateFromBoltAppData", boltAppVersion + " regex FAILED hardware_version=" + hardwareVersion, "firmware_version=" + letter + digits, "software_version=" + softwareVersion);
            }
        }

        return changed;
    }

    // -------------------------------------------------------
    // Fetch
    // -------------------------------------------------------

    public static List<CloudDevice> fetch() {
        // Returns null when no account is current or the request fails. It returns an empty list
        // when the response has no array.
        CloudId cloudId = CloudId.getCurrent();
        if (cloudId == null) {
            Log.v(TAG, "fetch no cloudId");
            return null;
        }

        KCloudServerType cst = cloudId.getCloudServerType();
        CloudUrl url = CloudServerType.getRegisteredDevicesUrl(cst);

        // 3 = GET
        CloudRequest cr = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);
        Log.v(TAG, ">> CloudRequest GET in fetch");
        NetResult netResult = cr.executeSync();
        if (! netResult.success()) {
            Log.e(TAG, "fetch executeSync FAILED", netResult);
            return null;
        }

        JSONArray jDevices = netResult.getJSONArray();

        List<CloudDevice> devices = new ArrayList<>();

        if (jDevices == null) {
            Log.e(TAG, "fetch no jDevices");
            return devices;
        }

        final int length = jDevices.length();
        for (int ii = 0; ii < length; ++ii) {
            try {
                JSONObject jDevice = jDevices.getJSONObject(ii);
                // Entries without product_type are skipped. A JSONException on one entry is logged
                // and the loop continues with the next.
                if (jDevice != null && jDevice.has("product_type")) {
                    int product_type = jDevice.getInt("product_type");
                    CloudDevice device = create(cloudId, jDevice, product_type);
                    devices.add(device);
                }
            } catch (JSONException e) {
                Log.e(TAG, "fetch JSONException", e);
                e.printStackTrace();
            }
        }

        return devices;
    }

    /**
     * Must run on a worker thread, because the upload is synchronous. Devices are sent as
     * {"devices": [...]} with request method code 0 to the account's devices URL.
     */
    public static NetResult send(CloudId cloudId, Collection<CloudDevice> newDevices) {
        ThreadChecker.assertWorker();
        JSONArray jDevices = new JSONArray();
        for (CloudDevice cloudDevice : newDevices) {
            jDevices.put(cloudDevice.getJson());
        }

        JsonObject json = new JsonObject();
        json.put("devices", jDevices);

        KCloudServerType cst = cloudId.getCloudServerType();
        CloudUrl url = CloudServerType.getDevicesUrl(cst);

        CloudRequest cr = new CloudRequest(url, 0, cloudId.getAccessToken(), TAG);
        cr.set(json.getRaw());

        return cr.executeSync();
    }

    // -------------------------------------------------------
    // Private
    // -------------------------------------------------------

    private static CloudDevice create(CloudId cloudId, JSONObject jDevice, int product_type) {
        return new CloudDevice(cloudId, jDevice, product_type);
    }

}
