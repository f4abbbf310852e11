/*
 * Declares server-side GATT operations keyed by integer service and characteristic types:
 * registering characteristics, notifying one device, reading or setting its PHY, and closing.
 */
package com.ralrevio.connector.conn.devices.btle.abstraction;

import java.util.Set;

public interface BluetoothGattServer {

    boolean addCharacteristics(int serviceType, Set<Integer> charTypes);

    void close();

    boolean notifyCharacteristicChanged(BluetoothDevice device, int charType, boolean confirm,
                                        byte[] data);

    boolean readPhy(BluetoothDevice device);

    boolean setPhy(BluetoothDevice device, int txPhy, int rxPhy);
}
