/*
 * Decodes a packet that carries a single 16-bit appearance value and maps it to an AppearenceType
 * constant. General entries are multiples of 64, and specific ones add a small offset to their
 * general entry, e.g. HRM_BELT 833 is GEN_HRM 832 plus 1. The lookup uses a SparseArray filled
 * when the enum class initialises. Unlike the enums with an UNKNOWN fallback, an unlisted value
 * gives null, and only a value of 0 maps to UNKNOWN.
 */
package com.ralrevio.connector.packets.general;

import android.util.SparseArray;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

public class AppearencePacket extends Packet {
	
	/**
	 * Null when the decoded value matches no constant.
	 */
	private final AppearenceType appearanceType; 
	
	public AppearencePacket(Decoder decoder) {
		super(PacketType.AppearencePacket);
		// The whole payload is this one 16-bit value, converted straight to an enum constant.
		appearanceType = AppearenceType.fromCode(decoder.uint16());
	}

	public AppearenceType getAppearanceType() {
		return appearanceType;
	}

	@Override
	public String toString() {
		// Prints "null" for an unlisted appearance value.
		return "AppearencePacket [appearance=" + appearanceType + "]";
	}

	public enum AppearenceType {
		UNKNOWN(0),
		
		GEN_PHONE                     (64),
		GEN_COMPUTER                  (128),
		GEN_WATCH                     (192),
		WAT_SPORTS                    (193),
		GEN_CLOCK                     (256),
		GEN_DISP                      (320),
		GEN_REMOTE                    (384),
		GEN_EYEGLASS                  (448),
		GEN_TAG                       (512),
		GEN_KEYRING                   (576),
		GEN_MEDIA                     (640),
		GEN_BARCODE                   (704),
		GEN_THERMOMETER               (768),
		THERMO_EAR                    (769),
		GEN_HRM                       (832),
		HRM_BELT                      (833),
		GEN_BLOOD_PRESSURE            (896),
		BLOOD_PRESSUE_ARM             (897),
		BLOOD_PRESSURE_WRITST         (898),
		HID                           (960),
		KEYBOARD                      (961),
		MOUSE                         (962),
		JOYSTICK                      (963),
		GAMEPAD                       (964),
		DIGITIZER_TABLET              (965),
		CARD_READER                   (966),
		DIGITAL_PEN                   (967),
		BARCODE_SCANNER               (968),
		GEN_GLUCOSE_METER             (1024),
		GEN_RUN_WALK                  (1088),
		RUN_WALK_INSHOE               (1089),
		RUN_WALK_ON_SHOE              (1090),
		RUN_WALK_ONHIP                (1091),
		GEN_CYC                       (1152),
		CYC_COMPUTER                  (1153),
		CYC_SPEED                     (1154),
		CYC_CADENCE                   (1155),
		CYC_POWER                     (1156),
		CYC_SPEED_CADENCE             (1157),
		GEN_PULSE_OXIMETER            (3136),
		FINGERTIP                     (3137),
		WRIST_WORN                    (3138),
		GEN_WEIGHT_SCALE              (3200),
		GEN_OUTDOOR_SPORTS            (5184),
		LOCATION_DISP_DEVICE          (5185),
		LOCATION_NAVIGATION_DISP_DEVICE (5186),
		LOCATION_POD                  (5187),
		LOCATION_NAVIGATION_POD       (5188);
		
		/**
		 * Enum constants are created before this static field is assigned, so the constructor
		 * cannot register itself here, and the static block below fills the map instead.
		 */
		private static final SparseArray<AppearenceType> byCode = new SparseArray<AppearencePacket.AppearenceType>();
		
		private final int code;
		
		private AppearenceType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
		
		public static AppearenceType fromCode(int code) {
			// SparseArray.get gives null for an absent key, e.g. 65 lies between GEN_PHONE 64 and
			// GEN_COMPUTER 128 and matches nothing.
			return byCode.get(code);
		}

		static {
			// Runs after byCode is assigned because static initialisers execute in textual order.
			for (AppearenceType appearenceType : AppearenceType.values()) {
				byCode.put(appearenceType.getCode(), appearenceType);
			}			
		}
		
	}

}
