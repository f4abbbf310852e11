/*
 * Reads and writes the blob that lists sensor statuses, and wraps single blob packets so they
 * travel as sensor packets. On the way out, encodeReqParts lays out the list and splits it through
 * BlobUtils with op codes 7 and 8. On the way in, BSensorPacket.create routes those op codes to
 * decodeReqPart. decodeReq turns the data of a complete IBlob back into BAngiStatusImplem objects.
 */
package com.ralrevio.connector.packets.bolt.sensors;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.connector.packets.bolt.blob.IBlob;
import com.ralrevio.connector.packets.bolt.blob.IBlobPacket;

import java.nio.charset.StandardCharsets;

/**
 * Abstract class handles the big blob which describes sensors
 */
abstract public class BAngiStatusListPacket {

    private static final String TAG = "BAngiStatusListPacket";
    
    public static Array<BAngiStatusImplem> decodeReq(IBlob iBlob) {
        byte[] data = iBlob.getData();
        Decoder decoder = new Decoder(data);

        /*
         * uint8  sensor count, then per sensor:
         *     uint16 length of the sensor entry
         *     uint16 sensorId
         *     char   displayName[] (null terminated)
         *     uint8  connection state
         *     uint8  rssi (negated)
         *     uint8  battery level
         */

        try {
            Array<BAngiStatusImplem> sensors = new Array<BAngiStatusImplem>();
            
            // The count is one byte, so the list holds at most 255 sensors.
            int sensorCount = decoder.uint8();
            
            for (int i = 0; i < sensorCount; i++) {
                // Each entry is read through its own decoder over exactly length bytes. Bytes past
                // the fields below are skipped, and the next entry still starts at the right
                // place.
                int length = decoder.uint16();
                byte[] bytes = decoder.bytes(length);
                Decoder decoderChild = new Decoder(bytes);
                
                int sensorId = decoderChild.uint16();
                String mDisplayName = decoderChild.stringWithNull();
                int stateCode = decoderChild.uint8();
                // The wire byte is the magnitude; a byte of 65 becomes -65 dBm.
                int rssi = -1 * decoderChild.uint8();
                int batteryPercent = decoderChild.uint8();

                HardwareConnectorEnums.SensorConnectionState connectionState = HardwareConnectorEnums.SensorConnectionState.fromCode(stateCode);
                // One unknown state code discards the whole list, not just that sensor.
                if (connectionState == null) {
                    Log.e(TAG, "decodeRsp invalid stateCode", stateCode);
                    return null;
                }

                BAngiStatusImplem sensor = new BAngiStatusImplem(sensorId, mDisplayName, rssi, batteryPercent, connectionState);
                sensors.add(sensor);
            }
            
            return sensors;
        } catch (Exception e) {
            Log.e(TAG, "decodeRsp Exception", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
    


    public static class ReqPart extends BSensorPacket implements IBlobPacket {
        /**
         * Every IBlobPacket call is forwarded to this wrapped packet.
         */
        final IBlobPacket blobPacket;
        
        public ReqPart(IBlobPacket blobPacket) {
            super(PacketType.BAngiStatusListPacket);
            this.blobPacket = blobPacket;
        }

        @Override
        public Integer getBlobId() {
            return blobPacket.getBlobId();
        }

        @Override
        public byte[] getData() {
            return blobPacket.getData();
        }

        @Override
        public int getSequence() {
            return blobPacket.getSequence();
        }

        @Override
        public boolean isLast() {
            return blobPacket.isLast();
        }
        
        @Override
        public String toString() {
            return "BAngiStatusListPacket.ReqPart []";
        }
    }


    public static ReqPart decodeReqPart(Decoder decoder, boolean latch) {
        // The latch flag comes from the op code in BSensorPacket.create: false for 7, true for 8.
        IBlobPacket iBlobPacket = BlobUtils.decodePacketFromRaw(decoder, true, latch);
        if (iBlobPacket == null) {
            Log.e(TAG, "decodeRspPart decodePacketFromRaw FAILED");
            return null; 
        }
        return new ReqPart(iBlobPacket);
    }

    public static Array<byte[]> encodeReqParts(int blobId, Array<BoltSensor.BAngiStatus> sensors, int mMaxOutboundDataLength) {
        Encoder encoder = new Encoder();

        // Same layout as decodeReq: count, then per sensor length, sensorId,
        // displayName with null, connection state, negated rssi, battery level

        encoder.uint8_latch(sensors.size());
        for (BoltSensor.BAngiStatus sensor : sensors) {
            // The entry length counts the fixed fields plus the name. Two bytes of id, one
            // terminator, one state, one RSSI and one battery byte make 6, so the name "HRM" gives
            // 9.
            encoder.uint16_latch(6 + sensor.getDisplayName().getBytes(StandardCharsets.UTF_8).length);
            encoder.uint16_latch(sensor.getSensorId());
            encoder.stringWithNull(sensor.getDisplayName());
            encoder.uint8(sensor.getConnectionState().getCode());
            // RSSI is sent negated, so -65 dBm goes out as 65, matching the negation in decodeReq.
            encoder.uint8_latch(-1 * sensor.getRssi());
            encoder.uint8_latch(sensor.getBatteryPercent());
        }

        
        byte[] data = encoder.toByteArray();
        
        // 7 and 8 are the op codes BSensorPacket.create sends to decodeReqPart, so these packets
        // decode through that path.
        return BlobUtils.encodeBlobToPackets(data, blobId, 
                0,
                7,
                8,
                mMaxOutboundDataLength);
    }
}
