/*
 * Relays workout events from a Bolt workout processor to registered listeners once a device using
 * the BOLT_WORKOUT characteristic connects. onCruxEvent keeps only BOLT_WORKOUT events and sends
 * each event type to its own handler; packets received from the device arrive as
 * RSP_EVENT_RECEIVED and are sent on again by packet type. Handlers read fields through pointer
 * accessors, turn them into Java values, log them, and post a runnable to mCallbackHandler that
 * loops over the listener set. A single background thread, guarded by workerLock and its pending
 * flag, drives the processor's doWorkBg polling. TRANSFER_STARTING is the one event whose
 * listeners run synchronously, and any of them can cancel the starting transfer.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogTable;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltWorkout;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.crux.track.CruxDefnValue;
import com.ralrevio.cruxjni.crux.codecs.blob.CruxBlobTransferResult;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltRemoteWorkoutCmd_;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltWorkoutDataValue;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxBoltWorkoutStatus;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWorkout;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWorkoutPacketBlobTransferRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWorkoutPacketSendDeletedWorkoutNums;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWorkoutPacketSendSetWorkoutStatusRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWorkoutPacketSendWorkoutCmd;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWorkoutPacketSendWorkoutCmdRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV1;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV2;
import com.ralrevio.cruxjni.crux.location.CruxLocation;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltWorkoutEventFitDeltaCreated;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltWorkoutEventLocation;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltWorkoutEventRspEventReceived;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltWorkoutEventSendSetSummaryClidRsp;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltWorkoutEventTransferComplete;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltWorkoutEventTransferFileProgress;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltWorkoutEventTransferFitProcessed;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltWorkoutEventTransferLiveFitUpdated;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltWorkout;
import com.ralrevio.cruxjni.crux.utility.CruxVector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class BWorkoutHelper extends ControlPointHelper implements BoltWorkout {

    /**
     * Copy-on-write set, so posted runnables and the synchronous loop in handle_TRANSFER_STARTING
     * iterate over a snapshot while listeners are added or removed on other threads.
     */
    private final CopyOnWriteArraySet<BoltWorkout.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Source of the current workout status, of the background work driven by the worker thread,
     * and of transfer cancellation.
     */
    private final CruxSensorProcessorBoltWorkout mProcessor;

    /**
     * Monitor state for the background worker: worker is non-null while a polling thread is
     * running, and pending records that CALL_DO_WORK_BG arrived again while that thread ran.
     */
    static private class WorkerLock {
        private Thread worker;
        private boolean pending;
    }

    /**
     * Both handle_CALL_DO_WORK_BG and the worker thread synchronize on this object, so the checks
     * and updates of worker and pending never overlap.
     */
    private final WorkerLock workerLock = new WorkerLock();

    public BWorkoutHelper(CruxSensor cruxSensor,
                          CruxSensorProcessorBoltWorkout processor,
                          Observer observer) {
        // Binds the base helper to the BOLT_WORKOUT characteristic and gives it the log tag name.
        super(observer, BluetoothCharacteristicType.BOLT_WORKOUT, cruxSensor, "BWorkoutHelper");
        mProcessor = processor;
    }

    @Override
    protected void onDeviceConnected() {
        Log.v(TAG, "onDeviceConnected");
        super.onDeviceConnected();

        // The BoltWorkout capability is registered only when feature 16 is enabled; otherwise an
        // error is logged and the capability stays unregistered, though the base connect handling
        // above has already run.
        if (Features.isEnabled(16)) {
            registerCapability(Capability.CapabilityType.BoltWorkout);
        } else {
            Log.e(TAG, "onDeviceConnected Feature DEVICE_ELEMNT not enabled");
        }
    }

    /**
     * Does nothing; in this class, workout packets are handled through RSP_EVENT_RECEIVED in
     * onCruxEvent instead.
     */
    @Override
    public void processPacket(Packet packet) {
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    public CruxSensorProcessorBoltWorkout getProcessor() {
        return mProcessor;
    }

    @Override
    public BWorkoutStatus getWorkoutStatus() {
        // Asks the processor for its current status pointer and converts it with the static helper
        // below, so the result is null when no status is available or the workout number is
        // 0xFFFF.
        return getWorkoutStatus(mProcessor.getWorkoutStatus());
    }

    @Override
    public void onCruxEvent(int eventcode, int eventType, Object eventData) {
        // Only bolt workout processor events are handled here
        if (eventcode != CruxSensorEvent.BOLT_WORKOUT) {
            return;
        }
        switch (eventType) {

            case CruxSensorProcessorBoltWorkout.CruxSensorBoltWorkoutEventType.CALL_DO_WORK_BG:
                handle_CALL_DO_WORK_BG();
                break;
            case CruxSensorProcessorBoltWorkout.CruxSensorBoltWorkoutEventType.TRANSFER_LIVE_FIT_UPDATED:
                handle_TRANSFER_LIVE_FIT_UPDATED(eventData);
                break;
            case CruxSensorProcessorBoltWorkout.CruxSensorBoltWorkoutEventType.TRANSFER_FILE_PROGRESS:
                handle_TRANSFER_FILE_PROGRESS(eventData);
                break;
            case CruxSensorProcessorBoltWorkout.CruxSensorBoltWorkoutEventType.TRANSFER_COMMIT_WORKOUT_DATA:
                handle_TRANSFER_COMMIT_WORKOUT_DATA(eventData);
                break;
            case CruxSensorProcessorBoltWorkout.CruxSensorBoltWorkoutEventType.TRANSFER_FIT_PROCESSED:
                handle_TRANSFER_FIT_PROCESSED(eventData);
                break;
            case CruxSensorProcessorBoltWorkout.CruxSensorBoltWorkoutEventType.TRANSFER_COMPLETE:
                handle_TRANSFER_COMPLETE(eventData);
                break;
            case CruxSensorProcessorBoltWorkout.CruxSensorBoltWorkoutEventType.FIT_DELTA_CREATED:
                handle_FIT_DELTA_CREATED(eventData);
                break;
            case CruxSensorProcessorBoltWorkout.CruxSensorBoltWorkoutEventType.SEND_SET_SUMMARY_CLID_RSP:
                handle_SEND_SET_SUMMARY_CLID_RSP(eventData);
                break;
            case CruxSensorProcessorBoltWorkout.CruxSensorBoltWorkoutEventType.LOCATION:
                handle_LOCATION(eventData);
                break;

            case CruxSensorProcessorBoltWorkout.CruxSensorBoltWorkoutEventType.TRANSFER_STARTING:
                handle_TRANSFER_STARTING();
                break;

            // RSP_EVENT_RECEIVED carries a received packet, which is dispatched by packet_type.
            // Packet types not listed here are ignored.
            case CruxSensorProcessorBoltWorkout.CruxSensorBoltWorkoutEventType.RSP_EVENT_RECEIVED:
                // The event payload is a pointer; 0 means the event has no data, and the whole
                // event is dropped after logging.
                long eventCPtr = Convert.objectToLongPtr(eventData);
                if (eventCPtr == 0) {
                    Log.e(TAG, "onCruxEvent no eventCPtr", eventcode, eventType);
                    return;
                }

                int packet_type = CruxSensorBoltWorkoutEventRspEventReceived.get_packet_type(eventCPtr);
                // The packet pointer is passed to the packet handlers as read, without a zero
                // check, and any packet type not listed below falls through without action.
                long packetCPtr = CruxSensorBoltWorkoutEventRspEventReceived.get_packet(eventCPtr);

                switch (packet_type) {
                    case CruxCodecBtleBoltWorkout.CruxCodecBtleBoltWorkoutPacketType.SEND_WORKOUT_STATUS:
                        handle_SEND_WORKOUT_STATUS(packetCPtr);
                        break;
                    case CruxCodecBtleBoltWorkout.CruxCodecBtleBoltWorkoutPacketType.SEND_SET_WORKOUT_STATUS_RSP:
                        handle_SEND_SET_WORKOUT_STATUS_RSP(packetCPtr);
                        break;
                    case CruxCodecBtleBoltWorkout.CruxCodecBtleBoltWorkoutPacketType.SEND_WORKOUT_DATA_V2:
                        handle_SEND_WORKOUT_DATA_V2(packetCPtr);
                        break;
                    case CruxCodecBtleBoltWorkout.CruxCodecBtleBoltWorkoutPacketType.SEND_WORKOUT_DATA_RSP_V2:
                        handle_SEND_WORKOUT_DATA_RSP_V2(packetCPtr);
                        break;
                    case CruxCodecBtleBoltWorkout.CruxCodecBtleBoltWorkoutPacketType.SEND_WORKOUT_CMD:
                        handle_SEND_WORKOUT_CMD(packetCPtr);
                        break;
                    case CruxCodecBtleBoltWorkout.CruxCodecBtleBoltWorkoutPacketType.SEND_WORKOUT_CMD_RSP:
                        handle_SEND_WORKOUT_CMD_RSP(packetCPtr);
                        break;
                    case CruxCodecBtleBoltWorkout.CruxCodecBtleBoltWorkoutPacketType.SEND_DELETED_WORKOUT_NUMS:
                        handle_SEND_DELETED_WORKOUT_NUMS(packetCPtr);
                        break;
                    case CruxCodecBtleBoltWorkout.CruxCodecBtleBoltWorkoutPacketType.SEND_WORKOUT_DATA_V1:
                        handle_SEND_WORKOUT_DATA_V1(packetCPtr);
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Converts a vector of workout values into CruxDefnValue objects. It returns null only when
     * the vector pointer is 0; entries whose definition cannot be decoded are skipped, so the list
     * can be shorter than the vector or empty. Both timestamps are taken once before the loop, so
     * every value built in one call shares the same wall-clock and uptime stamps.
     */
    private List<CruxDefnValue> getDefnValues(int workoutNum, long valuesCPtr) {
        if (valuesCPtr == 0) {
            Log.e(TAG, "getDefnValues no valuesCPtr", valuesCPtr);
            return null;
        }

        final List<CruxDefnValue> workoutValues = new ArrayList<>();

        final long nowMs = TimeInstant.nowMs();
        final long cruxUpTimeMs = TimePeriod.upTimeMs();

        // Wraps the vector with the borrowed-instance factory, unlike handle_LOCATION, which
        // clones before using the owned-instance factory; the wrapper is only read inside this
        // call.
        final CruxVector cruxWorkoutValueVector = CruxVector.createWrapperFromBorrowedInstance(valuesCPtr);
        final LogTable logTable = new LogTable("Workout", "CDT", "CAT", "Value");

        for (int i = 0; i < cruxWorkoutValueVector.getLength(); i++) {
            long cruxWorkoutValueCPtr = cruxWorkoutValueVector.getPtr(i);
            long defn32 = CruxBoltWorkoutDataValue.get_defn32(cruxWorkoutValueCPtr);

            // The long is cast to int, so only its low 32 bits are decoded; a null result means
            // the definition is not recognized.
            CruxDefn cruxDefn = CruxDefn.decode32((int) defn32);
            if (cruxDefn == null) {
                Log.e(TAG, "getDefnValues bad defn32", defn32);
                continue;
            }

            double rawValue = CruxBoltWorkoutDataValue.get_value(cruxWorkoutValueCPtr);
            int valueState = CruxBoltWorkoutDataValue.get_value_state(cruxWorkoutValueCPtr);

            CruxDefnValue cruxDefnValue;

            // value state 1 means the value is set
            if (valueState == 1) {
                cruxDefnValue = new CruxDefnValue(cruxDefn, nowMs, cruxUpTimeMs, rawValue);
            } else {
                cruxDefnValue = new CruxDefnValue(cruxDefn, valueState);
            }

            workoutValues.add(cruxDefnValue);

            // Each kept entry adds one row to the table, which is written to the log in a single
            // call once the loop ends.
            logTable.addRow(workoutNum,
                    cruxDefn.getCruxDataType(),
                    cruxDefn.getCruxAvgType(),
                    cruxDefnValue.getValue()
            );
        }

        logTable.log(TAG.tag, TAG.getPrefix() + "-getDefnValues");

        return workoutValues;
    }

    //
    // CRUX EVENT HANDLERS
    //

    private void handle_CALL_DO_WORK_BG() {
        // At most one background worker exists at a time. A repeat CALL_DO_WORK_BG while a worker
        // is running is logged and marked pending, so that worker polls doWorkBg again before exiting.
        synchronized (workerLock) {
            if (workerLock.worker != null) {
                Log.w(TAG, "handle_CALL_DO_WORK_BG worker already exists");
                workerLock.pending = true;
                return;
            }

            // The worker calls doWorkBg with the current uptime and sleeps 100 ms between calls
            // for as long as it returns true. Once it returns false, pending is checked under the
            // lock. For example, if a second CALL_DO_WORK_BG arrived during polling, pending is
            // cleared and polling starts again; if none arrived, worker is set to null and the
            // thread ends.
            workerLock.worker = new Thread() {
                @Override
                public void run() {
                    Log.v(TAG, "handle_CALL_DO_WORK_BG worker start");

                    while (true) {
                        while (mProcessor.doWorkBg(TimePeriod.upTimeMs())) {
                            try {
                                // An interrupt only ends the sleep early; it is swallowed and
                                // polling continues.
                                Thread.sleep(100);
                            } catch (InterruptedException ignored) {
                            }
                        }

                        // Clearing worker in the same locked block as the pending check means a
                        // later CALL_DO_WORK_BG either sets pending before this check or finds
                        // worker null and starts a fresh thread, so no request is lost between the
                        // two.
                        synchronized (workerLock) {
                            if (!workerLock.pending) {
                                workerLock.worker = null;
                                break;
                            }
                            workerLock.pending = false;
                        }
                    }

                    Log.v(TAG, "handle_CALL_DO_WORK_BG worker stop");
                }
            };

            // Started while the lock is still held, so the new thread's first pending check waits
            // until this handler has returned from its locked block.
            workerLock.worker.start();
        }
    }

    /**
     * Copies the workout number and fit path out of the event before posting, so the posted
     * runnable uses only Java values.
     */
    private void handle_TRANSFER_LIVE_FIT_UPDATED(Object eventData) {
        long eventCPtr = Convert.objectToLongPtr(eventData);
        if (eventCPtr == 0) {
            Log.e(TAG, "[BWT] handle_TRANSFER_LIVE_FIT_UPDATED no eventCPtr");
            return;
        }
        int workoutNum = CruxSensorBoltWorkoutEventTransferLiveFitUpdated.get_workout_num(eventCPtr);
        String fitPath = CruxSensorBoltWorkoutEventTransferLiveFitUpdated.get_fit_path(eventCPtr);

        Log.v(TAG, "[BWT] handle_TRANSFER_LIVE_FIT_UPDATED workoutNum=" + workoutNum + " fitPath=" + ToString.path(fitPath));

        // With no listeners, nothing is posted; the event has already been logged.
        if (mListeners.isEmpty()) {
            return;
        }

        final int workoutNumF = workoutNum;
        final String fitPathF = fitPath;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onTransferLiveFitUpdated(workoutNumF, fitPathF);
                }
            }
        });
    }

    /**
     * The event payload is read with the SendWorkoutDataV2 packet accessors, so this event carries
     * a V2 workout data packet whose values go through getDefnValues.
     */
    private void handle_TRANSFER_COMMIT_WORKOUT_DATA(Object eventData) {
        long eventCPtr = Convert.objectToLongPtr(eventData);
        if (eventCPtr == 0) {
            Log.e(TAG, "[BWT] handle_TRANSFER_COMMIT_WORKOUT_DATA no eventCPtr");
            return;
        }

        long valuesCPtr = CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV2.get_values(eventCPtr);
        final int workoutNum = CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV2.get_workout_num(eventCPtr);

        final List<CruxDefnValue> workoutValues = getDefnValues(workoutNum, valuesCPtr);
        // When the values pointer is 0, the event is dropped and listeners get no commit callback.
        if (workoutValues == null) {
            Log.e(TAG, "[BWT] handle_TRANSFER_COMMIT_WORKOUT_DATA no defnValues workoutNum=" + workoutNum);
            return;
        }

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onTransferCommitWorkoutData(workoutNum, workoutValues);
                }
            }
        });
    }

    /**
     * Reads the workout number, start time, fit path and value vector from the event. If the
     * values cannot be read, the whole event is dropped, including the path.
     */
    private void handle_TRANSFER_FIT_PROCESSED(Object eventData) {
        long eventCPtr = Convert.objectToLongPtr(eventData);
        if (eventCPtr == 0) {
            Log.e(TAG, "[BWT] handle_TRANSFER_FIT_PROCESSED no eventCPtr");
            return;
        }

        final int workoutNum = CruxSensorBoltWorkoutEventTransferFitProcessed.get_workout_num(eventCPtr);
        final long startTimeMs = CruxSensorBoltWorkoutEventTransferFitProcessed.get_start_time_ms(eventCPtr);
        final String fitPath = CruxSensorBoltWorkoutEventTransferFitProcessed.get_fit_path(eventCPtr);
        long workoutValuesCPtr = CruxSensorBoltWorkoutEventTransferFitProcessed.get_workout_values(eventCPtr);

        final List<CruxDefnValue> workoutValues = getDefnValues(workoutNum, workoutValuesCPtr);
        if (workoutValues == null) {
            Log.e(TAG, "[BWT] handle_TRANSFER_FIT_PROCESSED no workoutValues");
            return;
        }

        Log.v(TAG, "[BWT] handle_TRANSFER_FIT_PROCESSED workoutNum=" + workoutNum, "workoutValues=" + workoutValues.size());

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onTransferFitProcessed(workoutNum, startTimeMs, workoutValues, fitPath);
                }
            }
        });
    }

    /**
     * Forwards the percentage exactly as read; no range check is made here.
     */
    private void handle_TRANSFER_FILE_PROGRESS(Object eventData) {
        long eventCPtr = Convert.objectToLongPtr(eventData);
        if (eventCPtr == 0) {
            Log.e(TAG, "[BWT] handle_TRANSFER_FILE_PROGRESS no eventCPtr");
            return;
        }

        final int workoutNum = CruxSensorBoltWorkoutEventTransferFileProgress.get_workout_num(eventCPtr);
        final int progressPerc = CruxSensorBoltWorkoutEventTransferFileProgress.get_progress_perc(eventCPtr);

        Log.v(TAG, "[BWT] handle_TRANSFER_FILE_PROGRESS workoutNum=" + workoutNum, progressPerc+"%");

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onTransferFileProgress(workoutNum, progressPerc);
                }
            }
        });
    }

    /**
     * Listeners receive the four raw fields and judge the outcome themselves.
     */
    private void handle_TRANSFER_COMPLETE(Object eventData) {
        long eventCPtr = Convert.objectToLongPtr(eventData);
        if (eventCPtr == 0) {
            Log.e(TAG, "[BWT] handle_TRANSFER_COMPLETE no eventCPtr");
            return;
        }

        final boolean success = CruxSensorBoltWorkoutEventTransferComplete.get_success(eventCPtr);
        final int completed = CruxSensorBoltWorkoutEventTransferComplete.get_completed_fit_files(eventCPtr);
        final int failCount = CruxSensorBoltWorkoutEventTransferComplete.get_fail_count(eventCPtr);
        final int timeoutCount = CruxSensorBoltWorkoutEventTransferComplete.get_timeout_count(eventCPtr);
        // ok only chooses how the log line is written. For example, success true with failCount 1
        // gives ok false, while success true with both counts 0 gives ok true.
        boolean ok = success && failCount == 0 && timeoutCount == 0;

        Log.ve(TAG, ok, "[BWT] handle_TRANSFER_COMPLETE", ToString.ok(success), "completed=" + completed, "fail=" + failCount,  "timeouts=" + timeoutCount);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onTransferComplete(success, completed, failCount, timeoutCount);
                }
            }
        });
    }

    /**
     * Forwards only the delta file path, and this handler writes no log line when a path arrives.
     */
    private void handle_FIT_DELTA_CREATED(Object eventData) {
        long eventCPtr = Convert.objectToLongPtr(eventData);
        if (eventCPtr == 0) {
            Log.e(TAG, "[BWT] handle_FIT_DELTA_CREATED no eventCPtr");
            return;
        }

        final String path = CruxSensorBoltWorkoutEventFitDeltaCreated.get_fit_delta_path(eventCPtr);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onFitDeltaCreated(path);
                }
            }
        });
    }

    private void handle_SEND_SET_SUMMARY_CLID_RSP(Object eventData) {
        long eventCPtr = Convert.objectToLongPtr(eventData);
        if (eventCPtr == 0) {
            Log.e(TAG, "handle_SEND_SET_SUMMARY_CLID_RSP no eventCPtr");
            return;
        }

        // The workout number and summary id are copied into final locals so the posted runnable
        // can use them after this method returns.
        final int workout_num = CruxSensorBoltWorkoutEventSendSetSummaryClidRsp.get_workout_num(eventCPtr);
        final long summaryClIdLong = CruxSensorBoltWorkoutEventSendSetSummaryClidRsp.get_summary_clid(eventCPtr);

        Log.v(TAG, "[BWSUMCLID] handle_SEND_SET_SUMMARY_CLID_RSP workoutNum=" + workout_num, "summaryClId=" + summaryClIdLong);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSendSetSummaryClIdRsp(workout_num, summaryClIdLong);
                }
            }
        });
    }

    private void handle_LOCATION(Object eventData) {
        long eventCPtr = Convert.objectToLongPtr(eventData);
        if (eventCPtr == 0) {
            Log.e(TAG, "handle_LOCATION no eventCPtr");
            return;
        }

        // The listener check comes before the location is read, so no clone is made when nobody is
        // listening.
        if (mListeners.isEmpty()) {
            return;
        }

        long locationCPtr = CruxSensorBoltWorkoutEventLocation.get_location(eventCPtr);
        // Listeners get a clone rather than the event's own location; if cloning yields 0, the
        // event is dropped without logging.
        locationCPtr = CruxLocation.clone(locationCPtr);
        if (locationCPtr == 0) {
            return;
        }
        // The cloned instance is handed to an owned-instance wrapper, and that single wrapper
        // object is shared by every listener.
        final CruxLocation location = CruxLocation.createWrapperFromOwnedInstance(locationCPtr);

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onLocation(location);
                }
            }
        });
    }

    //
    // CRUX BT PACKET HANDLER
    //

    private static BWorkoutStatus getWorkoutStatus(long workoutStatusCPtr) {
        if (workoutStatusCPtr == 0) {
            return null;
        }

        int workoutNum = CruxBoltWorkoutStatus.get_workout_num(workoutStatusCPtr);

        // A workout number of 0xFFFF yields null, the same result as a 0 pointer.
        if (workoutNum == 0xFFFF) {
            return null;
        }

        int workoutState = CruxBoltWorkoutStatus.get_workout_state(workoutStatusCPtr);
        int lapIdx = CruxBoltWorkoutStatus.get_lap_idx(workoutStatusCPtr);
        int sessionIdx = CruxBoltWorkoutStatus.get_session_idx(workoutStatusCPtr);

        int gpsEnabledInt = CruxBoltWorkoutStatus.get_gps_enabled(workoutStatusCPtr);
        // Three-way mapping: 0 gives FALSE, 1 gives TRUE, and any other value, for example 2,
        // gives null.
        Boolean gpsEnabled = (gpsEnabledInt == 0) ? Boolean.FALSE : (gpsEnabledInt == 1) ? Boolean.TRUE : null;

        return new BWorkoutStatus(workoutNum, workoutState, sessionIdx, lapIdx, gpsEnabled);
    }

    private void handle_SEND_WORKOUT_STATUS(long packetCPtr) {
        final BWorkoutStatus status = getWorkoutStatus(packetCPtr);
        // A null status, from a 0 pointer or workout number 0xFFFF, means listeners get no
        // callback.
        if (status == null) {
            return;
        }

        Log.v(TAG, "handle_SEND_WORKOUT_STATUS", status);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onWorkoutStatus(status);
                }
            }
        });
    }

    private void handle_SEND_SET_WORKOUT_STATUS_RSP(long packetCPtr) {
        // The result code is only logged; no listener is told about it.
        int result = CruxCodecBtleBoltWorkoutPacketSendSetWorkoutStatusRsp.get_result(packetCPtr);
        Log.v(TAG, "handle_SEND_SET_WORKOUT_STATUS_RSP result=" + result);
    }

    /**
     * An unknown data type code drops the packet. The average type is not checked, so whatever
     * fromCode returns for its code goes to listeners unchanged.
     */
    private void handle_SEND_WORKOUT_DATA_V1(long packetCPtr) {
        int cdtInt = CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV1.get_cdt(packetCPtr);
        final CruxDataType cdt = CruxDataType.fromCode(cdtInt);
        if (cdt == null) {
            Log.v(TAG, "handle_SEND_WORKOUT_DATA_V1 no cdt", cdtInt);
            return;
        }

        int catInt = CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV1.get_cat(packetCPtr);
        final CruxAvgType cat = CruxAvgType.fromCode(catInt);

        // The value is null when the packet has no value flag set, so listeners can tell a missing
        // value from zero.
        final Double value = CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV1.get_has_value(packetCPtr) ?
                CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV1.get_value(packetCPtr) : null;

        final int workoutNum = CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV1.get_workout_num(packetCPtr);

        Log.v(TAG, "handle_SEND_WORKOUT_DATA_V1", workoutNum, cdt, cat, value);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onWorkoutDataV1(workoutNum, cdt, cat, value);
                }
            }
        });
    }

    /**
     * Bundles the request id, repeat count, remaining count and decoded values into one
     * BWorkoutDataV2, which is logged and passed to every listener.
     */
    private void handle_SEND_WORKOUT_DATA_V2(long packetCPtr) {
        long valuesCPtr = CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV2.get_values(packetCPtr);
        int remainingCount = CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV2.get_remaining_count(packetCPtr);
        int repeatCount = CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV2.get_repeat_count(packetCPtr);
        int reqId = CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV2.get_req_id(packetCPtr);
        int workoutNum = CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV2.get_workout_num(packetCPtr);

        final List<CruxDefnValue> workoutValues = getDefnValues(workoutNum, valuesCPtr);
        // A 0 values pointer drops the packet, so no listener sees this request id.
        if (workoutValues == null) {
            Log.e(TAG, "handle_SEND_WORKOUT_DATA_V2 no defnValues workoutNum=" + workoutNum);
            return;
        }

        final BWorkoutDataV2 dataV2 = new BWorkoutDataV2(reqId, workoutNum, repeatCount, remainingCount, workoutValues);

        Log.v(TAG, "handle_SEND_WORKOUT_DATA_V2", dataV2);

        if (mListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onWorkoutDataV2(dataV2);
                }
            }
        });
    }

    private void handle_SEND_WORKOUT_DATA_RSP_V2(long packetCPtr) {
        // This packet is read with the blob transfer response accessors, and its request id is
        // forwarded so listeners can match it to an earlier workout data request.
        final int reqId = CruxCodecBtleBoltWorkoutPacketBlobTransferRsp.get_req_id(packetCPtr);
        int blob_transfer_result = CruxCodecBtleBoltWorkoutPacketBlobTransferRsp.get_blob_transfer_result(packetCPtr);
        // Only a blob transfer result of SUCCESS counts as success; every other code is reported as
        // failure.
        boolean success = blob_transfer_result == CruxBlobTransferResult.SUCCESS;

        Log.ve(TAG, success, "handle_SEND_WORKOUT_DATA_RSP_V2 reqId=" + reqId,  ToString.ok(success));

        if (mListeners.isEmpty()) {
            return;
        }

        final boolean successF = success;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onWorkoutDataV2Rsp(reqId, successF);
                }
            }
        });
    }

    private void handle_SEND_WORKOUT_CMD(long packetCPtr) {
        int cmdInt = CruxCodecBtleBoltWorkoutPacketSendWorkoutCmd.get_cmd(packetCPtr);
        // The command code is only logged by name; nothing is forwarded to listeners.
        Log.v(TAG, "handle_SEND_WORKOUT_CMD", CruxBoltRemoteWorkoutCmd_.CruxBoltRemoteWorkoutCmd.toString(cmdInt));
    }

    private void handle_SEND_WORKOUT_CMD_RSP(long packetCPtr) {
        // The command and its status are turned into names for the log only; listeners are not
        // called.
        int cmdInt = CruxCodecBtleBoltWorkoutPacketSendWorkoutCmdRsp.get_cmd(packetCPtr);
        int statusInt = CruxCodecBtleBoltWorkoutPacketSendWorkoutCmdRsp.get_status(packetCPtr);

        String cmd = CruxBoltRemoteWorkoutCmd_.CruxBoltRemoteWorkoutCmd.toString(cmdInt);
        String status = CruxBoltRemoteWorkoutCmd_.CruxBoltRemoteWorkoutCmdStatus.toString(statusInt);

        Log.v(TAG, "handle_SEND_WORKOUT_CMD_RSP cmd=" + cmd, "status=" + status);
    }

    private void handle_SEND_DELETED_WORKOUT_NUMS(long packetCPtr) {
        // Wraps the packet's vector of workout numbers with the borrowed-instance factory and
        // reads it only within this method.
        final CruxVector workoutNumsCVector = CruxVector
                .createWrapperFromBorrowedInstance(
                        CruxCodecBtleBoltWorkoutPacketSendDeletedWorkoutNums
                                .get_workout_nums(packetCPtr));

        final List<Integer> workoutNums = new ArrayList<>();

        int workoutNumsLen = workoutNumsCVector.getLength();

        Log.v(TAG, "[BWDELWOS] handle_SEND_DELETED_WORKOUT_NUMS workoutNumsLen=" + workoutNumsLen);

        for (int i = 0; i < workoutNumsLen; i++) {
            // Each entry is read as a 16-bit integer, with 0xFFFF passed as the default for that
            // index.
            workoutNums.add(workoutNumsCVector.getInt16Def(i, 0xFFFF));
        }

        // The list is built and its length logged even when no listener is registered.
        if (mListeners.isEmpty()) {
            return;
        }

        // The same list object is passed to every listener.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onDeletedWorkouts(workoutNums);
                }
            }
        });
    }

    /**
     * Runs on the event thread, not through mCallbackHandler, because the answer decides at once
     * whether the transfer goes ahead.
     */
    private void handle_TRANSFER_STARTING() {
        boolean allowed = true;
        for (Listener listener : mListeners) {
            // The non-short-circuit &= calls every listener even after one has refused. With no
            // listeners, allowed stays true; with answers true and false, it ends false.
            allowed &= listener.onTransferStarting();
        }

        Log.v(TAG, "[BWT] handle_TRANSFER_STARTING allowed=" + allowed);

        // A single refusal is enough to cancel the starting transfer through the processor.
        if (!allowed) {
            getProcessor().cancelStartingTransfer();
        }
    }
}
