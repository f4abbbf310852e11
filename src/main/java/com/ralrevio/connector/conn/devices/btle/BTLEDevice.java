/*
 * Drives one BLE GATT connection through a BTLEGattSM and routes each characteristic value into
 * the connector's Packet pipeline, into a CruxSensor decoder, or into both. The state machine
 * reports back through mSMParent, where processCharacteristic chooses the route for each
 * characteristic type. The CruxSensor reports back through mCruxSensorParent, which turns its read
 * and write requests into queued GATT operations and its events into capability handling.
 * MyHelperObserver gives registered characteristic helpers access to this device and its state
 * machine. Exclusive mode lets one client id at a time narrow the enabled notifications to a
 * chosen set until that client releases them.
 */
package com.ralrevio.connector.conn.devices.btle;

import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorCfg;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.Batt_Helper;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.ant.RawAntBtleHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxCapabilityHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxSpindownHelper;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.ant.RawAntBtlePacket;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.cruxjni.crux.codecs.CruxAntSensorType;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorType;

import java.util.List;
import java.util.Set;

public final class BTLEDevice extends BaseBTLEDevice {

    /**
     * Static, so it is shared by every BTLEDevice. While it is false, WAHOO_BIKE_STATUS values are
     * dropped before any logging or decoding.
     */
    private static boolean sAllowKickrBikeStatus = false;

    /**
     * Monitor for exclusiveModeClientId. requestExclusiveMode and releaseExclusiveMode hold it
     * only while they check and set the owner; the notification changes are queued after it is
     * released.
     */
    private final MustLock lock = new MustLock();

    private final Log.LogTag TAG;

    /**
     * Fixed at construction from whether the file exists. When true, no Packet is built from any
     * characteristic, so every non-empty value goes to the crux sensor only.
     */
    private final boolean mForceCruxDecoding;

    private final BTLEGattSM mSM;

    private final CruxSensor mCruxSensor;

    private final MyHelperObserver mMyHelperObserver = new MyHelperObserver();

    /**
     * Callbacks from the state machine. Characteristic values, connection state, RSSI, errors and
     * discovery requests are passed on to this device or its observer.
     */
    private final BTLEGattSM.Parent mSMParent = new BTLEGattSM.Parent() {
        @Override
        public Context getContext() {
            return BTLEDevice.this.getContext();
        }

        @Override
        public ProductType getProductType() {
            return BTLEDevice.this.getProductType();
        }

        @Override
        public boolean isDiscovering() {
            return getObserver().isDiscovering(HardwareConnectorTypes.NetworkType.BTLE);
        }

        @Override
        public void onCharacteristicChanged(int btleCharType, byte[] rawBytes) {
            processCharacteristic(btleCharType, rawBytes);
        }

        @Override
        public void onCharacteristicRead(boolean success, int btleCharType, byte[] rawBytes) {
            // A failed read is logged only at verbose level and a successful read with no data is
            // logged as an error. Neither reaches processCharacteristic, which reads
            // rawBytes.length and so needs a non-null array.
            if (!success) {
                Log.v(TAG, "<< BTLEGattSM onCharacteristicRead", BluetoothCharacteristicType.toString(btleCharType), "FAILED");
            } else if (rawBytes == null) {
                Log.e(TAG, "<< BTLEGattSM onCharacteristicRead", BluetoothCharacteristicType.toString(btleCharType), "no data");
            } else {
                processCharacteristic(btleCharType, rawBytes);
            }
        }

        @Override
        public void onCharacteristicsDiscovered(Set<Integer> characteristicTypes) {
            Log.v(TAG, "<< BTLEGattSM onCharacteristicsDiscovered", characteristicTypes.size());
            BTLEDevice.this.onCharacteristicsDiscovered(characteristicTypes, mMyHelperObserver);
        }

        @Override
        public void onDeviceConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState newState) {
            Log.v(TAG, "<< BTLEGattSM onDeviceConnectionStateChanged", newState);
            BTLEDevice.this.onSensorConnectionStateChanged(newState);
        }

        // Results of enabling or disabling notifications are ignored. The exclusive-mode methods
        // only see whether each change was queued.
        @Override
        public void onSetNotifResult(boolean success, int btleCharType) {
        }

        public void onPacketReceived(Packet packet) {
            BTLEDevice.this.processPacket(packet);
        }

