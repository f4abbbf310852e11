/*
 * Describes each line graph that can appear on a workout details card. Each constant maps to its
 * card type, its crux data type and its std type, and also carries its minimum axis range and its
 * colours. createDataSet combines the colour, fill colour and alpha getters into a configured,
 * empty LineDataSet. Each mapping method ends in a default branch that logs the value and returns
 * a fallback, so a constant added without a case still yields a result.
 */
package com.ralrevio.support.ui.workout;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.history.StdWorkoutDetailsCardLineGraphType;

import java.util.ArrayList;

public enum UIWorkoutDetailsCardLineGraphType {

    ELEVATION,
    SPEED,
    CADENCE_BIKE,
    CADENCE_RUN,
    HEARTRATE,
    POWER,
    POWER_BIKE_LR_BALANCE,
    HEMOGLOBIN_SATURATED_PERCENT,
    TEMPERATURE,
    GEAR,
    VERTICAL_OSCILLATION,
    GROUND_CONTACT_TIME,
    RUNNING_SMOOTHNESS,
    ;

    /**
     * Built once from values(), in declaration order.
     */
    @NonNull
    public static UIWorkoutDetailsCardLineGraphType[] ALL_TYPES = UIWorkoutDetailsCardLineGraphType.values();

    @NonNull
    public UIWorkoutDetailsCardType getCardType() {
        switch (this) {
            case ELEVATION:
                return UIWorkoutDetailsCardType.LINE_GRAPH_ELEVATION;
            case SPEED:
                return UIWorkoutDetailsCardType.LINE_GRAPH_SPEED;
            // Both cadence types share a single cadence card, but they map to different crux data
            // types and std types.
            case CADENCE_BIKE:
            case CADENCE_RUN:
                return UIWorkoutDetailsCardType.LINE_GRAPH_CADENCE;
            case HEARTRATE:
                return UIWorkoutDetailsCardType.LINE_GRAPH_HEARTRATE;
            case POWER:
                return UIWorkoutDetailsCardType.LINE_GRAPH_POWER;
            case POWER_BIKE_LR_BALANCE:
                return UIWorkoutDetailsCardType.LINE_GRAPH_POWER_BIKE_LR_BALANCE;
            case HEMOGLOBIN_SATURATED_PERCENT:
                return UIWorkoutDetailsCardType.LINE_GRAPH_MOXY;
            case TEMPERATURE:
                return UIWorkoutDetailsCardType.LINE_GRAPH_TEMPERATURE;
            case GEAR:
                return UIWorkoutDetailsCardType.LINE_GRAPH_GEAR;

            case VERTICAL_OSCILLATION:
                return UIWorkoutDetailsCardType.LINE_GRAPH_VERTICAL_OSCILLATION;
            case GROUND_CONTACT_TIME:
                return UIWorkoutDetailsCardType.LINE_GRAPH_GROUND_CONTACT_TIME;
            case RUNNING_SMOOTHNESS:
                return UIWorkoutDetailsCardType.LINE_GRAPH_RUNNING_SMOOTHNESS;

            // Reached only by a constant that has no case above; it logs the value and falls back
            // to the heart-rate card.
            default:
                Logger2.unexpectedValue(this);
                return UIWorkoutDetailsCardType.LINE_GRAPH_HEARTRATE;
        }
    }

