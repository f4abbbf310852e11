/*
 * Wraps a native configuration syncer held as a long handle, with the same create, destroy and
 * finalize lifecycle and the same ownership flag as the other JNI wrappers. Calls run in two
 * directions. The handle... methods pass results from the app into the native syncer: row query
 * results, commit completions, file transfer progress and completion, delete completion and
 * connection changes. The native side asks the app for work through the public final on...FromCrux
 * methods, which decode UTF-8 byte arrays and pass them to the Callback. poll, start, startSoon
 * and cancel drive the sync itself, and the deny and allow methods narrow which files or users
 * take part.
 */
package com.ralrevio.cruxjni.crux_bxca.sync;

import com.ralrevio.cruxjni.CruxJniObject;

import java.nio.charset.StandardCharsets;

public class CruxBoltCfgSyncer implements CruxJniObject {
    
    /**
     * Returns the native handle derived from the owned one; after destroy the stored 0 is what
     * gets passed.
     */
    @Override
    public long getBorrowedInstance() {
        return get_borrowed_instance(instance);
    }
    
    /**
     * Defaults return 0 or false or do nothing, so an unimplemented request reports no rows, no
     * success and no start to the native side.
     */
    public interface Callback {
        /**
         * The long arguments here are passed through from native code as received, with no
         * conversion in Java.
         */
        default int     onQueryRemoteRowsFromCrux(long prefs) { return 0; }
        default boolean onSendBoltPrefsFromCrux(long boltPrefs) { return false; }
        default void    onStartFileTransferFromCrux(boolean upload, String localPath, String remotePath, String userData) {}
        default void    onStartFileDeleteFromCrux(boolean upload, String localPath, String userData) {}
        default void    onQueryLocalRowFromCrux(String rowId) {}
        default void    onQueryLocalRowsFromCrux(long rows) {}
        default void    onCommitLocalRowFromCrux(long rows, boolean remoteRowFound) {}
        default boolean onRequestStartFromCrux() { return false; }
        default void    onSyncRowCompleteFromCrux(long rows) {}
        default void    onCompleteFromCrux(long stateAsLong) {}
    }
    
    /**
     * Native handle; 0 before create returns and after destroy.
     */
    private long     instance;
    /**
     * Set to true only by createWrapper; destroy releases the handle only while it is set.
     */
    private boolean  instance_is_owned;
    /**
     * Null is allowed; each callback method then returns 0 or false, or does nothing.
     */
    private Callback callback;
    
    private CruxBoltCfgSyncer() {}
    
    public static CruxBoltCfgSyncer createWrapper(int fileFitnessAppId, String fileProviderType, String userCloudId, String cacheDir, Callback callback) {
        CruxBoltCfgSyncer wrapper = new CruxBoltCfgSyncer();
        // The native object is created before the callback is assigned, so any callback issued
        // during create would find callback null.
        wrapper.instance = wrapper.create(fileFitnessAppId, fileProviderType, userCloudId, cacheDir);
        wrapper.instance_is_owned = true;
        wrapper.callback = callback;
        return wrapper;
    }
    
    /**
     * Idempotent, because the handle is zeroed after the first release.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }
    
    @Override 
    protected void finalize() throws Throwable {
        super.finalize();
        // Does nothing if destroy already ran, because instance is then 0.
        destroy();
    }

    /**
     * Forwards a length and an opaque native value without checking them.
     */
    public void handleBoltPrefs(int len, long boltPrefs) {
        handle_bolt_prefs(instance, len, boltPrefs);
    }

    public void handleQueryLocalRowsComplete() {
        handle_query_local_rows_complete(instance);
    }

    /**
     * Returns the native result for a batch of rows, which is passed as an opaque long.
     */
    public boolean handleQueryLocalRowsResult(long rows) {
        return handle_query_local_rows_result(instance, rows);
    }

    /**
     * Delivers the row found for rowId as an opaque long, with its native boolean result.
     */
    public boolean handleQueryLocalRowResult(String rowId, long row) {
        return handle_query_local_row_result(instance, rowId, row);
    }