        @Override
        public void onPoll() {
            // The poll timestamp uses the same uptime clock that processCharacteristic uses to
            // stamp the bytes it hands to crux.
            final long timeNow = TimePeriod.upTimeMs();
            mCruxSensor.onPoll(timeNow);
        }

        @Override
        public void onPreDiscoveryResultReceived(BTLEConnectionParams btleConnectionParams) {
            getObserver().onPreDiscoveryResultReceived(BTLEDevice.this, btleConnectionParams);
        }

        @Override
        public void onReadRemoteRssi(int rssi) {
            Log.v(TAG, "<< BTLEGattSM onReadRemoteRssi", rssi);
            // The latest RSSI is stored on the connection params rather than sent to the observer.
            getConnectionParams().setRssi(rssi);
        }

        @Override
        public void onSensorConnectionError(HardwareConnectorEnums.SensorConnectionError error) {
            Log.w(TAG, "<< BTLEGattSM onSensorConnectionError", error);
            getObserver().onDeviceError(BTLEDevice.this, error);
        }

        @Override
        public DiscoveryResult startDiscovery(DiscoveryListener listener) {
            return getObserver().startDiscovery(listener, HardwareConnectorTypes.NetworkType.BTLE);
        }

        @Override
        public void stopDiscovery(DiscoveryListener listener) {
            getObserver().stopDiscovery(listener);
        }

