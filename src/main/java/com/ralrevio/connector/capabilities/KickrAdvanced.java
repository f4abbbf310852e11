/*
 * Extends trainer control to tilt, auto-spindown results, diagnostics, hub height and wheel base.
 * Each setting has a getter plus a sendGet or sendSet request that returns a boolean. Listener
 * callbacks deliver each value with a KickrAdvancedEventType code. TiltMode decodes tilt-lock
 * codes and can fall back to a default.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.TimeInstant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface KickrAdvanced {

    public static class KickrAdvancedEventType {

        @Retention(RetentionPolicy.SOURCE)
        public @interface KickrAdvancedEventTypeEnum {
        }

        public static final int EVENT = 0;
        public static final int SET_SUCCESS = 1;
        public static final int SET_FAILED = 2;
        public static final int GET_SUCCESS = 3;
        public static final int GET_FAILED = 4;


        /**
         * An unrecognised code, such as 9, returns "INVALID" without logging, unlike the KickrBike
         * and Headwind versions.
         */
        public static String toString(@KickrAdvancedEventTypeEnum int eventType) {
            switch (eventType) {
                case EVENT:
                    return "EVENT";
                case SET_SUCCESS:
                    return "SET_SUCCESS";
                case SET_FAILED:
                    return "SET_FAILED";
                case GET_SUCCESS:
                    return "GET_SUCCESS";
                case GET_FAILED:
                    return "GET_FAILED";
                default:
                    return "INVALID";
            }
        }
    }

    /**
     * UNKNOWN is a real member with code 255, so fromCode(255) returns it rather than null.
     */
    public static enum TiltMode {
        UNLOCKED(0),
        LOCKED(1),
        UNKNOWN(255);

        public static final TiltMode[] VALUES = TiltMode.values();

        private final int code;

        /**
         * Falls back to defTiltMode only when no member has the code. fromCode(7, UNKNOWN) returns
         * UNKNOWN, while fromCode(1, UNKNOWN) returns LOCKED.
         */
        public static TiltMode fromCode(int code, TiltMode defTiltMode) {
            TiltMode tiltMode = fromCode(code);
            return (tiltMode != null) ? tiltMode : defTiltMode;
        }

        public static TiltMode fromCode(int code) {
            // Scans the three members in order and returns null when none matches, as for code 2.
            for (TiltMode value : VALUES) {
                if (value.code == code) {
                    return value;
                }
            }
            return null;
        }

        TiltMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

    }

    /**
     * Each result records the spindown time, a covariance value, the temperature, a timestamp and
     * a trainer mode.
     */
    public interface AutoSpindownResult {
        float getSpindownTimeMs();

        float getCovarianceMatrix();

        float getTemperatureC();

        TimeInstant getTimestamp();

        Kickr.BikeTrainerMode getTrainerMode();
    }

    public interface Listener {
        public void onTilt(int eventType, Double tilt);

        public void onZeroTiltOffset(int eventType, Float zeroTiltOffset);

        public void onTiltMode(int eventType, TiltMode tiltMode);

        /**
         * Minimum and maximum arrive together, matching the single sendGetTiltLimits request.
         */
        public void onTiltLimits(int eventType, Double minTilt, Double maxTilt);

        public void onTargetTilt(int eventType, Double tilt);

        public void onAutoSpindownResult(int eventType, AutoSpindownResult autoSpindownResult);

        public void onDiagnosticDataAvailable();

        public void onHubHeight(int eventType, Integer hubHeight);

        public void onWheelBase(int eventType, Integer wheelBase);
    }

    public void addListener(Listener listener);

    public void removeListener(Listener listener);

    public Double getTilt();

    public boolean sendGetTilt();

    public Float getZeroTiltOffset();

    public boolean sendGetZeroTiltOffset();

    public boolean sendSetZeroTiltOffset(float offset);

    public TiltMode getTiltMode();

    public boolean sendGetTiltMode();

    public Double getTiltLimitMinimum();

    public Double getTiltLimitMaximum();

    public boolean sendGetTiltLimits();

    public Double getTargetTilt();

    public boolean sendGetTargetTilt();

    public boolean sendSetTargetTilt(double tilt);

    public boolean sendGetAutoSpindownResults();

    public List<AutoSpindownResult> getAutoSpindownResults();

    public boolean sendGetDiagnosticsData();

    /**
     * Declared as Object, so callers must know the concrete type before using it.
     */
    public Object getDiagnosticsData();

    public boolean sendGetHubHeight();

    public Integer getHubHeight();

    public boolean sendSetHubHeight(int height);

    public boolean sendGetWheelBase();

    public Integer getWheelBase();

    public boolean sendSetWheelBase(int wheelBase);
}
