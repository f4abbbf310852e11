/*
 * Numeric tags that getBluetoothAdapterType returns to identify which adapter implementation is in
 * use; the platform and stub adapters return ANDROID and STUB, and the IntDef lets lint restrict
 * annotated values to these four.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BluetoothAdapterType {

    @IntDef({ANDROID, NORDIC, EMULATOR, STUB})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothAdapterTypeEnum {}

    public static final int ANDROID = 0;

    public static final int NORDIC = 1;

    public static final int EMULATOR = 2;

    // Stub BluetoothAdapter when other adapters not supported/available
    public static final int STUB = 3;
}
