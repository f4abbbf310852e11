/*
 * Wraps a native tickrx activity object, held as a long handle, so Java can call it through static
 * native methods or through instance methods that pass the stored handle. A wrapper made by
 * createWrapperFromData or createWrapperFromOwnedInstance owns the handle and frees it in destroy
 * or finalize. One made by createWrapperFromBorrowedInstance never frees it. Native byte results
 * are decoded as UTF-8, and null or any failure becomes an empty string.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.tickrx;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxSensorTickrxActivity implements CruxJniObject {

    private long instance;
    private boolean instance_is_owned;

    @Override
    public long getBorrowedInstance() {
        return this.instance;
    }

    public static CruxSensorTickrxActivity createWrapperFromOwnedInstance(long instance) {
        CruxSensorTickrxActivity object;
        object = new CruxSensorTickrxActivity();
        object.instance = instance;
        object.instance_is_owned = true;
        return object;
    }

    /**
     * The caller keeps the native object alive, and destroy on this wrapper does nothing.
     */
    public static CruxSensorTickrxActivity createWrapperFromBorrowedInstance(long instance) {
        CruxSensorTickrxActivity object;
        object = new CruxSensorTickrxActivity();
        object.instance = instance;
        object.instance_is_owned = false;
        return object;
    }

    private CruxSensorTickrxActivity() {
    }

    public static native byte[] alloc_working_folder_path_as_bytes(long instance,
            String folder_path);

    public static native long create_from_data(byte[] data, int data_ix, long start_abs_time_sec,
            String working_folder_path, String fit_folder_path, String summary_folder_path,
            String config_folder_path);

    public static CruxSensorTickrxActivity createWrapperFromData(byte[] data, int data_ix,
            long start_abs_time_sec, String working_folder_path, String fit_folder_path,
            String summary_folder_path, String config_folder_path) {
        CruxSensorTickrxActivity object;
        object = new CruxSensorTickrxActivity();
        // The handle from create_from_data is marked owned, so this wrapper frees it. A 0 result
        // is not checked and leaves destroy with nothing to free.
        object.instance = create_from_data(data, data_ix, start_abs_time_sec, working_folder_path,
                fit_folder_path, summary_folder_path, config_folder_path);
        object.instance_is_owned = true;
        return object;

    }

    public static native void destroy(long instance);

    /**
     * Zeroing after the free makes a later call, including the one from finalize, do nothing
     * instead of freeing twice.
     */
    public void destroy() {
        if (this.instance != 0 && this.instance_is_owned) {
            destroy(this.instance);
            this.instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.destroy();
    }

    /**
     * A null array and any exception both give "", so an empty path and a failure look the same.
     * The exception is only printed.
     */
    public static String alloc_working_folder_path(long instance, String folder_path) {
        try {
            byte[] bytes = alloc_working_folder_path_as_bytes(instance, folder_path);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native byte[] get_fit_path_as_bytes(long instance);

    public static String get_fit_path(long instance) {
        try {
            byte[] bytes = get_fit_path_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getFitPath() {
        return get_fit_path(instance);
    }

    public static native long get_start_abs_time_sec(long instance);

    public long getStartAbsTimeSec() {
        return get_start_abs_time_sec(instance);
    }

    public static native long get_summary(long instance);

    public long getSummary() {
        return get_summary(instance);
    }

}
