/*
 * Turns a Bolt Wi-Fi security type code into a short text label.
 */
package com.ralrevio.crux.codecs.bolt;

import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifi.CruxCodecBtleBoltWifiSecurityType;

public class CruxCodecBtleBoltWifiSecurityTypeUtils {
    public static String getSecurityTypeName(int securityType) {
        switch (securityType) {
            // Any code not listed, including 0xFFFF, returns "UNKNOWN" rather than throwing.
            default:
            case 0xFFFF:
                return "UNKNOWN";
            case CruxCodecBtleBoltWifiSecurityType.OPEN:
                return "OPEN";
            case CruxCodecBtleBoltWifiSecurityType.WEP:
                return "WEP";
            case CruxCodecBtleBoltWifiSecurityType.WPA:
                return "WPA";
            case CruxCodecBtleBoltWifiSecurityType.WPA2:
            // WPA2 and WPA2_ENTERPRISE share the label "WPA2", so the label alone cannot tell them
            // apart.
            case CruxCodecBtleBoltWifiSecurityType.WPA2_ENTERPRISE:
                return "WPA2";
            case CruxCodecBtleBoltWifiSecurityType.WPA_WPA2:
                return "WPA/WPA2";
            case CruxCodecBtleBoltWifiSecurityType.WPA3:
                return "WPA3";
            case CruxCodecBtleBoltWifiSecurityType.WPA2_WPA3:
                return "WPA2/WPA3";
            case CruxCodecBtleBoltWifiSecurityType.WAPI:
                return "WAPI";
        }
    }
}
