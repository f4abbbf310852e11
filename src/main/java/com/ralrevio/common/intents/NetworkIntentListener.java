package com.ralrevio.common.intents;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

/**
 * A NetworkIntentListener can be used to listen for changes in the status of Network
 * connectivity.
 * <p/>
 * To use this class you must create a class that extends NetworkIntentListener and
 * override the network callback methods.
 * <p/>
 * You can then create an instance of your broadcast listener and call the
 * start() method.
 */
public class NetworkIntentListener extends GlobalIntentListener {

    /**
     * Starts as UNKNOWN, so the first connectivity broadcast fires a change unless the network
     * state is also UNKNOWN.
     */
    private State state = State.UNKNOWN;

    public State getState() {
        return state;
    }

    @Override
    protected final void onReceive(String action, Intent intent) {
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            final Context context = getStartContext();
            if (context == null) {
                return;
            }

            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final State newState;

            if (cm != null) {
            	NetworkInfo networkInfo = null;

            	// Any exception here leaves networkInfo null, which is then treated as
            	// DISCONNECTED.
            	try {
            		networkInfo = cm.getActiveNetworkInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}

                if (networkInfo != null) {
                    final State state = networkInfo.getState();
                    if (state == null) {
                        newState = State.UNKNOWN;
                    } else {
                        newState = state;
                    }
                } else {
                    newState = State.DISCONNECTED;
                }
            } else {
                // Without a ConnectivityManager the network is treated as DISCONNECTED.
                newState = State.DISCONNECTED;
            }

            if (state != newState) {
                final State oldState = this.state;
                onNetworkConnectionStateChanged(newState, oldState);
                if (newState == State.CONNECTED) {
                    // this.state still holds the previous value here, so the field must be updated
                    // only after both callbacks.
                    onNetworkConnected(this.state);
                }
                this.state = newState;

            }
        }
    }

    /**
     * Called when internet network connection state changes
     * @param newState
     * @param oldState
     */
    protected void onNetworkConnectionStateChanged(State newState, State oldState) {
    }

    /**
     * Called when internet network connection becomes connected
     * @param oldState
     */
    protected void onNetworkConnected(State oldState) {

    }

    @Override
    protected final void populateFilter(IntentFilter filter) {
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }
}
