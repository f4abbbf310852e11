/*
 * Maps upgrade state codes from CruxBoltUpgradeState to Android string resources and resolves them
 * through a Context. getStringId and getBCDeviceStringId are two separate switch tables over the
 * same states, and each one feeds one of the two string getters. An unlisted code is passed to
 * Log.assert_ and then falls through to the up-to-date string, so every input yields a resource
 * id.
 */
package com.ralrevio.crux.codecs.bolt;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltUpgradeState;
import com.ralrevio.support.R;

public class CruxBoltUpgradeStateUtils {

    /**
     * Uses the second table, whose wording differs and which merges some states: AVAILABLE and
     * READY_TO_INSTALL share one string, and so do UNKNOWN and UP_TO_DATE.
     */
    public static String getBCDeviceString(Context context, int state) {
        // The state is also passed as a format argument, so a resource with a numeric placeholder
        // shows the raw code, while a resource without one ignores the extra argument.
        return context.getString(getBCDeviceStringId(state), state);
    }

    public static String getString(Context context, int state) {
        return context.getString(getStringId(state), state);
    }

    /**
     * Public, unlike the second table, so a caller can get the id without a Context; UNKNOWN also
     * maps to the up-to-date string in this table.
     */
    public static int getStringId(int state) {
        switch (state) {
            default:
                Log.assert_(state);
                // falls through to the up-to-date string
            case CruxBoltUpgradeState.UNKNOWN:
                return R.string.upgrade_state_UP_TO_DATE;
            case CruxBoltUpgradeState.CHECKING:
                return R.string.upgrade_state_CHECKING;
            case CruxBoltUpgradeState.UP_TO_DATE:
                return R.string.upgrade_state_UP_TO_DATE;
            case CruxBoltUpgradeState.DOWNLOADING:
                return R.string.upgrade_state_DOWNLOADING;
            case CruxBoltUpgradeState.AVAILABLE:
                return R.string.upgrade_state_AVAILABLE;
            case CruxBoltUpgradeState.READY_TO_INSTALL:
                return R.string.upgrade_state_READY_TO_INSTALL;
            case CruxBoltUpgradeState.PACKAGE_BAD:
                return R.string.upgrade_state_PACKAGE_BAD;
            case CruxBoltUpgradeState.TRANSFERRING:
                return R.string.upgrade_state_TRANSFERRING;
            case CruxBoltUpgradeState.VERIFYING:
                return R.string.upgrade_state_VERIFYING;
            case CruxBoltUpgradeState.INSTALLING:
                return R.string.upgrade_state_INSTALLING;
            case CruxBoltUpgradeState.INITIALIZING:
                return R.string.upgrade_state_INITIALIZING;
        }
    }

    private static int getBCDeviceStringId(int state) {

        switch (state) {
            // Codes not listed below, for example a value added to CruxBoltUpgradeState later,
            // reach this branch and end on the up-to-date string.
            default:
                Log.assert_(state);
                // falls through to the up-to-date string
            case CruxBoltUpgradeState.UP_TO_DATE:
            case CruxBoltUpgradeState.UNKNOWN:
                return R.string.update_state_up_to_date;
            case CruxBoltUpgradeState.CHECKING:
                return R.string.update_state_checking_for_update;
            case CruxBoltUpgradeState.DOWNLOADING:
                return R.string.update_state_downloading_update;
            case CruxBoltUpgradeState.AVAILABLE:
            case CruxBoltUpgradeState.READY_TO_INSTALL:
                return R.string.update_state_update_available;
            case CruxBoltUpgradeState.PACKAGE_BAD:
                return R.string.update_state_update_failed;
            case CruxBoltUpgradeState.TRANSFERRING:
                return R.string.update_state_transferring_update;
            case CruxBoltUpgradeState.VERIFYING:
                return R.string.update_state_verifying_update;
            case CruxBoltUpgradeState.INSTALLING:
                return R.string.update_state_installing_update;
            case CruxBoltUpgradeState.INITIALIZING:
                return R.string.update_state_initializing_update;
        }
    }

}
