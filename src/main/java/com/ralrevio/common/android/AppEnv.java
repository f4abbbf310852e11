package com.ralrevio.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.ralrevio.common.log.Log;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppEnv {
    private static final String TAG = "AppEnv";

    /**
     * Entries are exact uppercase matches in both two- and three-letter form. getUserCountry
     * uppercases its result, and a null country is never in this list, so it counts as metric.
     */
    private static final List<String> DEFAULT_IMPERIAL_COUNTRY_CODES =
            Arrays.asList(new String[] {"US", "USA", "LR", "LBR", "MM", "MMR", "GB", "GBR"});

    /**
     * Cached for the life of the process. Null means not yet known. It stays null if
     * getApplicationInfo returns null, so the next call checks again.
     */
    private static Boolean sIsDebug = null;

    public static String getAndroidId(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            // A missing ID becomes "", so callers never receive null.
            return "";
        }
        return androidId;
    }

    public static long getAndroidIdLong(Context ctx) {
        String androidId = getAndroidId(ctx);

        // Zero doubles as the "no ID" value.
        if (TextUtils.isEmpty(androidId)) {
            return 0;
        }

        // Parsed as hex. longValue keeps only the low 64 bits, so "ffffffffffffffff" gives -1.
        // Non-hex characters throw NumberFormatException.
        return new BigInteger(androidId, 16).longValue();
    }

    public static String getAppName(Context ctx) {
        ApplicationInfo applicationInfo = ctx.getApplicationInfo();
        if (applicationInfo == null) {
            return "APP";
        }

        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means there is no string resource. Use the literal label, then "APP".
        if (stringId == 0) {
            if (applicationInfo.nonLocalizedLabel != null) {
                return applicationInfo.nonLocalizedLabel.toString();
            }
            return "APP";
        }

        return ctx.getString(stringId);
    }

    @SuppressWarnings("WeakerAccess")
    public static int getAppVersionCode(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            if (pm == null) {
                Log.e(TAG, "getAppVersionCode no packageManager");
                return -1;
            }

            String packageName = ctx.getPackageName();
            if (packageName == null) {
                Log.e(TAG, "getAppVersionCode no packageName");
                return -1;
            }

            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                Log.e(TAG, "getAppVersionCode no packageInfo");
                return -1;
            }

            return packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            Log.e(TAG, "getAppVersionCode NameNotFoundException", e);
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Gets the package info for a given packageName
     *
     * @param context     the application context
     * @param packageName the package name to retrieve
     * @return a PackageInfo for the given package, or null if the package does not exist
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                Log.e(TAG, "getPackageInfo no packageManager");
                return null;
            }

            // Flags 0 requests only the basic package info.
            return pm.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @param context a Context
     * @return the Android PackageName of this application
     */
    public static String getPackageName(Context context) {
        return context.getApplicationInfo().packageName;
    }

    /**
     * Returns the user's current country via their default SIM card or their current network
     * provider.
     *
     * @param ctx a Context
     * @return a Country Code in uppercase, or null if unavailable
     */
    public static String getUserCountry(Context ctx) {
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // An empty SIM code counts as missing, so the network country is tried next.
            country = tm.getSimCountryIso();
            if (!TextUtils.isEmpty(country)) {
                Log.d(TAG, "getUserCountry SIM country code", country);

            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                country = tm.getNetworkCountryIso();
                if (country != null) {
                    Log.d(TAG, "getUserCountry NETWORK country code", country);
                } else {
                    Log.w(TAG, "getUserCountry NETWORK country unavailable due to 3G");
                    country = null; // override country...
                }
            } else {
                Log.w(TAG, "getUserCountry no SIM nor NETWORK country available");
                country = null; // override country...
            }

        } catch (Exception e) { // just in case...
            Log.e(TAG, "getUserCountry", e.getMessage());
            e.printStackTrace();
            country = null;
        }

        if (country != null) {
            // Locale.US keeps the uppercasing independent of the device locale.
            return country.toUpperCase(Locale.US).trim();

        } else {
            return null;
        }
    }

    /**
     * Every failure returns 0.
     */
    public static int getVersionCode(Context c) {
        int versionCode = 0;
        try {
            PackageManager pm = c.getPackageManager();
            if (pm == null) {
                Log.e(TAG, "getVersionCode no packageManager");
                return versionCode;
            }

            String packageName = c.getPackageName();
            if (packageName == null) {
                Log.e(TAG, "getVersionCode no packageName");
                return versionCode;
            }

            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                Log.e(TAG, "getVersionCode no packageInfo");
                return versionCode;
            }

            versionCode = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            Log.e(TAG, "getVersionCode NameNotFoundException", e);
        }
        return versionCode;
    }

    /**
     * @return the string representing the current version of the Android application
     */
    public static String getVersionName(Context c) {
        // Never returns null. Failures return "".
        String versionName = "";
        try {
            PackageManager pm = c.getPackageManager();
            if (pm == null) {
                Log.e(TAG, "getVersionName no packageManager");
                return versionName;
            }

            String packageName = c.getPackageName();
            if (packageName == null) {
                Log.e(TAG, "getVersionName no packageName");
                return versionName;
            }

            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo == null || packageInfo.versionName == null) {
                Log.e(TAG, "getVersionName no packageInfo");
                return versionName;
            }

            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            Log.e(TAG, "getVersionName NameNotFoundException", e);
        }
        return versionName;
    }

    /**
     * @param ctx        a Context
     * @param permission a desired permission
     * @return true if the application has been granted the desired permission
     */
    public static boolean hasPermission(Context ctx, String permission) {
        // Granted if either the calling process or this app holds the permission.
        int result = ctx.checkCallingOrSelfPermission(permission);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * @param activity an Activity
     * @param intent   an Intent
     * @return true if the Intent resolves to an available Activity
     */
    public static boolean isActivityAvailable(Activity activity, Intent intent) {
        PackageManager packageManager = activity.getPackageManager();

        if (packageManager == null) {
            return false;
        }

        // MATCH_DEFAULT_ONLY limits the query to activities that an implicit startActivity could
        // launch.
        List<?> activitiesList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return activitiesList.size() > 0;
    }

    /**
     * @param ctx a Context
     * @return true if the local country is to be considered a metric country. More specifically, if
     * we should default to Metric and only if the user explicitly requests Imperial should we use
     * that instead.
     */
    public static boolean isCountryMetric(Context ctx) {
        String countryCode = AppEnv.getUserCountry(ctx);
        boolean isMetric = !DEFAULT_IMPERIAL_COUNTRY_CODES.contains(countryCode);
        Log.d(TAG, "isMetricFromLocale countryCode=", countryCode, "isMetric=", isMetric);
        return isMetric;
    }

    public static boolean isDebug(Context ctx) {
        if (sIsDebug == null) {
            ApplicationInfo info = ctx.getApplicationInfo();
            if (info != null) {
                // The result is cached for the process.
                sIsDebug = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
            }
        }
        return sIsDebug != null && sIsDebug;
    }

    public static boolean isEmulator(Context ctx) {
        // Non-debuggable builds always report false, whatever the fingerprint.
        if (!isDebug(ctx)) {
            return false;
        }

        if (Build.FINGERPRINT == null)
            return false;

        // Substring checks, so any fingerprint containing "generic" also matches.
        return Build.FINGERPRINT.contains("generic")
                || Build.FINGERPRINT.contains("emulator64_arm64")
                || Build.FINGERPRINT.contains("google/sdk_gphone64_arm64/emu64a");
    }

    /**
     * Returns true if the specified package is installed and enabled on the device
     *
     * @param context     the application context.
     * @param packageName the package name to check.
     * @return true if the package is installed and enabled, false otherwise.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        // Installed but disabled packages return false.
        return packageInfo != null && packageInfo.applicationInfo != null
                && packageInfo.applicationInfo.enabled;
    }

    /**
     * Determine if the device has a WebView installed
     *
     * @return true if CookieManager.getInstance succeeds, false if it throws
     */
    public static boolean isWebViewInstalled() {
        try {
            CookieManager.getInstance();
            // Catches Throwable, so any failure, not only exceptions, reads as not installed.
            return true;
        } catch (Throwable e) {}
        return false;
    }
}
