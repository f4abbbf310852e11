/*
 * Immutable pair of a trainer's serial number and hardware device id; both are set once in the
 * constructor and only read back through the getters or printed by toString.
 */
package com.ralrevio.connector.capabilities;

/**
 * The identity a KICKR was assigned, as sent by {@link KickrCfg#sendAssignDeviceInfo}.
 */
public class KickrDeviceInfo {

    private final long serialNo;
    private final long hwDeviceId;

    public KickrDeviceInfo(long serialNo, long hwDeviceId) {
        this.serialNo = serialNo;
        this.hwDeviceId = hwDeviceId;
    }

    public long getSerialNo() {
        return serialNo;
    }

    public long getHwDeviceId() {
        return hwDeviceId;
    }

    @Override
    public String toString() {
        // Both numbers print in decimal.
        return "KickrDeviceInfo [serialNo=" + serialNo + " hwDeviceId=" + hwDeviceId + "]";
    }
}
