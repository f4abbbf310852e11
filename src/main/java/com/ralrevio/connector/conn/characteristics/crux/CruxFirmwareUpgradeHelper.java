/*
 * Connects a native Crux firmware-upgrade processor to the app's FirmwareVersion and
 * FirmwareUpgrade capabilities. Native events arrive through onCruxEvent, which dispatches them by
 * group and type to handlers. The handlers read fields from the event pointer, update shared state
 * or start downloads, and post listener callbacks on mCallbackHandler. Calls flow the other way
 * too: checkFetchRecommendedVersion and upgradeFirmware start work in mProcessor, and fetch
 * results from listeners or AsyncFileDownload are fed back through the processor's handleFetch*
 * entry points. The recommended version and working folder sit in one lock object shared by event
 * handlers and caller threads, and setWorkingFolder must be called before any upgrade can start.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import android.content.Context;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.Poller;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.FirmwareUpgrade;
import com.ralrevio.connector.capabilities.FirmwareVersion;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.util.net.AsyncDownload;
import com.ralrevio.connector.util.net.AsyncFileDownload;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.utility.CruxFirmwareUtils;
import com.ralrevio.crux.utility.CruxVectorUtils;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorDeviceInfoEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorDeviceInfo;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorType;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxFirmwareUpdateResultType;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFwuEventCharacteristicsChangeImminent;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFwuEventFetchFirmwareProgressChanged;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFwuEventFetchFirmwareRequest;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFwuEventFetchVersionsRequest;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFwuEventFetchVersionsRequestV2;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFwuEventFirmwareVersionsInfo;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFwuEventTransferFirmwareProgressChanged;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFwuEventUpgradeComplete;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorProcessorFwu;
import com.ralrevio.cruxjni.crux.utility.CruxVector;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Registers both capabilities once the device connects and answers each capability call either by
 * delegating to mProcessor or by reading the state held in lock; the recommended version here is
 * set only by a FIRMWARE_UPGRADE_REQUIRED event.
 */
public class CruxFirmwareUpgradeHelper extends CruxHelper implements FirmwareVersion, FirmwareUpgrade {

    /**
     * Adds two hooks to the base observer: setCharChangeImminent is called with a reason string
     * when the processor reports a characteristics change, and isPacketTypeQueued is asked before
     * every fast-poll round whether to skip that round.
     */
    public interface Observer extends CharacteristicHelper.Observer {

        void setCharChangeImminent(String reason);

        boolean isPacketTypeQueued(int id);
    }

    private final Context mContext;

    private final CruxSensorProcessorFwu mProcessor;

    /**
     * Groups the fields that both native event handlers and caller threads read and write; every
     * access in this class happens inside synchronized (lock), so the instance itself serves as
     * the monitor.
     */
    private static class MustLock {
        /**
         * Set from a cloned version on FIRMWARE_UPGRADE_REQUIRED, and cleared by
         * FIRMWARE_UP_TO_DATE and by checkFetchRecommendedVersion; null means no upgrade is known
         * to be needed, which is what isFirmwareUpgradeRequired reports.
         */
        CruxSensorFirmwareVersion recommended;
        /**
         * Null until setWorkingFolder is called; while it is null, upgradeFirmware(version)
         * returns FIRMWARE_MISSING_ERROR without calling the processor.
         */
        File workingFolder;
    }

    private final MustLock lock = new MustLock();

    /**
     * Started and stopped only by the START/STOP_FAST_TRANSFER_POLLING events, so the processor is
     * polled repeatedly only while it asks for fast transfer; pollCount exists just to throttle
     * logging.
     */
    private final Poller mFastPoller = new Poller(5, "CruxFirmwareUpgradeHelper") {
        int pollCount = 0;

        @Override
        protected void onPoll() {
            // Skip polling while a packet of type 109 is still queued
            if (!getObserver().isPacketTypeQueued(109)) {
                // pollCount is incremented only inside this branch, so rounds skipped because the
                // packet type is still queued do not count toward the log interval.
                final long timeNs = TimePeriod.upTimeMs();
                final boolean moreWork = mProcessor.poll(timeNs);
                // Logs on the 200th, 400th, and so on real poll; moreWork is only logged, and the
                // poller keeps running until the STOP event arrives.
                if (++pollCount % 200 == 0) {
                    Log.v(TAG, "onPoll still fast polling moreWork=" + moreWork);
                }
            }
        }
    };

