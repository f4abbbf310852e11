package com.ralrevio.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;

/** Whether the device has a connected data network. */
public class NetworkChecker {

    private static final String TAG = "NetworkChecker";

    public static boolean isNetworkAvailable(@NonNull Context context) {
        return isNetworkAvailable(context, true);
    }

    /** @param log true to log a warning when no network is connected */
    public static boolean isNetworkAvailable(@NonNull Context context, boolean log) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean available = info != null && info.isConnected();
        if (!available && log) {
            Log.w(TAG, "isNetworkAvailable no network");
        }
        return available;
    }
}
