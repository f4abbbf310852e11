/*
 * Static native accessors for an upgrade-action response packet, addressed by the long handle from
 * create; besides the upgrade action it carries a boolean success flag.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketSendUpgradeActionRsp {
    
    public static native long create();
    
    public static native void destroy(long instance);
    
    public static native int get_upgrade_action(long instance);

    public static native void set_upgrade_action(long instance, int upgrade_action);
    
    public static native boolean get_success(long instance);

    public static native void set_success(long instance, boolean success);
    
}
