/*
 * Sends and receives an exit action whose name ends in a random integer chosen when the class
 * loads, so only code using this loaded class builds a matching intent. Subclasses override onExit
 * to react.
 */
package com.ralrevio.support.managers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.ralrevio.common.intents.GlobalIntentListener;

import java.util.Random;

/**
 * Listens for the exit intent and calls {@link #onExit()} when it is received.
 * <p>
 * To exit
 * <pre>
 *     StdAppExitListener.sendExitIntent(this);
 * </pre>
 */
@SuppressWarnings("WeakerAccess")
public class StdAppExitListener extends GlobalIntentListener {

    /**
     * The random suffix differs on each class load, so an intent built elsewhere with a fixed
     * action name never matches.
     */
    private final static String EXIT = "com.ralrevio.support.managers.StdAppExitListener.EXIT." + new Random().nextInt();

    @Override
    protected final void populateFilter(@NonNull IntentFilter filter) {
        filter.addAction(EXIT);
    }

    @Override
    protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
        // The filter holds only EXIT; this check still ignores any other action that reaches the
        // method.
        if (action.equals(EXIT)) {
            onExit();
        }
    }

    protected void onExit() {

    }

    @NonNull
    public static Intent createExitIntent() {
        return new Intent(EXIT);
    }

    public static void sendExitIntent(@NonNull Context context) {
        sendGlobalBroadcast(context, createExitIntent());
    }

}
