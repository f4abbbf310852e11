/*
 * Describes one characteristic of a TNP service: its UUID as raw bytes and as a string, the parsed
 * UUID, the property codes it supports, and the service that owns it. After construction, callers
 * add each supported operation with addProperty. The supports checks then answer from that
 * property list, and the Bluetooth characteristic type is derived from the parsed UUID.
 */
package com.ralrevio.connector.conn.devices.tnp.types;

import com.ralrevio.common.util.Array;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothCharacteristicType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class WFTNPCharacteristicDefinition {

    private byte[] mUuidBytes;
    private String mUuidString;
    private UUID mUuid;

    private List<Integer> mProperties = new Array<>();
    private WFTNPServiceDefinition mService;

    public WFTNPCharacteristicDefinition(byte[] uuidBytes,
                                         String uuidString,
                                         WFTNPServiceDefinition serviceDefinition) {
        mUuidBytes = uuidBytes;
        mUuidString = uuidString;
        mService = serviceDefinition;

        // If UUID.fromString rejects the string, the exception is only printed and mUuid stays
        // null, so getUUID returns null and getBluetoothCharacteristicType returns 0.
        try {
            mUuid = UUID.fromString(uuidString);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void addProperty(int property) {
        mProperties.add(property);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WFTNPCharacteristicDefinition)) return false;
        WFTNPCharacteristicDefinition that = (WFTNPCharacteristicDefinition) o;
        // Equality compares only the byte and string forms of the UUID, so two definitions with
        // the same UUID but different properties or services are equal.
        return Arrays.equals(mUuidBytes, that.mUuidBytes) && mUuidString.equals(that.mUuidString);
    }

    public int getBluetoothCharacteristicType() {
        UUID uuid = getUUID();

        if (uuid == null) return 0;

        return BluetoothCharacteristicType.fromUuid(uuid);
    }

    public byte[] getBytes() {
        return mUuidBytes;
    }

    public List<Integer> getProperties() {
        return mProperties;
    }

    public WFTNPServiceDefinition getService() {
        return mService;
    }

    public UUID getUUID() {
        return mUuid;
    }

    public String getUuidString() {
        return mUuidString;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal definitions always produce
        // equal hashes.
        return Objects.hash(mUuidString) * 31 + Arrays.hashCode(mUuidBytes);
    }

    public boolean supportsNotify() {
        // The int constant is boxed to Integer, so contains compares by value, and a property
        // added twice is still just present.
        return mProperties.contains(WFTNPCharacteristicProperty.NOTIFY);
    }

    public boolean supportsRead() {
        return mProperties.contains(WFTNPCharacteristicProperty.READ);
    }

    public boolean supportsWrite() {
        return mProperties.contains(WFTNPCharacteristicProperty.WRITE);
    }

    @Override
    public String toString() {
        return "WFTNPCharacteristicDefinition ["
                + "bluetoothCharacteristicType=" + getBluetoothCharacteristicType()
                + ", mUuidString=" + mUuidString
                + ", mProperties=" + mProperties
                + ", mService=" + mService
                + "]";
    }

    public static class WFTNPCharacteristicProperty {

        public static final int READ = 0;
        public static final int WRITE = 1;
        public static final int NOTIFY = 2;

        @Retention(RetentionPolicy.SOURCE)
        public @interface WFTNPCharacteristicPropertyEnum {

        }

    }

}
