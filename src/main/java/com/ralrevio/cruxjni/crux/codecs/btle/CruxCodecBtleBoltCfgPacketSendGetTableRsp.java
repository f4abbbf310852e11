/*
 * Static native accessors for a table response packet carrying a request id, an int result, a
 * table type and an updated_after_abs_time_ms long, all on the handle from create and freed by
 * destroy.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketSendGetTableRsp {

    //=============================================================================
    // CruxCodecBtleBoltCfg_PacketSendGetTableRsp
    //=============================================================================

    public static native long create();

    public static native void destroy(long instance);

    public static native int get_req_id( long instance);

    public static native int get_result(long instance
);
    public static native int get_table_type(long instance
);
    public static native long get_updated_after_abs_time_ms(long instance
);
    public static native void set_req_id(long instance, int req_id);

    /**
     * The parameter is named succ, but the value is stored as an int and read back by get_result.
     */
    public static native void set_result(long instance, int succ);

    public static native void set_table_type(long instance, int table_type);

    public static native void set_updated_after_abs_time_ms(long instance, long updated_after_abs_time_ms);
}
