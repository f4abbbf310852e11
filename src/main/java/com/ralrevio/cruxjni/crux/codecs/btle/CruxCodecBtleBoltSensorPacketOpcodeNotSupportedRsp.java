/*
 * Native record holding a single int, the unsupported opcode value, read and written through the
 * handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltSensorPacketOpcodeNotSupportedRsp {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_unsupported_opcode(long instance);

    public static native void set_unsupported_opcode(long instance, int value);

}
