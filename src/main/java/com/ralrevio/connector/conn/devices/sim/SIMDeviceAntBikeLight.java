/*
 * Simulated bike light built on SIMDeviceCrux: it adds a light helper when told of the light
 * capability and queues a fixed ANT payload every second.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.connector.conn.characteristics.crux.CruxBikeLightHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorType;

public class SIMDeviceAntBikeLight extends SIMDeviceCrux {

    /**
     * Shared static params under which this simulated light is offered.
     */
    public final static ConnectionParams CP = new SIMConnectionParams(ProductType.GENERIC_BIKE_LIGHT,
            "SIM_BIKE_LIGHT");

    public SIMDeviceAntBikeLight(Context context, ConnectionParams cp, CruxTrackCfg state, int serial,
                                 BaseDevice.Observer observer) {
        super(context, cp, state, serial, observer);
    }

    @Override
    protected void onCruxEventNewCapability(int capabilityType) {
        // Only the LIGHT type gets a helper; any other capability type is ignored.
        switch (capabilityType) {
            case CruxSensorProcessorType.LIGHT:
                registerHelper(new CruxBikeLightHelper(getCruxSensor(), mMyHelperObserver));
                break;
        }
    }

    @Override
    protected void onPoll_1Hz(long nowMs, long upTimeMs, long pollCount) {
        // The base battery and version reports go out before the ANT payload below.
        super.onPoll_1Hz(nowMs, upTimeMs, pollCount);

        // An eight-byte payload, with first byte 0x01 and the rest zero, queued each second with
        // the current uptime.
        byte[] data = new byte[8];
        data[0] = (byte) 0x01;
        data[1] = (byte) 0x00;
        addPacketAnt(upTimeMs, data);
    }
}
