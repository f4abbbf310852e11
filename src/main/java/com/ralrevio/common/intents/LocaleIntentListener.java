/*
 * Registers for the system's locale-changed broadcast and calls onLocaleChanged on each one. A
 * subclass supplies only that callback, since receiving and filtering are final.
 */
package com.ralrevio.common.intents;

import android.content.Intent;
import android.content.IntentFilter;

/** Tells of changes of the system locale. */
public abstract class LocaleIntentListener extends GlobalIntentListener {

    @Override
    protected final void onReceive(String action, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            onLocaleChanged();
        }
    }

    @Override
    protected final void populateFilter(IntentFilter filter) {
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
    }

    protected abstract void onLocaleChanged();
}
