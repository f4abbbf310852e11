/*
 * Wraps a CruxSensor in a simulated device, so that sensor packets injected from outside, rather
 * than read from a radio, drive the usual helper pipeline. The constructor builds the sensor with
 * a parent callback object and starts a broadcast listener. The listener parses hex payloads from
 * intents, checks them against this device's ANT or BTLE connection params, and hands matching
 * packets to the sensor stamped with the current uptime. Sensor events fan out to every registered
 * helper, decoded packets go to processPacket, and the 1 Hz poll advances the sensor; disconnect
 * stops the listener.
 */
package com.ralrevio.connector.conn.devices.sim;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.intents.GlobalIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxCapabilityHelper;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorTypeUtils;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.cruxjni.crux.codecs.CruxBtleCharacteristicType;

public class SIMDeviceCrux extends SIMDevice {

    private final Log.LogTag TAG;

    private final CruxTrackCfg mCruxTrackCfg;

    private final CruxSensor mCruxSensor;

    public SIMDeviceCrux(Context context, ConnectionParams connectionParams, CruxTrackCfg cruxTrackCfg, int sensorId, BaseDevice.Observer observer) {
        super(context, connectionParams, observer);
        String name = connectionParams.toString();
        TAG = new Log.LogTag("SIMDeviceCrux", name);
        // The Crux device type comes from the product type of the params, and the params text
        // serves as both name arguments of the sensor.
        int deviceType = CruxAntSensorTypeUtils.fromProductType(connectionParams.getProductType());
        mCruxTrackCfg = cruxTrackCfg;
        // mCruxSensorParent and mTestReceiver are field initializers, which Java runs before this
        // constructor body, so both are already set when the sensor is built here and when the
        // listener starts on the next line.
        mCruxSensor = new CruxSensor(name, deviceType, cruxTrackCfg, sensorId, name, mCruxSensorParent);
        mTestReceiver.start(context);
    }

    @Override
    protected final Log.LogTag TAG() {
        return TAG;
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // After this, broadcasts no longer reach the sensor.
        mTestReceiver.stop();
    }

    @Override
    public void init() {
        super.init();
        // The capability helper reads from this device's sensor and reports through
        // mMyHelperObserver; it is registered first and then told the device is connected, as no
        // real link exists to report that.
        CruxCapabilityHelper cruxCapabilityHelper = new CruxCapabilityHelper(mCruxSensor, mMyHelperObserver);
        registerHelper(cruxCapabilityHelper);
        cruxCapabilityHelper.simulateOnDeviceConnected();
    }

    protected CruxTrackCfg getCruxTrackCfg() {
        return mCruxTrackCfg;
    }

    protected int getSensorId() {
        return mCruxSensor.getSensorId();
    }

    @Override
    public CruxSensor getCruxSensor() {
        return mCruxSensor;
    }

    protected void addPacketBtle(long rxTimeMs, int btleCharType, byte[] payload) {
        mCruxSensor.addPacketBtle(rxTimeMs, btleCharType, payload);
    }

    protected void addPacketAnt(long rxTimeMs, byte[] payload) {
        mCruxSensor.addPacketAnt(rxTimeMs, payload);
    }

    protected void onCruxEvent( int id, int status, Object payload) {
        // Every helper sees each sensor event before the capability hook below runs; for that
        // event the status value is what gets passed on as the new capabilities.
        for (CharacteristicHelper helper : mHelpers.values()) {
            helper.onCruxEvent(id, status, payload);
        }

        // 4: new capability event
        if (id == 4) {
            onCruxEventNewCapability( status);
        }
    }

    protected void onSendAntAckDataFromCrux(byte[] payload, int retries) {
        // Override if the inheriting class want to implement actual sending of ANT ACK data
    }

    @Override
    protected void onPoll_1Hz(long pollSequenceMs, long timeMs, long expectedTimeMs) {
        super.onPoll_1Hz(pollSequenceMs, timeMs, expectedTimeMs);
        // Only this 1 Hz tick advances the sensor, using this poll's time.
        mCruxSensor.onPoll(timeMs);
    }

