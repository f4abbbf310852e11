/*
 * Declares the gear-selection capability. A GearSelectionControl reports a GearStatus for each
 * supported GearType, and listeners are told when the selection changes. getGearSelection returns
 * the current control or null. GearType builds a static code-to-type lookup once, during class
 * initialization, and GearStatus holds a current gear index and a gear count.
 */
package com.ralrevio.connector.capabilities;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

public interface GearSelection extends Capability {

    public interface GearSelectionControl extends Capability.Data {
        @Nullable
        GearStatus getGear(@NonNull GearType gearType);

        boolean isGearSupported(@NonNull GearType gearType);
    }

    public static enum GearType {
        FRONT(0),
        REAR(1);

        @NonNull
        public static final GearType[] VALUES = values();
        /**
         * Lookup from code to type, filled by the static block; SparseArray avoids boxing the int
         * keys.
         */
        @NonNull
        private static SparseArray<GearType> CODE_MAP = new SparseArray<>();
        private final int code;

        // Index all types by code, rejecting duplicate codes
        static {
            for (GearType type : VALUES) {
                if (CODE_MAP.indexOfKey(type.code) >= 0) {
                    // A reused code fails class initialization, so any later use of GearType would
                    // throw.
                    throw new AssertionError("Non unique code " + type.code);
                }
                CODE_MAP.put(type.code, type);
            }
        }

        private GearType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        public boolean isFront() {
            return this == FRONT;
        }

        @Nullable
        public static GearType fromCode(int code) {
            // Returns null for any code not in the map; for example, fromCode(2) is null.
            return CODE_MAP.get(code);
        }
    }

    public interface GearSelectionListener {
        void onGearSelectionChanged(@NonNull GearSelectionControl gearSelectionControl);
    }

    public static class GearStatus {
        @NonNull
        private final GearType gearType;
        private final int count;
        private final int current;

        /**
         * Arguments come as current then count, which is the reverse of the field order, so
         * callers must pass them in this order.
         */
        public GearStatus(@NonNull GearType gearType, int current, int count) {
            this.gearType = gearType;
            this.count = count;
            this.current = current;
        }

        public int getCount() {
            return this.count;
        }

        public int getCurrent() {
            return this.current;
        }

        /**
         * Equality compares only count and current and ignores gearType, so FRONT and REAR
         * statuses with the same numbers are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            GearStatus that = (GearStatus) o;
            if (this.count != that.count) {
                return false;
            }
            if (this.current != that.current) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // For example, a count of 11 with current 3 hashes to 11 * 31 + 3 = 344.
            return (this.count * 31) + this.current;
        }

        @Override
        public String toString() {
            return "GearStatus [count=" + this.count + " current=" + this.current + "]";
        }

        @NonNull
        public GearType getType() {
            return this.gearType;
        }
    }

    @Nullable
    GearSelectionControl getGearSelection();

    void addListener(@NonNull GearSelectionListener gearSelectionListener);

    void removeListener(@NonNull GearSelectionListener gearSelectionListener);
}