    public void handleLocalRowChanged(String rowId) {
        handle_local_row_changed(instance, rowId);
    }

    public void handleCommitLocalRowComplete(String rowId) {
        handle_commit_local_row_complete(instance, rowId);
    }

    /**
     * pct is passed as given; nothing in Java bounds it to 0 to 100.
     */
    public void handleFileTransferProgress(boolean upload, String path, int pct) {
        handle_file_transfer_progress(instance, upload, path, pct);
    }

    public void handleFileTransferComplete(boolean upload, String path, boolean ok) {
        handle_file_transfer_complete(instance, upload, path, ok);
    }

    public void handleFileDeleteComplete(boolean upload, String path, boolean ok) {
        handle_file_delete_complete(instance, upload, path, ok);
    }

    public void handleConnectionStateChanged(boolean connected) {
        handle_connection_state_changed(instance, connected);
    }
    
    /**
     * Read-only queries go straight to native code with the stored handle.
     */
    public int     getState() { return get_state(instance); }
    
    public int     getProgressPercent() { return get_progress_percent(instance); }
    
    /**
     * Absolute time in milliseconds, in the same unit that poll takes.
     */
    public long   getLastSyncAbsTimeMs() { return get_last_sync_abs_time_ms(instance); }
    
    public void    clearLastSyncAbsTimeMs() { clear_last_sync_abs_time_ms(instance); }
    
    /**
     * The caller supplies the current absolute time in milliseconds; Java does not read a clock
     * itself.
     */
    public void    poll(long absTimeMs) { poll(instance, absTimeMs); }

    /**
     * start returns the native result at once, while startSoon returns nothing.
     */
    public boolean start(boolean only_if_force_when_pending) { return start(instance, only_if_force_when_pending); }
    
    public void    startSoon(boolean only_if_force_when_pending) { start_soon(instance, only_if_force_when_pending); }

    public void    startPrioritisedPush(String localRowId) { start_prioritised_push(instance, localRowId); }
    
    public void    cancel() { cancel(instance); }

    /**
     * Each reset clears a filter that the matching deny calls build up, one id or type per call.
     */
    public void    resetFitnessAppIdFilter() { reset_fitness_app_id_filter(instance); }
    
    public void    denyFitnessAppId(int fileFitnessAppId) { deny_fitness_app_id(instance, fileFitnessAppId); }
    
    public void    resetProviderTypeFilter() { reset_provider_type_filter(instance); }
    
    public void    denyProviderType(int fileProviderType) { deny_provider_type(instance, fileProviderType); }

    /**
     * userCloudId is a long here, whereas createWrapper takes the user cloud id as a String.
     */
    public void    allowUserCloudId(long userCloudId) { allow_user_cloud_id(instance, userCloudId); }
    
    public boolean isSyncPending() { return is_sync_pending(instance); }
    
    public boolean isSyncing() { return is_syncing(instance); }
    
    // Callbacks invoked from native code; UTF-8 byte arrays are decoded before being passed on
    public final int onQueryRemoteRowsFromCrux(long absTimeMs) {
        // The native argument is named absTimeMs here but reaches the callback as prefs; the
        // callback returns a count, and 0 when no callback is set.
        return (callback != null) ? callback.onQueryRemoteRowsFromCrux(absTimeMs) : 0;
    }
    
    /**
     * len is forwarded as the callback's boltPrefs argument.
     */
    public final boolean onSendBoltPrefsFromCrux(long len) {
        return (callback != null) ? callback.onSendBoltPrefsFromCrux(len) : false;
    }
    
    public final void onStartFileTransferFromCrux(boolean upload, 
                                        byte[] jniLocalPath, byte[] jniRemotePath, byte[] jniUserData) {
        
        // Each of the three arrays is decoded separately, so any of them can reach the callback as
        // null.
        String localPath  = jniLocalPath  != null ? new String(jniLocalPath,  StandardCharsets.UTF_8) : null;
        String remotePath = jniRemotePath != null ? new String(jniRemotePath, StandardCharsets.UTF_8) : null;
        String userData   = jniUserData   != null ? new String(jniUserData,   StandardCharsets.UTF_8) : null;
        if (callback != null) callback.onStartFileTransferFromCrux(upload, localPath, remotePath, userData);
    }
    
