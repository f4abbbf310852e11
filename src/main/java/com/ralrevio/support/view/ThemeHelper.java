package com.ralrevio.support.view;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ralrevio.support.R;

/**
 * Gives an activity the app's theme. Called in onCreate before the content view is set.
 */
public class ThemeHelper {

    public static void apply(@NonNull Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }
}
