package com.ralrevio.cruxjni.crux.codecs.bolt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Upgrade states as plain ints. The values are passed unchanged to the native functions below, so
 * renumbering one changes its meaning there.
 */
public class CruxBoltUpgradeState {

    public static final int UNKNOWN          = 0; // cbb_upgrade_manager needs to do some work before it can know
    public static final int CHECKING         = 1; // Talking to cloud in order to determine state
    public static final int UP_TO_DATE       = 2; // All up-to-date
    public static final int DOWNLOADING      = 3; // Downloading Crux package from cloud
    public static final int AVAILABLE        = 4; // Crux package available for transfer
    public static final int READY_TO_INSTALL = 5; // Crux package on end device ready to install
    public static final int PACKAGE_BAD      = 6; // Crux package corrupt on end device
    public static final int TRANSFERRING     = 7; // Transferring Crux package to end device - BLE only
    public static final int VERIFYING        = 8; // End device is verifying package (slow)
    public static final int INSTALLING       = 9; // End device is installing package (slow)
    public static final int INITIALIZING     = 10; // End device is initializing/migrating (slow)
    public static final int DISCOVERING      = 11; // Scanning for the end device to come in range - BLE only
    public static final int CONNECTING       = 12; // Connecting to device

    /**
     * Source-retention marker only. It documents which ints are expected but restricts nothing at
     * compile time or at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxBoltUpgradeStateEnum {}

    //=============================================================================
    // CruxBoltUpgradeState
    //=============================================================================

    public static String toString(@CruxBoltUpgradeStateEnum int state) {
        String str = get_debug_str(state);
        return str == null ? "NULL" : str;
    }

    /**
     * Decodes the native UTF-8 bytes. A null array or any exception during decoding gives an empty
     * string, so this method never returns null.
     */
    public static String get_debug_str(int state) {
        try {
            byte[] utf8 = get_debug_str_as_bytes(state);
            if (utf8 == null)
                return "";

            return new String(utf8, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * May return null. Use get_debug_str for a String.
     */
    public static native byte[] get_debug_str_as_bytes(int state);
    /**
     * Both arguments and the result are state constants from this class.
     */
    public static native @CruxBoltUpgradeStateEnum int get_combined_upgrade_state( @CruxBoltUpgradeStateEnum int state, @CruxBoltUpgradeStateEnum int other);
    public static native @CruxBoltUpgradeStateEnum int get_auto_upgrade_next_action( @CruxBoltUpgradeStateEnum int state);
    public static native           boolean is_in_progress( @CruxBoltUpgradeStateEnum int state);
}