    public final void onStartFileDeleteFromCrux(boolean upload, byte[] jniLocalPath, byte[] jniUserData) {
        String localPath  = jniLocalPath  != null ? new String(jniLocalPath,  StandardCharsets.UTF_8) : null;
        String userData   = jniUserData   != null ? new String(jniUserData,   StandardCharsets.UTF_8) : null;
        if (callback != null) callback.onStartFileDeleteFromCrux(upload, localPath, userData);
    }
    
    public final void onQueryLocalRowFromCrux(byte[] rowId) {
        // A null row id from native stays null.
        String id = (rowId != null) ? new String(rowId,  StandardCharsets.UTF_8) : null;
        if (callback != null) callback.onQueryLocalRowFromCrux(id);
    }
    
    public final void onQueryLocalRowsFromCrux(long prefs) {
        if (callback != null) callback.onQueryLocalRowsFromCrux(prefs);
    }
    
    public final void onCommitLocalRowFromCrux(long rows, boolean remoteRowAlreadyExisted) {
        // The flag is forwarded unchanged as the callback's remoteRowFound.
        if (callback != null) callback.onCommitLocalRowFromCrux(rows, remoteRowAlreadyExisted);
    }
    
    public final boolean onRequestStartFromCrux() {
        return (callback != null) ? callback.onRequestStartFromCrux() : false;
    }
    
    public final void onSyncRowCompleteFromCrux(long rows) {
        if (callback != null) callback.onSyncRowCompleteFromCrux(rows);
    }
    
    public final void onCompleteFromCrux(long stateAsLong) {
        // The state arrives as a long and is passed through without decoding.
        if (callback != null) callback.onCompleteFromCrux(stateAsLong);
    }
    
    /**
     * Called as an instance method, so native code receives this wrapper; the returned handle is
     * stored in instance.
     */
    private native long    create(int fileFitnessAppId, String fileProviderType, String userCloudId, String cacheDir);
    
    private native void    destroy(long instance);
    private native long    get_borrowed_instance(long instance);
    
    private native void    handle_bolt_prefs(long instance, int len, long boltPrefs);
    private native void    handle_query_local_rows_complete(long instance);
    private native boolean handle_query_local_rows_result(long instance, long rows);
    private native boolean handle_query_local_row_result(long instance, String rowId, long row);
    private native void    handle_local_row_changed(long instance, String rowId);
    private native void    handle_commit_local_row_complete(long instance, String rowId);
    private native void    handle_file_transfer_progress(long instance, boolean upload, String remotePath, int pct);
    private native void    handle_file_transfer_complete(long instance, boolean upload, String remotePath, boolean ok);
    private native void    handle_file_delete_complete(long instance, boolean upload, String remotePath, boolean ok);
    private native void    handle_connection_state_changed(long instance, boolean connected);

    private native int     get_state(long instance);
    private native int     get_progress_percent(long instance);
    private native long   get_last_sync_abs_time_ms(long instance);

    private native void    clear_last_sync_abs_time_ms(long instance);
    private native void    poll(long instance, long absTimeMs);
    private native boolean start(long instance, boolean only_if_force_when_pending);
    private native void    start_soon(long instance, boolean only_if_force_when_pending);
    private native void    start_prioritised_push(long instance, String localRowId);
    private native void    cancel(long instance);
    private native void    reset_fitness_app_id_filter(long instance);
    private native void    deny_fitness_app_id(long instance, int fileFitnessAppId);
    private native void    reset_provider_type_filter(long instance);
    private native void    deny_provider_type(long instance, int fileProviderType);
    private native void    allow_user_cloud_id(long instance, long userCloudId);
    private native boolean is_sync_pending(long instance);
    private native boolean is_syncing(long instance);
    
}
