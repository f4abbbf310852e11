/*
 * Decodes the response frame that follows a RESPONSE opcode: it reads the echoed command opcode
 * byte, then a response-code byte, and builds the response subclass that matches the opcode.
 * CPMCPW_Packet.decode calls decode3 after it has consumed the outer opcode, so every read here
 * continues on the same decoder, in order. Subclasses whose constructor takes the decoder read
 * their own payload after the bytes consumed here; the others keep only the response code, which
 * getRspCode and isSuccess expose. Unsupported or unmapped opcodes give null instead of a packet.
 */
package com.ralrevio.connector.packets.cpm_csc.cpmcpw;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger2;

public abstract class CPMCPWR_Packet extends CPMCPW_Packet {

	@NonNull
	private static final Logger2 L2 = new Logger2("CPMCPWR_Packet");

	protected final static byte RSP_FLAG_SET = 1;
	protected final static byte RSP_FLAG_GET = 2;
	protected final static byte RSP_FLAG_CLEAR = 3;
	protected final static byte RSP_FLAG_NONE = 0;

	/**
	 * Set once by the constructor and never reassigned, so isSuccess gives the same answer for the
	 * whole life of the packet.
	 */
	@NonNull
	private final CPMCPWR_RspCode rspCode;

	//
	// Response Codes
	//

	protected enum CPMCPWR_RspCode {
		/**
		 * Each constant stores its wire value as a byte, and only SUCCESS counts as success, so
		 * every other value, RESERVED included, makes isSuccess false.
		 */
		RESERVED(0x00),
		SUCCESS(0x01),
		OPCODE_NOT_SUPPORTED(0x02),
		UNSPECIFIED_ERROR(0x03),
		AUTHENTICATE_FAILED(0x04),
		CALIBRATION_ERROR(0x05),
		TRAINER_ERROR(0x40),

		;

		private final byte code;

		CPMCPWR_RspCode(int code) {
			this.code = (byte) code;
		}

		public byte getCode() {
			return code;
		}

		public boolean isSuccess() {
			return this == SUCCESS;
		}

		@NonNull
		private final static CPMCPWR_RspCode[] ALL_CODES = CPMCPWR_RspCode.values();

		/**
		 * Never returns null: it scans ALL_CODES, and a byte that matches no constant is logged
		 * and mapped to UNSPECIFIED_ERROR. For example, 0x40 gives TRAINER_ERROR, but 0x06 gives
		 * UNSPECIFIED_ERROR.
		 */
		@NonNull
		public static CPMCPWR_RspCode fromCode(int code) {
			for (CPMCPWR_RspCode rspCode : ALL_CODES) {
				if (rspCode.getCode() == code)
					return rspCode;
			}

			L2.error("Unrecognized code " + code);
			return CPMCPWR_RspCode.UNSPECIFIED_ERROR;
		}
	};

	/**
	 * Subclass constructors pass their packet type and response code here; for mode frames that
	 * arrive outside a response, CPMCPW_Packet.decode supplies SUCCESS itself.
	 */
	protected CPMCPWR_Packet(@NonNull Type type, @NonNull CPMCPWR_RspCode rspCode) {
		super(type);
		this.rspCode = rspCode;
	}

	public CPMCPWR_RspCode getRspCode() {
		return rspCode;
	}

	public boolean isSuccess() {
		return rspCode.isSuccess();
	}

