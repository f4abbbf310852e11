/*
 * Builds ActivityControl.CalibrationData either from JSON text or from a built-in motion type.
 * deserialize reads the "class" field and hands the whole original string to the matching
 * subclass's own deserializer. createCalibrationData delegates to
 * CalibrationDataXCount.fromBuiltIn.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.ActivityControl;

import org.json.JSONException;
import org.json.JSONObject;

public class CalibrationDataFactory {
    private static final String TAG = "CalibrationDataFactory";

    /**
     * The built-in motion types accepted by createCalibrationData.
     */
    public enum BuiltInXMotionType {
        AbdominalCrunches,
        ChairStepUps,
        RunningInPlace,
        JumpingJacks,
        ForLunges,
        PushUps,  
        PushUpsWithRotation,
        Squats,
        TricepsDips,
        MountainClimbers,
        BoxSquat,
        WallPushUps,
        BentLegRaises,
        PlieSquats,
        DiamondPushUps,
        BearCrawls,
        Skipping,
        OneLegDeadLifts,
        WidePushUps,
        Plank,
        SidePlank,
        WallSit,
        BirdDog,
    }

    public static ActivityControl.CalibrationData deserialize(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            // getString throws JSONException when "class" is missing, so malformed text and a
            // missing field both reach the catch block and return null.
            String cls = jsonObject.getString("class");

            // The chosen subclass parses the string again. A class value not matched here is
            // logged and returns null.
            if (cls.equals("RunCalibrationData")) {
                return CalibrationDataRun.deserialize(json);
            } else if (cls.equals("CalibrationDataXCount")) {
                return CalibrationDataXCount.deserialize(json);
            } else  {
                Log.e(TAG, "deserialize class not found");
                return null;
            }

        } catch (JSONException e) {
            Log.e(TAG, "deserialize JSONException", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public static ActivityControl.CalibrationData createCalibrationData(BuiltInXMotionType type) {
        return CalibrationDataXCount.fromBuiltIn(type);
    }

}
