/*
 * Drives one FirmwareUpgrade capability and turns its callbacks into state, parent notifications
 * and local broadcasts. startFwu raises the app log level and asks the capability to start; the
 * level is restored at once if the start fails, otherwise when the listener reports completion or
 * failure. The listener treats the first callback of an upgrade, when both progress fields are -1,
 * as the start and requests the sensor from the parent. Completion or failure releases the sensor
 * and resets the fields. Each callback then calls parent.onFwuStatusChanged and sends a local
 * broadcast through the nested Listener, which receivers subclass. getResultString maps result
 * codes to localized messages.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.LogcatFileSaver;
import com.ralrevio.connector.capabilities.FirmwareUpgrade;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxFirmwareUpdateResultType;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgApp;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.File;

/**
 * Processor that drives a {@link FirmwareUpgrade} capability and reports its progress.
 */
public class StdFirmwareUpgradeProcessor extends StdProcessor {

    /**
     * Callbacks this processor needs from its owner: sensor request and release around an upgrade,
     * and a status-change hook called after every listener callback.
     */
    public interface Parent extends StdProcessor.Parent {

        @Deprecated
        public String getRecommendedVersionName();

        /**
         * @return the recommended firmware version (or null).
         */
        public CruxSensorFirmwareVersion getRecommendedVersion();

        /**
         * Request the sensor when a firmware upgrade starts.
         *
         * @param tag who is requesting the sensor
         */
        public boolean requestSensor(Object tag);

        /**
         * Release the previously requested sensor.
         *
         * @param tag who is releasing the sensor
         */
        public boolean releaseSensor(Object tag);

        public void onFwuStatusChanged();
    }

    /**
     * Its listener is registered in the constructor, so progress reaches this processor only for
     * capabilities passed in here.
     */
    private final FirmwareUpgrade mCap;

    /**
     * -1 means no download progress since the last completion. While both this and
     * mUpgradeProgress are -1, the next listener callback is taken as the start of an upgrade.
     */
    private int mDownloadProgress = -1;

    /**
     * Set to 0 on the first download callback, so that flash callbacks following a download do not
     * request the sensor a second time.
     */
    private int mUpgradeProgress = -1;

    /**
     * Null until an upgrade ends; then 0 after a completed flash or the code passed to
     * onFirmwareUpgradeFailed.
     */
    private Integer mLastResult;

    /**
     * Saved by setLogLevelPreFwu and written back by resetLogLevelPostFwu; the initial value is
     * what gets written back if a reset runs before any save.
     */
    private int mPreviousAppLogLevel = 5;

    /**
     * The listener is added before the working folder is set. If StdFileManager returns no temp
     * folder, the capability gets no working folder and only an error is logged.
     */
    public StdFirmwareUpgradeProcessor(StdFirmwareUpgradeProcessor.Parent parent, FirmwareUpgrade cap) {
        super(parent, "StdFirmwareUpgradeProcessor");
        mCap = cap;
        mCap.addListener(mFirmwareUpgradeListener);
        File workingFolder = StdFileManager.get().getTmpFolder("StdFirmwareUpgradeProcessor");
        if (workingFolder != null) {
            cap.setWorkingFolder(workingFolder);
        }
        else {
            Log.e(TAG, "StdFirmwareUpgradeProcessor no workingFolder");
        }
    }

    /**
     * Only forwards the cancel. Progress fields, log level and sensor ownership change only when
     * the capability later reports through the listener.
     */
    public void cancelFwu() {
        Log.v(TAG, "cancelFwu");
        mCap.cancelUpgrade();
    }

    /**
     * -1 when idle, 0 to 99 while downloading, and 100 once a download callback reports complete.
     */
    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public Integer getLastResult() {
        return mLastResult;
    }

    /**
     * -1 when idle, 0 from the first download callback, up to 99 while flashing; it goes back to
     * -1 at completion rather than reaching 100.
     */
    public int getUpgradeProgress() {
        return mUpgradeProgress;
    }

    /**
     * Asks the capability directly instead of inferring the state from the progress fields.
     */
    public boolean isFirmwareUpgradeInProgress() {
        return mCap.isUpgradeInProgress();
    }

    /**
     * No values are exposed; every definition yields null.
     */
    @Override
    public StdValue getValue(CruxDefn defn) {
        return null;
    }

    /**
     * Start the fwu process.
     *
     * @return 0 if the fwu was kicked off, or an FWU error code otherwise.
     */
    public int startFwu() {
        // The log level is raised before the call. A non-zero code means nothing started and no
        // callback will restore it, so it is restored here; for example, a return of 16 restores
        // the level and is passed to the caller, and getResultString maps it to
        // already-in-progress.
        Log.v(TAG, "startFwu");
        setLogLevelPreFwu();
        getParent().getRecommendedVersion();
        int fwuResult = mCap.upgradeFirmware();
        boolean fwuStarted = fwuResult == 0;
        Log.ve(TAG, fwuStarted, "startFwu upgradeFirmware", CruxFirmwareUpdateResultType.toString(fwuResult));
        if (!fwuStarted) resetLogLevelPostFwu();
        return fwuResult;
    }

