/*
 * Collects the integer constants for the Wi-Fi side of the codec: packet types, opcodes, states,
 * security types, region code formats and per-operation result codes. Each group lives in its own
 * nested class with a source-retention IntDef, so lint can check arguments but the values are
 * plain ints at runtime. Several groups reuse names such as OK, FAILED and UNKNOWN with different
 * numbers, so the enclosing class name must always qualify them. For example, UNKNOWN is 4 among
 * the states, 3 among the region code types and 255 among the packet types.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxCodecBtleBoltWifi {

    /**
     * Enable states: the transitional values DISABLING 0 and ENABLING 2 alternate with the settled
     * values DISABLED 1 and ENABLED 3, and UNKNOWN is 4.
     */
    public static class CruxCodecBtleBoltWifiState {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {DISABLING, DISABLED, ENABLING, ENABLED, UNKNOWN})
        public @interface CruxCodecBtleBoltWifiStateEnum {}
        public static final int DISABLING = 0;
        public static final int DISABLED = 1;
        public static final int ENABLING = 2;
        public static final int ENABLED = 3;
        public static final int UNKNOWN = 4;

    }

    /**
     * Region code result is 0 for OK and 1 for FAILED, with no unknown member, so any other int
     * from native code falls outside the annotated set.
     */
    public static class CruxCodecBtleBoltWifiSetRegionCodeResult {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {OK, FAILED})
        public @interface CruxCodecBtleBoltWifiSetRegionCodeResultEnum {}
        public static final int OK = 0;
        public static final int FAILED = 1;

    }

    /**
     * Tells which ISO 3166-1 form the region code string uses: two letters, three letters or a
     * three-digit number. For example, a two-letter code goes with ISO_3166_1_ALPHA_2, value 0.
     */
    public static class CruxCodecBtleBoltWifiRegionCodeType {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {ISO_3166_1_ALPHA_2, ISO_3166_1_ALPHA_3, ISO_3166_1_NUMERIC, UNKNOWN})
        public @interface CruxCodecBtleBoltWifiRegionCodeTypeEnum {}
        public static final int ISO_3166_1_ALPHA_2 = 0;
        public static final int ISO_3166_1_ALPHA_3 = 1;
        public static final int ISO_3166_1_NUMERIC = 2;
        public static final int UNKNOWN = 3;

    }

    /**
     * Packet types run from 0 to 19 with no gaps, mostly as request and response pairs plus
     * events, and UNKNOWN sits apart at 255.
     */
    public static class CruxCodecBtleBoltWifiPacketType {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {ALLOW_WIFI_REQ, ALLOW_WIFI_RSP, START_WIFI_SCAN_REQ, START_WIFI_SCAN_RSP, STOP_WIFI_SCAN_REQ, STOP_WIFI_SCAN_RSP, CONNECT_WIFI_REQ, CONNECT_WIFI_RSP, CONNECT_HIDDEN_WIFI_REQ, CONNECT_HIDDEN_WIFI_RSP, FORGET_WIFI_REQ, FORGET_WIFI_RSP, WIFI_STATUS_REQ, WIFI_STATUS_RSP, WIFI_NETWORK_DATA_EVENT, WIFI_NETWORK_NAME_EVENT, INVALID_OPCODE_RSP, WIFI_NETWORK_STATUS_EVENT, SET_REGION_CODE_REQ, SET_REGION_CODE_RSP, UNKNOWN})
        public @interface CruxCodecBtleBoltWifiPacketTypeEnum {}
        public static final int ALLOW_WIFI_REQ = 0;
        public static final int ALLOW_WIFI_RSP = 1;
        public static final int START_WIFI_SCAN_REQ = 2;
        public static final int START_WIFI_SCAN_RSP = 3;
        public static final int STOP_WIFI_SCAN_REQ = 4;
        public static final int STOP_WIFI_SCAN_RSP = 5;
        public static final int CONNECT_WIFI_REQ = 6;
        public static final int CONNECT_WIFI_RSP = 7;
        public static final int CONNECT_HIDDEN_WIFI_REQ = 8;
        public static final int CONNECT_HIDDEN_WIFI_RSP = 9;
        public static final int FORGET_WIFI_REQ = 10;
        public static final int FORGET_WIFI_RSP = 11;
        public static final int WIFI_STATUS_REQ = 12;
        public static final int WIFI_STATUS_RSP = 13;
        public static final int WIFI_NETWORK_DATA_EVENT = 14;
        public static final int WIFI_NETWORK_NAME_EVENT = 15;
        public static final int INVALID_OPCODE_RSP = 16;
        public static final int SET_REGION_CODE_REQ = 18;
        public static final int SET_REGION_CODE_RSP = 19;
        /**
         * Declared out of numeric order: 17 fills the gap between INVALID_OPCODE_RSP 16 and
         * SET_REGION_CODE_REQ 18, so the next free code is 20.
         */
        public static final int WIFI_NETWORK_STATUS_EVENT = 17;
        public static final int UNKNOWN = 255;

    }

    /**
     * Security values run from 0 to 8 with no UNKNOWN member, so a value outside that range has no
     * constant here.
     */
    public static class CruxCodecBtleBoltWifiSecurityType {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {OPEN, WEP, WPA, WPA2, WPA_WPA2, WPA2_ENTERPRISE, WPA3, WPA2_WPA3, WAPI})
        public @interface CruxCodecBtleBoltWifiSecurityTypeEnum {}
        /// Enumeration of security types
        public static final int OPEN = 0;        /// Open network
        public static final int WEP = 1;        /// WEP security
        public static final int WPA = 2;        /// WPA security
        public static final int WPA2 = 3;        /// WPA2 security
        public static final int WPA_WPA2 = 4;        /// WPA/WPA2 security
        public static final int WPA2_ENTERPRISE = 5;
        public static final int WPA3 = 6;
        public static final int WPA2_WPA3 = 7;
        public static final int WAPI = 8;

    }

    /**
     * Connection states 0 to 3 with UNKNOWN at 4; the layout matches the enable-state group, but
     * these are a separate set of codes.
     */
    public static class CruxCodecBtleBoltWifiConnectionState {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING, UNKNOWN})
        public @interface CruxCodecBtleBoltWifiConnectionStateEnum {}
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int DISCONNECTING = 3;
        public static final int UNKNOWN = 4;

    }

    /**
     * Opcodes start at 2 and run to 16 and are numbered apart from the packet types. For example,
     * CONNECT is opcode 5 while CONNECT_WIFI_REQ is packet type 6, so the two groups must not be
     * mixed. Each _LAST variant sits right after its base opcode: CONNECT_HIDDEN 11 and
     * CONNECT_HIDDEN_LAST 12, WIFI_NETWORK_STATUS 14 and WIFI_NETWORK_STATUS_LAST 15.
     */
    public static class CruxCodecBtleBoltWifiOpcode {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {START_SCAN, STOP_SCAN, WIFI_STATUS, CONNECT, FORGET, WIFI_NETWORK_DATA, WIFI_NETWORK_NAME, ALLOW, UNKNOWN_OP_CODE, CONNECT_HIDDEN, CONNECT_HIDDEN_LAST, CONNECT_HIDDEN_RSP, WIFI_NETWORK_STATUS, WIFI_NETWORK_STATUS_LAST, SET_REGION_CODE})
        public @interface CruxCodecBtleBoltWifiOpcodeEnum {}
        public static final int START_SCAN = 2;
        public static final int STOP_SCAN = 3;
        public static final int WIFI_STATUS = 4;
        public static final int CONNECT = 5;
        public static final int FORGET = 6;
        public static final int WIFI_NETWORK_DATA = 7;
        public static final int WIFI_NETWORK_NAME = 8;
        public static final int ALLOW = 9;
        public static final int UNKNOWN_OP_CODE = 10;
        public static final int CONNECT_HIDDEN = 11;
        public static final int CONNECT_HIDDEN_LAST = 12;
        public static final int CONNECT_HIDDEN_RSP = 13;
        public static final int WIFI_NETWORK_STATUS = 14;
        public static final int WIFI_NETWORK_STATUS_LAST = 15;
        public static final int SET_REGION_CODE = 16;

    }

    /**
     * Connect results skip 4 and 6: OK 0, NOT_SCANNING 1, NOT_FOUND 2, FAILED 3, DECODING_ERROR 5
     * and OUT_OF_SEQUENCE 7, so the ints 4 and 6 match no constant here.
     */
    public static class CruxCodecBtleBoltWifiConnectResult {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {OK, NOT_SCANNING, NOT_FOUND, FAILED, DECODING_ERROR, OUT_OF_SEQUENCE})
        public @interface CruxCodecBtleBoltWifiConnectResultEnum {}
        public static final int OK = 0;
        public static final int NOT_SCANNING = 1;
        public static final int NOT_FOUND = 2;
        public static final int FAILED = 3;
        public static final int DECODING_ERROR = 5;
        public static final int OUT_OF_SEQUENCE = 7;

    }

    /**
     * Stopping a scan has only one result, OK with value 0.
     */
    public static class CruxCodecBtleBoltWifiStopScanResult {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {OK})
        public @interface CruxCodecBtleBoltWifiStopScanResultEnum {}
        public static final int OK = 0;

    }

    /**
     * Forget results reuse the names and numbers 0 to 3 from the connect results, but as a
     * separate group.
     */
    public static class CruxCodecBtleBoltWifiForgetResult {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {OK, NOT_SCANNING, NOT_FOUND, FAILED})
        public @interface CruxCodecBtleBoltWifiForgetResultEnum {}
        public static final int OK = 0;
        public static final int NOT_SCANNING = 1;
        public static final int NOT_FOUND = 2;
        public static final int FAILED = 3;

    }

    /**
     * Start-scan results are OK 0 and FAILED 1; here FAILED is 1, whereas in the connect and
     * forget groups it is 3.
     */
    public static class CruxCodecBtleBoltWifiStartScanResult {
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {OK, FAILED})
        public @interface CruxCodecBtleBoltWifiStartScanResultEnum {}
        public static final int OK = 0;
        public static final int FAILED = 1;

    }

}
