/*
 * Turns one raw notification-service packet into a typed object by reading its opcode byte and
 * dispatching the rest of the decoder. SEND_NOTIF goes to the response decoder of BNotifReqCodec,
 * the two NOTIF_EVENT opcodes go to blob-part decoding, and FIND_MY_ELEMNT goes to its own codec.
 * Every other opcode, listed or not, is logged and yields null, as does any failed decode.
 */
package com.ralrevio.connector.packets.bolt.notif;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.bolt.BPacket;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltNotif;

public abstract class BNotifPacket extends BPacket {
	
	private static final String TAG = "BNotifPacket";

	public BNotifPacket(int opCode) {
		super(opCode);
	}

	public static BNotifPacket create(Decoder decoder) {
		
		// The opcode is read here, so the called decoders start at the payload byte that follows
		// it.
		int opCode = decoder.uint8();
		
		switch (opCode) {
		case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF:
			return BNotifReqCodec.decodeRsp(decoder);
			
		case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.SEND_NOTIF_LAST: // FALL THROUGH
		case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.CONNECT_ANCS: // FALL THROUGH
		case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.ANCS_CONNECT_STATUS: // FALL THROUGH
		case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.UNKNOWN:
			Log.e(TAG, "create unexpected opcode", opCode);
			return null; // Unexpected
			
		// Request parts arrive under two opcodes; NOTIF_EVENT_LAST marks the last part of a blob.
		case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.NOTIF_EVENT:
			return BNotifEventCodec.decodeReqPart(decoder, false /* last */);
			
		case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.NOTIF_EVENT_LAST:
			return BNotifEventCodec.decodeReqPart(decoder, true /* last */);
			
		case CruxCodecBtleBoltNotif.CruxCodecBtleBoltNotifOpcode.FIND_MY_ELEMNT:
			return BNotifFindMyElemntCodec.decodeRsp(decoder);
			
		default:
			Log.e(TAG, "create unrecognized opcode", opCode);
			return null; // Unexpected
		}
	}

}
