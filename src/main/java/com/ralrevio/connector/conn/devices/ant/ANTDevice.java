/*
 * Connects one ANT sensor by running its channel through a state machine held in MustLock.state.
 * Discovery, channel access, tracking and recovery each have their own State class. Public calls,
 * discovery results and channel callbacks become Event values, which are posted to the mThread
 * worker or handled directly under mustLock, and each State reacts by calling setState to move on.
 * Incoming ANT pages are classified and passed to the CruxSensor, whose callbacks send
 * acknowledged or broadcast data back through ANTCmdQueue and register capability helpers. The
 * manufacturer, model number and pedal monitor support are cached in Prefs per device type and
 * number, so a later connection knows them before any page arrives.
 */
package com.ralrevio.connector.conn.devices.ant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.message.MessageUtils;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.codecs.Decode;
import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.HandlerThreadPoster;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.util.RateReducer;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.characteristics.Batt_Helper;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.DeviceInfo_Helper;
import com.ralrevio.connector.conn.characteristics.FirmwareVersionHelper;
import com.ralrevio.connector.conn.characteristics.ant.RawAntBtleHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxBikeLightHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxBikeRadarHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxCapabilityHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxHidHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxLevHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxManualZeroCalibrationHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxMoxyHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxSensorManagedFwuHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxShiftingHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxTrainerHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxTreadmillHelper;
import com.ralrevio.connector.conn.characteristics.pioneer.PioneerPedalMonitorHelper;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.BaseDevice;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntAdapterFactory;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelCfg;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelManagerDevice;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntChannelManagerDeviceCallback;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntDeviceState;
import com.ralrevio.connector.conn.devices.ant.abstraction.AntSendAckDataResult;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorTypeUtils;
import com.ralrevio.connector.conn.stacks.ant.CruxAntTxType;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.ant.RawAntBtlePacket;
import com.ralrevio.connector.packets.device.FirmwareRevisionPacket;
import com.ralrevio.connector.packets.device.HardwareRevisionPacket;
import com.ralrevio.connector.packets.device.ModelNumberPacket;
import com.ralrevio.connector.packets.device.SerialNumberPacket;
import com.ralrevio.connector.packets.device.SoftwareRevisionPacket;
import com.ralrevio.connector.packets.general.ANTManufacturerIdentificationPacket;
import com.ralrevio.connector.packets.ppm.PPM_Packet;
import com.ralrevio.connector.util.CmdQueue;
import com.ralrevio.connector.util.Features;
import com.ralrevio.connector.util.PowerPartialWakeLock;
import com.ralrevio.crux.codecs.CruxAntPageType;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxTrackCfg;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorType;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorProcessorSensorManagedFwu;
import com.ralrevio.cruxjni.crux_fit_sdk.FitSdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * CRUX ANT device: drives an ANT channel through a small state machine (discover, request access, track, recover).
 */
public class ANTDevice extends BaseDevice {

    /**
     * Gives each thread its own reusable Decoder, which checkHandlePedalMonitorData resets onto
     * each page, so threads never share decoder position.
     */
    protected static final ThreadLocal<Decoder> sDecoderRef = new ThreadLocal<Decoder>() {
        @Override
        protected Decoder initialValue() {
            return new Decoder(new byte[0]);
        }
    };

    /**
     * Shared by every ANTDevice in the process; checkRegisterPioneerPedalMonitorHelper registers
     * no pedal monitor helper unless this is true.
     */
    private static boolean sEnablePioneerPm = false;

    /**
     * Passing null turns the feature off and leaves the stored frequency as it was. A non-null
     * value turns it on and passes the frequency to AntChannelCfg. Instances already built only
     * see the change the next time checkRegisterPioneerPedalMonitorHelper runs.
     */
    public static void enablePioneerPm(Integer antFrequency) {
        sEnablePioneerPm = antFrequency != null;
        if (sEnablePioneerPm) {
            AntChannelCfg.setPioneerAntFrequency(antFrequency);
        }
    }

    /**
     * One Prefs store named "ANTDeviceCrux-Manufacturer" holds the cached values for all devices,
     * told apart by the keys built in getManufacturerKey, getModelNumKey and
     * getPedalMonitorSetModeCmdSupportedKey.
     */
    public static Prefs getManufacturerPrefs(Context context) {
        return new Prefs(context, "ANTDeviceCrux-Manufacturer");
    }

    private final Log.LogTag TAG;

    /**
     * Guards the state machine and all shared fields. handleEvent and setState both lock it and
     * call each other, so this relies on Java monitors being reentrant.
     */
    private final MustLock mustLock = new MustLock(); // Synchronize all access

    /**
     * Worker thread that runs every posted event, releaseAccess and the delayed stop in
     * disconnect. It is also the thread whose Handler is given to the channel manager in
     * requestAccess.
     */
    private final HandlerThreadPoster mThread;

    /**
     * Sends Event.poll with a running count. setState restarts it for states whose polls() is true
     * and stops it for Ready and Disconnected.
     */
    private final Poller mPoller;

    /**
     * setState acquires or drops this wake lock according to the new state's hasWakeLock.
     */
    private final PowerPartialWakeLock mWakeLock;

    private final int mAntSensorType;

    private final AntChannelCfg mAntChannelCfg;

    private final MyHelperObserver mMyHelperObserver = new MyHelperObserver(); // All characteristic helpers will use custom observer

    /**
     * Handed to the observer by startDiscovery and removed by the Discovering state's state_exit
     * handler.
     */
    private final DiscoveryListener mDiscoveryListener = new DiscoveryListener() { // Called when discovery finds the sensor

        @Override
        public String toString() {
            return getConnectionParams().toString();
        }

        @Override
        public void onDeviceDiscovered(ConnectionParams connectionParams) {
            handleDiscoveryResult(connectionParams);
        }

        @Override
        public void onDiscoveredDeviceChanged(ConnectionParams connectionParams) {
            handleDiscoveryResult(connectionParams);
        }

        @Override
        public void onDiscoveredDeviceLost(ConnectionParams connectionParams) {
        }

        // Only the device number is compared; the device type and other fields of the found params
        // are not checked. A match posts Event.discovered, which only the Discovering state acts
        // on; the other states log it as ignored or unexpected.
        private void handleDiscoveryResult(ConnectionParams connectionParams) {
            if (!(connectionParams instanceof ANTConnectionParams)) {
                return;
            }

            ANTConnectionParams p = (ANTConnectionParams) connectionParams;
            ANTConnectionParams requestedParams = (ANTConnectionParams) getConnectionParams();

            if (p.getDeviceNumber() == requestedParams.getDeviceNumber()) {
                postEvent(Event.discovered, "handleDiscoveryResult");
            }
        }
    };

