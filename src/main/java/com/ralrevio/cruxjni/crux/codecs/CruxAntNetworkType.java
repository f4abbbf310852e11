/*
 * Holds the integer codes for ANT network types and turns a code into its constant name for
 * display.
 */
package com.ralrevio.cruxjni.crux.codecs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * ANT network type constants.
 */
public class CruxAntNetworkType {
    public static final int    ANT_PLUS          =       0; //     0x00
    public static final int    SHIMANO           =       1; //     0x01
    public static final int    PIONEER           =       2; //     0x02
    public static final int    UNKNOWN           =     255; //     0xFF
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxAntNetworkTypeEnum {}

    /**
     * A known code returns its constant name, and any other code returns UNKNOWN_ followed by the
     * number. For example, 7 gives "UNKNOWN_7", while 255 gives plain "UNKNOWN".
     */
    public static String toString(int network_type) {
        switch (network_type) {
            case ANT_PLUS: return "ANT_PLUS";
            case SHIMANO: return "SHIMANO";
            case PIONEER: return "PIONEER";
            case UNKNOWN: return "UNKNOWN";
            default: return "UNKNOWN_" + network_type;
        }
    }
}
