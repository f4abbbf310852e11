/*
 * Takes CLM messages from a WahooSensorDiagnostic listener and sends each one to two places. Some
 * product types turn each message into a FIT message, which is sent at once or queued until a
 * workout supplies a device index. If enabled, each message is also hex-encoded, buffered and
 * appended by an AsyncTask to a timestamped temp file. All mutable state sits in MustLock and is
 * guarded by synchronizing on it; only one flush task runs at a time. When a rotation is flushed,
 * the file is detached so the next message starts a new one, and the old file is registered for
 * cloud upload.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.WahooSensorDiagnostic;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.codecs.clm.CruxClmHexEncoder;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.cloud.StdCloudLogSyncManagerDevice;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.database.StdSensorCfgType;
import com.ralrevio.support.stdsensors.StdSensorFwuStatus;
import com.ralrevio.support.stdworkout.StdSessionManager;
import com.ralrevio.support.stdworkout.StdSessionWorkout;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StdWahooSensorDiagnosticProcessor extends StdProcessor {

    public interface Parent extends StdProcessor.Parent {

        @Override
        public int getFitDeviceIndex();

        public StdSensorFwuStatus getFwuStatus();

        public String getSensorName();

        public String getDeviceInfo(DeviceInfo.Type type);
    }

    /**
     * The listener is added before the first updateEnabledClmTypes call. Hex logging is on only
     * when the named SD config file exists, and it can be toggled later through
     * enableWriteClmToLogFile.
     */
    public StdWahooSensorDiagnosticProcessor(Parent parent, WahooSensorDiagnostic wahooSensorDiagnostic) {
        super(parent, "StdWahooSensorDiagnosticProcessor");
        mCap = wahooSensorDiagnostic;
        mCap.addListener(mListener);
        mWriteClmToLogFile = StdFileManager.isSdCfgFileExists("cfg_StdWahooSensorDiagnosticProcessor_WriteClmToLogFile");
        updateEnabledClmTypes("connected");
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // This processor exposes no values, so every CruxDefn yields null.
        return null;
    }

    public boolean isClmEnabled() {
        synchronized (ML) {
            return ML.clmEnabled;
        }
    }

    /**
     * Disabling sends an empty type list to the sensor, then marks a rotation and flushes so the
     * buffered lines close out the current file. Enabling restarts the timer that the two-minute
     * flush check measures from. flush re-locks ML, which works because Java monitors are
     * reentrant.
     */
    public void setClmEnabled(boolean enabled) {
        synchronized (ML) {
            ML.clmEnabled = enabled;
            updateEnabledClmTypes("setClmEnabled");
            if (!enabled) {
                ML.rotatePending = true;
                flush("set clm disabled");
            } else {
                ML.timeSinceFlush = TimeInstant.now();
            }
        }
    }

    @Override
    public void onCfgChanged_StdSensorCfgType(StdSensorCfgType cfgType) {
        switch (cfgType) {
            case ENABLED_CLM_TYPES:
                Log.v(TAG, "<< onCfgChanged_StdSensorCfgType", cfgType);
                updateEnabledClmTypes("enabled CLM Types changed");
                break;
        }
    }

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState scs) {
        super.onConnectionStateChanged(scs);
        switch (scs) {
            case CONNECTED:
                updateEnabledClmTypes("reconnected");
                break;
            // On disconnect, clmEnabled is reset to true, so the next CONNECTED sends the
            // configured types again even if CLM had been disabled.
            case DISCONNECTED:
            case DISCONNECTING:
                synchronized (ML) {
                    Log.d(TAG, "onConnectionStateChanged clm enabling");
                    ML.clmEnabled = true;
                    ML.rotatePending = true;
                    flush("sensor disconnecting");
                }
                break;
        }
    }

    @Override
    public void onPoll(long tick) {
        // Only every 60th tick checks the size. It compares against getClmTmpFileMaxSizeBytes and
        // only marks a rotation; the file is detached at the next flush that has buffered
        // messages. The length counts only lines already written, not those still buffered.
        if (tick % 60 == 0) {
            synchronized (ML) {
                if (ML.clmTmpFileInfo != null) {
                    long length = ML.clmTmpFileInfo.second.length();
                    if (length > getClmTmpFileMaxSizeBytes()) {
                        Log.v(TAG, "onPoll max size reached, rotate required");
                        ML.rotatePending = true;
                    }
                }
            }
        }
    }

    /** An opportunity to release resources. */
    @Override
    public void onReleased() {
        super.onReleased();
        mCap.removeListener(mListener);
        synchronized (ML) {
            ML.rotatePending = true;
            flush("sensor released");
        }
    }

    @Override
    public void onWorkoutStateChanged(int workoutId, int sensorWorkoutNum, int state) {
        switch (state) {
            case 0: // workout starting
                int fitDeviceIndex = getParent().getFitDeviceIndex();
                // A negative index returns early and leaves the queued FIT messages in place for a
                // later start.
                if (fitDeviceIndex < 0) {
                    Log.e(TAG, "onWorkoutStateChanged unexpected fitDeviceIndex=" + fitDeviceIndex);
                    return;
                }

                synchronized (ML) {
                    // Queued messages are stamped with the now-known index and sent in arrival
                    // order before the queue is emptied.
                    for (StdWahooClmFitMesg mesg : ML.pendingClmFitMesgs) {
                        mesg.mFitDeviceIndex = fitDeviceIndex;
                        notifyStdFitMesg(mesg);
                    }
                    ML.pendingClmFitMesgs.clear();
                    ML.rotatePending = true;
                    flush("workout started");
                }
                break;
            case 5: // workout stopped
                synchronized (ML) {
                    // Here the flag is set under the lock but flush is called outside it; flush
                    // takes the lock itself.
                    ML.rotatePending = true;
                }
                flush("workout stopped");
                break;
        }
    }

    private static class MustLock {
        final List<StdWahooClmFitMesg> pendingClmFitMesgs = new ArrayList<>();

        /**
         * These are hex lines not yet written; flush copies and clears the list under the lock.
         */
        List<String> clmMessages = new ArrayList<>();

        /**
         * flushTask is non-null while a write is in progress. flushPending records that a flush
         * was requested during that write, and onComplete replays it once.
         */
        AsyncTask<Void, Void, Void> flushTask;
        boolean flushPending;

        /**
         * This holds the creation time and path of the current temp file. Null means the next
         * logged message creates a new file.
         */
        PairNonNull<TimeInstant, File> clmTmpFileInfo;

        /**
         * writeClmToLogFile uses this as the reference for its "more than 2 minutes" flush. It is
         * reset on flush completion, on enabling, and when types are updated while enabled.
         */
        TimeInstant timeSinceFlush;

        boolean clmEnabled = true;

        /**
         * When set, the next effective flush uploads the file it writes and detaches it. A flush
         * that returns early keeps the flag for later.
         */
        boolean rotatePending;
    }

    private final MustLock ML = new MustLock();

    private final WahooSensorDiagnostic mCap;

    private final WahooSensorDiagnostic.Listener mListener = new WahooSensorDiagnostic.Listener() {

        @Override
        public void onClmMessage(byte[] bytes) {
            StdWahooSensorDiagnosticProcessor.this.onClmFromApi(bytes);
        }
    };

    private boolean mWriteClmToLogFile;

    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    void enableWriteClmToLogFile(boolean enable) {
        mWriteClmToLogFile = enable;
    }

    private void flush(String why) {
        Log.v(TAG, "flush because", why);
        final List<String> clmMessages;
        final boolean rotate;
        final PairNonNull<TimeInstant, File> clmTmpFileInfo;

        synchronized (ML) {
            // While a write is running, the request is only recorded, and rotatePending is not
            // consumed until the replayed flush runs.
            if (ML.flushTask != null) {
                Log.v(TAG, "flush busy flushing");
                ML.flushPending = true;
                return;
            }
            if (ML.clmMessages.isEmpty()) {
                Log.v(TAG, "flush no clmMessages");
                return;
            }
            if (ML.clmTmpFileInfo == null) {
                Log.e(TAG, "flush no clmTmpFileInfo");
                return;
            }
            clmMessages = new ArrayList<>(ML.clmMessages);
            int clmMessagesCount = clmMessages.size();
            ML.clmMessages.clear();
            rotate = ML.rotatePending;
            ML.rotatePending = false;
            clmTmpFileInfo = ML.clmTmpFileInfo;
            // The file is detached before the background write. Messages arriving meanwhile
            // therefore open a fresh file instead of appending to the one being uploaded.
            if (rotate)
                ML.clmTmpFileInfo = null;

            Log.v(TAG, "flush writing", clmMessagesCount, "CLM messages");
            ML.flushTask = new AsyncTask<Void, Void, Void>(TAG.tag, "flush") {

                @Override
                protected Void onBackground(Void[] params) {
                    // Lines are appended (true), so successive flushes add to the same file until
                    // rotation.
                    FileHelper.Result r = FileHelper.writeLines(clmTmpFileInfo.second, clmMessages, true);
                    Log.ve(StdWahooSensorDiagnosticProcessor.this.TAG, r.success(), "flush writeLines", r);

                    if (rotate) {
                        // Upload registration happens inside onBackground, after the final write,
                        // so the registered file holds every line buffered up to this flush.
                        registerLogUpload(clmTmpFileInfo);
                    }
                    return null;
                }

                @Override
                protected void onComplete(Void result, boolean cancelled) {
                    synchronized (ML) {
                        ML.timeSinceFlush = TimeInstant.now();
                        ML.flushTask = null;
                        if (ML.flushPending) {
                            ML.flushPending = false;
                            flush("flush pending");
                        }
                    }
                }

            }.start();
        }

    }

    private void onClmFromApi(byte[] bytes) {
        writeClmToFit(bytes);
        writeClmToLogFile(bytes);
    }

    /**
     * The upload is skipped, with a log entry, if the sensor has no cloud device id (negative) or
     * no log sync manager is available. A missing firmware version is sent as an empty string.
     */
    private void registerLogUpload(PairNonNull<TimeInstant, File> clmTmpFileInfo) {
        Parent parent = getParent();
        int sensorId = getSensorId();
        String mSensorName = parent.getSensorName();
        int mCloudDeviceId = StdCfgSensor.getCloudDeviceId(null, sensorId);
        if (mCloudDeviceId < 0) {
            Log.e(TAG, "registerLogUpload no cloudDeviceId");
            return;
        }
        String mFwuVersion = parent.getFwuStatus().getFwuVersionCurrent();

        if (mFwuVersion == null) {
            mFwuVersion = "";
        }
        
        List<File> files = new ArrayList<>();
        files.add(clmTmpFileInfo.second);

        StdCloudLogSyncManagerDevice cloudLogSyncManagerDevice = StdCloudLogSyncManagerDevice.opt();
        if (cloudLogSyncManagerDevice == null) {
            Log.w(TAG, "registerLogUpload not supported");
            return;
        }

        cloudLogSyncManagerDevice.registerLogUpload(files, clmTmpFileInfo.first, mCloudDeviceId, mSensorName, mFwuVersion, "", null, null);
    }

    /**
     * Runs while holding ML, including the send to the sensor. Configured types are trusted only
     * if the config was updated within 4 hours. For example, an update 5 hours ago gives an age of
     * 18,000,000 ms, which exceeds 14,400,000, so an empty list is sent.
     */
    private void updateEnabledClmTypes(String reason) {
        List<Integer> enabledClmTypes;
        synchronized (ML) {
            Log.v(TAG, "updateEnabledClmTypes because", reason);
            if (ML.clmEnabled) {
                int sensorId = getSensorId();
                StdCfgManager cfgManager = StdCfgManager.get();
                long ageMs = cfgManager.getUpdateTimeMs(StdSensorCfgType.ENABLED_CLM_TYPES, sensorId);
                long nowMs = TimeInstant.nowMs();
                ageMs = nowMs - ageMs;
                if (ageMs < TimeUnit.HOURS.toMillis(4)) {
                    enabledClmTypes = StdCfgSensor.getEnabledClmTypes(null, sensorId);
                }
                else {
                    Log.w(TAG, "updateEnabledClmTypes CLM Types cfg too old", ageMs);
                    enabledClmTypes = new ArrayList<Integer>();
                }
                ML.timeSinceFlush = TimeInstant.now();
            } else {
                Log.w(TAG, "updateEnabledClmTypes CLM disabled");
                enabledClmTypes = new ArrayList<Integer>();
            }
            boolean ok = mCap.sendSetEnabledClmTypes(enabledClmTypes);
            Log.ve(TAG, ok, "updateEnabledClmTypes sendSetEnabledClmTypes", enabledClmTypes.size(), ToString.ok(ok));
        }
    }

    private void writeClmToFit(byte[] bytes) {
        boolean requiresFit;
        boolean queueIfNoDeviceIndex;

        ProductType productType = getProductType();

        // Only two product types produce FIT messages. WAHOO_TRACKR_HR drops a message that
        // arrives without a device index, while WAHOO_POWER_PEDALS_LEFT queues it until a workout
        // starts.
        switch (productType) {
            case WAHOO_TRACKR_HR:
                requiresFit = true;
                queueIfNoDeviceIndex = false;
                break;
            case WAHOO_POWER_PEDALS_LEFT:
                requiresFit = true;
                queueIfNoDeviceIndex = true;
                break;
            default:
                requiresFit = false;
                queueIfNoDeviceIndex = false;
        }

        if (requiresFit == false)
            return;

        long timeMs = TimeInstant.nowMs();
        int fitDeviceIndex = getParent().getFitDeviceIndex();
        StdWahooClmFitMesg fitMesg = new StdWahooClmFitMesg(timeMs, bytes);

        if (fitDeviceIndex >= 0) {
            fitMesg.mFitDeviceIndex = fitDeviceIndex;
            notifyStdFitMesg(fitMesg);
        } else if (queueIfNoDeviceIndex) {
            synchronized (ML) {
                // The new message is added first and then the whole queue is pruned. Its own
                // difference is 0, so it always stays. Entries older than 10 minutes, or stamped
                // later than now (a negative difference, such as after a clock change), are
                // removed.
                ML.pendingClmFitMesgs.add(fitMesg);
                Iterator<StdWahooClmFitMesg> it_clm = ML.pendingClmFitMesgs.iterator();
                while (it_clm.hasNext()) {
                    StdWahooClmFitMesg clm = it_clm.next();
                    long timeDifferenceMs = timeMs - clm.mTimeMs;
                    if (timeDifferenceMs < 0 || timeDifferenceMs > TimeUnit.MINUTES.toMillis(10)) {
                        Log.v(TAG, "writeClmToFit removing", clm);
                        it_clm.remove();
                    }
                }
            }
        }
    }

    private void writeClmToLogFile(byte[] bytes) {
        if (!mWriteClmToLogFile) {
            return; // typically disabled...
        }

        synchronized (ML) {
            // The file is created lazily on the first message after start or rotation. Its name
            // embeds the live workout number when there is one, otherwise it is plain "CLM.txt",
            // with a timestamp added by StdFileManager.
            if (ML.clmTmpFileInfo == null) {
                File sensorLogFolder = StdFileManager.get().getSensorLogFolder(false);
                if (sensorLogFolder == null) {
                    Log.e(TAG, "onClmMessage FS error");
                    return;
                }
                TimeInstant now = TimeInstant.now();
                StdSessionWorkout liveWorkout = StdSessionManager.get().getLiveWorkout();
                int workoutNum = (liveWorkout == null) ? -1 : liveWorkout.getStdWorkoutId().getWorkoutNum();
                String clmTmpFileName;
                if (workoutNum != -1)
                    clmTmpFileName = StdFileManager.getTimeStampedFilename(now, "WO_ID:" + workoutNum + "_CLM.txt");
                else
                    clmTmpFileName = StdFileManager.getTimeStampedFilename(now, "CLM.txt");

                File clmTmpFile = new File(sensorLogFolder, clmTmpFileName);
                ML.clmTmpFileInfo = new PairNonNull<TimeInstant, File>(now, clmTmpFile);
                Log.d(TAG, "onClmMessage creating clmTmpFile", clmTmpFile);
            }

            final String hex = CruxClmHexEncoder.encodedHexStringFromByteArray(bytes);
            ML.clmMessages.add(hex);

            // This compares whole minutes since the reference and is true only when the gap
            // exceeds 2. A null timeSinceFlush never triggers this path.
            boolean manySinceLastFlush = (ML.timeSinceFlush == null) ? false : (TimeInstant.now().asMinutesSinceRef() - ML.timeSinceFlush.asMinutesSinceRef()) > 2;

            // The threshold is strict, so the 51st buffered message triggers a flush. A flush
            // already running defers it through flushPending.
            if ((ML.clmMessages.size() > 50) || manySinceLastFlush) {
                flush("buffer full");
            }
        }
    }

    /**
     * This is protected so subclasses can change the rotation threshold checked in onPoll.
     */
    protected int getClmTmpFileMaxSizeBytes() {
        return 5000000; // 5MB
    }

}