    /**
     * Receives the channel's page data, state changes, RSSI and acknowledged-send results.
     */
    protected final AntChannelManagerDeviceCallback mAntChannelManagerDeviceCallback = new AntChannelManagerDeviceCallback() {

        // Throttles RSSI updates: a reading that tooSoon() reports as too close to the last
        // accepted one is dropped and never reaches the connection params.
        private final RateReducer mRateReducerRssi = new RateReducer(5000);

        @Override
        public void onAntPageReceived(long uptimeMs, byte[] data) {
            onAntData(uptimeMs, data);
        }

        // DEAD and CLOSED both become channel_closed_dead, and SEARCHING and TRACKING both become
        // channel_searching_tracking. Any other state value is dropped. Requested tells search
        // from track on its own by asking isChannelTracking.
        @Override
        public void onDeviceStateChanged(final int state) {
            switch (state) {
            case AntDeviceState.DEAD:
            case AntDeviceState.CLOSED:
                postEvent(Event.channel_closed_dead, "onDeviceStateChanged");
                break;

            case AntDeviceState.SEARCHING:
            case AntDeviceState.TRACKING:
                postEvent(Event.channel_searching_tracking, "onDeviceStateChanged");
                break;
            }
        }

        @Override
        public void onRssiReceived(int rssiFromProviderPerspective) {
            if (mRateReducerRssi.tooSoon()) {
                return;
            }

            Log.v(TAG(), "<< onRssiData", rssiFromProviderPerspective);
            getConnectionParams().setRssi(rssiFromProviderPerspective);
        }

        @Override
        public void onSendAckDataResult(Object cmdId, boolean sendStatus) {
            ANTCmdQueue.onCmdRsp(ANTDevice.this, cmdId, sendStatus, null);
        }
    };

    private final CruxSensor mCruxSensor;

    private final CruxSensor.Parent mCruxSensorParent = new CruxSensor.Parent() {

        // Numbers acknowledged sends so each one queues under its own id: "SendAck:0", then
        // "SendAck:1", and so on.
        private final AtomicInteger mAckNum = new AtomicInteger();

        @Override
        public void onCruxEvent(int cruxEventId, int code, Object data) {
            ANTDevice.this.onCruxEvent(cruxEventId, code, data);
        }

        @Override
        public void onPacket(Packet packet) {
            ANTDevice.this.processPacket(packet); // Send the packets on up the pipeline
        }

        @Override
        public void onSendAntAckData(byte[] data, int cruxAntTxType) {
            // With LOG_FIT_ANT on, outgoing data is also fed back through processPacket as a
            // RawAntBtlePacket. The same method logs incoming pages with true as the third
            // argument, so the two directions can be told apart.
            if (Features.LOG_FIT_ANT.isEnabled()) {
                Log.v(TAG(), ">> onSendAntAckData", CruxAntTxType.toString(cruxAntTxType), ToString.hex(data));
                final ANTConnectionParams params = getANTSensorConnectionParams();
                processPacket(new RawAntBtlePacket(params, data, false, false, null));
            }
            // Transmit types other than ACKNOWLEDGE_MESSAGE and BROADCAST_MESSAGE are dropped
            // without sending.
            switch (cruxAntTxType) {
            case CruxAntTxType.ACKNOWLEDGE_MESSAGE:
                // Returns false without queuing while the channel is not tracking, and that result
                // is not passed back to the CruxSensor here.
                sendAckData("SendAck:" + mAckNum.getAndIncrement(), data);
                break;

            case CruxAntTxType.BROADCAST_MESSAGE:
                setBroadcastData(data);
                break;
            }
        }

        @Override
        public boolean onSendBtleReadData(int characteristicType) {
            // An ANT device has no BTLE characteristics, so any read or write the sensor asks for
            // is logged as an error and refused with false.
            Log.e(TAG(), "onSendBtleReadData unexpected", BluetoothCharacteristicType.toString(characteristicType));
            return false;
        }

        @Override
        public boolean onSendBtleWriteData(int characteristicType, byte[] writeData) {
            Log.e(TAG(), "onSendBtleWriteData unexpected", BluetoothCharacteristicType.toString(characteristicType), ToString.toSmallString(writeData));
            return false;
        }

    };

    // events that change state
    private enum Event {
        /**
         * Sent by mPoller with the poll count as args[0]. States cast it with (Long), so the
         * argument must stay a boxed long.
         */
        poll,
        request_result_ok,
        request_result_failed,
        disconnect,
        channel_closed_dead,
        channel_searching_tracking,
        /**
         * Delivered straight from processPacket on the caller's thread, not through mThread, so
         * Requested can refresh lastPacketTimeMs.
         */
        packet_processed, // packet pushed via processPacket
        discovered,
        /**
         * setState sends this to the outgoing state before replacing it, so a state can clean up
         * on exit; Discovering uses it to stop discovery.
         */
        state_exit, // internal event generated by setState
        request,
        interrupt
    }

    /**
     * The worker thread and poller are started here, but the state machine stays in Ready until
     * init posts Event.request.
     */
    public ANTDevice(Context context, ANTConnectionParams connectionParams, CruxTrackCfg sensorTrackCfg, int options, Observer observer) {
        super(context, connectionParams, observer);

        final String prefix = connectionParams.getLogPrefix();

        TAG = new Log.LogTag("ANTDevice", prefix);
        mAntSensorType = connectionParams.getAntSensorType();
        mAntChannelCfg = AntChannelCfg.fromANTConnectionParams(connectionParams);

        mThread = new HandlerThreadPoster(TAG.tag);
        mThread.start();
        final Looper looper = mThread.getLooper();

        // Each tick runs on the worker thread's looper and passes the poller's count, with no
        // uptime override, into onPoll.
        mPoller = new Poller(1000, looper, "ANTDevice") {

            @Override
            protected void onPoll() {
                ANTDevice.this.onPoll(mPoller.getPollCountSec(), null);
            }
        };

        mWakeLock = new PowerPartialWakeLock(TAG.tag);

        // The CruxSensor reports back through mCruxSensorParent, which feeds packets into
        // processPacket and data to send into sendAckData or setBroadcastData.
        mCruxSensor = new CruxSensor("STUB", mAntSensorType, sensorTrackCfg, options, prefix, mCruxSensorParent);

        final Prefs prefs = getManufacturerPrefs(getContext());

        // 65535 is the value this class treats as "manufacturer not known yet": it is the default
        // when nothing is cached, and processPacket only caches an identification packet while the
        // value is still 65535.
        final int cachedManufacturer = prefs.getInt(getManufacturerKey(connectionParams), 65535);
        final int cachedModelNum = prefs.getInt(getModelNumKey(connectionParams), -1);

        mustLock.manufacturer = cachedManufacturer;
        mustLock.modelNum = cachedModelNum;
        Log.v(TAG(), "ANTDevice cached manufacturer=" + FitSdk.FitManufacturer.toString(mustLock.manufacturer));
        Log.v(TAG(), "ANTDevice cached modelNum=" + cachedModelNum);

        final String pedalMonitorSetModeCmdSupportedKey = getPedalMonitorSetModeCmdSupportedKey(connectionParams);

        // A stored answer is used as is. If no answer is stored, the field stays null and the
        // sensor type with the cached manufacturer and model is checked below.
        if (prefs.contains(pedalMonitorSetModeCmdSupportedKey)) {
            mustLock.isPedalMonitorSetModeCmdSupported = prefs.getBoolean(pedalMonitorSetModeCmdSupportedKey, false);
            Log.v(TAG(), "ANTDevice cached isPedalMonitorSetModeCmdSupported=" + mustLock.isPedalMonitorSetModeCmdSupported);
        }

        // A null result means support can't be decided yet, so nothing is stored and processPacket
        // asks again once a manufacturer page arrives. For example, a fresh device has
        // manufacturer 65535 and model -1, which may well give null.
        if (mustLock.isPedalMonitorSetModeCmdSupported == null) {
            final Boolean isPedalMonitorSetModeCmdSupported = CruxAntSensorTypeUtils.isPedalMonitorSetModeCmdSupported(mAntSensorType, cachedManufacturer,
                    cachedModelNum);

            Log.v(TAG(), "ANTDevice isPedalMonitorSetModeCmdSupported=" + isPedalMonitorSetModeCmdSupported);

            if (isPedalMonitorSetModeCmdSupported != null) {
                prefs.putBoolean(pedalMonitorSetModeCmdSupportedKey, isPedalMonitorSetModeCmdSupported);
                mustLock.isPedalMonitorSetModeCmdSupported = isPedalMonitorSetModeCmdSupported;
            }
        }

    }

