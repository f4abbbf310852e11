/*
 * Wraps one native firmware-version record held as a long handle. Only an owned, non-zero handle
 * is freed, and only once, by destroy() or finalize(); a borrowed one is never freed here. Records
 * are built by create or create_v2 from eleven or twelve values, read back field by field through
 * native getters, and changed only by setCurrentVersion. String fields arrive as UTF-8 byte arrays
 * that static helpers decode, returning "" on null or on any exception, and toString hands the raw
 * handle to CruxToString.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

import com.ralrevio.crux.CruxToString;
import com.ralrevio.cruxjni.CruxJniObject;

public class CruxSensorFirmwareVersion implements CruxJniObject {

    /**
     * Returns the handle without giving up ownership. After an owned wrapper's destroy() this is
     * 0.
     */
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    //~ Static Methods ============================================================================

    public static CruxSensorFirmwareVersion createWrapperFromOwnedInstance(long instance) {
        // The wrapper now owns the handle and will free it in destroy() or finalize(); do not free
        // it elsewhere too.
        CruxSensorFirmwareVersion obj = new CruxSensorFirmwareVersion();
        obj.instance = instance;
        obj.instance_is_owned = true;
        return obj;
    }

    public static CruxSensorFirmwareVersion createWrapperFromBorrowedInstance(long instance) {
        // Borrowed: destroy() leaves the handle alone, so its owner must keep it alive while this
        // wrapper is in use.
        CruxSensorFirmwareVersion obj = new CruxSensorFirmwareVersion();
        obj.instance = instance;
        obj.instance_is_owned = false;
        return obj;
    }

    //~ Constructor ===============================================================================

    private CruxSensorFirmwareVersion() {}

    /**
     * Version which does not require a hardware version.
     */
    public static CruxSensorFirmwareVersion createWrapper(
            String type,
            String version_name,
            String vendor,
            String directory,
            String download_url,
            long version_code,
            String password,
            String comment,
            boolean is_beta_version,
            boolean is_current_version,
            String release_notes) {

        // The arguments go to create by position, and most are Strings, so swapping two of them
        // compiles and silently stores the wrong field. The resulting handle is owned by the
        // wrapper.
        CruxSensorFirmwareVersion wrapper = new CruxSensorFirmwareVersion();
        wrapper.instance = create(type, version_name, vendor, directory, download_url,
                version_code, password, comment, is_beta_version, is_current_version, release_notes);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Same as createWrapper but calls create_v2 and passes hardware_version between comment and
     * is_beta_version. Keep that position when editing either call.
     */
    public static CruxSensorFirmwareVersion createWrapperV2(
            String type,
            String version_name,
            String vendor,
            String directory,
            String download_url,
            long version_code,
            String password,
            String comment,
            String hardware_version,
            boolean is_beta_version,
            boolean is_current_version,
            String release_notes) {

        CruxSensorFirmwareVersion wrapper = new CruxSensorFirmwareVersion();
        wrapper.instance = create_v2(type, version_name, vendor, directory, download_url,
                version_code, password, comment, hardware_version, is_beta_version, is_current_version, release_notes);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    //~ Members ===================================================================================

    private boolean instance_is_owned;
    /**
     * Native handle; 0 after an owned wrapper has been destroyed.
     */
    private long instance;

    /**
     * Frees only an owned, non-zero handle and then zeroes it, so repeated calls and the later
     * finalize() are no-ops. Borrowed handles are never freed here.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Fallback for owned wrappers that were not destroyed explicitly. Its timing depends on the
     * garbage collector, so prefer calling destroy().
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        destroy();
    }

    //~ Public methods ============================================================================

    public long clone_() {
        // Returns a raw handle, not a wrapper. It is freed by this class only if wrapped with
        // createWrapperFromOwnedInstance.
        return clone(instance);
    }

    public String cloneDownloadFilePath(String directory) {
        // The directory is forwarded unchanged, and the decoded native result is returned; this is
        // "" when native returns null or decoding throws.
        return clone_download_file_path(instance, directory);
    }

    public String cloneDownloadUrl() {
        // Uses a native entry point separate from getDownloadUrl. Both give "" when native returns
        // nothing.
        return clone_download_url(instance);
    }

    public String getComment() {
        return get_comment(instance);
    }

    public String getDirectory() {
        return get_directory(instance);
    }

    public String getDownloadUrl() {
        return get_download_url(instance);
    }

    public long getFirmwareVersionCode() {
        // getFirmwareVersionCode and getVersionCode call different native functions, and this
        // class does not relate their values.
        return get_firmware_version_code(instance);
    }

    public String getName() {
        return get_name(instance);
    }

    public String getPassword() {
        return get_password(instance);
    }

    public String getReleaseNotes() {
        return get_release_notes(instance);
    }

    public String getVendor() {
        return get_vendor(instance);
    }

    public long getVersionCode() {
        return get_version_code(instance);
    }

    public String getVersionName() {
        return get_version_name(instance);
    }

    public boolean isBetaVersion() {
        return is_beta_version(instance);
    }

    public boolean isCurrentVersion() {
        return is_current_version(instance);
    }

    public boolean matches(String type) {
        // Forwards type to native and returns its boolean unchanged.
        return matches(instance, type);
    }

    public void setCurrentVersion(boolean is_current_version) {
        // The only setter here. It passes the flag to native for this handle, so every wrapper
        // sharing the handle, owned or borrowed, reads it back from the same native object.
        set_current_version(this.instance, is_current_version);
    }

    @Override
    public String toString() {
        // Formats through CruxToString using the raw handle, so the text comes from the native
        // object rather than from any Java field.
        return CruxToString.cruxSensorFirmwareVersion(instance);
    }

    //~ JNI members ===============================================================================

    // long clone(long this)
    public native static long clone(long instance);

    // byte[] clone_download_file_path_as_bytes(long this, String directory)
    public native static byte[] clone_download_file_path_as_bytes(long instance,
                                                                  String directory);
    /**
     * The directory is forwarded unchanged. Null bytes give "", malformed UTF-8 is replaced, and
     * any Exception is printed and gives "".
     */
    public static String clone_download_file_path(long instance,
                                                  String directory) {
        try {
            byte[] bytes = clone_download_file_path_as_bytes(instance, directory);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // byte[] clone_download_url_as_bytes(long this)
    public native static byte[] clone_download_url_as_bytes(long instance);
    public static String clone_download_url(long instance) {
        try {
            byte[] bytes = clone_download_url_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // long create(String type, String version_name, String vendor, String directory, String download_url, long version_code, String password, String comment, bool is_beta_version, bool is_current_version, String release_notes)
    public native static long create(String type,
                                     String version_name,
                                     String vendor,
                                     String directory,
                                     String download_url,
                                     long version_code,
                                     String password,
                                     String comment,
                                     boolean is_beta_version,
                                     boolean is_current_version,
                                     String release_notes);

    // long create_v2(String type, String version_name, String vendor, String directory, String download_url, long version_code, String password, String comment, String hw_ver, bool is_beta_version, bool is_current_version, String release_notes)
    public native static long create_v2(String type,
                                        String version_name,
                                        String vendor,
                                        String directory,
                                        String download_url,
                                        long version_code,
                                        String password,
                                        String comment,
                                        String hw_ver,
                                        boolean is_beta_version,
                                        boolean is_current_version,
                                        String release_notes);

    // void destroy(long this)
    public native static void destroy(long instance);

    // byte[] get_comment_as_bytes(long this)
    public native static byte[] get_comment_as_bytes(long instance);
    /**
     * Follows the same decoding pattern as the other string getters. Callers cannot tell an empty
     * comment from a failed read, because both return "".
     */
    public static String get_comment(long instance) {
        try {
            byte[] bytes = get_comment_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // byte[] get_directory_as_bytes(long this)
    public native static byte[] get_directory_as_bytes(long instance);
    public static String get_directory(long instance) {
        try {
            byte[] bytes = get_directory_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // byte[] get_download_url_as_bytes(long this)
    public native static byte[] get_download_url_as_bytes(long instance);
    public static String get_download_url(long instance) {
        try {
            byte[] bytes = get_download_url_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // long get_firmware_version_code(long this)
    public native static long get_firmware_version_code(long instance);

    // byte[] get_name_as_bytes(long this)
    public native static byte[] get_name_as_bytes(long instance);
    public static String get_name(long instance) {
        try {
            byte[] bytes = get_name_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // byte[] get_password_as_bytes(long this)
    public native static byte[] get_password_as_bytes(long instance);
    /**
     * The password is returned as a plain Java String. On null or on an exception it is "", the
     * same as an empty password.
     */
    public static String get_password(long instance) {
        try {
            byte[] bytes = get_password_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // byte[] get_release_notes_as_bytes(long this)
    public native static byte[] get_release_notes_as_bytes(long instance);
    public static String get_release_notes(long instance) {
        try {
            byte[] bytes = get_release_notes_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // byte[] get_vendor_as_bytes(long this)
    public native static byte[] get_vendor_as_bytes(long instance);
    public static String get_vendor(long instance) {
        try {
            byte[] bytes = get_vendor_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // long get_version_code(long this)
    public native static long get_version_code(long instance);

    // byte[] get_version_name_as_bytes(long this)
    public native static byte[] get_version_name_as_bytes(long instance);
    public static String get_version_name(long instance) {
        try {
            byte[] bytes = get_version_name_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // bool is_beta_version(long this)
    public native static boolean is_beta_version(long instance);

    // bool is_current_version(long this)
    public native static boolean is_current_version(long instance);

    // bool matches(long this, String type)
    public native static boolean matches(long instance,
                                         String type);

    // void set_current_version(long this, bool is_current_version)
    public native static void set_current_version(long instance,
                                                  boolean is_current_version);
}
