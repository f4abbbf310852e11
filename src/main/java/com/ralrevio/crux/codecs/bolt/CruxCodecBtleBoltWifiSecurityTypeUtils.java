package com.ralrevio.crux.codecs.bolt;

public class CruxCodecBtleBoltWifiSecurityTypeUtils {
    /**
     * 0xFFFF and any unlisted code both give "UNKNOWN". Codes 3 and 5 both report "WPA2".
     */
    public static String getSecurityTypeName(int securityType) {
        switch (securityType) {
            default:
            case 0xFFFF:
                return "UNKNOWN";
            case 0:
                return "OPEN";
            case 1:
                return "WEP";
            case 2:
                return "WPA";
            case 3:
            case 5:
                return "WPA2";
            case 4:
                return "WPA/WPA2";
            case 6:
                return "WPA3";
            case 7:
                return "WPA2/WPA3";
            case 8:
                return "WAPI";
        }
    }
}
