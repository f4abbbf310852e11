package com.ralrevio.common.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.SparseIntArray;

import com.ralrevio.common.log.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Get battery status information from system.
 */
@SuppressWarnings("WeakerAccess")
public class BatteryHelper {

    private static final String TAG = "BatteryHelper";

    // Values below -1 mean no override
    private static final AtomicInteger sBatteryPercentOverride = new AtomicInteger(-2);

    /**
     * 0xFF matches no case below, so no mapping applies until an app type is set.
     */
    private static final AtomicInteger sBoltAppType = new AtomicInteger(0xFF);

    private static final AtomicBoolean sBatteryLevelMappingEnabled = new AtomicBoolean(true);

    /**
     * Get the current percentage of battery.
     * Returns the override if one is set, or -1 if the battery state is unavailable.
     */
    public static float getBatteryPercent(Context context) {
        int batteryPercentOverride = sBatteryPercentOverride.get();
        // An override skips both the intent and the level mapping.
        if (batteryPercentOverride >= -1) {
            Log.w(TAG, "getBatteryPercent using override", batteryPercentOverride);
            return batteryPercentOverride;
        }

        // A null receiver only reads the sticky intent, so nothing needs unregistering.
        Intent batteryChangedIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryChangedIntent == null) {
            Log.e(TAG, "getBatteryPercent no intent ACTION_BATTERY_CHANGED");
            return -1;
        }

        int level = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer division truncates. A level of 45 on a scale of 50 gives 90.
        int inputPercent = (100 * level) / scale;
        int outputPercent;

        int appType = sBoltAppType.get();
        SparseIntArray batteryPercentage = new SparseIntArray();

        // Disables bolt app battery level mapping
        if (!sBatteryLevelMappingEnabled.get()) {
            return inputPercent;
        }

        // Default map bolt app battery level, uses whole %
        switch (appType) {
            // Only app types 2–8 are remapped. Any other value passes through unchanged.
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // This stretches 91–99 so 95 and above read 100. For example, 93 maps to 96, while
                // 90 and 100 have no entry and stay as they are.
                batteryPercentage.put(91, 92);
                batteryPercentage.put(92, 94);
                batteryPercentage.put(93, 96);
                batteryPercentage.put(94, 98);
                batteryPercentage.put(95, 100);
                batteryPercentage.put(96, 100);
                batteryPercentage.put(97, 100);
                batteryPercentage.put(98, 100);
                batteryPercentage.put(99, 100);

                outputPercent = batteryPercentage.get(inputPercent, inputPercent);
                break;

            default:
                outputPercent = inputPercent;
                break;
        }

        return outputPercent;
    }

    /**
     * Get the current battery status: 1 if charging, 2 if discharging, 0 otherwise.
     */
    public static int getBatteryStatus(Context context) {
        Intent batteryChangedIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryChangedIntent != null) {
            int status = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Full, not-charging and unknown states all give 0.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                return 1;

            } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Get the current battery voltage in milliVolts or -1 (unknown).
     */
    public static int getBatteryMilliVoltage(Context context) {
        Intent batteryChangedIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryChangedIntent != null) {
            return batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        }
        return -1;
    }

    /**
     * @return true if the battery is currently being charged
     */
    public static boolean isCharging(Context context) {
        return (getBatteryStatus(context) == 1);
    }

    /**
     * @param fallback value to be returned if battery state cannot be determined.
     * @return true if phone is connected to external power source.
     */
    public static boolean isConnected(Context context, @SuppressWarnings("SameParameterValue") boolean fallback) {
        Boolean result = isConnected(context);
        return (result != null) ? result : fallback;
    }

    /**
     * @return true if phone is connected to external power source, or null if unknown.
     */
    public static Boolean isConnected(Context context) {
        Intent batteryChangedIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryChangedIntent != null) {
            int state = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // Only AC and USB count. Any other plug state, including wireless, returns false.
            return (state == BatteryManager.BATTERY_PLUGGED_AC || state == BatteryManager.BATTERY_PLUGGED_USB);
        }
        return null;
    }

    /**
     * Register listener for battery status change events.
     *
     * e.g. intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
     */
    public static void registerBatteryStatusListener(Context context, BroadcastReceiver listener) {
        // The caller owns the registration and must unregister. The current sticky intent is
        // delivered right away.
        context.registerReceiver(listener, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static void setBatteryPercentOverride(int batteryPercentOverride) {
        // Values below -1 clear the override.
        Log.w(TAG, "setBatteryPercentOverride", batteryPercentOverride);
        sBatteryPercentOverride.set(batteryPercentOverride);
    }

    public static void setBoltAppType(int appType) {
        sBoltAppType.set(appType);
    }

    public static void setBatteryLevelMappingEnabled(boolean enabled) {
        sBatteryLevelMappingEnabled.set(enabled);
    }
}
