package com.ralrevio.connector.packets.bolt.file;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.bolt.BPacket;

public abstract class BFilePacket extends BPacket {
	
	private static final String TAG = "BFilePacket";
	
	protected BFilePacket(int opCode) {
		super(opCode);
	}
	
	/**
	 * Consumes the opcode byte and returns null for every opcode except 0 and 14. Callers must
	 * handle null.
	 */
	public static BFilePacket create(Decoder decoder) {
		
		int opCode = decoder.uint8();
		
		switch (opCode) {
		case 0:
			return BFileUnknownOpCodeCodec.decodeRsp(decoder);
			
		case 1: // FALL THROUGH
		case 2: // FALL THROUGH
		case 6: // FALL THROUGH
		case 7: // FALL THROUGH
		// 13 is the MTU validation request opcode that encodeReq sends, so it is not expected
		// inbound.
		case 13:
			Log.e(TAG, "create unexpected op code", opCode);
			return null; // Unexpected
			
		case 3: // FALL THROUGH
		case 4: // FALL THROUGH
		case 5: // FALL THROUGH
		case 8: // FALL THROUGH
		case 9: // FALL THROUGH
		case 10: // FALL THROUGH
		case 11: // FALL THROUGH
		case 12:
			// These opcodes are dropped without logging.
			return null;
			
		case 14:
			return BFileMtuValidationCodec.decodeRsp(decoder);
			
		default:
			Log.assert_(opCode);
			return null;
		}
	}
}
