package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.bolt.BPacket;

public abstract class BNotifPacket extends BPacket {
	
	private static final String TAG = "BNotifPacket";

	public BNotifPacket(int opCode) {
		super(opCode);
	}

	/**
	 * Consumes the opcode byte; inbound opcodes 1 to 4 and unknown ones are logged and give null,
	 * so callers must check.
	 */
	public static BNotifPacket create(Decoder decoder) {
		
		int opCode = decoder.uint8();
		
		switch (opCode) {
		case 0:
			return BNotifReqCodec.decodeRsp(decoder);
			
		case 1: // FALL THROUGH
		case 2: // FALL THROUGH
		case 3: // FALL THROUGH
		case 4:
			Log.e(TAG, "create unexpected opcode", opCode);
			return null; // Unexpected
			
		// Request parts arrive under two opcodes; 6 marks the last part of a blob.
		case 5:
			return BNotifEventCodec.decodeReqPart(decoder, false /* last */);
			
		case 6:
			return BNotifEventCodec.decodeReqPart(decoder, true /* last */);
			
		case 7:
			return BNotifFindMyElemntCodec.decodeRsp(decoder);
			
		default:
			Log.e(TAG, "create unrecognized opcode", opCode);
			return null; // Unexpected
		}
	}

}
