package com.ralrevio.crux.codecs.bolt;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

public class CruxBoltUpgradeStateUtils {

    /**
     * Formats the device-facing text for state. The state is also passed as a format argument, so
     * a resource with a placeholder shows the raw code.
     */
    public static String getBCDeviceString(Context context, int state) {
        return context.getString(getBCDeviceStringId(state), state);
    }

    public static String getString(Context context, int state) {
        return context.getString(getStringId(state), state);
    }

    /**
     * Maps upgrade state codes 0..10 to a string resource. Any other code is reported through
     * Log.assert_ and then shown as up to date. Codes 0 and 2 both give UP_TO_DATE.
     */
    public static int getStringId(int state) {
        switch (state) {
            default:
                Log.assert_(state);
                // falls through to the up-to-date string
            case 0:
                return R.string.upgrade_state_UP_TO_DATE;
            case 1:
                return R.string.upgrade_state_CHECKING;
            case 2:
                return R.string.upgrade_state_UP_TO_DATE;
            case 3:
                return R.string.upgrade_state_DOWNLOADING;
            case 4:
                return R.string.upgrade_state_AVAILABLE;
            case 5:
                return R.string.upgrade_state_READY_TO_INSTALL;
            case 6:
                return R.string.upgrade_state_PACKAGE_BAD;
            case 7:
                return R.string.upgrade_state_TRANSFERRING;
            case 8:
                return R.string.upgrade_state_VERIFYING;
            case 9:
                return R.string.upgrade_state_INSTALLING;
            case 10:
                return R.string.upgrade_state_INITIALIZING;
        }
    }

    /**
     * Coarser mapping than getStringId: 0 and 2 share up to date, and 4 and 5 share update
     * available. Unknown codes are asserted and fall through to up to date.
     */
    private static int getBCDeviceStringId(int state) {

        switch (state) {
            default:
                Log.assert_(state);
                // falls through to the up-to-date string
            case 2:
            case 0:
                return R.string.update_state_up_to_date;
            case 1:
                return R.string.update_state_checking_for_update;
            case 3:
                return R.string.update_state_downloading_update;
            case 4:
            case 5:
                return R.string.update_state_update_available;
            case 6:
                return R.string.update_state_update_failed;
            case 7:
                return R.string.update_state_transferring_update;
            case 8:
                return R.string.update_state_verifying_update;
            case 9:
                return R.string.update_state_installing_update;
            case 10:
                return R.string.update_state_initializing_update;
        }
    }

}
