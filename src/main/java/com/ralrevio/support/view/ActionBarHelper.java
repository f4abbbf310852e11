package com.ralrevio.support.view;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Helpers for the action bar of an activity, whether it comes from AppCompat or the platform.
 */
public class ActionBarHelper {

    /**
     * Shows or hides the up arrow; an activity without an action bar is left as it is.
     */
    public static void setHomeAsUpEnabled(@NonNull Activity activity, boolean enabled) {
        if (activity instanceof AppCompatActivity) {
            androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(enabled);
            }
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }
}
