/*
 * Reads the opcode at the head of a message on the Bolt config channel and hands the rest of the
 * decoder to the codec for that opcode, returning whatever BCfgPacket subclass that codec builds.
 * Subclasses such as BBoltCfgPacket pass their packet type to Packet through the protected
 * constructor. Opcodes without a codec here give null: unknown and unexpected ones are logged, and
 * the listed no-payload ones are not.
 */
package com.ralrevio.connector.packets.bolt.cfg;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCharConfigOpcodes;

import java.util.Arrays;

public abstract class BCfgPacket extends Packet {
	static final String TAG = "BCfgPacket";
	
	protected BCfgPacket(int opCode) {
		super(opCode);
	}
	
	/**
	 * The decoder must sit on the opcode byte. After this read it sits on the payload, which the
	 * chosen codec parses.
	 */
	public static BCfgPacket create(Decoder decoder) {
		int opCode = decoder.uint8();
		
		switch (opCode) {
		case CruxBoltCharConfigOpcodes.SEND_DISPLAY_REQ_RESPONSE: 	return BDisplayCfgCodec.decodeSendPacketRsp(decoder);

		case CruxBoltCharConfigOpcodes.SEND_CRUX_BOLT_PREFS_V2:	return CruxBoltPrefsCodec.decodeSendCruxBoltPrefsPacketReq(decoder, false);
		// Same decoder as SEND_CRUX_BOLT_PREFS_V2, with the flag set to true.
		case CruxBoltCharConfigOpcodes.SEND_CRUX_BOLT_PREFS_V2_LAST:	return CruxBoltPrefsCodec.decodeSendCruxBoltPrefsPacketReq(decoder, true);
		case CruxBoltCharConfigOpcodes.SEND_CRUX_BOLT_PREFS_V2_RSP:	return CruxBoltPrefsCodec.decodeSendCfgSetPacketRsp(decoder);
		
		case CruxBoltCharConfigOpcodes.GET_SENSOR_CFG_V2:	return BGetSensorCfgPacketV2.decodeRsp(decoder);
		case CruxBoltCharConfigOpcodes.REQ_REMOTE_PLAN_SYNC_EVENT:	return BPlanSyncRemoteReqCodec.decodeReq(decoder);
		case CruxBoltCharConfigOpcodes.REQ_REMOTE_ROUTE_SYNC_EVENT:	return BRouteSyncRemoteReqCodec.decodeReq(decoder);
		case CruxBoltCharConfigOpcodes.WAKEUP_HINT:	return BWakeupHintCodec.decodeRsp(decoder);

		// op codes with nothing to decode
		case CruxBoltCharConfigOpcodes.SEND_UPGRADE_ACTION:
		case CruxBoltCharConfigOpcodes.GET_PARTITION_INFO:
		case CruxBoltCharConfigOpcodes.MAP_CFG:
		case CruxBoltCharConfigOpcodes.MAP_PACK_STATUS:
		case CruxBoltCharConfigOpcodes.ROUTE_INFO_REQ:
		case CruxBoltCharConfigOpcodes.ROUTE_INFO_REQ_LAST:
		case CruxBoltCharConfigOpcodes.ROUTE_INFO_REQ_RESPONSE:
		case CruxBoltCharConfigOpcodes.PLAN_ID_REQ:
		case CruxBoltCharConfigOpcodes.PLAN_ID_REQ_LAST:
		case CruxBoltCharConfigOpcodes.PLAN_ID_REQ_RESPONSE:
		case CruxBoltCharConfigOpcodes.GET_ALL_BOLT_OWNED_CFG_V2:
		case CruxBoltCharConfigOpcodes.GET_POIS_V2:
		case CruxBoltCharConfigOpcodes.GET_ROUTES_V2:
		case CruxBoltCharConfigOpcodes.GET_PLANS_V2:
		case CruxBoltCharConfigOpcodes.GET_POWER_ZONE_CFGS_V2:
		case CruxBoltCharConfigOpcodes.GET_BIKING_PROFILES_V2:
		case CruxBoltCharConfigOpcodes.GET_FITNESS_APPS_V2:
		case CruxBoltCharConfigOpcodes.GET_WORKOUT_PROFILES_V2:
		case CruxBoltCharConfigOpcodes.GET_HEARTRATE_ZONE_CFGS_V2:
		case CruxBoltCharConfigOpcodes.MAP_TILE_PACKS:
		case CruxBoltCharConfigOpcodes.MAP_TILE_PACKS_LAST:
		case CruxBoltCharConfigOpcodes.GET_SEGMENTS_V2:
		case CruxBoltCharConfigOpcodes.GET_WORKOUTS_V2:
		case CruxBoltCharConfigOpcodes.GET_ALERTS_V2:
		case CruxBoltCharConfigOpcodes.GET_FITNESS_PROFILES_V2:
		case CruxBoltCharConfigOpcodes.GET_SAVED_LOCATIONS_V2:
			// These leave the switch and reach the final return null with no log, so callers also
			// get null for them.
			break;
			
		case CruxBoltCharConfigOpcodes.UNKNOWN_OP_CODE: {
			// The remaining bytes are copied only so they can be logged.
			byte[] buffer = decoder.copyRemaining();
			Log.e(TAG, "create UNKNOWN_OP_CODE received", Arrays.toString(buffer));
			return null;
		}
			
		case CruxBoltCharConfigOpcodes.COMPANION:
		case CruxBoltCharConfigOpcodes.BOLT:
		case CruxBoltCharConfigOpcodes.SENSOR:
		case CruxBoltCharConfigOpcodes.SEND_DISPLAY_REQ:
		case CruxBoltCharConfigOpcodes.SEND_DISPLAY_REQ_LAST:
			// Single-item v1 opcodes, including BOLT, which BBoltCfgPacket.encodeReqRsp_V1 writes,
			// are rejected here rather than decoded.
			Log.e(TAG, "create unexpected v1 op code", opCode);
			return null;

		case CruxBoltCharConfigOpcodes.GET_DISPLAY:
		case CruxBoltCharConfigOpcodes.RESET_DISPLAY:
		case CruxBoltCharConfigOpcodes.GET_ROUTE_INFO_REQ:
		case CruxBoltCharConfigOpcodes.GET_PLAN_ID_REQ:
		case CruxBoltCharConfigOpcodes.PRODUCTION_TEST:
		case CruxBoltCharConfigOpcodes.WSM_CONNECTION:
		case CruxBoltCharConfigOpcodes.PHY_UPDATE:
			Log.e(TAG, "create unexpected op code", opCode);
			return null;
			
		default:
			// Any opcode not listed triggers an assert log and yields null.
			Log.assert_(TAG, "create opCode=" + opCode);
			return null;
		}
		
		return null;
	}
	
}
