package com.ralrevio.connector.capabilities.fitequip;

import com.ralrevio.connector.capabilities.Capability;

/**
 * The measurements of the connected fitness equipment: speed, cadence, power, distance and more,
 * each present only if the equipment sends it.
 */
public interface FEMeasurement extends Capability {

    /**
     * The kinds of measurement, with the type of their value: TimePeriod, Integer (heart rate,
     * level, movements, gear, floors), Double (resistance, METs), Speed, Rate (cadence, floor
     * rate), Distance, Energy, Power (energy rate, power), Torque, Angle (grade, angle).
     */
    enum FEMeasurementDataType {
        ELAPSED_WORKOUT_TIME,
        REMAINING_WORKOUT_TIME,
        HEARTRATE_BPM,
        LEVEL_INTENSITY,
        RESISTANCE,
        SPEED,
        CADENCE,
        MOVEMENTS,
        HORIZONTAL_DISTANCE,
        VERTICAL_DISTANCE,
        VERTICAL_DISTANCE_NEGATIVE,
        ENERGY,
        ENERGY_RATE,
        METS,
        POWER,
        TORQUE,
        GEAR,
        GRADE,
        ANGLE,
        FLOOR_RATE,
        FLOORS
    }

    interface Data extends Capability.Data {
        /** @return the value, or null if the equipment did not send it */
        Object getValue(FEMeasurementDataType type);

        boolean hasValue(FEMeasurementDataType type);
    }

    interface Listener {
        void onFEMeasurementData(Data data);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /** @return the latest complete measurement, or null before the first */
    Data getFEMeasurementData();
}
