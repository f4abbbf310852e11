/*
 * Wraps a native firmware-update state machine that is held as a long handle, creating it with
 * createWrapper and releasing it with destroy or the finalizer. Events go one way: the caller
 * feeds them into the machine through handleEvent, with codes from CruxRnnrFwuSmEvent, and reads
 * its progress back with getUpgradeState. Work goes the other way: the native side asks for it
 * through the public final on...FromCrux methods, which turn UTF-8 byte arrays into Strings and
 * pass them to the Callback given at creation. Every one of those methods returns false when no
 * callback is set, and that boolean goes back to the native caller.
 */
package com.ralrevio.cruxjni.crux_bxca;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;

public class CruxRnnrFwuSm implements CruxJniObject {
    
    /**
     * Every method has a default that returns false, so an implementation overrides only the
     * notifications it needs; the returned boolean is passed back unchanged to the native side by
     * the matching wrapper method below.
     */
    public interface Callback {
        default boolean onVersionFromCrux(String hostVersion, String latestVersion) { return false; }
        /**
         * verificationType carries one of the CruxRnnrFwuFileInfosVerificationType codes, and
         * fileInfosAsCsv is null when the native side passed no bytes.
         */
        default boolean onFetchFileInfosFromCrux(boolean ok, String fileInfosAsCsv, int verificationType) { return false; }
        default boolean onFetchPackageFromCrux(boolean ok, String pkgAsCsv) { return false; }
        default boolean onFetchVersionFromCrux(boolean ok, String versionAsCsv) { return false; }
        default boolean onProgressFromCrux(int percentDone, int percentCurrentPackage) { return false; }

        default boolean onSendVersionQueryFromCrux() { return false; }
        default boolean onNetworkCheckFromCrux() { return false; }

        default boolean onDeleteFilesFromCrux(boolean ok, String filesAsCsv) { return false; }
        default boolean onPushPackageFromCrux(boolean ok, String pkgAsCsv) { return false; }
        default boolean onSendUpgradeActionFromCrux(int action) { return false; }
        /**
         * result is an int code; the matching named values are those in CruxRnnrFwuSmResult, and
         * debug may be null.
         */
        default boolean onCompleteFromCrux(int result, String debug) { return false; }
    }
    
    /**
     * Result codes are plain ints numbered 0 to 27 without gaps, so nothing in Java checks that a
     * received value is one of them.
     */
    public static class CruxRnnrFwuSmResult {
        public static final int NONE = 0;
        public static final int BAD_ARGS = 1;
        public static final int ALLOC_FAILED = 2;
        public static final int FILE_ERROR = 3;
        public static final int CONNECTION_LOST = 4;
        public static final int FETCH_VERSION_REQ_FAILED = 5;
        public static final int FETCH_VERSION_RSP_FAILED = 6;
        public static final int FETCH_VERSION_RSP_DECODE_FAILED = 7;
        public static final int FETCH_VERSION_RSP_TIMEOUT = 8;

        public static final int FETCH_PACKAGE_REQ_FAILED = 9;
        public static final int FETCH_PACKAGE_RSP_FAILED = 10;
        public static final int FETCH_PACKAGE_RSP_TIMEOUT = 11;
        
        public static final int FETCH_FILE_INFOS_REQ_FAILED = 12;
        public static final int FETCH_FILE_INFOS_RSP_FAILED = 13;
        public static final int FETCH_FILE_INFOS_RSP_TIMEOUT = 14;

        public static final int PUSH_PACKAGE_REQ_FAILED = 15;
        public static final int PUSH_PACKAGE_FAILED = 16;
        public static final int PUSH_PACKAGE_TIMEOUT = 17;

        public static final int DELETE_FILES_REQ_FAILED = 18;
        public static final int DELETE_FILES_FAILED = 19;
        public static final int DELETE_FILES_TIMEOUT = 20;

        public static final int VERIFY_TIMEOUT = 21;
        public static final int VERIFY_FAIL = 22;

        public static final int INSTALL_TIMEOUT = 23;

        public static final int SUCCESS = 24;
        public static final int UP_TO_DATE = 25;

        public static final int WORKOUT_STARTED = 26;


        public static final int CRUX_RNNR_FMU_SM_RESULT_RECOVERY_TIMEOUT = 27;

