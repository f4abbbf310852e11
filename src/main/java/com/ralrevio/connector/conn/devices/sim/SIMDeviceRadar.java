/*
 * Simulates a bike radar that exposes one synthetic target through a helper implementing
 * BikeRadar. The target's values are computed from uptime each time a getter is called, so polling
 * pushes no data. init registers the helper and its BikeRadar capability. Listener, packet,
 * shutdown and wake-lock calls are accepted and ignored.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.BikeRadar;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.data_types.CruxBikeRadarTarget;

public class SIMDeviceRadar extends SIMDevice {

    public static final ConnectionParams CP = new SIMConnectionParams(ProductType.GENERIC_BIKE_RADAR, "RADAR-1");

    private static final Log.LogTag TAG = new Log.LogTag("SIMDeviceRadar", CP.toString());

    /**
     * Owned by the device and handed out directly by the helper; it holds the single target added
     * in the constructor.
     */
    private final Array<CruxBikeRadarTarget> mCruxBikeRadarTargets = new Array<CruxBikeRadarTarget>();    
    /**
     * Built at field initialisation with the inherited mMyHelperObserver, but registered only in
     * init.
     */
    private final MyBikeRadarHelper mBikeRadarHelper = new MyBikeRadarHelper(mMyHelperObserver);
    
    // //////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    // //////////////////////////////////////////////////////////////////////////////////////////

    public SIMDeviceRadar(Context context, ConnectionParams connectionParams, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);

        // Single simulated target whose range counts down from 50 m every 50 seconds
        mCruxBikeRadarTargets.add(new CruxBikeRadarTarget(0) {
            
            @Override
            protected void onDestroyCppObj(long address) {}
            
            @Override
            public int getThreatLevel() {
                return 0;
            }
            
            @Override
            public float getRelSpeedMps() {
                // A constant closing speed of 1 m/s, reported whatever the range is.
                return 1.0f;
            }
            
            @Override
            public float getRangeM() {
                // Integer arithmetic on uptime: at 123 456 ms, 123 s mod 50 is 23, so the range is
                // 27 m. It falls from 50 to 1 and jumps back to 50 at each multiple of 50 s.
                return 50 - (TimePeriod.upTimeMs() / 1000 % 50);
            }
            
            @Override
            public int getSide() {
                return 0;
            }
        });
    }

    @Override
    public void init() {
        super.init();
        
        registerHelper(mBikeRadarHelper);        
        mBikeRadarHelper.registerCapability(Capability.CapabilityType.BikeRadar);
    }
    
    // //////////////////////////////////////////////////////////////////////////////////////////
    // TAG
    // //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected Log.LogTag TAG() {
        return TAG;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    // SIMULATION

    @Override
    protected void onPoll_1Hz(long sysTimeMs, long upTimeMs, long timePeriodMs) {
        // Nothing is pushed per second, because the target computes its range when read.
        super.onPoll_1Hz(sysTimeMs, upTimeMs, timePeriodMs);
    }

    @Override
    protected void onPoll_10Hz(long sysTimeMs, long upTimeMs, long timePeriodMs) {
    }
    
    // //////////////////////////////////////////////////////////////////////////////////////////
    // HELPERS
    // //////////////////////////////////////////////////////////////////////////////////////////

    private class MyBikeRadarHelper extends CharacteristicHelper implements BikeRadar {

        /**
         * The helper passes its observer and name to CharacteristicHelper; its radar data comes
         * from the enclosing device's list.
         */
        public MyBikeRadarHelper(CharacteristicHelper.Observer helperObserver) {
            super(helperObserver, "MyBikeRadarHelper");
        }
        
        @Override
        public Array<CruxBikeRadarTarget> getBikeRadarTargets() {
            // Returns the live list rather than a copy, so every caller sees the same target
            // object.
            return mCruxBikeRadarTargets;
        }

        /**
         * Listeners are dropped, so consumers only get targets by calling getBikeRadarTargets.
         */
        @Override
        public void addListener(BikeRadar.Listener listener) {
        }

        @Override
        public void removeListener(BikeRadar.Listener listener) {            
        }

        @Override
        protected void clearListeners() {
        }

        
        @Override
        protected boolean registerCapability(Capability.CapabilityType capabilityType) {
            // Redeclared in this package only to delegate, which lets init in the enclosing class
            // call the protected method.
            return super.registerCapability(capabilityType);
        }

        @Override
        public void processPacket(Packet packet) {
        }

        @Override
        public int getDeviceState() {
            // Reports a fixed 0xFF device state, and the two error getters below report 0.
            return 0xFF;
        }

        @Override
        public int getErrorCode() {
            return 0;
        }

        @Override
        public int getErrorLevel() {
            return 0;
        }

        @Override
        public void sendRequestShutdown() {
        }

        @Override
        public void registerWakeLock(String string) {            
        }

        @Override
        public void deregisterWakeLock(String string) {            
        }
    }
}
