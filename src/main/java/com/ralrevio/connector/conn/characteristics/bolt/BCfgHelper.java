/*
 * Connects a device configuration characteristic to a native configuration processor, so that app
 * code can read, change and observe device preferences. Reads come from the processor's live
 * prefs. Writes go into the processor's pending prefs, or are sent as a multi-part prefs blob over
 * the characteristic. Native events arrive through onCruxEvent and incoming characteristic packets
 * arrive through processPacket. Both are turned into listener callbacks, which are mostly posted
 * to mCallbackHandler, and the same path schedules the processor's doWork and loads map packs on a
 * background task. State shared across threads, namely the per-blob receivers and the single
 * running map-pack task, is only touched while holding the monitor of the lock object.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import android.util.SparseArray;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BRouteInfo;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.StdBlobReceiver;
import com.ralrevio.connector.packets.bolt.blob.StdBlobResult;
import com.ralrevio.connector.packets.bolt.cfg.BBoltCfgPacket;
import com.ralrevio.connector.packets.bolt.cfg.BCompCfgPacket;
import com.ralrevio.connector.packets.bolt.cfg.BSensorCfgPacket;
import com.ralrevio.connector.packets.bolt.cfg.BWakeupHintCodec;
import com.ralrevio.connector.packets.bolt.cfg.CruxBoltPrefsCodec;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPrefsUtils;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCfgBolt_;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCfgComp_;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltCfg;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltCfgPacketSelectPlanRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltCfgPacketSelectRouteRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltCfgPacketSendPlanId;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltCfgPacketSendRouteInfo;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlanProviderType;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltCfgEventAppCfgRcvd;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltCfgEventDoWorkSoon;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltCfgEventFetchVersions;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltCfgEventLoadMapPack;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltCfgEventProfileCfgRcvd;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltCfgEventRspEventReceived;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltCfgEventSensorCfgRcvd;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltCfgEventUserCfgRcvd;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltCfg;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.map.CruxBoltMapPack;
import com.ralrevio.cruxjni.crux.utility.CruxPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.GZIPInputStream;

/**
 * Also acts as the BoltCfg capability, which is registered on connect when the feature check
 * passes.
 */
public class BCfgHelper extends ControlPointHelper implements BoltCfg {

    /**
     * Groups the state that must only be read or written inside synchronized (lock); every shown
     * access to these fields follows that rule.
     */
    private static class MustLock {
        /**
         * Maps a blob ID to the receiver assembling that blob. An entry is added when a part with
         * sequence 0 arrives for an unknown ID, and it is removed in the receiver's onComplete.
         */
        final SparseArray<CruxBoltPrefsReceiverV2> cfgSetReceivers = new SparseArray<>();

        /**
         * Non-null while a map-pack download and load is running. While it is set, further
         * LOAD_MAP_PACK events are dropped rather than queued.
         */
        AsyncTaskV2<Void, Void, Long> mapPackTask;
    }

    private final MustLock lock = new MustLock();

    private final CruxSensor mCruxSensor;

    private final CruxSensorProcessorBoltCfg mProcessor;

    /**
     * Cache filled by getCruxBoltPrefs_V3 once the processor reports a non-zero prefs pointer. It
     * is only assigned there, so once set it stays for the life of the helper.
     */
    private CruxBoltPrefs mCruxBoltPrefs_DoNotUseDirectly;

    /**
     * A copy-on-write set lets the posted runnables iterate while other threads add or remove
     * listeners, without extra locking; each loop sees the set as it was when iteration began.
     */
    private final CopyOnWriteArraySet<BoltCfg.Listener> mListeners = new CopyOnWriteArraySet<>();

    // ///////////////////////////////////////////////////////////////////////////
    //
    // Constructor and related methods
    //
    // ///////////////////////////////////////////////////////////////////////////

