/*
 * Static native accessors for a table request packet with an int request id, an int table type and
 * an updated_after_abs_time_ms value, each with a getter and setter. The time is a long in
 * milliseconds, so it holds absolute times an int could not.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketSendGetTableReq {

    //=============================================================================
    // CruxCodecBtleBoltCfgPacketSendGetTableReq
    //=============================================================================

    public static native long create();

    public static native void destroy(long instance);

    public static native int get_req_id( long instance);

    public static native int get_table_type(long instance
);
    public static native long get_updated_after_abs_time_ms(long instance
);
    public static native void set_req_id(long instance, int req_id);

    public static native void set_table_type(long instance, int table_type);

    public static native void set_updated_after_abs_time_ms(long instance, long updated_after_abs_time_ms);

}
