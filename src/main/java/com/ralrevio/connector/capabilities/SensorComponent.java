/*
 * Identifies one component of a sensor by type and number. Both fields are final, and equals and
 * hashCode use both, so instances work as map keys. SYSTEM is a shared instance for the system
 * component, with number 0.
 */
package com.ralrevio.connector.capabilities;

import android.support.annotation.NonNull;

public class SensorComponent {
    public static final SensorComponent SYSTEM = new SensorComponent(ComponentType.SYSTEM, 0);
    @NonNull
    private final ComponentType componentType;
    private final int componentNumber;

    public enum ComponentType {
        UNKNOWN,
        SYSTEM,
        FRONT_DERAILLEUR,
        REAR_DERAILLEUR,
        LEFT_SHIFTER,
        RIGHT_SHIFTER,
        EXTENSION_SHIFTER_ONE,
        LEFT_EXTENSION_SHIFTER_ONE,
        RIGHT_EXTENSION_SHIFTER_ONE,
        EXTENSION_SHIFTER_TWO,
        LEFT_EXTENSION_SHIFTER_TWO,
        RIGHT_EXTENSION_SHIFTER_TWO,
        RIGHT_PEDAL,
        LEFT_PEDAL
    }

    public SensorComponent(@NonNull ComponentType type, int number) {
        this.componentType = type;
        this.componentNumber = number;
    }

    @NonNull
    public ComponentType getComponentType() {
        return this.componentType;
    }

    public int getComponentNumber() {
        return this.componentNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means that an instance of a subclass is never equal to a
        // SensorComponent.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SensorComponent that = (SensorComponent) o;
        if (this.componentNumber != that.componentNumber) {
            return false;
        }
        if (this.componentType != that.componentType) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Enum hashCode is identity-based, so hash values can differ between runs even though
        // equality never does.
        return (this.componentType.hashCode() * 31) + this.componentNumber;
    }

    @Override
    public String toString() {
        return "SensorComponent{mComponentType=" + this.componentType + ", mComponentNumber=" + this.componentNumber + "}";
    }
}
