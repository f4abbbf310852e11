package com.ralrevio.connector.capabilities;

import java.util.UUID;

/**
 * Lets the user confirm on the device that this app may connect to it.
 */
public interface ConfirmConnection extends Capability {

    enum State {
        READY,
        WAITING_SETUP,
        WAITING_USER_CONFIRMATION,
        ACCEPTED,
        REJECTED,
        FAILED;

        /** @return true while the confirmation procedure runs */
        public boolean isBusy() {
            return this == WAITING_SETUP || this == WAITING_USER_CONFIRMATION;
        }
    }

    enum Error {
        TIMEOUT,
        CONNECTION_ID_MISMATCH,
        DEVICE_ERROR
    }

    /** The role the app asks for; the code is sent in the connection init request. */
    enum Role {
        USER(0),
        ADMIN(1);

        private final int code;

        Role(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    interface Listener {
        void onConfirmationTimeout();

        /**
         * @param error null unless the state is {@link State#FAILED}
         */
        void onConfirmationProcedureStateChange(State state, Error error);

        void onUserAccept();
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    String getAppName();

    UUID getAppUuid();

    String getDeviceName();

    Error getLastError();

    Role getRole();

    State getState();

    boolean requestConfirmation(Role role, String deviceName, UUID appUuid, String appName);

    /**
     * Repeats the last {@link #requestConfirmation} with the same parameters.
     */
    boolean requestReconfirmation();
}
