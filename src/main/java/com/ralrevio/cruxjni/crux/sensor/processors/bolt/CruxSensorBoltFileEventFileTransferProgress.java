/*
 * Binds a native progress event through JNI: delta_bytes crosses as a long, job as a raw long and
 * progress_perc as an int. Each getter has a matching setter that takes the same handle first, and
 * the caller pairs create with destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltFileEventFileTransferProgress {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltFileEventFileTransferProgress::get_delta_bytes() const
     */
    public static native long get_delta_bytes(long instance);

    /**
     * @see CruxSensorBoltFileEventFileTransferProgress::get_job() const
     */
    public static native long get_job(long instance);

    /**
     * @see CruxSensorBoltFileEventFileTransferProgress::get_progress_perc() const
     */
    public static native int get_progress_perc(long instance);

    // Attributes
    public static native void set_delta_bytes(long instance, long deltaBytes);

    public static native void set_job(long instance, long job);

    /**
     * The int is forwarded unchanged; nothing on the Java side checks its range.
     */
    public static native void set_progress_perc(long instance, int progressPerc);

}
