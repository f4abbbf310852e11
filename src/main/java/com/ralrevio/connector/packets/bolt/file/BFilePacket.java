/*
 * Turns one raw file-transfer packet into a typed object by reading its leading opcode byte and
 * passing the rest of the decoder to the matching codec. Only the unknown-opcode notice and the
 * MTU validation response produce packets. Request opcodes are logged as unexpected, the other
 * listed opcodes return null silently, and unlisted values go to Log.assert_. Every outcome other
 * than a decoded packet is null.
 */
package com.ralrevio.connector.packets.bolt.file;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.bolt.BPacket;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltFile;

public abstract class BFilePacket extends BPacket {
	
	private static final String TAG = "BFilePacket";
	
	protected BFilePacket(int opCode) {
		super(opCode);
	}
	
	public static BFilePacket create(Decoder decoder) {
		
		// Reading the opcode here leaves the decoder at the payload, so each decodeRsp starts from
		// the byte right after it.
		int opCode = decoder.uint8();
		
		switch (opCode) {
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.UNKNOWN_OP_CODE:
			return BFileUnknownOpCodeCodec.decodeRsp(decoder);
			
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.GET_FILE_INFOS_REQ: // FALL THROUGH
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.GET_FILE_INFOS_REQ_LAST: // FALL THROUGH
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.START_FILE_TRANSFER_REQ: // FALL THROUGH
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.START_FILE_TRANSFER_REQ_LAST: // FALL THROUGH
		// MTU_VALIDATION_REQ is the request opcode that encodeReq sends, so it is not expected
		// inbound.
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.MTU_VALIDATION_REQ:
			Log.e(TAG, "create unexpected op code", opCode);
			return null; // Unexpected
			
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.GET_FILE_INFOS_RSP: // FALL THROUGH
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.FILE_INFOS: // FALL THROUGH
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.FILE_INFOS_LAST: // FALL THROUGH
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.START_FILE_TRANSFER_RSP: // FALL THROUGH
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.STOP_FILE_TRANSFER: // FALL THROUGH
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.FILE_DATA: // FALL THROUGH
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.FILE_DATA_LAST: // FALL THROUGH
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.FILE_DATA_RSP:
			// A null here looks the same as the unexpected and decode-failure cases, so callers
			// cannot treat null alone as an error.
			return null;
			
		case CruxCodecBtleBoltFile.CruxCodecBtleBoltFileOpcode.MTU_VALIDATION_RSP:
			return BFileMtuValidationCodec.decodeRsp(decoder);
			
		default:
			Log.assert_(opCode);
			return null;
		}
	}
}
