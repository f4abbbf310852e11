/*
 * Describes one TNP service by its UUID bytes and string, and holds the characteristic definitions
 * attached later through setCharacteristics. Each of those characteristics takes its service in
 * its own constructor.
 */
package com.ralrevio.connector.conn.devices.tnp.types;

import com.ralrevio.common.util.Array;

import java.util.Arrays;
import java.util.List;

public class WFTNPServiceDefinition {

    private byte[] mUuidBytes;
    private String mUuidString;
    private List<WFTNPCharacteristicDefinition> mCharacteristics;

    public WFTNPServiceDefinition(byte[] uuidBytes, String uuidString) {
        mUuidBytes = uuidBytes;
        mUuidString = uuidString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WFTNPServiceDefinition)) return false;
        WFTNPServiceDefinition that = (WFTNPServiceDefinition) o;
        // Identity is the UUID in both forms, and the characteristic list plays no part in equals
        // or hashCode.
        return Arrays.equals(mUuidBytes, that.mUuidBytes) && mUuidString.equals(that.mUuidString);
    }

    public byte[] getBytes() {
        return mUuidBytes;
    }

    public List<WFTNPCharacteristicDefinition> getCharacteristics() {
        // Until setCharacteristics is called, each call returns a new empty list, so anything
        // added to it is lost. After that call, the caller's own list is returned.
        return mCharacteristics == null ? new Array<>() : mCharacteristics;
    }

    public void setCharacteristics(List<WFTNPCharacteristicDefinition> characteristicDefinitions) {
        mCharacteristics = characteristicDefinitions;
    }

    public String getUuidString() {
        return mUuidString;
    }

    @Override
    public int hashCode() {
        return mUuidString.hashCode() * 31 + Arrays.hashCode(mUuidBytes);
    }

    @Override
    public String toString() {
        return "WFTNPServiceDefinition ["
                + "mUuidString=" + mUuidString
                + ", mCharacteristics=" + mCharacteristics
                + "]";
    }

}