	/**
	 * Reads the opcode and then the response code before anything else, because the opcode decides
	 * which subclass parses the rest. OPCODE_NOT_SUPPORTED returns null before the switch is
	 * reached, whatever the opcode is.
	 */
	@Nullable
	public static CPMCPWR_Packet decode3(@NonNull Decoder decoder) throws PacketDecodingError {

		CPMCPW_OpCode opCode = CPMCPW_OpCode.fromCode(decoder.readByte());
		CPMCPWR_RspCode rspCode = CPMCPWR_RspCode.fromCode(decoder.readByte());

		if (rspCode == CPMCPWR_RspCode.OPCODE_NOT_SUPPORTED) {
			L2.warning("decode OPCODE_NOT_SUPPORTED");
			return null;
		}

		// On success one more status byte is consumed here, so the constructors below start
		// reading after it; with any other code, no status byte is read. The masks split 0x81, for
		// example, into code 0x01 (SUCCESS) and flag 0x80.
		if (rspCode.isSuccess()) {
			// Status byte: low 7 bits hold a code, the top bit a flag
			int rawStatus = decoder.readByte();
			CPMCPWR_RspCode status = CPMCPWR_RspCode.fromCode(rawStatus & 0x7F);
			int statusFlag = rawStatus & 0x80;
		}

		switch (opCode) {
		case FACTORY_CALIBRATE:
			return new FactoryCalibrateResponse(rspCode, decoder);
		case ENABLE_ANT_RADIO:
			return new EnableAntRadioResponse(rspCode);
		case SET_SLOPE:
			return new SetSlopeResponse(rspCode);
		case SET_TEMP_SLOPE:
			return new SetTempSlopeResponse(rspCode);
		case ASSIGN_DEVICE_INFO:
			return new AssignDeviceInfoResponse(rspCode, decoder);
		case READ_TEMPERATURE:
			return new ReadTemperatureResponse(rspCode, decoder);
		case READ_ACCELEROMETER:
			return new ReadAccelerometerResponse(rspCode, decoder);
		case TRAINER_SET_RESISTANCE_MODE:
			return new TrainerSetResistanceModeResponse(rspCode, decoder);
		case TRAINER_SET_STANDARD_MODE:
			return new TrainerSetStandardModeResponse(rspCode, decoder);
		case TRAINER_SET_ERG_MODE:
			return new TrainerSetErgModeResponse(rspCode, decoder);

		case TRAINER_SET_SIM_MODE:
			return new TrainerSetSimModeResponse(rspCode);
		case TRAINER_SET_FTP_MODE:
			return new TrainerSetFtpModeResponse(rspCode, decoder);

		case TRAINER_SET_CRR_ROLLING_RESISTANCE_COEF:
			return new TrainerSetCrrRollingResistanceCoefResponse(rspCode);
		case TRAINER_SET_C:
			return new TrainerSetCResponse(rspCode);
		case TRAINER_SET_GRADE:
			return new TrainerSetGradeResponse(rspCode);
		case TRAINER_SET_WIND_SPEED:
			return new TrainerSetWindSpeedResponse(rspCode);
		case TRAINER_SET_WHEEL_CIRCUMFERENCE:
			return new TrainerSetWheelCircumferenceResponse(rspCode);

		case TRAINER_READ_MODE:
			return new TrainerReadModeResponse(rspCode, decoder);
		case TRAINER_INIT_SPINDOWN:
			return new TrainerInitSpindownResponse(rspCode);
		case TRAINER_INIT_BRAKE_ON_SPINDOWN:
			return new TrainerInitBrakeOnSpindownResponse(rspCode);
		case TRAINER_READ_MODEL_BRAKE_STRENGTH:
			return new TrainerReadModelBrakeStrengthResponse(rspCode, decoder);
		case TRAINER_READ_BRAKE_STRENGTH_FACTOR:
			return new TrainerReadBrakeStrengthFactorResponse(rspCode, decoder);
		case TRAINER_READ_CALIBRATION_CAPABILITIES:
			return new TrainerReadCalibrationCapabilitiesResponse(rspCode, decoder);

		case TRAINER_TEST_OP:
			return new TrainerTestOpResponse(rspCode);

		case READ_CALIBRATION:
			return new ReadCalibrationResponse(rspCode, decoder);
		case READ_DEVICE_INFO:
			return new ReadDeviceInfoResponse(rspCode, decoder);
		case READ_DEVICE_CAPABILITIES:
			return new ReadDeviceCapabilitiesResponse(rspCode, decoder);

		case TRAINER_SET_BRAKE_STRENGTH_FACTOR:
			return new TrainerSetBrakeStrengthFactorResponse(rspCode, decoder);

		case TRAINER_SET_FEATURE_ENABLED_STATE:
			return new TrainerSetFeatureEnabledStateResponse(rspCode, decoder);
		case TRAINER_READ_FEATURE_ENABLED_STATE:
			return new TrainerReadFeatureEnabledStateResponse(rspCode, decoder);

		// These opcodes, any unlisted one such as TRAINER_SPINDOWN_RESULT, and NULL (what
		// CPMCPW_OpCode.fromCode returns for unknown bytes) are logged and produce null.
		case RESERVED_02:
		case RESERVED_20:
		case TRAINER_CONNECT_ANT_SENSOR:
		case TRAINER_SET_CONTROL_PASSCODE:
		case TRAINER_RESET_CONTROL_PASSCODE:
		case TRAINER_ENABLE_CONTROL:
		case SET_DEVICE_CAPABILITIES:
		case KURT_SET_DRIVE_CIRCUMFERENCE:
		case KURT_SET_SPINDOWN_PARAMS:
		case KURT_SET_DRAG_PARAMS:
		case KURT_SET_MOMENT_OF_INERTIA:
		case KURT_SPINDOWN_RESULT:
		case NULL:
		default:
			L2.error("create unexpected inner op code", opCode);
			return null;
		}
	}
}