    /**
     * Posts the disconnect event to the worker thread, then stops the thread 3s later.
     */
    @Override
    public void disconnect() {
        // Runs on the worker thread so it is ordered behind any events already posted.
        Log.v(TAG(), ">> Thread post disconnect in disconnect");
        mThread.post(new Runnable() {

            @Override
            public void run() {
                Log.v(TAG(), "<< Thread run disconnect in disconnect");
                // In Requested this posts releaseAccess to the same thread. That runnable is
                // queued before the 3000 ms delayed stop below, so the channel is released before
                // the thread ends.
                handleEvent(Event.disconnect);

                Log.v(TAG(), ">> Thread post stopThread in disconnect");
                mThread.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Log.v(TAG(), "<< Thread run stopThread in disconnect");
                        mThread.stop();
                    }

                }, 3000);
            }
        });
    }

    public ANTConnectionParams getANTSensorConnectionParams() {
        return (ANTConnectionParams) getConnectionParams();
    }

    @Override
    public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
        // The reported state comes from the current State object. Requested changes its answer
        // when tracking flips, without going through setState.
        synchronized (mustLock) {
            return mustLock.state.getSensorConnectionState();
        }
    }

    @Override
    public CruxSensor getCruxSensor() {
        return mCruxSensor;
    }

    public final int getDeviceNumber() {
        ANTConnectionParams antSensorConnectionParams = getANTSensorConnectionParams();
        return antSensorConnectionParams.getDeviceNumber();
    }

    public MyHelperObserver getMyHelperObserver() {
        return mMyHelperObserver;
    }

    @Override
    public void init() {
        Log.v(TAG(), "init");

        final Context context = getContext();
        final ANTConnectionParams antSensorConnectionParams = getANTSensorConnectionParams();

        // The device info helper also registers its own capability at once, unlike the other
        // helpers registered below.
        DeviceInfo_Helper deviceInfoHelper = new DeviceInfo_Helper(context, antSensorConnectionParams.getId(), mMyHelperObserver);
        registerHelper(deviceInfoHelper);
        deviceInfoHelper.registerCapability();

        registerHelper(new Batt_Helper(mMyHelperObserver));
        registerHelper(new FirmwareVersionHelper(context, mMyHelperObserver));
        registerHelper(new CruxCapabilityHelper(mCruxSensor, mMyHelperObserver));
        registerHelper(new RawAntBtleHelper(mMyHelperObserver));

        // May add the pedal monitor helper straight away when support was already cached from an
        // earlier connection.
        checkRegisterPioneerPedalMonitorHelper();

        // Posted after all helpers are registered, so helpers exist before the Ready state starts
        // discovery.
        postEvent(Event.request, "init");
    }

    /**
     * Posts an interrupt event to the worker thread
     */
    @Override
    public void interrupt(String interruptReason) {
        // The reason is only taken for the signature; only Requested acts on the interrupt, by
        // releasing the channel and moving to Recovering. The other states accept it and do
        // nothing.
        Log.v(TAG(), "interrupt");
        postEvent(Event.interrupt, "interrupt");
    }

    /**
     * Caches the manufacturer and model number from the first ANTManufacturerIdentificationPacket, and records packet
     * activity for the state machine.
     */
    @Override
    public void processPacket(Packet packet) {
        if (packet.getPacketType() == Packet.PacketType.ANTManufacturerIdentificationPacket) {
            // This first-packet caching also runs for packets built locally, for example the one
            // made in onAntData_CommonData for common page 0x50.
            synchronized (mustLock) {

                // Only the first identification overwrites the values. Once a manufacturer is
                // cached, from this packet or from Prefs in the constructor, later pages with
                // other values do not change it.
                if (mustLock.manufacturer == 65535) {
                    final ANTManufacturerIdentificationPacket manPacket = (ANTManufacturerIdentificationPacket) packet;
                    mustLock.manufacturer = manPacket.getManufacturer();
                    mustLock.modelNum = manPacket.getModelNumber();

                    final ANTConnectionParams antSensorConnectionParams = getANTSensorConnectionParams();

                    final Prefs prefs = getManufacturerPrefs(getContext());
                    prefs.putInt(getManufacturerKey(antSensorConnectionParams), mustLock.manufacturer);
                    prefs.putInt(getModelNumKey(antSensorConnectionParams), mustLock.modelNum);

                    if (mustLock.isPedalMonitorSetModeCmdSupported == null) {
                        final Boolean isPedalMonitorSetModeCmdSupported = CruxAntSensorTypeUtils.isPedalMonitorSetModeCmdSupported(mAntSensorType,
                                mustLock.manufacturer, mustLock.modelNum);

                        Log.v(TAG(), "processPacket isPedalMonitorSetModeCmdSupported=", isPedalMonitorSetModeCmdSupported);

                        if (isPedalMonitorSetModeCmdSupported != null) {
                            prefs.putBoolean(getPedalMonitorSetModeCmdSupportedKey(antSensorConnectionParams), isPedalMonitorSetModeCmdSupported);
                            mustLock.isPedalMonitorSetModeCmdSupported = isPedalMonitorSetModeCmdSupported;
                        }
                    }

                    // Called while mustLock is held; the nested lock inside it is reentrant, so it
                    // is allowed.
                    checkRegisterPioneerPedalMonitorHelper();
                }
            }
        }

        // Every packet, including the raw log packets and the ones CruxSensor emits, counts as
        // activity and resets Requested's 60000 ms packet timeout before it goes up the pipeline.
        onPacketReceived();
        super.processPacket(packet);
    }

    /**
     * Gate calls to access the ANT receiver
     */
    public void registerConnectionBlocker(Object blocker, int durationMs) {
        // A positive duration adds the blocker or replaces its expiry with now plus duration. For
        // example, 5000 ms at uptime 100000 expires at 105000. A zero or negative duration removes
        // the blocker at once.
        Log.v(TAG(), "registerConnectionBlocker", blocker, "durationMs=" + durationMs);
        synchronized (mustLock) {
            if (durationMs > 0) {
                final long blockerExpiresMs = TimePeriod.upTimeMs() + durationMs;
                mustLock.connectionBlockers.put(blocker, blockerExpiresMs);
            } else {
                mustLock.connectionBlockers.remove(blocker);
            }
        }
    }

    /**
     * Feeds a page into the same path real channel data takes, so the page gets classified and
     * sent to the sensor and helpers.
     */
    public void simulateAntPageReceived(long uptimeMs, byte[] data) {
        onAntData(uptimeMs, data);
    }

    @Override
    public void toJson(JsonWriter jw, boolean verbose) throws IOException {
        super.toJson(jw, verbose);

        synchronized (mustLock) {
            // Reads all three values in one locked block, so the JSON shows one consistent
            // snapshot.
            jw.put("antChannelManager", mustLock.antChannelManager, verbose);
            jw.put("isPedalMonitorSetModeCmdSupported", mustLock.isPedalMonitorSetModeCmdSupported);
            jw.put("state", mustLock.state.toString());
        }
    }

    @Override
    protected final Log.LogTag TAG() {
        return TAG;
    }

    /**
     * Decodes pedal monitor data pages when the sensor supports the pedal monitor set mode command.
     */
    protected void checkHandlePedalMonitorData(byte[] data) {
        // Null means support is not yet known and false means it is not supported; either way the
        // page is not decoded.
        synchronized (mustLock) {
            if (mustLock.isPedalMonitorSetModeCmdSupported == null) return;
            if (mustLock.isPedalMonitorSetModeCmdSupported == false) return;
        }

        final Decoder decoder = sDecoderRef.get();
        decoder.reset(data);

        // A null result means the page was not a pedal monitor page, and nothing is forwarded.
        final PPM_Packet ppmPkt = PPM_Packet.decode(decoder);

        if (ppmPkt != null) {
            processPacket(ppmPkt);
        }
    }

    @Override
    protected CharacteristicHelper.Observer getHelperObserver() {
        return mMyHelperObserver;
    }

    /**
     * upTimeMsOpt lets a caller supply the time; the poller passes null, so the current uptime is
     * used. The state machine sees the poll before the sensor does.
     */
    protected void onPoll(long pollCount, Long upTimeMsOpt) {
        handleEvent(Event.poll, pollCount);

        if (Log.isv()) { // DEBUG Inspect connection blockers
            // With verbose logging on, the blocker list is logged on every 20th poll, for example
            // at counts 20, 40 and 60.
            if ((pollCount % 20) == 0) {
                synchronized (mustLock) {
                    for (Map.Entry<Object, Long> e : mustLock.connectionBlockers.entrySet()) {
                        Log.v(TAG(), "onPoll connectionBlocker", e.getKey());
                    }
                }
            }
        }

        final long upTimeMs = (upTimeMsOpt == null) ? TimePeriod.upTimeMs() : upTimeMsOpt;

        mCruxSensor.onPoll(upTimeMs);
    }

    @Override
    protected void onSensorConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState newSensorState) {
        // The CruxSensor is updated before the base class tells observers, so the sensor already
        // knows the new state when they react.
        mCruxSensor.setConnectionState(newSensorState);
        super.onSensorConnectionStateChanged(newSensorState);
    }

    /**
     * Queues acknowledged ANT data for sending. Returns false without queuing if the channel is not tracking.
     */
    protected boolean sendAckData(final Object cmdId, final byte[] data) {
        if (isChannelTracking()) {
            Log.v(TAG(), ">> ANTCmdQueue add in sendAckData", cmdId);
            // Runs only while tracking, so a true return means the data was queued, not that it
            // arrived. Arrival is reported later through onSendAckDataResult.
            ANTCmdQueue.add(2, new CmdQueue.Cmd(this, cmdId, null, TAG(), 2000, 3) {

                @Override
                public CmdQueue.CmdSendResult sendReq() {
                    Log.v(TAG(), "<< ANTCmdQueue sendReq in sendAckData", cmdId);
                    final AntChannelManagerDevice antChannelManagerDevice = getAntChannelManagerDevice();

                    // The manager can be cleared by releaseAccess between queuing and sending; the
                    // command then ends at once as SEND_FAIL_DONE.
                    if (antChannelManagerDevice == null) {
                        Log.e(TAG(), "sendAckData no antChannelManager", cmdId);
                        return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
                    }

                    final int result = antChannelManagerDevice.sendAckData(cmdId, data);
                    final boolean isOk = (result == AntSendAckDataResult.SUCCESS);

                    Log.ve(TAG(), isOk, "sendAckData", cmdId, AntSendAckDataResult.toString(result));

                    // SUCCESS means the data was handed off; the final outcome arrives later in
                    // onSendAckDataResult. IN_PROGRESS is reported as SEND_FAIL, unlike every other
                    // result, which ends the command with SEND_FAIL_DONE.
                    switch (result) {
                    case AntSendAckDataResult.SUCCESS:
                        return CmdQueue.CmdSendResult.SENT_OK;

                    case AntSendAckDataResult.IN_PROGRESS:
                        return CmdQueue.CmdSendResult.SEND_FAIL;

                    default:
                        return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
                    }
                }

                @Override
                protected void onCmdFail() {
                    Log.e(TAG(), "<< ANTCmdQueue onCmdFail in sendAckData", cmdId);
                }

                @Override
                protected void onCmdRspOk(Object obj) {
                    Log.v(TAG(), "<< ANTCmdQueue onCmdRspOk in sendAckData", cmdId);
                }
            });
            return true;
        } else {
            Log.w(TAG(), "sendAckData not tracking", cmdId);
            return false;
        }
    }

    /**
     * Queues broadcast data for the channel.
     */
    protected void setBroadcastData(final byte[] data) {
        if (Features.LOG_FIT_ANT.isEnabled()) {
            Log.v(TAG(), ">> setBroadcastData", ToString.hex(data));
        }
        Log.v(TAG(), ">> ANTCmdQueue add in setBroadcastData");
        // Unlike sendAckData, this is queued whether or not the channel is tracking.
        ANTCmdQueue.add(2, new CmdQueue.Cmd(this, "setBroadcastData", null, TAG(), 2000, 1) {

            @Override
            public CmdQueue.CmdSendResult sendReq() {
                Log.v(TAG(), "<< ANTCmdQueue sendReq in setBroadcastData");

                final AntChannelManagerDevice antChannelManagerDevice = getAntChannelManagerDevice();

                // A missing manager here gives SEND_FAIL, not the SEND_FAIL_DONE that sendAckData
                // returns in the same case.
                if (antChannelManagerDevice == null) {
                    Log.e(TAG(), "setBroadcastData no antChannelManager");
                    return CmdQueue.CmdSendResult.SEND_FAIL;
                }
                Log.v(TAG(), "setBroadcastData", ToString.obj(data));
                antChannelManagerDevice.setBroadcastData(data);
                return CmdQueue.CmdSendResult.SENT_OK;
            }

            @Override
            protected void onCmdFail() {
                Log.e(TAG(), "<< ANTCmdQueue onCmdFail in setBroadcastData");
            }

            @Override
            protected void onCmdRspOk(Object obj) {
                Log.v(TAG(), "<< ANTCmdQueue onCmdRspOk in setBroadcastData");
            }
        });
    }

    /**
     * Registers the helper at most once. It needs the static Pioneer flag, confirmed support, and
     * no PioneerPedalMonitorHelper already present. It runs from init and from processPacket,
     * whichever first finds all three true.
     */
    private void checkRegisterPioneerPedalMonitorHelper() {
        if (!sEnablePioneerPm) return;

        final int deviceManufacturer;

        synchronized (mustLock) {
            if (mustLock.isPedalMonitorSetModeCmdSupported == null) return;
            if (mustLock.isPedalMonitorSetModeCmdSupported == false) return;

            // Copied under the lock so the helper is built from one consistent manufacturer value
            // after the lock is released.
            deviceManufacturer = mustLock.manufacturer;
        }

        if (getCharacteristicHelper(PioneerPedalMonitorHelper.class) != null) return;

        Log.v(TAG(), "checkRegisterPioneerPedalMonitorHelper supportsPedalMonitor");
        registerHelper(new PioneerPedalMonitorHelper(getAntSensorType(), deviceManufacturer, mMyHelperObserver));
    }

    private AntChannelManagerDevice getAntChannelManagerDevice() {
        synchronized (mustLock) {
            return mustLock.antChannelManager;
        }
    }

    private int getAntSensorType() {
        return mAntSensorType;
    }

    /**
     * If discovery can't start, the device goes to Recovering, which retries through here after
     * its poll count reaches 5.
     */
    private boolean gotoDiscovering() {
        if (startDiscovery()) {
            return setState(new State_Discovering());
        } else {
            return setState(new State_Recovering());
        }
    }

    /**
     * Houses FSM entry point
     */
    private void handleEvent(Event event, Object... args) {
        // Every event goes to whichever State object is current at the time of the call;
        // transitions made while handling it take effect for the next event.
        synchronized (mustLock) {
            mustLock.state.handleEvent(event, args);
        }
    }

    private boolean isChannelTracking() {
        final AntChannelManagerDevice antChannelManagerDevice = getAntChannelManagerDevice();
        // No manager means access was never granted or has been released, and that counts as not
        // tracking.
        return antChannelManagerDevice != null ? antChannelManagerDevice.isChannelTracking() : false;
    }

    /**
     * Return true if all connection blockers have been released (expired blockers are removed).
     */
    private boolean isConnectionAllowed() {
        // The time is read once before the loop, so every blocker is judged against the same
        // moment. For example, a blocker expiring at 105000 is removed when now is 105000 or
        // later.
        final long nowMs = TimePeriod.upTimeMs();

        synchronized (mustLock) {
            for (Iterator<Map.Entry<Object, Long>> it = mustLock.connectionBlockers.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Object, Long> e = it.next();
                if (nowMs >= e.getValue()) {
                    Log.v(TAG(), "isConnectionAllowed auto-releasing", e.getKey());
                    it.remove();
                }
            }
            // An empty map, including one emptied just now by expiry, allows connection; one
            // blocker left blocks it.
            return mustLock.connectionBlockers.isEmpty();
        }
    }

    private void onAntData(long timestampMs, byte[] data) {
        final boolean logFitAnt = Features.LOG_FIT_ANT.isEnabled();
        // Expects at least one byte; the first byte is the ANT page number, read as unsigned (0 to
        // 255).
        int msgPageNum = Decode.uint8(data[0]);

        if (logFitAnt) {
            final ANTConnectionParams params = getANTSensorConnectionParams();
            processPacket(new RawAntBtlePacket(params, data, true, false, null));
        }

        final int pageType;

        // For sensor types that support pedal monitor data messages, the page type comes from the
        // page number alone and the page is never given to mCruxSensor.addPacketAnt. All other
        // types let the sensor classify and consume the page.
        if (CruxAntSensorTypeUtils.isPedalMonitorDataMesgsSupported(getAntSensorType())) {
            pageType = CruxAntPageType.fromPageNumber(msgPageNum);
        } else {
            pageType = mCruxSensor.addPacketAnt(timestampMs, data);
        }

        switch (pageType) {
        case CruxAntPageType.DEVICE:
            if (logFitAnt) {
                Log.v(TAG(), "<< ANT DEVICE", ToString.hex(data));
            }
            checkHandlePedalMonitorData(data);
            break;

        case CruxAntPageType.COMMON:
            if (logFitAnt) {
                final String msgPageName = getCommonDataPageName(msgPageNum);
                Log.v(TAG(), "<< ANT COMMON", msgPageName, ToString.hex(data));
            }
            onAntData_CommonData(data);
            break;

        case CruxAntPageType.BROADCAST:
            if (logFitAnt) {
                Log.v(TAG(), "<< ANT BROADCAST", CruxAntPageType.toString(pageType));
            }
            break;

        case CruxAntPageType.MANUFACTURER:
            // Page 0xFA is left out of the MANUFACTURER log, though it still goes to
            // checkHandlePedalMonitorData.
            if (logFitAnt && msgPageNum != 0xFA) {
                Log.v(TAG(), "<< ANT MANUFACTURER", ToString.hex(data));
            }
            checkHandlePedalMonitorData(data);
            break;

        case CruxAntPageType.UNKNOWN:
            if (logFitAnt) {
                Log.v(TAG(), "<< ANT UNKNOWN", CruxAntPageType.toString(pageType));
            }
            break;
        }
    }

    private void onAntData_CommonData(byte[] data) {
        boolean logFitAnt = Features.LOG_FIT_ANT.isEnabled();
        int commonDataPageNum = Decode.uint8(data[0]);
        switch (commonDataPageNum) {
        // Byte 3 holds the hardware revision, bytes 4 and 5 the manufacturer and bytes 6 and 7 the
        // model number. The identification packet is sent first, so processPacket caches
        // manufacturer and model before the revision and model packets follow.
        case 0x50: { // ANT_COMMON_PAGE_MANUFACTURER
            int hardwareRevision = (int) MessageUtils.numberFromBytes(data, 3, 1);
            int manufacturerId = (int) MessageUtils.numberFromBytes(data, 4, 2);
            int modelNumber = (int) MessageUtils.numberFromBytes(data, 6, 2);

            if (logFitAnt) {
                String manfName = FitSdk.FitManufacturer.toString(manufacturerId);
                Log.v(TAG(), "onAntData_CommonData hw=" + hardwareRevision, "man=" + manfName, "model=" + modelNumber);
            }

            processPacket(new ANTManufacturerIdentificationPacket(hardwareRevision, manufacturerId, modelNumber));
            processPacket(new HardwareRevisionPacket(hardwareRevision));
            processPacket(new ModelNumberPacket(modelNumber));

            break;
        }
        case 0x51: { // ANT_COMMON_PAGE_PRODUCT
            int swMinorRevision = (int) MessageUtils.numberFromBytes(data, 2, 1);
            int swMajorRevision = (int) MessageUtils.numberFromBytes(data, 3, 1);
            long serialNo = MessageUtils.numberFromBytes(data, 4, 4);

            // The software version is major, then ".minor" unless the minor byte is 255. For
            // example, major 3 and minor 12 give "3.12", while major 3 and minor 255 give "3".
            StringBuilder sb = new StringBuilder(Integer.toString(swMajorRevision));
            if (swMinorRevision >= 0 && swMinorRevision < 255) {
                sb.append('.');
                sb.append(swMinorRevision);
            }
            String sw = sb.toString();

            if (logFitAnt) {
                Log.v(TAG(), "onAntData_CommonData sw=" + sw, "sn=" + serialNo);
            }

            // The same version string is reported both as firmware and as software revision.
            processPacket(new FirmwareRevisionPacket(sw));
            processPacket(new SoftwareRevisionPacket(sw));
            processPacket(new SerialNumberPacket(serialNo));
            break;
        }
        }
    }

    private void onCruxEvent(final int cruxEventId, final int code, final Object data) {
        // Every helper gets every event first, then the device registers new helpers; a helper
        // added here therefore does not see the event that created it.
        for (CharacteristicHelper helper : mHelpers.values()) {
            helper.onCruxEvent(cruxEventId, code, data);
        }
        switch (cruxEventId) {
        case CruxSensorEvent.NEW_CAPABILITY:
            onCruxEventNewCapability(code);
            break;
        }
    }

    private void onCruxEventNewCapability(final int capabilityTypeId) {
        switch (capabilityTypeId) {
        case CruxSensorProcessorType.TRAINER:
            registerHelper(new CruxTrainerHelper(mCruxSensor, mMyHelperObserver));
            break;

        case CruxSensorProcessorType.TREADMILL:
            registerHelper(new CruxTreadmillHelper(mCruxSensor, mMyHelperObserver));
            break;

        case CruxSensorProcessorType.MANUAL_ZERO:
            registerHelper(new CruxManualZeroCalibrationHelper(mCruxSensor, mMyHelperObserver));
            break;

        case CruxSensorProcessorType.MOXY:
            registerHelper(new CruxMoxyHelper(mCruxSensor, mMyHelperObserver));
            break;

        case CruxSensorProcessorType.SHIFTING_DI2:
            registerHelper(new CruxShiftingHelper(mCruxSensor, mMyHelperObserver));
            break;

        case CruxSensorProcessorType.LIGHT:
            registerHelper(new CruxBikeLightHelper(mCruxSensor, mMyHelperObserver));
            break;

        case CruxSensorProcessorType.RADAR:
            registerHelper(new CruxBikeRadarHelper(mCruxSensor, mMyHelperObserver));
            break;

        case CruxSensorProcessorType.LEV:
            registerHelper(new CruxLevHelper(mCruxSensor, mMyHelperObserver));
            break;

        case CruxSensorProcessorType.HID:
            registerHelper(new CruxHidHelper(mCruxSensor, mMyHelperObserver));
            break;

        case CruxSensorProcessorType.SENSOR_MANAGED_FWU:
            // A processor handle of 0 means the sensor has no such processor, and no helper is
            // registered. Otherwise the helper gets a wrapper over the sensor's own instance.
            long processor = mCruxSensor.getProcessor(CruxSensorProcessorType.SENSOR_MANAGED_FWU);
            if (processor != 0L) {
                CruxSensorProcessorSensorManagedFwu sensorManagedFwu = CruxSensorProcessorSensorManagedFwu.createWrapperFromBorrowedInstance(processor);
                registerHelper(new CruxSensorManagedFwuHelper(mCruxSensor, sensorManagedFwu, mMyHelperObserver));
            } else {
                Log.assert_(TAG, "onCruxEventNewCapability no SENSOR_MANAGED_FWU");
            }
            break;

        default:
            break;
        }
    }

    private void onPacketReceived() {
        handleEvent(Event.packet_processed);
    }

    /**
     * Queues the event on the worker thread, so events from callbacks, discovery and the command
     * queue are handled one at a time in posting order.
     */
    private void postEvent(final Event event, final String reason) {
        Log.v(TAG(), ">> Thread", event, "in", reason);
        mThread.post(new Runnable() {

            @Override
            public void run() {
                Log.v(TAG(), "<< Thread", event, "in", reason);
                handleEvent(event);
            }

        });
    }

    private void releaseAccess() {
        Log.v(TAG(), ">> Thread post releaseAccess in releaseAccess");
        mThread.post(new Runnable() {

            @Override
            public void run() {
                Log.v(TAG(), "<< Thread run releaseAccess in releaseAccess");
                Log.v(TAG(), ">> releaseAccess");
                final long startMs = TimePeriod.upTimeMs();
                // The manager is cleared while still locked, so getAntChannelManagerDevice and
                // isChannelTracking see null right after the release.
                synchronized (mustLock) {

                    if (mustLock.antChannelManager != null) {
                        Log.v(TAG(), "releaseAccess");
                        mustLock.antChannelManager.releaseAccess();
                        mustLock.antChannelManager = null;
                    } else {
                        Log.e(TAG(), "releaseAccess already released");
                    }
                }

                final long tookMs = TimePeriod.upTimeMs() - startMs;
                Log.v(TAG(), "releaseAccess took", tookMs, "ms");
            }
        });
    }

    private void requestAccess() {
        // Only one manager may exist at a time; a second request while one is held is logged and
        // dropped.
        if (getAntChannelManagerDevice() != null) {
            Log.e(TAG(), "requestAccess already requested - forgot to call releaseAccess");
            return;
        }

        Log.v(TAG(), ">> ANTCmdQueue add in requestAccess");
        ANTCmdQueue.add(2, new CmdQueue.Cmd(this, "requestAccess", null, TAG(), 2000, 1) {

            @Override
            public CmdQueue.CmdSendResult sendReq() {
                Log.v(TAG(), "<< ANTCmdQueue sendReq in requestAccess");
                final Context context = getContext();
                // The handler is null when the worker thread is gone, for example after disconnect
                // has stopped it; the command then ends without creating a manager.
                final Handler handler = mThread.getHandler();

                if (handler == null) {
                    Log.e(TAG(), "requestAccess no thread");
                    return CmdQueue.CmdSendResult.SEND_FAIL_DONE;
                }

                final AntChannelManagerDevice acds = AntAdapterFactory.getDefaultAdapter()
                        .createAntChannelManagerDevice(mAntChannelCfg, mAntChannelManagerDeviceCallback, TAG.getPrefix1(), handler);

                boolean requestOk = acds.requestAccess(context);

                // The manager is kept only when access was granted. A failed request leaves the
                // field null, so a later requestAccess is not blocked by it.
                if (requestOk) {
                    synchronized (mustLock) {
                        mustLock.antChannelManager = acds;
                    }
                }

                Log.ve(TAG(), requestOk, "requestAccess", ToString.ok(requestOk));

                // The result goes back as a posted event, not a direct call. The command always
                // ends as SENT_OK_DONE, so the queue never retries it and the state machine
                // decides what happens next.
                if (requestOk) {
                    postEvent(Event.request_result_ok, "requestAccess");
                } else {
                    postEvent(Event.request_result_failed, "requestAccess");
                }
                return CmdQueue.CmdSendResult.SENT_OK_DONE;
            }

            @Override
            protected void onCmdFail() {
                Log.e(TAG(), "<< ANTCmdQueue onCmdFail in requestAccess");
            }

            @Override
            protected void onCmdRspOk(Object obj) {
                Log.v(TAG(), "<< ANTCmdQueue onCmdRspOk in requestAccess");
            }
        });
    }

    private boolean setState(State newState) {
        synchronized (mustLock) {
            // The old state gets state_exit before it is replaced. The call is nested inside the
            // lock this method already holds.
            handleEvent(Event.state_exit);

            HardwareConnectorEnums.SensorConnectionState oldSensorState = mustLock.state.getSensorConnectionState();
            HardwareConnectorEnums.SensorConnectionState newSensorState = newState.getSensorConnectionState();

            TAG.setPrefix2(newState.toString());

            Log.v(TAG(), "setState", mustLock.state, "to", newState);
            mustLock.state = newState;

            // Polling states restart the poller, so each new state's poll thresholds apply from
            // its own entry. States without polling stop it.
            if (newState.polls()) {
                mPoller.restart();
            } else {
                mPoller.stop();
            }

            Context context = getContext();
            mWakeLock.acquire(context, newState.hasWakeLock());

            // Observers are only told when the reported connection state differs. For example,
            // Discovering to Requesting stays CONNECTING and tells nothing, while Ready to
            // Discovering goes from DISCONNECTED to CONNECTING and does.
            if (oldSensorState != newSensorState) {
                onSensorConnectionStateChanged(newSensorState);
            }
            return true;
        }
    }

    private boolean startDiscovery() {
        final HardwareConnectorTypes.NetworkType networkType = getConnectionParams().getNetworkType();
        // Succeeds only if the observer's result for this params' network type reports success.
        final boolean success = getObserver().startDiscovery(mDiscoveryListener, networkType).getResult(networkType).success();
        Log.ve(TAG, success, "startDiscovery", networkType, ToString.ok(success));
        return success;
    }

    /**
     * Used only to name common pages in LOG_FIT_ANT logs; pages outside the listed numbers read
     * "UNRECOGNIZED".
     */
    private static String getCommonDataPageName(int pageNum) {
        switch (pageNum) {
        case 71:
            return "COMMAND_STATUS";
        case 78:
            return "MULTI_MAN_INFO";
        case 79:
            return "MULTI_PROD_INFO";
        case 80:
            return "MAN_INFO";
        case 81:
            return "PROD_INFO";
        case 82:
            return "BATTERY_STATUS";
        case 87:
            return "ERROR_DESCR";
        default:
            return "UNRECOGNIZED";
        }
    }

    private static String getManufacturerKey(ANTConnectionParams params) {
        // Type and number are joined with no separator; for example, device type 11 with number
        // 1234 gives "Manufacturer-111234".
        return "Manufacturer-" + params.getDeviceType() + params.getDeviceNumber();
    }

    private static String getModelNumKey(ANTConnectionParams params) {
        return "ModelNum-" + params.getDeviceType() + params.getDeviceNumber();
    }

    private static String getPedalMonitorSetModeCmdSupportedKey(ANTConnectionParams params) {
        return "PedalMonitorSetModeCmdSupported-" + params.getDeviceType() + params.getDeviceNumber();
    }

    /**
     * Each state maps events to actions and reports its connection state and whether it needs
     * polling and the wake lock. handleEvent's return value is not checked by
     * ANTDevice.handleEvent, so it only marks whether the event was expected.
     */
    private abstract class State {
        abstract HardwareConnectorEnums.SensorConnectionState getSensorConnectionState();

        abstract boolean handleEvent(Event event, Object... args);

        abstract boolean hasWakeLock();

        abstract boolean polls();

        @Override
        public abstract String toString();

        /**
         * Logs at verbose level and returns true, for events a state expects and does not act on.
         */
        boolean ignore(Event event) {
            Log.v(TAG(), "handleEvent ignore", event, "in", toString());
            return true;
        }

        /**
         * Logs a warning and returns false, for events a state should not receive.
         */
        boolean unexpected(Event event) {
            Log.w(TAG(), "handleEvent unexpected", event, "in", toString());
            return false;
        }
    }

    private class MustLock {
        /**
         * Holds 65535 until a manufacturer is known from Prefs or an identification packet.
         */
        int manufacturer = 65535;

        int modelNum = -1;

        /**
         * Every instance starts in Ready and stays there until Event.request arrives.
         */
        State state = new State_Ready();

        /**
         * Three values: null while undecided, then true or false once CruxAntSensorTypeUtils or
         * Prefs has decided.
         */
        Boolean isPedalMonitorSetModeCmdSupported = null;

        /**
         * Maps each blocker object to the uptime at which it expires. isConnectionAllowed removes
         * expired entries as it checks.
         */
        Map<Object, Long> connectionBlockers = new HashMap<Object, Long>();

        AntChannelManagerDevice antChannelManager = null; // Set by requestAccess(), cleared by releaseAccess()
    }

    /**
     * One observer shared by all helpers of this device, so helper calls such as sends and
     * capability reports go through this device.
     */
    private class MyHelperObserver implements CharacteristicHelper.Observer, PioneerPedalMonitorHelper.Observer, Batt_Helper.Observer, DeviceInfo_Helper.Observer {

        @Override
        public Capability getCurrentCapability(Capability.CapabilityType capabilityType) {
            return ANTDevice.this.getCurrentCapability(capabilityType);
        }

        @Override
        public String getLogPrefix() {
            return getConnectionParams().toString();
        }

        @Override
        public ProductType getProductType() {
            return ANTDevice.this.getProductType();
        }

        @Override
        public boolean isConnected() {
            return getConnectionState() == HardwareConnectorEnums.SensorConnectionState.CONNECTED;
        }

        @Override
        public void onNewCapabilityDetected(Capability.CapabilityType capabilityType) {
            getObserver().onNewCapabilityDetected(ANTDevice.this, capabilityType);
        }

        @Override
        public BTLEQueueResult queueRead(int characteristicType) {
            // ANT has no BTLE characteristics, so every read request is answered as not found.
            return BTLEQueueResult.CHAR_NOT_FOUND;
        }

        @Override
        public boolean sendAcknowledgedData(Object cmdId, byte[] data) {
            return sendAckData(cmdId, data);
        }
    }

    private class State_Discovering extends State {

        @Override
        public String toString() {
            return "Discovering";
        }

        @Override
        HardwareConnectorEnums.SensorConnectionState getSensorConnectionState() {
            return HardwareConnectorEnums.SensorConnectionState.CONNECTING;
        }

        /**
         * Discovery results end here: a match starts the access request and the state moves to
         * Requesting.
         */
        @Override
        boolean handleEvent(Event event, Object... args) {
            switch (event) {
            default:
                Log.assert_(event);
                return false;

            case disconnect:
                Log.v(TAG(), "handleEvent", event);
                return setState(new State_Disconnected());

            case packet_processed:
            case request_result_failed:
            case channel_closed_dead:
            case channel_searching_tracking:
            case request_result_ok:
            case request:
                return unexpected(event);

            case state_exit:
                Log.v(TAG(), "handleEvent", event, "stopDiscovery");
                getObserver().stopDiscovery(mDiscoveryListener);
                return true;

            case discovered:
                Log.v(TAG(), "handleEvent", event, "requestAccess");
                // requestAccess reports back through postEvent onto this same worker thread, which
                // is still running this handler. Requesting is therefore already the state when
                // request_result_ok or request_result_failed is handled.
                requestAccess();
                setState(new State_Requesting());
                return true;

            case interrupt:
                return true;

            case poll:
                // Every 10th poll while connection is allowed, for example at counts 10 and 20,
                // calls startDiscovery again. A failed start moves the device to Recovering.
                long pollCount = (Long) args[0];
                final boolean connectionAllowed = isConnectionAllowed();

                if (connectionAllowed) {
                    if ((pollCount % 10) == 0) {
                        Log.v(TAG(), "handleEvent still", this);
                        if (!startDiscovery()) {
                            return setState(new State_Recovering());
                        }
                    }
                } else {
                    // A blocker arriving during discovery moves the device to Recovering;
                    // Recovering then waits until the blocker is released or expires.
                    setState(new State_Recovering());
                }
                return true;
            }
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        boolean polls() {
            return true;
        }
    }

    private class State_Recovering extends State {

        @Override
        public String toString() {
            return "Recovering";
        }

        @Override
        HardwareConnectorEnums.SensorConnectionState getSensorConnectionState() {
            return HardwareConnectorEnums.SensorConnectionState.CONNECTING;
        }

        /**
         * Waits out a pause and then restarts discovery. No channel is held here, so a late
         * request_result_ok has its new manager released.
         */
        @Override
        boolean handleEvent(Event event, Object... args) {
            switch (event) {
            default:
                Log.assert_(event);
                return false;

            case state_exit:
            case interrupt:
                // ignore
                return true;

            case disconnect:
                Log.v(TAG(), "handleEvent", event);
                return setState(new State_Disconnected());

            case packet_processed:
            case channel_searching_tracking:
            case request_result_failed:
            case discovered:
            case request:
                return unexpected(event);

            case request_result_ok:
                Log.e(TAG(), "handleEvent", event, "unexpected");
                releaseAccess();
                return false;

            case channel_closed_dead:
                return ignore(event);

            case poll:
                long pollCount = (Long) args[0];
                final boolean connectionAllowed = isConnectionAllowed();

                if (connectionAllowed) {
                    // Once connection is allowed and the poll count reaches 5, the device goes
                    // back to discovery through gotoDiscovering. A failed start lands in a new
                    // Recovering, whose poll count starts again.
                    if (pollCount >= 5) {
                        Log.v(TAG(), "handleEvent", event, "timeout");
                        gotoDiscovering();
                    }
                } else {
                    // While blocked, the device stays here without a timeout and logs every 20th
                    // poll.
                    if ((pollCount % 20) == 0) {
                        Log.v(TAG(), "handleEvent", event, "connection not allowed");
                    }
                }
                return true;
            }
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        boolean polls() {
            return true;
        }
    }

    private class State_Disconnected extends State {

        @Override
        public String toString() {
            return "Disconnected";
        }

        @Override
        HardwareConnectorEnums.SensorConnectionState getSensorConnectionState() {
            return HardwareConnectorEnums.SensorConnectionState.DISCONNECTED;
        }

        /**
         * End state after disconnect. The poller and wake lock are off, and the only action is to
         * release a manager whose grant arrived after the disconnect.
         */
        @Override
        boolean handleEvent(Event event, Object... args) {
            switch (event) {
            default:
                Log.assert_(event);
                return false;

            case request:
            case packet_processed:
            case channel_searching_tracking:
            case disconnect:
            case poll:
            case request_result_failed:
            case discovered:
                return unexpected(event);

            case request_result_ok:
                Log.e(TAG(), "handleEvent", event, "unexpected");
                releaseAccess();
                return true;

            case channel_closed_dead:
                return ignore(event);

            case state_exit:
            case interrupt:
                return true;
            }
        }

        @Override
        boolean hasWakeLock() {
            return false;
        }

        @Override
        boolean polls() {
            return false;
        }
    }

    /**
     * Holds channel access. It reports CONNECTING or CONNECTED from the channel's tracking state
     * and leaves for Recovering when the channel closes, an interrupt or blocker arrives, or
     * packets stop.
     */
    private class State_Requested extends State {

        boolean tracking = false;

        /**
         * Starts at the moment the state is created, so the 60000 ms packet timeout counts from
         * entering this state until the first packet.
         */
        long lastPacketTimeMs = TimePeriod.upTimeMs();

        @Override
        public String toString() {
            return tracking ? "Connected" : "Connecting";
        }

        @Override
        HardwareConnectorEnums.SensorConnectionState getSensorConnectionState() {
            return tracking ? HardwareConnectorEnums.SensorConnectionState.CONNECTED : HardwareConnectorEnums.SensorConnectionState.CONNECTING;
        }

        @Override
        boolean handleEvent(Event event, Object... args) {
            switch (event) {
            default:
                Log.assert_(event);
                return false;

            case disconnect:
                Log.v(TAG(), "handleEvent", event);
                // The channel is released before the state changes, because the states after this
                // one hold no manager.
                releaseAccess();
                setState(new State_Disconnected());
                return true;

            case channel_closed_dead:
            case interrupt:
                Log.w(TAG(), "handleEvent", event);
                releaseAccess();
                setState(new State_Recovering());
                return true;

            case request:
            case discovered:
                return unexpected(event);

            case packet_processed:
                lastPacketTimeMs = TimePeriod.upTimeMs();
                return true;

            case channel_searching_tracking:
            case request_result_ok:
                Log.v(TAG(), "handleEvent", event);
                refreshTrackingStates();
                return true;

            case request_result_failed:
                return ignore(event);

            case poll:
                // Times out when 60000 ms pass without any packet reaching processPacket. For
                // example, a last packet at uptime 100000 is timed out on the first poll at or
                // after 160000.
                boolean packetTimedOut = TimePeriod.upTimeHasElapsed(lastPacketTimeMs, 60000L);
                boolean connectionBlocked = !isConnectionAllowed();

                if (connectionBlocked || packetTimedOut) {
                    Log.v(TAG(), "handleEvent poll, packet_timeout/interrupted");
                    releaseAccess();
                    setState(new State_Recovering());
                } else {
                    refreshTrackingStates();
                }

                return true;

            case state_exit:
                return true;
            }
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        boolean polls() {
            return true;
        }

        /**
         * tracking changes outside setState, so this reports the change to observers itself and
         * updates the log prefix to "Connected" or "Connecting".
         */
        void refreshTrackingStates() {
            final boolean wasTracking = tracking;
            tracking = isChannelTracking();
            TAG.setPrefix2(toString());

            if (wasTracking != tracking) {
                Log.v(TAG(), "refreshTrackingStates tracking=" + tracking);
                onSensorConnectionStateChanged(getSensorConnectionState());

                // Losing tracking on a device with confirmed pedal monitor support posts an
                // interrupt. The interrupt then releases the channel and sends the device to
                // Recovering, instead of waiting for the channel to resume.
                if (!tracking) {
                    synchronized (mustLock) {
                        if (mustLock.isPedalMonitorSetModeCmdSupported != null) {
                            if (mustLock.isPedalMonitorSetModeCmdSupported) {
                                interrupt("pioneer drop");
                            }
                        }
                    }
                }
            }
        }
    }

    private class State_Requesting extends State {
        @Override
        public String toString() {
            return "Requesting";
        }

        @Override
        HardwareConnectorEnums.SensorConnectionState getSensorConnectionState() {
            return HardwareConnectorEnums.SensorConnectionState.CONNECTING;
        }

        /**
         * Waits for the access result posted by requestAccess. The manager is set before that
         * result is posted, so Requested starts with it in place.
         */
        @Override
        boolean handleEvent(Event event, Object... args) {
            switch (event) {
            default:
                Log.assert_(event);
                return false;

            case state_exit:
            case interrupt:
                return true;

            case request:
            case packet_processed:
            case channel_closed_dead:
                return unexpected(event);

            case request_result_ok:
                Log.v(TAG(), "handleEvent", event);
                setState(new State_Requested());
                return true;

            case discovered:
            case channel_searching_tracking:
                return ignore(event);

            case poll:
                long pollCount = (Long) args[0];

                // Without a result after more than 60 polls, the device moves to Recovering, and
                // logs a progress line every 5th poll before that.
                if (pollCount > 60) {
                    Log.e(TAG(), "handleEvent", event, "timeout");
                    setState(new State_Recovering());
                } else if ((pollCount % 5) == 0) {
                    Log.v(TAG(), "handleEvent", event, "still", toString());
                }
                return true;

            case request_result_failed:
                Log.e(TAG(), "handleEvent", event);
                return setState(new State_Recovering());

            case disconnect:
                Log.v(TAG(), "handleEvent", event);
                setState(new State_Disconnected());
                return true;
            }
        }

        @Override
        boolean hasWakeLock() {
            return true;
        }

        @Override
        boolean polls() {
            return true;
        }
    }

    private class State_Ready extends State {

        @Override
        public String toString() {
            return "Ready";
        }

        @Override
        HardwareConnectorEnums.SensorConnectionState getSensorConnectionState() {
            return HardwareConnectorEnums.SensorConnectionState.DISCONNECTED;
        }

        /**
         * Starting state: only Event.request, posted by init, moves it on. It goes to Discovering
         * when no blocker is active and to Recovering otherwise.
         */
        @Override
        boolean handleEvent(Event event, Object... args) {
            switch (event) {
            default:
                Log.assert_(event);
                return false;

            case packet_processed:
            case channel_closed_dead:
            case channel_searching_tracking:
            case disconnect:
            case poll:
            case request_result_failed:
            case discovered:
                return unexpected(event);

            case request:
                Log.v(TAG(), "handleEvent", event);
                return isConnectionAllowed() ? gotoDiscovering() : setState(new State_Recovering());

            case request_result_ok:
                Log.e(TAG(), "handleEvent", event, "unexpected");
                releaseAccess();
                return false;

            case state_exit:
            case interrupt:
                return true;
            }
        }

        @Override
        boolean hasWakeLock() {
            return false;
        }

        @Override
        boolean polls() {
            return false;
        }
    }
}
