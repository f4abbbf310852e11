/*
 * Picks the simulated device class for the product type in the connection params. The Crux track
 * config and sensor id go only to classes whose constructors take them. A product type without a
 * case here is reported through Log.assert_ and falls back to a plain SIMDeviceCrux, so create
 * always returns a device.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.crux.track.CruxTrackCfg;

public class SIMDeviceFactory {

    /**
     * The switch covers only some ProductType constants; the others drop out of it to the fallback
     * below.
     */
    @SuppressWarnings("incomplete-switch")
    public static SIMDevice create(Context context, SIMConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, int sensorId, BaseDevice.Observer observer) {
        ProductType productType =  connectionParams.getProductType();

        switch (productType) {
            case WAHOO_TICKR:
                return new SIMDeviceBtleHr(context, connectionParams, cruxTrackCfg, sensorId, observer);

            case WAHOO_POWER_PEDALS_LEFT:
                return new SIMDeviceBtlePwr(context, connectionParams, cruxTrackCfg, sensorId, observer);

            case GENERIC_FOOTPOD:
                return new SIMDeviceBtleFootpod(context, connectionParams, cruxTrackCfg, sensorId, observer);

            case GENERIC_BIKE_SPEED_CADENCE:
                return new SIMDeviceAntSpdCad(context, connectionParams, cruxTrackCfg, sensorId, observer);

            case GENERIC_BIKE_SPEED:
                return new SIMDeviceBtleSpd(context, connectionParams, cruxTrackCfg, sensorId, observer);

            case SHIMANO_DI2:
                return new SIMDeviceAntDi2(context, connectionParams, cruxTrackCfg, sensorId, observer);

            // The Shimano and Pioneer pedal monitors and the radar are built without track config
            // or sensor id.
            case SHIMANO_9200:
                return new SIMDevicePedMonShimano(context, connectionParams, observer);

            case PIONEER_PM:
                return new SIMDevicePedMonPioneer(context, connectionParams, observer);

            case GENERIC_TYRE_PRESSURE:
                return new SIMDeviceAntTyrePressure(context, connectionParams, cruxTrackCfg, sensorId, observer);

            case GENERIC_BIKE_RADAR:
                return new SIMDeviceRadar(context, connectionParams, observer);

            case GENERIC_BIKE_LIGHT:
                return new SIMDeviceAntBikeLight(context, connectionParams, cruxTrackCfg, sensorId, observer);

            case GENERIC_GEAR_SELECTION:
                return new SIMDeviceAntShifter(context, connectionParams, cruxTrackCfg, sensorId, observer);

            case GOPRO:
                return new SIMDeviceGoPro(context, connectionParams, cruxTrackCfg, sensorId, observer);

            case GENERIC_CORE_TEMP:
                return new SIMDeviceCoreTemp(context, connectionParams, cruxTrackCfg, sensorId, observer);

        }

        // Reached only when no case matched, since every case returns.
        Log.assert_(productType);

        // falls back to generic simulated device
        return new SIMDeviceCrux(context, connectionParams, cruxTrackCfg, sensorId, observer);
    }
}
