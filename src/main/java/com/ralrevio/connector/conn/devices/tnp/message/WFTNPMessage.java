/*
 * Base type for the request and response messages exchanged over the network, each tagged by a
 * one-byte identifier. Requests build their payload in packToNetworkData. Responses are created by
 * parseMessage, which checks the version, picks the response class from the identifier, turns the
 * frame's response code into an error code and then has the subclass decode the payload. A null
 * error code means success, and 8 marks a payload that failed to decode. Subclasses use the hex
 * and UUID helpers for logging and for naming UUIDs.
 */
package com.ralrevio.connector.conn.devices.tnp.message;

import com.ralrevio.common.log.Log;

public abstract class WFTNPMessage {

    private static final String TAG = "WFTNPMessage";

    protected static final byte DISCOVER_SERVICES = (byte) 0x01;
    protected static final byte DISCOVER_CHARACTERISTICS = (byte) 0x02;
    protected static final byte READ_CHARACTERISTIC = (byte) 0x03;
    protected static final byte WRITE_CHARACTERISTIC = (byte) 0x04;
    protected static final byte ENABLE_CHARACTERISTIC = (byte) 0x05;
    protected static final byte UNSOLICITED_RESPONSE = (byte) 0x06;

    public static final byte MESSAGE_VERSION = (byte) 0x01;
    protected static final int UUID_LENGTH = 16;

    /**
     * Stays null until setErrorCode runs, so a null from getErrorCode is the success case. Values
     * 0 to 7 come from the response code and 8 from a decoding failure.
     */
    private Integer mErrorCode;

    public abstract byte getIdentifier();
    public abstract void unpackFromNetworkData(byte[] networkData);
    public abstract byte[] packToNetworkData();

    public Integer getErrorCode() {
        return mErrorCode;
    }

    protected void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    public String getIdentifierString() {
        String result = "Unknown";
        switch (getIdentifier()) {
            case DISCOVER_SERVICES:
                result =  "Discovering services";
                break;
            case DISCOVER_CHARACTERISTICS:
                result =  "Discovering service characteristics";
                break;
            case READ_CHARACTERISTIC:
                result =  "Reading characteristic";
                break;
            case WRITE_CHARACTERISTIC:
                result =  "Writing characteristic";
                break;
            case ENABLE_CHARACTERISTIC:
                result =  "Enabling characteristic";
                break;
            case UNSOLICITED_RESPONSE:
                result =  "Unsolicited";
                break;
        }
        return result;
    }

    /**
     * Turns a 32-character hex string into 8-4-4-4-12 form. Each insert index counts the hyphens
     * already added, so the inserts fall at 8, then 8+1+4=13, then 18 and 23. If the string is too
     * short for an index, the insert throws, the error is logged and the input is returned
     * unchanged.
     */
    protected String formatUuid(String uuid) {
        String result = uuid;

        try {
            StringBuilder sb = new StringBuilder(uuid);
            sb.insert(8, "-");
            sb.insert(13, "-");
            sb.insert(18, "-");
            sb.insert(23, "-");
            result = sb.toString();
        } catch (Exception ex) {
            Log.e(TAG, "formatUuid", ex);
        }

        return result;
    }

    /**
     * Renders each byte as two uppercase hex digits. %X on a negative byte prints its unsigned
     * value, so (byte) 0xFF gives "FF". With separateValues, {0x0A, 0xFF} becomes "0A FF",
     * otherwise "0AFF".
     */
    public static String encodedHexStringFromByteArray(byte[] data, boolean separateValues) {
        StringBuilder stringBuilder = new StringBuilder();
        int pos = 0;
        for (byte b : data) {
            if (pos++ > 0 && separateValues) stringBuilder.append(" ");
            stringBuilder.append(String.format("%02X", b));
        }
        return stringBuilder.toString();
    }

    public static WFTNPMessage parseMessage(WFTNPNetworkMessage networkMessage) {

        // A frame with any other version yields null, as does an unknown identifier below.
        if (networkMessage.mMessageVersion != MESSAGE_VERSION) return null;

        WFTNPMessage result = null;

        switch (networkMessage.mIdentifier) {
            case DISCOVER_SERVICES:
                result = new WFTNPMessageDiscoverServicesResponse();
                break;
            case DISCOVER_CHARACTERISTICS:
                result = new WFTNPMessageDiscoverCharacteristicsResponse();
                break;
            case READ_CHARACTERISTIC:
                result = new WFTNPMessageReadCharacteristicResponse();
                break;
            case WRITE_CHARACTERISTIC:
                result = new WFTNPMessageWriteCharacteristicResponse();
                break;
            case ENABLE_CHARACTERISTIC:
                result = new WFTNPMessageEnableCharacteristicResponse();
                break;
            case UNSOLICITED_RESPONSE:
                result = new WFTNPMessageUnsolicitedResponse();
                break;
            default:
                return null;
        }

        // Network response code 0 means success; others map to error codes one lower
        switch (networkMessage.mResponseCode) {
            case 0x00:
                break;
            case 0x01:
                result.setErrorCode(0);
                break;
            case 0x02:
                result.setErrorCode(1);
                break;
            case 0x03:
                result.setErrorCode(2);
                break;
            case 0x04:
                result.setErrorCode(3);
                break;
            case 0x05:
                result.setErrorCode(4);
                break;
            case 0x06:
                result.setErrorCode(5);
                break;
            case 0x07:
                result.setErrorCode(6);
                break;
            // Any code above 0x07 maps to 7, including bytes 0x80 to 0xFF, which arrive as
            // negative values.
            default:
                result.setErrorCode(7);
                break;
        }

        // The whole backing array of the frame buffer is passed, so its length is the frame's
        // declared length, not the number of bytes actually copied in.
        try {
            result.unpackFromNetworkData(networkMessage.mData.array());
        } catch (Exception e) {
            e.printStackTrace();
            result.setErrorCode(8);
        }

        return result;
    }
}