    /**
     * Start the fwu process with the given firmware version.
     *
     * @param recommendedVersion the firmware version to upgrade to
     * @return 0 if the fwu was kicked off, or an FWU error code otherwise.
     */
    public int startFwu(CruxSensorFirmwareVersion recommendedVersion) {
        // Same sequence as startFwu() but with an explicit target version; the raw code is logged
        // instead of its name.
        Log.v(TAG, "startFwu", recommendedVersion);
        setLogLevelPreFwu();
        int fwuResult = mCap.upgradeFirmware(recommendedVersion);
        boolean fwuStarted = fwuResult == 0;
        Log.ve(TAG, fwuStarted, "startFwu upgradeFirmware", fwuResult);
        if (!fwuStarted) resetLogLevelPostFwu();
        return fwuResult;
    }

    /**
     * The cast holds because the constructor only accepts a StdFirmwareUpgradeProcessor.Parent.
     */
    @Override
    protected StdFirmwareUpgradeProcessor.Parent getParent() {
        return (StdFirmwareUpgradeProcessor.Parent) super.getParent();
    }

    /**
     * TAG is used as the tag so that releaseSensor in onFirmwareUpgradeComplete passes the same
     * object.
     */
    private void onFirmwareUpgradeStarted() {
        getParent().requestSensor(TAG);
    }

    /**
     * Resetting both progress fields to -1 makes the next callback count as a new upgrade start,
     * which again requests the sensor that is released here.
     */
    private void onFirmwareUpgradeComplete(int result) {
        mLastResult = result;
        mUpgradeProgress = -1;
        mDownloadProgress = -1;
        resetLogLevelPostFwu();
        // Release the sensor
        getParent().releaseSensor(TAG);
    }

    /**
     * Restores the value saved by the last setLogLevelPreFwu.
     */
    private void resetLogLevelPostFwu() {
        StdCfgApp.setLogLevel(null, mPreviousAppLogLevel);
    }

    /**
     * Calls must pair with resetLogLevelPostFwu: a second call before a reset would save the
     * raised level as the one to restore.
     */
    private void setLogLevelPreFwu() {
        mPreviousAppLogLevel = StdCfgApp.getLogLevel(null);
        StdCfgApp.setLogLevel(null, 2);
    }

    private final FirmwareUpgrade.Listener mFirmwareUpgradeListener = new FirmwareUpgrade.Listener() {

        @Override
        public void onFirmwareDownloadProgressChanged(int progressPercent, boolean complete) {
            Log.v(TAG, "<< FirmwareUpgrade onFirmwareDownloadProgressChanged", progressPercent, complete);
            // Start detection: both fields -1 means this is the first callback since the last
            // completion.
            if (mDownloadProgress == -1 && mUpgradeProgress == -1) onFirmwareUpgradeStarted();
            // Zeroing flash progress marks the upgrade as underway, so later flash callbacks skip
            // start detection.
            mUpgradeProgress = 0;
            if (complete) {
                mDownloadProgress = 100;
            }
            else {
                // Capped so that 100 appears only together with complete; for example, 100 with
                // complete=false becomes 99.
                mDownloadProgress = Math.min(progressPercent, 99);
            }
            getParent().onFwuStatusChanged();
            Listener.notifyFirmwareDownloadProgress(getContext(), getSensorId(), mDownloadProgress, complete);
        }

        @Override
        public void onFirmwareFlashProgressChanged(int progressPercent, boolean complete) {
            Log.v(TAG, "<< FirmwareUpgrade onFirmwareFlashProgressChanged", progressPercent, "complete=" + complete);
            if (mDownloadProgress == -1 && mUpgradeProgress == -1) onFirmwareUpgradeStarted();

            // Completion resets mUpgradeProgress to -1, so the broadcast below carries -1 together
            // with complete=true.
            if (complete) {
                onFirmwareUpgradeComplete(0);
            }
            else {
                mUpgradeProgress = Math.min(progressPercent, 99);
            }
            getParent().onFwuStatusChanged();
            Listener.notifyFirmwareFlashProgress(getContext(), getSensorId(), mUpgradeProgress, complete);
        }

        @Override
        public void onFirmwareUpgradeFailed(int result) {
            Log.d(TAG, "<< FirmwareUpgrade onFirmwareUpgradeFailed", result);
            // A failure that arrives before any progress still requests the sensor, so the release
            // inside onFirmwareUpgradeComplete has a matching request.
            if (mDownloadProgress == -1 && mUpgradeProgress == -1) onFirmwareUpgradeStarted();
            onFirmwareUpgradeComplete(result);
            // Tags the saved logcat with the result code before restarting the saver.
            LogcatFileSaver.addTag("fwuResult=" + result);
            LogcatFileSaver.restart(null);
            getParent().onFwuStatusChanged();
            Listener.notifyFirmwareUpgradeFailed(getContext(), getSensorId(), result);
        }
    };

