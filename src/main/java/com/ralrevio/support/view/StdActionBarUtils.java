package com.ralrevio.support.view;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Helpers for the action bar of an activity.
 */
public class StdActionBarUtils {

    /**
     * Shows the title in the activity's action bar; an activity without one is left as it is.
     */
    public static void setTitle(@NonNull Activity activity, @StringRes int titleId) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(titleId);
            }
        }
    }
}