    /**
     * Does not call the base implementation, so no 10 Hz work runs unless a subclass adds it.
     */
    @Override
    protected void onPoll_10Hz(long pollSequenceMs, long timeMs, long expectedTimeMs) {
    }

    protected void onCruxEventNewCapability( int newCaps) {
        // Override if the inheriting class want to implement something when new capabilities are added
    }

    /**
     * Callback target for the sensor's output: events and decoded packets go back into this
     * device, and ANT acknowledged data goes to the overridable hook. BTLE read and write requests
     * are only logged and answered true, reporting success although nothing is sent.
     */
    private final CruxSensor.Parent mCruxSensorParent = new CruxSensor.Parent() {
        @Override
        public void onCruxEvent(int id, int status, Object payload) {
            SIMDeviceCrux.this.onCruxEvent(id, status, payload);
        }

        @Override
        public void onPacket(Packet packet) {
            processPacket(packet);
        }

        @Override
        public void onSendAntAckData(byte[] payload, int retries) {
            Log.v(TAG, "<< CRUX onSendAntAckData", ToString.toSmallString(payload), retries);
            onSendAntAckDataFromCrux(payload, retries);
        }

        @Override
        public boolean onSendBtleReadData(int btleCharType) {
            Log.v(TAG, "<< CRUX  onSendBtleReadData ", BluetoothCharacteristicType.toString(btleCharType));
            return true;
        }

        @Override
        public boolean onSendBtleWriteData(int btleCharType, byte[] payload) {
            Log.v(TAG, "<< CRUX  onSendBtleWriteData charType=", BluetoothCharacteristicType.toString(btleCharType), ToString.toSmallString(payload));
            return true;
        }
    };

    //
    // TESTING
    //

