/*
 * Gives Java access to a native sensor object through a long handle, and each instance method
 * forwards that handle to a static native function. The only factory wraps a borrowed handle, so
 * instance_is_owned is always false and neither destroy() nor finalize() releases anything; the
 * native side keeps ownership. Calls cover identity and state queries, capability and
 * connection-type checks, copies and queries of connection parameters, feeding raw packets in, and
 * filling FIT device info. Strings come back as UTF-8 bytes, and a null result or a failure
 * becomes an empty string.
 */
package com.ralrevio.cruxjni.crux.sensor;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxSensor implements CruxJniObject {
    private long instance;
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance()
    {
        return instance;
    }

    /**
     * Sole way to build an instance; the handle must stay valid for as long as this wrapper is
     * used.
     */
    public static CruxSensor createWrapperFromBorrowedInstance(long instance) {
        CruxSensor ret = new CruxSensor();
        ret.instance = instance;
        ret.instance_is_owned = false;
        return ret;
    }

    private CruxSensor() {}

    /**
     * The owned branch cannot be reached through the factory here; if it were, it would log an
     * assertion and zero the handle without releasing it.
     */
    public void destroy(){
        if ((instance != 0) && instance_is_owned) {
            Log.assert_("Owned pointer mode not allowed, this module has no destroy()");
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }


    //CruxSensor
    public native static byte[] clone_btle_advertising_name_as_bytes(long instance);
    public static String clone_btle_advertising_name(long instance)
    {
        try {
            byte[] bytes = clone_btle_advertising_name_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public String cloneBtleAdvertisingName()
    {
        return clone_btle_advertising_name(instance);
    }
    public native static byte[] connection_type_to_string_as_bytes(int connectionType);
    /**
     * Static helper that names a connection type code without any sensor handle, with the same
     * UTF-8 decoding and empty-string fallback as the other string readers.
     */
    public static String connection_type_to_string(int connectionType)
    {
        try {
            byte[] bytes = connection_type_to_string_as_bytes(connectionType);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public native static long get_ant_device_id(long instance);
    public long getAntDeviceId()
    {
        return get_ant_device_id(instance);
    }
    public native static long get_connection_params_ant_copy(long instance);
    /**
     * Returns a raw handle, not wrapped, so this class never releases it; the BTLE, generic and
     * wftnp variants below behave the same.
     */
    public long getConnectionParamsAntCopy()
    {
        return get_connection_params_ant_copy(instance);
    }
    public native static long get_connection_params_btle_copy(long instance);
    public long getConnectionParamsBtleCopy()
    {
        return get_connection_params_btle_copy(instance);
    }
    public native static long get_connection_params_generic_copy(long instance);
    public long getConnectionParamsGenericCopy()
    {
        return get_connection_params_generic_copy(instance);
    }
    public native static long get_connection_params_wftnp_copy(long instance);
    public long getConnectionParamsWftnpCopy()
    {
        return get_connection_params_wftnp_copy(instance);
    }
    public native static int get_connection_state(long instance);
    public int getConnectionState()
    {
        return get_connection_state(instance);
    }
    public native static long get_processor(long instance, int processor_sensor_type);
    /**
     * Looks up a processor by processor sensor type and returns its raw handle as a long.
     */
    public long getProcessor(int processor_sensor_type)
    {
        return get_processor(instance, processor_sensor_type);
    }
    public native static int get_product_type(long instance);
    public int getProductType()
    {
        return get_product_type(instance);
    }
    public native static int get_rssi(long instance);
    public int getRssi()
    {
        return get_rssi(instance);
    }
    public native static int get_sensor_id(long instance);
    public int getSensorId()
    {
        return get_sensor_id(instance);
    }
    public native static int get_sensor_product_type(long instance);
    public int getSensorProductType()
    {
        return get_sensor_product_type(instance);
    }
    public native static int get_sensor_type(long instance);
    public int getSensorType()
    {
        return get_sensor_type(instance);
    }
    public native static int get_wahoo_product_type(long instance);
    public int getWahooProductType()
    {
        return get_wahoo_product_type(instance);
    }
    public native static boolean has_capability(long instance, int capability);
    public boolean hasCapability(int capability)
    {
        return has_capability(instance, capability);
    }
    public native static boolean has_connection_type(long instance, int connection_type);
    public boolean hasConnectionType(int connection_type)
    {
        return has_connection_type(instance, connection_type);
    }
    public native static boolean interrupt(long instance, int interrupt_type);
    public boolean interrupt(int interrupt_type)
    {
        // Sends an interrupt of the given type code and returns the native boolean.
        return interrupt(instance, interrupt_type);
    }
    public native static boolean is_available(long instance);
    public boolean isAvailable()
    {
        return is_available(instance);
    }
    public native static boolean is_connection_type_requested(long instance, int connectionType);
    public boolean isConnectionTypeRequested(int connectionType)
    {
        return is_connection_type_requested(instance, connectionType);
    }
    public native static boolean is_paired(long instance);
    public boolean isPaired()
    {
        return is_paired(instance);
    }
    public native static boolean is_requested(long instance);
    public boolean isRequested()
    {
        return is_requested(instance);
    }
    public native static void populate_fit_device_info(long instance, long fit_file, long fit_dev_info_msg);
    /**
     * Both FIT arguments are raw native handles; the call returns nothing, so failures are not
     * visible here.
     */
    public void populateFitDeviceInfo(long fit_file, long fit_dev_info_msg)
    {
        populate_fit_device_info(instance, fit_file, fit_dev_info_msg);
    }
    public native static void process_packet(long instance, int messageType, int b, long payloadRawBytes, int payloadLength);
    /**
     * The payload is passed as a native address plus a length, not as a Java array, so that memory
     * must stay valid for the duration of the call.
     */
    public void processPacket(int messageType, int b, long payloadRawBytes, int payloadLength)
    {
        process_packet(instance, messageType, b, payloadRawBytes, payloadLength);
    }
    public native static void process_packet_v2(long instance, long timestampMs, int messageType, int b, long payloadRawBytes, int payloadLength);
    /**
     * Same as processPacket, with a millisecond timestamp passed first.
     */
    public void processPacketV2(long timestampMs, int messageType, int b, long payloadRawBytes, int payloadLength)
    {
        process_packet_v2(instance, timestampMs, messageType, b, payloadRawBytes, payloadLength);
    }
    public native static long query_connection_params_ant(long instance, long resultBuffer);
    /**
     * Takes a native result buffer handle and returns a long from native code; the other query
     * variants have the same shape.
     */
    public long queryConnectionParamsAnt(long resultBuffer)
    {
        return query_connection_params_ant(instance, resultBuffer);
    }
    public native static long query_connection_params_btle(long instance, long resultBuffer);
    public long queryConnectionParamsBtle(long resultBuffer)
    {
        return query_connection_params_btle(instance, resultBuffer);
    }
    public native static long query_connection_params_generic(long instance, long resultBuffer);
    public long queryConnectionParamsGeneric(long resultBuffer)
    {
        return query_connection_params_generic(instance, resultBuffer);
    }
    public native static long query_connection_params_wftnp(long instance, long resultBuffer);
    public long queryConnectionParamsWftnp(long resultBuffer)
    {
        return query_connection_params_wftnp(instance, resultBuffer);
    }
    public native static void set_btle_max_packet_size(long instance, int maxPacketSize);
    public void setBtleMaxPacketSize(int maxPacketSize)
    {
        set_btle_max_packet_size(instance, maxPacketSize);
    }

}
