/*
 * Keeps the listener's broadcasts inside the app process by routing receiver registration and
 * sending through LocalBroadcastManager. Subclasses register and unregister the inherited
 * mReceiver against the start context. They use the static notify helpers to build an intent for
 * an action, with bitmap, integer or string extras or none, and send it to local receivers.
 */
package com.ralrevio.support.intents;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrevio.common.intents.IntentListener;

public abstract class LocalIntentListener extends IntentListener {

    @Override
    protected void registerReceiver(IntentFilter intentFilter) {
        // Must be paired with unregisterReceiver on the same start context. A receiver registered
        // here hears only intents sent through LocalBroadcastManager, not system broadcasts.
        LocalBroadcastManager.getInstance(getStartContext()).registerReceiver(
                mReceiver, intentFilter);
    }

    @Override
    protected void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getStartContext()).unregisterReceiver(
                mReceiver);
    }
    
    protected static void notifyBitmaps(Context context, String intentAction,
            Bitmap... bitmap) {
        Intent bitmapIntent = createBitmapIntent(intentAction, bitmap);
        sendLocalBroadcast(context, bitmapIntent);
    }

    protected static void notifyInteger(Context context, String intentAction,
            int... intKey) {
        Intent stringIntent = createIntegerIntent(intentAction, intKey);
        sendLocalBroadcast(context, stringIntent);
    }

    /**
     * Sends a bare action with no extras, for events that carry no data.
     */
    protected static void notifyMessage(Context context, String intentAction) {
        Intent intent = new Intent(intentAction);
        sendLocalBroadcast(context, intent);
    }

    protected static void notifyString(Context context, String intentAction,
            String... strKey) {
        Intent stringIntent = createStringIntent(intentAction, strKey);
        sendLocalBroadcast(context, stringIntent);
    }

    /**
     * Only receivers registered through LocalBroadcastManager in this process receive these
     * intents.
     */
    protected static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
