/*
 * Binds a native folder progress event through JNI, with a job as a raw long and progress_perc as
 * an int, each readable and settable on the handle from create. The caller passes that handle to
 * destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltFileEventFolderTransferProgress {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltFileEventFolderTransferProgress::get_job() const
     */
    public static native long get_job(long instance);

    /**
     * @see CruxSensorBoltFileEventFolderTransferProgress::get_progress_perc() const
     */
    public static native int get_progress_perc(long instance);

    // Attributes
    public static native void set_job(long instance, long job);

    /**
     * The int goes to native code with no range check in Java.
     */
    public static native void set_progress_perc(long instance, int progressPerc);

}
