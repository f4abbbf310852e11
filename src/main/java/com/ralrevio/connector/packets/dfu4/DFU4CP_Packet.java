/*
 * Base for packets on the DFU4 control point, with the op code and request code tables and a
 * factory that parses incoming bytes. create reads one unsigned op-code byte, copies everything
 * after it as the payload and hands it to the matching request or notification packet. A
 * RESPONSE_CODE payload goes on to DFU4CPR_Packet.create, which reads the answered op code and the
 * result from its first two bytes. Op codes with no branch yield null.
 */
package com.ralrevio.connector.packets.dfu4;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dfu4.response.DFU4CPR_Packet;

public abstract class DFU4CP_Packet extends Packet {

    private static final String TAG = "DFU4CP_Packet";

    /**
     * Op codes of the DFU4 control point
     */
    public static enum DFU4CP_OpCode {

        NULL(0x00),
        START_DFU(0x01),
        INIT_DFU_PARAMS(0x02),
        RECEIVE_FIRMWARE_IMAGE(0x03),
        VALIDATE_FIRMWARE(0x04),
        	
        ACTIVATE_AND_RESET(0x05),
        RESET_SYSTEM(0x06),

        REPORT_RECEIVED_SIZE(0x07),
        RECEIPT_NOTIFICATION_REQUEST(0x08),

        REQUEST_DFU_INFO(0x30),
        REQUEST_PRODUCT_INFO(0x31),

        RESPONSE_CODE(0x10),

        RECEIPT_NOTIFICATION(0x11),

        EXIT_DFU(0x32),
        ;
        
        /**
         * values() returns a fresh array on every call, so each lookup table keeps one copy and
         * reuses it.
         */
        private static final DFU4CP_OpCode[] VALUES = values();

        private final byte code;

        DFU4CP_OpCode(int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }
        
        /**
         * The stored byte is widened with its sign before it is compared with the int, so an input
         * from 0x80 to 0xFF matches none of these codes and returns NULL.
         */
        public static DFU4CP_OpCode fromCode(int code) {
            for (DFU4CP_OpCode value : VALUES) {
                if (value.getCode() == code)
                    return value;
            }
            return NULL;
        }
    }

    public static enum DFU4CP_ReqCode {
        NULL(0x00),

        REQ_OP_CODE_SD(0x01),
        REQ_OP_CODE_BL(0x02), 
        REQ_OP_CODE_SD_AND_BL(0x03), 
        REQ_OP_CODE_APP(0x04),
        ;

        private static final DFU4CP_ReqCode[] VALUES = values();
        
        private final byte code;

        DFU4CP_ReqCode(int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return code;
        }

        public static DFU4CP_ReqCode fromCode(int code) {
            for (DFU4CP_ReqCode value : VALUES) {
                if (value.getCode() == code)
                    return value;
            }
            return NULL;
        }
    }

    public DFU4CP_Packet(int opCode) {
        super(opCode);
    }

    /**
     * Create a DFU4CP_Packet
     * 
     * @param decoder the packet bytes, starting with the op code
     * @return the packet, or null if the op code is not handled
     */
    
    public static DFU4CP_Packet create(Decoder decoder) {

    	int uint8 = decoder.uint8();
    	
        // For an unknown byte fromCode returns NULL rather than null, and NULL then reaches the
        // default branch.
        DFU4CP_OpCode code = DFU4CP_OpCode.fromCode(uint8);
      
        if (code == null) {
    	    Log.e(TAG, "create invalid opCode", uint8);
    	    return null;
    	}    

        // The payload excludes the op code: the bytes 10 01 01 give RESPONSE_CODE and the payload
        // 01 01, which is a START_DFU response with the result SUCCESS.
        byte[] payload = decoder.copyRemaining();
        
        switch (code) {
        case REQUEST_DFU_INFO:
            return new DFU4CP_RequestDfuInfoPacket(payload);
        case REQUEST_PRODUCT_INFO:
            return new DFU4CP_RequestProductInfoPacket(payload);
        case RECEIPT_NOTIFICATION:
            return new DFU4CP_ReceiptNotificationPacket(payload);
            
        case RESPONSE_CODE:
            return DFU4CPR_Packet.create(payload);
            
        default:
            return null;
        }
    }
}
