/*
 * Declares the connection capability. State models connecting, connected, disconnecting and
 * disconnected, and it is exposed through getState and the isConnected and isConnecting shortcuts.
 * ConnectionListener receives each state change and any raw integer error codes.
 */
package com.ralrevio.connector.capabilities;

import android.support.annotation.NonNull;

import com.ralrevio.common.datatypes.TimePeriod;

public interface Connection extends Capability {

    public interface ConnectionListener {
        void onErrorCode(int errorCode);

        void onStateChanged(State state, State state2);
    }

    public static enum State {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED;

        /**
         * Each predicate matches exactly one constant; there is no combined check for a
         * transitional state.
         */
        public boolean isConnectedState() {
            return this == CONNECTED;
        }

        public boolean isConnectingState() {
            return this == CONNECTING;
        }

        public boolean isDisconnectedState() {
            return this == DISCONNECTED;
        }

        public boolean isDisconnectingState() {
            return this == DISCONNECTING;
        }
    }

    void addListener(@NonNull ConnectionListener connectionListener);

    @NonNull
    TimePeriod getDeviceInfo();

    int getConnectionCount();

    @NonNull
    State getState();

    boolean isConnected();

    boolean isConnecting();

    void removeListener(@NonNull ConnectionListener connectionListener);
}
