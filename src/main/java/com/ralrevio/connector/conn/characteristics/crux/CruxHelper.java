/*
 * Base class for helpers that work on a CruxSensor. processPacket does nothing, and getCruxSensor
 * only returns what the base class gives.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.sensor.CruxSensor;

public abstract class CruxHelper extends CharacteristicHelper {

    protected CruxHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer, String TAG) {
        super(cruxSensor, observer, TAG);
    }

    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    public CruxSensor getCruxSensor() {
        return super.getCruxSensor();
    }
}
