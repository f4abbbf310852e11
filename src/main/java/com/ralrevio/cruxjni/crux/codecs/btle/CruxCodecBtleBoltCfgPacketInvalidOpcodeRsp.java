/*
 * Static native accessors for an invalid-opcode response packet: create returns a long handle,
 * destroy frees it, and the one int field, invalid_opcode, has a getter and a setter.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketInvalidOpcodeRsp {

    //=============================================================================
    // CruxCodecBtleBoltCfgPacketInvalidOpcodeRsp
    //=============================================================================

    public static native long create();

    public static native void destroy(long instance);

    public static native int get_invalid_opcode(long instance);

    public static native void set_invalid_opcode(long instance, int invalid_opcode);
}
