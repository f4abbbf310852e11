package com.ralrevio.connector.util.gymconn;

import android.util.SparseArray;

public class GymConnUserData  {
	/**
	 * Fitness Equipment (FE) gender.
	 */
	public static enum FEGender {

		NONE(0x00), 
		MALE(0x01), 
		FEMALE(0x02), ;

		/**
		 * values() returns a new array on every call, so it is cached once here.
		 */
		public static final FEGender[] VALUES = values();

		private static SparseArray<GymConnUserData.FEGender> CODE_LOOKUP = new SparseArray<GymConnUserData.FEGender>();

		static {
			// Fails class loading with an AssertionError if two constants share a code, which
			// keeps fromCode unambiguous.
			for (GymConnUserData.FEGender t : VALUES) {
				if (CODE_LOOKUP.indexOfKey(t.code) >= 0) {
					throw new AssertionError("Non unique code " + t.code);
				}
				CODE_LOOKUP.put(t.code, t);
			}
		}

		private final int code;

		private FEGender(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
		/**
		 * @param code int
		 * @return The corresponding GymConnUserData.FEGender for given code or null if none exists for the given code.
		 */
		public static GymConnUserData.FEGender fromCode(int code) {
			// Codes not listed above, for example 0x03, give null rather than an exception.
			return CODE_LOOKUP.get(code);
		}

		public boolean isMale() {
			return this == GymConnUserData.FEGender.MALE;
		}

		public boolean isFemale() {
			return this == GymConnUserData.FEGender.FEMALE;
		}
	}
}