        /**
         * Because the retention is SOURCE, this annotation is dropped at compile time and serves
         * only as a marker for source-level tools; nothing in this file applies it.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxRnnrFwuSmResultEnum {}
    }

    /**
     * Hands the owned handle to native code and returns whatever handle it yields; after destroy
     * the stored handle is 0 and that is what gets passed.
     */
    @Override
    public long getBorrowedInstance() {
        return get_borrowed_instance(instance);
    }

    /**
     * Event codes for the event argument of handleEvent; 13, 14, 16 and 17 have no name here, and
     * ON_WORKOUT_STOPPED (28) sits numerically below ON_WORKOUT_STARTED (29).
     */
    public static class CruxRnnrFwuSmEvent {
        public static final int ON_ENTRY                             = 0;
        public static final int ON_CONNECT                           = 1;
        public static final int ON_CONNECTION_LOST                   = 2; 
        public static final int ON_NW_AVAILABLE                      = 3; 

        public static final int ON_FETCH_VERSION_OK                  = 4; 
        public static final int ON_FETCH_VERSION_FAIL                = 5; 

        public static final int ON_FETCH_PACKAGES_OK                 = 6; 
        public static final int ON_FETCH_PACKAGES_FAIL               = 7; 

        public static final int ON_FETCH_FILE_INFOS_OK               = 8; 
        public static final int ON_FETCH_FILE_INFOS_FAIL             = 9; 

        public static final int ON_PUSH_PACKAGES_OK                  = 10; 
        public static final int ON_PUSH_PACKAGES_FAIL                = 11; 

        public static final int ON_POLL                              = 12;

        public static final int ON_PACKAGE_USER_UPDATE               = 15;

        public static final int ON_SW_VERSION                        = 18;

        public static final int ON_DELETE_FILES_OK                   = 19;
        public static final int ON_DELETE_FILES_FAIL                 = 20;

        public static final int ON_FILE_PROGRESS                     = 21;

        public static final int ON_HW_VERSION                        = 22;

        public static final int START                                = 23;

        public static final int ON_APP_PROFILE                       = 24;
        public static final int ON_RELEASE_CHANNEL                   = 25;
        public static final int ON_INTERACTION                       = 26;

        public static final int ON_UPGRADE_STATE                     = 27;

        public static final int ON_WORKOUT_STARTED                   = 29;
        public static final int ON_WORKOUT_STOPPED                   = 28;

        public static final int ON_FETCH_PACKAGES_PROGRESS           = 30;
        public static final int ON_PRE_START_DELAY_TIMEOUT           = 31;

        public static final int ON_PRE_FETCH_FILE_INFOS_DELAY_TIMEOUT= 32;


        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxRnnrFwuSmEventEnum {}
    }

    /**
     * Codes that reach Callback.onFetchFileInfosFromCrux as verificationType, telling how the
     * listed files are to be checked.
     */
    public static class CruxRnnrFwuFileInfosVerificationType {
        public static final int NONE         = 0;
        public static final int MD5          = 1;
        public static final int CRC32        = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxRnnrFwuFileInfosVerificationTypeEnum {}
    }

    /**
     * Native handle; 0 means none exists, either before create returns or after destroy has run.
     */
    private long     instance;
    /**
     * Only createWrapper sets this to true, and destroy frees the handle only while it is true.
     */
    private boolean  instance_is_owned;
    /**
     * May be null, in which case every callback method returns false.
     */
    private Callback callback;
    
    /**
     * Private, so createWrapper is the only way to obtain an instance with a native handle.
     */
    private CruxRnnrFwuSm() {}

    public static CruxRnnrFwuSm createWrapper(long cruxProfileInstance, int appProfileUnderlying, String cacheDir, int opMode, Callback callback) {
        CruxRnnrFwuSm wrapper = new CruxRnnrFwuSm();
        // The native object is created before the callback is assigned on the next lines, so a
        // callback issued during create would see a null callback and return false.
        wrapper.instance = wrapper.create(cruxProfileInstance, appProfileUnderlying, cacheDir, opMode);
        wrapper.instance_is_owned = true;
        wrapper.callback = callback;
        return wrapper;
    }

    /**
     * Safe to call twice: the first call frees the handle and zeroes it, so a second call fails
     * the instance != 0 test and does nothing.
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
        // If destroy was already called explicitly, the handle is 0 and this call does nothing.
        destroy();
    }

    /**
     * Passes the handle, an opaque native data handle, an event code and a cookie straight
     * through, and returns the native result.
     */
    public boolean handleEvent(long handleEventDataInstance, int event, long cookie) {
        return handle_event(instance, handleEventDataInstance, event, cookie);
    }

