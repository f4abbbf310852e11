/*
 * Connects a native bolt-file processor to Java listeners and to the device's control point.
 * Native sensor events about file-info queries and file or folder transfers are read through
 * pointer accessors, copied into event objects, and posted on the inherited callback handler to
 * the listeners registered when each post runs. When the device connects and feature 16 is on, it
 * registers the capability and sends an MTU validation request; the response, or an unknown-opcode
 * reply, sets the observer's validated max packet size. Native scheduling requests either post a
 * delayed doWork on the main handler or run one background thread that polls doWorkBg.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import android.os.Build;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.bolt.file.BFileMtuValidationCodec;
import com.ralrevio.connector.packets.bolt.file.BFileUnknownOpCodeCodec;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltFile;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileInfoV2;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileQuery;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileTransfer;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFolderTransfer;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltFileEventDoWorkSoon;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltFileEventFileInfosComplete;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltFileEventFileInfosProgress;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltFileEventFileTransferComplete;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltFileEventFileTransferProgress;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltFileEventFolderTransferComplete;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltFileEventFolderTransferProgress;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltFileEventRspEventReceived;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltFile;
import com.ralrevio.cruxjni.crux.utility.CruxVector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class BFileHelper extends ControlPointHelper implements BoltFile {

    /**
     * Holds the background worker state; both fields are read and written only inside synchronized
     * (lock). worker is non-null while a polling thread runs, and rerun records a CALL_DO_WORK_BG
     * that arrived during that run.
     */
    private static class MustLock {
        Thread worker;
        boolean rerun;
    }

    /**
     * Supplies packet sizes to MTU validation: a positive getMaxPacketSize(true) means validation
     * already happened, and getMaxPacketSize(false) is the size proposed in the request and used
     * as the fallback cap.
     */
    public interface Observer extends ControlPointHelper.Observer {
        int getMaxPacketSize(boolean validated);

        void setValidatedMaxPacketSize(int validatedMaxPacketSize);
    }

    private final MustLock lock = new MustLock();

    private final CruxSensorProcessorBoltFile mProcessor;

    /**
     * Copy-on-write so the loops in posted runnables iterate a snapshot; a listener that adds or
     * removes listeners during a callback does not break the loop in progress.
     */
    private final CopyOnWriteArraySet<BoltFile.Listener> mListeners = new CopyOnWriteArraySet<>();

    /**
     * Runs one foreground processing step with the current uptime; only the DO_WORK_SOON case
     * posts it.
     */
    private final Runnable mDoWorkRunnable = new Runnable() {
        @Override
        public void run() {
            mProcessor.doWork(TimePeriod.upTimeMs());
        }
    };

    /**
     * Only mDoWorkRunnable is posted here, so removeCallbacksAndMessages(null) cancels nothing but
     * a pending doWork.
     */
    private final Handler mDoWorkSoonHandler = Handler.main(TAG.tag);

    public BFileHelper(CruxSensor cruxSensor, CruxSensorProcessorBoltFile processor, Observer observer) {
        super(observer, 57398, cruxSensor, "BFileHelper");
        mProcessor = processor;
    }

    // ////////////////////////////////////////////////////////////////////////
    // BoltFile
    // ////////////////////////////////////////////////////////////////////////

    @Override // BoltFile
    public void addListener(BoltFile.Listener listener) {
        // Set semantics: adding the same listener twice still delivers each event to it once.
        mListeners.add(listener);
    }

    @Override // BoltFile
    public CruxSensorProcessorBoltFile getProcessor() {
        return mProcessor;
    }

    @Override // BoltFile
    public void removeListener(BoltFile.Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onCruxEvent(int category, int type, Object event) {
        // The base class sees every event before the category filter below drops non-bolt-file
        // ones.
        super.onCruxEvent(category, type, event);

        // Only bolt file events are handled here
        if (category != CruxSensorEvent.BOLT_FILE) return;

        // Each case reads its fields through this native pointer, so a zero pointer ends handling
        // before any accessor is called.
        final long eventCPtr = Convert.objectToLongPtr(event);
        if (eventCPtr == 0) {
            Log.e(TAG, "onCruxEvent no eventCPtr");
            return;
        }

        switch (type) {
            // No file packet type is handled here. A response with a packet is logged as
            // unexpected; one without a packet returns after its own error log.
            case CruxSensorProcessorBoltFile.CruxSensorBoltFileEventType.RSP_EVENT_RECEIVED: {
                final int filePacketType = CruxSensorBoltFileEventRspEventReceived.get_packet_type(eventCPtr);

                final long packetCPtr = CruxSensorBoltFileEventRspEventReceived.get_packet(eventCPtr);
                if (packetCPtr == 0) {
                    Log.e(TAG, "onCruxEvent RSP_EVENT_RECEIVED no packetCPtr");
                    return;
                }

                Log.e(TAG, "onCruxEvent RSP_EVENT_RECEIVED unexpected filePacketType=" + filePacketType);

                break;
            }
            case CruxSensorProcessorBoltFile.CruxSensorBoltFileEventType.FILE_INFOS_PROGRESS: {
                notifyFileInfosProgress(eventCPtr);
                break;
            }
            case CruxSensorProcessorBoltFile.CruxSensorBoltFileEventType.FILE_INFOS_COMPLETE: {
                notifyFileInfos(eventCPtr);
                break;
            }
            case CruxSensorProcessorBoltFile.CruxSensorBoltFileEventType.FILE_TRANSFER_PROGRESS: {
                notifyFileTransferProgress(eventCPtr);
                break;
            }
            case CruxSensorProcessorBoltFile.CruxSensorBoltFileEventType.FILE_TRANSFER_COMPLETE: {
                notifyFileTransferComplete(eventCPtr);
                break;
            }
            case CruxSensorProcessorBoltFile.CruxSensorBoltFileEventType.FOLDER_TRANSFER_PROGRESS: {
                notifyFolderTransferProgress(eventCPtr);
                break;
            }
            case CruxSensorProcessorBoltFile.CruxSensorBoltFileEventType.FOLDER_TRANSFER_COMPLETE: {
                notifyFolderTransferComplete(eventCPtr);
                break;
            }
            case CruxSensorProcessorBoltFile.CruxSensorBoltFileEventType.CALL_DO_WORK_BG: {
                handle_CALL_DO_WORK_BG();
                break;
            }

            // The pending runnable is removed before posting, so repeated requests coalesce into
            // one doWork timed by the latest request: a 500 ms request followed by a 100 ms one
            // gives a single call 100 ms after the second.
            case CruxSensorProcessorBoltFile.CruxSensorBoltFileEventType.DO_WORK_SOON: {
                final int delayMs = CruxSensorBoltFileEventDoWorkSoon.get_delay_ms(eventCPtr);

                mDoWorkSoonHandler.removeCallbacksAndMessages(null);
                mDoWorkSoonHandler.postDelayed(mDoWorkRunnable, delayMs);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void processPacket(Packet packet) {
        // Both handled types feed the MTU validation started in checkStartMtuValidation; the casts
        // rely on each packet type matching its response class.
        int packetType = packet.getPacketType();
        // Packet types other than BFileMtuValidationRsp and BFileUnknownOpCodeRsp are ignored.
        switch (packetType) {
            case Packet.PacketType.BFileMtuValidationRsp:
                onBFileMtuValidationRsp((BFileMtuValidationCodec.BFileMtuValidationRsp) packet);
                break;
            case Packet.PacketType.BFileUnknownOpCodeRsp:
                onBFileUnknownOpCodeRsp((BFileUnknownOpCodeCodec.BFileUnknownOpCodeRsp) packet);
                break;
        }
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected Observer getCpObserver() {
        return (Observer) super.getCpObserver();
    }

    @Override
    protected void onDeviceConnected() {
        // The base class handles the connection first; the capability is registered before the
        // validation request is written.
        super.onDeviceConnected();

        // 16: DEVICE_ELEMNT feature
        if (Features.isEnabled(16)) {
            registerCapability(Capability.CapabilityType.BoltFile);
            checkStartMtuValidation();
        } else {
            Log.e(TAG, "onDeviceConnected Feature DEVICE_ELEMNT not enabled");
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // Private Methods
    // ////////////////////////////////////////////////////////////////////////

    private void checkStartMtuValidation() {
        // If a validated size already exists, nothing is sent. Otherwise the unvalidated max size
        // is written as the request. The answer arrives later through processPacket, as a
        // validation response or as an unknown-opcode reply. A failed write is only logged here
        // and is not retried.
        Observer observer = getCpObserver();

        int validatedMaxPacketSize = observer.getMaxPacketSize(true);

        if (validatedMaxPacketSize > 0) {
            Log.v(TAG, "checkStartMtuValidation already validated", validatedMaxPacketSize);
        } else {
            int maxPacketSize = observer.getMaxPacketSize(false);
            boolean success = executeWriteCommand(BFileMtuValidationCodec.encodeReq(maxPacketSize),
                    325).success();
            Log.ve(TAG, success, "checkStartMtuValidation executeWriteCommand", maxPacketSize, ToString.ok(success));
        }
    }

    /**
     * Returns null for a zero vector pointer and skips zero entries, so the list can be shorter
     * than the vector: a vector of three with a zero middle entry gives two infos.
     */
    private List<CruxBoltFileInfoV2> getFileInfosList(long fileInfosVectorCPtr) {
        if (fileInfosVectorCPtr == 0) {
            Log.e(TAG, "getFileInfosList no fileInfosVectorCPtr");
            return null;
        }

        List<CruxBoltFileInfoV2> infosList = new ArrayList<>();
        CruxVector cruxVector = CruxVector.createWrapperFromBorrowedInstance(fileInfosVectorCPtr);

        for (int i = 0; i < cruxVector.getLength(); i++) {
            final long fileInfoCPtr = cruxVector.getPtr(i);
            if (fileInfoCPtr == 0) {
                Log.e(TAG, "getFileInfosList no fileInfoCPtr at", i);
                continue;
            }

            final CruxBoltFileInfoV2 fileInfo = CruxBoltFileInfoV2.createWrapperV2(fileInfoCPtr);
            infosList.add(fileInfo);
        }

        return infosList;
    }

    /**
     * Both the result vector and the query are required. The query is cloned into a Java wrapper,
     * and the event is built and logged even when no listener is registered; only the post is
     * skipped.
     */
    private void notifyFileInfos(long eventCPtr) {
        long fileInfosVectorCPtr = CruxSensorBoltFileEventFileInfosComplete.get_file_infos(eventCPtr);
        final long queryCPtr = CruxSensorBoltFileEventFileInfosComplete.get_query(eventCPtr);
        if (fileInfosVectorCPtr == 0 || queryCPtr == 0) {
            Log.e(TAG, "notifyFileInfos no fileInfosVectorCPtr/queryCPtr");
            return;
        }
        final CruxBoltFileQuery query = CruxBoltFileQuery.createWrapperClone(queryCPtr);
        final List<CruxBoltFileInfoV2> fileInfos = getFileInfosList(fileInfosVectorCPtr);
        final int requestId = query.getRequestId();
        // The request id comes from the cloned query, letting a listener match these results to
        // the query it started.
        final BoltFileInfosEvent event = new BoltFileInfosEvent(requestId, query, fileInfos);

        Log.ve(TAG, event.ok(), "notifyFileInfos", event);
        if (mListeners.isEmpty()) return;

        // Delivery runs on the callback handler's thread rather than on the thread that raised the
        // native event; the event object is built beforehand and shared by all listeners.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltFile.Listener listener : mListeners) {
                    listener.onFileInfos(event);
                }
            }
        });
    }

    /**
     * Carries only the cloned query; a zero query pointer drops the event after an error log.
     */
    private void notifyFileInfosProgress(long eventCPtr) {
        final long queryCPtr = CruxSensorBoltFileEventFileInfosProgress.get_query(eventCPtr);
        if (queryCPtr == 0) {
            Log.e(TAG, "notifyFileInfosProgress no queryCPtr");
            return;
        }
        final CruxBoltFileQuery query = CruxBoltFileQuery.createWrapperClone(queryCPtr);
        final BoltFileInfosProgressEvent event = new BoltFileInfosProgressEvent(query);

        Log.v(TAG, "notifyFileInfosProgress", event);
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltFile.Listener listener : mListeners) {
                    listener.onFileInfosProgress(event);
                }
            }
        });
    }

    private void notifyFileTransferComplete(long eventCPtr) {
        final long jobCPtr = CruxSensorBoltFileEventFileTransferComplete.get_job(eventCPtr);
        // The result is read before the job pointer is checked, but it is used only when the job
        // exists.
        final int result = CruxSensorBoltFileEventFileTransferComplete.get_result(eventCPtr);
        if (jobCPtr == 0) {
            Log.e(TAG, "notifyFileTransferComplete no jobCPtr");
            return;
        }
        // Every job field the listeners need is copied into the event here, so the posted runnable
        // reads only the event and no native pointer.
        final CruxBoltFileTransfer job = CruxBoltFileTransfer.createWrapperFromBorrowedInstance(jobCPtr);
        final int folderTransferId = job.getFolderTransferId();
        final int reqId = job.getReqId();
        final int transferType = job.getTransferType();
        final String clientId = job.getClientId();
        final String localPath = job.getLocalPath();
        final String remotePath = job.getRemotePath();
        final BoltFileTransferCompleteEvent event = new BoltFileTransferCompleteEvent(reqId, clientId, result, transferType, localPath, folderTransferId, remotePath);

        Log.v(TAG, "notifyFileTransferComplete", event);
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltFile.Listener listener : mListeners) {
                    listener.onFileTransferComplete(event);
                }
            }
        });
    }

    /**
     * Progress and delta are read before the job check; the event combines them with the job's
     * request, client, path and folder fields.
     */
    private void notifyFileTransferProgress(long eventCPtr) {
        final long jobCPtr = CruxSensorBoltFileEventFileTransferProgress.get_job(eventCPtr);
        final int progressPerc = CruxSensorBoltFileEventFileTransferProgress.get_progress_perc(eventCPtr);
        final long deltaBytes = CruxSensorBoltFileEventFileTransferProgress.get_delta_bytes(eventCPtr);
        if (jobCPtr == 0) {
            Log.e(TAG, "notifyFileTransferProgress no jobCPtr");
            return;
        }
        final CruxBoltFileTransfer job = CruxBoltFileTransfer.createWrapperFromBorrowedInstance(jobCPtr);
        final int reqId = job.getReqId();
        final String clientId = job.getClientId();
        final int folderTransferId = job.getFolderTransferId();
        final int transferType = job.getTransferType();
        final String localPath = job.getLocalPath();
        final String remotePath = job.getRemotePath();
        final BoltFileTransferProgressEvent event = new BoltFileTransferProgressEvent(reqId, clientId, progressPerc, (int) deltaBytes, transferType, localPath, remotePath, folderTransferId);

        // Updates at 0 percent are not logged but are still delivered to listeners.
        if (progressPerc > 0) {
            Log.v(TAG, "notifyFileTransferProgress", event);
        }
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltFile.Listener listener : mListeners) {
                    listener.onFileTransferProgress(event);
                }
            }
        });
    }

    /**
     * The event carries only the client id and folder transfer id, read from the job before
     * posting.
     */
    private void notifyFolderTransferComplete(long eventCPtr) {
        final long jobCPtr = CruxSensorBoltFileEventFolderTransferComplete.get_job(eventCPtr);
        if (jobCPtr == 0) {
            Log.e(TAG, "notifyFolderTransferComplete no folderJobCPtr");
            return;
        }

        final CruxBoltFolderTransfer job = CruxBoltFolderTransfer.createWrapperFromBorrowedInstance(jobCPtr);
        final String clientId = job.getClientId();
        final int folderTransferId = job.getFolderTransferId();
        final BoltFileFolderTransferCompleteEvent event = new BoltFileFolderTransferCompleteEvent(clientId, folderTransferId);

        Log.v(TAG, "notifyFolderTransferComplete", event);
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltFile.Listener listener : mListeners) {
                    listener.onFolderTransferComplete(event);
                }
            }
        });
    }

    /**
     * Progress comes from the event, while the identifying ids come from the job wrapper.
     */
    private void notifyFolderTransferProgress(long eventCPtr) {
        final long jobCPtr = CruxSensorBoltFileEventFolderTransferProgress.get_job(eventCPtr);
        final int progressPerc = CruxSensorBoltFileEventFolderTransferProgress.get_progress_perc(eventCPtr);

        if (jobCPtr == 0) {
            Log.e(TAG, "notifyFolderTransferProgress no folderJobCPtr");
            return;
        }

        final CruxBoltFolderTransfer job = CruxBoltFolderTransfer.createWrapperFromBorrowedInstance(jobCPtr);
        final String clientId = job.getClientId();
        final int folderTransferId = job.getFolderTransferId();
        final BoltFileFolderTransferProgressEvent event = new BoltFileFolderTransferProgressEvent(clientId,
                folderTransferId, progressPerc);

        Log.v(TAG, "notifyFolderTransferProgress", event);
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BoltFile.Listener listener : mListeners) {
                    listener.onFolderTransferProgress(event);
                }
            }
        });
    }

    /**
     * The device's answer is passed to the observer unchanged, and that completes validation for
     * this connection.
     */
    private void onBFileMtuValidationRsp(BFileMtuValidationCodec.BFileMtuValidationRsp mtuValidationRsp) {
        final int validatedMaxPacketSize = mtuValidationRsp.getValidatedMaxPacketSize();
        Log.v(TAG, "onBFileMtuValidationRsp validatedMaxPacketSize=", validatedMaxPacketSize);
        getCpObserver().setValidatedMaxPacketSize(validatedMaxPacketSize);
    }

    /**
     * Only a rejected MTU_VALIDATION_REQ changes anything; other unknown opcodes are just logged.
     * Because the device cannot validate, a size is chosen locally instead.
     */
    private void onBFileUnknownOpCodeRsp(BFileUnknownOpCodeCodec.BFileUnknownOpCodeRsp unknownOpCodeRsp) {
        final int unknownOpCode = unknownOpCodeRsp.getUnknownOpCode();
        Log.e(TAG, "onBFileUnknownOpCodeRsp", unknownOpCode);
        if (unknownOpCode == CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.MTU_VALIDATION_REQ) {
            Log.e(TAG, "onBFileUnknownOpCodeRsp the server does not support MTU_VALIDATION");
            switch (Build.MODEL) {
                // Models limited to the minimum packet size
                case "XT1575":
                case "ONE A2003":
                case "ONE A2005":
                case "Mi-4c":
                case "Lenovo X3a40":
                    // These listed device models get the fixed minimum of 20.
                    getCpObserver().setValidatedMaxPacketSize(20);
                    break;
                default:
                    Observer observer = getCpObserver();
                    // All other devices keep the proposed size, capped at 253: a proposed 512
                    // becomes 253, and a proposed 185 stays 185.
                    observer.setValidatedMaxPacketSize(Math.min(observer.getMaxPacketSize(false), 253));
                    break;
            }
        }
    }

    /**
     * Only one background worker may exist at a time. A repeat CALL_DO_WORK_BG while a worker is
     * running starts no new worker; it makes the running worker poll again before it stops.
     */
    private void handle_CALL_DO_WORK_BG() {
        synchronized (lock) {
            if (lock.worker != null) {
                Log.w(TAG, "handle_CALL_DO_WORK_BG worker already exists");
                lock.rerun = true;
                return;
            }

            // The thread keeps calling doWorkBg while it returns true and sleeps 100 ms between
            // calls. An interrupt during the sleep is swallowed, so the loop continues.
            lock.worker = new Thread() {
                @Override
                public void run() {
                    Log.v(TAG, "worker start");

                    while (true) {
                        // For example, three true returns and then a false give three 100 ms
                        // sleeps before the rerun check.
                        while (mProcessor.doWorkBg(TimePeriod.upTimeMs())) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ignored) {
                            }
                        }

                        // The worker field is cleared under the lock so the next CALL_DO_WORK_BG can
                        // start a fresh worker. A request that arrived meanwhile makes it poll again.
                        synchronized (lock) {
                            // This check shares the lock with the caller, so a request that came
                            // after doWorkBg last returned false either sets rerun before this
                            // point and gets another polling pass, or finds worker null and starts
                            // a new thread.
                            if (!lock.rerun) {
                                lock.worker = null;
                                break;
                            }
                            lock.rerun = false;
                        }
                    }
                    Log.v(TAG, "worker stop");
                }
            };

            // The thread starts while the caller still holds the lock, so its first synchronized
            // block waits until this method returns.
            lock.worker.start();
        }
    }
}
