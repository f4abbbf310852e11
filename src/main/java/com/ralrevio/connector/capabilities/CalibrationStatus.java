package com.ralrevio.connector.capabilities;

/**
 * Tells which calibrations a trainer supports and which it requires now.
 */
public interface CalibrationStatus extends Capability {

    enum CalibrationType {
        WHEEL_CIRCUMFERENCE,
        SYSTEM_DRAG_SPINDOWN,
        BRAKE_STRENGTH_SPINDOWN,
        MANUAL_ZERO,
        FACTORY_CALIBRATION,
        SLOPE,
        TEMPERATURE_SLOPE
    }

    /**
     * The calibrations a trainer reports as supported and as available to run.
     */
    interface CalibrationCapabilities {
        boolean isSupported(CalibrationType calibrationType);

        boolean isAvailable(CalibrationType calibrationType);
    }

    interface Data extends Capability.Data {
        boolean isRequired(CalibrationType calibrationType);
    }

    interface Listener {
        void onCalibrationStatus(Data data);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * @return true or false as reported by the trainer, or null if it did not say
     */
    Boolean isRequired(CalibrationType calibrationType);

    boolean isRequired(CalibrationType calibrationType, boolean defaultValue);

    /**
     * @return true or false as reported by the trainer, or null if it did not say
     */
    Boolean isSupported(CalibrationType calibrationType);

    boolean isSupported(CalibrationType calibrationType, boolean defaultValue);

    boolean sendGetCalibrationStatus();
}
