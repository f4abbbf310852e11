/*
 * Connects the bolt-sensor processor of a crux sensor to BoltSensor listeners. onCruxEvent keeps
 * only bolt-sensor events, and device responses arriving as RSP_EVENT_RECEIVED are sent by packet
 * type to handlers that read fields through the native codec accessors. Handlers copy results into
 * Java values and post one Runnable to mCallbackHandler that calls every registered listener. The
 * latest sensor-manager status is kept under a lock. When neither radio is discovering, unpaired
 * sensors are announced as removed. On connection the capability is registered and all sensor
 * statuses are requested, and angi status lists are written out in parts.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.RequestIdUint8;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.sensors.BAngiStatusListPacket;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatusUtils;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltSensor;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltSensorPacketBroadcastRequestRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltSensorPacketPairForgetRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltSensorPacketSensorManagerStatusRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltSensorPacketStartDiscoveryRsp;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltSensorEventRspEventReceived;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltSensor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class BSensorHelper extends ControlPointHelper implements BoltSensor {

    /**
     * Gives out request ids for sendSetAngiStatuses; each call takes one id and shares it across
     * all of its packet parts through their sequence numbers.
     */
    private final RequestIdUint8 mRequestId = new RequestIdUint8();

    /**
     * A copy-on-write set lets the posted Runnables iterate while other threads add or remove
     * listeners without ConcurrentModificationException; each loop sees the set as it was when the
     * loop began.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Monitor for the sensor-manager status; getSensorManagerStatus and
     * handle_SENSOR_MANAGER_STATUS_RSP both synchronize on this object before touching its field.
     */
    private final MustLock lock = new MustLock();

    private final CruxSensorProcessorBoltSensor mProcessor;

    /**
     * Holder whose only field is guarded by synchronizing on the holder itself; status stays null
     * until the first sensor-manager status response has been decoded.
     */
    private static class MustLock {
        BSensorManagerStatus status = null;
    }

    /**
     * Passes the fwuManager observer, the BOLT_SENSOR characteristic type, the crux sensor and the
     * name "BSensorHelper" to ControlPointHelper, and keeps the processor for status reads and
     * requests.
     */
    public BSensorHelper(CruxSensor cruxSensor,
                         CruxSensorProcessorBoltSensor processor,
                         BFileHelper.Observer fwuManager) {
        super(fwuManager, BluetoothCharacteristicType.BOLT_SENSOR,
                cruxSensor, "BSensorHelper");
        mProcessor = processor;
    }

    //
    // BoltSensor
    //

    @Override
    public void addListener(Listener listener) {
        // Adding a listener that is already registered has no effect, because the set holds one
        // copy of each.
        mListeners.add(listener);
    }

    @Override
    public CruxSensorProcessorBoltSensor getProcessor() {
        return mProcessor;
    }

    @Override
    public BSensorManagerStatus getSensorManagerStatus() {
        // Returns null until a sensor-manager status response has been handled.
        synchronized (lock) {
            return lock.status;
        }
    }

    @Override
    public Map<CruxBoltSensorId, CruxBoltSensorStatus> getSensors() {
        // Each call fills a new HashMap by reading the processor's statuses by index, from 0 up to
        // the count read once before the loop.
        Map<CruxBoltSensorId, CruxBoltSensorStatus> rval = new HashMap<>();
        final int statusCount = mProcessor.getSensorStatusCount();
        for (int i = 0; i < statusCount; i++) {
            final CruxBoltSensorStatus sensorStatus = CruxBoltSensorStatusUtils.clone(mProcessor.getSensorStatus(i));
            // Indexes whose clone is null are skipped, and if two indexes give the same sensor id
            // the later one overwrites the earlier; for example, count 3 with index 1 null yields
            // at most two entries.
            if (sensorStatus != null) {
                rval.put(CruxBoltSensorStatusUtils.getSensorId(sensorStatus), sensorStatus);
            }
        }
        return rval;
    }

    @Override
    public void onCruxEvent(int domain, int event, Object data) {

        // Only bolt sensor events are handled here
        if (domain != CruxSensorEvent.BOLT_SENSOR) {
            return;
        }

        // Other event types are ignored.
        switch (event) {
            case CruxSensorProcessorBoltSensor.CruxSensorBoltSensorEventType.PAIR_SENSOR:
                handle_PAIR_SENSOR(data);
                break;
            case CruxSensorProcessorBoltSensor.CruxSensorBoltSensorEventType.FORGET_SENSOR:
                handle_FORGET_SENSOR(data);
                break;
            case CruxSensorProcessorBoltSensor.CruxSensorBoltSensorEventType.SENSOR_MANAGER_STATUS:
                handle_SENSOR_MANAGER_STATUS(data);
                break;
            case CruxSensorProcessorBoltSensor.CruxSensorBoltSensorEventType.SENSOR_STATUS:
                handle_SENSOR_STATUS(data);
                break;
            case CruxSensorProcessorBoltSensor.CruxSensorBoltSensorEventType.SENSOR_STATUS_REMOVED:
                handle_SENSOR_STATUS_REMOVED(data);
                break;
            case CruxSensorProcessorBoltSensor.CruxSensorBoltSensorEventType.START_DISCOVERY:
                handle_START_DISCOVERY(data);
                break;
            case CruxSensorProcessorBoltSensor.CruxSensorBoltSensorEventType.STOP_DISCOVERY:
                handle_STOP_DISCOVERY(data);
                break;
            case CruxSensorProcessorBoltSensor.CruxSensorBoltSensorEventType.BROADCAST_REQUEST:
                handle_BROADCAST_REQUEST(data);
                break;

            case CruxSensorProcessorBoltSensor.CruxSensorBoltSensorEventType.REMOTE_SENSOR_FETCH_VERSIONS_REQUEST:
                handle_REMOTE_SENSOR_FETCH_VERSIONS_REQUEST(data);
                break;
            case CruxSensorProcessorBoltSensor.CruxSensorBoltSensorEventType.REMOTE_SENSOR_FWU_REQUIRED:
                handle_REMOTE_SENSOR_FWU_REQUIRED(data);
                break;
            case CruxSensorProcessorBoltSensor.CruxSensorBoltSensorEventType.REMOTE_SENSOR_FETCH_VERSIONS_REQUEST_V2:
                handle_REMOTE_SENSOR_FETCH_VERSIONS_REQUEST_V2(data);
                break;
            case CruxSensorProcessorBoltSensor.CruxSensorBoltSensorEventType.REMOTE_SENSOR_FWU_UP_TO_DATE:
                handle_REMOTE_SENSOR_FWU_UP_TO_DATE(data);
                break;

            // Device responses arrive through this event, and the packet type inside it selects
            // the handler.
            case CruxSensorProcessorBoltSensor.CruxSensorBoltSensorEventType.RSP_EVENT_RECEIVED:
                handle_RSP_EVENT_RECEIVED(data);
                break;
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    //
    // ControlPointHelper
    //

    @Override
    protected void clearListeners() {
        // Runnables that were already posted read the set when they run, so if this clears it
        // first they find no listener to call.
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        Log.d(TAG, "onDeviceConnected");
        // The base connection handling runs before the capability is registered and the status
        // request is sent.
        super.onDeviceConnected();

        // 16: DEVICE_ELEMNT feature
        if (Features.isEnabled(16)) {
            // With the feature off, no capability is registered and no sensor status is requested;
            // only the error is logged.
            registerCapability(Capability.CapabilityType.BoltSensor);
            getProcessor().sendGetAllSensorStatus();
        } else {
            Log.e(TAG, "onDeviceConnected Feature DEVICE_ELEMNT not enabled");
        }
    }

    //
    // BSensorHelper
    //

    @Override
    public void processPacket(Packet packet) {
        // NOP
    }

    /**
     * Encodes the angi statuses into parts no larger than getMaxPacketSize under one request id
     * and writes each part as a BAngiStatusListPacket command. It returns true only when every
     * write reports success, and also true when the encoding yields no parts.
     */
    boolean sendSetAngiStatuses(Array<BAngiStatus> angis) {
        Log.d(TAG, "sendSetAngiStatuses", angis.size());

        boolean rval = true;
        final int rid = mRequestId.next();
        Array<byte[]> packets = BAngiStatusListPacket.encodeReqParts(rid, angis, getMaxPacketSize());
        final int size = packets.size();
        for (int i = 0; i < size; i++) {
            // The sequence number joins request id and part index; for example, rid 7 with three
            // parts gives 7000, 7001 and 7002, so the parts of one request get distinct numbers
            // that rise with the index.
            int seqNum = 1000 * rid + i;
            // Compound &= evaluates the write every time, so a failed part does not stop later
            // parts from being sent; it only turns the result false.
            rval &= executeWriteCommand(packets.get(i), Packet.PacketType.BAngiStatusListPacket, seqNum).success();
        }
        return rval;
    }

    //
    // Crux Codecs
    //

    private void handle_BROADCAST_REQUEST(Object event) {
        // The event is only logged; listeners hear broadcast outcomes from the response packet
        // read in handle_BROADCAST_REQUEST_RSP.
        Log.v(TAG, "handle_handle_BROADCAST_REQUEST", event);
    }

    /**
     * A zero pointer means there is no packet to read, so the method logs and stops before calling
     * any accessor.
     */
    private void handle_BROADCAST_REQUEST_RSP(long packetCPtr) {
        if (packetCPtr == 0) {
            Log.e(TAG, "handle_BROADCAST_REQUEST_RSP no packetCPtr");
            return;
        }

        final int broadcastType = CruxCodecBtleBoltSensorPacketBroadcastRequestRsp.get_broadcast_type(packetCPtr);
        final boolean requested = CruxCodecBtleBoltSensorPacketBroadcastRequestRsp.get_requested(packetCPtr);
        final int result = CruxCodecBtleBoltSensorPacketBroadcastRequestRsp.get_broadcast_result(packetCPtr);

        Log.v(TAG, "handle_BROADCAST_REQUEST_RSP broadcastType=" + broadcastType,
                "requested=" + requested, "result=" + result);

        // Nothing is posted when no listener is registered, so a listener added after this check
        // misses this callback.
        if (mListeners.isEmpty()) return;

        // The fields were read into finals on the calling thread, so the Runnable carries only
        // Java values and never the packet pointer.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltSensor.Listener listener : mListeners) {
                    listener.onBroadcastRequestRsp(broadcastType, requested, result);
                }
            }
        });
    }

    private void handle_FORGET_SENSOR(Object event) {
        Log.v(TAG, "handle_handle_FORGET_SENSOR", event);
    }

    /**
     * One response type serves both pair and forget; the pair flag picks which listener method
     * receives the sensor id and result code.
     */
    private void handle_PAIR_FORGET_RSP(long packetCPtr) {
        if (packetCPtr == 0) {
            Log.e(TAG, "handle_PAIR_FORGET_RSP no packetCPtr");
            return;
        }

        final boolean isPair = CruxCodecBtleBoltSensorPacketPairForgetRsp.get_pair(packetCPtr);
        final int sensorId = CruxCodecBtleBoltSensorPacketPairForgetRsp.get_sensor_id(packetCPtr);
        final int result = CruxCodecBtleBoltSensorPacketPairForgetRsp.get_result_code(packetCPtr);

        Log.v(TAG, "handle_PAIR_FORGET_RSP isPair=" + isPair,
                "sensorId=" + sensorId, "result=" + result);

        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    if (isPair) {
                        // A new CruxBoltSensorId is built for each listener from the raw integer
                        // id read from the packet.
                        listener.onPairSensorRsp(new CruxBoltSensorId(sensorId), result);
                    } else {
                        listener.onForgetSensorRsp(new CruxBoltSensorId(sensorId), result);
                    }
                }
            }
        });
    }

    private void handle_PAIR_SENSOR(Object event) {
        Log.v(TAG, "handle_PAIR_SENSOR", event);
    }

    private void handle_REMOTE_SENSOR_FETCH_VERSIONS_REQUEST(Object event) {
        Log.v(TAG, "handle_REMOTE_SENSOR_FETCH_VERSIONS_REQUEST", event);
    }

    private void handle_REMOTE_SENSOR_FETCH_VERSIONS_REQUEST_V2(Object event) {
        Log.v(TAG, "handle_REMOTE_SENSOR_FETCH_VERSIONS_REQUEST_V2", event);
    }

    private void handle_REMOTE_SENSOR_FWU_REQUIRED(Object event) {
        Log.v(TAG, "handle_REMOTE_SENSOR_FWU_REQUIRED", event);
    }

    private void handle_REMOTE_SENSOR_FWU_UP_TO_DATE(Object event) {
        Log.v(TAG, "handle_REMOTE_SENSOR_FWU_UP_TO_DATE", event);
    }

    private void handle_RSP_EVENT_RECEIVED(Object data /* jlong eventCPtr */) {
        // The event data carries a native address inside an Object; zero means there is no event,
        // and handling ends after the error log.
        final long eventCPtr = Convert.objectToLongPtr(data);
        if (eventCPtr == 0) {
            Log.e(TAG, "handle_RSP_EVENT_RECEIVED no eventCPtr");
            return;
        }

        final int packetType = CruxSensorBoltSensorEventRspEventReceived.get_packet_type(eventCPtr);
        // The packet pointer is passed on unchecked; each handler that reads fields tests it for
        // zero itself, and the STOP_DISCOVERY_RSP path reads nothing from it.
        final long packetCPtr = CruxSensorBoltSensorEventRspEventReceived.get_packet(eventCPtr);

        switch (packetType) {

            // UNKNOWN, ANGI_STATUS_LIST and REQUEST_MTU_RSP are only logged and never reach a
            // listener.
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.UNKNOWN:
                Log.v(TAG, "handle_UNKNOWN", packetCPtr);
                break;
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.START_DISCOVERY_RSP:
                handle_START_DISCOVERY_RSP(packetCPtr);
                break;
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.STOP_DISCOVERY_RSP:
                handle_STOP_DISCOVERY_RSP();
                break;
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.ANGI_STATUS_LIST:
                Log.v(TAG, "handle_ANGI_STATUS_LIST", packetCPtr);
                break;
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.SENSOR_STATUS:
                handle_SENSOR_STATUS_RSP(packetCPtr);
                break;
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.SENSOR_MANAGER_STATUS_RSP:
                handle_SENSOR_MANAGER_STATUS_RSP(packetCPtr);
                break;
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.PAIR_FORGET_RSP:
                handle_PAIR_FORGET_RSP(packetCPtr);
                break;

            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.BROADCAST_REQUEST_RSP:
                handle_BROADCAST_REQUEST_RSP(packetCPtr);
                break;
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.REQUEST_MTU_RSP:
                Log.v(TAG, "handle_REQUEST_MTU_RSP", packetCPtr);
                break;

            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.OPCODE_NOT_SUPPORTED_RSP:
                // Logged as an error and not reported to any listener.
                Log.e(TAG, "handle_OPCODE_NOT_SUPPORTED_RSP", packetCPtr);
                break;

            // Request packet types are not expected as responses
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.START_DISCOVERY_REQ:
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.STOP_DISCOVERY_REQ:
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.GET_ALL_SENSOR_STATUS_REQ:
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.PAIR_FORGET_REQ:
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.SENSOR_MANAGER_STATUS_REQ:
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.BROADCAST_REQUEST_REQ:
            case CruxCodecBtleBoltSensor.CruxCodecBtleBoltSensorPacketType.REQUEST_MTU_REQ:
                Log.e(TAG, "handle_RSP_EVENT_RECEIVED unexpected packetType=" + packetType);
                break;

            // Packet types not named above are dropped without a log entry.
            default:
                break;
        }
    }

    private void handle_SENSOR_MANAGER_STATUS(Object event) {
        Log.v(TAG, "handle_SENSOR_MANAGER_STATUS", event);
    }

    /**
     * Decodes the six manager fields into a BSensorManagerStatus, stores it as the latest status,
     * purges unpaired sensors when discovery is off, then posts the status to listeners.
     */
    private void handle_SENSOR_MANAGER_STATUS_RSP(long packetCPtr) {
        if (packetCPtr == 0) {
            Log.e(TAG, "handle_SENSOR_MANAGER_STATUS_RSP no packetCPtr");
            return;
        }

        final int antHardwareState = CruxCodecBtleBoltSensorPacketSensorManagerStatusRsp.get_ant_hardware_state(packetCPtr);
        final int batteryPercent = CruxCodecBtleBoltSensorPacketSensorManagerStatusRsp.get_battery_percent(packetCPtr);
        final int btleHardwareState = CruxCodecBtleBoltSensorPacketSensorManagerStatusRsp.get_btle_hardware_state(packetCPtr);
        final boolean isBatteryCharging = CruxCodecBtleBoltSensorPacketSensorManagerStatusRsp.get_is_battery_charging(packetCPtr);
        final boolean isDiscoveringANT = CruxCodecBtleBoltSensorPacketSensorManagerStatusRsp.get_is_discovering_ant(packetCPtr);
        final boolean isDiscoveringBTLE = CruxCodecBtleBoltSensorPacketSensorManagerStatusRsp.get_is_discovering_btle(packetCPtr);

        final BSensorManagerStatus status = new BSensorManagerStatus(antHardwareState, batteryPercent,
                isBatteryCharging, btleHardwareState, isDiscoveringANT, isDiscoveringBTLE);

        Log.v(TAG, "handle_SENSOR_MANAGER_STATUS_RSP", status);

        // The store and the purge pass run under one lock, so getSensorManagerStatus blocks until
        // the purge loop for the new status has finished.
        synchronized (lock) {
            lock.status = status;

            // The purge runs only when both ANT and BTLE discovery are off; for example, ANT false
            // with BTLE true skips it.
            if (isDiscoveringANT || isDiscoveringBTLE) {
                // Discovery in progress - leave CruxSensor's Map alone
            } else {
                // Discovery stopped - purge unpaired sensors, except product type 86
                for (Iterator<Map.Entry<CruxBoltSensorId, CruxBoltSensorStatus>> it = getSensors().entrySet().iterator(); it.hasNext(); ) {
                    final CruxBoltSensorStatus sensorStatus = it.next().getValue();
                    // Each entry that is unpaired and whose product type is not 86 is reported
                    // through notifySensorStatusRemoved; entries of product type 86 are kept
                    // whatever their paired state.
                    if (sensorStatus.getProductType() != 86) {
                        if (!sensorStatus.isPaired()) {
                            Log.d(TAG, "handle_SENSOR_MANAGER_STATUS_RSP purging unpaired", sensorStatus);
                            notifySensorStatusRemoved(sensorStatus);
                            it.remove();
                        }
                    }
                }
            }
        }

        // Removal notices from the purge were posted before this status post, so they are queued
        // ahead of it.
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSensorManagerStatus(status);
                }
            }
        });
    }

    private void handle_SENSOR_STATUS(Object data /* jlong eventCPtr */) {
        // The event carries the status itself as a native address, cloned before posting; a zero
        // address or a null clone ends handling with an error log.
        final long eventCPtr = Convert.objectToLongPtr(data);
        if (eventCPtr == 0) {
            Log.e(TAG, "handle_SENSOR_STATUS no eventCPtr");
            return;
        }

        final CruxBoltSensorStatus sensorStatus = CruxBoltSensorStatusUtils.clone(eventCPtr);
        if (sensorStatus == null) {
            Log.e(TAG, "handle_SENSOR_STATUS no sensorStatus");
            return;
        }

        Log.v(TAG, "handle_SENSOR_STATUS", sensorStatus);

        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSensorStatus(sensorStatus);
                }
            }
        });
    }

    private void handle_SENSOR_STATUS_REMOVED(Object data /* jlong eventCPtr */) {
        // Decodes the same way as handle_SENSOR_STATUS, but the status is sent to
        // onSensorStatusRemoved through notifySensorStatusRemoved.
        final long eventCPtr = Convert.objectToLongPtr(data);
        if (eventCPtr == 0) {
            Log.e(TAG, "handle_SENSOR_STATUS_REMOVED no eventCPtr");
            return;
        }

        final CruxBoltSensorStatus sensorStatus = CruxBoltSensorStatusUtils.clone(eventCPtr);
        if (sensorStatus == null) {
            Log.e(TAG, "handle_SENSOR_STATUS_REMOVED no sensorStatus");
            return;
        }

        Log.v(TAG, "handle_SENSOR_STATUS_REMOVED", sensorStatus);

        notifySensorStatusRemoved(sensorStatus);
    }

    private void handle_SENSOR_STATUS_RSP(long packetCPtr) {
        if (packetCPtr == 0) {
            Log.e(TAG, "handle_SENSOR_STATUS_RSP no packetCPtr");
        }
        // The decoded status is only logged; onSensorStatus is called only from
        // handle_SENSOR_STATUS, never from this response.
        final CruxBoltSensorStatus sensorStatus = CruxBoltSensorStatusUtils.clone(packetCPtr);
        Log.v(TAG, "handle_SENSOR_STATUS_RSP", sensorStatus);
    }

    private void handle_START_DISCOVERY(Object event) {
        Log.v(TAG, "handle_START_DISCOVERY", event);
    }

    private void handle_START_DISCOVERY_RSP(long packetCPtr) {
        if (packetCPtr == 0) {
            Log.e(TAG, "handle_START_DISCOVERY_RSP no packetCPtr");
            return;
        }

        // Discovery reports separate ANT and BTLE result codes, which are passed to listeners as a
        // pair.
        final int antResult = CruxCodecBtleBoltSensorPacketStartDiscoveryRsp.get_ant_result_code(packetCPtr);
        final int btleResult = CruxCodecBtleBoltSensorPacketStartDiscoveryRsp.get_btle_result_code(packetCPtr);

        Log.v(TAG, "handle_START_DISCOVERY_RSP ant=" + antResult, "btle=" + btleResult);

        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onStartDiscoveryRsp(antResult, btleResult);
                }
            }
        });
    }

    private void handle_STOP_DISCOVERY(Object event) {
        Log.v(TAG, "handle_STOP_DISCOVERY", event);
    }

    private void handle_STOP_DISCOVERY_RSP() {
        // This response has no fields, so the packet pointer is never read.
        Log.v(TAG, "handle_STOP_DISCOVERY_RSP");

        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onStopDiscoveryRsp();
                }
            }
        });
    }

    /**
     * Used by both handle_SENSOR_STATUS_REMOVED and the unpaired purge. It posts one Runnable that
     * calls onSensorStatusRemoved on every listener, or posts nothing when the set is empty.
     */
    private void notifySensorStatusRemoved(final CruxBoltSensorStatus sensorStatus) {
        Log.v(TAG, "notifySensorStatusRemoved", sensorStatus);

        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSensorStatusRemoved(sensorStatus);
                }
            }
        });
    }
}
