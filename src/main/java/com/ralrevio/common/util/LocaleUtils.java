/*
 * Provides static locale helpers: reading the default or the app's configured locale, deciding
 * whether metric units are expected, and pushing a chosen locale into a context's resource
 * configuration. The default locale is never returned as the root locale, which is replaced by US.
 */
package com.ralrevio.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;

import java.util.Locale;

@SuppressWarnings({"unused", "WeakerAccess"})
public class LocaleUtils {
    private static final String TAG = "LocaleUtils";

    /**
     * The default locale when a device does not have a language set. (US)
     */
    public static final Locale US = Locale.US;

    // STATIC

    @NonNull
    public static Locale getDefault() {
        Locale locale = Locale.getDefault();
        // The root locale, which has no language or country, is replaced by US.
        return locale.equals(Locale.ROOT) ? Locale.US : locale;
    }

    @Nullable
    public static Locale getLocaleFromAppContext(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            Log.e(TAG, "getLocaleFromAppContext no appContext");
            return null;
        }
        Locale locale = appContext.getResources().getConfiguration().locale;
        if (locale == null) {
            Log.e(TAG, "getLocaleFromAppContext no locale");
            return null;
        }
        return locale;
    }

    @NonNull
    public static Boolean isExpectedUnitsMetric(@NonNull Locale locale) {
        // Only an exact match with Locale.US (English, United States) counts as non-metric, so
        // "en" with no country or "en-GB" counts as metric.
        return !locale.equals(Locale.US);
    }

    public static void setLocaleInContextResConfig(Context context, Locale locale) {
        final Resources resources = context.getResources();
        final Configuration config = resources.getConfiguration();
        // Changes the configuration object returned by the resources in place.
        // `updateConfiguration` then applies it, so later lookups through these resources use the
        // new locale.
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
