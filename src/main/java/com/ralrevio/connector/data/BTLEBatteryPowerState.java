package com.ralrevio.connector.data;

/**
 * Used to convey the state of the battery as per BT SIG spec 
 * 
 */
public class BTLEBatteryPowerState {
	/**
	 * The indication of whether or not a battery is present
	 */
	public enum Present {
		/** Present unknown */
		UNKNOWN(0x0),
		/** Battery not supported */
		NOT_SUPPORTED(0x1),
		/** Battery not present */
		NOT_PRESENT(0x2),
		/** Battery present */
		PRESENT(0x3);

		/**
		 * Cached because values() builds a new array on every call, and fromCode scans this array
		 * on each lookup.
		 */
		private static final Present VALUES[] = values();
		private final int mCode;

		private Present(int code) {
			mCode = code;
		}

		/**
		 * Gets the enum's corresponding byte code.
		 * 
		 * @return the corresponding byte code
		 */
		public int getCode() {
			return mCode;
		}

		/**
		 * Creates an enum from its corresponding byte code.
		 * 
		 * @param code - the byte code of the enum
		 * @return the enum for the corresponding code, or default value if the code is invalid.
		 */
		public static Present fromCode(int code) {
			for (Present val : VALUES) {
				if (val.getCode() == code) {
					return val;
				}
			}
			// Codes outside 0..3 fall back to UNKNOWN. The byte constructor masks every field to
			// 0..3, so only other callers reach this line.
			return UNKNOWN;
		}
	}

	/**
	 * The battery discharge states
	 *
	 */
	public enum Discharging {
		/** Discharge state unknown */
		UNKNOWN(0x0),
		/** Discharging not supported */
		NOT_SUPPORTED(0x1),
		/** Not discharging */
		NOT_DISCHARGING(0x2),
		/** Discharging */
		DISCHARGING(0x3);

		private static final Discharging VALUES[] = values();
		private final int mCode;

		private Discharging(int code) {
			mCode = code;
		}

		/**
		 * Gets the enum's corresponding byte code.
		 * 
		 * @return the corresponding byte code
		 */
		public int getCode() {
			return mCode;
		}

		/**
		 * Creates an enum from its corresponding byte code.
		 * 
		 * @param code - the byte code of the enum
		 * @return the enum for the corresponding code, or default value if the code is invalid.
		 */
		public static Discharging fromCode(int code) {
			for (Discharging val : VALUES) {
				if (val.getCode() == code) {
					return val;
				}
			}
			return UNKNOWN;
		}
	}

	/**
	 * The battery charge states
	 * 
	 */
	public enum Charging {
		/** Charge state unknown */
		UNKNOWN(0x0),
		/** Charging not supported */
		NOT_CHARGEABLE(0x1),
		/** Not charging */
		NOT_CHARGING(0x2),
		/** Charging */
		CHARGING(0x3);

		private static final Charging VALUES[] = values();
		private final int mCode;

		private Charging(int code) {
			mCode = code;
		}

		/**
		 * Gets the enum's corresponding byte code.
		 * 
		 * @return the corresponding byte code
		 */
		public int getCode() {
			return mCode;
		}

		/**
		 * Creates an enum from its corresponding byte code.
		 * 
		 * @param code - the byte code of the enum
		 * @return the enum for the corresponding code, or default value if the code is invalid.
		 */
		public static Charging fromCode(int code) {
			for (Charging val : VALUES) {
				if (val.getCode() == code) {
					return val;
				}
			}
			return UNKNOWN;
		}
	}

	/**
	 * Gives an indication if the battery charge or discharge rate is critical.
	 * 
	 */
	public enum Critical {
		/** Unknown state */
		UNKNOWN(0x0),
		/** Critical not supported */
		NOT_SUPPORTED(0x1),
		/** Good level */
		GOOD_LEVEL(0x2),
		/** Critically  Low Charge */
		CRITICALLY_LOW_LEVEL(0x3);

		private static final Critical VALUES[] = values();
		private final int mCode;

		private Critical(int code) {
			mCode = code;
		}

		/**
		 * Gets the enum's corresponding byte code.
		 * 
		 * @return the corresponding byte code
		 */
		public int getCode() {
			return mCode;
		}

		/**
		 * Creates an enum from its corresponding byte code.
		 * 
		 * @param code - the byte code of the enum
		 * @return the enum for the corresponding code, or default value if the code is invalid.
		 */
		public static Critical fromCode(int code) {
			for (Critical val : VALUES) {
				if (val.getCode() == code) {
					return val;
				}
			}
			return UNKNOWN;
		}
	}

	/**
	 * Indicates if a battery is present
	 */
	protected final Present mPresent;

	/**
	 * Determines whether the battery is DISCHARGING or not.
	 */
	protected final Discharging mDischarging;

	/**
	 * Determines whether the battery is CHARGING or not.
	 */
	protected final Charging mCharging;

	/**
	 * Indicates if the battery level is critical.
	 */
	protected final Critical mCritical;

	/**
	 * Bits 0-1 are present, 2-3 discharging, 4-5 charging and 6-7 critical. Example: 0xB7 (1011
	 * 0111) gives PRESENT, NOT_SUPPORTED, CHARGING, GOOD_LEVEL.
	 */
	public BTLEBatteryPowerState(byte powerState) {
		mPresent = Present.fromCode((powerState >> 0) & 0x03);
		mDischarging = Discharging.fromCode((powerState >> 2) & 0x03);
		mCharging = Charging.fromCode((powerState >> 4) & 0x03);
		// The byte is signed, so the shift sign-extends negative values, and the 0x03 mask keeps
		// only the two wanted bits. Example: (byte) 0xC0 is -64, -64 >> 6 is -1, and -1 & 3 is 3,
		// which is CRITICALLY_LOW_LEVEL.
		mCritical = Critical.fromCode((powerState >> 6) & 0x03);
	}

	/**
	 * The values are stored as given, with no null check.
	 */
	protected BTLEBatteryPowerState(Present present, Discharging discharging, 
			Charging charging, Critical critical){
		mPresent = present;
		mDischarging = discharging;
		mCharging = charging;
		mCritical = critical;
	}
	
	/**
	 * Gives the same result as decoding a zero byte: every field UNKNOWN.
	 */
	public BTLEBatteryPowerState() {
		this(Present.UNKNOWN, Discharging.UNKNOWN, Charging.UNKNOWN, Critical.UNKNOWN);
	}
	
	public Present getPresent() {
		return mPresent;
	}
	
	public Charging getCharging() {
		return mCharging;
	}
	
	public Discharging getDischarging() {
		return mDischarging;
	}
	
	public Critical getCritical() {
		return mCritical;
	}
	
	@Override
	public String toString() {
		return "BTLEBatteryPowerState [present=" + mPresent + ", charging="
				+ mCharging + ", discharging=" + mDischarging + ", critical="
				+ mCritical + "]";
	}
}
