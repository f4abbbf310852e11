/*
 * Keeps one sensor's status in a native object reached through the handle mCppObj, and every
 * getter and setter forwards to a native call on that handle. The field constructor first creates
 * the native object, then writes ids, product type, connection state, flags, versions, ANT and
 * BTLE connections and battery data in turn. Getters turn native sentinels into defaults: empty
 * strings for missing text, UNKNOWN or DISCONNECTED for unrecognized codes, and -1 for a battery
 * level outside range. encode and decode move the status to and from a byte buffer, and toJson
 * writes a readable summary built from the same getters.
 */
package com.ralrevio.crux.codecs.bolt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.codecs.BtAddressCodec;
import com.ralrevio.common.codecs.BtAddressParser;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.ConnectorTypes.ConnectionState;
import com.ralrevio.connector.capabilities.bolt.BoltSensorIds.AntSensorId;
import com.ralrevio.connector.capabilities.bolt.BoltSensorIds.BtleSensorId;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.stacks.ant.AntUtils;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.sensor.CruxFirmwareUpgradeResult;
import com.ralrevio.crux.sensor.CruxWahooProductTypeDevice;
import com.ralrevio.crux.utility.CruxWahooSerialNumberUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CruxBoltSensorStatus extends CruxObject implements JsonWriter.JsonSerializable {

    /**
     * Log tag for every Logger call here, and the value TAG() returns.
     */
    @NonNull
    private static final String TAG = "CruxBoltSensorStatus";

    /**
     * Creates an empty native object and stores its handle through the overridden initCppObj, so
     * mCppObj is set before any other call.
     */
    public CruxBoltSensorStatus() {
        initCppObj(create_cpp_obj());
    }

    /**
     * Builds a fully populated status. Each argument goes straight into the native object, except
     * rssi, which is stored as its absolute value, and batteryPercent, which is range-checked
     * first.
     */
    public CruxBoltSensorStatus(int sensorId, @NonNull ProductType productType,
                                @NonNull ConnectionState connectionState,
                                boolean paired, boolean available, int rssi,
                                @NonNull String hardwareVersion, @NonNull String firmwareVersion,
                                @NonNull String serialNumber, @NonNull List<AntSensorId> antSensorIds,
                                @NonNull List<BtleSensorId> btleSensorIds,
                                int batteryPercent,
                                boolean batteryCharging) {
        // Must come first: it creates the native object, and every native call below needs mCppObj
        // to be set.
        this();

        // The boolean result is ignored here, unlike insertSensorId, which returns it to the
        // caller.
        insert_sensor_id(mCppObj, sensorId);
        set_product_type(mCppObj, productType.getValue());
        set_connection_state(mCppObj, connectionState.getValue());
        set_paired(mCppObj, paired);
        set_available(mCppObj, available);
        // Stored as a magnitude, and getRssi negates it when read, so -60 is stored as 60 and read
        // back as -60.
        set_rssi(mCppObj, Math.abs(rssi));
        set_hardware_version(mCppObj, hardwareVersion);
        set_firmware_version(mCppObj, firmwareVersion);
        set_serial_number(mCppObj, serialNumber);

        // Calls add_ant_connection_v2 once per id in list order and ignores its result; an empty
        // list adds nothing.
        for (AntSensorId antSensorId : antSensorIds) {
            int antDeviceType = antSensorId.getAntSensorType();
            int antDeviceNum = antSensorId.getDeviceNumber();
            add_ant_connection_v2(mCppObj, antDeviceType, antDeviceNum);
        }

        for (BtleSensorId btleSensorId : btleSensorIds) {
            // The address text is parsed to bytes here, and getBtAddress later formats the stored
            // bytes back into text with BtAddressCodec.
            byte[] btAddress = BtAddressParser.parse(btleSensorId.getBtAddress());
            String advName = btleSensorId.getAdvertisingName();
            add_btle_connection(mCppObj, btAddress, advName);
        }

        setBatteryPercent(batteryPercent);

        set_battery_charging(mCppObj, batteryCharging);
    }

    /**
     * Values outside 0..100 are stored as 255; for example, -1 or 150 both store 255, which
     * getBatteryPercent later reports as -1.
     */
    private void setBatteryPercent(int batteryPercent) {
        if (batteryPercent < 0 || batteryPercent > 100) {
            set_battery_percent(mCppObj, 255);
        } else {
            set_battery_percent(mCppObj, batteryPercent);
        }
    }

    @Nullable
    public byte[] encode() {
        // The native encode result is ignored; success is judged only by whether a response and
        // its array can be read afterwards.
        encode(mCppObj);
        // The encoded bytes come from the first response held by the CruxObject base, not from a
        // return value.
        CruxResponse rsp = getCruxResponse(0);
        if (rsp == null) {
            Logger.e(TAG, "encode no CruxResponse");
            return null;
        }
        // A missing response or array is logged and gives null, so callers must handle a null
        // buffer.
        CruxResponseArray rspArr = rsp.getArray("");
        if (rspArr == null) {
            Logger.e(TAG, "encode no CruxResponseArray");
            return null;
        }
        return rspArr.asByteArray();
    }

    @NonNull
    public List<AntSensorId> getBANTSensorIds() {
        // Builds a fresh list on each call, with one entry per native ANT connection.
        List<AntSensorId> ret = new ArrayList<>();
        int count = get_ant_connection_count(mCppObj);
        for (int i = 0; i < count; i++) {
            final int index = i;
            // Each entry keeps only its index and reads type and device number from the native
            // object on every call, so its values reflect mCppObj at access time rather than when
            // the list was built.
            ret.add(new AntSensorId() {
                @Override
                public int getAntSensorType() {
                    return get_ant_sensor_type(mCppObj, index);
                }
                @Override
                public int getDeviceNumber() {
                    return get_ant_device_num(mCppObj, index);
                }
            });
        }
        return ret;
    }

    @NonNull
    public List<BtleSensorId> getBBTLESensorIds() {
        List<BtleSensorId> ret = new ArrayList<>();
        int count = get_btle_connection_count(mCppObj);
        for (int i = 0; i < count; i++) {
            final int index = i;
            ret.add(new BtleSensorId() {
                @NonNull
                @Override
                public String getAdvertisingName() {
                    String advertisingName = get_btle_advertising_name(mCppObj, index);
                    // A missing native name becomes an empty string, with an error logged, so the
                    // @NonNull return holds.
                    if (advertisingName == null) {
                        Logger.e(TAG, "getBBTLESensorIds getAdvertisingName null value");
                        return "";
                    }
                    return advertisingName;
                }
                @NonNull
                @Override
                public String getBtAddress() {
                    // Raw address bytes from the native side are formatted into text by
                    // BtAddressCodec.
                    byte[] btAddress = get_btle_mach_address(mCppObj, index);
                    return BtAddressCodec.format(btAddress);
                }
            });
        }
        return ret;
    }

    @Nullable
    public CruxBoltWftnpStatus getWftnpStatus() {
        // A zero handle means no WFTNP status is present and is reported as null; any other handle
        // is wrapped in a new CruxBoltWftnpStatus.
        long cObj = clone_wftnp_status(mCppObj);
        if (cObj == 0) {
            return null;
        }
        return new CruxBoltWftnpStatus(cObj);
    }

    @NonNull
    public ConnectionState getConnectionState() {
        ConnectionState connectionState = ConnectionState.fromValue(get_connection_state(mCppObj));
        // Codes that ConnectionState does not recognize fall back to DISCONNECTED.
        return (connectionState == null) ? ConnectionState.DISCONNECTED : connectionState;
    }

    @NonNull
    public CruxBoltSensorId getSensorId() {
        // Copies each stored sensor id into an array in index order; with a count of zero,
        // CruxBoltSensorId gets an empty array.
        int count = get_sensor_ids_count(mCppObj);
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = get_sensor_id(mCppObj, i);
        }
        return new CruxBoltSensorId(ids);
    }

    @NonNull
    public ProductType getProductType() {
        ProductType pt = ProductType.fromValue(get_product_type(mCppObj));
        // Unrecognized product codes fall back to UNKNOWN.
        return (pt == null) ? ProductType.UNKNOWN : pt;
    }

    @NonNull
    public String getCorrectedSerialNumber() {
        return getCorrectedSerialNumber(null);
    }

    /**
     * Maps the stored product type, or the forced type together with the stored one, to a device
     * value, then asks CruxWahooSerialNumberUtils for a corrected serial from the raw serial and
     * hardware version. If no device value maps, or the correction gives null, the raw serial is
     * returned, so the result is never null.
     */
    @NonNull
    public String getCorrectedSerialNumber(@Nullable ProductType forcedProductType) {
        ProductType productType = getProductType();
        String serial = getSerialNumber();
        String hardwareVersion = getHardwareVersion();
        Integer cruxWahooProductTypeDeviceValue = (forcedProductType != null)
                ? CruxWahooProductTypeDevice.fromProductType(forcedProductType, productType)
                : CruxWahooProductTypeDevice.fromProductType(productType);

        if (cruxWahooProductTypeDeviceValue == null) {
            return serial;
        }

        String correctedSerialNumber = CruxWahooSerialNumberUtils
                .getCorrectedSerialNumber(cruxWahooProductTypeDeviceValue, serial, hardwareVersion);

        if (correctedSerialNumber == null) {
            Logger.w(TAG, "getCorrectedSerialNumber was null, returning serial number");
            return serial;
        }

        return correctedSerialNumber;
    }

    @Nullable
    public Integer getRemoteOnlySensorId() {
        // Built from getSensorId, so the id array is rebuilt on each call.
        return getSensorId().getRemoteOnlySensorId();
    }

    /**
     * Stores the raw result code, which toJson renders with CruxFirmwareUpgradeResult.toString.
     */
    public void setLastFwuResult(int cruxFirmwareUpgradeResultValue) {
        this.set_fwu_last_result(mCppObj, cruxFirmwareUpgradeResultValue);
    }

    /**
     * Stores the raw state code, which toJson renders with CruxBoltUpgradeState.toString.
     */
    public void setFwuState(int fwuStateValue) {
        this.set_fwu_state(mCppObj, fwuStateValue);
    }

    /**
     * Passes the status object's handle from getCObj to the native setter, not the Java object
     * itself.
     */
    public void setWftnpStatus(@NonNull CruxBoltWftnpStatus status) {
        set_wftnp_status(mCppObj, status.getCObj());
    }

    /**
     * Writes the ANT and BTLE arrays first, then the scalar and nested fields in the order below.
     */
    @Override
    public void toJson(@NonNull JsonWriter json, boolean debugLogging) throws IOException {

        List<AntSensorId> bant = getBANTSensorIds();
        json.beginArray("antSensorIds");
        for (AntSensorId antSensorId : bant) {
            // Each ANT entry is the sensor type as text and the device number, joined by a colon.
            String format = AntUtils.sensorTypeToString(antSensorId.getAntSensorType()) + ":" + antSensorId.getDeviceNumber();
            json.value(format);
        }
        json.endArray();

        List<BtleSensorId> bbtle = getBBTLESensorIds();
        json.beginArray("btleSensorIds");
        for (BtleSensorId btleSensorId : bbtle) {
            // Each BTLE entry is the advertising name and the address joined by a hyphen; a
            // missing name leaves a leading hyphen.
            String format = btleSensorId.getAdvertisingName() + "-" + btleSensorId.getBtAddress();
            json.value(format);
        }
        json.endArray();

        json.putInt("battPercent", getBatteryPercent());
        json.putString("connState", getConnectionState().name());
        json.putString("fw", getFirmwareVersion());
        json.putString("fwuState", CruxBoltUpgradeState.toString(getFwuState()));
        json.putString("hw", getHardwareVersion());
        json.putString("lastFwuResult", CruxFirmwareUpgradeResult.toString(getLastFwuResult()));
        json.putString("pt", getProductType().name());
        // Takes the nullable Integer from getRemoteOnlySensorId, unlike the int fields around it.
        json.putInteger("remoteOnlySensorId", getRemoteOnlySensorId());
        json.putInt("rssi", getRssi());
        json.putObject("sensorId", getSensorId(), debugLogging);

        // sn1 holds the raw serial and sn2 the corrected one, so both appear side by side in the
        // output.
        json.putString("sn1", getSerialNumber());

        json.putString("sn2", getCorrectedSerialNumber());

        // getWftnpStatus gives null when no status is present, and that null is passed to
        // putObject as it is.
        json.putObject("wftnpStatus", getWftnpStatus(), debugLogging);
    }

    @NonNull
    @Override
    public String toString() {
        // Shows only the sensor id and product type; toJson gives the full set of fields.
        return "CruxBoltSensorStatus [" + getSensorId() + " " + getProductType() + "]";
    }

    /**
     * Passes the whole buffer length to the native side and returns its success flag unchanged.
     */
    public boolean decode(@NonNull byte[] buffer) {
        return decode(mCppObj, buffer, buffer.length);
    }

    public boolean insertSensorId(int sensorId) {
        return insert_sensor_id(mCppObj, sensorId);
    }

    /**
     * Negates the stored magnitude, so the value is reported as zero or negative.
     */
    public int getRssi() {
        return get_rssi(mCppObj) * -1;
    }

    @NonNull
    public String getHardwareVersion() {
        // A missing native string becomes an empty string; the firmware and serial getters below
        // follow the same rule.
        String hw = get_hardware_version(mCppObj);
        return (hw == null) ? "" : hw;
    }

    @NonNull
    public String getFirmwareVersion() {
        String fwv = get_firmware_version(mCppObj);
        return (fwv == null) ? "" : fwv;
    }

    @NonNull
    public String getSerialNumber() {
        String sn = get_serial_number(mCppObj);
        return (sn == null) ? "" : sn;
    }

    /**
     * Any stored value outside 0..100, including the 255 that setBatteryPercent writes, is
     * reported as -1.
     */
    public int getBatteryPercent() {
        int batteryPercent = get_battery_percent(mCppObj);
        if (batteryPercent < 0 || batteryPercent > 100) {
            return -1;
        }
        return batteryPercent;
    }

    public boolean isBatteryCharging() {
        return is_battery_charging(mCppObj);
    }

    public int getLastFwuResult() {
        return get_fwu_last_result(mCppObj);
    }

    public int getFwuState() {
        return get_fwu_state(mCppObj);
    }

    public boolean isPaired() {
        return is_paired(mCppObj);
    }

    public boolean isAvailable() {
        return is_available(mCppObj);
    }

    /**
     * Returns a separate handle taken from the native object, distinct from mCppObj;
     * setWftnpStatus passes this kind of handle from a CruxBoltWftnpStatus.
     */
    public long getCObj() {
        return get_c_obj(mCppObj);
    }

    //
    // PROTECTED
    //

    @NonNull
    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Stores the handle directly in mCppObj; both constructors rely on this before they make any
     * native call.
     */
    @Override
    protected void initCppObj(long cppObj) {
        mCppObj = cppObj;
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Releases the native object behind the given handle.
        destroy_cpp_obj(cppObj);
    }

    //
    // IMPL
    //

    private native long get_c_obj(long cppObj);

    /**
     * @return cppObj
     */
    private native long create_cpp_obj();

    /**
     * encode() ignores this boolean and reads the bytes afterwards through getCruxResponse.
     */
    @SuppressWarnings({"SameParameterValue", "BooleanMethodIsAlwaysInverted"})
    private native boolean encode(long cppObj);

    private native boolean decode(long cppObj, byte[] buffer, int size);

    private native void destroy_cpp_obj(long cppObj);

    private native boolean add_ant_connection(long cppObj, int deviceType, int deviceNumber, int transmissionType);

    /**
     * Used by the field constructor for ANT ids, which carry only a device type and a device
     * number.
     */
    private native boolean add_ant_connection_v2(long cppObj, int deviceType, int deviceNumber);

    private native boolean add_btle_connection(long cppObj, byte[] btAddress, String advertisingName);

    @SuppressWarnings("SameParameterValue")
    private native boolean insert_sensor_id(long cppObj, int sensorId);

    private native int get_ant_connection_count(long cppObj);

    private native int get_ant_device_type(long cppObj, int index);

    private native int get_ant_plus_device_type(long cppObj, int index);

    private native int get_ant_device_num(long cppObj, int index);

    private native int get_ant_network_type(long cppObj, int index);

    private native int get_ant_sensor_type(long cppObj, int index);

    private native int get_btle_connection_count(long cppObj);

    @Nullable
    private native String get_btle_advertising_name(long cppObj, int index);

    /**
     * Returns raw address bytes, which getBtAddress formats into text.
     */
    private native byte[] get_btle_mach_address(long cppObj, int index);

    private native int get_sensor_ids_count(long cppObj);

    private native int get_sensor_id(long cppObj, int index);

    private native void set_product_type(long cppObj, int product_type);

    private native int get_product_type(long cppObj);

    private native void set_connection_state(long cppObj, int connection_state);

    private native int get_connection_state(long cppObj);

    private native void set_paired(long cppObj, boolean paired);

    private native boolean is_paired(long cppObj);

    private native void set_available(long cppObj, boolean is_available);

    private native boolean is_available(long cppObj);

    private native void set_rssi(long cppObj, int rssi);

    private native int get_rssi(long cppObj);

    private native void set_hardware_version(long cppObj, String hardware_version);

    @Nullable
    private native String get_hardware_version(long cppObj);

    private native void set_firmware_version(long cppObj, String firmware_version);

    @Nullable
    private native String get_firmware_version(long cppObj);

    private native void set_serial_number(long cppObj, String serial_number);

    private native String get_serial_number(long cppObj);

    private native void set_battery_percent(long cppObj, int battery_percent);

    private native int get_battery_percent(long cppObj);

    @SuppressWarnings("UnusedReturnValue")
    private native void set_battery_charging(long cppObj, boolean battery_is_charging);

    private native boolean is_battery_charging(long cppObj);

    private native void set_fwu_last_result(long cppObj, int fwu_last_result);

    private native int get_fwu_last_result(long cppObj);

    private native void set_fwu_state(long cppObj, int fwu_state);

    private native int get_fwu_state(long cppObj);

    private native void set_wftnp_status(long cppObj, long wftnp_obj);

    /**
     * Returns 0 when no WFTNP status exists, which getWftnpStatus turns into null.
     */
    private native long clone_wftnp_status(long cppObj);
}
