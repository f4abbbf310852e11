/*
 * Wraps a native sync status object that tracks two channels, BTLE and HTTP. Each channel has a
 * current state, a last result and a last sync time in absolute seconds, and the object also holds
 * an authenticated provider count. Static natives take the handle explicitly, and instance methods
 * supply the stored one. Two nested classes define the int codes for states and results, each with
 * a toString that maps a code to its name. Ownership follows the owned or borrowed wrapper rules,
 * and destroy releases only owned handles.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltSyncStatus implements CruxJniObject {

    /**
     * Native handle where 0 means none. destroy sets it to 0 after releasing it.
     */
    private long instance;
    /**
     * Set only by the factories. It decides whether destroy may free the handle.
     */
    private boolean instance_is_owned;

    /**
     * Lends out the raw handle. Ownership stays with this wrapper or its original owner.
     */
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Adopts a handle as owned. Passing one handle to two owning wrappers would release it twice.
     */
    public static CruxBoltSyncStatus createWrapperFromOwnedInstance(long instance) {
        CruxBoltSyncStatus wrapper = new CruxBoltSyncStatus();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Wraps a handle that someone else owns. destroy and finalize leave it alone.
     */
    public static CruxBoltSyncStatus createWrapperFromBorrowedInstance(long instance) {
        CruxBoltSyncStatus wrapper = new CruxBoltSyncStatus();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    private CruxBoltSyncStatus() {
    }

    public static CruxBoltSyncStatus createWrapper() {
        CruxBoltSyncStatus wrapper = new CruxBoltSyncStatus();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Frees an owned, non-zero handle once and zeroes it, so finalize afterwards does nothing.
     * Accessors don't guard against the zeroed handle.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Class is about to be garbage collected.
     * Release any native resources.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    public static native long create();
    public static native void destroy(long instance);

    public static native boolean encode(long instance, long encoder);
    public static native boolean decode(long instance, long decoder);
    /**
     * verbose is forwarded unchanged to the native length calculation.
     */
    public static native int get_encode_len(long instance, boolean verbose);

    public static native int get_btle_sync_state(long instance);
    public static native int get_http_sync_state(long instance);
    public static native int get_authenticated_provider_count(long instance);
    /**
     * Sync times travel as long seconds, while states, results and the provider count are int
     * values.
     */
    public static native long get_last_btle_sync_abs_time_sec(long instance);
    public static native int get_last_btle_sync_result(long instance);
    public static native long get_last_http_sync_abs_time_sec(long instance);
    public static native int get_last_http_sync_result(long instance);

    /**
     * Nothing on the Java side checks that state and result values are among the codes declared in
     * the nested classes.
     */
    public static native void set_btle_sync_state(long instance, int btleSyncState);
    public static native void set_http_sync_state(long instance, int httpSyncState);
    public static native void set_authenticated_provider_count(long instance, int authenticatedProviderCount);
    public static native void set_last_btle_sync_abs_time_sec(long instance, long lastBtleSyncAbsTimeSec);
    public static native void set_last_btle_sync_result(long instance, int lastBtleSyncResult);
    public static native void set_last_http_sync_abs_time_sec(long instance, long lastHttpSyncAbsTimeSec);
    public static native void set_last_http_sync_result(long instance, int lastHttpSyncResult);

    public boolean decode(long decoder) {
        return decode(instance, decoder);
    }

    public boolean encode(long encoder) {
        return encode(instance, encoder);
    }

    public int getBtleSyncState() {
        return get_btle_sync_state(instance);
    }

    public int getHttpSyncState() {
        return get_http_sync_state(instance);
    }

    public int getAuthenticatedProviderCount() {
        return get_authenticated_provider_count(instance);
    }

    public long getLastBtleSyncAbsTimeSec() {
        return get_last_btle_sync_abs_time_sec(instance);
    }

    public int getLastBtleSyncResult() {
        return get_last_btle_sync_result(instance);
    }

    public long getLastHttpSyncAbsTimeSec() {
        return get_last_http_sync_abs_time_sec(instance);
    }

    public int getLastHttpSyncResult() {
        return get_last_http_sync_result(instance);
    }

    public void setBtleSyncState(int btleSyncState) {
        set_btle_sync_state(instance, btleSyncState);
    }

    public void setHttpSyncState(int httpSyncState) {
        set_http_sync_state(instance, httpSyncState);
    }

    public void setAuthenticatedProviderCount(int authenticatedProviderCount) {
        set_authenticated_provider_count(instance, authenticatedProviderCount);
    }

    public void setLastBtleSyncAbsTimeSec(long lastBtleSyncAbsTimeSec) {
        set_last_btle_sync_abs_time_sec(instance, lastBtleSyncAbsTimeSec);
    }

    public void setLastBtleSyncResult(int lastBtleSyncResult) {
        set_last_btle_sync_result(instance, lastBtleSyncResult);
    }

    public void setLastHttpSyncAbsTimeSec(long lastHttpSyncAbsTimeSec) {
        set_last_http_sync_abs_time_sec(instance, lastHttpSyncAbsTimeSec);
    }

    public void setLastHttpSyncResult(int lastHttpSyncResult) {
        set_last_http_sync_result(instance, lastHttpSyncResult);
    }

    public int getEncodeLen(boolean verbose) {
        return get_encode_len(instance, verbose);
    }

    @Override
    public String toString() {
        // Delegates to CruxToString with the raw handle, which is 0 after destroy.
        return CruxToString.cruxBoltSyncStatus(instance);
    }

    /**
     * Result codes 0 to 3, with a lookup from code to name.
     */
    public static class CruxBoltSyncResult {

        public static final int UNKNOWN = 0;
        public static final int SUCCESS = 1;
        public static final int FAILED = 2;
        public static final int FAILED_DOZE_MODE = 3;

        /**
         * Known codes map to their constant names, and any other code becomes "UNKNOWN_" plus the
         * number. For example, 7 gives "UNKNOWN_7", which stays distinct from code 0, printed as
         * "UNKNOWN".
         */
        public static String toString(int type){
            switch (type) {
                case UNKNOWN:           return "UNKNOWN";
                case SUCCESS:           return "SUCCESS";
                case FAILED:            return "FAILED";
                case FAILED_DOZE_MODE:  return "FAILED_DOZE_MODE";
                default:                return "UNKNOWN_" + type;
            }
        }

        /**
         * Marker annotation with source retention: the compiler drops it, so it has no effect at
         * run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltSyncResultEnum {}

    }

    /**
     * State codes 0 to 3, with a lookup from code to name.
     */
    public static class CruxBoltSyncState {

        public static final int UNKNOWN         = 0;
        public static final int NEVER_SYNCED    = 1;
        public static final int IN_PROGRESS     = 2;
        public static final int SYNCED          = 3;

        /**
         * Uses the same scheme as the result names: 3 gives "SYNCED" and -1 gives "UNKNOWN_-1".
         */
        public static String toString(int type){
            switch (type) {
                case UNKNOWN:           return "UNKNOWN";
                case NEVER_SYNCED:      return "NEVER_SYNCED";
                case IN_PROGRESS:       return "IN_PROGRESS";
                case SYNCED:            return "SYNCED";
                default:                return "UNKNOWN_" + type;
            }
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltSyncStateEnum {}

    }

}
