package com.ralrevio.connector.capabilities.fitequip;

import com.ralrevio.connector.capabilities.Capability;

/**
 * Controls the connected fitness equipment: target speed, incline, resistance, power and heart
 * rate, the indoor bike simulation, and starting, pausing, resuming and stopping the workout.
 */
public interface FEControl extends Capability {

    enum FEWorkoutControlType {
        START,
        STOP,
        PAUSE,
        RESUME
    }

    enum FEControlValueType {
        SPEED,
        INCLINE,
        RESISTANCE,
        TARGET_POWER,
        TARGET_HEART_RATE,
        INDOOR_BIKE_SIM_SETTINGS,
        INDOOR_BIKE_SIM_CONSTANTS
    }

    enum FEControlEventType {
        GET_SUCCESS,
        GET_FAILED
    }

    enum FEControlError {
        INVALID_PARAMETER,
        INVALID_STATE,
        OTHER
    }

    /**
     * The features the equipment supports, as bit fields: which values it measures and which
     * targets it accepts.
     */
    interface FEControlFeatures {
        long getFitnessMachineFeatures();

        long getTargetSettingFeatures();
    }

    /**
     * The range a value may be set in.
     */
    interface FEControlValueSettings {
        FEControlValueType getFEControlValueType();

        double getMaximum();

        double getMinimum();

        /** @return the smallest step, or null if the equipment gives none */
        Double getMinimumIncrement();
    }

    interface FEControlIndoorBikeValueSettings {
        FEControlValueSettings getCRRSettings();

        FEControlValueSettings getCWSettings();

        FEControlValueSettings getGradeSettings();

        FEControlValueSettings getWindSpeedSettings();
    }

    interface Listener {
        void onFEControlFeatures(FEControlEventType eventType, FEControlFeatures features);

        void onFEControlIndoorBikeValueSettings(FEControlEventType eventType,
                                                FEControlIndoorBikeValueSettings settings);

        void onFEControlValueSettings(FEControlEventType eventType, FEControlValueType valueType,
                                      FEControlValueSettings settings);

        /** @param error null if the value was set */
        void onSetValueRsp(FEControlValueType valueType, FEControlError error);

        /** @param error null if the workout control was done */
        void onWorkoutControlRsp(FEWorkoutControlType workoutControlType, FEControlError error);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    FEControlFeatures getFEControlFeatures();

    FEControlIndoorBikeValueSettings getFEControlIndoorBikeValueSettings();

    FEControlValueSettings getFEControlValueSettings(FEControlValueType feValueType);

    boolean sendGetFEControlFeatures();

    boolean sendGetFEControlValueSettings(FEControlValueType feValueType);

    boolean sendSetTargetPower(int watts);

    boolean sendSetTargetHeartRate(int hr);

    boolean sendSetSpeed(double kmh);

    boolean sendSetIncline(double percent);

    boolean sendSetResistance(int level);

    boolean sendSetIndoorBikeSimulationSettings(double windSpeedMPS, double gradePercent, double CRR, double CW);

    boolean sendSetIndoorBikeSimulationConstants(double wheelCircumferenceM, double totalWeightKG);

    boolean sendWorkoutControl(FEWorkoutControlType feWorkoutControlType);
}
