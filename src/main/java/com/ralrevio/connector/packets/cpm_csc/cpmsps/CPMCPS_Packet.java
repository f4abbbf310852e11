/*
 * Base class for the packets of the second control-point channel. decode reads one opcode byte,
 * maps it through CPMCPS_OpCode and builds a packet only for RESPONSE, through
 * CPMCPSResponse.decodeResponse, which continues on the same decoder. Every request opcode and any
 * unknown byte lead to a logged error and null. The status constants are left for subclasses to
 * use.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmsps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.packets.Packet;

public abstract class CPMCPS_Packet extends Packet {

	protected final static byte STATUS_SET = 0x01;
	protected final static byte STATUS_GET = 0x02;
	protected final static byte STATUS_NONE = 0;

	protected final static byte STATUS_RESPONSE_FLAG = 0x02;

	protected final static byte STATUS_ERROR = 0x03;

	@NonNull
	private static final Logger2 LOG = new Logger2("CPMCPS_Packet");

	public CPMCPS_Packet(@NonNull Type type) {
		super(type);
	}

	public enum CPMCPS_OpCode {
		NULL(0x00),
			SET_CUMMULATIVE_VALUE(0x01),
			UPDATE_SENSOR_LOCATION(0x02),
			REQUEST_SUPPORTED_SENSOR_LOCATIONS(0x03),
			SET_CRANK_LENGTH(0x04),
			REQUEST_CRANK_LENGTH(0x05),
			SET_CHAIN_LENGTH(0x06),
			REQUEST_CHAIN_LENGTH(0x07),
			SET_CHAIN_WEIGHT(0x08),
			REQUEST_CHAIN_WEIGHT(0x09),
			SET_SPAN_LENGTH(0x0A),
			REQUEST_SPAN_LENGTH(0x0B),
			START_SENSOR_OFFSET_COMPENSATION(0x0C),
			MASK_CPM_PM_CHARACTERISTIC_CONTENT(0x0D),
			REQUEST_SENSOR_SAMPLING_RATE(0x0E),
			REQUEST_FACTORY_CALIBRATION_DATE(0x0F),

			RESPONSE(0x20),
			;

		/**
		 * Declared before the static block so that the array exists when the loop fills
		 * CODES_BY_VALUE.
		 */
		@NonNull
		private final static CPMCPS_OpCode[] ALL_CODES = CPMCPS_OpCode.values();

		@NonNull
		private final static SparseArray<CPMCPS_OpCode> CODES_BY_VALUE = new SparseArray<>();

		static {
			for (CPMCPS_OpCode t : ALL_CODES) {
				CODES_BY_VALUE.put(t.getCode(), t);
			}
		}

		private final byte code;

		CPMCPS_OpCode(int code) {
			this.code = (byte) code;
		}

		public byte getCode() {
			return code;
		}

		/**
		 * Unknown values map to NULL, which is also the constant for code 0x00, so a 0x00 byte and
		 * an unrecognized byte give the same result.
		 */
		@NonNull
		public static CPMCPS_OpCode fromCode(int code) {
			CPMCPS_OpCode t = CODES_BY_VALUE.get(code);
			if (t != null)
				return t;
			return NULL;
		}

	};

	@Nullable
	public static CPMCPS_Packet decode(@NonNull Decoder decoder) {
		int opCodeValue = decoder.readByte();

		CPMCPS_OpCode opCodeCode = CPMCPS_OpCode.fromCode(opCodeValue);

		switch (opCodeCode) {
		case RESPONSE:
			return CPMCPSResponse.decodeResponse(decoder);
		case SET_CUMMULATIVE_VALUE:
		case UPDATE_SENSOR_LOCATION:
		case REQUEST_SUPPORTED_SENSOR_LOCATIONS:
		case SET_CRANK_LENGTH:
		case REQUEST_CRANK_LENGTH:
		case SET_CHAIN_LENGTH:
		case REQUEST_CHAIN_LENGTH:
		case SET_CHAIN_WEIGHT:
		case REQUEST_CHAIN_WEIGHT:
		case SET_SPAN_LENGTH:
		case REQUEST_SPAN_LENGTH:
		case START_SENSOR_OFFSET_COMPENSATION:
		case MASK_CPM_PM_CHARACTERISTIC_CONTENT:
		case REQUEST_SENSOR_SAMPLING_RATE:
		case REQUEST_FACTORY_CALIBRATION_DATE:
		// Both the resolved constant and the raw byte are logged, so an unknown byte that became
		// NULL can still be told apart from a real 0x00.
		default:
			LOG.error("create unrecognized op code", opCodeCode, opCodeValue);
			return null;
		}
	}
}
