/*
 * Wraps a native configuration-backup handle using the same owned and borrowed pattern as the
 * profile wrapper. Factories record the handle and an ownership flag, destroy() and finalize()
 * pass an owned non-zero handle to native destroy once, and instance methods forward the stored
 * handle to static natives. The nested class lists int keys for metadata entries. Several natives,
 * such as the checksum helpers and the module load, save, encode and decode calls, have no
 * instance method and are called statically with raw handles.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxBoltCfgBackup implements CruxJniObject {

    /**
     * Plain int constants. The annotation has SOURCE retention, so it only marks the intended
     * values for tools, and nothing checks them at run time.
     */
    public static class CruxBoltCfgBackupMetadata {
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltCfgBackupMetadataEnum {}

        /**
         * Date, e.g. "2019-05-23T20:57:20.749Z" (string, UTC date/time in ISO-8601 format)
         */
        @CruxBoltCfgBackupMetadataEnum
        public static final int DATE = 0;

        /**
         * Device name (string)
         */
        @CruxBoltCfgBackupMetadataEnum
        public static final int DEVICE_NAME = 1;

        /**
         * Device serial number (number)
         */
        @CruxBoltCfgBackupMetadataEnum
        public static final int DEVICE_SERIAL = 2;

        /**
         * Configuration checksum, e.g. 4294967295 (number: bolt_cfg checksum)
         */
        @CruxBoltCfgBackupMetadataEnum
        public static final int CFG_CHECKSUM = 3;

    }

    //
    // CruxJniObject
    //

    private long instance;

    /**
     * False for borrowed wrappers, whose destroy() never reaches native destroy.
     */
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxBoltCfgBackup createWrapperFromOwnedInstance(long instance) {
        CruxBoltCfgBackup retval = new CruxBoltCfgBackup();
        retval.instance = instance;
        retval.instance_is_owned = true;
        return retval;
    }

    public static CruxBoltCfgBackup createWrapperFromBorrowedInstance(long instance) {
        CruxBoltCfgBackup retval = new CruxBoltCfgBackup();
        retval.instance = instance;
        retval.instance_is_owned = false;
        return retval;
    }

    private CruxBoltCfgBackup() {
        // Disallow construction
    }

    //
    // CruxBoltCfgBackup methods - Create
    //

    public static CruxBoltCfgBackup createWrapper() {
        // The only factory that makes a new native object; there is no JSON or decoder factory
        // here, so decode(long) fills an object that already exists.
        CruxBoltCfgBackup retval = new CruxBoltCfgBackup();
        retval.instance = create();
        retval.instance_is_owned = true;
        return retval;
    }

    //
    // CruxBoltCfgBackup methods - Destroy
    //

    public void destroy() {
        // Zeroing the field turns a second call, such as the one from finalize(), into a no-op.
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    //
    // CruxBoltCfgBackup methods
    //

    public void addSensorStatus(long sensor_status) {
        // Takes a raw handle, not a wrapper.
        add_sensor_status(instance, sensor_status);
    }

    public boolean decode(long decoder) {
        return decode(instance, decoder);
    }

    /**
     * Unlike the profile wrapper, encode here returns the native success flag.
     */
    public boolean encode(long encoder) {
        return encode(instance, encoder);
    }

    /**
     * Returns a raw handle rather than a wrapper, as do getMetadata, getSensorStatus and
     * getSensorStatusList.
     */
    public long getBoltPrefs() {
        return get_bolt_prefs(instance);
    }

    public long getCfgChecksum() {
        return get_cfg_checksum(instance);
    }

    public long getMetadata() {
        return get_metadata(instance);
    }

    /**
     * idx is not range-checked here before it reaches native code.
     */
    public long getSensorStatus(int idx) {
        return get_sensor_status(instance, idx);
    }

    public int getSensorStatusCount() {
        return get_sensor_status_count(instance);
    }

    public long getSensorStatusList() {
        return get_sensor_status_list(instance);
    }

    /**
     * Both file calls take the path as a Java string and report success as a boolean.
     */
    public boolean loadFromFile(String cfg_filename) {
        return load_from_file(instance, cfg_filename);
    }

    public boolean saveToFile(String cfg_filename) {
        return save_to_file(instance, cfg_filename);
    }

    //
    // CruxBoltCfgBackup methods (native)
    //

    public static native long create();

    public static native void destroy(long instance);

    public static native boolean is_bolt_cfg_supported(int version);

    public static native long get_cfg_checksum_from_file(String cfg_filename);

    public static native long get_cfg_checksum_from_buffer(byte[] buff, long size);

    public static native void add_sensor_status(long instance, long cfg_ss_list);

    public static native boolean decode(long instance, long decoder);

    public static native boolean encode(long instance, long encoder);

    public static native long get_bolt_prefs(long instance);

    public static native long get_cfg_checksum(long instance);

    public static native long get_metadata(long instance);

    public static native long get_sensor_status(long instance, int idx);

    public static native int get_sensor_status_count(long instance);

    public static native long get_sensor_status_list(long instance);

    public static native boolean load_from_file(long instance, String cfg_filename);

    public static native boolean save_to_file(long instance, String cfg_filename);

    /**
     * The modules handle and modules_count are passed separately, and no instance method calls the
     * module natives.
     */
    public static native boolean load_modules_from_file(long instance, long modules, long modules_count, String cfg_filename);

    public static native boolean save_modules_to_file(long instance, long modules, long modules_count, String cfg_filename);

    public static native boolean encode_modules(long instance, long modules, long modules_count, long buffer);

    public static native boolean decode_modules(long instance, long modules, long modules_count, long buffer);

}
