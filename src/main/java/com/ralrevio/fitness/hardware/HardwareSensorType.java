/*
 * Names the kinds of hardware sensor the app knows about, gives each a localized label from string
 * resources, and maps the connector module's sensor types onto them. Both lookups are plain
 * switches over enum constants, and each has a logged fallback instead of throwing.
 */
package com.ralrevio.fitness.hardware;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.fitness.R;

/**
 * Enumeration of type of sensors available
 */
public enum HardwareSensorType {
    /**
     * The ORM entities in this program store these values in database columns (sensor type, and
     * the workout's sensors for distance and cadence), so renaming or reordering constants can
     * change how stored rows read back.
     */
    NONE, LOCATION, HEARTRATE, FOOTPOD, BIKE_SPEED_CADENCE, BIKE_SPEED, BIKE_CADENCE, BIKE_POWER,
    DISPLAY, GPS, BOLT, BAROM, TEMP, ACCEL, GEAR_SELECTION, MUSCLE_OXYGEN;

    private static final Logger2 log = new Logger2("HardwareSensorType");

    public boolean isLocation() {
        return this == LOCATION;
    }

    public boolean isNone() {
        return this == NONE;
    }

    @NonNull
    public String getLabel(@NonNull Context context) {
        // Every constant has a case here that returns its own resource string; a constant added
        // later without a case falls out of the switch.
        switch (this) {
            case BIKE_CADENCE:
                return context.getString(R.string.hw_sensor_type_bike_cadence);

            case BIKE_POWER:
                return context.getString(R.string.hw_sensor_type_bike_power);

            case BIKE_SPEED:
                return context.getString(R.string.hw_sensor_type_bike_speed);

            case BIKE_SPEED_CADENCE:
                return context.getString(R.string.hw_sensor_type_bike_speed_cadence);

            case DISPLAY:
                return context.getString(R.string.hw_sensor_type_display);

            case FOOTPOD:
                return context.getString(R.string.hw_sensor_type_footpod);

            case HEARTRATE:
                return context.getString(R.string.hw_sensor_type_heartrate);

            case LOCATION:
                return context.getString(R.string.hw_sensor_type_location);

            case NONE:
                return context.getString(R.string.hw_sensor_type_none);

            case GPS:
                return context.getString(R.string.hw_sensor_type_gps);

            case BOLT:
                return context.getString(R.string.hw_sensor_type_bolt);

            case BAROM:
                return context.getString(R.string.hw_sensor_type_barom);

            case TEMP:
                return context.getString(R.string.hw_sensor_type_temp);

            case ACCEL:
                return context.getString(R.string.hw_sensor_type_accel);
                
            case GEAR_SELECTION:
                return context.getString(R.string.hw_sensor_type_gear_selection);

            case MUSCLE_OXYGEN:
                return context.getString(R.string.hw_sensor_type_muscle_oxygen);

        }

        // Reached only for a constant with no case above. The failure is logged and the NONE label
        // is returned, so callers still get a non-null string.
        Logger2.assertFail(this);
        return context.getString(R.string.hw_sensor_type_none);
    }

    /**
     * Converts the connector module SensorType to a HardwareSensorType.
     * 
     * @param type
     *            may not be null
     * @return the most appropriate HardwareSensorType for the specified SensorType
     */
    public static HardwareSensorType fromConnectorType(@NonNull HardwareConnectorTypes.SensorType type) {
        // Several connector types collapse onto one value. ANCS and FITNESS_EQUIP both become
        // DISPLAY, ELEMNT becomes BOLT, and DFU, TYRE_PRESSURE and HEADWIND have no sensor
        // equivalent here and become NONE. A null type fails at the switch with a
        // NullPointerException, as switching on a null enum does in Java.
        switch (type) {

            case ANCS:
            case FITNESS_EQUIP:
                return DISPLAY;

            case BIKE_SPEED_CADENCE:
                return BIKE_SPEED_CADENCE;

            case BIKE_POWER:
                return BIKE_POWER;

            case FOOTPOD:
                return FOOTPOD;

            case HEARTRATE:
                return HEARTRATE;

            case DISPLAY:
                return DISPLAY;

            case BIKE_CADENCE:
                return BIKE_CADENCE;

            case BIKE_SPEED:
                return BIKE_SPEED;

            case GPS:
                return GPS;

            case ELEMNT:
                return BOLT;

            case BAROM:
                return BAROM;

            case TEMP:
                return TEMP;

            case ACCEL:
                return ACCEL;

            case GEAR_SELECTION:
                return GEAR_SELECTION;

            case MUSCLE_OXYGEN:
                return MUSCLE_OXYGEN;

            case DFU:
            case TYRE_PRESSURE:
            case HEADWIND:
                return NONE;

        }

        // Only reached for a connector type without a case above. The failure is logged and NONE
        // is returned rather than an exception thrown.
        Logger2.assertFail(type);
        return NONE;
    }

}