    public BCfgHelper(CruxSensor cruxSensor,
            CruxSensorProcessorBoltCfg processor,
            ControlPointHelper.Observer observer) {
        super(observer, BluetoothCharacteristicType.BOLT_CFG, "BCfgHelper");

        mCruxSensor = cruxSensor;
        mProcessor = processor;
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // BoltCfg API
    //
    // ///////////////////////////////////////////////////////////////////////////

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Decodes one cfgType from the app-level prefs block stored under the fixed key 65535.
     * APP_CFG_RCVD notifications report that same key as their profile ID, so a listener can pass
     * it straight back here.
     */
    @Override
    public Object getBoltCfg_V3(int cfgType) {
        CruxBoltPrefs cruxBoltPrefs = getCruxBoltPrefs_V3();
        long appPrefs = cruxBoltPrefs.getAppPrefs(65535);
        return BBoltCfgPacket.decodeFromCruxPrefs(appPrefs, cfgType);
    }

    /**
     * Decodes one cfgType from the user prefs block of the current prefs; sendSetCompCfg_V3 writes
     * the matching block in the pending prefs.
     */
    @Override
    public Object getCompCfg_V3(int cfgType) {
        CruxBoltPrefs cruxBoltPrefs = getCruxBoltPrefs_V3();
        long userPrefs = cruxBoltPrefs.getUserPrefs();
        return BCompCfgPacket.decodeFromCruxPrefs(userPrefs, cfgType);
    }

    /**
     * Returns a wrapper of the processor's prefs once getPrefs reports a non-zero pointer, and
     * caches that wrapper on first success. Until then each call builds and returns a new,
     * uncached wrapper from createWrapper, so two calls can return different objects, and anything
     * written to those wrappers is not kept here.
     */
    @Override
    public CruxBoltPrefs getCruxBoltPrefs_V3() {
        if (mCruxBoltPrefs_DoNotUseDirectly == null) {
            long cpp = getProcessor().getPrefs();
            if (cpp != 0) {
                // Wraps the processor's own pointer instead of building a new prefs object, so
                // reads through the cached wrapper reflect whatever the processor currently holds.
                mCruxBoltPrefs_DoNotUseDirectly = CruxBoltPrefs.createWrapperFromBorrowedInstance(cpp);
            }
        }

        if (mCruxBoltPrefs_DoNotUseDirectly != null) {
            return mCruxBoltPrefs_DoNotUseDirectly;
        }

        return CruxBoltPrefs.createWrapper();
    }

    @Override
    public CruxSensor getCruxSensor() {
        return mCruxSensor;
    }

    @Override
    public long getPendingCruxBoltPrefs_V3() {
        // The native pointer to the pending prefs. Each send*Cfg_V3 method treats 0 as having
        // nothing to write into and returns after logging.
        return getProcessor().getPending();
    }

    @Override
    public CruxSensorProcessorBoltCfg getProcessor() {
        return mProcessor;
    }

    /**
     * Dispatches native processor events. Events that carry a response packet go to onCruxPacket,
     * config-received events become listener notifications, DO_WORK_SOON schedules the processor's
     * doWork, and the remaining events are passed to handle_* methods, which check their own event
     * pointer.
     */
    @Override
    public void onCruxEvent(int eventCategory, int event, Object eventObject) {
        // Only BOLT_CFG is handled. Other categories and unlisted event codes are ignored.
        switch (eventCategory) {
            case CruxSensorEvent.BOLT_CFG:
                switch (event) {
                    // Events RSP_EVENT_RECEIVED to DO_WORK_SOON carry a native event pointer; a
                    // zero pointer is logged and the event dropped.
                    case CruxSensorProcessorBoltCfg.CruxSensorBoltCfgEventType.RSP_EVENT_RECEIVED: {
                        long eventCPtr = Convert.objectToLongPtr(eventObject);
                        if (eventCPtr == 0) {
                            Log.e(TAG, "onCruxEvent no eventCPtr", event);
                            return;
                        }

                        // The packet type selects the handler in onCruxPacket; the packet pointer
                        // is what that handler reads its fields from.
                        int packetType = CruxSensorBoltCfgEventRspEventReceived
                                .get_packet_type(eventCPtr);

                        long packetCPtr = CruxSensorBoltCfgEventRspEventReceived
                                .get_packet(eventCPtr);
                        // A valid event can still carry no packet; such events are logged and
                        // dropped before any handler runs.
                        if (packetCPtr == 0) {
                            Log.e(TAG, "onCruxEvent RSP_EVENT no packetCPtr");
                            return;
                        }

                        onCruxPacket(packetType, packetCPtr);
                        break;
                    }
                    case CruxSensorProcessorBoltCfg.CruxSensorBoltCfgEventType.USER_CFG_RCVD: {
                        long eventCPtr = Convert.objectToLongPtr(eventObject);
                        if (eventCPtr == 0) {
                            Log.e(TAG, "onCruxEvent no eventCPtr", event);
                            return;
                        }

                        // Only the config type is reported; listeners read the new value back
                        // through getCompCfg_V3.
                        int cfgType = CruxSensorBoltCfgEventUserCfgRcvd.get_cfg_type(eventCPtr);
                        notifyCompCfg_V3(cfgType);
                        break;
                    }
                    case CruxSensorProcessorBoltCfg.CruxSensorBoltCfgEventType.APP_CFG_RCVD: {
                        long eventCPtr = Convert.objectToLongPtr(eventObject);
                        if (eventCPtr == 0) {
                            Log.e(TAG, "onCruxEvent no eventCPtr", event);
                            return;
                        }

                        int cfgType = CruxSensorBoltCfgEventAppCfgRcvd.get_cfg_type(eventCPtr);
                        // App-level config has no profile of its own, so it is reported under
                        // 65535, the same key getBoltCfg_V3 reads from.
                        notifyBoltCfg_V3(65535, cfgType);
                        break;
                    }
                    case CruxSensorProcessorBoltCfg.CruxSensorBoltCfgEventType.PROFILE_CFG_RCVD: {
                        long eventCPtr = Convert.objectToLongPtr(eventObject);
                        if (eventCPtr == 0) {
                            Log.e(TAG, "onCruxEvent no eventCPtr", event);
                            return;
                        }

                        // Profile events report the actual profile ID, which listeners get
                        // alongside the config type.
                        int profileId = CruxSensorBoltCfgEventProfileCfgRcvd
                                .get_profile_id(eventCPtr);

                        int cfgType = CruxSensorBoltCfgEventProfileCfgRcvd.get_cfg_type(eventCPtr);
                        notifyBoltCfg_V3(profileId, cfgType);
                        break;
                    }
                    case CruxSensorProcessorBoltCfg.CruxSensorBoltCfgEventType.SENSOR_CFG_RCVD: {
                        long eventCPtr = Convert.objectToLongPtr(eventObject);
                        if (eventCPtr == 0) {
                            Log.e(TAG, "onCruxEvent no eventCPtr", event);
                            return;
                        }

                        // Sensor events report the sensor ID together with the config type that
                        // changed.
                        int sensorId = CruxSensorBoltCfgEventSensorCfgRcvd.get_sensor_id(eventCPtr);

                        int cfgType = CruxSensorBoltCfgEventSensorCfgRcvd.get_cfg_type(eventCPtr);
                        notifySensorCfg_V3(sensorId, cfgType);
                        break;
                    }
                    case CruxSensorProcessorBoltCfg.CruxSensorBoltCfgEventType.DO_WORK_SOON: {
                        long eventCPtr = Convert.objectToLongPtr(eventObject);
                        if (eventCPtr == 0) {
                            Log.e(TAG, "onCruxEvent no eventCPtr", event);
                            return;
                        }

                        // The processor supplies the delay in milliseconds. When it elapses,
                        // mDoWorkRunnable calls doWork with the uptime at that moment.
                        int delayMs = CruxSensorBoltCfgEventDoWorkSoon.get_delay_ms(eventCPtr);
                        mDoWorkHandler.resetAndPostDelayed(mDoWorkRunnable, delayMs);
                        break;
                    }
                    case CruxSensorProcessorBoltCfg.CruxSensorBoltCfgEventType.MAP_PACK_CHANGED: {
                        handle_MAP_PACK_CHANGED();
                        break;
                    }
                    case CruxSensorProcessorBoltCfg.CruxSensorBoltCfgEventType.LOAD_MAP_PACK: {
                        handle_LOAD_MAP_PACK(eventObject);
                        break;
                    }
                    case CruxSensorProcessorBoltCfg.CruxSensorBoltCfgEventType.FETCH_VERSIONS: {
                        handle_FETCH_VERSIONS(eventObject);
                        break;
                    }
                    case CruxSensorProcessorBoltCfg.CruxSensorBoltCfgEventType.FWU_STATUS_CHANGED: {
                        handle_FWU_STATUS_CHANGED();
                        break;
                    }
                    case CruxSensorProcessorBoltCfg.CruxSensorBoltCfgEventType.SELECT_ROUTE_COMPLETE: {
                        handle_SELECT_ROUTE_COMPLETE(eventObject);
                        break;
                    }
                    case CruxSensorProcessorBoltCfg.CruxSensorBoltCfgEventType.SELECT_PLAN_COMPLETE: {
                        handle_SELECT_PLAN_COMPLETE(eventObject);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Handles packets decoded from the characteristic. Prefs blob parts go to a per-blob receiver,
     * and remote plan and route sync requests become listener notifications. Other packet types
     * fall through the switch and are ignored.
     */
    @Override
    public void processPacket(Packet packet) {
        final int packetType = packet.getPacketType();
        switch (packetType) {
            case Packet.PacketType.CruxBoltPrefsPacket: {
                if (packet instanceof CruxBoltPrefsCodec.BlobPart) {
                    final CruxBoltPrefsCodec.BlobPart part = (CruxBoltPrefsCodec.BlobPart) packet;
                    // The lookup and the insert happen under one lock, so two parts of the same
                    // new blob cannot each create a receiver.
                    synchronized (lock) {
                        // Parts without a blob ID cannot be matched to a transfer and are dropped.
                        final Integer blobId = part.getBlobId();
                        if (blobId == null) {
                            Log.e(TAG, "processPacket", packetType, "missing blob ID");
                            return;
                        }

                        final CruxBoltPrefsReceiverV2 receiver;
                        receiver = lock.cfgSetReceivers.get(blobId);

                        // A receiver already exists, so this part continues a transfer that is in
                        // progress.
                        if (receiver != null) {
                            receiver.addPacket(part);
                        } else {
                            int seq = part.getSequence();
                            // Only a part with sequence 0 may open a transfer. For example, parts
                            // 0, 1 and 2 of blob 7: part 0 creates and stores receiver 7, and
                            // parts 1 and 2 are added to it. A part 3 arriving after the receiver
                            // completed and was removed is logged and dropped.
                            if (seq == 0) {
                                CruxBoltPrefsReceiverV2 newR = new CruxBoltPrefsReceiverV2(blobId);
                                lock.cfgSetReceivers.put(blobId, newR);
                                newR.addPacket(part);
                            } else {
                                Log.e(TAG, "processPacket", packetType,
                                        "new blob transfers must start with seq 0", seq);
                            }
                        }
                    }
                } else if (packet instanceof CruxBoltPrefsCodec.BlobRsp) {
                    // blob responses need no handling
                }
                break;
            }
            case Packet.PacketType.BPlanSyncRemoteReq: {
                notifyPlanSyncRemoteRequest_V2();
                break;
            }
            case Packet.PacketType.BRouteSyncRemoteReq: {
                notifyRouteSyncRemoteRequest_V2();
                break;
            }
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Writes into the pending prefs rather than straight to the device; the value is encoded into
     * the app prefs block registered for profileId.
     */
    @Override
    public void sendSetBoltCfg_V3(int profileId, int cfgType, Object cfg) {
        // Config types BOLT_BATTERY, PAGE_DEFN and BOLT_BATTERY_STATUS are never written to the
        // pending prefs; the call is logged and ignored.
        if (cfgType == CruxBoltCfgBolt_.CruxBoltCfgBolt.BOLT_BATTERY) {
            Log.v(TAG, "sendSetBoltCfg_V3 ignoring (send not allowed)",
                    CruxBoltCfgBolt_.CruxBoltCfgBolt.toString(cfgType));
            return;
        }

        if (cfgType == CruxBoltCfgBolt_.CruxBoltCfgBolt.PAGE_DEFN
                || cfgType == CruxBoltCfgBolt_.CruxBoltCfgBolt.BOLT_BATTERY_STATUS) {
            Log.v(TAG, "sendSetBoltCfg_V3 ignoring (send not allowed)",
                    CruxBoltCfgBolt_.CruxBoltCfgBolt.toString(cfgType));
            return;
        }

        // A zero pointer means the processor has no pending prefs to write into, so the value is
        // discarded after logging.
        long cruxBoltPrefs = getPendingCruxBoltPrefs_V3();
        if (cruxBoltPrefs == 0) {
            Log.e(TAG, "sendSetBoltCfg_V3 no cruxBoltPrefs");
            return;
        }
        // Returns the pending app prefs block for this profile ID; 0 stops the write.
        long appPrefs = CruxBoltPrefs.register_app_prefs(cruxBoltPrefs, profileId);
        if (appPrefs == 0) {
            Log.e(TAG, "sendSetBoltCfg_V3 no appPrefs");
            return;
        }
        BBoltCfgPacket.encodeToCruxPrefs(appPrefs, cfgType, cfg);
    }

    /**
     * Writes one component config into the pending user prefs, and optionally records when it was
     * last changed.
     */
    @Override
    public void sendSetCompCfg_V3(int cfgType, Object cfg, TimeInstant updateTime) {
        long cruxBoltPrefs = getPendingCruxBoltPrefs_V3();
        if (cruxBoltPrefs == 0) {
            Log.e(TAG, "sendSetCompCfg_V3 no cruxBoltPrefs");
            return;
        }
        // Returns the pending user prefs block; 0 stops the write before anything is encoded.
        long userPrefs = CruxBoltPrefs.register_user_prefs(cruxBoltPrefs);
        if (userPrefs == 0) {
            Log.e(TAG, "sendSetCompCfg_V3 no userPrefs");
            return;
        }
        BCompCfgPacket.encodeToCruxPrefs(userPrefs, cfgType, cfg);

        // A null updateTime leaves any stored update time for this cfgType unchanged. Otherwise
        // the time is stored in seconds as an int.
        if (updateTime != null) {
            CruxPrefs.put_update_time(userPrefs, cfgType, (int) updateTime.asSec());
        }
    }

    /**
     * Splits the prefs into blob parts no larger than the characteristic's maximum packet size and
     * writes every part in order. It returns true only if every write succeeded; a failed part
     * does not stop the remaining parts from being sent. The string argument is used only in the
     * log.
     */
    @Override
    public boolean sendSetCruxBoltPrefs_V2(int requestId, CruxBoltPrefs cruxBoltPrefs,
            String string) {
        Log.v(TAG, "sendSetCruxBoltPrefs_V2 reqId=" + requestId, "[" + string + "]");

        final int maxPacketSize = getMaxPacketSize();
        Array packets = CruxBoltPrefsCodec.encodeCruxBoltPrefsParts(requestId, cruxBoltPrefs,
                maxPacketSize);

        // Encoding failure means no part is written and the call reports false.
        if (packets == null) {
            Log.e(TAG, "sendSetCruxBoltPrefs_V2 encodeCruxBoltPrefsParts FAILED");
            return false;
        }

        final int nPackets = packets.size();
        boolean allSucceeded = true;

        int totalSize = 0;
        for (int i = 0; i < nPackets; i++) {
            final byte[] packetToSend = (byte[]) packets.get(i);
            final int packetSize = packetToSend.length;
            totalSize += packetSize;
            // Each part gets its own write ID, 100 * requestId + i; for example, request 3 gives
            // IDs 300, 301 and 302 for three parts. The &= keeps earlier failures while the loop
            // still runs to the end.
            allSucceeded &= executeWriteCommand(packetToSend, Packet.PacketType.CruxBoltPrefsPacket, 100 * requestId + i).success();
        }
        // Logs the total byte count summed over all parts, for example three parts of 20, 20 and 7
        // bytes give 47.
        Log.v(TAG, "sendSetCruxBoltPrefs_V2", totalSize, "bytes over", nPackets, "packets");
        return allSucceeded;
    }

    /**
     * Same pending-prefs pattern as the other setters, using the sensor prefs block registered for
     * sensorId.
     */
    @Override
    public void sendSetSensorCfg_V3(int sensorId, int cfgType, Object cfg) {
        long cruxBoltPrefs = getPendingCruxBoltPrefs_V3();
        if (cruxBoltPrefs == 0) {
            Log.e(TAG, "sendSetSensorCfg_V3 no cruxBoltPrefs");
            return;
        }
        // Returns the pending sensor block for this ID; 0 stops the write.
        long sensorPrefs = CruxBoltPrefs.register_sensor_prefs(cruxBoltPrefs, sensorId);
        if (sensorPrefs == 0) {
            Log.e(TAG, "sendSetSensorCfg_V3 no sensorPrefs");
            return;
        }
        BSensorCfgPacket.encodeToCruxPrefs(sensorPrefs, cfgType, cfg);
    }

    /**
     * Sends a single encoded wakeup hint request and returns whether that one write succeeded.
     */
    @Override
    public boolean sendWakeupHint_V2() {
        Log.v(TAG, "sendWakeupHint_V2");
        return executeWriteCommand(BWakeupHintCodec.encodeReq(), Packet.PacketType.BWakeupHint).success();
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // Protected - overrides
    //
    // ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void clearListeners() {
        // Posted runnables iterate the set when they run, so after this call they reach no
        // listener.
        mListeners.clear();
    }

    /**
     * The BoltCfg capability is registered only when feature check 16 passes; otherwise the
     * connect is only logged.
     */
    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();

        if (Features.isEnabled(16)) {
            registerCapability(Capability.CapabilityType.BoltCfg);
        } else {
            Log.v(TAG, "onDeviceConnected Feature DEVICE_ELEMNT not enabled");
        }
    }

    /**
     * Resets the same handler that DO_WORK_SOON posts to, so scheduling after a disconnect starts
     * fresh.
     */
    @Override
    protected void onDeviceNotConnected() {
        super.onDeviceNotConnected();
        mDoWorkHandler.reset();
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // Private - misc
    //
    // ///////////////////////////////////////////////////////////////////////////

    private boolean downloadMapPack(String urlStr, File outFile,
            boolean isCompressed) {
        Log.v(TAG, "[MAP] downloadMapPack url=" + urlStr);
        Log.v(TAG, "[MAP] downloadMapPack file=" + outFile);

        ThreadChecker.assertWorker();

        File outFileTmp = new File(outFile.getPath() + ".tmp");

        HttpURLConnection urlConnection = null;
        OutputStream outputStream = null;

        try {
            URL url = new URL(urlStr);
            urlConnection = HttpURLConnectionFactory.create(url);
            urlConnection.connect();

            int rspCode = urlConnection.getResponseCode();
            // Any status other than 200 is turned into an IOException, which the catch below turns
            // into a false result.
            if (rspCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("[MAP] downloadMapPack bad httpRspCode=" + rspCode);
            }

            InputStream inputStream;
            // GZIPInputStream reads the gzip header in its constructor, so a body that is not gzip
            // throws here and the method returns false.
            if (isCompressed) {
                inputStream = new GZIPInputStream(urlConnection.getInputStream());
            } else {
                inputStream = urlConnection.getInputStream();
            }
            if (inputStream == null) {
                throw new IOException("[MAP] downloadMapPack no inputStream");
            }

            // The temp file's directory may not exist yet, so it is created before the output
            // stream is opened.
            String parentPath = outFileTmp.getParent();
            if (parentPath == null) {
                throw new IOException("[MAP] downloadMapPack no parentPath");
            }
            File tmpParent = new File(parentPath);
            if (!tmpParent.exists()) {
                // A mkdirs failure is only logged; opening the output stream below then fails and
                // is caught as an exception.
                if (!tmpParent.mkdirs()) {
                    Log.e(TAG, "[MAP] downloadMapPack mkdirs() FAILED", tmpParent);
                }
            }

            outputStream = new FileOutputStream(outFileTmp);

            // Download the file
            byte data[] = new byte[1024];
            int count;
            // Copies 1024-byte chunks until read returns -1 at the end of the stream.
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }
        } catch (final Exception e) {
            Log.e(TAG, "[MAP] downloadMapPack Exception", urlStr, e);
            e.printStackTrace();
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "[MAP] downloadMapPack Exception (close)", urlStr, e);
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Replace the target file with the downloaded temp file
        if (outFile.exists() && !outFile.delete()) {
            Log.w(TAG, "[MAP] downloadMapPack delete FAILED", ToString.path(outFile));
        }
        // The temp file becomes the target only here, after the download completed.
        FileHelper.Result result = FileHelper.move(outFileTmp, outFile);
        if (!result.success()) {
            Log.e(TAG, "[MAP] downloadMapPack move FAILED", result, ToString.path(outFile));
            return false;
        }
        Log.v(TAG, "[MAP] downloadMapPack OK");
        return true;
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // Private - handlers for events from Crux
    //
    // ///////////////////////////////////////////////////////////////////////////

    private void handle_FETCH_VERSIONS(Object eventObject) {
        long eventCPtr = Convert.objectToLongPtr(eventObject);
        if (eventCPtr == 0) {
            Log.e(TAG, "[BCU] handle_FETCH_VERSIONS no eventObject");
            return;
        }
        final String apkUrl = CruxSensorBoltCfgEventFetchVersions.get_apk_url(eventCPtr);
        final String romUrl = CruxSensorBoltCfgEventFetchVersions.get_rom_url(eventCPtr);
        final String romContent = CruxSensorBoltCfgEventFetchVersions.get_rom_content(eventCPtr);

        // With no listeners, nothing is posted; the other notify and handle methods follow the
        // same rule.
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onFetchVersions(apkUrl, romUrl, romContent);
                }
            }
        });
    }

    private void handle_FWU_STATUS_CHANGED() {
        Log.v(TAG, "[BCU] handle_FWU_STATUS_CHANGED");
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onFwuStatusChanged();
                }
            }
        });
    }

    /**
     * Allows only one map-pack task at a time. The background part downloads to the event's path
     * unless a file is already there, trying a compressed download first and then a plain download
     * of the same URL if no file exists yet. It then loads the file into a new native map pack,
     * and onComplete hands the resulting pointer to the processor.
     */
    private void handle_LOAD_MAP_PACK(Object eventObject) {
        long eventCPtr = Convert.objectToLongPtr(eventObject);
        if (eventCPtr == 0) {
            Log.e(TAG, "[MAP] handle_LOAD_MAP_PACK no eventObject");
            return;
        }

        // The URL is the download source, and the path is both the cache location and the file
        // that is loaded.
        final String url = CruxSensorBoltCfgEventLoadMapPack.get_url(eventCPtr);
        final String path = CruxSensorBoltCfgEventLoadMapPack.get_path(eventCPtr);

        // Checking and setting mapPackTask under the lock makes the check and the start atomic
        // with respect to other LOAD_MAP_PACK events.
        synchronized (lock) {
            if (lock.mapPackTask != null) {
                Log.v(TAG, "[MAP] handle_LOAD_MAP_PACK task exists");
                return;
            }

            lock.mapPackTask = new AsyncTaskV2<Void, Void, Long>(TAG.tag,
                    "handle_LOAD_MAP_PACK") {
                @Override
                public Long onBackground(Void... params) {
                    final File mapPackFile = new File(path);

                    // zip
                    {
                        // An existing file at the path skips the network and is loaded as it is.
                        if (!mapPackFile.isFile()) {
                            Log.v(BCfgHelper.this.TAG, "[MAP] handle_LOAD_MAP_PACK downloading (zip)", url);
                            long start = TimePeriod.upTimeMs();
                            downloadMapPack(url, mapPackFile, true);
                            Log.v(BCfgHelper.this.TAG, "[MAP] handle_LOAD_MAP_PACK download (zip) took",
                                    TimePeriod.upTimeElapsed(start), "ms");
                        } else {
                            Log.v(BCfgHelper.this.TAG, "[MAP] handle_LOAD_MAP_PACK (zip) already downloaded", url);
                        }
                    }

                    // json
                    {
                        // Runs the uncompressed download only when the compressed attempt left no
                        // file, for example after a gzip header error.
                        if (!mapPackFile.isFile()) {
                            Log.v(BCfgHelper.this.TAG, "[MAP] handle_LOAD_MAP_PACK downloading (json)", url);
                            long start = TimePeriod.upTimeMs();
                            downloadMapPack(url, mapPackFile, false);
                            Log.v(BCfgHelper.this.TAG, "[MAP] handle_LOAD_MAP_PACK download (json) took",
                                    TimePeriod.upTimeElapsed(start), "ms");
                        } else {
                            Log.v(BCfgHelper.this.TAG, "[MAP] handle_LOAD_MAP_PACK (json) already downloaded", url);
                        }
                    }

                    // If both attempts left no file, the result is 0, which onComplete passes to
                    // setMapPack.
                    if (!mapPackFile.isFile()) {
                        Log.e(BCfgHelper.this.TAG, "[MAP] handle_LOAD_MAP_PACK download FAILED");
                        return 0L;
                    }

                    Log.v(BCfgHelper.this.TAG, "[MAP] handle_LOAD_MAP_PACK loading", ToString.path(mapPackFile));
                    long start = TimePeriod.upTimeMs();
                    // The new map pack pointer is returned as the task result and handed to the
                    // processor in onComplete.
                    long cruxBoltMapPack = CruxBoltMapPack.create();
                    CruxBoltMapPack.load(cruxBoltMapPack, mapPackFile.getPath());
                    Log.v(BCfgHelper.this.TAG, "[MAP] handle_LOAD_MAP_PACK load took",
                            TimePeriod.upTimeElapsed(start), "ms");
                    return cruxBoltMapPack;
                }

                @Override
                public void onComplete(Long cruxBoltMapPack, boolean isCancelled) {
                    // A null result is mapped to 0, the same value used when the download failed.
                    mProcessor.setMapPack(cruxBoltMapPack != null ? cruxBoltMapPack : 0);
                    // Clearing the field under the lock lets the next LOAD_MAP_PACK event start a
                    // new task.
                    synchronized (lock) {
                        lock.mapPackTask = null;
                    }
                }
            };
            // Started while the lock is still held, so the field is already non-null before any
            // other event can check it.
            lock.mapPackTask.start();
        }
    }

    private void handle_MAP_PACK_CHANGED() {
        Log.v(TAG, "[MAP] handle_MAP_PACK_CHANGED");
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onMapPackChanged();
                }
            }
        });
    }

    /**
     * Reads the request ID and result code from the select-plan response and forwards both to
     * listeners on mCallbackHandler.
     */
    private void handle_SELECT_PLAN_COMPLETE(Object eventObject) {
        long eventCPtr = Convert.objectToLongPtr(eventObject);
        if (eventCPtr == 0) {
            Log.e(TAG, "handle_SELECT_PLAN_COMPLETE no eventCPtr");
            return;
        }

        final int requestId = CruxCodecBtleBoltCfgPacketSelectPlanRsp.get_req_id(eventCPtr);
        final int result = CruxCodecBtleBoltCfgPacketSelectPlanRsp.get_result_code(eventCPtr);

        Log.v(TAG, "handle_SELECT_PLAN_COMPLETE reqId=" + requestId,
                CruxBoltPlan.CruxBoltPlanSelectPlanResult.toString(result));

        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSelectPlanComplete(requestId, result);
                }
            }
        });
    }

    /**
     * Same flow as handle_SELECT_PLAN_COMPLETE, using the select-route response fields.
     */
    private void handle_SELECT_ROUTE_COMPLETE(Object eventObject) {
        long eventCPtr = Convert.objectToLongPtr(eventObject);
        if (eventCPtr == 0) {
            Log.e(TAG, "handle_SELECT_ROUTE_COMPLETE no eventCPtr");
            return;
        }

        final int requestId = CruxCodecBtleBoltCfgPacketSelectRouteRsp.get_req_id(eventCPtr);
        final int result = CruxCodecBtleBoltCfgPacketSelectRouteRsp.get_result_code(eventCPtr);

        Log.v(TAG, "handle_SELECT_ROUTE_COMPLETE reqId=" + requestId,
                CruxBoltRoute.CruxBoltRouteSelectRouteResult.toString(result));

        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSelectRouteComplete(requestId, result);
                }
            }
        });
    }

    /**
     * Reached from onCruxPacket with a packet pointer already checked to be non-zero. It builds
     * the plan ID from the provider fields and reports it with the request ID.
     */
    private void handle_SEND_PLAN_ID(long packet) {
        final int requestId = CruxCodecBtleBoltCfgPacketSendPlanId.get_req_id(packet);
        final int providerType = CruxCodecBtleBoltCfgPacketSendPlanId.get_provider_type(packet);
        final String providerId = CruxCodecBtleBoltCfgPacketSendPlanId.get_provider_id(packet);
        final int fitnessAppId = CruxCodecBtleBoltCfgPacketSendPlanId.get_fitness_app_id(packet);

        // provider type UNKNOWN means no plan selected
        final CruxPlanId planId;
        if (providerType != CruxBoltPlanProviderType.UNKNOWN) {
            planId = new CruxPlanId(providerType, providerId, fitnessAppId);
        } else {
            planId = null;
        }
        Log.v(TAG, "handle_SEND_PLAN_ID reqId=" + requestId, planId);

        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSelectedPlanChanged(requestId, planId);
                }
            }
        });
    }

    /**
     * Wraps the packet pointer as a CruxBoltPrefs and delivers it with the request ID the prefs
     * themselves report, through the direct, unposted V3 path.
     */
    private void handle_SEND_PREFS(long packet) {
        CruxBoltPrefs cruxBoltPrefs = CruxBoltPrefs.createWrapperFromBorrowedInstance(packet);
        notifyCruxBoltPrefs_V3(cruxBoltPrefs.getReqId(), cruxBoltPrefs);
    }

    /**
     * Collects the route type and provider fields into a BRouteInfo and reports it with the
     * request ID.
     */
    private void handle_SEND_ROUTE_INFO(long packet) {
        final int requestId = CruxCodecBtleBoltCfgPacketSendRouteInfo.get_req_id(packet);
        final int type = CruxCodecBtleBoltCfgPacketSendRouteInfo.get_route_type(packet);
        final int providerType = CruxCodecBtleBoltCfgPacketSendRouteInfo.get_provider_type(packet);
        final String providerId = CruxCodecBtleBoltCfgPacketSendRouteInfo.get_provider_id(packet);
        final int fitnessAppId = CruxCodecBtleBoltCfgPacketSendRouteInfo.get_fitness_app_id(packet);

        final BRouteInfo routeInfo = new BRouteInfo(type, providerType, providerId, fitnessAppId);
        Log.v(TAG, "handle_SEND_ROUTE_INFO reqId=" + requestId, routeInfo);

        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSelectedRouteChanged(requestId, routeInfo);
                }
            }
        });
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // Private - helpers to notify listeners
    //
    // ///////////////////////////////////////////////////////////////////////////

    private void notifyBoltCfg_V3(int profileId, int cfgType) {
        Log.v(TAG, "notifyBoltCfg_V3", profileId, cfgType);
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onBoltCfg_V3(profileId, cfgType);
                }
            }
        });
    }

    private void notifyCompCfg_V3(int cfgType) {
        Log.v(TAG, "notifyCompCfg_V3", CruxBoltCfgComp_.CruxBoltCfgComp.toString(cfgType));
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onCompCfg_V3(cfgType);
                }
            }
        });
    }

    /**
     * Called from CruxBoltPrefsReceiverV2.onBlob with the blob's sequence number as type, and with
     * the prefs decoded from that blob.
     */
    private void notifyCruxBoltPrefs_V2(int type, CruxBoltPrefs cruxBoltPrefs) {
        Log.v(TAG, "notifyCruxBoltPrefs reqId=" + type);
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onCruxBoltPrefs_V2(type, cruxBoltPrefs);
                }
            }
        });
    }

    /**
     * Unlike the other helpers, this calls listeners on the caller's thread with no post; an empty
     * set simply makes the loop do nothing.
     */
    private void notifyCruxBoltPrefs_V3(int type, CruxBoltPrefs cruxBoltPrefs) {
        Log.v(TAG, "notifyCruxBoltPrefs reqId=" + type);
        for (Listener listener : mListeners) {
            listener.onCruxBoltPrefs_V3(type, cruxBoltPrefs);
        }
    }

    /**
     * Triggered by an incoming BPlanSyncRemoteReq packet in processPacket.
     */
    private void notifyPlanSyncRemoteRequest_V2() {
        Log.v(TAG, "notifyPlanSyncRemoteRequest_V2");
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onPlanSyncRemoteRequest_V2();
                }
            }
        });
    }

    /**
     * Triggered by an incoming BRouteSyncRemoteReq packet in processPacket.
     */
    private void notifyRouteSyncRemoteRequest_V2() {
        Log.v(TAG, "notifyRouteSyncRemoteRequest_V2");
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onRouteSyncRemoteRequest_V2();
                }
            }
        });
    }

    /**
     * Reports which sensor's config changed; listeners read the new value from the prefs
     * themselves.
     */
    private void notifySensorCfg_V3(int sensorId, int cfgType) {
        Log.v(TAG, "notifySensorCfg_V3", sensorId, cfgType);
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSensorCfg_V3(sensorId, cfgType);
                }
            }
        });
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // Private - packet handlers
    //
    // ///////////////////////////////////////////////////////////////////////////

    private void onCruxPacket(int packetType, long packetCptr) {
        switch (packetType) {
            case CruxCodecBtleBoltCfg.CruxCodecBtleBoltCfgPacketType.SEND_PREFS: {
                handle_SEND_PREFS(packetCptr);
                break;
            }
            case CruxCodecBtleBoltCfg.CruxCodecBtleBoltCfgPacketType.SEND_ROUTE_INFO: {
                handle_SEND_ROUTE_INFO(packetCptr);
                break;
            }
            case CruxCodecBtleBoltCfg.CruxCodecBtleBoltCfgPacketType.SEND_PLAN_ID: {
                handle_SEND_PLAN_ID(packetCptr);
                break;
            }
            // These packet types can arrive here but are not acted on beyond the log line.
            case CruxCodecBtleBoltCfg.CruxCodecBtleBoltCfgPacketType.INVALID_OPCODE_RSP:
            case CruxCodecBtleBoltCfg.CruxCodecBtleBoltCfgPacketType.SEND_GET_ALL_BOLT_CFG:
            case CruxCodecBtleBoltCfg.CruxCodecBtleBoltCfgPacketType.SEND_GET_SELECTED_ROUTE:
            case CruxCodecBtleBoltCfg.CruxCodecBtleBoltCfgPacketType.SEND_GET_SELECTED_PLAN:
            case CruxCodecBtleBoltCfg.CruxCodecBtleBoltCfgPacketType.SEND_MAP_ACTION_REQ:
            case CruxCodecBtleBoltCfg.CruxCodecBtleBoltCfgPacketType.SEND_GET_ALL_SENSOR_CFG:
            case CruxCodecBtleBoltCfg.CruxCodecBtleBoltCfgPacketType.SEND_GET_TABLE_REQ:
            case CruxCodecBtleBoltCfg.CruxCodecBtleBoltCfgPacketType.SEND_GET_PARTITION_INFO_REQ:
            case CruxCodecBtleBoltCfg.CruxCodecBtleBoltCfgPacketType.SEND_UPGRADE_ACTION_REQ:
            case CruxCodecBtleBoltCfg.CruxCodecBtleBoltCfgPacketType.UNKNOWN: {
                Log.v(TAG, "onCruxPacket unexpected packetType=" + packetType);
                return;
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // Private - DoWork handling
    //
    // ///////////////////////////////////////////////////////////////////////////

    private final Handler mDoWorkHandler = Handler.main("BCfgHelper-DoWork");

    /**
     * Runs when the delay from DO_WORK_SOON elapses and hands the processor the current uptime in
     * milliseconds.
     */
    private final Runnable mDoWorkRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "doWork delay elapsed");
            getProcessor().doWork(TimePeriod.upTimeMs());
        }
    };

    // ///////////////////////////////////////////////////////////////////////////
    //
    // CruxBoltPrefsReceiverV2 Inner class
    //
    // ///////////////////////////////////////////////////////////////////////////

    private class CruxBoltPrefsReceiverV2 extends StdBlobReceiver {

        /**
         * This TAG hides the outer class's TAG inside the receiver, and TAG() returns it for the
         * base class's logging.
         */
        static final String TAG = "BCfgHelper-CruxBoltPrefsReceiverV2";

        /**
         * Set to the blob ID under which this receiver is stored in cfgSetReceivers.
         */
        final int requestId;

        public CruxBoltPrefsReceiverV2(int requestId) {
            this.requestId = requestId;
        }

        @Override
        protected String TAG() {
            return TAG;
        }

        /**
         * Decodes the assembled blob into a new prefs wrapper. On failure it returns
         * DECODING_ERROR and notifies no one; on success it notifies listeners through the posted
         * V2 path.
         */
        @Override
        protected StdBlobResult onBlob(int seq, int requestId, IBlob blob) {
            byte[] data = blob.getData();
            CruxBoltPrefs cruxBoltPrefs = CruxBoltPrefs.createWrapper();
            if (!CruxBoltPrefsUtils.decode(cruxBoltPrefs, data)) {
                Log.e(TAG, "onBlob decode FAILED");
                return StdBlobResult.DECODING_ERROR;
            }
            notifyCruxBoltPrefs_V2(seq, cruxBoltPrefs);
            return StdBlobResult.SUCCESS;
        }

        /**
         * After the base class's own completion handling, removes this transfer's entry under the
         * lock, so a later part with sequence 0 for the same ID starts a fresh receiver.
         */
        @Override
        protected void onComplete(int reqId, int seq, StdBlobResult result) {
            super.onComplete(reqId, seq, result);
            synchronized (lock) {
                lock.cfgSetReceivers.remove(reqId);
            }
        }
    }

}
