/*
 * Controls a bike trainer. Send calls return a boolean and switch it between ERG, resistance,
 * simulation and standard modes, and getters read the settings each mode holds. A payload-free
 * listener signals changes. BikeTrainerMode maps wire codes to modes, and the int and float
 * constants mark unknown values.
 */
package com.ralrevio.connector.capabilities;

import android.util.SparseArray;

public interface Kickr {
	
	public static final int KICKR_UNKNOWN_INT = Integer.MIN_VALUE;
	
	/**
	 * Float.MIN_VALUE is the smallest positive float, about 1.4e-45, not a negative number. Test
	 * unknown floats by equality with this constant, not by sign.
	 */
	public static final float KICKR_UNKNOWN_FLOAT = Float.MIN_VALUE;

    public static final float BIKE_TRAINER_UKNOWN_FLOAT = Float.MIN_VALUE;

    /**
     * Holds the same value as the constant above it, Float.MIN_VALUE, so either one matches.
     */
    public static final float BIKE_TRAINER_UNKNOWN_FLOAT = Float.MIN_VALUE;

    public static final int BIKE_TRAINER_UNKNOWN_INT = Integer.MIN_VALUE;
    
    /**
     * Declaration order differs from code order, so ordinal() is not the wire value. For example,
     * ERG has ordinal 0 but code 2.
     */
    public static enum BikeTrainerMode {
    	ERG        (2),
        FTP        (5),
    	NONE       (0),
    	RESISTANCE (4),
    	SIM        (3),
    	STANDARD   (1);

        /**
         * Must stay declared before the static block. Static initializers run in text order, and
         * the loop would otherwise see null.
         */
        public static final BikeTrainerMode VALUES[] = BikeTrainerMode.values();

        private static final SparseArray<BikeTrainerMode> CODE_LOOKUP;

        static {
            CODE_LOOKUP = new SparseArray<>();
            for (BikeTrainerMode value : VALUES) {
                // A repeated code stops class initialization with AssertionError, so every mode
                // needs a distinct code.
                if (CODE_LOOKUP.indexOfKey(value.code) >= 0) {
                    throw new AssertionError("Non unique code " + value.code);
                }
                CODE_LOOKUP.put(value.code, value);
            }
        }

        private final int code;

        BikeTrainerMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public boolean isErg() { return equals(ERG); }
        public boolean isRes() { return equals(RESISTANCE); }
        public boolean isStd() { return equals(STANDARD); }

        public static BikeTrainerMode fromCode(int code) {
            // Returns null for a code with no mode, such as 6.
            return CODE_LOOKUP.get(code);
        }
    }
	
	public static interface Listener {
		
		public void onTrainerValueChanged();
	}

	
	public void addListener(Listener listener);
	
	public void removeListener(Listener listener);
	
	
	public boolean isTrainerUnderControl();
	
	
    public BikeTrainerMode getBikeTrainerMode();
    
    public boolean isSettingSupported(int setting);


    public boolean sendGetBikeTrainerMode();


    public boolean isFeatureSupported(int feature);



    // ERG 

    public int getErgModePower();
	
	public boolean sendSetErgMode(int watts);

    
    // RES
	
	public float getResistanceModeResistance();
    
    public boolean sendSetResistanceMode(float resistance);

    
    // SIM
	
	public float getSimModeGrade();
	
	public float getSimModeWeight();
	
	public float getSimModeWindResistanceCoefficient();
	
	public float getSimModeRollingResistanceCoefficient();

	public float getSimModeWindSpeed();
	
	/**
	 * Sets grade and both resistance coefficients at once. The single-value setters below change
	 * one value at a time.
	 */
	public boolean sendSetSimMode(float grade, float rollingResistanceCoefficient, float windResistanceCoefficient);
	
	public boolean sendSetSimModeGrade(float grade);
	
	public boolean sendSetSimModeWindSpeed(float windSpeed);
	
	public boolean sendSetSimModeWeight(float weight);
	
	public boolean sendSetSimModeRollingResistance(float resistanceCoefficient);
	
	public boolean sendSetSimModeWindResistance(float resistanceCoefficient);

    
    // STD
	
	public int getStandardModeLevel();
    
    public boolean sendSetStandardMode(int mode);

    // GENERIC
	
	public boolean sendSetWeight(float weight);

    public boolean sendSetWheelCircumference(float wheelCircumference);

    public boolean sendSetTrainerDataTypeValue(int dataType, float value);

    public float getWheelCircumference();
}