    @NonNull
    public CruxDataType getCruxDataType() {
        switch (this) {
            case ELEVATION:
                return CruxDataType.ELEVATION;
            case SPEED:
                return CruxDataType.SPEED;
            case CADENCE_BIKE:
                return CruxDataType.CADENCE;
            case CADENCE_RUN:
                return CruxDataType.CADENCE_RUN;
            case HEARTRATE:
                return CruxDataType.HEARTRATE;
            case POWER:
                return CruxDataType.POWER_BIKE;
            case POWER_BIKE_LR_BALANCE:
                return CruxDataType.POWER_BIKE_LR_BALANCE;
            case HEMOGLOBIN_SATURATED_PERCENT:
                return CruxDataType.HEMOGLOBIN_SATURATED_PERCENT;
            case TEMPERATURE:
                return CruxDataType.TEMPERATURE;
            // Gear graphs read the front gear count.
            case GEAR:
                return CruxDataType.GEAR_COUNT_FRONT;

            case VERTICAL_OSCILLATION:
                return CruxDataType.MA_VERT_OCS_CM;
            case GROUND_CONTACT_TIME:
                return CruxDataType.MA_GCT_MS;
            case RUNNING_SMOOTHNESS:
                return CruxDataType.MA_SMOOTHNESS;

            default:
                Logger2.unexpectedValue(this);
                return CruxDataType.HEARTRATE;
        }
    }

    @NonNull
    public StdWorkoutDetailsCardLineGraphType getStdType() {
        switch (this) {
            case ELEVATION:
                return StdWorkoutDetailsCardLineGraphType.ELEVATION;
            case SPEED:
                return StdWorkoutDetailsCardLineGraphType.SPEED;
            case CADENCE_BIKE:
                return StdWorkoutDetailsCardLineGraphType.CADENCE_BIKE;
            case CADENCE_RUN:
                return StdWorkoutDetailsCardLineGraphType.CADENCE_RUN;
            case HEARTRATE:
                return StdWorkoutDetailsCardLineGraphType.HEARTRATE;
            case POWER:
                return StdWorkoutDetailsCardLineGraphType.POWER;
            case POWER_BIKE_LR_BALANCE:
                return StdWorkoutDetailsCardLineGraphType.POWER_BIKE_LR_BALANCE;
            case HEMOGLOBIN_SATURATED_PERCENT:
                return StdWorkoutDetailsCardLineGraphType.HEMOGLOBIN_SATURATED_PERCENT;
            case TEMPERATURE:
                return StdWorkoutDetailsCardLineGraphType.TEMPERATURE;
            case GEAR:
                return StdWorkoutDetailsCardLineGraphType.GEAR;

            case VERTICAL_OSCILLATION:
                return StdWorkoutDetailsCardLineGraphType.VERTICAL_OSCILLATION;
            case GROUND_CONTACT_TIME:
                return StdWorkoutDetailsCardLineGraphType.GROUND_CONTACT_TIME;
            case RUNNING_SMOOTHNESS:
                return StdWorkoutDetailsCardLineGraphType.RUNNING_SMOOTHNESS;

            default:
                Logger2.unexpectedValue(this);
                return StdWorkoutDetailsCardLineGraphType.HEARTRATE;
        }
    }

    /**
     * Regardless of the data an axis should have atleast this value range
     */
    public float getMinRange() {
        // Example: heart rate gets at least a 60-wide axis even if every sample is the same. Run
        // cadence gets 120, and every type not listed with a larger value gets 1.
        switch (this) {
            case ELEVATION:
            case SPEED:
            case POWER:
            case POWER_BIKE_LR_BALANCE:
            case HEMOGLOBIN_SATURATED_PERCENT:
            case TEMPERATURE:
            case GEAR:

            case VERTICAL_OSCILLATION:
            case GROUND_CONTACT_TIME:
            case RUNNING_SMOOTHNESS:
                return 1f;  // 1 unit

            case CADENCE_BIKE:
            case HEARTRATE:
                return 60f;

            case CADENCE_RUN:
                return 120f;

            default:
                Logger2.unexpectedValue(this);
                return 1f;  // 1 unit
        }
    }

