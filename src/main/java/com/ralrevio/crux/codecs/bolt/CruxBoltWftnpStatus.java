/*
 * Wraps a native status record for a wired network link, holding enable, link, address-assignment
 * and TCP flags plus a MAC address, an IPv4 address and a hostname. Each instance owns a native
 * handle in mCppObj: one constructor adopts an existing C object, and the other builds a new
 * object and fills it through the native setters. Every getter reads straight from the native
 * side. getWftnpState folds the four flags into a single state code, toJson writes both the raw
 * fields and that code, and onDestroyCppObj releases the handle through destroy_cpp_obj.
 */
package com.ralrevio.crux.codecs.bolt;

import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltWftnpStatus extends CruxObject implements JsonWriter.IJsonWriter {
    private static final String TAG = "CruxBoltWftnpStatus";

    /**
     * Plain int codes returned by getWftnpState; the annotation has source retention only, so it
     * marks the int for tooling and leaves nothing at run time.
     */
    public static class WftnpState {
        @Retention(RetentionPolicy.SOURCE)
        public @interface WftnpStateEnum {
        }

        public static final int CONNECTING_TO_NETWORK = 0;
        public static final int DISCOVERABLE = 1;
        public static final int CONNECTED_NO_NETWORK = 2;
        public static final int PAIRED_TO_APP = 3;
        public static final int NO_NETWORK_ACCESS = 4;
        public static final int UNKNOWN = 5;
    }

    /**
     * Builds the native wrapper around an existing C object handle. When checkLoadCrux returns
     * false, the error is logged and initCppObj is never called, so the instance has no native
     * object behind it.
     */
    public CruxBoltWftnpStatus(long cObj) {
        if (!checkLoadCrux()) {
            Log.e(TAG, "CruxBoltWftnpStatus CRUX_NOT_OK");
            return;
        }
        initCppObj(create_cpp_obj_from_c_obj(cObj));
    }

    public CruxBoltWftnpStatus(
            boolean isEthernetEnabled,
            boolean isEthernetLinkUp,
            boolean isIpv4AddressAssignedDhcp,
            boolean isIpv4AddressAssignedApipa,
            boolean isTcpConnected,
            String macAddress,
            String iPv4Address,
            String hostname
    ) {
        // initCppObj must run first, because every setter below passes mCppObj.
        initCppObj(create_cpp_obj());
        set_ethernet_enabled(mCppObj, isEthernetEnabled);
        set_ethernet_link_up(mCppObj, isEthernetLinkUp);
        set_ip_address_assigned_dhcp(mCppObj, isIpv4AddressAssignedDhcp);
        set_ip_address_assigned_apipa(mCppObj, isIpv4AddressAssignedApipa);
        set_tcp_connected(mCppObj, isTcpConnected);
        // A null MAC leaves the native MAC bytes as create_cpp_obj made them; otherwise each byte
        // from Encode.machAddress is stored at its index.
        if (macAddress != null) { // We use null to mean we don't know the macAddress
            final byte[] macArray = Encode.machAddress(macAddress);
            for (int i = 0; i < macArray.length; i++) {
                set_mac_address(mCppObj, i, macArray[i]);
            }
        }
        if (iPv4Address != null && !iPv4Address.isEmpty()) { // We use null to mean we don't know the iPv4Address
            final String[] address = iPv4Address.split("\\.");
            for (int i = 0; i < address.length; i++) {
                set_ipv4_address(mCppObj, i, (byte) Integer.parseInt(address[i]));
            }
        }
        set_hostname(mCppObj, hostname);
    }

    /**
     * A null hostname from native code is returned as an empty string, so toJson never writes null
     * for it.
     */
    public String getHostname() {
        final String s = get_hostname(mCppObj);
        return s != null ? s : "";
    }

    /**
     * Always yields four dotted parts, because the helper reads exactly four bytes. The dot is
     * appended before every byte except the first, and each byte passes through Decode.uint8
     * before it is appended.
     */
    public String getIPv4Address() {
        byte[] iPv4Address = get_ipv4_address(mCppObj);
        StringBuilder sb = new StringBuilder();

        for (byte b : iPv4Address) {
            if (sb.length() > 0)
                sb.append('.');
            sb.append(Decode.uint8(b));
        }

        return sb.toString();
    }

    public String getMacAddress() {
        byte[] macAddress = get_mac_address(mCppObj);
        return Decode.machAddress(macAddress);
    }

    public boolean isConnectedTCP() {
        return is_tcp_connected(mCppObj);
    }

    public boolean isEthernetEnabled() {
        return is_ethernet_enabled(mCppObj);
    }

    public boolean isEthernetLinkUp() {
        return is_ethernet_link_up(mCppObj);
    }

    public boolean isIpAddressAssignedAPIPA() {
        return is_ip_address_assigned_apipa(mCppObj);
    }

    public boolean isIpAddressAssignedDHCP() {
        return is_ip_address_assigned_dhcp(mCppObj);
    }

    /**
     * The checks run in a fixed order: enabled, then link up, then DHCP before APIPA, so if both
     * address flags are set the DHCP branch decides. For example, enabled plus link up plus APIPA
     * only without TCP gives CONNECTED_NO_NETWORK, and the same with TCP gives PAIRED_TO_APP. Link
     * down gives NO_NETWORK_ACCESS whatever the other flags are, and disabled gives UNKNOWN.
     */
    public @WftnpState.WftnpStateEnum
    int getWftnpState() {
        if (isEthernetEnabled()) {
            if (isEthernetLinkUp()) {
                if (isIpAddressAssignedDHCP()) {
                    if (isConnectedTCP()) {
                        return WftnpState.PAIRED_TO_APP;
                    } else {
                        return WftnpState.DISCOVERABLE;
                    }
                } else if (isIpAddressAssignedAPIPA()) {
                    if (isConnectedTCP()) {
                        return WftnpState.PAIRED_TO_APP;
                    } else {
                        return WftnpState.CONNECTED_NO_NETWORK;
                    }
                } else {
                    return WftnpState.CONNECTING_TO_NETWORK;
                }
            } else {
                return WftnpState.NO_NETWORK_ACCESS;
            }
        } else {
            return WftnpState.UNKNOWN;
        }
    }

    @Override
    public void toJson(JsonWriter writer, boolean isForApp) throws IOException {
        writer.put("hostname", getHostname());
        writer.put("iPv4Address", getIPv4Address());
        writer.put("macAddress", getMacAddress());
        writer.put("wftnpState", getWftnpState());
        writer.put("isConnectedTCP", Boolean.valueOf(isConnectedTCP()));
        writer.put("isEthernetEnabled", Boolean.valueOf(isEthernetEnabled()));
        writer.put("isEthernetLinkUp", Boolean.valueOf(isEthernetLinkUp()));
        writer.put("isIpAddressAssignedAPIPA", Boolean.valueOf(isIpAddressAssignedAPIPA()));
        writer.put("isIpAddressAssignedDHCP", Boolean.valueOf(isIpAddressAssignedDHCP()));
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }


    /**
     * Returns the C object behind the native wrapper, which is the kind of handle the first
     * constructor accepts.
     */
    public long getCObj() {
        return get_c_obj(mCppObj);
    }

    /**
     * Overloads the native per-index getter by arity and gathers the four IPv4 bytes in order.
     */
    private byte[] get_ipv4_address(long cppObj) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = get_ipv4_address(cppObj, i);
        }
        return bytes;
    }

    /**
     * Gathers the six MAC bytes in order, for Decode.machAddress.
     */
    private byte[] get_mac_address(long cppObj) {
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = get_mac_address(cppObj, i);
        }
        return bytes;
    }

    private native long create_cpp_obj();

    private native long create_cpp_obj_from_c_obj(long cObj);

    private native void destroy_cpp_obj(long ref);

    private native long get_c_obj(long cppObj);

    private native String get_hostname(long cppObj);

    private native byte get_ipv4_address(long cppObj, int i);

    private native byte get_mac_address(long cppObj, int i);

    private native boolean is_ethernet_enabled(long cppObj);

    private native boolean is_ethernet_link_up(long cppObj);

    private native boolean is_ip_address_assigned_apipa(long cppObj);

    private native boolean is_ip_address_assigned_dhcp(long cppObj);

    private native boolean is_tcp_connected(long cppObj);

    private native void set_ethernet_enabled(long cppObj, boolean value);

    private native void set_ethernet_link_up(long cppObj, boolean value);

    private native void set_hostname(long cppObj, String value);

    private native void set_ip_address_assigned_apipa(long cppObj, boolean value);

    private native void set_ip_address_assigned_dhcp(long cppObj, boolean value);

    private native void set_ipv4_address(long cppObj, int i, byte value);

    private native void set_mac_address(long cppObj, int i, byte value);

    private native void set_tcp_connected(long cppObj, boolean value);
}
