/*
 * Holds an immutable snapshot of one gear's cog position: a gear type code, the current cog index
 * and the total cog count. Equality, hashing and the text form use the two cog fields.
 */
package com.ralrevio.connector.capabilities;

public class GearStatus {

    private final int mGearType;

    private final int mCogCount;

    private final int mCogIndex;

    /**
     * The parameter order is type, index, count, while the fields are assigned count then index.
     * Swapping the last two arguments still compiles.
     */
    public GearStatus(int gearType, int cogIndex, int cogCount) {
        mGearType = gearType;
        mCogCount = cogCount;
        mCogIndex = cogIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || (getClass() != obj.getClass()))
            return false;

        GearStatus other = (GearStatus) obj;
        // Only cog count and index are compared, so a FRONT and a REAR status with the same cogs
        // are equal.
        if (this.mCogCount != other.mCogCount)
            return false;
        if (this.mCogIndex != other.mCogIndex)
            return false;
        return true;
    }

    public int getCogCount() {
        return mCogCount;
    }

    public int getCogIndex() {
        return mCogIndex;
    }

    public int getGearType() {
        return mGearType;
    }

    @Override
    public int hashCode() {
        // For count 11 and index 3 the hash is 31*11+3 = 344.
        return 31 * mCogCount + mCogIndex;
    }

    @Override
    public String toString() {
        return "GearStatus [count=" + mCogCount + " current=" + mCogIndex + "]";
    }

}
