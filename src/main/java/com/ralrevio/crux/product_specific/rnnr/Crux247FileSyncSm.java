/*
 * Wraps a native file-sync state machine. The constructor creates the native object from a start
 * time, a local directory path and a last file name, then hands its handle to initCppObj. Each
 * input method forwards one event stamped with uptime plus timeOffsetMs and returns the native
 * boolean. The native side asks for work through putCruxResponseVoid, which reads the stored
 * response for the request id and calls the matching abstract callback, so a subclass supplies the
 * listing, pulling and reporting. onDestroyCppObj releases the native object.
 */
package com.ralrevio.crux.product_specific.rnnr;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class Crux247FileSyncSm extends CruxObject {

    /**
     * Added by upTimeMs to every timestamp sent to native code. It is still 0 while the
     * constructor runs, so creation is always stamped with raw uptime, and setTimeOffsetMs only
     * affects later calls.
     */
    private long timeOffsetMs = 0;

    private static final String TAG = "Crux247FileSyncSm";

    public Crux247FileSyncSm(String localDirPath, String lastFileName) {
        long cppObj = create_cpp_obj(upTimeMs(), localDirPath, lastFileName);
        initCppObj(cppObj);
    }

    public void setTimeOffsetMs(long timeOffsetMs) {
        this.timeOffsetMs = timeOffsetMs;
    }

    public int getState() {
        return get_state(mCppObj);
    }

    public int getResult() {
        return get_result(mCppObj);
    }

    //
    // Input Events
    //

    public boolean handleOnConnect() {
        return handle_on_connect(mCppObj, upTimeMs());
    }

    public boolean handleOnConnectLost() {
        return handle_on_disconnect(mCppObj, upTimeMs());
    }

    public boolean handleWorkoutLive() {
        return handle_workout_live(mCppObj, upTimeMs());
    }

    public boolean handleWorkoutNotLive() {
        return handle_workout_not_live(mCppObj, upTimeMs());
    }

    public boolean startSync() {
        return handle_start(mCppObj, upTimeMs());
    }

    public boolean handlePoll() {
        return handle_poll(mCppObj, upTimeMs());
    }

    /**
     * Failure and success share handle_file_infos. A null array means the response failed, while
     * any array, even an empty one, is passed on as the listing.
     */
    public boolean handleReceivedFileInfosResponseFailure() {
        return handle_file_infos(mCppObj, upTimeMs(), null);
    }

    public boolean handleReceivedFileInfosResponseEvent(FileEntry[] files) {
        return handle_file_infos(mCppObj, upTimeMs(), files);
    }

    public boolean handleFilePullFailed() {
        return handle_file_pulled(mCppObj, upTimeMs(), false);
    }

    public boolean handleFilePulledSuccessfully() {
        return handle_file_pulled(mCppObj, upTimeMs(), true);
    }

    /**
     * percent is passed on unchanged, and no range is checked here.
     */
    public boolean handleFilePullProgress(int percent) {
        return handle_file_pulled_progress(mCppObj, upTimeMs(), percent);
    }

    //
    // Output Events
    //

    protected abstract boolean onRequestFileInfos(String queryPath);

    protected abstract boolean onCancelFileInfos();

    protected abstract boolean onRequestPullFile(String filePath, String localPath);

    protected abstract boolean onCancelPullFile();

    protected abstract boolean onSyncComplete(int result);

    protected abstract boolean onProgress(String message, int percent, boolean timeIsUnknown);


    @Override
    public int putCruxResponseVoid(@RequestId.Crux247FileSyncRequestId int requestId, String file) {

        // With no stored response for this id, the method returns 0 at once. Neither a callback
        // nor the superclass handler runs, even for the cancel ids that read no fields.
        CruxResponse response = getCruxResponse(requestId);

        if (response == null) {
            return 0;
        }

        // Each callback's boolean becomes 1 for true and 0 for false, which is the int the native
        // caller receives.
        switch (requestId) {
            case RequestId.FILE_INFO_REQUEST_ID:
                return onRequestFileInfos(response.getString("query_path")) ? 1 : 0;
            case RequestId.FILE_INFO_CANCEL_REQUEST_ID:
                return onCancelFileInfos() ? 1 : 0;
            case RequestId.PULL_FILE_REQUEST_ID:
                return onRequestPullFile(response.getString("remote_path"), response.getString("local_path")) ? 1 : 0;
            case RequestId.PULL_FILE_CANCEL_REQUEST_ID:
                return onCancelPullFile() ? 1 : 0;
            case RequestId.SYNC_COMPLETE_REQUEST_ID:
                // The Integer from getInteger is unboxed into an int here, so a null value throws
                // NullPointerException before onSyncComplete is called.
                @CruxLogSyncResult.CruxLogSyncResultEnum int result = response.getInteger("result");
                return onSyncComplete(result) ? 1 : 0;
            case RequestId.PROGRESS_REQUEST_ID:
                String message = response.getString("message");
                Integer percent = response.getInteger("percent");
                // percent and timeIsUnknown are unboxed when passed to onProgress, so either being
                // null throws NullPointerException.
                Boolean timeIsUnknown = response.getBoolean("indefinite_wait_step");
                return onProgress(message, percent, timeIsUnknown) ? 1 : 0;
            default:
                return super.putCruxResponseVoid(requestId, file);
        }
    }


    /**
     * Immutable name and size pair. An array of these is the listing that
     * handleReceivedFileInfosResponseEvent hands to the native side.
     */
    public static class FileEntry {
        private final String fileName;
        private final long fileSize;

        public FileEntry(String fileName, long fileSize) {
            this.fileName = fileName;
            this.fileSize = fileSize;
        }

        public String getFileName() {
            return fileName;
        }

        public long getFileSize() {
            return fileSize;
        }
    }

    /**
     * Request ids 0 to 5 that putCruxResponseVoid switches on. An id outside them, with a stored
     * response, goes to the superclass.
     */
    static class RequestId {
        static final int FILE_INFO_REQUEST_ID = 0;
        static final int FILE_INFO_CANCEL_REQUEST_ID = 1;
        static final int PULL_FILE_REQUEST_ID = 2;
        static final int PULL_FILE_CANCEL_REQUEST_ID = 3;
        static final int SYNC_COMPLETE_REQUEST_ID = 4;
        static final int PROGRESS_REQUEST_ID = 5;

        @Retention(RetentionPolicy.SOURCE)
        public @interface Crux247FileSyncRequestId {}
    }

    private native long create_cpp_obj(long timeMs, String dir, String last);

    private native void destroy_cpp_obj(long ptr);

    /**
     * Frees the native object through destroy_cpp_obj when the base class passes in its handle.
     */
    @Override
    protected void onDestroyCppObj(long ptr) {
        destroy_cpp_obj(ptr);
    }

    /**
     * Example: with TimePeriod.upTimeMs() at 10000 and an offset of 250, the native side sees
     * 10250. A negative offset moves time back.
     */
    private long upTimeMs() {
        return TimePeriod.upTimeMs() + timeOffsetMs;
    }

    private native boolean handle_on_connect(long ptr, long timeMs);

    private native boolean handle_on_disconnect(long ptr, long timeMs);

    private native boolean handle_workout_live(long ptr, long timeMs);

    private native boolean handle_workout_not_live(long ptr, long timeMs);

    private native boolean handle_start(long ptr, long timeMs);

    private native boolean handle_poll(long ptr, long timeMs);

    private native boolean handle_file_infos(long ptr, long timeMs, FileEntry[] files);

    private native boolean handle_file_pulled_progress(long ptr, long timeMs, int percent);

    private native boolean handle_file_pulled(long ptr, long timeMs, boolean success);

    private native int get_state(long ptr);

    private native int get_result(long ptr);

    private static native String get_state_string(int state);

    private static native String get_result_string(int result);

    @Override
    protected String TAG() {
        return TAG;
    }
}
