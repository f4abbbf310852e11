/*
 * Connects to a sensor over the TNP network through a WFTNPCommsSM state machine and feeds its
 * data into a CruxSensor. init starts the state machine and registers a capability helper. The
 * state machine reports characteristic values through mSMParent, which either wraps a value as a
 * Packet for processPacket or passes the raw bytes to the CruxSensor. The CruxSensor answers
 * through mCruxSensorParent with events, packets and read or write requests, and events fan out to
 * every registered helper. FTMS characteristics and the spindown helper depend on a flag read once
 * per instance.
 */
package com.ralrevio.connector.conn.devices.tnp;

import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxCapabilityHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxSpindownHelper;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.connections.params.WFTNPConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.conn.devices.btle.BaseBTLEDevice;
import com.ralrevio.connector.conn.devices.btle.BaseBTLEGattSM;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.cruxjni.crux.codecs.CruxAntSensorType;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorType;

import java.util.Set;

public class WFTNPDevice extends BaseBTLEDevice {

    /**
     * Built per instance from the connection params' log prefix, so each device's log lines carry
     * its own prefix.
     */
    private final Log.LogTag TAG;

    private final WFTNPConnectionParams mWFTNPConnectionParams;

    private final CruxSensor mCruxSensor;

    private final BaseBTLEGattSM mSM;

    /**
     * Checked once, when the object is built: true only if a file named cfg_enableFtms exists at
     * the SD root. When false, FTMS characteristic values are dropped in processCharacteristic and
     * no spindown helper is registered.
     */
    private final boolean mFtmsEnabled = FileHelper.isSdRootFileExists("cfg_enableFtms");

    private final MyHelperObserver mMyHelperObserver = new MyHelperObserver();

    /**
     * Fixed at 200 bytes. Both observer overloads return it, whatever fwUpgrade is, and
     * setValidatedMaxPacketSize does not change it.
     */
    private static final int mMaxPacketSize = 200;

    public WFTNPDevice(Context context, WFTNPConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, int cruxId, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);

        final String tnpLogInfo = connectionParams.getLogPrefix();
        TAG = new Log.LogTag("WFTNPDevice", tnpLogInfo);

