package com.ralrevio.connector;

import android.content.Context;
import android.os.Build;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.devices.btle.BTLEGattCfg;

/**
 * Allows certain config to be made to the HardwareConnector
 */
public class HardwareConnectorCfg implements BTLEGattCfg {

    /**
     * Key strings are persisted. Renaming one leaves the old stored value unreachable, and the
     * getter falls back to its default.
     */
    private static final String TAG = "HardwareConnectorCfg";

    private static final String KEY_BTLE_CONNECTION_EVENT_DELAY_MS = "btleConnectionEventDelayMs";
    private static final String KEY_BTLE_GATT_REFRESH_MODE = "btleGattRefreshMode";
    private static final String KEY_IS_BTLE_LARGE_MTU_SUPPORTED = "isBtleLargeMtuSupported";

    private final Prefs mPrefs;

    public HardwareConnectorCfg(Context context) {
        mPrefs = new Prefs(context, TAG);
    }

    /**
     * Delay between consecutive BTLE connection events. Defaults to 2000ms on non-Wahoo devices
     * and 0ms on Wahoo devices.
     */
    @Override
    public int getBtleConnectionEventDelayMs() {
        // equals is case-sensitive, so only an exact "RalreVio" gives 0 ms; every other
        // manufacturer gets 2000 ms. A stored value overrides either default.
        int systemDefaultMs = Build.MANUFACTURER.equals("RalreVio") ? 0 : 2000;
        return mPrefs.getInt(KEY_BTLE_CONNECTION_EVENT_DELAY_MS, systemDefaultMs);
    }

    /**
     * Allows the delay between connection events to be changed
     */
    public void setBtleConnectionEventDelayMs(int connectionEventDelayMs) {
        Log.d(TAG, "setBtleConnectionEventDelayMs", connectionEventDelayMs);
        mPrefs.putInt(KEY_BTLE_CONNECTION_EVENT_DELAY_MS, connectionEventDelayMs);
    }

    /**
     * Returns the stored gatt refresh mode, defaulting to REFRESH_ON_DFU_IMMINENT_CONNECT
     */
    @Override
    public BTLEGattCfgGattRefreshMode getBtleGattRefreshMode() {
        final BTLEGattCfgGattRefreshMode defaultMode = BTLEGattCfgGattRefreshMode.REFRESH_ON_DFU_IMMINENT_CONNECT;
        // Stored as the mode's code, not its ordinal, so codes must stay stable. The same default
        // also serves as the fallback passed to fromCode.
        int mode = mPrefs.getInt(KEY_BTLE_GATT_REFRESH_MODE, defaultMode.getCode());
        return BTLEGattCfgGattRefreshMode.fromCode(mode, defaultMode);
    }

    /**
     * Allows the gatt refresh mode to be changed
     */
    public void setBtleGattRefreshMode(BTLEGattCfgGattRefreshMode refreshMode) {
        Log.d(TAG, "setBtleGattRefreshMode", refreshMode);
        mPrefs.putInt(KEY_BTLE_GATT_REFRESH_MODE, refreshMode.getCode());
    }

    /**
     * Let the sensor request a larger BTLE MTU than the default.
     *
     * Also enabled when the flag file cfg_HardwareConnectorCfg_BtleLargeMtuSupported exists on the SD root.
     */
    public boolean isBtleLargeMtuSupported() {
        // The preference defaults to true, so the flag file only matters once false has been
        // stored. The file can enable large MTU but never disable it, and it is checked only when
        // the preference is false.
        return
                mPrefs.getBoolean(KEY_IS_BTLE_LARGE_MTU_SUPPORTED, true) ||
                        FileHelper.isSdRootFileExists("cfg_HardwareConnectorCfg_BtleLargeMtuSupported");
    }

    public void setBtleLargeMtuSupported(boolean supported) {
        Log.d(TAG, "setBtleLargeMtuSupported", supported);
        mPrefs.putBoolean(KEY_IS_BTLE_LARGE_MTU_SUPPORTED, supported);
    }

    /**
     * Reset to defaults.
     */
    public void reset() {
        Log.d(TAG, "reset");
        // Removes every stored value, so each getter returns its default again. The delay default
        // is recomputed from the manufacturer.
        mPrefs.clearAll();
    }

}