    /**
     * Needs no instance; a null result from native becomes "", and any exception, including the
     * checked one the charset-name String constructor declares, is printed and also yields "", so
     * callers cannot tell a failure from an empty URL.
     */
    public static String get_versions_json_url(int productId, int deviceVersion, String cacheDir) {
        try {
            byte[] bytes = get_versions_json_url_as_bytes(productId, deviceVersion, cacheDir);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_versions_json_url_as_bytes(int productId, int deviceVersion, String cacheDir);

    public int getUpgradeState() { return get_upgrade_state(instance); }

    // Callbacks invoked from native code; UTF-8 byte arrays are decoded before being passed on
    public final boolean onVersionFromCrux(byte[] jniHostVersion, byte[] jniLatestVersion) {
        // A null array stays null rather than becoming an empty string, so callback
        // implementations must accept null for either version.
        String hostVersion = jniHostVersion != null ? new String(jniHostVersion, StandardCharsets.UTF_8) : null;
        String latestVersion = jniLatestVersion != null ? new String(jniLatestVersion, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onVersionFromCrux(hostVersion, latestVersion) : false;
    }

    /**
     * Declared final so subclasses cannot change the decoding and forwarding that native code
     * relies on when it invokes these entry points.
     */
    public final boolean onFetchFileInfosFromCrux(boolean ok, byte[] jniFileInfosCsv, int verificationType) {
        String fileInfosCsv = jniFileInfosCsv != null ? new String(jniFileInfosCsv, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onFetchFileInfosFromCrux(ok, fileInfosCsv, verificationType) : false;
    }

    public final boolean onFetchPackageFromCrux(boolean ok, byte[] jniPkgAsCsv) {
        String pkgAsCsv = jniPkgAsCsv != null ? new String(jniPkgAsCsv, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onFetchPackageFromCrux(ok, pkgAsCsv) : false;
    }

    public final boolean onFetchVersionFromCrux(boolean ok, byte[] jniPkgAsCsv) {
        // The decoded text is handed to the callback as its versionAsCsv argument.
        String pkgAsCsv = jniPkgAsCsv != null ? new String(jniPkgAsCsv, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onFetchVersionFromCrux(ok, pkgAsCsv) : false;
    }

    public final boolean onPushPackageFromCrux(boolean ok, byte[] jniPkgAsCsv) {
        String pkgAsCsv = jniPkgAsCsv != null ? new String(jniPkgAsCsv, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onPushPackageFromCrux(ok, pkgAsCsv) : false;
    }

    public final boolean onDeleteFilesFromCrux(boolean ok, byte[] jniFilesAsCsv) {
        String filesAsCsv = jniFilesAsCsv != null ? new String(jniFilesAsCsv, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onDeleteFilesFromCrux(ok, filesAsCsv) : false;
    }

    /**
     * There is no payload to decode here, so the call is forwarded as is.
     */
    public final boolean onSendVersionQueryFromCrux() {
        return (callback != null) ? callback.onSendVersionQueryFromCrux() : false;
    }

    public final boolean onNetworkCheckFromCrux() {
        return (callback != null) ? callback.onNetworkCheckFromCrux() : false;
    }

    public final boolean onProgressFromCrux(int percentDone, int percentCurrentPackage) {
        return (callback != null) ? callback.onProgressFromCrux(percentDone, percentCurrentPackage) : false;
    }

    public final boolean onSendUpgradeActionFromCrux(int upgradeAction) {
        return (callback != null) ? callback.onSendUpgradeActionFromCrux(upgradeAction) : false;
    }

    public final boolean onCompleteFromCrux(int result, byte[] jniDebug) {
        // A null array gives a null debug string; result is forwarded unchanged.
        String debug = jniDebug != null ? new String(jniDebug, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onCompleteFromCrux(result, debug) : false;
    }

    /**
     * Called as an instance method, so native code receives this wrapper object; the returned
     * handle is stored in instance.
     */
    private native long    create(long cruxProfileInstance, int appProfileUnderlying, String cacheDir, int opMode);
    
    private native void    destroy(long instance);
    private native long    get_borrowed_instance(long instance);

    private native boolean handle_event(long instance, long handleEventDataInstance, int event, long cookie);

    private native int     get_upgrade_state(long instance);

}
