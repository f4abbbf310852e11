/*
 * Immutable value packet carrying the hardware revision, manufacturer id and model number reported
 * by a device. The constructor tags it with its own packet type, and the getters return the stored
 * ints unchanged.
 */
package com.ralrevio.connector.packets.general;

import com.ralrevio.connector.packets.Packet;
import com.ralrevio.cruxjni.crux_fit_sdk.FitSdk;

public class ANTManufacturerIdentificationPacket extends Packet {
    
    private final int mHardwareRevision;
    private final int mManufacturer;
    private final int mModelNumber;
    
    public ANTManufacturerIdentificationPacket(int hardwareRevision, int manufacturerId, int modelNumber) {
        super(PacketType.ANTManufacturerIdentificationPacket);
        
        mHardwareRevision = hardwareRevision;
        mManufacturer = manufacturerId;
        mModelNumber = modelNumber;
    }
    
    public int getManufacturer() {
        return mManufacturer;
    }
    
    public int getHardwareRevision() {
        return mHardwareRevision;
    }
    
    public int getModelNumber() {
        return mModelNumber;
    }
    
    @Override
    public String toString() {
        // Only the manufacturer is turned into a name through the FIT SDK lookup; hardware
        // revision and model print as raw numbers.
        return "ANTManufacturerIdentificationPacket [hw=" + mHardwareRevision + " manufacturer=" + FitSdk.FitManufacturer.toString(mManufacturer) + " model=" + mModelNumber + "]";
    }
}
