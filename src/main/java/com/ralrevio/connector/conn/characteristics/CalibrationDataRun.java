/*
 * Holds a running calibration as the three coefficients of the quadratic a·x² + b·x + c and moves
 * it between three forms. Instances come from fitted curve parameters, from a device byte block
 * through fromData, or from JSON through deserialize, since the constructor is private. getData
 * builds the block that fromData reads back: one type code byte, then a, b and c in that order.
 * serialize writes the JSON that deserialize reads, with the coefficients under keys a, b and c.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityControl;
import com.ralrevio.connector.capabilities.ActivityType;
import com.ralrevio.connector.util.QuadraticCurveFitter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CalibrationDataRun implements ActivityControl.CalibrationData {

    private static final String TAG = "RunCalibrationData" ;

    /**
     * Type code written as the first byte of the data block; fromData rejects any block whose
     * first byte differs and returns null.
     */
    private static final int GROUND_CONTACT_TIME_CODE = 1 ;

    // ax2 + bx + c
    private final float curveA, curveB, curveC ;

    private CalibrationDataRun(float a, float b, float c) {
        curveA = a;
        curveB = b;
        curveC = c;
    }

    public float getA() {
        return curveA;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.RUNNING;
    }

    public float getB() {
        return curveB;
    }

    public float getC() {
        return curveC;
    }

    /**
     * @param part
     * @return null if not available.
     */
    @Override
    public byte[] getData(int part) {

        // Only part 0 exists for running calibration; any other part, and any write failure, ends
        // at the final return null.
        if (part == 0) {

            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                // write(int) keeps only the low 8 bits, so the code goes out as the single byte
                // 0x01 ahead of the three coefficients.
                stream.write(GROUND_CONTACT_TIME_CODE);
                stream.write(Encode.float4_LE(curveA));
                stream.write(Encode.float4_LE(curveB));
                stream.write(Encode.float4_LE(curveC));

                return stream.toByteArray();

            } catch (Exception e) {
                Log.e(TAG, "getData" , e.getMessage());
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "RunningCalibration [mA=" + curveA
                + ", mB=" + curveB
                + ", mC=" + curveC
                + "]";
    }

    // CREATOR /////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create a CalibrationData from a QuadraticCurveFitter.CurveParams.
     * @param curveParams
     * @return The CalibrationData.
     */
    public static CalibrationDataRun fromCurveParams(QuadraticCurveFitter.CurveParams curveParams) {
        // The fitter's doubles are narrowed to float here, so any precision beyond float is
        // dropped.
        return new CalibrationDataRun(
                (float) curveParams.getA(),
                (float) curveParams.getB(),
                (float) curveParams.getC());
    }

    /**
     * Create a CalibrationData from supplied byte data.
     * @param data
     * @return The CalibrationData, null on error (see logs for details).
     */
    static CalibrationDataRun fromData(byte[] data) {

        try {
            Decoder decoder = new Decoder(data);

            int code = decoder.uint8();

            // The code byte is checked before any float is read, so a block of another type is not
            // misread as coefficients.
            if (code == GROUND_CONTACT_TIME_CODE) {
                final float mA = decoder.float4() ;
                final float mB = decoder.float4() ;
                final float mC = decoder.float4() ;

                return new CalibrationDataRun(mA, mB, mC);
            } else {
                Log.e(TAG, "fromData unexpected type code" , code , "only GROUND_CONTACT_TIME_CODE supported" , GROUND_CONTACT_TIME_CODE);
                return null;
            }
        } catch (Exception e) {
            // Any exception while decoding is logged together with the raw bytes and turned into a
            // null result.
            Log.e(TAG, "fromData" , e.getMessage(), Arrays.toString(data));
            e.printStackTrace();
        }

        return null;
    }

    // Serialization ///////////////////////////////////////////////////////////////////////////////

    private static final String JSON_CLASS = "class";
    /**
     * Marker written into the JSON; deserialize does not check it and reads only the three
     * coefficient keys.
     */
    private static final String JSON_CLASS_RunCalibrationData = "RunCalibrationData";

    private static final String JSON_MA = "a";
    private static final String JSON_MB = "b";
    private static final String JSON_MC = "c";

    @Override
    public String serialize() {

        try {
            JSONObject obj = new JSONObject();

            obj.put(JSON_CLASS, JSON_CLASS_RunCalibrationData);

            // Each float widens exactly to double. org.json rejects NaN or infinite numbers with
            // JSONException, and the catch below turns that into an AssertionError.
            obj.put(JSON_MA, curveA);
            obj.put(JSON_MB, curveB);
            obj.put(JSON_MC, curveC);
            return obj.toString();

        } catch (JSONException e) {
            // unexpected
            throw new AssertionError(e.getMessage());
        }
    }

    public static ActivityControl.CalibrationData deserialize(String args) {

        try {
            JSONObject obj = new JSONObject(args);

            final double mA = obj.getDouble(JSON_MA);
            final double mB = obj.getDouble(JSON_MB);
            final double mC = obj.getDouble(JSON_MC);

            // Routing through fromCurveParams narrows the doubles back to float, so JSON written
            // by serialize yields the same coefficients again.
            QuadraticCurveFitter.CurveParams curveParams = new QuadraticCurveFitter.CurveParams(mA, mB, mC, 0.0);

            return fromCurveParams(curveParams);

        } catch (JSONException e) {
            Log.e(TAG, "fromJson JSONException", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

}
