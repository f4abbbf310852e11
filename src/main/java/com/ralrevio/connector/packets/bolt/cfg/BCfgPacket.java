package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;

import java.util.Arrays;

/**
 * Base for configuration packets. create picks the concrete decoder from the leading op code.
 */
public abstract class BCfgPacket extends Packet {
	static final String TAG = "BCfgPacket";
	
	protected BCfgPacket(int opCode) {
		super(opCode);
	}
	
	public static BCfgPacket create(Decoder decoder) {
		// The op code byte is consumed here, so each decoder below starts at the byte after it.
		int opCode = decoder.uint8();
		
		switch (opCode) {
		case 5: 	return BDisplayCfgCodec.decodeSendPacketRsp(decoder);

		case 21:	return CruxBoltPrefsCodec.decodeSendCruxBoltPrefsPacketReq(decoder, false);
		// Same decoder as op code 21, with the flag set to true.
		case 22:	return CruxBoltPrefsCodec.decodeSendCruxBoltPrefsPacketReq(decoder, true);
		case 23:	return CruxBoltPrefsCodec.decodeSendCfgSetPacketRsp(decoder);
		
		case 25:	return BGetSensorCfgPacketV2.decodeRsp(decoder);
		case 32:	return BPlanSyncRemoteReqCodec.decodeReq(decoder);
		case 34:	return BRouteSyncRemoteReqCodec.decodeReq(decoder);
		case 36:	return BWakeupHintCodec.decodeRsp(decoder);

		// op codes with nothing to decode
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 17:
		case 18:
		case 19:
		case 24:
		case 26:
		case 27:
		case 31:
		case 33:
		case 35:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
			break;
			
		case 8: {
			byte[] buffer = decoder.copyRemaining();
			// The rest of the buffer is logged in full before giving up.
			Log.e(TAG, "create UNKNOWN_OP_CODE received", Arrays.toString(buffer));
			return null;
		}
			
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			Log.e(TAG, "create unexpected v1 op code", opCode);
			return null;

		case 6:
		case 7:
		case 16:
		case 20:
		case 28:
		case 29:
		case 30:
			Log.e(TAG, "create unexpected op code", opCode);
			return null;
			
		default:
			// Op codes not listed above trigger an assertion rather than a plain error log.
			Log.assert_(TAG, "create opCode=" + opCode);
			return null;
		}
		
		// Reached only from the op codes with nothing to decode, which thus also give null,
		// without any log.
		return null;
	}
	
}
