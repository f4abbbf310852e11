/*
 * Holds the parameters of an X_COUNTING activity (axis mask, sensor orientation mask, filter,
 * cutoff, and the repetition-duration and acceleration-range limits) and converts them between
 * three forms. getData produces block 1 (part 0), a flags byte plus the counting fields, and block
 * 2 (part 1), the format revision plus the exercise type. fromData reads both blocks back and
 * takes the exercise type from block 2 when the flags say it is present. serialize and deserialize
 * carry the same fields through JSON, and fromBuiltIn supplies fixed presets per exercise. equals
 * and hashCode ignore the tag, so copies built by different routes compare equal.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityControl;
import com.ralrevio.connector.capabilities.ActivityType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class CalibrationDataXCount implements ActivityControl.CalibrationData {

    private static final String TAG = "CalibrationDataXCount";

    /**
     * Label of where the instance came from ("fromData", "deserialize" or a preset name). Only
     * toString reads it; equals, hashCode, getData and serialize all leave it out.
     */
    private final String tag;

    //  Format - Revision 1
    //
    //  Data block 1 (part=0)
    //  ---------------------
    //  offset  |  field name                       |  Field size (bits)
    //  --------+-----------------------------------+-------------------
    //  0       |  Flags                            |  8
    //  1       |  axis                             |  8
    //  2       |  sensor orientation               |  8
    //  3       |  filter frequency                 |  8
    //  4       |  cutoff                           |  16
    //  6       |  crossings per count              |  8
    //  7       |  min repetition duration          |  16
    //  9       |  max repetition duration          |  16
    //  11      |  min acceleration range           |  16
    //  13      |  max acceleration range           |  16
    //
    //  Data block 2 (part=1)
    //  ---------------------
    //  offset  |  field name                       |  Field size (bits)
    //  --------+-----------------------------------+-------------------
    //  0       |  format revision                  |  8
    //  1       |  exersize type                    |  8
    //
    //  Flags
    //  -----
    //  bit 0   | position exercise
    //  bit 1   | asymmetric
    //  bit 2   | unused
    //  bit 3   | unused
    //  bit 4   | unused
    //  bit 5   | unused
    //  bit 6   | unused
    //  bit 7   | block 2 present

    static class WFXCountingAxis_t {
        /**
         * Axis values are single bits so they can be OR-ed together; the position presets pass X |
         * Y | Z, which is 0x07.
         */
        static final int WF_X_COUNTING_AXIS_X = 0x01;
        static final int WF_X_COUNTING_AXIS_Y = 0x02;
        static final int WF_X_COUNTING_AXIS_Z = 0x04;
    }

    static class WFXCountingSensorOrientation_t {
        /**
         * Orientation values are also single bits combined with OR. SidePlank passes
         * RIGHT_ELECTRODE_UP | RIGHT_ELECTRODE_DOWN, 0x04 | 0x08 = 0x0C. NONE leaves every bit
         * clear and ANY sets all eight.
         */
        static final int WF_X_COUNTING_SENSOR_ORIENTATION_NONE                  = 0x00;
        static final int WF_X_COUNTING_SENSOR_ORIENTATION_TOP_UP                = 0x01;
        static final int WF_X_COUNTING_SENSOR_ORIENTATION_TOP_DOWN              = 0x02;
        static final int WF_X_COUNTING_SENSOR_ORIENTATION_RIGHT_ELECTRODE_UP    = 0x04;
        static final int WF_X_COUNTING_SENSOR_ORIENTATION_RIGHT_ELECTRODE_DOWN  = 0x08;
        static final int WF_X_COUNTING_SENSOR_ORIENTATION_FACE_UP               = 0x10;
        static final int WF_X_COUNTING_SENSOR_ORIENTATION_FACE_DOWN             = 0x20;
        static final int WF_X_COUNTING_SENSOR_ORIENTATION_ANY                   = 0xff;
    }

    static class WFXCountingExerciseType_t {
        /**
         * Exercise types travel whole only in block 2. POSITION_AND_REPETITIVE_MOTION is 0x01 |
         * 0x02 = 0x03, which flags bit 0 alone cannot express.
         */
        static final int WF_X_COUNTING_EXERCISE_TYPE_NONE                       = 0x00;
        static final int WF_X_COUNTING_EXERCISE_TYPE_POSITION                   = 0x01;
        static final int WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION          = 0x02;
        static final int WF_X_COUNTING_EXERCISE_TYPE_POSITION_AND_REPETITIVE_MOTION = 0x03;
    }

    /**
     * Bit mask built from WFXCountingAxis_t and written as one byte in block 1.
     */
    private final int axis;
    private final int sensorOrientation;
    /**
     * Travels as flags bit 1 (0x02) in block 1 and as a JSON boolean under key g.
     */
    private final boolean asymmetric;
    private final int filterFrequency;
    /**
     * Signed, unlike the other 16-bit fields: the presets use values from -200 to 60, which are
     * written and read with the sint16 codecs.
     */
    private final int cutoff;
    private final int crossingsPerCount;
    private final int minRepetitionDuration;
    private final int maxRepetitionDuration;
    private final int minAccelerationRange;
    private final int maxAccelerationRange;
    /**
     * The constructor sets this to 1 in every case. A revision read from block 2 is discarded, and
     * the value is not stored in JSON.
     */
    private final int formatRevision;
    /**
     * One of the WFXCountingExerciseType_t values. Block 1 records only whether it equals
     * POSITION, while block 2 and JSON carry it whole.
     */
    private final int exerciseType;

    /**
     * Parameter order differs from the byte layout: exerciseType comes second, and asymmetric
     * comes after crossingsPerCount. Callers passing positional literals must follow this order,
     * as fromData, deserialize and fromBuiltIn do.
     */
    CalibrationDataXCount(String tag, int axis, int exerciseType, int sensorOrientation, int filterFrequency, int cutoff, int crossingsPerCount, boolean asymmetric, int minRepetitionDuration, int maxRepetitionDuration, int minAccelerationRange, int maxAccelerationRange) {
        this.tag = tag;
        this.axis = axis;
        this.exerciseType = exerciseType;
        this.sensorOrientation = sensorOrientation;
        this.filterFrequency = filterFrequency;
        this.cutoff = cutoff;
        this.crossingsPerCount = crossingsPerCount;
        this.asymmetric = asymmetric;
        this.minRepetitionDuration = minRepetitionDuration;
        this.maxRepetitionDuration = maxRepetitionDuration;
        this.minAccelerationRange = minAccelerationRange;
        this.maxAccelerationRange = maxAccelerationRange;

        // No parameter sets the revision, so every instance reports and re-encodes 1, even one
        // decoded from a block 2 holding another revision.
        formatRevision = 1;
    }

    /**
     * Lists every field including tag and formatRevision; this is the only method that shows the
     * tag.
     */
    @Override
    public String toString() {
        return "CalibrationDataXCount [tag=" + tag
                + ", axis=" + axis
                + ", exerciseType=" + exerciseType
                + ", sensorOrientation=" + sensorOrientation
                + ", filterFrequency=" + filterFrequency
                + ", cutoff=" + cutoff
                + ", crossingsPerCount=" + crossingsPerCount
                + ", asymmetric=" + asymmetric
                + ", minRepetitionDuration=" + minRepetitionDuration
                + ", maxRepetitionDuration=" + maxRepetitionDuration
                + ", minAccelerationRange=" + minAccelerationRange
                + ", maxAccelerationRange=" + maxAccelerationRange
                + ", formatRevision=" + formatRevision
                + "]";
    }

    /**
     * Fixed result: every instance, preset or decoded, reports X_COUNTING whatever its
     * exerciseType.
     */
    @Override
    public ActivityType getActivityType() {
        return ActivityType.X_COUNTING;
    }

    /**
     * @param data
     * @param data2 (only read if block 2 is present)
     */
    static CalibrationDataXCount fromData(byte[] data, byte[] data2) {

        {
            // The reads below follow the block 1 layout in offset order. Each call advances the
            // decoder, so reordering them would shift every later field.
            Decoder decoder = new Decoder(data);

            int flags = decoder.uint8();

            // Bit 1 gives asymmetric, and bit 7 says block 2 follows; bits 2 to 6 are ignored on
            // read.
            boolean asymmetric      = (flags & 0x02) != 0;
            boolean block2Present   = (flags & 0x80) != 0;

            int exerciseType;
            {
                boolean positionExercisePresent = (flags & 0x01) != 0;

                // This bit-0 choice stands only when block 2 is absent or too short to hold the
                // type byte. For example, flags 0x81 gives POSITION until block 2 overrides it.
                if (positionExercisePresent) {
                    exerciseType = WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_POSITION;
                } else {
                    exerciseType = WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION;
                }
            }

            // Single-byte fields are read unsigned, so a mask byte of 0x07 stays 7 and an
            // orientation of ANY stays 255.
            int axis                    = decoder.uint8();
            int sensorOrientation       = decoder.uint8();
            int filterFrequency         = decoder.uint8();
            // Read with sint16 to match the sint16_LE write in getData, so negative cutoffs such
            // as -20 come back negative.
            int cutoff                  = decoder.sint16();
            int crossingsPerCount       = decoder.uint8();
            // The four limits are unsigned 16-bit values, 0 to 65535. The presets keep min below
            // max, e.g. 90 and 260 for AbdominalCrunches, while the position presets set all four
            // to 0.
            int minRepetitionDuration   = decoder.uint16();
            int maxRepetitionDuration   = decoder.uint16();
            int minAccelerationRange    = decoder.uint16();
            int maxAccelerationRange    = decoder.uint16();

            // data2 is only wrapped in a Decoder when bit 7 is set; with the bit clear it is never
            // touched.
            if (block2Present) {

                Decoder decoder2 = new Decoder(data2);

                // Each read is guarded by remaining(). An empty block 2 therefore keeps the bit-0
                // type, and a one-byte block 2 supplies only the revision.
                if (decoder2.remaining() > 0) {
                    // Read only to advance past it; the new instance still gets revision 1 from
                    // the constructor.
                    decoder2.uint8(); // format revision
                }

                if (decoder2.remaining() > 0) {
                    // Replaces the bit-0 guess. This lets values such as 3
                    // (POSITION_AND_REPETITIVE_MOTION) come through even though block 1 encoded
                    // them with bit 0 clear.
                    exerciseType = decoder2.uint8();
                }

            }

            // The tag marks the decoded origin; it does not stop this instance from equalling a
            // preset with the same values.
            return new CalibrationDataXCount("fromData",
                    axis,
                    exerciseType,
                    sensorOrientation,
                    filterFrequency,
                    cutoff,
                    crossingsPerCount,
                    asymmetric,
                    minRepetitionDuration,
                    maxRepetitionDuration,
                    minAccelerationRange,
                    maxAccelerationRange);
        }
    }

    /**
     * @param part
     * @return the data block for the part
     */
    @Override
    public byte[] getData(int part) {

        try {
            // Block 1 is 15 bytes per the format table. For AbdominalCrunches it is flags 0x80,
            // axis 0x02, orientation 0x00, filter 0x01, cutoff -20 as the 16-bit value 0xFFEC, and
            // crossings 0x01. It then holds 90, 260, 20 and 160 as the 16-bit values 0x005A,
            // 0x0104, 0x0014 and 0x00A0.
            if (part == 0) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                {
                    int f = 0x00;

                    // Bit 7 is set on every encode because getData(1) always produces block 2. A
                    // reader given this block therefore goes on to block 2 for the exercise type.
                    f |= 0x80; // 0x80 = block 2 present

                    // Only exactly POSITION sets bit 0. POSITION_AND_REPETITIVE_MOTION (3) leaves
                    // it clear and relies on block 2 to carry the full value.
                    if (exerciseType == WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_POSITION) {
                        f |= 0x01; // 0x01 = Position exercise present
                    }

                    if (asymmetric) {
                        // Asymmetric is flags bit 1, matching the 0x02 test in fromData;
                        // PushUpsWithRotation, for example, yields flags 0x82.
                        f |= 0x02;
                    }
                    // write(int) stores only the low 8 bits, and so do the single-byte writes
                    // below, so those fields must stay within 0 to 255 to be kept intact.
                    stream.write(f);
                }

                stream.write(axis);
                stream.write(sensorOrientation);
                stream.write(filterFrequency);
                // The signed encoder matches the sint16 read in fromData; the other four 16-bit
                // fields use the unsigned pair.
                stream.write(Encode.sint16_LE(cutoff));
                stream.write(crossingsPerCount);
                stream.write(Encode.uint16_LE(minRepetitionDuration));
                stream.write(Encode.uint16_LE(maxRepetitionDuration));
                stream.write(Encode.uint16_LE(minAccelerationRange));
                stream.write(Encode.uint16_LE(maxAccelerationRange));

                return stream.toByteArray();

            } else if (part == 1) {

                // Block 2 is two bytes, the revision and then the exercise type, e.g. 0x01 0x02
                // for a repetitive-motion preset.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                stream.write(formatRevision);
                // Written whole, so any exercise type from 0 to 255 comes through, unlike the
                // one-bit summary in block 1.
                stream.write(exerciseType);

                return stream.toByteArray();
            } else {
                // Unlike CalibrationDataRun.getData, which returns null, an unknown part here
                // raises an AssertionError.
                throw new AssertionError("Invalid part " + part);
            }

        } catch (IOException e) {
            // Should never happen
            throw new AssertionError(e.getMessage());
        }

    }

    // Serialization ///////////////////////////////////////////////////////////////////////////////

    private static final String JSON_A = "a";
    /**
     * Keys a to k follow the constructor's parameter order. tag and formatRevision are not
     * written, so deserialize rebuilds them as "deserialize" and 1.
     */
    private static final String JSON_B = "b";
    private static final String JSON_C = "c";
    private static final String JSON_D = "d";
    private static final String JSON_E = "e";
    private static final String JSON_F = "f";
    private static final String JSON_G = "g";
    private static final String JSON_H = "h";
    private static final String JSON_I = "i";
    private static final String JSON_J = "j";
    private static final String JSON_K = "k";

    @Override
    public String serialize() {

        try {
            JSONObject obj = new JSONObject();

            obj.put(JSON_A, axis);
            // exerciseType is stored whole under b, so JSON keeps values such as 3 that the flags
            // byte cannot hold.
            obj.put(JSON_B, exerciseType);
            obj.put(JSON_C, sensorOrientation);
            obj.put(JSON_D, filterFrequency);
            obj.put(JSON_E, cutoff);
            obj.put(JSON_F, crossingsPerCount);
            obj.put(JSON_G, asymmetric);
            obj.put(JSON_H, minRepetitionDuration);
            obj.put(JSON_I, maxRepetitionDuration);
            obj.put(JSON_J, minAccelerationRange);
            obj.put(JSON_K, maxAccelerationRange);

            return obj.toString();

        } catch (JSONException e) {
            // On failure serialize yields null rather than throwing, unlike
            // CalibrationDataRun.serialize, which raises an AssertionError.
            Log.e(TAG, "serialize JSONException", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * getInt and getBoolean throw JSONException when a key is missing or of the wrong type. Any
     * gap in the JSON therefore yields null rather than a partial object.
     */
    static ActivityControl.CalibrationData deserialize(String args) {
        try {
            // A string that is not a JSON object fails here with JSONException and also yields
            // null.
            JSONObject obj = new JSONObject(args);

            final int axis                  = obj.getInt(JSON_A);
            final int exerciseType          = obj.getInt(JSON_B);
            final int sensorOrientation     = obj.getInt(JSON_C);
            final int filterFrequency       = obj.getInt(JSON_D);
            final int cutoff                = obj.getInt(JSON_E);
            final int crossingsPerCount     = obj.getInt(JSON_F);
            // g is the only boolean key, holding JSON true or false rather than the flags bit.
            final boolean asymmetric        = obj.getBoolean(JSON_G);
            final int minRepetitionDuration = obj.getInt(JSON_H);
            final int maxRepetitionDuration = obj.getInt(JSON_I);
            final int minAccelerationRange  = obj.getInt(JSON_J);
            final int maxAccelerationRange  = obj.getInt(JSON_K);

            // Because equals ignores the tag, an instance rebuilt from its own serialize output
            // compares equal to the original.
            return new CalibrationDataXCount("deserialize",
                    axis,
                    exerciseType,
                    sensorOrientation,
                    filterFrequency,
                    cutoff,
                    crossingsPerCount,
                    asymmetric,
                    minRepetitionDuration,
                    maxRepetitionDuration,
                    minAccelerationRange,
                    maxAccelerationRange);

        } catch (JSONException e) {
            Log.e(TAG, "serialize JSONException", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps a built-in exercise to fixed parameters. A constant with no case here reaches the
     * AssertionError after the switch, and a null argument fails at the switch with
     * NullPointerException.
     */
    static CalibrationDataXCount fromBuiltIn(CalibrationDataFactory.BuiltInXMotionType exerciseType) {
        switch (exerciseType) {
            // The repetitive presets all use REPETITIVE_MOTION, orientation NONE and a non-zero
            // acceleration range, so getData emits flags 0x80 for each of them except
            // PushUpsWithRotation.
            case AbdominalCrunches:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Y,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        -20,                        // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        90,                         // minRepetitionDuration
                        260,                        // maxRepetitionDuration
                        20,                         // minAccelerationRange
                        160);                       // maxAccelerationRange
            // ChairStepUps and JumpingJacks are the presets with crossingsPerCount 2; every other
            // repetitive preset uses 1. Cutoff -155 goes out as the 16-bit value 0xFF65, and
            // maxRepetitionDuration 525 as 0x020D.
            case ChairStepUps:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Y,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        2,                          // filterFrequency
                        -155,                       // cutoff
                        2,                          // crossingsPerCount
                        false,                      // asymmetric
                        65,                         // minRepetitionDuration
                        525,                        // maxRepetitionDuration
                        80,                         // minAccelerationRange
                        280);                       // maxAccelerationRange
            // Cutoff -200 is 0xFF38 in 16 bits. The 20 to 45 duration window has the lowest upper
            // bound among the repetitive presets.
            case RunningInPlace:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Y,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        2,                          // filterFrequency
                        -200,                       // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        20,                         // minRepetitionDuration
                        45,                         // maxRepetitionDuration
                        80,                         // minAccelerationRange
                        250);                       // maxAccelerationRange
            // Cutoff -175 goes out as 0xFF51. minAccelerationRange 160 is the highest lower
            // acceleration bound among the presets.
            case JumpingJacks:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Y,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        2,                          // filterFrequency
                        -175,                       // cutoff
                        2,                          // crossingsPerCount
                        false,                      // asymmetric
                        50,                         // minRepetitionDuration
                        150,                        // maxRepetitionDuration
                        160,                        // minAccelerationRange
                        280);                       // maxAccelerationRange
            // Shares axis Y, filter 1, cutoff -140, crossings 1 and maxAccelerationRange 85 with
            // BentLegRaises. The two differ in the duration window (125–320 versus 150–400) and in
            // minAccelerationRange (25 versus 30).
            case ForLunges:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Y,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        -140,                       // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        125,                        // minRepetitionDuration
                        320,                        // maxRepetitionDuration
                        25,                         // minAccelerationRange
                        85);                        // maxAccelerationRange
            // PushUps, DiamondPushUps and WidePushUps share axis Z, filter 1, cutoff -125 and
            // minRepetitionDuration 75. They differ only in maxRepetitionDuration and the
            // acceleration range.
            case PushUps:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Z,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        -125,                       // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        75,                         // minRepetitionDuration
                        300,                        // maxRepetitionDuration
                        15,                         // minAccelerationRange
                        90);                        // maxAccelerationRange
            // The only preset with asymmetric true and a positive cutoff, 60 (0x003C). Its flags
            // byte is 0x80 | 0x02 = 0x82.
            case PushUpsWithRotation:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_X,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        60,                         // cutoff
                        1,                          // crossingsPerCount
                        true,                       // asymmetric
                        175,                        // minRepetitionDuration
                        540,                        // maxRepetitionDuration
                        70,                         // minAccelerationRange
                        125);                       // maxAccelerationRange
            // Cutoff -40 goes out as 0xFFD8, with a 120 to 450 duration window on axis Z.
            case Squats:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Z,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        -40,                        // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        120,                        // minRepetitionDuration
                        450,                        // maxRepetitionDuration
                        30,                         // minAccelerationRange
                        140);                       // maxAccelerationRange
            case TricepsDips:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Y,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        -130,                       // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        100,                        // minRepetitionDuration
                        390,                        // maxRepetitionDuration
                        20,                         // minAccelerationRange
                        100);                       // maxAccelerationRange
            // Uses filterFrequency 2 with one crossing per count, like RunningInPlace. Cutoff -88
            // goes out as 0xFFA8.
            case MountainClimbers:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Z,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        2,                          // filterFrequency
                        -88,                        // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        30,                         // minRepetitionDuration
                        150,                        // maxRepetitionDuration
                        55,                         // minAccelerationRange
                        170);                       // maxAccelerationRange
            // BoxSquat, WallPushUps and PlieSquats share axis Z, filter 1 and cutoff -20 (0xFFEC).
            // Only their duration and acceleration limits tell them apart under equals.
            case BoxSquat:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Z,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        -20,                        // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        135,                        // minRepetitionDuration
                        300,                        // maxRepetitionDuration
                        20,                         // minAccelerationRange
                        150);                       // maxAccelerationRange
            case WallPushUps:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Z,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        -20,                        // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        80,                         // minRepetitionDuration
                        380,                        // maxRepetitionDuration
                        20,                         // minAccelerationRange
                        100);                       // maxAccelerationRange
            case BentLegRaises:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Y,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        -140,                       // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        150,                        // minRepetitionDuration
                        400,                        // maxRepetitionDuration
                        30,                         // minAccelerationRange
                        85);                        // maxAccelerationRange
            case PlieSquats:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Z,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        -20,                        // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        160,                        // minRepetitionDuration
                        400,                        // maxRepetitionDuration
                        35,                         // minAccelerationRange
                        130);                       // maxAccelerationRange
            // Identical to PushUps except for maxAccelerationRange, 110 instead of 90, so that
            // field alone separates the two under equals.
            case DiamondPushUps:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Z,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        -125,                       // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        75,                         // minRepetitionDuration
                        300,                        // maxRepetitionDuration
                        15,                         // minAccelerationRange
                        110);                       // maxAccelerationRange
            // Counts on the X axis with the smallest cutoff magnitude, -5 (0xFFFB), and the lowest
            // acceleration range, 10 to 50.
            case BearCrawls:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_X,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        -5,                         // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        30,                         // minRepetitionDuration
                        200,                        // maxRepetitionDuration
                        10,                         // minAccelerationRange
                        50);                        // maxAccelerationRange
            // Pairs a short duration window, 35 to 60, with a wide acceleration range, 75 to 300;
            // 300 is the 16-bit value 0x012C.
            case Skipping:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Y,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        -150,                       // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        35,                         // minRepetitionDuration
                        60,                         // maxRepetitionDuration
                        75,                         // minAccelerationRange
                        300);                       // maxAccelerationRange
            // maxRepetitionDuration 550 (0x0226) is the largest duration limit among the presets.
            case OneLegDeadLifts:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Y,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        -75,                        // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        180,                        // minRepetitionDuration
                        550,                        // maxRepetitionDuration
                        70,                         // minAccelerationRange
                        220);                       // maxAccelerationRange
            case WidePushUps:
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Z,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_REPETITIVE_MOTION, // repetitive motion
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_NONE,
                        1,                          // filterFrequency
                        -125,                       // cutoff
                        1,                          // crossingsPerCount
                        false,                      // asymmetric
                        75,                         // minRepetitionDuration
                        400,                        // maxRepetitionDuration
                        20,                         // minAccelerationRange
                        220);                       // maxAccelerationRange

            // STATIC EXERCISES

            case Plank:
                // Position presets set all three axis bits (0x07), type POSITION, and zero for
                // every counting field. getData emits flags 0x80 | 0x01 = 0x81 and FACE_DOWN as
                // orientation byte 0x20.
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_X |
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Y |
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Z,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_POSITION, // position exercise
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_FACE_DOWN,
                        0,                          // filterFrequency
                        0,                          // cutoff
                        0,                          // crossingsPerCount
                        false,                      // asymmetric
                        0,                          // minRepetitionDuration
                        0,                          // maxRepetitionDuration
                        0,                          // minAccelerationRange
                        0);                         // maxAccelerationRange
            case SidePlank:
                // Accepts either right-electrode orientation, so the orientation byte is 0x0C.
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_X |
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Y |
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Z,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_POSITION, // position exercise
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_RIGHT_ELECTRODE_UP |
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_RIGHT_ELECTRODE_DOWN,
                        0,                          // filterFrequency
                        0,                          // cutoff
                        0,                          // crossingsPerCount
                        false,                      // asymmetric
                        0,                          // minRepetitionDuration
                        0,                          // maxRepetitionDuration
                        0,                          // minAccelerationRange
                        0);                         // maxAccelerationRange
            case WallSit:
                // Uses TOP_UP, giving orientation byte 0x01.
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_X |
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Y |
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Z,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_POSITION, // position exercise
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_TOP_UP,
                        0,                          // filterFrequency
                        0,                          // cutoff
                        0,                          // crossingsPerCount
                        false,                      // asymmetric
                        0,                          // minRepetitionDuration
                        0,                          // maxRepetitionDuration
                        0,                          // minAccelerationRange
                        0);                         // maxAccelerationRange
            case BirdDog:
                // Matches Plank in every field but the tag, so the two presets are equal under
                // equals and share a hash.
                return new CalibrationDataXCount(
                        exerciseType.name(),
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_X |
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Y |
                        WFXCountingAxis_t.WF_X_COUNTING_AXIS_Z,           // axis
                        WFXCountingExerciseType_t.WF_X_COUNTING_EXERCISE_TYPE_POSITION, // position exercise
                        WFXCountingSensorOrientation_t.WF_X_COUNTING_SENSOR_ORIENTATION_FACE_DOWN,
                        0,                          // filterFrequency
                        0,                          // cutoff
                        0,                          // crossingsPerCount
                        false,                      // asymmetric
                        0,                          // minRepetitionDuration
                        0,                          // maxRepetitionDuration
                        0,                          // minAccelerationRange
                        0);                         // maxAccelerationRange
        }

        // Reached only by an enum constant with no case above; the message is that constant's
        // name.
        throw new AssertionError(exerciseType.name());
    }

    @Override
    public int hashCode() {
        // Combines every field except tag, matching equals. 1231 and 1237 are the values
        // Boolean.hashCode uses for true and false.
        final int prime = 31;
        int result = 1;
        result = prime * result + (asymmetric ? 1231 : 1237);
        result = prime * result + axis;
        result = prime * result + crossingsPerCount;
        result = prime * result + cutoff;
        result = prime * result + exerciseType;
        result = prime * result + filterFrequency;
        result = prime * result + formatRevision;
        result = prime * result + maxAccelerationRange;
        result = prime * result + maxRepetitionDuration;
        result = prime * result + minAccelerationRange;
        result = prime * result + minRepetitionDuration;
        result = prime * result + sensorOrientation;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // CalibrationDataXCount.
        if (getClass() != obj.getClass())
            return false;
        CalibrationDataXCount other = (CalibrationDataXCount) obj;
        if (asymmetric != other.asymmetric)
            return false;
        if (axis != other.axis)
            return false;
        if (crossingsPerCount != other.crossingsPerCount)
            return false;
        if (cutoff != other.cutoff)
            return false;
        if (exerciseType != other.exerciseType)
            return false;
        if (filterFrequency != other.filterFrequency)
            return false;
        if (formatRevision != other.formatRevision)
            return false;
        if (maxAccelerationRange != other.maxAccelerationRange)
            return false;
        if (maxRepetitionDuration != other.maxRepetitionDuration)
            return false;
        if (minAccelerationRange != other.minAccelerationRange)
            return false;
        if (minRepetitionDuration != other.minRepetitionDuration)
            return false;
        if (sensorOrientation != other.sensorOrientation)
            return false;
        return true;
    }


}