        final String mDeviceName = connectionParams.getName();
        mWFTNPConnectionParams = connectionParams;
        // mSMParent and mCruxSensorParent are field initializers, which Java runs after super()
        // returns and before this body, so both are already set when passed here.
        mSM = new WFTNPCommsSM(mSMParent, mWFTNPConnectionParams.getService(), mDeviceName);
        // The sensor type starts as UNKNOWN. Data reaches this sensor only through addPacketBtle
        // in processCharacteristic.
        mCruxSensor = new CruxSensor(mDeviceName, CruxAntSensorType.UNKNOWN, cruxTrackCfg, cruxId, tnpLogInfo, mCruxSensorParent);
    }

    @Override
    public CruxSensor getCruxSensor() {
        return mCruxSensor;
    }

    @Override
    public void init() {
        Log.v(TAG, "init");
        // The helper registered next reaches the device only through mMyHelperObserver, which
        // routes its reads to mSM.
        mSM.connect();
        registerHelper(new CruxCapabilityHelper(mCruxSensor, mMyHelperObserver));
    }

    //region Helper Observer

    /**
     * Helper Observer that forwards the helpers' requests to this WFTNPDevice
     */
    private class MyHelperObserver implements HelperObserver {

        @Override
        public BaseBTLEDevice getBtleDevice() {
            return WFTNPDevice.this;
        }

        @Override
        public CharacteristicHelper getCharacteristicHelper(Class<? extends CharacteristicHelper> clazz) {
            return WFTNPDevice.this.getCharacteristicHelper(clazz);
        }

        @Override
        public Capability getCurrentCapability(Capability.CapabilityType capabilityType) {
            return WFTNPDevice.this.getCurrentCapability(capabilityType);
        }

        @Override
        public String getLogPrefix() {
            // Uses the connection params' toString, not getLogPrefix, so helper log prefixes
            // differ from this device's TAG.
            return WFTNPDevice.this.getConnectionParams().toString();
        }

        @Override
        public int getMaxPacketSize() {
            return WFTNPDevice.this.getMaxPacketSize();
        }

        @Override
        public int getMaxPacketSize(boolean fwUpgrade) {
            return WFTNPDevice.this.getMaxPacketSize();
        }

        @Override
        public ProductType getProductType() {
            return WFTNPDevice.this.getProductType();
        }

        @Override
        public boolean isConnected() {
            return WFTNPDevice.this.isConnected();
        }

        @Override
        public boolean isPacketTypeQueued(int packetCharId) {
            return mSM.isPacketTypeQueued(packetCharId);
        }

        @Override
        public void onNewCapabilityDetected(Capability.CapabilityType capabilityType) {
            WFTNPDevice.this.getObserver().onNewCapabilityDetected(WFTNPDevice.this, capabilityType);
        }

        @Override
        public BTLEQueueResult queueRead(int packetCharId) {
            return mSM.queueRead(packetCharId);
        }

        @Override
        public void setCharChangeImminent(String info) {
            WFTNPDevice.this.setCharChangeImminent(info);
        }

        /**
         * Body is empty, so preferredMax has no effect and the size stays at mMaxPacketSize.
         */
        @Override
        public void setValidatedMaxPacketSize(int preferredMax) {

        }
    }

    //endregion  Helper Observer

    //region WFTNPCommsSM.Parent implementation
    private final WFTNPCommsSM.Parent mSMParent = new WFTNPCommsSM.Parent() {

        @Override
        public Context getContext() {
            return WFTNPDevice.this.getContext();
        }

        @Override
        public ProductType getProductType() {
            return WFTNPDevice.this.getProductType();
        }

        @Override
        public boolean isDiscovering() {
            // Asks the device observer whether discovery is running for the TNP network type only.
            return WFTNPDevice.this.getObserver().isDiscovering(HardwareConnectorTypes.NetworkType.TNP);
        }

        @Override
        public void onCharacteristicChanged(int charID, byte[] value) {
            processCharacteristic(charID, value);
        }

        // A failed read is only logged, and a successful read with a null value is logged as an
        // error. Only a successful, non-null value goes on to processCharacteristic.
        @Override
        public void onCharacteristicRead(boolean success, int charID, byte[] value) {
            if (!success) {
                Log.v(TAG, "<< WFTNPCommsSM onCharacteristicRead", BluetoothCharacteristicType.toString(charID), "FAILED");
            } else if (value != null) {
                processCharacteristic(charID, value);
            } else {
                Log.e(TAG, "<< WFTNPCommsSM onCharacteristicRead", BluetoothCharacteristicType.toString(charID), "no data");
            }
        }

        @Override
        public void onSetNotifResult(boolean success, int charID) {
        }

        @Override
        public void onCharacteristicsDiscovered(Set<Integer> charIds) {
            Log.v(TAG, "<< WFTNPCommsSM onCharacteristicsDiscovered", charIds.size());
            WFTNPDevice.this.onCharacteristicsDiscovered(charIds, mMyHelperObserver);
        }

        @Override
        public void onDeviceConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState newState) {
            Log.v(TAG, "<< WFTNPCommsSM onDeviceConnectionStateChanged", newState);
            WFTNPDevice.this.onSensorConnectionStateChanged(newState);
        }

        // Called from processCharacteristic for any value that was wrapped as a Packet.
        public void onPacketReceived(Packet packet) {
            WFTNPDevice.this.processPacket(packet);
        }

        @Override
        public void onPollConnected(long upTime) {
            // Polls the crux sensor with the current up time from TimePeriod.upTimeMs rather than
            // with the upTime argument.
            mCruxSensor.onPoll(TimePeriod.upTimeMs());
        }

        @Override
        public void onReadRemoteRssi(int rssi) {
            Log.v(TAG, "<< WFTNPCommsSM onReadRemoteRssi", rssi);
            // Stores the latest RSSI on the connection params, where later readers see it.
            getConnectionParams().setRssi(rssi);
        }

        @Override
        public void onSensorConnectionError(HardwareConnectorEnums.SensorConnectionError error) {
            Log.w(TAG, "<< WFTNPCommsSM onSensorConnectionError", error);
            WFTNPDevice.this.getObserver().onDeviceError(WFTNPDevice.this, error);
        }

        @Override
        public DiscoveryResult startDiscovery(DiscoveryListener discoveryListener) {
            return WFTNPDevice.this.getObserver().startDiscovery(discoveryListener, HardwareConnectorTypes.NetworkType.TNP);
        }

        @Override
        public void stopDiscovery(DiscoveryListener discoveryListener) {
            WFTNPDevice.this.getObserver().stopDiscovery(discoveryListener);
        }

        // Routes one value. CPM, CPMF and CPMCP always go to the crux sensor as raw bytes. The
        // seven FTMS characteristics also go to the crux sensor when mFtmsEnabled is true;
        // otherwise they return before logging. Any other id is wrapped with Packet.create and
        // passed to processPacket. For example, INDOOR_BIKE_DATA with the flag off is discarded
        // silently, and with the flag on it reaches addPacketBtle.
        private void processCharacteristic(int charID, byte[] value) {
            // An empty value is logged and dropped before routing, so neither Packet.create nor
            // the crux sensor ever sees zero bytes.
            if (value.length == 0) {
                Log.w(TAG, "<< WFTNPCommsSM 0 length packet", BluetoothCharacteristicType.toString(charID));
                return;
            }

            Packet packet;
            switch (charID) {
                case BluetoothCharacteristicType.WEIGHT:
                case BluetoothCharacteristicType.FITNESS_MACHINE_FEATURE:
                case BluetoothCharacteristicType.INDOOR_BIKE_DATA:
                case BluetoothCharacteristicType.SUPPORTED_RESISTANCE_LEVEL_RANGE:
                case BluetoothCharacteristicType.SUPPORTED_POWER_RANGE:
                case BluetoothCharacteristicType.FITNESS_MACHINE_CONTROL_POINT:
                case BluetoothCharacteristicType.FITNESS_MACHINE_STATUS:
                    // These characteristics are dropped unless FTMS is enabled, otherwise handled by crux
                    if (!mFtmsEnabled) {
                        return;
                    }
                    packet = null;
                    break;
                case BluetoothCharacteristicType.CPM:
                case BluetoothCharacteristicType.CPMF:
                case BluetoothCharacteristicType.CPMCP:
                    // Handled by crux
                    packet = null;
                    break;
                default:
                    packet = Packet.create(charID, value);
                    break;
            }
            // For values bound for the crux sensor, packet is null here, so the log shows only the
            // raw bytes.
            Log.v(TAG, "<< WFTNPCommsSM", packet, ToString.toSmallString(value));

            if (packet != null) {
                onPacketReceived(packet);
            } else {
                final long upTime = TimePeriod.upTimeMs();
                // The timestamp is taken when the value arrives and is handed to the crux sensor
                // with the characteristic id.
                mCruxSensor.addPacketBtle(upTime, charID, value);
            }
        }

    };

    //endregion

    //region CruxSensor.Parent implementation
    private final CruxSensor.Parent mCruxSensorParent = new CruxSensor.Parent() {

        @Override
        public void onCruxEvent(int cruxEvent, int arg, Object data) {
            WFTNPDevice.this.onCruxEvent(cruxEvent, arg, data);
        }

        @Override
        public void onPacket(Packet packet) {
            WFTNPDevice.this.processPacket(packet);
        }

        @Override
        public void onSendAntAckData(byte[] data, int channel) {
            // This device never sends ANT data. The request is logged as an error and nothing is
            // sent.
            Log.e(TAG, "onSendAntAckData unexpected", ToString.toSmallString(data), channel);
        }

        @Override
        public boolean onSendBtleReadData(int charId) {
            // Queues a read on the device and reports whether the queueing succeeded, not whether
            // the read later returned data.
            return queueRead(charId).success();
        }

        @Override
        public boolean onSendBtleWriteData(int charId, byte[] data) {
            // Writes requested by the crux sensor go through queueWriteFromCrux, and its result is
            // returned unchanged.
            return queueWriteFromCrux(charId, data);
        }

    };

    @Override
    protected Log.LogTag TAG() {
        return TAG;
    }

    @Override
    protected CharacteristicHelper.Observer getHelperObserver() {
        return mMyHelperObserver;
    }

    //endregion

    @Override
    protected BaseBTLEGattSM getSM() {
        return mSM;
    }

    @Override
    protected void onCruxEventNewCapability(int capabilityType, CruxSensor cruxSensor, HelperObserver helperObserver) {
        // The base class handles the capability first. A spindown capability then adds a
        // CruxSpindownHelper, but only when mFtmsEnabled is true.
        super.onCruxEventNewCapability(capabilityType, cruxSensor, helperObserver);

        if (capabilityType == CruxSensorProcessorType.SPINDOWN) {
            if (mFtmsEnabled) {
                registerHelper(new CruxSpindownHelper(cruxSensor, helperObserver));
            }
        }
    }

    /**
     * Each registered helper sees every event before the switch. Only NEW_CAPABILITY gets extra
     * handling, with arg passed on as the capability type. Other events reach the helpers only.
     */
    protected void onCruxEvent(int cruxEvent, int arg, Object data) {
        for (CharacteristicHelper helper : mHelpers.values()) {
            helper.onCruxEvent(cruxEvent, arg, data);
        }

        switch (cruxEvent) {
            case CruxSensorEvent.NEW_CAPABILITY:
                onCruxEventNewCapability(arg, mCruxSensor, mMyHelperObserver);
                break;
        }

    }

    public int getMaxPacketSize() {
        return mMaxPacketSize;
    }

    //region Exclusive mode - not used for this device

    @Override
    public boolean releaseExclusiveMode(String s) {
        // Exclusive mode is never granted; this always returns false.
        return false;
    }

    @Override
    public boolean requestExclusiveMode(String s, Integer... integers) {
        // Always returns false, whatever the arguments, so callers cannot gain exclusive mode
        // here.
        return false;
    }

    //endregion
}
