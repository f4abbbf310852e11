/*
 * Decodes control point response packets by reading an op code byte and a response code byte, then
 * building one of three response subclasses for the op code. Response codes go through a
 * SparseArray filled at class load, and an unlisted code becomes NULL instead of null. Op codes
 * without a case give a null packet.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmsps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

public class CPMCPSR_Packet extends CPMCPS_Packet {

	/**
	 * 
	 * 0x0 = NULL; 0x3 = Invalid Parameter; 0x2 = OpCode not Supported; 0x5 = WF
	 * Calibration Error; 0x1 = Success; 0x4 = Operation Failed;
	 * 
	 */
	public enum CPMCPSR_RspCode {
		/**
		 * Declaration order does not follow the codes; lookups use the byCode index, not ordinal.
		 */
		INVALID_PARAMETER(0x3), NULL(0x0), OPCODE_NOT_SUPPORTED(0x2), OPERATION_FAILED(
				0x4), SUCCESS(0x1), WF_CALIBRATION_ERROR(0x5);

		private final int code;

		private CPMCPSR_RspCode(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		private static SparseArray<CPMCPSR_RspCode> byCode = new SparseArray<CPMCPSR_RspCode>();

		static {
			for (CPMCPSR_RspCode rspCode : values()) {
				byCode.put(rspCode.getCode(), rspCode);
			}
		}

		public static CPMCPSR_RspCode fromCode(int code) {
			CPMCPSR_RspCode rspCode = byCode.get(code);
			// E.g. fromCode(0x7) misses the index and returns NULL, the same constant as a real
			// 0x0, so the two cases cannot be told apart.
			return rspCode == null ? NULL : rspCode;
		}
	}

	private final CPMCPSR_RspCode rspCode;

	/**
	 * @return the rspCode
	 */
	public CPMCPSR_RspCode getRspCode() {
		return rspCode;
	}

	public CPMCPSR_Packet(Packet.Type type, CPMCPSR_RspCode rspCode) {
		super(type);
		this.rspCode = rspCode;
	}

	public boolean isSuccess() {
		// Every code except 0x1, NULL included, counts as failure.
		return rspCode == CPMCPSR_RspCode.SUCCESS;
	}

	@Nullable
	public static CPMCPSR_Packet decode(@NonNull final Decoder decoder) {

		final CPMCPSR_Packet cpmcpsp;

		// The op code is read before the response code because local initialisers run in
		// declaration order, which matches the byte order.
		final CPMCPS_OpCode cpmcps_OpCode = CPMCPS_OpCode.fromCode(decoder.readUint8());
		final CPMCPSR_RspCode cpmcpsr_RspCode = CPMCPSR_RspCode.fromCode(decoder
				.readUint8());

		switch (cpmcps_OpCode) {
		case START_SENSOR_OFFSET_COMPENSATION:
			cpmcpsp = new CPMCPSR_StartSensorOffsetCompensationPacket(cpmcpsr_RspCode, decoder);
			break;
		case SET_CRANK_LENGTH:
			// This response is built without the decoder, so nothing after the two header bytes is
			// read for it.
			cpmcpsp = new CPMCPSR_SetCrankLengthPacket(cpmcpsr_RspCode);
			break;
		case REQUEST_CRANK_LENGTH:
			cpmcpsp = new CPMCPSR_RequestCrankLengthPacket(cpmcpsr_RspCode, decoder);
			break;
		default:
			cpmcpsp = null;
			break;
		}

		return cpmcpsp;
	}

}
