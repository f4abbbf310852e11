/*
 * Decodes a gym-equipment measurement packet whose leading flag byte says which extra flag bytes
 * follow and which measurement fields are present. Each decoded value is stored under its
 * FEMeasurementDataType key in a read-only map. A measurement may be split over several packets
 * marked by first and last bits, so the two-argument constructor merges an earlier packet's map
 * with a newer one, and later values win. Readers query values through getValue and hasValue from
 * the FEMeasurement.Data interface.
 */
package com.ralrevio.connector.packets.gymconn;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.Angle;
import com.ralrevio.common.datatypes.Distance;
import com.ralrevio.common.datatypes.Energy;
import com.ralrevio.common.datatypes.EnergyConverter;
import com.ralrevio.common.datatypes.Power;
import com.ralrevio.common.datatypes.Rate;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Torque;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement;
import com.ralrevio.connector.capabilities.fitequip.FEMeasurement.FEMeasurementDataType;
import com.ralrevio.connector.packets.Packet;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class GCMeasurementPacket extends Packet implements FEMeasurement.Data {

    /**
     * Bits of the first flag byte; each set bit means one more flag byte follows, in bit order, so
     * at most five flag bytes are read.
     */
    private static final int GC_FLAGS_1_BIT = 0x0001;
    private static final int GC_FLAGS_2_BIT = 0x0002;
    private static final int GC_FLAGS_3_BIT = 0x0004;
    private static final int GC_FLAGS_4_BIT = 0x0008;

    /**
     * Bits of the first flag byte marking where a split measurement begins and ends; they are
     * copied into packetStart and packetEnd.
     */
    private static final int GC_FLAGS_FIRST_PKT_BIT = 0x0010;
    private static final int GC_FLAGS_LAST_PKT_BIT = 0x0020;

    /**
     * Absent fields have no entry, so getValue returns null for them; both constructors wrap the
     * map read-only.
     */
    private final Map<FEMeasurementDataType, Object> mValues;
    
    private final boolean packetStart;
    private final boolean packetEnd;
    
    /**
     * @param previousPacket Will carry forward values from previous packet
     * @param currentPacket Values here override values from previousPacket
     */
    public GCMeasurementPacket(GCMeasurementPacket previousPacket, GCMeasurementPacket currentPacket) {
        super(PacketType.GCMeasurementPacket);

        Map<FEMeasurementDataType, Object> values = new EnumMap<FEMeasurementDataType, Object>(FEMeasurementDataType.class);

        // Previous values are copied first so that the current packet's puts overwrite any shared
        // keys, while a key present only in the previous packet survives. For example, heart rate
        // from packet A plus speed from packet B gives both. currentPacket is dereferenced, so it
        // must not be null.
        if (previousPacket != null)
            values.putAll(previousPacket.mValues);
        
        values.putAll(currentPacket.mValues);

        mValues = Collections.unmodifiableMap(values);
        
        // Start and end markers come only from the current packet, never from the previous one.
        this.packetStart = currentPacket.isPacketStart();
        this.packetEnd = currentPacket.isPacketEnd();
    }

    public GCMeasurementPacket(Decoder decoder) {
        super(PacketType.GCMeasurementPacket);

        Map<FEMeasurementDataType, Object> values = new EnumMap<FEMeasurementDataType, Object>(FEMeasurementDataType.class);

        // Unused flag bytes stay zero, so fields governed by a missing extension byte read as
        // absent.
        byte[] flagsBytes = new byte[] {0,0,0,0,0};

        flagsBytes[0] = (byte) decoder.uint8();

        // Extension bytes are read in bit order. A byte whose bit is clear is not consumed, so the
        // next read lands on the following flag byte or on the first field.
        if ((flagsBytes[0] & GC_FLAGS_1_BIT) > 0) 
            flagsBytes[1] = (byte)decoder.uint8();

        if ((flagsBytes[0] & GC_FLAGS_2_BIT) > 0) 
            flagsBytes[2] = (byte)decoder.uint8();
        
        if ((flagsBytes[0] & GC_FLAGS_3_BIT) > 0) 
            flagsBytes[3] = (byte)decoder.uint8();

        if ((flagsBytes[0] & GC_FLAGS_4_BIT) > 0) 
            flagsBytes[4] = (byte)decoder.uint8();
        
        // True only when the bit is set in the first flag byte itself; extension bytes carry no
        // markers.
        packetStart = ((flagsBytes[0] & GC_FLAGS_FIRST_PKT_BIT) == GC_FLAGS_FIRST_PKT_BIT);
        packetEnd = ((flagsBytes[0] & GC_FLAGS_LAST_PKT_BIT) == GC_FLAGS_LAST_PKT_BIT);
        
        // Field presence uses indices 6 to 26 of the expanded array; lower indices are not
        // consulted as field flags in this constructor.
        final boolean[] flags = Decoder.flags(flagsBytes);

        final boolean elapsedWorkoutTimeFlagBit = flags[6];
        final boolean remainingWorkoutTimeFlagBit = flags[7];
        final boolean heartRateFlagBit = flags[8];
        final boolean levelIntensityFlagBit = flags[9];
        final boolean resistanceFlagBit = flags[10];
        final boolean speedFlagBit = flags[11];
        final boolean cadenceFlagBit = flags[12];
        final boolean movementsFlagBit = flags[13];
        final boolean horizontalDistanceFlagBit = flags[14];
        final boolean verticalDistanceFlagBit = flags[15];
        final boolean verticalDistanceNegativeFlagBit = flags[16];
        final boolean energyFlagBit = flags[17];
        final boolean energyRateFlagBit = flags[18];
        final boolean metsFlagBit = flags[19];
        final boolean powerFlagBit = flags[20];
        final boolean torqueFlagBit = flags[21];
        final boolean gearFlagBit = flags[22];
        final boolean gradeFlagBit = flags[23];
        final boolean angleFlagBit = flags[24];
        final boolean floorRateFlagBit = flags[25];
        final boolean floorsFlagBit = flags[26];

        // .. and import the values that have been sent this packet (based on their flag bits)

        if (elapsedWorkoutTimeFlagBit) {  
            // Fields are read in this fixed order, and each consumes its width only when flagged,
            // so a wrong width or order shifts every later field.
            final TimePeriod timePeriod = TimePeriod.fromSeconds(decoder.uint16());
            values.put(FEMeasurementDataType.ELAPSED_WORKOUT_TIME, timePeriod);
        }
        
        if (remainingWorkoutTimeFlagBit) {
            final TimePeriod timePeriod = TimePeriod.fromSeconds(decoder.uint16());
            values.put(FEMeasurementDataType.REMAINING_WORKOUT_TIME, timePeriod);
        }

        if (heartRateFlagBit) {
            final int heartrateBPM = decoder.uint8();
            values.put(FEMeasurementDataType.HEARTRATE_BPM, heartrateBPM);
        }

        if (levelIntensityFlagBit) {
            final int level = decoder.uint8();
            values.put(FEMeasurementDataType.LEVEL_INTENSITY, level);
        }

        if (resistanceFlagBit) {
            // Resistance is sent in tenths, so raw 55 becomes 5.5; it is stored as a bare Double.
            final double newValue = (decoder.uint16() / 10.0d);
            values.put(FEMeasurementDataType.RESISTANCE, newValue);
        }

        if (speedFlagBit) {
            // Speed arrives in hundredths of km/h, so raw 1234 decodes to 12.34 km/h.
            final Speed speed = Speed.fromKilometersPerHour(decoder.uint16() / 100.0d);
            values.put(FEMeasurementDataType.SPEED, speed);
        }

        if (cadenceFlagBit) {
            final Rate cadence = Rate.fromEventsPerMinute(decoder.uint16() / 10.0d);
            values.put(FEMeasurementDataType.CADENCE, cadence);
        }

        if (movementsFlagBit) {
            final int movements = decoder.uint16();
            values.put(FEMeasurementDataType.MOVEMENTS, movements);
        }

        if (horizontalDistanceFlagBit) {
            // Horizontal distance is a 3-byte field in whole meters, and it is the only 24-bit
            // read here.
            final Distance distance = Distance.fromMeters(decoder.uint24());
            values.put(FEMeasurementDataType.HORIZONTAL_DISTANCE, distance);
        }

        if (verticalDistanceFlagBit) {
            final Distance distance = Distance.fromMeters(decoder.uint16() / 10.0d);
            values.put(FEMeasurementDataType.VERTICAL_DISTANCE, distance);
        }

        if (verticalDistanceNegativeFlagBit) {
            // Descent is kept under its own key as a non-negative magnitude, separate from climb.
            final Distance distance = Distance.fromMeters(decoder.uint16() / 10.0d);
            values.put(FEMeasurementDataType.VERTICAL_DISTANCE_NEGATIVE, distance);
        }

        if (energyFlagBit) {
            // The raw count goes through the metabolic calorie conversion before becoming Joules.
            final Energy energy = Energy.fromJoules(EnergyConverter.Cal_to_metabolicJoules(decoder.uint16()));
            values.put(FEMeasurementDataType.ENERGY, energy);
        }

        if (energyRateFlagBit) {
            // Energy rate uses the raw value per hour without scaling.
            final Rate energyRate = Rate.fromEventsPerHour(decoder.uint16());
            values.put(FEMeasurementDataType.ENERGY_RATE, energyRate);
        }

        if (metsFlagBit) {
            final double mets = (decoder.uint8() / 10.0d);
            values.put(FEMeasurementDataType.METS, mets);
        }

        if (powerFlagBit) {
            final Power power = Power.fromWatts(decoder.uint16());
            values.put(FEMeasurementDataType.POWER, power);
        }

        if (torqueFlagBit) {
            final Torque torque = Torque.fromNewtonMeters(decoder.uint16() / 10.0d);
            values.put(FEMeasurementDataType.TORQUE, torque);
        }

        if (gearFlagBit) {
            final int gear = decoder.uint8();
            values.put(FEMeasurementDataType.GEAR, gear);
        }

        if (gradeFlagBit) {
            // Grade is in tenths of a percent (raw 25 is 2.5%), while angle below is in hundredths
            // of a degree.
            final Angle angle = Angle.fromPercent(decoder.uint16() / 10.0d);
            values.put(FEMeasurementDataType.GRADE, angle);
        }

        if (angleFlagBit) {
            final Angle angle = Angle.fromDegrees(decoder.uint16() / 100.0d);
            values.put(FEMeasurementDataType.ANGLE, angle);
        }

        if (floorRateFlagBit) {
            // Floor rate and floor count both use hundredths, so a raw floor count of 150 means
            // 1.5.
            final Rate floorRate = Rate.fromEventsPerMinute(decoder.uint16() / 100.0d);
            values.put(FEMeasurementDataType.FLOOR_RATE, floorRate);
        }

        if (floorsFlagBit) {
            final double floors = decoder.uint16() / 100.0d;
            values.put(FEMeasurementDataType.FLOORS, floors);
        }

        mValues = Collections.unmodifiableMap(values);
    }

    @Override
    public Object getValue(FEMeasurementDataType type) {
        return mValues.get(type);
    }

    @Override
    public boolean hasValue(FEMeasurementDataType type) {
        // Any key without an entry, including every field that was never flagged, reports false.
        return getValue(type) != null;
    }
    
    public boolean isPacketStart() {
        return packetStart;
    }
    
    public boolean isPacketEnd() {
        return packetEnd;
    }

    @Override
    public String toString() {
        return "GCMeasurementPacket []";
    }
}
