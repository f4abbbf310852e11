/* Stand-in for the ANT radio API (com.dsi.ant), a device: the radio service is absent here, so the app takes its no-ANT path. */
package com.dsi.ant.message;

/** The device number, device type and transmission type that identify a channel's device. */
public class ChannelId {

    private final int deviceNumber;
    private final int deviceType;
    private final int transmissionType;

    public ChannelId(int deviceNumber, int deviceType, int transmissionType) {
        this.deviceNumber = deviceNumber;
        this.deviceType = deviceType;
        this.transmissionType = transmissionType;
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getTransmissionType() {
        return transmissionType;
    }
}