    /**
     * Copy-on-write sets let the callbacks posted to mCallbackHandler iterate safely while other
     * threads add or remove listeners; adding the same listener twice keeps a single entry.
     */
    private final CopyOnWriteArraySet<FirmwareVersion.Listener> mFirmwareVersionListeners = new CopyOnWriteArraySet<>();

    private final CopyOnWriteArraySet<FirmwareUpgrade.Listener> mFirmwareUpgradeListeners = new CopyOnWriteArraySet<>();

    /**
     * Keeps the context for firmware downloads and the processor for every native call; the
     * observer must be of the nested Observer type, which getObserver relies on.
     */
    public CruxFirmwareUpgradeHelper(Context context,
                              CruxSensor cruxSensor,
                              CruxSensorProcessorFwu firmwareUpgradeProcessor,
                              Observer observer) {
        super(cruxSensor, observer, "CruxFirmwareUpgradeHelper");
        mContext = context;
        mProcessor = firmwareUpgradeProcessor;
    }

    @Override
    protected CruxFirmwareUpgradeHelper.Observer getObserver() {
        // Narrows the observer handed to the base constructor back to the nested type, so the
        // poller and the change-imminent handler can reach the two extra hooks.
        return (Observer) super.getObserver();
    }

    @Override
    protected void clearListeners() {
        // Drops every listener of both kinds; callbacks that were already posted iterate the sets
        // when they run, so they find them empty.
        mFirmwareVersionListeners.clear();
        mFirmwareUpgradeListeners.clear();
    }

    @Override
    public void addListener(FirmwareVersion.Listener listener) {
        mFirmwareVersionListeners.add(listener);
    }

    @Override
    public void removeListener(FirmwareVersion.Listener listener) {
        mFirmwareVersionListeners.remove(listener);
    }

    @Override
    public void addListener(FirmwareUpgrade.Listener listener) {
        mFirmwareUpgradeListeners.add(listener);
    }

    @Override
    public void removeListener(FirmwareUpgrade.Listener listener) {
        mFirmwareUpgradeListeners.remove(listener);
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();

        // Both capabilities are registered only after the base connection handling has run, and
        // only once a device is connected.
        registerCapability(Capability.CapabilityType.FirmwareVersion);
        registerCapability(Capability.CapabilityType.FirmwareUpgrade);
    }

    //----------------------------------------------------------------------------------
    // Capability.FirmwareVersion
    //----------------------------------------------------------------------------------

    @Override
    public String getCurrentVersionName() {
        // A zero pointer means the sensor has no device-info processor, so null is returned
        // instead of passing 0 to the native accessor.
        final long diPtr = getCruxSensor().getProcessor(CruxSensorProcessorType.DEVICE_INFO);
        if (diPtr == 0) {
            return null;
        }
        final String fw = CruxSensorProcessorDeviceInfo.clone_best_type(diPtr, 5);
        // An empty string from the native side is turned into null, so callers test only for null
        // and never for "".
        if (fw.isEmpty()) {
            return null;
        } else {
            return fw;
        }
    }

    @Override
    public String getRecommendedVersionName() {
        // Reads under the lock, because FIRMWARE_UPGRADE_REQUIRED and FIRMWARE_UP_TO_DATE may
        // replace the field from the event thread at any time.
        synchronized (lock) {
            return lock.recommended != null ? lock.recommended.getVersionName() : null;
        }
    }