    private final GlobalIntentListener mTestReceiver = new GlobalIntentListener() {

        // Each full action name is this class's qualified name plus a suffix, e.g.
        // "com.ralrevio.connector.conn.devices.sim.SIMDeviceCrux.ANT_PACKET".
        static final String PREFIX = "com.ralrevio.connector.conn.devices.sim.SIMDeviceCrux.";

        static final String ANT_PACKET = PREFIX + "ANT_PACKET";
        static final String BTLE_PACKET = PREFIX + "BTLE_PACKET";

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(ANT_PACKET);
            filter.addAction(BTLE_PACKET);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            // A mismatched connection type, sensor type, device number, advertised name or address
            // returns silently. Only an unparsable payload breaks out to the error log below, as
            // does an action matched by neither case.
            switch (action) {
                case ANT_PACKET: {
                    ConnectionParams connectionParams = getConnectionParams();
                    // The intent's sensor type and device number, read through the static helpers
                    // below, must both equal this device's ANT params.
                    if (!(connectionParams instanceof ANTConnectionParams))
                        return;

                    ANTConnectionParams antConnectionParams = (ANTConnectionParams) connectionParams;

                    int antDeviceType = SIMDeviceCrux.getAntSensorType(intent);
                    if (antConnectionParams.getAntSensorType() != antDeviceType)
                        return;

                    int antDeviceNumber = SIMDeviceCrux.getAntDeviceNumber(intent);
                    if (antConnectionParams.getDeviceNumber() != antDeviceNumber)
                        return;

                    byte[] payload = getPayloadData(intent);
                    if (payload == null)
                        break;

                    Log.w(TAG(), "<< ADB ANT", ToString.toSmallString(payload));
                    addPacketAnt(TimePeriod.upTimeMs(), payload);

                    return;
                }

                case BTLE_PACKET: {
                    ConnectionParams connectionParams = getConnectionParams();
                    if (!(connectionParams instanceof BTLEConnectionParams))
                        return;
                    BTLEConnectionParams btleConnectionParams = (BTLEConnectionParams) connectionParams;

                    String advName = SIMDeviceCrux.getBtleAdvName(intent);
                    // The intent's advertised name, with a missing one treated as empty, and the
                    // address built from its fit device index must both equal this device's
                    // values.
                    if (!btleConnectionParams.getBtleAdvName().equals(advName))
                        return;

                    String btleAddress = SIMDeviceCrux.getBtleAddress(intent);
                    if (!btleConnectionParams.getBtAddress().equals(btleAddress))
                        return;

                    // A missing btleCharType extra gives -1, which is still passed to the sensor.
                    int btleCharType = SIMDeviceCrux.getBtleCharType(intent);
                    byte[] payload = getPayloadData(intent);
                    if (payload == null)
                        break;

                    Log.w(TAG(), "<< ADB BTLE", btleCharType, CruxBtleCharacteristicType.toString(btleCharType), ToString.toSmallString(payload));
                    addPacketBtle(TimePeriod.upTimeMs(), btleCharType, payload);

                    return;
                }
            }

            Log.e(TAG(), "onReceive", action, "FAILED");
        }

    };

    /**
     * Parses the "payload" extra as comma-separated hex bytes that may be wrapped in brackets and
     * quotes. For example, "[\"0a\",\"ff\"]" loses its brackets and quotes to become "0a,ff" and
     * yields {0x0A, (byte) 0xFF}. An entry above ff keeps only its low byte, so "1ff" also gives
     * 0xFF. A missing extra, an empty string or a space beside an entry gives null.
     */
    private byte[] getPayloadData(Intent intent) {
        byte[] payload = null;

        try {
            String payloadStr = intent.getStringExtra("payload");

            if (payloadStr == null) {
                Log.e(TAG, "getPayloadData no payload");
                return null;
            }

            payloadStr = payloadStr.replaceAll("\\[", "");
            payloadStr = payloadStr.replaceAll("]", "");
            payloadStr = payloadStr.replaceAll("\"", "");
            String[] hexaValues = payloadStr.split(",");

            payload = new byte[hexaValues.length];
            for (int i = 0; i < hexaValues.length; i++) {
                String hex = hexaValues[i];
                payload[i] = (byte) Integer.parseInt(hex, 16);
            }

        } catch (Exception e) {
            Log.e(TAG, "getPayloadData Exception", e);
            e.printStackTrace();
            payload = null;
        }

        return payload;
    }

    public static int getAntDeviceNumber(Intent intent) {
        return intent.getIntExtra("deviceNum", -1);
    }

    /**
     * Prefers the antSensorType extra; when it is absent or equals 0xFFFF, the antPlusDeviceType
     * extra (default 0xFF) is converted through CruxAntSensorTypeUtils instead.
     */
    public static int getAntSensorType(Intent intent) {
        int antSensorType = intent.getIntExtra("antSensorType", 0xFFFF);
        if (antSensorType == 0xFFFF) {
            int antPlusDeviceType = intent.getIntExtra("antPlusDeviceType", 0xFF);
            antSensorType = CruxAntSensorTypeUtils.fromAntPlusDeviceType(antPlusDeviceType);
        }
        return antSensorType;
    }

    public static String getBtleAddress(Intent intent) {
        int fitDeviceIndex = intent.getIntExtra("fitDeviceIndex", 0);
        // The index becomes two uppercase hex digits: index 10 gives "12:12:12:12:12:0A", a
        // missing index gives "...:00", and 256 gives "...:100".
        return "12:12:12:12:12:" + String.format("%02X", fitDeviceIndex);
    }

    public static String getBtleAdvName(Intent intent) {
        String btleAdvName = intent.getStringExtra("btleAdvName");
        // A missing name becomes "", so the equals check in onReceive never gets null from this
        // side.
        return (btleAdvName == null) ? "" : btleAdvName;
    }

    public static int getBtleCharType(Intent intent) {
        return intent.getIntExtra("btleCharType", -1);
    }

    public static boolean isAutoPair(Intent intent) {
        // Any positive value counts as auto-pair; a zero, negative or missing value does not.
        return intent.getIntExtra("autoPair", 0) > 0;
    }
}
