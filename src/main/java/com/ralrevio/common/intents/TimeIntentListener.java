/*
 * Registers for the time-set and time-zone-changed broadcasts and sends each to its own callback.
 * Any other action is ignored.
 */
package com.ralrevio.common.intents;

import android.content.Intent;
import android.content.IntentFilter;

/** Tells of changes of the system time and time zone. */
public abstract class TimeIntentListener extends GlobalIntentListener {

    @Override
    protected final void onReceive(String action, Intent intent) {
        // Each action maps to one callback, so a subclass can tell a clock being set apart from a
        // change of zone.
        if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            onTimeChanged();
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            onTimeZoneChanged();
        }
    }

    @Override
    protected final void populateFilter(IntentFilter filter) {
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    protected abstract void onTimeChanged();

    protected abstract void onTimeZoneChanged();
}
