package com.ralrevio.common.intents;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * A GlobalIntentListener is designed to listen for intents sent via
 * sendGlobalBroadcast (aka Context.sendBroadcast) for intents sent from other
 * applications in the system or shared intent actions for Android apps.
 */
public abstract class GlobalIntentListener extends IntentListener {
    
    @Override
    protected void registerReceiver(IntentFilter filter) {
        // Registration is skipped when there is no start context.
        final Context context = getStartContext();
        if (context != null) {
            // RECEIVER_EXPORTED is needed to receive broadcasts sent by other applications.
            ContextCompat.registerReceiver(context, mReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
        }
    }

    @Override
    protected void unregisterReceiver() {
        final Context context = getStartContext();
        if (context != null) {
            context.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Does call Context.sendBroadcast (aka broadcasts an intent to listeners registered in all applications)
     * @param context
     * @param intent
     */
    public static void sendGlobalBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

}