        private void processCharacteristic(int btleCharType, byte[] rawBytes) {
            // Empty values are dropped before anything else, including the raw logging packet
            // below.
            if (rawBytes.length == 0) {
                Log.w(TAG, "<< BTLEGattSM 0 length packet", BluetoothCharacteristicType.toString(btleCharType));
                return;
            }

            // With raw BTLE logging enabled, every non-empty value is also wrapped in a
            // RawAntBtlePacket and processed before any decoding. This happens whichever route the
            // switch picks, even for values that become crux-only.
            if (Features.LOG_FIT_BTLE.isEnabled()) {
                BTLEConnectionParams btleConnectionParams = getBtleConnectionParams();

                boolean isRawData = true;
                boolean isFromBTLE = true;

                RawAntBtlePacket rawBtlePacket = new RawAntBtlePacket(btleConnectionParams,
                        rawBytes, isRawData, isFromBTLE, btleCharType);

                BTLEDevice.this.processPacket(rawBtlePacket);
            }

            Packet wPacket;
            // Whether the raw bytes are also handed to the crux sensor
            boolean useCruxDecoding = true;
            // MODEL, SERIAL_NUMBER, FW_REV, HW_REV, MANUFACTURER and BOLT_CFG produce a Packet and
            // also feed crux. WAHOO_BIKE_STATUS, WAHOO_FIRMWARE_CP, WAHOO_DFU_PACKET and
            // WAHOO_DFU_CP feed crux only. Every other type produces a Packet only.
            switch (btleCharType) {

                case BluetoothCharacteristicType.MODEL:
                case BluetoothCharacteristicType.SERIAL_NUMBER:
                case BluetoothCharacteristicType.FW_REV:
                case BluetoothCharacteristicType.HW_REV:
                case BluetoothCharacteristicType.MANUFACTURER:
                    wPacket = Packet.create(btleCharType, rawBytes);
                    break;

                case BluetoothCharacteristicType.WAHOO_BIKE_STATUS:
                    // Returning here skips the raw-bytes log line and the crux hand-off as well.
                    if (!sAllowKickrBikeStatus) {
                        return;
                    }
                    // This flag has no effect on the route: wPacket is set to null in the next
                    // group, so the test before addPacketBtle still passes on wPacket == null and
                    // the bytes reach crux.
                    useCruxDecoding = false;
                    // fall through
                case BluetoothCharacteristicType.WAHOO_FIRMWARE_CP:
                case BluetoothCharacteristicType.WAHOO_DFU_PACKET:
                case BluetoothCharacteristicType.WAHOO_DFU_CP:
                    // Decoded by the crux sensor only
                    wPacket = null;
                    break;

                case BluetoothCharacteristicType.BOLT_CFG:
                    wPacket = Packet.create(btleCharType, rawBytes);
                    break;

                default:
                    wPacket = Packet.create(btleCharType, rawBytes);
                    useCruxDecoding = false;
                    break;
            }
            // This overrides the switch. For example, a default-type value would otherwise become
            // a Packet only; with forcing on, wPacket is null and the bytes go to crux alone.
            if (mForceCruxDecoding) {
                wPacket = null;
            }

            // One timestamp serves both the hex log line and the crux sensor.
            final long timeNow = TimePeriod.upTimeMs();

            if (Features.LOG_FIT_BTLE.isEnabled()) {
                Log.v(TAG, "<< BTLEGattSM packet", timeNow, BluetoothCharacteristicType.toString(btleCharType), ToString.hex(rawBytes));
            }

            if (wPacket != null) {
                Log.v(TAG, "<< BTLEGattSM", wPacket, ToString.toSmallString(rawBytes));
                // This calls the parent's own onPacketReceived, which hands the packet to the
                // device's processPacket.
                onPacketReceived(wPacket);
            }

            // Three outcomes follow (without forcing). MODEL gives a Packet and useCruxDecoding
            // true, so both paths run. WAHOO_DFU_CP gives a null packet, so crux only. A default
            // type gives a Packet and false, so the Packet path only.
            if (wPacket == null || useCruxDecoding) {
                mCruxSensor.addPacketBtle(timeNow, btleCharType, rawBytes);
            }
        }
    };

    /**
     * Callbacks from the crux sensor. Its read and write requests become queued GATT operations,
     * and its events and packets re-enter this device.
     */
    private final CruxSensor.Parent mCruxSensorParent = new CruxSensor.Parent() {

        @Override
        public boolean onSendBtleReadData(int btleCharType) {
            // Returns only the success flag of the queue result. The value that is read comes back
            // later through onCharacteristicRead and processCharacteristic.
            return queueRead(btleCharType).success();
        }

        @Override
        public boolean onSendBtleWriteData(int btleCharType, byte[] response) {
            return queueWriteFromCrux(btleCharType, response);
        }

        @Override
        public void onSendAntAckData(byte[] response, int responseId) {
            // A BLE device has no ANT channel, so ANT acknowledged data from crux is logged as an
            // error and dropped.
            Log.e(TAG, "onSendAntAckData unexpected", ToString.toSmallString(response), responseId);
        }

        @Override
        public void onCruxEvent(int cruxEvent, int value, Object data) {
            BTLEDevice.this.onCruxEvent(cruxEvent, value, data, mMyHelperObserver);
        }

        @Override
        public void onPacket(Packet packet) {
            processPacket(packet);
        }
    };

    /**
     * Set to non null while exclusive mode in use.
     */
    private static class MustLock {
        String exclusiveModeClientId = null;
    }

    /**
     * The constructor builds the state machine and crux sensor but does not connect; init must be
     * called for that.
     */
    public BTLEDevice(Context context, BTLEConnectionParams btleConnectionParams, CruxTrackCfg cfg, int cfgVersion,
                      BaseDevice.Observer observer) {
        super(context, btleConnectionParams, observer);

        final String logSuffix = btleConnectionParams.getLogPrefix();
        TAG = new Log.LogTag("BTLEDevice", logSuffix);
        // The file is checked once per device, so creating or deleting it only affects devices
        // constructed afterwards.
        mForceCruxDecoding = FileHelper.isSdRootFileExists("cfg_BTLEDevice_ForceCruxDecoding");
        String btleAdvName = btleConnectionParams.getBtleAdvName();

        HardwareConnectorCfg connCfg = new HardwareConnectorCfg(context);
        mSM = new BTLEGattSM(mSMParent, connCfg, btleConnectionParams);
        mCruxSensor = new CruxSensor(btleAdvName, CruxAntSensorType.UNKNOWN, cfg, cfgVersion, logSuffix, mCruxSensorParent);

        // The product type decides extra link setup. GoPro devices request a bond. The listed
        // ELEMNT products request a large MTU only when connCfg reports large-MTU support and
        // feature flag 16 is enabled. Every other product keeps the default MTU.
        switch (btleConnectionParams.getProductType()) {
            case GOPRO:
                Log.v(TAG, "BTLEDevice requestBond");
                mSM.requestBond();
                break;
            case WAHOO_ELEMNT_ACE:
            case WAHOO_ELEMNT_BOLT:
            case WAHOO_ELEMNT_RIVAL:
            case WAHOO_ELEMNT_ROAM:
            case WAHOO_ELEMNT: {
                final boolean isBtleLargeMtuSupported = connCfg.isBtleLargeMtuSupported();
                final boolean isBaca = Features.isEnabled(16);
                Log.v(TAG, "BTLEDevice isBtleLargeMtuSupported=" + isBtleLargeMtuSupported, "isBaca=" + isBaca);
                if (isBtleLargeMtuSupported && isBaca) {
                    mSM.requestLargeMtu();
                }
                break;
            }
            default:
                Log.v(TAG, "BTLEDevice no MTU required");
                break;
        }
    }

    @Override
    public CruxSensor getCruxSensor() {
        return mCruxSensor;
    }

    @Override
    protected BaseBTLEGattSM getSM() {
        return mSM;
    }

    /**
     * Delegates to the state machine, whose value can be replaced through
     * setValidatedMaxPacketSize.
     */
    public int getMaxPacketSize() {
        return mSM.getMaxPacketSize();
    }

    /**
     * Connects first and then registers the crux capability, raw ANT-BTLE and battery helpers. A
     * spindown helper is added later, when crux reports that capability.
     */
    @Override
    public void init() {
        Log.v(TAG, "init");

        mSM.connect();

        registerHelper(new CruxCapabilityHelper(mCruxSensor, mMyHelperObserver));
        registerHelper(new RawAntBtleHelper(mMyHelperObserver));
        registerHelper(new Batt_Helper(mMyHelperObserver));
    }

    @Override
    public boolean releaseExclusiveMode(String clientId) {
        // Only the client that holds exclusive mode can release it. With no owner, or a different
        // client id, the method returns false and no notifications change.
        synchronized (lock) {
            if ((lock.exclusiveModeClientId == null) || (!lock.exclusiveModeClientId.equals(clientId))) {
                return false;
            }
            Log.v(TAG, "releaseExclusiveMode", clientId);
            lock.exclusiveModeClientId = null;
        }

        // This restores the default notification set. Characteristics that do not require
        // notification for this product type are disabled first, and then those that do are
        // enabled. A failure to queue is only logged and the method still returns true.
        ProductType pt = getBtleConnectionParams().getProductType();
        Set<Integer> supportedCharTypes = mSM.getCharTypes();
        for (int btleCharType : supportedCharTypes) {
            if (!BluetoothCharacteristicType.requiresNotification(btleCharType, pt)) {
                boolean success = queueSetNotif(btleCharType, false).success();
                Log.ve(TAG, success, "releaseExclusiveMode queueSetNotif", btleCharType, "DISABLE", success ? "OK" : "FAILED");
            }
        }
        for (int btleCharType : supportedCharTypes) {
            if (BluetoothCharacteristicType.requiresNotification(btleCharType, pt)) {
                boolean success = queueSetNotif(btleCharType, true).success();
                Log.ve(TAG, success, "releaseExclusiveMode queueSetNotif", btleCharType, "ENABLE", success ? "OK" : "FAILED");
            }
        }
        return true;
    }

    @Override
    public boolean requestExclusiveMode(String clientId, Integer... charsToEnable) {
        // If the same client asks again, the method returns true without queueing anything. A
        // different client is refused while an owner exists.
        synchronized (lock) {
            if (lock.exclusiveModeClientId != null) {
                if (lock.exclusiveModeClientId.equals(clientId)) {
                    Log.w(TAG, "requestExclusiveMode", clientId, "already exclusive");
                    return true;
                } else {
                    Log.e(TAG, "requestExclusiveMode cannot enter", clientId, "busy with", lock.exclusiveModeClientId);
                    return false;
                }
            }
            Log.v(TAG, "requestExclusiveMode", clientId);
            lock.exclusiveModeClientId = clientId;
        }

        // The loops run over the characteristics the state machine supports, so a requested char
        // it does not support is ignored. For example, with supported {A, B, C} and charsToEnable
        // (B, D), A and C are disabled and then B is enabled. With no arguments, every supported
        // characteristic is disabled.
        List<Integer> enableCharKeyList = new Array<>(charsToEnable);
        Set<Integer> supportedCharTypes = mSM.getCharTypes();
        for (int enabledByDefaultCharKey : supportedCharTypes) {
            if (!enableCharKeyList.contains(enabledByDefaultCharKey)) {
                boolean success = queueSetNotif(enabledByDefaultCharKey, false).success();
                Log.ve(TAG, success, "requestExclusiveMode queueSetNotif", enabledByDefaultCharKey, "DISABLE", success ? "OK" : "FAILED");
            }
        }
        for (int enabledByDefaultCharKey : supportedCharTypes) {
            if (enableCharKeyList.contains(enabledByDefaultCharKey)) {
                boolean success = queueSetNotif(enabledByDefaultCharKey, true).success();
                Log.ve(TAG, success, "requestExclusiveMode queueSetNotif", enabledByDefaultCharKey, "ENABLE", success ? "OK" : "FAILED");
            }
        }

        return true;
    }

    @Override
    protected Log.LogTag TAG() {
        return TAG;
    }

    @Override
    protected CharacteristicHelper.Observer getHelperObserver() {
        return mMyHelperObserver;
    }

    /**
     * After the base handling, a SPINDOWN capability also registers a CruxSpindownHelper on the
     * same observer.
     */
    @Override
    protected void onCruxEventNewCapability(int cruxCapabilityType, CruxSensor cruxSensor,
                                            BaseBTLEDevice.HelperObserver observer) {
        super.onCruxEventNewCapability(cruxCapabilityType, cruxSensor, observer);
        if (cruxCapabilityType == CruxSensorProcessorType.SPINDOWN) {
            registerHelper(new CruxSpindownHelper(cruxSensor, observer));
        }
    }

    /**
     * Returns the params held by the state machine, not the constructor argument.
     */
    BTLEConnectionParams getBtleConnectionParams() {
        return mSM.getBTLEConnectionParams();
    }

    /**
     * The view of this device given to characteristic helpers. Reads, queue checks and packet-size
     * settings go through the state machine; capability queries and new-capability reports go
     * through the device and its observer.
     */
    private class MyHelperObserver implements HelperObserver {

        @Override
        public BaseBTLEDevice getBtleDevice() {
            return BTLEDevice.this;
        }

        @Override
        public CharacteristicHelper getCharacteristicHelper(Class<? extends CharacteristicHelper> helperClass) {
            return BTLEDevice.this.getCharacteristicHelper(helperClass);
        }

        @Override
        public Capability getCurrentCapability(Capability.CapabilityType capabilityType) {
            return BTLEDevice.this.getCurrentCapability(capabilityType);
        }

        @Override
        public String getLogPrefix() {
            // The log prefix here is the connection params' toString, not getLogPrefix as used for
            // TAG.
            return getConnectionParams().toString();
        }

        @Override
        public int getMaxPacketSize() {
            return BTLEDevice.this.getMaxPacketSize();
        }

        @Override
        public int getMaxPacketSize(boolean legacy) {
            return mSM.getMaxPacketSize(legacy);
        }

        @Override
        public ProductType getProductType() {
            return BTLEDevice.this.getProductType();
        }

        @Override
        public boolean isConnected() {
            return BTLEDevice.this.isConnected();
        }

        @Override
        public void onNewCapabilityDetected(Capability.CapabilityType capabilityType) {
            getObserver().onNewCapabilityDetected(BTLEDevice.this, capabilityType);
        }

        @Override
        public BTLEQueueResult queueRead(int btleCharType) {
            return mSM.queueRead(btleCharType);
        }

        @Override
        public void setCharChangeImminent(String reason) {
            BTLEDevice.this.setCharChangeImminent(reason);
        }

        @Override
        public boolean isPacketTypeQueued(int packetType) {
            return mSM.isPacketTypeQueued(packetType);
        }

        @Override
        public void setValidatedMaxPacketSize(int maxPacketSize) {
            // Setting both the state machine and the crux sensor keeps their packet sizes the same
            // after validation.
            mSM.setValidatedMaxPacketSize(maxPacketSize);
            mCruxSensor.setMaxPacketSize(maxPacketSize);
        }
    }

    /**
     * Affects every BTLEDevice, starting with the next WAHOO_BIKE_STATUS value each one receives.
     */
    public static void setAllowKickrBikeStatus(boolean allowKickrBikeStatus) {
        BTLEDevice.sAllowKickrBikeStatus = allowKickrBikeStatus;
    }
}
