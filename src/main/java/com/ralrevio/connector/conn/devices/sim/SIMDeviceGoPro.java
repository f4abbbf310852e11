/*
 * Simulated GoPro device that adds a CruxGoProHelper on top of the capability helper set up by
 * SIMDeviceCrux.init, calling super.init first so that helper is registered before this one.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.connector.conn.characteristics.crux.CruxGoProHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.crux.track.CruxTrackCfg;

public class SIMDeviceGoPro extends SIMDeviceCrux {
    
    /**
     * Ready-made params with the GOPRO product type, which SIMDeviceFactory maps to this class.
     */
    public static final SIMConnectionParams CP = new SIMConnectionParams(ProductType.GOPRO, "GOPRO");

    public SIMDeviceGoPro(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, int sensorId, BaseDevice.Observer observer) {
        super(context, connectionParams, cruxTrackCfg, sensorId, observer);
    }

    @Override
    public void init() {
        super.init();
        CruxGoProHelper cruxGoProHelper = new CruxGoProHelper(getCruxSensor(), mMyHelperObserver) {
            @Override
            public int getActivePresetGroupId() {
                // The preset group id is a fixed value rather than one read from a camera.
                return 1001;
            }
        };
        registerHelper(cruxGoProHelper);
    }
}
