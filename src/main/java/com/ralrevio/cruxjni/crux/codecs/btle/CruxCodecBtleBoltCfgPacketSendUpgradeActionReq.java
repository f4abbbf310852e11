/*
 * Static native accessors for an upgrade-action request packet: create returns the long handle
 * that destroy and the upgrade_action getter and setter take.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltCfgPacketSendUpgradeActionReq {
    
    public static native long create();
    
    public static native void destroy(long instance);
    
    public static native int get_upgrade_action(long instance);

    public static native void set_upgrade_action(long instance, int upgrade_action);
    
}
