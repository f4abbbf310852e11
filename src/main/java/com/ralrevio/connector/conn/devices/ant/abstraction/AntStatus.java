package com.ralrevio.connector.conn.devices.ant.abstraction;

/**
 *
 * States the ability of a phone to connect to an ANT+ device.
 * <pre>
 * SUPPORTED - supported
 * MISSING_SERVICES - missing required ANT services
 * NOT_SUPPORTED - not supported
 * </pre>
 */
public enum AntStatus {
    SUPPORTED,
    MISSING_SERVICES,
    NOT_SUPPORTED;
}
