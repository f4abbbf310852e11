package com.ralrevio.connector.util.ant;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ralrevio.common.log.Log;

/**
 * Looks up installed apps, and opens an app's page in the store so that it can be installed.
 */
public abstract class AppInstallChecker {

    private static final String TAG = "AppInstallChecker";

    /**
     * @return the version name of the installed package, or null if it is not installed
     */
    public static String getVersion(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) return null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Opens the store page of the package, in the store app if there is one, else in a browser.
     */
    public static void openPackagePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "openPackagePage no store app", packageName);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
