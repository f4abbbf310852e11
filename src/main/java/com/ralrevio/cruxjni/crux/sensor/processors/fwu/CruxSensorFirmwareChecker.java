/*
 * Wraps one native firmware-checker object, held as a long handle, and forwards the public methods
 * to static native methods that take that handle first. A wrapper either owns its handle, through
 * createWrapper or createWrapperFromOwnedInstance, and frees it once in destroy() or finalize(),
 * or borrows it and never frees it. Version lists and versions come back as raw long handles
 * rather than wrappers, so their lifetime is left to the caller. String results come from native
 * UTF-8 byte arrays decoded to Java strings, with "" in place of null or on error.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.fwu;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxSensorFirmwareChecker implements CruxJniObject {

    /**
     * Returns the current handle without giving up ownership. After an owned wrapper's destroy()
     * this is 0.
     */
    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    //~ Static Methods ============================================================================

    public static CruxSensorFirmwareChecker createWrapperFromOwnedInstance(long instance) {
        // The wrapper takes ownership, so destroy() or finalize() will free this handle; freeing
        // it elsewhere as well would release it twice.
        CruxSensorFirmwareChecker obj = new CruxSensorFirmwareChecker();
        obj.instance = instance;
        obj.instance_is_owned = true;
        return obj;
    }

    public static CruxSensorFirmwareChecker createWrapperFromBorrowedInstance(long instance) {
        // Borrowed: destroy() leaves the handle alone, so its owner must keep it alive while this
        // wrapper is in use.
        CruxSensorFirmwareChecker obj = new CruxSensorFirmwareChecker();
        obj.instance = instance;
        obj.instance_is_owned = false;
        return obj;
    }

    //~ Constructor ===============================================================================

    private CruxSensorFirmwareChecker() {}

    /**
     * Creates a new native checker for the product type and owns it. The handle from create is
     * stored unchecked, and if it is 0, destroy() does nothing.
     */
    public static CruxSensorFirmwareChecker createWrapper(int product_type) {
        CruxSensorFirmwareChecker wrapper = new CruxSensorFirmwareChecker();
        wrapper.instance = create(product_type);
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    //~ Members ===================================================================================

    private boolean instance_is_owned;
    /**
     * Native handle; 0 means no object, either never set or already freed by destroy() on an owned
     * wrapper.
     */
    private long instance;

    /**
     * Frees only an owned, non-zero handle and then zeroes it, so a second call or the later
     * finalize() does nothing. A borrowed wrapper keeps its handle value.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Runs destroy() when the garbage collector reclaims a wrapper that was not destroyed
     * explicitly. The timing is up to the collector, so call destroy() directly when done.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        destroy();
    }

    //~ Public methods ============================================================================

    public boolean addFirmwareVersionToFirmwareList(long version,
                                                    long firmware_versions_list) {
        // Both version and list are raw handles, of the kinds returned by getFirmwareVersion and
        // createFirmwareVersionList. The boolean comes straight from native.
        return add_firmware_version_to_firmware_list(instance, version,
                firmware_versions_list);
    }

    public int checkFirmwareUsingHardwareVersionV2(String hardware_version,
                                                   String serial_number,
                                                   String currentVersion,
                                                   boolean includeAll) {
        // Returns the native int result unchanged; it is not checked against any constant here.
        return check_firmware_using_hardware_version_v2(instance, hardware_version,
                serial_number, currentVersion, includeAll);
    }

    public long clone_() {
        // Returns a raw handle, not a wrapper. This class frees it only if it is wrapped with
        // createWrapperFromOwnedInstance.
        return clone(instance);
    }

    public long createFirmwareVersionList() {
        // Returns a new raw list handle with no wrapper; nothing in this class releases it.
        return create_firmware_version_list(instance);
    }

    public long getAvailableVersion(int index) {
        // The index is forwarded to native without any range check on the Java side.
        return get_available_version(instance, index);
    }

    public long getAvailableVersions() {
        return get_available_versions(instance);
    }

    public int getAvailableVersionsCount() {
        return get_available_versions_count(instance);
    }

    public String getCurrentVersion() {
        // Decoded from native UTF-8 bytes; returns "" rather than null when native returns nothing
        // or decoding fails.
        return get_current_version(instance);
    }

    public long getFirmwareVersion(String version) {
        return get_firmware_version(instance, version);
    }

    public String getHardwareRevision() {
        return get_hardware_revision(instance);
    }

    public int getProductType() {
        return get_product_type(instance);
    }

    public long getRecommendedVersion() {
        return get_recommended_version(instance);
    }

    public String getSerialNumber() {
        return get_serial_number(instance);
    }

    public int getState() {
        return get_state(instance);
    }

    public int handleDownloadCompleteV2(String file_path,
                                        long downloadOutcome) {
        // V2 and V3 take the same arguments and differ only in which native entry point they call.
        return handle_download_complete_v2(instance, file_path, downloadOutcome);
    }

    public int handleDownloadCompleteV3(String file_path,
                                        long downloadOutcome) {
        return handle_download_complete_v3(instance, file_path, downloadOutcome);
    }

    public int handleDownloadFailed() {
        return handle_download_failed(instance);
    }

    public boolean includeAllAvailableVersions() {
        return include_all_available_versions(instance);
    }

    public int reset() {
        // Calls native reset on the same handle; the wrapper's handle and ownership are left as
        // they were.
        return reset(instance);
    }

    //~ JNI members ===============================================================================

    // bool add_firmware_version_to_firmware_list(long firmware_version _this, long firmware_versions_list)
    public native static boolean add_firmware_version_to_firmware_list(long instance,
            long version,
            long firmware_versions_list);

    // int check_firmware_using_hardware_version_v2(long this, String hardware_version, String serial_number, String currentVersion, bool includeAll)
    public native static int check_firmware_using_hardware_version_v2(long instance,
            String hardware_version,
            String serial_number,
            String currentVersion,
            boolean includeAll);

    // long clone(long this)
    public native static long clone(long instance);

    // long create(int product_type)
    public native static long create(int product_type);

    // long create_firmware_version_list(long this)
    public native static long create_firmware_version_list(long instance);

    // void destroy(long instance)
    public native static void destroy(long instance);

    // long get_available_version(long this, int idx)
    public native static long get_available_version(long instance,
                                                    int idx);

    // long get_available_versions(long this)
    public native static long get_available_versions(long instance);

    // int get_available_versions_count(long this)
    public native static int get_available_versions_count(long instance);

    // byte[] get_current_version_as_bytes(long this)
    public native static byte[] get_current_version_as_bytes(long instance);
    /**
     * Null bytes give "", and malformed UTF-8 is replaced. Any Exception is printed and turned
     * into "". The hardware-revision and serial-number helpers below follow the same shape.
     */
    public static String get_current_version(long instance) {
        try {
            byte[] bytes = get_current_version_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // long get_firmware_version(long this, String version_name)
    public native static long get_firmware_version(long instance,
                                                   String version_name);

    // byte[] get_hardware_revision_as_bytes(long this)
    public native static byte[] get_hardware_revision_as_bytes(long instance);
    public static String get_hardware_revision(long instance) {
        try {
            byte[] bytes = get_hardware_revision_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // int get_product_type(long this)
    public native static int get_product_type(long instance);

    // long get_recommended_version(long this)
    public native static long get_recommended_version(long instance);

    // byte[] get_serial_number_as_bytes(long this)
    public native static byte[] get_serial_number_as_bytes(long instance);
    public static String get_serial_number(long instance) {
        try {
            byte[] bytes = get_serial_number_as_bytes(instance);
            return (bytes != null) ? new String(bytes, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // int get_state(long this)
    public native static int get_state(long instance);

    // int handle_download_complete_v2(long this, String file_path, long downloadOutcome)
    public native static int handle_download_complete_v2(long instance,
            String file_path,
            long downloadOutcome);

    // int handle_download_complete_v3(long this, String file_path, long downloadOutcome)
    public native static int handle_download_complete_v3(long instance,
            String file_path,
            long downloadOutcome);

    // int handle_download_failed(long this)
    public native static int handle_download_failed(long instance);

    // bool include_all_available_versions(long this)
    public native static boolean include_all_available_versions(long instance);

    // int reset(long this)
    public native static int reset(long instance);

    //~ Inner class ===============================================================================

    public static class CruxSensorFirmwareCheckerState {
        /**
         * These state values are not contiguous: they are 2 to 6 and 255, with UPGRADE_REQUIRED =
         * 3 declared after the annotation. No constant here has the value 0 or 1.
         */
        public static final int UP_TO_DATE = 2;
        public static final int CHECK_FAILED = 4;
        public static final int UNABLE_TO_START_CHECK = 5;
        public static final int CHECKING_V2 = 6;
        public static final int UNKNOWN = 255;

        /**
         * SOURCE-retained marker for int parameters that hold these states; it has no run-time
         * effect.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxSensorFirmwareCheckerStateEnum {}

        public static final int UPGRADE_REQUIRED = 3;
    }
}
