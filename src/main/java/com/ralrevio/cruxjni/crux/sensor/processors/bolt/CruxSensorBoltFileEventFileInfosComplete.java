/*
 * Passes file_infos and query through JNI as raw longs on a native event handle, with no Java
 * wrapping. The class stores nothing, so callers pass the handle from create to each call and to
 * destroy.
 */
package com.ralrevio.cruxjni.crux.sensor.processors.bolt;

public class CruxSensorBoltFileEventFileInfosComplete {
    
    public static native long create();
    public static native void destroy(long instance);


    /**
     * @see CruxSensorBoltFileEventFileInfosComplete::get_file_infos() const
     */
    public static native long get_file_infos(long instance);

    /**
     * @see CruxSensorBoltFileEventFileInfosComplete::get_query() const
     */
    public static native long get_query(long instance);

    // Attributes
    public static native void set_file_infos(long instance, long fileInfos);

    /**
     * The long goes to native code unchanged.
     */
    public static native void set_query(long instance, long query);

}
