/*
 * Wraps a native fit calculator held as a raw long handle. Every Java call forwards to a static
 * JNI function that takes that handle first. A caller builds it with createWrapper or
 * createWrapperV2, or wraps an existing handle. It then sets inputs keyed by the input-type
 * constants, or through the guru, retul and trek setters, runs calculate, and reads doubles keyed
 * by the output-type constants. The nested classes hold only int constants and IntDef annotations,
 * and the Java side does no arithmetic of its own. Whether destroy releases the handle depends on
 * the ownership flag set by the factory that built the wrapper.
 */
package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

import androidx.annotation.IntDef;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxKickrBikeDimensionsCalculator implements CruxJniObject {
    /**
     * True when this wrapper is responsible for releasing the native object; only then does
     * destroy pass the handle to the native destroy.
     */
    private boolean instance_is_owned;
    /**
     * Raw native handle. It becomes 0 once an owned wrapper is destroyed, and every instance
     * method forwards it unchanged, including that 0.
     */
    private long    instance;

    /**
     * Codes 0 to 5 for the source of a fit change. No method in this class takes or returns them;
     * they serve callers as constants checked by the IntDef below.
     */
    public static class CruxKickrBikeFitProfileEventType {
        public static final int FIT_FROM_BIKE_PHOTO   = 0x0;

        public static final int FIT_FIT_FROM_BODY     = 0x1;

        public static final int FIT_FIT_FROM_BIKE_GURU = 0x2;

        public static final int FIT_FIT_FROM_BIKE_RETUL = 0x3;

        public static final int FIT_FIT_FROM_BIKE_TREK = 0x4;

        public static final int FIT_MANUAL_VALUE_CHANGE  = 0x5;

        /**
         * SOURCE retention means the annotation exists only for lint and compile-time checks, and
         * any int still passes through at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({FIT_FROM_BIKE_PHOTO, FIT_FIT_FROM_BODY, FIT_FIT_FROM_BIKE_GURU, FIT_FIT_FROM_BIKE_RETUL, FIT_FIT_FROM_BIKE_TREK, FIT_MANUAL_VALUE_CHANGE})
        public @interface CruxKickrBikeFitProfileEventTypeEnum {}
    }

    /**
     * Keys for getOutputValue. Value 0x9 is not defined, so the numbers jump from STACK_ERROR_MM
     * (0x8) to RESULT_CODE (0xA). A new key must carry the number the native get_output_value
     * expects rather than simply continue from the last one.
     */
    public static class CruxKickrBikeDimensionsCalculatorOutputType {
        public static final int SETBACK_MM  = 0x0;

        public static final int SEAT_POST_MM   = 0x1;

        public static final int REACH_MM       = 0x2;

        public static final int STACK_MM       = 0x3;

        public static final int FRAME          = 0x4;

        public static final int SETBACK_ERROR_MM    = 0x5;

        public static final int SEAT_POST_ERROR_MM  = 0x6;

        public static final int REACH_ERROR_MM      = 0x7;

        public static final int STACK_ERROR_MM      = 0x8;

        /**
         * This key comes back as a double through getOutputValue, whereas calculate and
         * getResultType return result codes as ints.
         */
        public static final int RESULT_CODE         = 0xA;

        public static final int TOP_TUBE_OFFSET_DEG = 0xB;

        public static final int CRANK_LENGTH_MM     = 0xC;

        public static final int TOP_TUBE_OFFSET_DELTA_DEG   = 0xD;


        @Retention(RetentionPolicy.SOURCE)
        @IntDef({SETBACK_MM, SEAT_POST_MM, REACH_MM, STACK_MM, FRAME, SETBACK_ERROR_MM, SEAT_POST_ERROR_MM, REACH_ERROR_MM, STACK_ERROR_MM, RESULT_CODE, TOP_TUBE_OFFSET_DEG, CRANK_LENGTH_MM, TOP_TUBE_OFFSET_DELTA_DEG})
        public @interface CruxKickrBikeDimensionsCalculatorOutputTypeEnum {}
    }

    /**
     * Calculated output result type
     */
    public static class CruxKickrBikeDimensionsCalculatorResultType {
        /**
         * 0 is success, 0x01 through 0x17 each name a rejected input or limit, and 0xFF is the
         * catch-all.
         */
        public static final int SUCCESS                    = 0x00;

        public static final int COORDINATES_NOT_REACHABLE  = 0x01;

        public static final int INVALID_INPUT              = 0x02;

        public static final int INVALID_SEAT_X             = 0x03;

        public static final int INVALID_SEAT_Y             = 0x04;

        public static final int INVALID_HANDLEBAR_X        = 0x05;

        public static final int INVALID_HANDLEBAR_Y        = 0x06;

        public static final int INVALID_STACK_HEIGHT       = 0x07;

        public static final int INVALID_FRAME_HEIGHT       = 0x08;

        public static final int INVALID_SEAT_RETRACTED_X   = 0x09;

        public static final int INVALID_SEAT_RETRACTED_Y   = 0x0A;

        public static final int INVALID_HANDLEBAR_RETRACTED_X = 0x0B;

        public static final int INVALID_HANDLEBAR_RETRACTED_Y = 0x0C;

        public static final int INVALID_MAST_ANGLE         = 0x0D;

        public static final int INVALID_SEAT_POST_ANGLE    = 0x0E;

        public static final int INVALID_TOP_TUBE_ANGLE     = 0x0F;

        public static final int INVALID_HEADSET_ANGLE      = 0x10;

        public static final int INVALID_FRAME_LIMIT        = 0x11;

        public static final int INVALID_SETBACK_LIMIT      = 0x12;

        public static final int INVALID_SEAT_POST_LIMIT    = 0x13;

        public static final int INVALID_REACH_LIMIT        = 0x14;

        public static final int INVALID_STACK_LIMIT        = 0x15;

        public static final int INVALID_USER_HEIGHT_CM      = 0x16;

        public static final int INVALID_USER_INSEAM_LENGTH_CM  = 0x17;

        public static final int UNKNOWN                    = 0xFF;

        /**
         * Delegates to result_type_get_debug_string and uses the literal "NULL" only if that
         * returns null.
         */
        public static String toString(@CruxKickrBikeDimensionsCalculatorResultTypeEnum int type) {
            String string = result_type_get_debug_string(type);
            if (string == null) {
                return "NULL";
            }
            return string;
        }

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({SUCCESS, COORDINATES_NOT_REACHABLE, INVALID_INPUT, INVALID_SEAT_X, INVALID_SEAT_Y,
                INVALID_HANDLEBAR_X, INVALID_HANDLEBAR_Y, INVALID_STACK_HEIGHT,INVALID_FRAME_HEIGHT, INVALID_SEAT_RETRACTED_X, INVALID_SEAT_RETRACTED_Y,
                INVALID_HANDLEBAR_RETRACTED_X, INVALID_HANDLEBAR_RETRACTED_Y, INVALID_MAST_ANGLE, INVALID_SEAT_POST_ANGLE, INVALID_TOP_TUBE_ANGLE,
                INVALID_HEADSET_ANGLE, INVALID_FRAME_LIMIT, INVALID_SETBACK_LIMIT,INVALID_SEAT_POST_LIMIT, INVALID_REACH_LIMIT, INVALID_STACK_LIMIT, INVALID_USER_HEIGHT_CM, INVALID_USER_INSEAM_LENGTH_CM, UNKNOWN})
        public @interface CruxKickrBikeDimensionsCalculatorResultTypeEnum {}
    }

    /**
     * Chosen once at construction through createWrapper or createWrapperV2, and no wrapper method
     * changes it afterwards. USER_POSITION also exists as an input key.
     */
    public static class CruxKickrBikeDimensionsCalculatorUserPosition {
        public static final int RACE       = 0x00;

        public static final int ENDURANCE  = 0x01;

        public static final int RELAXED    = 0x02;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({RACE, ENDURANCE, RELAXED})
        public @interface CruxKickrBikeDimensionsCalculatorUserPositionEnum {}
    }

    /**
     * Keys for setInputValue and setInputValueV2. Codes 0x04 and 0x1A are absent, so each constant
     * carries an explicit number that the native side reads directly. Renumbering one would change
     * which native field it sets.
     */
    public static class CruxKickrBikeDimensionsCalculatorInputType {
        public static final int SEAT_X_MM                      = 0x00;

        public static final int SEAT_Y_MM                      = 0x01;

        public static final int HANDLEBAR_X_MM                 = 0x02;

        public static final int HANDLEBAR_Y_MM                 = 0x03;

        public static final int USE_FIXED_FRAME_SETTING        = 0x05;

        public static final int FIXED_FRAME_SETTING            = 0x06;

        public static final int SEAT_RETRACTED_X_MM            = 0x07;

        public static final int SEAT_RETRACTED_Y_MM            = 0x08;

        public static final int HANDLEBAR_RETRACTED_X_MM       = 0x09;

        public static final int HANDLEBAR_RETRACTED_Y_MM       = 0x0A;

        public static final int SETBACK_MIN_MM                 = 0x0B;

        public static final int SETBACK_MAX_MM                 = 0x0C;

        public static final int SEAT_POST_MIN_MM               = 0x0D;

        public static final int SEAT_POST_MAX_MM               = 0x0E;

        public static final int REACH_MIN_MM                   = 0x0F;

        public static final int REACH_MAX_MM                   = 0x10;

        public static final int STACK_MIN_MM                   = 0x11;

        public static final int STACK_MAX_MM                   = 0x12;

        public static final int FRAME_MIN                      = 0x13;

        public static final int FRAME_MAX                      = 0x14;

        public static final int FRAME_INCREMENT_MM             = 0x15;

        public static final int MAST_ANGLE_DEG                 = 0x16;

        public static final int SEAT_POST_ANGLE_DEG            = 0x17;

        public static final int TOP_TUBE_ANGLE_DEG             = 0x18;

        public static final int HEADSET_ANGLE_DEG              = 0x19;

        public static final int USE_FIXED_TOP_TUBE_OFFSET      = 0x1B;

        public static final int TOP_TUBE_OFFSET_DEFAULT_DEG    = 0x1C;

        public static final int TOP_TUBE_OFFSET_MIN_DEG        = 0x1D;

        public static final int TOP_TUBE_OFFSET_MAX_DEG        = 0x1E;

        public static final int SLIDER_MARGIN_MM               = 0x1F;

        public static final int USER_HEIGHT_CM                 = 0x20;

        public static final int USER_INSEAM_LENGTH_CM          = 0x21;

        public static final int USER_POSITION                  = 0x22;

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({SEAT_X_MM, SEAT_Y_MM, HANDLEBAR_X_MM, HANDLEBAR_Y_MM, USE_FIXED_FRAME_SETTING, FIXED_FRAME_SETTING, SEAT_RETRACTED_X_MM, SEAT_RETRACTED_Y_MM, HANDLEBAR_RETRACTED_X_MM,
                 HANDLEBAR_RETRACTED_Y_MM, SETBACK_MIN_MM, SETBACK_MAX_MM, SEAT_POST_MIN_MM, SEAT_POST_MAX_MM, REACH_MIN_MM, REACH_MAX_MM, STACK_MIN_MM, STACK_MAX_MM,
                 FRAME_MIN, FRAME_MAX, FRAME_INCREMENT_MM, MAST_ANGLE_DEG, SEAT_POST_ANGLE_DEG, TOP_TUBE_ANGLE_DEG, HEADSET_ANGLE_DEG, USE_FIXED_TOP_TUBE_OFFSET, TOP_TUBE_OFFSET_DEFAULT_DEG,
                 TOP_TUBE_OFFSET_MIN_DEG, TOP_TUBE_OFFSET_MAX_DEG, SLIDER_MARGIN_MM, USER_HEIGHT_CM, USER_INSEAM_LENGTH_CM, USER_POSITION})

        public @interface CruxKickrBikeDimensionsCalculatorInputTypeEnum {}
    }

    /**
     * Hands out the raw handle while this wrapper keeps ownership. After an owned wrapper's
     * destroy, it returns 0.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    /**
     * Takes over a handle the caller already created, so destroy and finalize will release it.
     * Wrapping the same handle as owned twice would release it twice.
     */
    public static CruxKickrBikeDimensionsCalculator createWrapperFromOwnedInstance(long _instance) {
        CruxKickrBikeDimensionsCalculator wrapper = new CruxKickrBikeDimensionsCalculator();
        wrapper.instance = _instance;
        wrapper.instance_is_owned  = true;
        return wrapper;
    }

    /**
     * Wraps a handle that something else keeps alive. Here destroy does nothing and instance is
     * never reset to 0.
     */
    public static CruxKickrBikeDimensionsCalculator createWrapperFromBorrowedInstance(long _instance) {
        CruxKickrBikeDimensionsCalculator wrapper = new CruxKickrBikeDimensionsCalculator();
        wrapper.instance = _instance;
        wrapper.instance_is_owned  = false;
        return wrapper;
    }

    /**
     * Private, so wrappers come only from the static factories, which set both fields.
     */
    private CruxKickrBikeDimensionsCalculator() {}

    /**
     * Allocates a fresh native calculator for the given posture through create, and the wrapper
     * owns it.
     */
    public static CruxKickrBikeDimensionsCalculator createWrapper(@CruxKickrBikeDimensionsCalculatorUserPosition.CruxKickrBikeDimensionsCalculatorUserPositionEnum
                                                                          int user_position_in) {
        CruxKickrBikeDimensionsCalculator wrapper = new CruxKickrBikeDimensionsCalculator();
        wrapper.instance = create(user_position_in);

        wrapper.instance_is_owned  = true;
        return wrapper;
    }

    /**
     * Same as createWrapper, but also passes the crank length to create_v2.
     */
    public static CruxKickrBikeDimensionsCalculator createWrapperV2(@CruxKickrBikeDimensionsCalculatorUserPosition.CruxKickrBikeDimensionsCalculatorUserPositionEnum
                                                                            int user_position_in,
                                                                    int crank_length_mm) {
        CruxKickrBikeDimensionsCalculator wrapper = new CruxKickrBikeDimensionsCalculator();
        wrapper.instance = create_v2(user_position_in, crank_length_mm);

        wrapper.instance_is_owned  = true;
        return wrapper;
    }


    /**
     * Releases only when the handle is both owned and nonzero. Resetting instance to 0 turns a
     * second call, or the later finalize, into a no-op instead of a double release.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Runs destroy when the garbage collector finalizes the wrapper, so an owned handle the caller
     * never destroyed still gets released. When that happens is up to the collector.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Passes the handle to native calculate and returns the int code it gives back, annotated as
     * one of the result-type constants.
     */
    public @CruxKickrBikeDimensionsCalculatorResultType.CruxKickrBikeDimensionsCalculatorResultTypeEnum
    int calculate() {
        return calculate(instance);
    }

    /**
     * Returns a raw handle, not a wrapper. Whether anything later frees it depends on whether the
     * caller wraps it with the owned or the borrowed factory.
     */
    public long cloneDimensions() {
        return clone_dimensions(instance);
    }

    /**
     * Each input-coordinate getter reads one value back from the native object as a double.
     */
    public double getInputHandlebarXMm() {
        return get_input_handlebar_x_mm(instance);
    }

    public double getInputHandlebarYMm() {
        return get_input_handlebar_y_mm(instance);
    }

    public double getInputSeatXMm() {
        return get_input_seat_x_mm(instance);
    }

    public double getInputSeatYMm() {
        return get_input_seat_y_mm(instance);
    }

    /**
     * The key goes straight to native get_output_value, so nothing on the Java side stops an int
     * outside the output-type set.
     */
    public double getOutputValue(@CruxKickrBikeDimensionsCalculatorOutputType.CruxKickrBikeDimensionsCalculatorOutputTypeEnum
                                         int type) {
        return get_output_value(instance, type);
    }

    public @CruxKickrBikeDimensionsCalculatorResultType.CruxKickrBikeDimensionsCalculatorResultTypeEnum
    int getResultType() {
        return get_result_type(instance);
    }

    /**
     * Decodes the native byte array as UTF-8. A null array yields an empty string, and any
     * exception is printed and also yields an empty string, so the method never returns null.
     */
    static public String result_type_get_debug_string(@CruxKickrBikeDimensionsCalculatorResultType.CruxKickrBikeDimensionsCalculatorResultTypeEnum
                                                              int result_type_in) {
        try {
            byte[] bytes = result_type_get_debug_string_as_bytes(result_type_in);
            if (bytes==null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends four values in one native call in the order x, y, setback, stack. setRetulInputValues
     * and setTrekInputValues use the same order for their own sources.
     */
    public void setGuruInputValues(double guru_x_in,
                                   double guru_y_in,
                                   double guru_setback_in,
                                   double guru_stack_in) {
        set_guru_input_values(instance, guru_x_in, guru_y_in, guru_setback_in, guru_stack_in);
    }

    /**
     * Stores one input by key as a double, so flag-like keys such as USE_FIXED_FRAME_SETTING and
     * the USER_POSITION code are sent as doubles too.
     */
    public void setInputValue(@CruxKickrBikeDimensionsCalculatorInputType.CruxKickrBikeDimensionsCalculatorInputTypeEnum
                                      int type,
                              double value) {
        set_input_value(instance, type, value);
    }

    /**
     * Same key set and signature as setInputValue, but routed to set_input_value_v2. The Java side
     * does not choose between the two.
     */
    public void setInputValueV2(@CruxKickrBikeDimensionsCalculatorInputType.CruxKickrBikeDimensionsCalculatorInputTypeEnum
                                        int type,
                                double value_a) {
        set_input_value_v2(instance, type, value_a);
    }

    public void setRetulInputValues(double retul_x_in,
                                    double retul_y_in,
                                    double retul_setback_in,
                                    double retul_stack_in) {
        set_retul_input_values(instance, retul_x_in, retul_y_in, retul_setback_in, retul_stack_in);
    }

    public void setTrekInputValues(double trek_x_in,
                                   double trek_y_in,
                                   double trek_setback_in,
                                   double trek_stack_in) {
        set_trek_input_values(instance, trek_x_in, trek_y_in, trek_setback_in, trek_stack_in);
    }



    // JNI calls
    public static native long   create(int user_position_in);
    /**
     * Takes a crank length in addition to the posture; createWrapperV2 uses it.
     */
    public static native long   create_v2(int user_position_in, int crank_length_mm_in);
    /**
     * Unguarded native release. The instance method destroy adds the ownership and zero checks
     * around it.
     */
    public static native void   destroy(long instance);

    public static native int    calculate(long instance);
    public static native long   clone_dimensions(long instance);
    /**
     * Needs no instance handle: these take the key and posture directly, plus the crank length for
     * the v2 form.
     */
    public static native double get_default_input_value(int type, int user_position);
    public static native double get_default_input_value_v2(int type, int user_position, int crank_length_mm);
    public static native double get_input_handlebar_x_mm(long instance);
    public static native double get_input_handlebar_y_mm(long instance);
    public static native double get_input_seat_x_mm(long instance);
    public static native double get_input_seat_y_mm(long instance);
    public static native double get_output_value(long instance, int type);
    public static native int    get_result_type(long instance);
    /**
     * Returns raw bytes rather than a String. result_type_get_debug_string does the UTF-8 decoding
     * and the null handling.
     */
    public static native byte[] result_type_get_debug_string_as_bytes(int result_type);
    public static native void   set_guru_input_values(long instance,
                                               double guru_x_in,
                                               double guru_y_in,
                                               double guru_setback_in,
                                               double guru_stack_in);
    public static native void   set_input_value(long instance, int type, double value);
    public static native void   set_input_value_v2(long instance, int type, double value_a);
    public static native void   set_retul_input_values(long instance,
                                                double x_in,
                                                double y_in,
                                                double setback_in,
                                                double stack_in);
    public static native void   set_trek_input_values(long instance,
                                               double x_in,
                                               double y_in,
                                               double setback_in,
                                               double stack_in);
}
