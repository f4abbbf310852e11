/*
 * Holds the battery state of one sensor component, where BatteryLevel.UNKNOWN and a negative
 * percent or voltage mark a value as not known. merge copies only the known values of another
 * Battery.Data into this packet through the change-reporting setters, and toString prints only the
 * known ones. Every getter and setter locks on the instance.
 */
package com.ralrevio.connector.packets.batt;

import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.Battery.BatteryLevel;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorComponentType_;

public class BatteryPacket extends Packet implements Battery.Data {
    private int   mComponentType;
    private BatteryLevel    mLevel;
    private int             mPercent;
    private float           mVoltage;

    /**
     * Level is UNKNOWN and voltage is -1, so both count as not known in merge and toString; the
     * component type is set to 1.
     */
    public BatteryPacket(int packetType, int percent) {
        this(packetType, 1, BatteryLevel.UNKNOWN, percent, -1.f);
    }

    public BatteryPacket(int packetType, int componentType, BatteryLevel level, int percent, float voltage) {
        super(packetType);
        mComponentType = componentType;
        mLevel = level;
        mPercent = percent;
        mVoltage = voltage;
    }

    @Override
    public synchronized int getComponentType() {
        return mComponentType;
    }
    
    public synchronized void setComponentType(int componentType) {
        mComponentType = componentType;
    }

    @Override
    public synchronized BatteryLevel getLevel() {
        return mLevel;
    }

    @Override
    public synchronized int getPercent() {
        return mPercent;
    }

    @Override
    public synchronized float getVoltage() {
        return mVoltage;
    }

    /**
     * The other data's component type is never copied. Example: this holds 50% and -1V; merging
     * data with -1% and 3.7V skips percent, sets voltage and returns true.
     */
    public boolean merge(Battery.Data data) {
        boolean hasChanged = false;

        BatteryLevel level = data.getLevel();
        if (level != BatteryLevel.UNKNOWN) {
            hasChanged |= setLevel(level);
        }

        int percent = data.getPercent();
        // Zero is a known value and is applied; only negative percentages are skipped.
        if (percent >= 0) {
            hasChanged |= setPercent(percent);
        }

        float voltage = data.getVoltage();
        if (voltage >= 0) {
            hasChanged |= setVoltage(voltage);
        }

        return hasChanged;
    }

    /**
     * @param level the new value
     * @return true if mLevel changed.
     */
    public synchronized boolean setLevel(BatteryLevel level) {
        // Each setter assigns unconditionally and reports only whether the value differed, which
        // lets merge OR the results together.
        boolean hasChanged = mLevel != level;
        mLevel = level;
        return hasChanged;
    }

    /**
     * @param percent the new value
     * @return true if mPercent changed.
     */
    public synchronized boolean setPercent(int percent) {
        boolean hasChanged = mPercent != percent;
        mPercent = percent;
        return hasChanged;
    }

    /**
     * @param voltage the new value
     * @return true if mVoltage changed.
     */
    public synchronized boolean setVoltage(float voltage) {
        boolean hasChanged = mVoltage != voltage;
        mVoltage = voltage;
        return hasChanged;
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("BatteryPacket[");

        sb.append(CruxSensorComponentType_.CruxSensorComponentType.toString(mComponentType));

        // Example: a component type, UNKNOWN level, 80 percent and -1V give "BatteryPacket[<type>
        // 80%]".
        if (mLevel != BatteryLevel.UNKNOWN) {
            sb.append(" ").append(mLevel);
        }

        if (mPercent >= 0) {
            sb.append(" ").append(mPercent).append("%");
        }

        if (mVoltage >= 0) {
            sb.append(" ").append(mVoltage).append("V");
        }

        sb.append("]");

        return sb.toString();
    }
}
