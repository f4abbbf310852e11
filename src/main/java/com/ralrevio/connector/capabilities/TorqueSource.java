package com.ralrevio.connector.capabilities;

/**
 * Torque measurement location. For UNKNOWN, both isCrank() and isWheel() return false.
 */
public enum TorqueSource {

    /**
     * This is torque sensor situated at the crank measurement point.
     */
    CRANK,

    /**
     * Torque source is unknown.
     */
    UNKNOWN,

    /**
     * This is torque sensor situated at the wheel.
     */
    WHEEL;

    public boolean isCrank() {
        return this == CRANK;
    }

    public boolean isWheel() {
        return this == WHEEL;
    }
}
