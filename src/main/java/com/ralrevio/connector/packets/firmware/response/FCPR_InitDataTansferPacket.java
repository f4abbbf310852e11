/*
 * Decodes the reply to an INIT_DATA_TRANSFER request and builds that request. The base constructor
 * reads the response code. This class then reads the encryption-support flag at byte 2 and the
 * bootloader command version at byte 3. Each field has a matching known flag, so callers can tell
 * a decoded value from a default. encodeRequest can add the eight device-info bytes from an
 * earlier successful READ_DEVICE_INFO reply.
 */
package com.ralrevio.connector.packets.firmware.response;

import com.ralrevio.common.log.Log;

import java.util.Arrays;

/**
 * Uses supportsEncryption and bootloaderCommandVersion
 */
public class FCPR_InitDataTansferPacket extends FCPR_Packet {
    private static final String TAG = "FCPR_InitDataTansferPacket";

    private final boolean supportsEncryption;
    private final boolean supportsEncryptionKnown;
    private final byte bootloaderCommandVersion;
    private final boolean bootloaderCommandVersionKnown;

    public FCPR_InitDataTansferPacket(byte[] data) {
        super(PacketType.FCPR_InitDataTansferPacket, data);

        // Byte 2 exists only when the length is at least 3. For example, {3, 1, 1, 5} gives
        // encryption true and version 5.
        if (data.length > WF_WFCP_RESPONSE_ENCRYPT_SUPPORT_OFFSET) {
            // Any positive byte means supported. A byte of 0x80 or above is negative in Java and
            // so reads as false.
            supportsEncryption = data[WF_WFCP_RESPONSE_ENCRYPT_SUPPORT_OFFSET] > 0;
            supportsEncryptionKnown = true;
        } else {
            Log.e(TAG, "construct failed to decode supportsEncryption");
            // When the byte is missing the value defaults to true. Callers should check
            // isSupportsEncryptionKnown before relying on it.
            supportsEncryption = true;
            supportsEncryptionKnown = false;
        }

        if (data.length > WF_WFCP_RESPONSE_BL_CMD_VERSION_OFFSET) {
            bootloaderCommandVersion = data[WF_WFCP_RESPONSE_BL_CMD_VERSION_OFFSET];
            bootloaderCommandVersionKnown = true;
        } else {
            Log.e(TAG, "construct failed to decode bootloaderCommandVersion");
            bootloaderCommandVersion = 0;
            bootloaderCommandVersionKnown = false;
        }
    }

    public boolean isSupportsEncryption() {
        return supportsEncryption;
    }

    public byte getBootloaderCommandVersion() {
        return bootloaderCommandVersion;
    }

    public boolean isSupportsEncryptionKnown() {
        return supportsEncryptionKnown;
    }

    public boolean isBootloaderCommandVersionKnown() {
        return bootloaderCommandVersionKnown;
    }

    @Override
    public String toString() {
        return "FCPR_InitDataTansferPacket [supportsEncryption=" + supportsEncryption + ", supportsEncryptionKnown=" + supportsEncryptionKnown
                + ", bootloaderCommandVersionKnown=" + bootloaderCommandVersionKnown + ", bootloaderCommandVersion=" + bootloaderCommandVersion
                + ", getRspCode()=" + getRspCode() + "]";
    }

    /**
     * Only the low 32 bits of serialNumber are sent, least significant byte first. For example,
     * 0x01020304 becomes 04 03 02 01 at bytes 1 to 4. The panel id follows at byte 5.
     */
    public static byte[] encodeRequest(long serialNumber, byte antPanelId, FCPR_ReadDeviceInfoPacket readDeviceInfoResponse) {
        int idx = 0;

        byte[] bytes = new byte[WF_CONTROL_POINT_MAX_PACKET_SIZE];
        bytes[idx++] = FCP_OpCode.INIT_DATA_TRANSFER;
        bytes[idx++] = (byte) (serialNumber & 0xff);
        bytes[idx++] = (byte) ((serialNumber >> 8) & 0xff);
        bytes[idx++] = (byte) ((serialNumber >> 16) & 0xff);
        bytes[idx++] = (byte) ((serialNumber >> 24) & 0xff);
        bytes[idx++] = antPanelId;

        // The device-info block is added only for a non-null, successful reply. Without it the
        // request has six bytes, and with it fourteen.
        if (readDeviceInfoResponse != null && readDeviceInfoResponse.successfull()) {
            Log.d(TAG, "sendInitTransferRequest add device info", readDeviceInfoResponse);
            bytes[idx++] = readDeviceInfoResponse.getProductId(0);
            bytes[idx++] = readDeviceInfoResponse.getProductId(1);
            bytes[idx++] = readDeviceInfoResponse.getVendorId();
            bytes[idx++] = readDeviceInfoResponse.getHardwareVersion();
            bytes[idx++] = readDeviceInfoResponse.getModelNumber(0);
            bytes[idx++] = readDeviceInfoResponse.getModelNumber(1);
            bytes[idx++] = readDeviceInfoResponse.getDeviceCapabilities(0);
            bytes[idx++] = readDeviceInfoResponse.getDeviceCapabilities(1);
        }

        // Trims the 20-byte scratch buffer down to the bytes actually written.
        return Arrays.copyOfRange(bytes, 0, idx);
    }

}
