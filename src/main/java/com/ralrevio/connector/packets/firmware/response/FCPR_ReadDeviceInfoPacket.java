/*
 * Decodes the reply to a READ_DEVICE_INFO request and builds that request. The bytes from 2 onward
 * hold the product id (2 bytes), vendor id, hardware version, model number (2), device
 * capabilities (2) and bootloader version (4). An optional platform byte follows. These fields are
 * decoded only for a successful reply of at least 14 bytes; otherwise every field is zero.
 * FCPR_InitDataTansferPacket.encodeRequest copies eight of these bytes into its request.
 */
package com.ralrevio.connector.packets.firmware.response;

import java.util.Arrays;

public class FCPR_ReadDeviceInfoPacket extends FCPR_Packet {

    private static final int WF_WFCP_PASSCODE = 64750;// read device info - passcode is 0xFCEE

    /**
     * The platform value used when a successful reply stops after the bootloader version.
     */
    private static final byte WF_WFCP_DEFAULT_WAHOO_BLUE_PLATFORM = 2;

    private final byte[] productId = new byte[2];

    private final byte vendorId;

    private final byte hardwareVersion;

    private final byte modelNumber[] = new byte[2];

    private final byte deviceCapabilities[] = new byte[2];

    private final byte bootloaderVersion[] = new byte[4];

    private final byte wahooBluePlatform;

    public FCPR_ReadDeviceInfoPacket(byte[] data) {
        super(PacketType.FCPR_ReadDeviceInfoPacket, data);

        // A length above 13 guarantees indices 2 through 13. A reply one byte short, or a failed
        // one, falls to the all-zero branch.
        if (successfull() && data.length > 13) {
            productId[0] = data[2];
            productId[1] = data[3];
            vendorId = data[4];
            hardwareVersion = data[5];
            modelNumber[0] = data[6];
            modelNumber[1] = data[7];
            deviceCapabilities[0] = data[8];
            deviceCapabilities[1] = data[9];
            bootloaderVersion[0] = data[10];
            bootloaderVersion[1] = data[11];
            bootloaderVersion[2] = data[12];
            bootloaderVersion[3] = data[13];
            // The platform byte is optional: a 14-byte reply gets the default of 2, and a 15-byte
            // reply supplies its own value.
            if (data.length > 14) {
                wahooBluePlatform = data[14];
            } else {
                wahooBluePlatform = WF_WFCP_DEFAULT_WAHOO_BLUE_PLATFORM;
            }
        } else {
            // The fields are final, so every one is set on this path, even though it reports no
            // device info.
            productId[0] = 0;
            productId[1] = 0;
            vendorId = 0;
            hardwareVersion = 0;
            modelNumber[0] = 0;
            modelNumber[1] = 0;
            deviceCapabilities[0] = 0;
            deviceCapabilities[1] = 0;
            bootloaderVersion[0] = 0;
            bootloaderVersion[1] = 0;
            bootloaderVersion[2] = 0;
            bootloaderVersion[3] = 0;
            wahooBluePlatform = 0;
        }
    }

    @Override
    public String toString() {
        return "FCPR_ReadDeviceInfoPacket [productId=" + Arrays.toString(productId) + ", vendorId=" + vendorId + ", hardwareVersion=" + hardwareVersion
                + ", modelNumber=" + Arrays.toString(modelNumber) + ", deviceCapabilities=" + Arrays.toString(deviceCapabilities) + ", bootloaderVersion="
                + Arrays.toString(bootloaderVersion) + ", wahooBluePlatform=" + wahooBluePlatform + ", successfull()=" + successfull() + "]";
    }

    public static byte[] encodeRequest() {
        // op code followed by the passcode, little-endian
        return new byte[]{FCP_OpCode.READ_DEVICE_INFO, (byte) (WF_WFCP_PASSCODE & 0xff), (byte) ((WF_WFCP_PASSCODE >> 8) & 0xff)};
    }

    /**
     * Valid indices are 0 and 1, as for the model number and capability getters. The bootloader
     * version takes 0 to 3. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public byte getProductId(int idx) {
        return productId[idx];
    }

    public byte getVendorId() {
        return vendorId;
    }

    public byte getHardwareVersion() {
        return hardwareVersion;
    }

    public byte getModelNumber(int idx) {
        return modelNumber[idx];
    }

    public byte getDeviceCapabilities(int idx) {
        return deviceCapabilities[idx];
    }

    public byte getBootloaderVersion(int idx) {
        return bootloaderVersion[idx];
    }

    public byte getWahooBluePlatform() {
        return wahooBluePlatform;
    }

}
