/*
 * Requests reading, setting and resetting of per-activity calibration. Each send method returns a
 * boolean and has a matching Listener callback that carries a success flag and the ActivityType.
 * CalibrationData holds indexed byte blocks and also has a serialize form.
 */
package com.ralrevio.connector.capabilities;

public interface ActivityControl extends Capability {

    interface CalibrationData {
        ActivityType getActivityType();

        String serialize();

        byte[] getData(int index);
    }

    interface Listener {
        void onGetActivityCalibration(boolean success, ActivityType activityType, CalibrationData calibrationData);
        void onSetActivityCalibration(boolean success, ActivityType activityType);
        void onResetActivityCalibration(boolean success, ActivityType activityType);
        void onGetActivityType(boolean success, ActivityType activityType);
        void onSetActivityType(boolean success, ActivityType oldActivityType, ActivityType newActivityType);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    boolean sendGetActivityCalibration(ActivityType activityType);

    boolean sendSetActivityCalibration(CalibrationData calibrationData);

    boolean sendResetActivityCalibration(ActivityType activityType);
}
