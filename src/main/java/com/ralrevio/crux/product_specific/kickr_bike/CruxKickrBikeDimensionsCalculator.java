/*
 * Wraps a native bike-fit solver. Inputs are written by integer code through setInputValue,
 * calculate runs the solver, and results are read back by output code, by result type or as a
 * CruxKickrBikeDimensions object. Each instance owns one native object, created in a constructor
 * and released through onDestroyCppObj, and every call reaches it through mCppObj. The static
 * helpers turn photo points, coordinates from other fit sources, polar arm data or body
 * measurements into solver inputs. All the coordinate paths end in getKickrBikeDimensions, which
 * builds the calculator, solves and logs a failed result without throwing. The nested classes hold
 * the integer codes these calls exchange with native code.
 */
package com.ralrevio.crux.product_specific.kickr_bike;

import android.graphics.PointF;

import androidx.annotation.IntDef;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxKickrBikeDimensionsCalculator extends CruxObject {
    private static final String TAG = "CruxKickrBikeDimensionsCalculator";

    /**
     * Creates the native object without a firmware version; convertBodyDimensions uses this form
     * when its firmwareVersion is null.
     */
    public CruxKickrBikeDimensionsCalculator() {
        initCppObj(create_cpp_obj());
    }

    /**
     * Creates the native object for a given firmware version; every coordinate conversion below
     * builds its calculator this way.
     */
    public CruxKickrBikeDimensionsCalculator(int firmwareVersion) {
        initCppObj(create_cpp_obj_v2(firmwareVersion));
    }

    /**
     * Runs the native solver over the inputs set so far, so setInputValue calls must come first.
     * The int comes straight from native code, while the static helpers read the outcome from the
     * RESULT_CODE output instead.
     */
    public int calculate() {
        return calculate(mCppObj);
    }

    public CruxKickrBikeDimensions getDimensions() {
        // A zero handle means native code has no dimensions to give, and this maps it to null, so
        // callers must check before use.
        long cObj = get_dimensions(mCppObj);
        return cObj != 0 ? new CruxKickrBikeDimensions(cObj) : null;
    }

    /* See CruxKickrBikeDimensionsCalculatorInputType */

    public double getInputSeatMM(boolean x) {
        // The flag picks the axis: true reads the seat X input, false the seat Y input.
        return x ? get_input_seat_x_mm(mCppObj) : get_input_seat_y_mm(mCppObj);
    }

    public double getInputHandlebarMM(boolean x) {
        // Same axis choice as getInputSeatMM, applied to the handlebar point.
        return x ? get_input_handlebar_x_mm(mCppObj) : get_input_handlebar_y_mm(mCppObj);
    }

    /**
     * Takes a CruxKickrBikeDimensionsCalculatorOutputType code. Every output comes back as a
     * double, including the result code, which callers cast to int.
     */
    public double getOutputValue(int outputType) {
        return get_output_value(mCppObj, outputType);
    }

    public int getResultType() {
        return get_result_type(mCppObj);
    }

    /**
     * Takes a CruxKickrBikeDimensionsCalculatorInputType code; the value is only read when
     * calculate runs.
     */
    public void setInputValue(int inputType, double val) {
        set_input_value(mCppObj, inputType, val);
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        // Releases the native object whose handle the base class passes in.
        destroy_cpp_obj(cppObj);
    }

    private native int calculate(long cppObj);

    private native long create_cpp_obj();

    private native long create_cpp_obj_v2(int firmwareVersion);

    private native void destroy_cpp_obj(long cppObj);

    private native long get_dimensions(long cppObj);

    private native double get_input_seat_x_mm(long cppObj);

    private native double get_input_seat_y_mm(long cppObj);

    private native double get_input_handlebar_x_mm(long cppObj);

    private native double get_input_handlebar_y_mm(long cppObj);

    private native double get_output_value(long cppObj, int outputType);

    private native int get_result_type(long cppObj);

    private native void set_input_value(long cppObj, int inputType, double val);

    /**
     * Codes naming how a fit profile was set: from a photo, from body measurements, from one of
     * three fit sources or by a manual edit. The IntDef only checks arguments at compile time, and
     * nothing in this class reads these values.
     */
    public static class CruxKickrBikeFitProfileEventType {
        public static final int FIT_FROM_BIKE_PHOTO = 0;
        public static final int FIT_FROM_BODY = 1;
        public static final int FIT_FROM_BIKE_GURU = 2;
        public static final int FIT_FROM_BIKE_RETUL = 3;
        public static final int FIT_FROM_BIKE_TREK = 4;
        public static final int MANUAL_VALUE_CHANGE= 5;
        @IntDef({
                FIT_FROM_BIKE_PHOTO,
                FIT_FROM_BODY,
                FIT_FROM_BIKE_GURU,
                FIT_FROM_BIKE_RETUL,
                FIT_FROM_BIKE_TREK,
                MANUAL_VALUE_CHANGE
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxKickrBikeFitProfileEventTypeEnum {}
    }

    /**
     * Codes passed as inputType to setInputValue. The numbering skips 4 and 26, so a loop over 0
     * to 34 would produce values outside this set. The helpers below set only the four seat and
     * handlebar codes and the three user codes.
     */
    public static class CruxKickrBikeDimensionsCalculatorInputType {
        public static final int SEAT_X_MM = 0;
        public static final int SEAT_Y_MM = 1;
        public static final int HANDLEBAR_X_MM = 2;
        public static final int HANDLEBAR_Y_MM = 3;

        public static final int USE_FIXED_FRAME_SETTING = 5;
        public static final int FIXED_FRAME_SETTING = 6;

        public static final int SEAT_RETRACTED_X_MM = 7;
        public static final int SEAT_RETRACTED_Y_MM = 8;

        public static final int HANDLEBAR_RETRACTED_X_MM = 9;
        public static final int HANDLEBAR_RETRACTED_Y_MM = 10;

        public static final int SETBACK_MIN_MM = 11;
        public static final int SETBACK_MAX_MM = 12;

        public static final int SEAT_POST_MIN_MM = 13;
        public static final int SEAT_POST_MAX_MM = 14;

        public static final int REACH_MIN_MM = 15;
        public static final int REACH_MAX_MM = 16;

        public static final int STACK_MIN_MM = 17;
        public static final int STACK_MAX_MM = 18;

        public static final int FRAME_MIN = 19;
        public static final int FRAME_MAX = 20;
        public static final int FRAME_INCREMENT_MM = 21;

        public static final int MAST_ANGLE_DEG = 22;
        public static final int SEAT_POST_ANGLE_DEG = 23;
        public static final int TOP_TUBE_ANGLE_DEG = 24;
        public static final int HEADSET_ANGLE_DEG = 25;
        public static final int USE_FIXED_TOP_TUBE_OFFSET = 27;

        public static final int TOP_TUBE_OFFSET_DEFAULT_DEG = 28;
        public static final int TOP_TUBE_OFFSET_MIN_DEG = 29;
        public static final int TOP_TUBE_OFFSET_MAX_DEG = 30;
        public static final int SLIDER_MARGIN_MM = 31;

        public static final int USER_HEIGHT_CM = 32;
        public static final int USER_INSEAM_LENGTH_CM = 33;
        public static final int USER_POSITION = 34;

        @IntDef({
                SEAT_X_MM,
                SEAT_Y_MM,
                HANDLEBAR_X_MM,
                HANDLEBAR_Y_MM,
                USE_FIXED_FRAME_SETTING,
                FIXED_FRAME_SETTING,
                SEAT_RETRACTED_X_MM,
                SEAT_RETRACTED_Y_MM,
                HANDLEBAR_RETRACTED_X_MM,
                HANDLEBAR_RETRACTED_Y_MM,
                SETBACK_MIN_MM,
                SETBACK_MAX_MM,
                SEAT_POST_MIN_MM,
                SEAT_POST_MAX_MM,
                REACH_MIN_MM,
                REACH_MAX_MM,
                STACK_MIN_MM,
                STACK_MAX_MM,
                FRAME_MIN,
                FRAME_MAX,
                FRAME_INCREMENT_MM,
                MAST_ANGLE_DEG,
                SEAT_POST_ANGLE_DEG,
                TOP_TUBE_ANGLE_DEG,
                HEADSET_ANGLE_DEG,
                USE_FIXED_TOP_TUBE_OFFSET,
                TOP_TUBE_OFFSET_DEFAULT_DEG,
                TOP_TUBE_OFFSET_MIN_DEG,
                TOP_TUBE_OFFSET_MAX_DEG,
                SLIDER_MARGIN_MM,
                USER_HEIGHT_CM,
                USER_INSEAM_LENGTH_CM,
                USER_POSITION
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxKickrBikeDimensionsCalculatorInputTypeEnum {}
    }

    /**
     * Codes passed to getOutputValue. The numbers do not follow declaration order (RESULT_CODE is
     * 10, TOP_TUBE_OFFSET_DEG is 11, CRANK_LENGTH_MM is 12) and 9 is absent, so the values
     * themselves are what native code receives.
     */
    public static class CruxKickrBikeDimensionsCalculatorOutputType {
        public static final int SETBACK_MM = 0; // original setBack calculated by bikeModeler (mm)
        public static final int SEAT_POST_MM = 1; // original seatPost calculated by bikeModeler (mm)
        public static final int REACH_MM = 2; // original reach calculated by bikeModeler (mm)
        public static final int STACK_MM = 3; // original stack calculated by bikeModeler (mm)

        public static final int FRAME = 4; // unit of adjust frame height

        public static final int SETBACK_ERROR_MM = 5;
        public static final int SEAT_POST_ERROR_MM = 6;
        public static final int REACH_ERROR_MM = 7;
        public static final int STACK_ERROR_MM = 8;

        public static final int CRANK_LENGTH_MM = 12;

        public static final int TOP_TUBE_OFFSET_DEG = 11;
        public static final int TOP_TUBE_OFFSET_DELTA_DEG = 13;

        public static final int RESULT_CODE = 10;

        @IntDef({
                SETBACK_MM,
                SEAT_POST_MM,
                REACH_MM,
                STACK_MM,
                FRAME,
                SETBACK_ERROR_MM,
                SEAT_POST_ERROR_MM,
                REACH_ERROR_MM,
                STACK_ERROR_MM,
                CRANK_LENGTH_MM,
                TOP_TUBE_OFFSET_DEG,
                TOP_TUBE_OFFSET_DELTA_DEG,
                RESULT_CODE,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxKickrBikeDimensionsCalculatorOutputTypeEnum {}
    }

    /**
     * Outcome codes the solver reports through the RESULT_CODE output: SUCCESS is 0, the specific
     * failures run from 1 to 21, and UNKNOWN is 255.
     */
    public static class CruxKickrBikeDimensionsCalculatorResultType {
        /**
         * Native lookup that turns a result code into text; the static helpers call it only to
         * build their error log lines.
         */
        public static native String toString(int cfgError);

        public static final int SUCCESS = 0;
        public static final int COORDINATES_NOT_REACHABLE = 1;
        public static final int INVALID_INPUT = 2;
        public static final int INVALID_SEAT_X = 3;
        public static final int INVALID_SEAT_Y = 4;
        public static final int INVALID_HANDLEBAR_X = 5;
        public static final int INVALID_HANDLEBAR_Y = 6;
        public static final int INVALID_STACK_HEIGHT = 7;
        public static final int INVALID_FRAME_HEIGHT = 8;
        public static final int INVALID_SEAT_RETRACTED_X = 9;
        public static final int INVALID_SEAT_RETRACTED_Y = 10;
        public static final int INVALID_HANDLEBAR_RETRACTED_X = 11;
        public static final int INVALID_HANDLEBAR_RETRACTED_Y = 12;
        public static final int INVALID_MAST_ANGLE = 13;
        public static final int INVALID_SEAT_POST_ANGLE = 14;
        public static final int INVALID_TOP_TUBE_ANGLE = 15;
        public static final int INVALID_HEADSET_ANGLE = 16;
        public static final int INVALID_FRAME_LIMIT = 17;
        public static final int INVALID_SETBACK_LIMIT = 18;
        public static final int INVALID_SEAT_POST_LIMIT = 19;
        public static final int INVALID_REACH_LIMIT = 20;
        public static final int INVALID_STACK_LIMIT = 21;

        public static final int UNKNOWN = 255;

        @IntDef({
                SUCCESS,
                COORDINATES_NOT_REACHABLE,
                INVALID_INPUT,
                INVALID_SEAT_X,
                INVALID_SEAT_Y,
                INVALID_HANDLEBAR_X,
                INVALID_HANDLEBAR_Y,
                INVALID_STACK_HEIGHT,
                INVALID_FRAME_HEIGHT,
                INVALID_SEAT_RETRACTED_X,
                INVALID_SEAT_RETRACTED_Y,
                INVALID_HANDLEBAR_RETRACTED_X,
                INVALID_HANDLEBAR_RETRACTED_Y,
                INVALID_MAST_ANGLE,
                INVALID_SEAT_POST_ANGLE,
                INVALID_TOP_TUBE_ANGLE,
                INVALID_HEADSET_ANGLE,
                INVALID_FRAME_LIMIT,
                INVALID_SETBACK_LIMIT,
                INVALID_SEAT_POST_LIMIT,
                INVALID_REACH_LIMIT,
                INVALID_STACK_LIMIT,
                UNKNOWN})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxKickrBikeDimensionsCalculatorResultTypeEnum {}
    }

    /**
     * Riding-style codes fed to the USER_POSITION input by convertBodyDimensions; the int goes
     * through setInputValue as a double, so RELAXED arrives as 2.0.
     */
    public static class CruxKickrBikeDimensionsCalculatorUserPosition {
        public static final int RACE = 0;
        public static final int ENDURANCE = 1;
        public static final int RELAXED = 2;
        @IntDef({
                RACE,
                ENDURANCE,
                RELAXED
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxKickrBikeDimensionsCalculatorUserPositionEnum {}
    }

    /**
     * Converts points picked on a photo into millimetre inputs. The arm's length in picture units,
     * set against the known armLenMM, gives a scale. Seat and handlebar are taken relative to
     * origin, mirrored into a fixed orientation, scaled, and the seat then gets fixed offsets.
     * Trace: arm (0,0) to (30,40) is 50 long, and armLenMM 500 gives factor 10. Origin (0,0), seat
     * (-10,-40) and handlebar (50,-30) flip in Y to seat (-10,40) and handlebar (50,30), so the
     * handlebar becomes (500,300) and the seat (-120,355).
     */
    public static CruxKickrBikeDimensionsCalculator convertBikeDimensions(int firmwareVersion,
                                                                          PointF origin,
                                                                          PointF armStart,
                                                                          PointF armEnd,
                                                                          PointF seat,
                                                                          PointF handlebar,
                                                                          double armLenMM) {
        // Euclidean length of the arm in picture units. If armStart equals armEnd this is 0, and
        // the double division below yields infinity or NaN rather than throwing.
        double myArmLen = Math.sqrt(Math.pow(
                (armEnd.x - armStart.x), 2) + Math.pow((armEnd.y - armStart.y), 2));

        // Scale from picture units to millimetres
        double factor = armLenMM / myArmLen;

        // Offsets from the origin are computed in float, as PointF stores them, and widened to
        // double only when scaled.
        float seatX = seat.x - origin.x;
        float seatY = seat.y - origin.y;
        float handlebarX = handlebar.x - origin.x;
        float handlebarY = handlebar.y - origin.y;

        // Mirrors horizontally so the handlebar ends up at a larger X than the seat, flipping both
        // points together so their spacing is kept; seatX 40 with handlebarX -60 becomes -40 and
        // 60.
        if(handlebarX < seatX){
            handlebarX *= -1;
            seatX *= -1;
        }

        // Mirrors vertically on the handlebar's sign alone so handlebarY is not negative, flipping
        // the seat with it; handlebarY -30 with seatY -40 becomes 30 and 40.
        if(handlebarY < 0){
            handlebarY *= -1;
            seatY *= -1;
        }

        // Fixed seat offsets: -20mm in X, -45mm in Y
        return getKickrBikeDimensions(firmwareVersion,
                factor * handlebarX,
                factor * handlebarY,
                seatX * factor + -20,
                factor * seatY + -45);
    }

    /**
     * Takes coordinates from this source already in millimetres. Only the seat X sign is flipped
     * and no seat offsets are added, so seatX 120 arrives as -120. The helper takes the handlebar
     * first, so the argument order changes here.
     */
    public static CruxKickrBikeDimensionsCalculator convertGURU(
            int firmwareVersion, double seatX, double seatY, double handlebarX, double handlebarY) {
        return getKickrBikeDimensions(
                firmwareVersion, handlebarX, handlebarY, seatX * -1.0, seatY);
    }

    /**
     * Same maths as convertGURU: the handlebar passes through unchanged and seat X is negated.
     */
    public static CruxKickrBikeDimensionsCalculator convertTrek(
            int firmwareVersion, double seatX, double seatY, double handlebarX, double handlebarY) {
        return getKickrBikeDimensions(
                firmwareVersion, handlebarX, handlebarY, seatX * -1.0, seatY);
    }

    /**
     * Rebuilds the seat point from polar data: armLen at offsetAngle degrees gives seat X as the
     * negated cosine part and seat Y as the sine part, each then shifted by the fixed offsets. For
     * armLen 100 at 60 degrees, X is -50 - 20 = -70 and Y is about 86.6 - 45 = 41.6. The
     * parameters list handlebarY before handlebarX, but the helper receives them in X, Y order.
     */
    public static CruxKickrBikeDimensionsCalculator convertRetul(
            int firmwareVersion, double armLen, double offsetAngle, double handlebarY, double handlebarX) {
        // Fixed seat offsets: -20mm in X, -45mm in Y

        return getKickrBikeDimensions(
                firmwareVersion,
                handlebarX,
                handlebarY,
                (Math.cos(Math.toRadians(offsetAngle)) * armLen) * -1.0 + -20,
                Math.sin(Math.toRadians(offsetAngle)) * armLen + -45);
    }

    /**
     * Shared last step of every coordinate conversion: it builds a calculator for the firmware
     * version, sets handlebar and seat X and Y, solves, and reads RESULT_CODE. A failed solve is
     * only logged, so the returned calculator may carry an error code, and callers should check
     * RESULT_CODE or getResultType before trusting its outputs.
     */
    public static CruxKickrBikeDimensionsCalculator getKickrBikeDimensions(int firmwareVersion,
                                                                           double handlebarX,
                                                                           double handlebarY,
                                                                           double seatX,
                                                                           double seatY) {
        // take input values and get the output of the rest converted into bike dimensions
        CruxKickrBikeDimensionsCalculator bikeModel = new CruxKickrBikeDimensionsCalculator(
                firmwareVersion);

        // All four inputs are set before calculate, which is where the solver reads them.
        bikeModel.setInputValue(CruxKickrBikeDimensionsCalculatorInputType.HANDLEBAR_X_MM, handlebarX);
        bikeModel.setInputValue(CruxKickrBikeDimensionsCalculatorInputType.HANDLEBAR_Y_MM, handlebarY);
        bikeModel.setInputValue(CruxKickrBikeDimensionsCalculatorInputType.SEAT_X_MM, seatX);
        bikeModel.setInputValue(CruxKickrBikeDimensionsCalculatorInputType.SEAT_Y_MM, seatY);

        bikeModel.calculate();

        // The result code travels as a double output and is cast back to an int code; 1.0 becomes
        // COORDINATES_NOT_REACHABLE.
        int result = (int) bikeModel.getOutputValue(CruxKickrBikeDimensionsCalculatorOutputType.RESULT_CODE);
        if (result != CruxKickrBikeDimensionsCalculatorResultType.SUCCESS) {
            // Logs the code's text together with all four inputs; the same calculator is still
            // returned below.
            Log.e(TAG, "getKickrBikeDimensions" +
                    " errorCodeStr=" + CruxKickrBikeDimensionsCalculatorResultType.toString(result) +
                    " handlebarX=" + handlebarX +
                    " handlebarY=" + handlebarY +
                    " saddleX=" + seatX +
                    " saddleY=" + seatY
            );
        }
        return bikeModel;
    }

    /**
     * Derives a fit from rider height, inseam and riding style instead of coordinates.
     * firmwareVersion is a boxed Integer so that null can select the constructor without a
     * version. As in getKickrBikeDimensions, a failed solve is logged and the calculator is
     * returned anyway.
     */
    public static CruxKickrBikeDimensionsCalculator convertBodyDimensions(Integer firmwareVersion,
                                                                          double userHeightCM,
                                                                          double userInseamLengthCM,
                                                                          @CruxKickrBikeDimensionsCalculatorUserPosition.CruxKickrBikeDimensionsCalculatorUserPositionEnum int userPosition) {
        // take input values and get the output of the rest converted into bike dimensions

        CruxKickrBikeDimensionsCalculator bikeModel;
        if(firmwareVersion != null){
            bikeModel = new CruxKickrBikeDimensionsCalculator(firmwareVersion);
        }else{
            bikeModel = new CruxKickrBikeDimensionsCalculator();
        }

        bikeModel.setInputValue(CruxKickrBikeDimensionsCalculatorInputType.USER_HEIGHT_CM, userHeightCM);
        bikeModel.setInputValue(CruxKickrBikeDimensionsCalculatorInputType.USER_INSEAM_LENGTH_CM, userInseamLengthCM);
        // userPosition is an int code widened to double, so ENDURANCE is sent as 1.0.
        bikeModel.setInputValue(CruxKickrBikeDimensionsCalculatorInputType.USER_POSITION, userPosition);

        bikeModel.calculate();

        // Reads the outcome the same way as getKickrBikeDimensions, from the RESULT_CODE output
        // cast to int.
        int result = (int) bikeModel.getOutputValue(CruxKickrBikeDimensionsCalculatorOutputType.RESULT_CODE);
        if (result != CruxKickrBikeDimensionsCalculatorResultType.SUCCESS) {
            Log.e(TAG, "convertBodyDimensions" +
                    " errorCodeStr=" + CruxKickrBikeDimensionsCalculatorResultType.toString(result) +
                    " heightCm=" + userHeightCM +
                    " inseamLengthCm=" + userInseamLengthCM +
                    " userPosition=" + userPosition
            );
        }

        return bikeModel;
    }

}
