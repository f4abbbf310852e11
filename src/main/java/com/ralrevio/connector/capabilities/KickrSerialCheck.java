/*
 * Declares a stepwise serial-check procedure that is driven by calls and answered through listener
 * callbacks. start, setSerial, setBrakeStrength, startSpindown and abort drive it. The listener
 * reports brake-strength requests, serial acceptance, spindown completion, reboots and errors.
 * getState tells which input or phase is pending.
 */
package com.ralrevio.connector.capabilities;

import android.support.annotation.NonNull;

public interface KickrSerialCheck {

    public enum KickrSerialCheckErrorCode {
        ABORTED,
        TIMEOUT,
        BLUETOOTH_ERROR,
        PARSE_ERROR,
        INVALID_SERIAL_INPUT,
        ERROR_SETTING_SERIAL,
        SPINDOWN_UNSUCCESSFUL,
        ERROR_SETTING_BRAKE_STRENGTH,
        SPINDOWN_UNAVAILABLE,
        ERROR_REBOOTING_DEVICE
    }

    public enum KickrSerialCheckState {
        READY,
        PROCESSING,
        AWAITING_SERIAL_INPUT,
        AWAITING_BRAKE_STRENGTH_INPUT,
        ADV_SPINDOWN,
        REBOOTING
    }

    public interface KickrSerialCheckListener {
        void onBrakeStrengthRequested();

        /**
         * Receives one of the KickrSerialCheckErrorCode values naming the failed step.
         */
        void onError(@NonNull KickrSerialCheckErrorCode kickrSerialCheckErrorCode);

        void onRebooting();

        void onSerialAccepted();

        void onSpindownComplete();
    }

    void abort();

    void addListener(@NonNull KickrSerialCheckListener kickrSerialCheckListener);

    @NonNull
    KickrSerialCheckState getState();

    void removeListener(@NonNull KickrSerialCheckListener kickrSerialCheckListener);

    void setBrakeStrength(double brakeStrength);

    void setSerial(@NonNull String serial);

    void start();

    void startSpindown();
}
