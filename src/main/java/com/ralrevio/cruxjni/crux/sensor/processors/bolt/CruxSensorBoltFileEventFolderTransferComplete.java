/*
 * Gets and sets a job, as a raw long, on a native event handle through JNI; the caller keeps the
 * handle from create and passes it to destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltFileEventFolderTransferComplete {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltFileEventFolderTransferComplete::get_job() const
     */
    public static native long get_job(long instance);

    // Attributes
    public static native void set_job(long instance, long job);

}