    /**
     * Several codes share one message. For example, 27 gives the device connection error and 44
     * gives the CRC error. Codes not listed go through Log.assert_ and return the unknown-error
     * message.
     */
    public static String getResultString(int result, Resources res) {
        switch (result) {
            case 0:
                return res.getString(R.string.ff_error_success);
            case 1:
                return res.getString(R.string.ff_error_busy);
            case 2:
            case 27:
            case 28:
            case 29:
                return res.getString(R.string.ff_error_device_connection_error);
            case 3:
            case 44:
            case 47:
                return res.getString(R.string.ff_error_device_crc_error);
            case 4:
                return res.getString(R.string.ff_error_device_error);
            case 5:
            case 37:
            case 38:
            case 39:
            case 42:
                return res.getString(R.string.ff_error_no_dfu_mode);
            case 6:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 45:
            case 46:
                return res.getString(R.string.ff_error_device_timeout);
            case 7:
            case 49:
                return res.getString(R.string.ff_error_download_connection_error);
            case 8:
            case 48:
                return res.getString(R.string.ff_error_download_server_error);
            case 9:
                return res.getString(R.string.ff_error_encrypted_not_supported);
            case 10:
            case 41:
                return res.getString(R.string.ff_error_firmware_missing_error);
            case 11:
            case 43:
            case 54:
                return res.getString(R.string.ff_error_firmware_parse_error);
            case 12:
            case 53:
                return res.getString(R.string.ff_error_firmware_upgrade_not_supported);
            case 13:
                return res.getString(R.string.ff_error_invalid_target_location_ab);
            case 14:
            case 50:
            case 52:
            case 255:
                return res.getString(R.string.ff_error_not_ready);
            case 15:
                return res.getString(R.string.ff_error_unrecognized_device);
            case 16:
                return res.getString(R.string.ff_error_upgrade_already_in_progress);
            case 17:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                return res.getString(R.string.ff_error_user_cancelled);
            case 18:
            case 40:
            case 51:
                return res.getString(R.string.ff_error_file_error);
            case 19:
                return res.getString(R.string.ff_error_battery_level_less_than_20);
            case 20:
                return res.getString(R.string.Remote_FWU_Sensor_not_found);
            case 21:
                return res.getString(R.string.Remote_FWU_Sensor_not_paired);
            default:
                Log.assert_(result);
                return res.getString(R.string.ff_error_unknown);
        }
    }

    /**
     * Local-broadcast channel for firmware progress. The static notify methods build intents with
     * sensorId, progress and complete extras. A subclass registered with this filter gets all
     * three actions routed to the matching overridable hook.
     */
    public static class Listener extends LocalIntentListener {

        // PRIVATE

        private static final String DOWNLOAD = "com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor.Listener.DOWNLOAD";

        private static final String FLASH = "com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor.Listener.FLASH";

        private static final String FAILED = "com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor.Listener.FAILED";

        @Override
        protected void onReceive(String action, Intent intent) {
            // Missing extras default to sensor 0, progress -1 and complete false. FAILED intents
            // carry neither progress nor complete, so those defaults are read but not used.
            int sensorId = intent.getIntExtra("sensorId", 0);
            int progressPercent = intent.getIntExtra("progressPercent", -1);
            boolean complete = intent.getBooleanExtra("complete", false);
            switch (action) {
                case FLASH:
                    onFirmwareFlashProgress(sensorId, progressPercent, complete);
                    break;
                case DOWNLOAD:
                    onFirmwareDownloadProgress(sensorId, progressPercent, complete);
                    break;
                case FAILED:
                    // Only FAILED intents carry a result; a missing one is read as 1.
                    int result = intent.getIntExtra("result", 1);
                    onFirmwareUpgradeFailed(sensorId, result);
                    break;
            }
        }

        @Override
        protected void populateFilter(IntentFilter intentFilter) {
            // All three actions go into one filter, so a single subclass receives download, flash
            // and failure events.
            intentFilter.addAction(DOWNLOAD);
            intentFilter.addAction(FLASH);
            intentFilter.addAction(FAILED);
        }

        /**
         * Public, unlike the two progress senders, so failures can also be announced from outside
         * this processor.
         */
        public static void notifyFirmwareUpgradeFailed(Context context, int sensorId, int result) {
            Intent intent = new Intent(FAILED);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("result", result);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyFirmwareDownloadProgress(Context context, int sensorId, int progressPercent, boolean complete) {
            Intent intent = new Intent(DOWNLOAD);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("progressPercent", progressPercent);
            intent.putExtra("complete", complete);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyFirmwareFlashProgress(Context context, int sensorId, int progressPercent, boolean complete) {
            Intent intent = new Intent(FLASH);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("progressPercent", progressPercent);
            intent.putExtra("complete", complete);
            sendLocalBroadcast(context, intent);
        }

        /**
         * Empty hooks; a subclass overrides only the events it needs.
         */
        protected void onFirmwareDownloadProgress(int sensorId, int progressPercent, boolean complete) {

        }

        protected void onFirmwareFlashProgress(int sensorId, int progressPercent, boolean complete) {

        }

        protected void onFirmwareUpgradeFailed(int sensorId, int result) {

        }

    }

}
