/*
 * Native response record holding the single int opcode value reported as invalid, read and written
 * through the handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketInvalidOpcodeRsp {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_invalid_opcode(long instance);

    public static native void set_invalid_opcode(long instance, int value);

}
