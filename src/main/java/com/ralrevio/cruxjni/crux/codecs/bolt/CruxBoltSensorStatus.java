/*
 * Wraps a native sensor status object behind a long handle: static natives take the handle
 * explicitly, and instance methods pass the stored one. The status holds battery, availability,
 * pairing, connection, product, firmware-update and RSSI values. It also holds lists of BTLE
 * connections, ANT connections and sensor ids; entries are appended with add and insert calls and
 * read back by index, bounded by the matching count. Text fields come from native code as byte
 * arrays and are turned into strings by static helpers that decode UTF-8 and fall back to an empty
 * string. Ownership follows the owned or borrowed wrapper rules, and destroy releases only owned
 * handles. clone and the wftnp status cross as raw, unwrapped handles.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxBoltSensorStatus implements CruxJniObject {

    /**
     * Native handle where 0 means none. destroy resets it to 0 after releasing it.
     */
    private long instance;
    /**
     * Whether destroy and finalize may release the handle. It is false for borrowed wrappers.
     */
    private boolean instance_is_owned;

    /**
     * Returns the raw handle without passing ownership. The caller must not destroy it.
     */
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Takes ownership of an existing handle. Give each handle to only one owning wrapper, or it
     * would be released twice.
     */
    public static CruxBoltSensorStatus createWrapperFromOwnedInstance(long instance) {
        CruxBoltSensorStatus wrapper = new CruxBoltSensorStatus();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Wraps a handle that someone else owns and frees. This wrapper never releases it.
     */
    public static CruxBoltSensorStatus createWrapperFromBorrowedInstance(long instance) {
        CruxBoltSensorStatus wrapper = new CruxBoltSensorStatus();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxBoltSensorStatus() {
    }

    public static CruxBoltSensorStatus createWrapper() {
        CruxBoltSensorStatus wrapper = new CruxBoltSensorStatus();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Frees only an owned, non-zero handle and then zeroes it, which makes the later finalize call
     * a no-op. Accessors don't check the handle and pass 0 once this has run.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Class is about to be garbage collected.
     * Release any native resources.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public static native long create();
    public static native long clone(long instance);
    public static native void destroy(long instance);

    public static native boolean encode(long instance, long encoder);
    public static native boolean decode(long instance, long decoder);

    /**
     * Raw byte forms of the text fields. Callers normally use the String helpers further down
     * instead.
     */
    public static native byte[] get_firmware_version_as_bytes(long instance);
    public static native byte[] get_hardware_version_as_bytes(long instance);
    public static native byte[] get_serial_number_as_bytes(long instance);

    public static native int get_battery_percent(long instance);
    public static native boolean is_battery_charging(long instance);
    public static native boolean is_available(long instance);
    public static native boolean is_paired(long instance);
    public static native int get_connection_state(long instance);
    public static native int get_product_type(long instance);
    public static native int get_sensor_product_type(long instance);

    public static native void set_battery_percent(long instance, int percent);
    public static native void set_battery_charging(long instance, boolean charging);
    public static native void set_available(long instance, boolean  available);
    public static native void set_paired(long instance, boolean  paired);
    public static native void set_connection_state(long instance, int connectionState);
    public static native void set_firmware_version(long instance, String firmwareVersion);
    public static native void set_hardware_version(long instance, String hardwareVersion);
    public static native void set_product_type(long instance, int productType);
    public static native void set_serial_number(long instance, String serialNumber);

    public static native int get_fwu_last_result(long instance);
    public static native int get_fwu_state(long instance);
    public static native void set_fwu_last_result(long instance, int fwuLastResult);
    public static native void set_fwu_state(long instance, int fwuState);

    /**
     * BTLE entries take MAC address bytes and an advertising name. ANT entries take a device
     * number plus either a device type and sensor type or, in the v2 form, one antPlusDevice
     * value. Each add returns the native result flag.
     */
    public static native boolean add_btle_connection(long instance, byte[] macAddress, String advertisingName);
    public static native boolean add_ant_connection(long instance, int deviceNumber, int deviceType, int btSensorType);
    public static native boolean add_ant_connection_v2(long instance, int deviceNumber, int antPlusDevice);
    public static native int get_btle_connection_count(long instance);
    public static native int get_ant_connection_count(long instance);
    /**
     * The indexed readers expect 0 <= index < the count from get_btle_connection_count or
     * get_ant_connection_count. The Java methods here don't compare the index with those counts.
     */
    public static native byte[] clone_btle_mach_address_str_as_bytes(long instance, int index);
    public static native byte[] get_btle_advertising_name_as_bytes(long instance, int index);
    public static native int get_ant_network_type(long instance, int index);
    public static native int get_ant_device_type(long instance, int index);
    public static native int get_ant_plus_device_type(long instance, int index);
    public static native int get_ant_sensor_type(long instance, int index);
    public static native int get_ant_device_num(long instance, int index);

    public static native long clone_wftnp_status(long instance);
    public static native void set_wftnp_status(long instance, long wftnpStatus);

    public static native int get_rssi(long instance);
    public static native void set_rssi(long instance, int rssi);

    /**
     * Sensor ids are added with insert_sensor_id, which returns the native flag. They are read
     * back with get_sensor_id for 0 <= index < get_sensor_ids_count.
     */
    public static native boolean insert_sensor_id(long instance, int sensorId);
    public static native int get_sensor_ids_count(long instance);
    public static native int get_sensor_id(long instance, int index);

    public boolean decode(long decoder) {
        return decode(instance, decoder);
    }

    public boolean encode(long encoder) {
        return encode(instance, encoder);
    }

    /**
     * The String getters go through the static helpers below. A null byte array and a decoding
     * exception both come back as "", which can't be told apart from a real empty value.
     */
    public String getFirmwareVersion() {
        return get_firmware_version(instance);
    }

    public String getHardwareVersion() {
        return get_hardware_version(instance);
    }

    public String getSerialNumber() {
        return get_serial_number(instance);
    }

    public int getBatteryPercent() {
        return get_battery_percent(instance);
    }

    public boolean isBatteryCharging() {
        return is_battery_charging(instance);
    }

    public boolean isAvailable() {
        return is_available(instance);
    }

    public boolean isPaired() {
        return is_paired(instance);
    }

    public int getConnectionState() {
        return get_connection_state(instance);
    }

    public int getProductType() {
        return get_product_type(instance);
    }

    public int getSensorProductType() {
        return get_sensor_product_type(instance);
    }

    public void setBatteryPercent(int percent) {
        set_battery_percent(instance, percent);
    }

    public void setBatteryCharging(boolean charging) {
        set_battery_charging(instance, charging);
    }

    public void setAvailable(boolean available) {
        set_available(instance, available);
    }

    public void setPaired(boolean paired) {
        set_paired(instance, paired);
    }

    public void setConnectionState(int connectionState) {
        set_connection_state(instance, connectionState);
    }

    public void setFirmwareVersion(String version) {
        set_firmware_version(instance, version);
    }

    public void setHardwareVersion(String version) {
        set_hardware_version(instance, version);
    }

    public void setProductType(int productType) {
        set_product_type(instance, productType);
    }

    public void setSerialNumber(String serialNumber) {
        set_serial_number(instance, serialNumber);
    }

    public int getFwuState() {
        return get_fwu_state(instance);
    }

    public int getFwuLastResult() {
        return get_fwu_last_result(instance);
    }

    public void setFwuState(int fwuState) {
        set_fwu_state(instance, fwuState);
    }

    public void setFwuLastResult(int fwuLastResult) {
        set_fwu_last_result(instance, fwuLastResult);
    }

    /**
     * macAddress goes to native code as it is, with no length check on the Java side.
     */
    public boolean addBtleConnection(byte[] macAddress, String advertisingName) {
        return add_btle_connection(instance, macAddress, advertisingName);
    }

    public boolean addAntConnection(int deviceNumber, int deviceType, int btSensorType) {
        return add_ant_connection(instance, deviceNumber, deviceType, btSensorType);
    }

    public boolean addAntConnectionV2(int deviceNumber, int antPlusDevice) {
        return add_ant_connection_v2(instance, deviceNumber, antPlusDevice);
    }

    public int getBtleConnectionCount() {
        return get_btle_connection_count(instance);
    }

    public int getAntConnectionCount() {
        return get_ant_connection_count(instance);
    }

    /**
     * @return The mac address string, or empty string on error
     */
    public String cloneBtleMachAddressStr(int index) {
        return clone_btle_mach_address_str(instance, index);
    }

    public String getBtleAdvertisingName(int index) {
        return get_btle_advertising_name(instance, index);
    }

    public int getAntNetworkType(int index) {
        return get_ant_network_type(instance, index);
    }

    public int getAntDeviceType(int index) {
        return get_ant_device_type(instance, index);
    }

    public int getAntPlusDeviceType(int index) {
        return get_ant_plus_device_type(instance, index);
    }

    public int getAntSensorType(int index) {
        return get_ant_sensor_type(instance, index);
    }

    public int getAntDeviceNum(int index) {
        return get_ant_device_num(instance, index);
    }

    /**
     * Named clone_ because a no-arg instance method clone() returning long could not coexist with
     * Object.clone(). The handle it returns is not wrapped, so nothing here frees it unless it is
     * passed to createWrapperFromOwnedInstance or to destroy.
     */
    public long clone_() {
        return clone(instance);
    }

    /**
     * Returns the handle from clone_wftnp_status unwrapped. No field of this class keeps it, so
     * the caller decides who releases it.
     */
    public long cloneWftnpStatus() {
        return clone_wftnp_status(instance);
    }

    public void setWftnpStatus(long wftnpStatus) {
        set_wftnp_status(instance, wftnpStatus);
    }

    public int getRssi() {
        return get_rssi(instance);
    }

    public void setRssi(int rssi) {
        set_rssi(instance, rssi);
    }

    public boolean insertSensorId(int sensorId) {
        return insert_sensor_id(instance, sensorId);
    }

    public int getSensorIdsCount() {
        return get_sensor_ids_count(instance);
    }

    public int getSensorId(int index) {
        return get_sensor_id(instance, index);
    }

    /**
     * @return The mac address string, or empty string on error
     */
    public static String clone_btle_mach_address_str(long instance, int index) {
        // For example, bytes {0x30, 0x31} decode to "01", and a null array yields "". Any
        // exception, including one thrown by the native call, is printed and also yields "".
        // Malformed UTF-8 sequences are replaced rather than thrown, following String's decoding
        // rules.
        try {
            byte[] bytes = clone_btle_mach_address_str_as_bytes(instance, index);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uses the same null-or-exception-to-empty pattern as the MAC address helper. The helpers that
     * follow repeat it for the other text fields.
     */
    public static String get_firmware_version(long instance) {
        try {
            byte[] bytes = get_firmware_version_as_bytes(instance);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_hardware_version(long instance) {
        try {
            byte[] bytes = get_hardware_version_as_bytes(instance);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_serial_number(long instance) {
        try {
            byte[] bytes = get_serial_number_as_bytes(instance);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String get_btle_advertising_name(long instance, int index) {
        try {
            byte[] bytes = get_btle_advertising_name_as_bytes(instance, index);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String toString() {
        // Formatting is delegated to CruxToString with the raw handle, so after destroy it
        // receives 0.
        return CruxToString.cruxBoltSensorStatus(instance);
    }
}