    /**
     * Passed by createDataSet to setFillColor, so it colours the filled area under the line; the
     * fill's transparency is set separately from getAlpha.
     */
    public int getColor() {
        switch (this) {

            case ELEVATION:
                return 0x00BCBCBC;

            case SPEED:
            case RUNNING_SMOOTHNESS:
                return 0x000098CE;

            case CADENCE_BIKE:
            case CADENCE_RUN:
            case VERTICAL_OSCILLATION:
                return 0x007048AC;

            case HEARTRATE:
                return 0x00DA4242;

            case POWER:
            case GROUND_CONTACT_TIME:
                return 0x00FFA616;

            case POWER_BIKE_LR_BALANCE:
            case HEMOGLOBIN_SATURATED_PERCENT:
                return 0x0016DB16;

            case TEMPERATURE:
                return 0x0048BC50;

            case GEAR:
                return 0x003355FF;

            default:
                Logger2.unexpectedValue(this);
                return 0xFFFF0000;
        }
    }

    /**
     * Passed by createDataSet to setColor for the line itself, and used as the circle colour for
     * the cadence and gear types.
     */
    public int getFillColor() {
        switch (this) {

            case ELEVATION:
                return 0xFFBCBCBC;

            case SPEED:
            case RUNNING_SMOOTHNESS:
                return (int) 0xBF0082B0;

            case CADENCE_BIKE:
            case CADENCE_RUN:
            case VERTICAL_OSCILLATION:
                return 0xFF7048AC;

            case HEARTRATE:
                return (int) 0xBFBA3939;

            case POWER:
            case GROUND_CONTACT_TIME:
                return (int) 0xBFD9AB5F;

            case POWER_BIKE_LR_BALANCE:
            case HEMOGLOBIN_SATURATED_PERCENT:
                return (int) 0xBF16DB16;

            case TEMPERATURE:
                return 0xFF000000;

            case GEAR:
                return 0xFF000000;

            default:
                Logger2.unexpectedValue(this);
                return 0xFFFF0000;
        }
    }

    /**
     * Fill alpha from 0 to 0xFF. The cadence, temperature and gear types get 0, so their fill is
     * fully transparent.
     */
    public int getAlpha() {
        switch (this) {

            case ELEVATION:
                return 0xFF;

            case SPEED:
            case HEARTRATE:
            case POWER:
            case POWER_BIKE_LR_BALANCE:
            case HEMOGLOBIN_SATURATED_PERCENT:

            case VERTICAL_OSCILLATION:
            case GROUND_CONTACT_TIME:
            case RUNNING_SMOOTHNESS:
                return 0xC0;

            case CADENCE_BIKE:
            case CADENCE_RUN:
            case TEMPERATURE:
            case GEAR:
                return 0;

            default:
                Logger2.unexpectedValue(this);
                return 0xFF;
        }
    }

    @NonNull
    public LineDataSet createDataSet() {
        int color = getColor();
        int fillColor = getFillColor();

        // The set starts with no entries, and the constant's name becomes its label.
        LineDataSet ds = new LineDataSet(new ArrayList<>(), name());
        ds.setFillColor(color);
        ds.setFillAlpha(getAlpha());
        ds.setColor(fillColor);
        ds.setDrawCircles(false);
        ds.setDrawCircleHole(false);
        ds.setDrawFilled(true);

        ds.setCubicIntensity(0.5f);
        // Elevation draws no line and is tied to the right axis, while every other type uses the
        // left axis with a 1-wide line.
        if (this == ELEVATION) {
            ds.setLineWidth(0f);
            ds.setAxisDependency(YAxis.AxisDependency.RIGHT);
        } else {
            ds.setLineWidth(1f);
            ds.setAxisDependency(YAxis.AxisDependency.LEFT);
        }

        // These types are drawn as dots: circles in the fill colour, a transparent line and no
        // fill. This overrides the settings made above.
        if ((this == CADENCE_BIKE) || (this == CADENCE_RUN) || (this == GEAR)) {
            ds.setDrawCircles(true);
            ds.setDrawFilled(false);
            ds.setColor(Color.TRANSPARENT);
            ds.setCircleColor(fillColor);
            ds.setCircleRadius(2f);
        }

        return ds;
    }

}
