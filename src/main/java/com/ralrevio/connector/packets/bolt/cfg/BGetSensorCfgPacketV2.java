/*
 * Builds and parses the second version of the get-sensor-config request and its response. A
 * request is the byte 25, a uint8 request id and a uint16 sensor id, four bytes in all. A response
 * adds one result byte, 0 for success and 1 for failure, for five bytes. Both decoders start at
 * the request id, so the leading byte 25 must already be consumed, and they log and return null on
 * any exception.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;

public class BGetSensorCfgPacketV2 {
    
    private static final String TAG = "BGetSensorCfgPacketV2";
    
    public static Req decodeReq(Decoder decoder) {
        try {
            final int requestId = decoder.uint8();
            // The sensor id takes two bytes, so ids from 0 to 65535 fit.
            final int sensorId  = decoder.uint16();
            return new Req(requestId, sensorId);
        } catch (Exception e) {
            Log.e(TAG, "decodeReq Exception", e);
            return null;
        }
    }
    
    /**
     * Shares PacketType.BGetSensorCfgPacketV2 with Rsp; the two differ only in class and in the
     * extra result byte.
     */
    public static class Req extends BCfgPacket {
        
        final int requestId;
        
        final int sensorId;

        public Req(int requestId, int sensorId) {
            super(PacketType.BGetSensorCfgPacketV2);
            this.requestId = requestId;
            this.sensorId  = sensorId;
        }

        public int getRequestId() {
            return requestId;
        }
        
        public int getSensorId() {
            return sensorId;
        }

        @Override
        public String toString() {
            return "BGetSensorCfgPacketV2.Req [requestId=" + requestId + " sensorId=" + sensorId + "]";
        }
    }
    
    /**
     * Reads the same request id and sensor id as decodeReq, then one result byte.
     */
    public static Rsp decodeRsp(Decoder decoder) {
        try {
            final int requestId = decoder.uint8();
            final int sensorId  = decoder.uint16();
            // a result byte of 0 means success
            final boolean success = decoder.uint8() == 0;
            return new Rsp(requestId, sensorId, success);
        } catch (Exception e) {
            Log.e(TAG, "decodeReq Exception", e);
            return null;
        }
    }
    
    public static class Rsp extends BCfgPacket {
        
        final int requestId;
        
        final int sensorId;
        
        final boolean success;
        
        public Rsp(int requestId, int sensorId, boolean success) {
            super(PacketType.BGetSensorCfgPacketV2);
            this.requestId = requestId;
            this.sensorId = sensorId;
            this.success = success;
        }

        public int getRequestId() {
            return requestId;
        }
        
        public int getSensorId() {
            return sensorId;
        }

        public boolean isSuccess() {
            return success;
        }

        @Override
        public String toString() {
            return "BGetSensorCfgPacketV2.Rsp [requestId=" + requestId + ", sensorId=" + sensorId + ", success=" + success + "]";
        }
    }
    
    public static byte[] encodeReq(int requestId, int sensorId) {
        Encoder enc = new Encoder();
        // Request and response both start with 25, so only their length, four bytes against five,
        // separates them.
        enc.uint8 (25);
        enc.uint8 (requestId);
        enc.uint16(sensorId);
        return enc.toByteArray();
    }
    
    public static byte[] encodeRsp(int requestId, int sensorId, boolean success) {
        Encoder enc = new Encoder();
        enc.uint8 (25);
        enc.uint8 (requestId);
        enc.uint16(sensorId);
        // Only 0 or 1 is written, and decodeRsp treats any nonzero byte as failure.
        enc.uint8((success) ? 0 : 1);
        
        return enc.toByteArray();
    }

}
