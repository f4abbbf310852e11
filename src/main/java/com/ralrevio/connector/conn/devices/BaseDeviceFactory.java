/*
 * Builds the concrete BaseDevice for a ConnectionParams by switching on its network type, and for
 * internal sensors also on its sensor type, casting the params to the matching subclass. BTLE and
 * ANT params that carry a fixed marker value produce SIMDeviceCrux instead of the radio device,
 * and SIM params are handed to SIMDeviceFactory. Unknown types are reported through Log.assert_
 * and yield a StubDevice, so create never returns null.
 */
package com.ralrevio.connector.conn.devices;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.AccelConnectionParams;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.BaromConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.GPSConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.SIMConnectionParams;
import com.ralrevio.connector.conn.connections.params.TempConnectionParams;
import com.ralrevio.connector.conn.connections.params.WFTNPConnectionParams;
import com.ralrevio.connector.conn.devices.ant.ANTDevice;
import com.ralrevio.connector.conn.devices.btle.BTLEDevice;
import com.ralrevio.connector.conn.devices.internal.AccelDevice;
import com.ralrevio.connector.conn.devices.internal.BaromDevice;
import com.ralrevio.connector.conn.devices.internal.GPSDevice;
import com.ralrevio.connector.conn.devices.internal.TempDevice;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCrux;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceFactory;
import com.ralrevio.connector.conn.devices.tnp.WFTNPDevice;
import com.ralrevio.crux.track.CruxTrackCfg;

public abstract class BaseDeviceFactory {

    /**
     * Fallback device that always reports DISCONNECTED, registers no helpers and ignores init and
     * disconnect. As a result getRssi returns 0 and capability queries return null or an empty
     * set. Its helper observer answers with fixed values (generic heart-rate product type, empty
     * log prefix, no capability, not connected) and ignores new capabilities.
     */
    private static class StubDevice extends BaseDevice {

        static final Log.LogTag TAG = new Log.LogTag("StubDevice", "StubDevice");

        final CharacteristicHelper.Observer mObserver = new CharacteristicHelper.Observer() {
            @NonNull
            @Override
            public ProductType getProductType() {
                return ProductType.GENERIC_HEARTRATE;
            }

            @NonNull
            @Override
            public String getLogPrefix() {
                return "";
            }

            @Nullable
            @Override
            public Capability getCurrentCapability(@NonNull Capability.CapabilityType capabilityType) {
                return null;
            }

            @Override
            public boolean isConnected() {
                return false;
            }

            @Override
            public void onNewCapabilityDetected(@NonNull Capability.CapabilityType capabilityType) {

            }

        };

        StubDevice(@NonNull Context context, @NonNull ConnectionParams connectionParams, @NonNull Observer observer) {
            super(context, connectionParams, observer);
        }

        @NonNull
        @Override
        protected Log.LogTag TAG() {
            return TAG;
        }

        @Override
        protected CharacteristicHelper.Observer getHelperObserver() {
            return mObserver;
        }

        @NonNull
        @Override
        public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
            return HardwareConnectorEnums.SensorConnectionState.DISCONNECTED;
        }

        @Override
        public void init() {

        }

        @Override
        public void disconnect() {

        }
    }

    /**
     * Precondition: connectionParams must be the ConnectionParams subclass that matches its
     * network type (and, for INTERNAL, its sensor type), or the cast throws ClassCastException.
     * cruxTrackCfg and maxWatchTxRate reach only the BTLE, ANT, TNP and simulated devices; GPS and
     * internal sensors take only context, params and observer.
     */
    @NonNull
    public static BaseDevice create(@NonNull Context context,
                                    @NonNull ConnectionParams connectionParams,
                                    @NonNull CruxTrackCfg cruxTrackCfg,
                                    int maxWatchTxRate,
                                    @NonNull BaseDevice.Observer observer) {
        final HardwareConnectorTypes.NetworkType networkType = connectionParams.getNetworkType();
        switch (networkType) {
            case BTLE:
                BTLEConnectionParams btleConnectionParams = (BTLEConnectionParams) connectionParams;
                // A Bluetooth address starting with this fixed prefix selects SIMDeviceCrux
                // instead of BTLEDevice, and the same params object is passed either way.
                if (btleConnectionParams.getBtAddress().startsWith("12:12:12:12:12:")) {
                    return new SIMDeviceCrux(context, btleConnectionParams, cruxTrackCfg, maxWatchTxRate, observer); // simulated device
                }
                return new BTLEDevice(context, btleConnectionParams, cruxTrackCfg, maxWatchTxRate, observer);
            case ANT:
            // All three ANT network types share ANTConnectionParams and the same dispatch below.
            case ANT_PIONEER:
            case ANT_SHIMANO:
                ANTConnectionParams antConnectionParams = (ANTConnectionParams) connectionParams;
                // A transmission type equal to this fixed constant selects SIMDeviceCrux; any
                // other value builds an ANTDevice.
                if (antConnectionParams.getTransmissionType() == 98765) {
                    return new SIMDeviceCrux(context, antConnectionParams, cruxTrackCfg, maxWatchTxRate, observer); // simulated device
                }
                return new ANTDevice(context, antConnectionParams, cruxTrackCfg, maxWatchTxRate, observer);
            case TNP:
                WFTNPConnectionParams wftnpConnectionParams = (WFTNPConnectionParams) connectionParams;
                return new WFTNPDevice(context, wftnpConnectionParams, cruxTrackCfg, maxWatchTxRate, observer);
            case GPS:
                GPSConnectionParams gpsConnectionParams = (GPSConnectionParams) connectionParams;
                return new GPSDevice(context, gpsConnectionParams, observer);
            case SIM:
                SIMConnectionParams simConnectionParams = (SIMConnectionParams) connectionParams;
                // Creation is handed to SIMDeviceFactory with the same arguments that the radio
                // devices receive.
                return SIMDeviceFactory.create(context, simConnectionParams, cruxTrackCfg, maxWatchTxRate, observer);
            case INTERNAL:
                // INTERNAL covers several on-device sensors, so a second switch on the sensor type
                // picks the device class.
                final HardwareConnectorTypes.SensorType sensorType = connectionParams.getSensorType();
                switch (sensorType) {
                    case TEMP:
                        TempConnectionParams tempConnectionParams = (TempConnectionParams) connectionParams;
                        return new TempDevice(context, tempConnectionParams, observer);
                    case BAROM:
                        BaromConnectionParams baromConnectionParams = (BaromConnectionParams) connectionParams;
                        return new BaromDevice(context, baromConnectionParams, observer);
                    case ACCEL:
                        AccelConnectionParams accelConnectionParams = (AccelConnectionParams) connectionParams;
                        return new AccelDevice(context, accelConnectionParams, observer);
                    default:
                        // An internal sensor type other than TEMP, BAROM or ACCEL is reported
                        // through Log.assert_ and still yields a StubDevice.
                        Log.assert_("Invalid sensorType", sensorType);
                        return new StubDevice(context, connectionParams, observer);
                }
            default:
                // The same fallback applies to network types not listed above.
                Log.assert_("Invalid networkType", networkType);
                return new StubDevice(context, connectionParams, observer);
        }
    }

}
