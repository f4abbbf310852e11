package com.ralrevio.connector.capabilities.fitequip;

import android.util.SparseArray;

import com.ralrevio.connector.capabilities.Capability;

/**
 * Allows the Bolt to read the type of the currently connected FE.
 */
public interface FEType extends Capability {

    public enum FETypeModelCode  {

        UNKNOWN(0x00),
        TREADMILL(0x01),
        BIKE(0x02),
        STEPPER(0x03),
        STEP_MILL(0x04),
        CROSS_TRAINER_ELLIPTICAL(0x05),
        TOTAL_BODY_TRAINER(0x06),
        TREAD_CLIMBER(0x07),
        ROWER(0x08),
        /**
         * Codes are not contiguous, since BIKE_RECUMBENT sits at 0x90, so lookup goes through a
         * sparse map keyed by code rather than an array index.
         */
        BIKE_RECUMBENT(0x90);

        private static final FETypeModelCode VALUES[] = values();
        private final int mCode;
        private static SparseArray<FETypeModelCode> CODE_LOOKUP = new SparseArray<>();

        FETypeModelCode(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }

        static {
            // Static initialisers run in text order after the constants, so this block must stay
            // below the CODE_LOOKUP declaration or put would hit a null map. If two constants
            // shared a code, the later one would win.
            for (FETypeModelCode feTypeModelCode : VALUES) {
                CODE_LOOKUP.put(feTypeModelCode.getCode(), feTypeModelCode);
            }
        }

        public static FETypeModelCode fromCode(int code) {
            FETypeModelCode feTypeModelCode = CODE_LOOKUP.get(code);
            // Any unlisted code maps to UNKNOWN, so callers cannot tell code 0x00 from an
            // unrecognised one.
            return (feTypeModelCode != null) ? feTypeModelCode : UNKNOWN;
        }
    }

    /**
     * Data from the FE about its type
     */
    public interface Data extends Capability.Data {

        /**
         * @return the specific modelCode of the currently connected fitness equipment
         */
        public FETypeModelCode getFEModelCode();

        /**
         * @return string version of FE Data
         */
        public String toString();

    }

    /**
     * No default body, so every implementer must supply onFETypeData.
     */
    public interface Listener {

        /**
         * Will always be called after a successful {@link FEType#sendReadFEType()} request
         * @param data the FE model Code
         */
        public void onFETypeData(Data data);

    }

    public abstract void addListener(Listener listener);

    public abstract void removeListener(Listener listener);

    public abstract Data getFETypeData();

    public abstract boolean sendReadFEType();

}