    /**
     *
     * @return false if request could not be submitted.
     */
    @Override
    public boolean checkFetchRecommendedVersion() {
        // Clears the stale recommendation before starting a new check, so
        // isFirmwareUpgradeRequired reports false until a later FIRMWARE_UPGRADE_REQUIRED event
        // stores a fresh one.
        synchronized (lock) {
            lock.recommended = null;
        }
        final int result = mProcessor.startCheckV2(false);
        Log.v(TAG, "checkFetchRecommendedVersion startCheckV2", result);
        // Only a result of 6 counts as submitted; every other code makes this return false, and
        // the recommendation stays cleared either way.
        return (result == 6);
    }

    //----------------------------------------------------------------------------------
    // FirmwareVersion (fetch versions request)
    //----------------------------------------------------------------------------------

    private void postFetchVersionsFailed() {
        // Defers the failure to mCallbackHandler instead of calling the processor from inside the
        // event handler that detected it.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                handleFetchVersionsFailed();
            }
        });
    }

    /**
     * A listener calls this after receiving onFetchVersions. Each version's native pointer is
     * appended to a temporary wrapper vector, the processor consumes the vector, and the vector is
     * destroyed straight away. An empty list passes an empty vector, and the method returns true
     * in every case.
     */
    @Override
    public boolean handleFetchVersionsComplete(String deviceName,
                                               List<CruxSensorFirmwareVersion> firmwareVersions) {
        Log.v(TAG, "handleFetchVersionsComplete firmwareVersions=" + firmwareVersions.size());
        final CruxVector cruxVectorFirmwareVersion = CruxVector.createWrapperPtr();
        for (CruxSensorFirmwareVersion firmwareVersion : firmwareVersions) {
            Log.v(TAG, "handleFetchVersionsComplete", firmwareVersion);
            cruxVectorFirmwareVersion.appendPtr(firmwareVersion.getBorrowedInstance());
        }
        mProcessor.handleFetchVersionsCompleteV3(cruxVectorFirmwareVersion.getBorrowedInstance());
        CruxVectorUtils.destroyVector(cruxVectorFirmwareVersion, null);

        return true;
    }

    @Override
    public void handleFetchVersionsFailed() {
        // The failure counterpart to handleFetchVersionsComplete; listeners call it directly, and
        // postFetchVersionsFailed calls it through the callback handler.
        Log.w(TAG, "handleFetchVersionsFailed");
        mProcessor.handleFetchVersionsFailed();
    }

    //----------------------------------------------------------------------------------
    // Capability.FirmwareUpgrade
    //----------------------------------------------------------------------------------

    /**
     * User must call this method to tell the code where to put cached/downloaded files.
     *
     * @param workingFolder A temporary place to store the firmware
     */
    @Override
    public void setWorkingFolder(final File workingFolder) {
        // Only stores the reference under the lock; nothing is checked or created on disk here,
        // and the path is read when upgradeFirmware runs.
        Log.v(TAG, "setWorkingFolder", workingFolder);
        synchronized (lock) {
            lock.workingFolder = workingFolder;
        }
    }

    /**
     * Start a firmware upgrade.
     *
     * @return a CruxFirmwareUpdateResultType value, 0 on success
     */
    @Override
    public int upgradeFirmware() {
        Log.v(TAG, "upgradeFirmware (recommended)");

        final CruxSensorFirmwareVersion recommended;
        // The field is copied under the lock and the lock is released before the upgrade starts,
        // so the native call never runs while holding it.
        synchronized (lock) {
            recommended = lock.recommended;
        }
        // Without a prior FIRMWARE_UPGRADE_REQUIRED event, or after a check or an up-to-date event
        // cleared the field, the upgrade is refused with FIRMWARE_MISSING_ERROR.
        if (recommended == null) {
            Log.e(TAG, "upgradeFirmware no recommended");
            return CruxFirmwareUpdateResultType.FIRMWARE_MISSING_ERROR;
        }
        return upgradeFirmware(recommended);
    }

    @Override
    public int upgradeFirmware(CruxSensorFirmwareVersion firmwareVersion) {
        Log.v(TAG, "upgradeFirmware", firmwareVersion);

        final File workingFolder;
        // Snapshots the folder under the lock so a concurrent setWorkingFolder cannot change it
        // between the null check and the native call.
        synchronized (lock) {
            workingFolder = lock.workingFolder;
        }
        if (workingFolder == null) {
            Log.e(TAG, "upgradeFirmware forgot to call setWorkingFolder()");
            return CruxFirmwareUpdateResultType.FIRMWARE_MISSING_ERROR;
        }

        final long timeNs = TimePeriod.upTimeMs();
        final long firmwareVersionPtr = firmwareVersion.getBorrowedInstance();
        final String workingFolderPath = workingFolder.getPath();
        // The start time, the version's native pointer and the folder path go straight to the
        // processor; its result code is returned to the caller unchanged, with SUCCESS meaning the
        // upgrade started.
        final int cruxSensorFwuResultType = mProcessor.startUpgrade(timeNs, firmwareVersionPtr, workingFolderPath);
        Log.ve(TAG, cruxSensorFwuResultType == CruxFirmwareUpdateResultType.SUCCESS,
                "upgradeFirmware startUpgrade", CruxFirmwareUpdateResultType.toString(cruxSensorFwuResultType));
        return cruxSensorFwuResultType;
    }

    @Override
    public boolean isUpgradeInProgress() {
        return mProcessor.isUpgradeInProgress();
    }

    @Override
    public boolean isFirmwareUpgradeRequired() {
        // Derived only from whether a recommendation is stored, with no query to the processor.
        synchronized (lock) {
            return lock.recommended != null;
        }
    }

    @Override
    public String getFirmwareDescription(String firmwareVersionName) {
        Log.e(TAG, "getFirmwareDescription TODO");
        return "";
    }

    @Override
    public int getFirmwareDownloadProgress() {
        Log.e(TAG, "getFirmwareDownloadProgress TODO");
        return 0;
    }

    @Override
    public Integer getLastFirmwareUpgradeResult() {
        Log.e(TAG, "getLastFirmwareUpgradeResult TODO");
        return null;
    }

    @Override
    public int getFirmwareFlashProgress() {
        Log.e(TAG, "getFirmwareFlashProgress TODO");
        return 0;
    }

    @Override
    public void cancelUpgrade() {
        Log.v(TAG, "cancelUpgrade");
        // Forwards the cancel to the processor without touching the stored recommendation or the
        // fast poller; the poller stops only on its STOP event.
        mProcessor.cancelUpgrade();
    }

    @Override
    public CruxSensorFirmwareVersion getRecommendedVersion() {
        synchronized (lock) {
            // Returns the stored instance itself, which is the same object that upgradeFirmware()
            // passes to the processor.
            return lock.recommended;
        }
    }

    //----------------------------------------------------------------------------------
    // CruxJNI Event Handlers
    //----------------------------------------------------------------------------------

    @Override
    public void onCruxEvent(int eventGroup, int eventType, Object eventData) {
        // The event payload is converted to a native pointer once here; each handler that uses it
        // checks it for 0 itself, and the poller start/stop handlers ignore it.
        final long cPtr = Convert.objectToLongPtr(eventData);

        if (eventGroup == CruxSensorEvent.FWU) {
            // FWU event types without a case fall to the default branch and are ignored.
            switch (eventType) {
                case CruxSensorProcessorFwu.CruxSensorFwuEventType.FETCH_VERSIONS_REQUEST:
                    handleFwuEvent_FETCH_VERSIONS_REQUEST(cPtr);
                    break;

                case CruxSensorProcessorFwu.CruxSensorFwuEventType.FETCH_VERSIONS_REQUEST_V2:
                    handleFwuEvent_FETCH_VERSIONS_REQUEST_V2(cPtr);
                    break;

                case CruxSensorProcessorFwu.CruxSensorFwuEventType.FIRMWARE_UPGRADE_REQUIRED:
                    handleFwuEvent_FIRMWARE_UPGRADE_REQUIRED(cPtr);
                    break;

                case CruxSensorProcessorFwu.CruxSensorFwuEventType.FIRMWARE_UP_TO_DATE:
                    handleFwuEvent_FIRMWARE_UP_TO_DATE(cPtr);
                    break;

                case CruxSensorProcessorFwu.CruxSensorFwuEventType.FETCH_FIRMWARE_REQUEST:
                    handleFwuEvent_FETCH_FIRMWARE_REQUEST(cPtr);
                    break;

                case CruxSensorProcessorFwu.CruxSensorFwuEventType.FETCH_FIRMWARE_PROGRESS_CHANGED:
                    handleFwuEvent_FETCH_FIRMWARE_PROGRESS_CHANGED(cPtr);
                    break;

                case CruxSensorProcessorFwu.CruxSensorFwuEventType.CHARACTERISTICS_CHANGE_IMMINENT:
                    handleFwuEvent_CHARACTERISTICS_CHANGE_IMMINENT(cPtr);
                    break;

                case CruxSensorProcessorFwu.CruxSensorFwuEventType.TRANSFER_FIRMWARE_PROGRESS_CHANGED:
                    handleFwuEvent_TRANSFER_FIRMWARE_PROGRESS_CHANGED(cPtr);
                    break;

                case CruxSensorProcessorFwu.CruxSensorFwuEventType.UPGRADE_COMPLETE:
                    handleFwuEvent_UPGRADE_COMPLETE(cPtr);
                    break;

                case CruxSensorProcessorFwu.CruxSensorFwuEventType.START_FAST_TRANSFER_POLLING:
                    handleFwuEvent_START_FAST_TRANSFER_POLLING();
                    break;

                case CruxSensorProcessorFwu.CruxSensorFwuEventType.STOP_FAST_TRANSFER_POLLING:
                    handleFwuEvent_STOP_FAST_TRANSFER_POLLING();
                    break;

                default:
                    break;
            }

        } else if (eventGroup == CruxSensorEvent.DEVICE_INFO) {
            // Only FIRMWARE_VERSION_CHANGED is handled.
            if (eventType == CruxSensorDeviceInfoEvent.FIRMWARE_VERSION_CHANGED) {
                // Device-info events other than FIRMWARE_VERSION_CHANGED are dropped.
                handleDiEvent_FIRMWARE_VERSION_CHANGED();
            }
        }
    }

    //----------------------------------------------------------------------------------
    // CruxJNI Event Handlers
    //----------------------------------------------------------------------------------

    private void handleDiEvent_FIRMWARE_VERSION_CHANGED() {
        // The new version is read again through the device-info processor instead of from the
        // event data, so a missing processor or an empty string ends the handling here.
        final String fw = getCurrentVersionName();
        if (fw == null) {
            Log.e(TAG, "handleDiEvent_FIRMWARE_VERSION_CHANGED no fw");
            return;
        } else {
            Log.v(TAG, "handleDiEvent_FIRMWARE_VERSION_CHANGED fw=" + fw);
        }

        // Skips posting when no one listens; a listener added after this point does not receive
        // this version.
        if (mFirmwareVersionListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // The set is iterated when the Runnable runs, so it reaches the listeners
                // registered at that time, which may differ from those present at the isEmpty
                // check.
                for (FirmwareVersion.Listener listener : mFirmwareVersionListeners) {
                    listener.onFirmwareVersion(fw);
                }
            }
        });
    }

    private void handleFwuEvent_TRANSFER_FIRMWARE_PROGRESS_CHANGED(long cPtr) {
        if (cPtr == 0) {
            Log.e(TAG, "handleFwuEvent_TRANSFER_FIRMWARE_PROGRESS_CHANGED no cPtr");
            return;
        }
        // Both values are copied out of the event before posting, so the Runnable never reads
        // cPtr.
        final int progress = CruxSensorFwuEventTransferFirmwareProgressChanged.get_progress_percent(cPtr);
        final boolean complete = CruxSensorFwuEventTransferFirmwareProgressChanged.get_complete(cPtr);
        Log.v(TAG, "handleFwuEvent_TRANSFER_FIRMWARE_PROGRESS_CHANGED progress=" + progress, "complete=" + complete);

        if (mFirmwareUpgradeListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FirmwareUpgrade.Listener listener : mFirmwareUpgradeListeners) {
                    // Transfer progress is reported as flash progress, while fetch progress goes
                    // to onFirmwareDownloadProgressChanged instead.
                    listener.onFirmwareFlashProgressChanged(progress, complete);
                }
            }
        });
    }

    private void handleFwuEvent_UPGRADE_COMPLETE(long cPtr) {
        if (cPtr == 0) {
            Log.e(TAG, "handleFwuEvent_UPGRADE_COMPLETE no cPtr");
            return;
        }

        // The result code is read now and captured by the Runnable, so the event pointer is not
        // used after this handler returns.
        final int result = CruxSensorFwuEventUpgradeComplete.get_fwu_result(cPtr);
        Log.v(TAG, "handleFwuEvent_UPGRADE_COMPLETE result=" + CruxFirmwareUpdateResultType.toString(result));

        if (mFirmwareUpgradeListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                for (FirmwareUpgrade.Listener listener : mFirmwareUpgradeListeners) {
                    // Success is reported as flash progress at 100 with complete true rather than
                    // through a separate success callback; any other code, for example
                    // FIRMWARE_MISSING_ERROR, goes to onFirmwareUpgradeFailed with that code.
                    if (result == CruxFirmwareUpdateResultType.SUCCESS) {
                        listener.onFirmwareFlashProgressChanged(100, true);
                    } else {
                        listener.onFirmwareUpgradeFailed(result);
                    }
                }
            }
        });
    }

    private void handleFwuEvent_START_FAST_TRANSFER_POLLING() {
        Log.v(TAG, "handleFwuEvent_START_FAST_TRANSFER_POLLING");
        // From here the poller drives mProcessor.poll until the STOP event arrives.
        mFastPoller.start();
    }

    private void handleFwuEvent_STOP_FAST_TRANSFER_POLLING() {
        Log.v(TAG, "handleFwuEvent_STOP_FAST_TRANSFER_POLLING");
        mFastPoller.stop();
    }

    private void handleFwuEvent_CHARACTERISTICS_CHANGE_IMMINENT(long cPtr) {
        if (cPtr == 0) {
            Log.e(TAG, "handleFwuEvent_CHARACTERISTICS_CHANGE_IMMINENT no cPtr");
            return;
        }

        // The result and goToDfu are only logged; the observer is told that a characteristics
        // change is coming, with the handler name as the reason.
        final int result = CruxSensorFwuEventCharacteristicsChangeImminent.get_fwu_result(cPtr);
        final boolean goToDfu = CruxSensorFwuEventCharacteristicsChangeImminent.get_go_to_dfu(cPtr);
        Log.v(TAG, "handleFwuEvent_CHARACTERISTICS_CHANGE_IMMINENT result=" + CruxFirmwareUpdateResultType.toString(result), "goToDfu=" + goToDfu);

        getObserver().setCharChangeImminent("handleFwuEvent_CHARACTERISTICS_CHANGE_IMMINENT");
    }

    private void handleFwuEvent_FETCH_FIRMWARE_PROGRESS_CHANGED(long cPtr) {
        if (cPtr == 0) {
            Log.e(TAG, "handleFwuEvent_FETCH_FIRMWARE_PROGRESS_CHANGED no cPtr");
            return;
        }
        // Download progress from the processor goes to onFirmwareDownloadProgressChanged; the
        // processor receives that progress itself from the AsyncFileDownload observer below.
        final boolean complete = CruxSensorFwuEventFetchFirmwareProgressChanged.get_complete(cPtr);
        final int progress = CruxSensorFwuEventFetchFirmwareProgressChanged.get_progress_percent(cPtr);
        Log.v(TAG, "handleFwuEvent_FETCH_FIRMWARE_PROGRESS_CHANGED progress=" + progress, "complete=" + complete);

        if (mFirmwareUpgradeListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FirmwareUpgrade.Listener listener : mFirmwareUpgradeListeners) {
                    listener.onFirmwareDownloadProgressChanged(progress, complete);
                }
            }
        });
    }

    /**
     * The processor asks the app to download a firmware file from a URL to a destination path. The
     * download observer feeds the result back through handleFetchFirmwareComplete with the
     * downloaded file's path, handleFetchFirmwareFailed, or handleFetchFirmwareProgressChanged.
     */
    private void handleFwuEvent_FETCH_FIRMWARE_REQUEST(long cPtr) {
        if (cPtr == 0) {
            Log.e(TAG, "handleFwuEvent_FETCH_FIRMWARE_REQUEST no cPtr");
            return;
        }

        String url = CruxSensorFwuEventFetchFirmwareRequest.get_url(cPtr);
        String path = CruxSensorFwuEventFetchFirmwareRequest.get_dst_file_path(cPtr);
        Log.v(TAG, "handleFwuEvent_FETCH_FIRMWARE_REQUEST url=" + url, "path=" + path);

        Log.v(TAG, ">> AsyncFileDownload begin in handleFwuEvent_FETCH_FIRMWARE_REQUEST");
        final AsyncFileDownload asyncFileDownload = new AsyncFileDownload(
                url,
                new File(path),
                mContext,
                new AsyncFileDownload.Observer() {

                    @Override
                    public void onDownloadComplete(AsyncFileDownload asyncFileDownload, File downloadedFile) {
                        Log.v(TAG, "<< AsyncFileDownload onDownloadComplete in handleFwuEvent_FETCH_FIRMWARE_REQUEST");
                        mProcessor.handleFetchFirmwareComplete(downloadedFile.getPath());
                    }

                    @Override
                    public void onDownloadFailed(AsyncFileDownload asyncFileDownload, AsyncDownload.AsyncDownloadError error) {
                        Log.e(TAG, "<< AsyncFileDownload onDownloadFailed in handleFwuEvent_FETCH_FIRMWARE_REQUEST", error);
                        mProcessor.handleFetchFirmwareFailed();
                    }

                    @Override
                    public void onDownloadProgressChanged(AsyncFileDownload asyncFileDownload, int progress) {
                        Log.v(TAG, "<< AsyncFileDownload onDownloadProgressChanged in handleFwuEvent_FETCH_FIRMWARE_REQUEST", progress);
                        mProcessor.handleFetchFirmwareProgressChanged(progress);
                    }
                });
        // When the download cannot even begin, no observer callback will come, so the failure is
        // reported here instead; posting it to the main handler keeps the processor from being
        // called back inside its own event dispatch.
        if (!asyncFileDownload.begin().success()) {
            Log.e(TAG, "handleFwuEvent_FETCH_FIRMWARE_REQUEST begin() FAILED");
            // Report the failure asynchronously on the main thread
            Handler.main(TAG.tag).post(new Runnable() {
                @Override
                public void run() {
                    mProcessor.handleFetchFirmwareFailed();
                }
            });
        }
    }

    private void handleFwuEvent_FETCH_VERSIONS_REQUEST(long cPtr) {
        if (cPtr == 0) {
            Log.e(TAG, "handleFwuEvent_FETCH_VERSIONS_REQUEST no cPtr");
            return;
        }
        String url = CruxSensorFwuEventFetchVersionsRequest.get_url(cPtr);
        Log.e(TAG, "handleFwuEvent_FETCH_VERSIONS_REQUEST (not implemented yet) url=" + url);
        Handler.main(TAG.tag).postDelayed(new Runnable() {
            @Override
            public void run() {
                mProcessor.handleFetchVersionsFailed();
            }
        }, 1000);
    }

    private void handleFwuEvent_FETCH_VERSIONS_REQUEST_V2(long cPtr) {
        // Someone has to answer the processor's request, so with no listener the failure is posted
        // at once; the listeners are checked before the event pointer.
        if (mFirmwareVersionListeners.isEmpty()) {
            Log.w(TAG, "handleFwuEvent_FETCH_VERSIONS_REQUEST_V2 no listeners to handle request >> notify failed");
            postFetchVersionsFailed();
            return;
        }
        if (cPtr == 0) {
            Log.e(TAG, "handleFwuEvent_FETCH_VERSIONS_REQUEST_V2 no cPtr");
            postFetchVersionsFailed();
            return;
        }

        // All request fields are copied out now, so the posted Runnable holds only Java values and
        // never touches cPtr.
        final String hwVersion = CruxSensorFwuEventFetchVersionsRequestV2.get_hardware_version(cPtr);
        final boolean includeAll = CruxSensorFwuEventFetchVersionsRequestV2.get_include_all_available_versions(cPtr);
        final int pt = CruxSensorFwuEventFetchVersionsRequestV2.get_product_type(cPtr);
        final String sn = CruxSensorFwuEventFetchVersionsRequestV2.get_serial_number(cPtr);
        Log.v(TAG, "handleFwuEvent_FETCH_VERSIONS_REQUEST_V2 hwVersion=" + hwVersion, "pt=" + pt, "sn=" + sn, "all=" + includeAll);

        // no deviceName for crux, using ""
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (FirmwareVersion.Listener listener : mFirmwareVersionListeners) {
                    // This helper is passed along so a listener can answer through
                    // handleFetchVersionsComplete or handleFetchVersionsFailed; each registered
                    // listener receives the same request.
                    listener.onFetchVersions(CruxFirmwareUpgradeHelper.this, /*deviceName=*/"", hwVersion, sn, includeAll);
                }
            }
        });
    }

    private void handleFwuEvent_FIRMWARE_UPGRADE_REQUIRED(long cPtr) {
        if (cPtr == 0) {
            Log.e(TAG, "handleFwuEvent_FIRMWARE_UPGRADE_REQUIRED no cPtr");
            return;
        }

        // Keep a copy of the recommended version for getRecommendedVersion()

        final String current = CruxSensorFwuEventFirmwareVersionsInfo.get_current_version(cPtr);
        // The recommended version is read from the event and cloned; if cloning yields null, the
        // previous recommendation stays in place and no listener is told.
        final long borrowedRecommendedVersion = CruxSensorFwuEventFirmwareVersionsInfo.get_recommended_version(cPtr);
        final CruxSensorFirmwareVersion cFirmwareVersion = CruxFirmwareUtils.cloneFirmwareVersion(borrowedRecommendedVersion);
        if (cFirmwareVersion == null) {
            Log.e(TAG, "handleFwuEvent_FIRMWARE_UPGRADE_REQUIRED cloneFirmwareVersion FAILED");
            return;
        } else {
            Log.v(TAG, "handleFwuEvent_FIRMWARE_UPGRADE_REQUIRED current=" + current, "cFirmwareVersion=" + cFirmwareVersion);
        }
        // The clone is stored before listeners are notified, so a listener that calls
        // upgradeFirmware() or getRecommendedVersion() from its callback finds it.
        synchronized (lock) {
            lock.recommended = cFirmwareVersion;
        }

        if (mFirmwareVersionListeners.isEmpty()) {
            return;
        }

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {

                for (FirmwareVersion.Listener listener : mFirmwareVersionListeners) {
                    // Listeners get the current version string from the event and the recommended
                    // version's name, not the version object, which is reachable through
                    // getRecommendedVersion.
                    listener.onFirmwareUpgradeRequired(current, cFirmwareVersion.getVersionName());
                }
            }
        });
    }

    private void handleFwuEvent_FIRMWARE_UP_TO_DATE(long cPtr) {
        if (cPtr == 0) {
            Log.e(TAG, "handleFwuEvent_FIRMWARE_UP_TO_DATE no cPtr");
            return;
        }
        // The current version is only logged; clearing the recommendation makes
        // isFirmwareUpgradeRequired false and makes upgradeFirmware() return
        // FIRMWARE_MISSING_ERROR, and no listener is notified.
        final String current = CruxSensorFwuEventFirmwareVersionsInfo.get_current_version(cPtr);
        Log.v(TAG, "handleFwuEvent_FIRMWARE_UP_TO_DATE current=" + current);
        synchronized (lock) {
            lock.recommended = null;
        }
    }
}
