/*
 * Builds and parses the wakeup-hint exchange. A request is only the WAKEUP_HINT opcode byte, and a
 * response adds one result byte, 0 for success and 1 otherwise. decodeRsp starts at the result
 * byte, so the opcode must already be consumed, and it returns null after logging if reading
 * fails.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCharConfigOpcodes;

public class BWakeupHintCodec {
    
    private static final String TAG = "BSendWakeupHintReq";
    
    public static class Rsp extends BCfgPacket {
        
        private final boolean success;
        
        public Rsp(boolean success) {
            super(PacketType.BWakeupHint);
            this.success = success;
        }

        public boolean getSuccess() {
            return success;
        }
        
        @Override
        public String toString() {
            return "BWakeupHintCodec.Rsp [" + success + "]";
        }
    }
    
    public static byte[] encodeReq() {
        Encoder enc = new Encoder();
        enc.uint8(CruxBoltCharConfigOpcodes.WAKEUP_HINT);
        return enc.toByteArray();
    }
    
    public static byte[] encodeRsp(boolean success) {
        Encoder enc = new Encoder();
        enc.uint8(CruxBoltCharConfigOpcodes.WAKEUP_HINT);
        // Only 0 or 1 is written, and decodeRsp counts any nonzero byte as failure.
        enc.uint8((success) ? 0 : 1);
        return enc.toByteArray();
    }
    
    public static Rsp decodeRsp(Decoder decoder) {
        try {
            // a result byte of 0 means success
            boolean success = (decoder.uint8() == 0);
            return new Rsp(success);
        } catch (Exception e) {
           Log.e(TAG, "decodeRsp Exception", e);
           return null;
        }
    }

}
