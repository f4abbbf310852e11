/*
 * Top-level decoder for this control-point channel: it reads one opcode byte, resolves it through
 * the lookup table in CPMCPW_OpCode and dispatches on the result. RESPONSE frames go to
 * CPMCPWR_Packet.decode3, which keeps reading from the same decoder. Spindown-result, grade and C
 * frames are built from the payload bytes. Mode-setting frames that arrive outside a response
 * become response objects marked SUCCESS. Every other opcode is logged and yields null, so callers
 * must handle a null packet.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.packets.Packet;

public abstract class CPMCPW_Packet extends Packet {

	@NonNull
	private static final Logger2 L2 = new Logger2("CPMCPW_Packet");

	//
	// Command OpCodes
	//

	public enum CPMCPW_OpCode {

		RESPONSE(0x01),

		RESERVED_02(0x02),
		FACTORY_CALIBRATE(0x03),
		SET_SLOPE(0x04),
		SET_TEMP_SLOPE(0x05),
		ENABLE_ANT_RADIO(0x06),
		ASSIGN_DEVICE_INFO(0x07),
		READ_TEMPERATURE(0x08),
		READ_CALIBRATION(0x09),
		READ_DEVICE_INFO(0x0A),
		SET_DEVICE_CAPABILITIES(0x0B),
		READ_DEVICE_CAPABILITIES(0x0C),

		RESERVED_20(0x20),
		READ_ACCELEROMETER(0x21),

		//
		//	Trainer ops
		//

		TRAINER_SET_RESISTANCE_MODE(0x40),
		TRAINER_SET_STANDARD_MODE(0x41),
		TRAINER_SET_ERG_MODE(0x42),
		TRAINER_SET_SIM_MODE(0x43),
		TRAINER_SET_CRR_ROLLING_RESISTANCE_COEF(0x44),
		TRAINER_SET_C(0x45),
		TRAINER_SET_GRADE(0x46),
		TRAINER_SET_WIND_SPEED(0x47),
		TRAINER_SET_WHEEL_CIRCUMFERENCE(0x48),

		TRAINER_INIT_SPINDOWN(0x49),
		TRAINER_READ_MODE(0x4A),
		TRAINER_SET_FTP_MODE(0x4B),

		TRAINER_CONNECT_ANT_SENSOR(0x4F),
		TRAINER_TEST_OP(0x50),

		TRAINER_SET_CONTROL_PASSCODE(0x51),
		TRAINER_RESET_CONTROL_PASSCODE(0x52),
		TRAINER_ENABLE_CONTROL(0x53),

		TRAINER_SET_FEATURE_ENABLED_STATE(0x54),
		TRAINER_READ_FEATURE_ENABLED_STATE(0x55),

		TRAINER_SPINDOWN_RESULT(0x5A),
		TRAINER_SET_BRAKE_STRENGTH_FACTOR(0x5B),
		TRAINER_INIT_BRAKE_ON_SPINDOWN(0x5C),
		TRAINER_READ_BRAKE_STRENGTH_FACTOR(0x5D),
		TRAINER_READ_CALIBRATION_CAPABILITIES(0x5E),

		// Read the model brake strength
		TRAINER_READ_MODEL_BRAKE_STRENGTH(0x5F),

		//
		//	Kurt ops
		//

		KURT_SET_DRIVE_CIRCUMFERENCE(0x80), // Set Drive Circumference (0x80)
		KURT_SET_SPINDOWN_PARAMS(0x81),
		KURT_SET_DRAG_PARAMS(0x82),
		KURT_SET_MOMENT_OF_INERTIA(0x83),

		KURT_SPINDOWN_RESULT(0x8A),

		NULL(0xFF),

		;

		/**
		 * ALL_CODES must be declared before the static block that fills CODES_BY_VALUE, because
		 * static initializers run in text order and the loop would otherwise see null.
		 */
		@NonNull
		public static final CPMCPW_OpCode[] ALL_CODES = CPMCPW_OpCode.values();

		/**
		 * Maps each code, widened from its signed byte, to its constant; it is filled once, when
		 * the enum class loads.
		 */
		@NonNull
		private static SparseArray<CPMCPW_OpCode> CODES_BY_VALUE = new SparseArray<CPMCPW_OpCode>();

		static {
			for (CPMCPW_OpCode t : ALL_CODES) {
				CODES_BY_VALUE.put(t.getCode(), t);
			}
		}

		private final byte code;

		/**
		 * The cast stores each code as a signed byte, so values of 0x80 and above become negative:
		 * 0xFF for NULL is held as -1, and that is also its key in CODES_BY_VALUE.
		 */
		CPMCPW_OpCode(int code) {
			this.code = (byte) code;
		}

		public byte getCode() {
			return code;
		}

		/**
		 * Looks up the int exactly as given; a value with no entry returns NULL, never null, so
		 * callers always get a constant they can switch on.
		 */
		@NonNull
		public static CPMCPW_OpCode fromCode(int code) {
			CPMCPW_OpCode t = CODES_BY_VALUE.get(code);
			if (t != null)
				return t;
			return CPMCPW_OpCode.NULL;
		}

	};

	protected CPMCPW_Packet(@NonNull Type type) {
		super(type);
	}

	@Nullable
	public static CPMCPW_Packet decode(@NonNull Decoder decoder) throws PacketDecodingError {

		// The opcode byte is read first, and everything after it belongs to the frame it selects.
		int opCodeValue = decoder.readByte();

		CPMCPW_OpCode opCodeCode = CPMCPW_OpCode.fromCode(opCodeValue);

		if (opCodeCode == null) {
			L2.error("decode invalid opCodeCode", opCodeValue);
			return null;
		}

		// Taken once the opcode byte has been read; only the three packet constructors below use
		// it, while the RESPONSE and mode cases keep reading from the decoder itself.
		final byte[] payload = decoder.getBytes();

		switch (opCodeCode) {
		case RESPONSE:
			return CPMCPWR_Packet.decode3(decoder);

		case TRAINER_SPINDOWN_RESULT:
			return new TrainerSpindownResultPacket(payload);
		case TRAINER_SET_GRADE:
			return new TrainerSetGradePacket(payload);
		case TRAINER_SET_C:
			return new TrainerSetCPacket(payload);

		// These frames carry no response-code byte, so SUCCESS is supplied and the decoder is
		// handed over straight after the opcode; the sim-mode response reads nothing further.
		case TRAINER_SET_STANDARD_MODE:
			return new TrainerSetStandardModeResponse(CPMCPWR_Packet.CPMCPWR_RspCode.SUCCESS, decoder); // not a RESPONSE packet
		case TRAINER_SET_SIM_MODE:
			return new TrainerSetSimModeResponse(CPMCPWR_Packet.CPMCPWR_RspCode.SUCCESS); // not a RESPONSE packet
		case TRAINER_SET_ERG_MODE:
			return new TrainerSetErgModeResponse(CPMCPWR_Packet.CPMCPWR_RspCode.SUCCESS, decoder); // not a RESPONSE packet
		case TRAINER_SET_RESISTANCE_MODE:
			return new TrainerSetResistanceModeResponse(CPMCPWR_Packet.CPMCPWR_RspCode.SUCCESS, decoder); // not a RESPONSE packet
		case TRAINER_SET_FTP_MODE:
			return new TrainerSetFtpModeResponse(CPMCPWR_Packet.CPMCPWR_RspCode.SUCCESS, decoder); // not a RESPONSE packet

		// Includes NULL, which fromCode returns for any unknown byte, so unknown opcodes also end
		// here: the resolved constant is logged and the result is null.
		case RESERVED_02:
		case RESERVED_20:
		case FACTORY_CALIBRATE:
		case SET_SLOPE:
		case SET_TEMP_SLOPE:
		case ENABLE_ANT_RADIO:
		case ASSIGN_DEVICE_INFO:
		case READ_TEMPERATURE:
		case TRAINER_CONNECT_ANT_SENSOR:
		case TRAINER_INIT_SPINDOWN:
		case TRAINER_SET_WHEEL_CIRCUMFERENCE:
		case TRAINER_SET_CRR_ROLLING_RESISTANCE_COEF:
		case TRAINER_SET_WIND_SPEED:
		case TRAINER_SET_CONTROL_PASSCODE:
		case TRAINER_RESET_CONTROL_PASSCODE:
		case TRAINER_ENABLE_CONTROL:
		case READ_CALIBRATION:
		case READ_DEVICE_INFO:
		case READ_ACCELEROMETER:
		case SET_DEVICE_CAPABILITIES:
		case READ_DEVICE_CAPABILITIES:
		case TRAINER_READ_MODE:
		case NULL:
		case TRAINER_READ_CALIBRATION_CAPABILITIES:
		case TRAINER_INIT_BRAKE_ON_SPINDOWN:
		case TRAINER_READ_BRAKE_STRENGTH_FACTOR:
		case TRAINER_READ_MODEL_BRAKE_STRENGTH:
		case KURT_SET_DRIVE_CIRCUMFERENCE:
		case KURT_SET_SPINDOWN_PARAMS:
		case KURT_SET_DRAG_PARAMS:
		case KURT_SET_MOMENT_OF_INERTIA:
		case KURT_SPINDOWN_RESULT:
		case TRAINER_SET_FEATURE_ENABLED_STATE:
		case TRAINER_READ_FEATURE_ENABLED_STATE:
		case TRAINER_SET_BRAKE_STRENGTH_FACTOR:
		case TRAINER_TEST_OP:
		default:
			L2.error("create unrecognized op code", opCodeCode);
			return null;
		}
	}

}
