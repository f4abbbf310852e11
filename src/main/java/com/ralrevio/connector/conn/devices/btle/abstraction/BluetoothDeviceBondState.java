package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * These values follow their own order and do not match Android's BOND_* constants. Convert through
 * getBluetoothDeviceBondState.
 */
public class BluetoothDeviceBondState {

    @IntDef({BONDED, BONDING, NONE, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothDeviceBondStateEnum {
    }

    public static final int BONDED = 0; // bonded with previous pairing

    public static final int BONDING = 1; // bonding in progress

    public static final int NONE = 2; // not bonded

    public static final int UNKNOWN = 3; // cannot determine bond state
}
