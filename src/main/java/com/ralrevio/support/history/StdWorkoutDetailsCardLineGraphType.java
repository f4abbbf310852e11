/*
 * Lists the line-graph series of the workout details. For each it gives the styling, the card it
 * belongs to, the data type it plots and a scale factor. createDataSet builds an empty
 * MPAndroidChart LineDataSet from getColor, getFillColor and getAlpha, then adjusts it for
 * elevation and for the series drawn as points. Every lookup method switches over all thirteen
 * constants, so its logged fallback runs only for a constant added without a matching case.
 */
package com.ralrevio.support.history;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.ralrevio.common.helpers.Logger2;
import com.ralrevio.crux.track.CruxDataType;

import java.util.ArrayList;

public enum StdWorkoutDetailsCardLineGraphType {
    ELEVATION, SPEED, CADENCE_BIKE, CADENCE_RUN, HEARTRATE, POWER, POWER_BIKE_LR_BALANCE, HEMOGLOBIN_SATURATED_PERCENT, TEMPERATURE,
    GEAR, VERTICAL_OSCILLATION, GROUND_CONTACT_TIME, RUNNING_SMOOTHNESS;

    /**
     * Holds the result of values() once, since values() returns a new array on each call.
     */
    @NonNull public static StdWorkoutDetailsCardLineGraphType[] all = values();

    /**
     * Fill alpha for createDataSet. Elevation is filled fully opaque and most series at 192 of
     * 255. Cadence, temperature and gear get 0, so temperature draws a line with no visible fill.
     */
    public int getAlpha() {
        switch (this) {
            case ELEVATION:
                return 255;

            case CADENCE_BIKE:
            case CADENCE_RUN:
            case TEMPERATURE:
            case GEAR:
                return 0;

            case POWER:
            case HEARTRATE:
            case SPEED:
            case POWER_BIKE_LR_BALANCE:
            case HEMOGLOBIN_SATURATED_PERCENT:
            case GROUND_CONTACT_TIME:
            case VERTICAL_OSCILLATION:
            case RUNNING_SMOOTHNESS:
                return 192;
        }

        Logger2.unexpected(this);
        return 255;
    }

    @NonNull
    public LineDataSet createDataSet() {
        int color     = getColor();
        int fillColor = getFillColor();

        // The series starts with no entries and takes the constant's name as its label.
        LineDataSet dataSet = new LineDataSet(new ArrayList<>(), name());

        // getColor feeds the fill and getFillColor feeds the line. getColor values have a zero top
        // byte, so the opacity of the fill comes only from setFillAlpha.
        dataSet.setFillColor(color);
        dataSet.setFillAlpha(getAlpha());
        dataSet.setColor(fillColor);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawFilled(true);
        dataSet.setCubicIntensity(0.5f);

        // Elevation is a filled area with no line, plotted against the right axis; every other
        // series uses the left axis.
        if (this == ELEVATION) {
            dataSet.setLineWidth(0);
            dataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        } else {
            dataSet.setLineWidth(1);
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        }

        // Cadence and gear override the settings above: they are drawn as points of radius 2 in
        // the line color, with no fill and a transparent line.
        if (this == CADENCE_BIKE || this == CADENCE_RUN || this == GEAR) {
            dataSet.setDrawCircles(true);
            dataSet.setDrawFilled(false);
            dataSet.setColor(Color.TRANSPARENT);
            dataSet.setCircleColor(fillColor);
            dataSet.setCircleRadius(2);
        }
        return dataSet;
    }

    @NonNull
    public StdWorkoutDetailsCardType getCardType() {
        // Both cadence constants map to one card; every other constant has a card of its own.
        switch (this) {
            case ELEVATION:
                return StdWorkoutDetailsCardType.LINE_GRAPH_ELEVATION;
            case SPEED:
                return StdWorkoutDetailsCardType.LINE_GRAPH_SPEED;
            case CADENCE_BIKE:
            case CADENCE_RUN:
                return StdWorkoutDetailsCardType.LINE_GRAPH_CADENCE;
            case HEARTRATE:
                return StdWorkoutDetailsCardType.LINE_GRAPH_HEARTRATE;
            case POWER:
                return StdWorkoutDetailsCardType.LINE_GRAPH_POWER;
            case POWER_BIKE_LR_BALANCE:
                return StdWorkoutDetailsCardType.LINE_GRAPH_POWER_BIKE_LR_BALANCE;
            case HEMOGLOBIN_SATURATED_PERCENT:
                return StdWorkoutDetailsCardType.LINE_GRAPH_MOXY;
            case TEMPERATURE:
                return StdWorkoutDetailsCardType.LINE_GRAPH_TEMPERATURE;
            case GEAR:
                return StdWorkoutDetailsCardType.LINE_GRAPH_GEAR;
            case VERTICAL_OSCILLATION:
                return StdWorkoutDetailsCardType.LINE_GRAPH_VERTICAL_OSCILLATION;
            case GROUND_CONTACT_TIME:
                return StdWorkoutDetailsCardType.LINE_GRAPH_GROUND_CONTACT_TIME;
            case RUNNING_SMOOTHNESS:
                return StdWorkoutDetailsCardType.LINE_GRAPH_RUNNING_SMOOTHNESS;
        }

        Logger2.unexpected(this);
        return StdWorkoutDetailsCardType.LINE_GRAPH_HEARTRATE;
    }

    @NonNull
    public CruxDataType getDataType() {
        // Each constant reads a different data type, so the two cadences share a card but not a
        // data type.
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
            case GEAR:
                return CruxDataType.GEAR_COUNT_FRONT;
            case VERTICAL_OSCILLATION:
                return CruxDataType.MA_VERT_OCS_CM;
            case GROUND_CONTACT_TIME:
                return CruxDataType.MA_GCT_MS;
            case RUNNING_SMOOTHNESS:
                return CruxDataType.MA_SMOOTHNESS;
        }

        Logger2.unexpected(this);
        return CruxDataType.HEARTRATE;
    }

    public float getUnitScale() {
        switch (this) {
            case ELEVATION:
            case SPEED:
            case POWER:
            case HEMOGLOBIN_SATURATED_PERCENT:
            case POWER_BIKE_LR_BALANCE:
            case TEMPERATURE:
            case GEAR:
            case VERTICAL_OSCILLATION:
            case GROUND_CONTACT_TIME:
            case RUNNING_SMOOTHNESS:
                return 1;
            case CADENCE_BIKE:
            case HEARTRATE:
                return 60;
            case CADENCE_RUN:
                return 120;
        }

        Logger2.unexpected(this);
        return 1;
    }

    /**
     * These values carry no alpha byte and are used only as the fill color in createDataSet. Some
     * constants share a value, such as bike cadence, run cadence and vertical oscillation.
     */
    public int getColor() {
        switch (this) {
            case ELEVATION:
                return 0xBCBCBC;

            case CADENCE_BIKE:
            case CADENCE_RUN:
                return 0x7048AC;

            case HEARTRATE:
                return 0xDA4242;

            case POWER:
                return 0xFFA616;

            case SPEED:
                return 0x0098CE;

            case POWER_BIKE_LR_BALANCE:
            case HEMOGLOBIN_SATURATED_PERCENT:
                return 0x16DB16;

            case TEMPERATURE:
                return 0x48BC50;

            case GEAR:
                return 0x3355FF;

            case VERTICAL_OSCILLATION:
                return 0x7048AC;

            case GROUND_CONTACT_TIME:
                return 0xFFA616;

            case RUNNING_SMOOTHNESS:
                return 0x0098CE;
        }

        Logger2.unexpected(this);
        return 0xFFFF0000;
    }

    /**
     * These values include the alpha byte and become the line color. For cadence and gear they
     * also become the point color.
     */
    public int getFillColor() {
        switch (this) {
            case ELEVATION:
                return 0xFFBCBCBC;

            case CADENCE_BIKE:
            case CADENCE_RUN:
                return 0xFF7048AC;

            case HEARTRATE:
                return 0xBFBA3939;

            case POWER:
                return 0xBFD9AB5F;

            case SPEED:
                return 0xBF0082B0;

            case POWER_BIKE_LR_BALANCE:
            case HEMOGLOBIN_SATURATED_PERCENT:
                return 0xBF16DB16;

            case TEMPERATURE:
                return 0xFF000000;

            case GEAR:
                return 0xFF000000;

            case VERTICAL_OSCILLATION:
                return 0xFF7048AC;

            case GROUND_CONTACT_TIME:
                return 0xBFD9AB5F;

            case RUNNING_SMOOTHNESS:
                return 0xBF0082B0;
        }

        Logger2.unexpected(this);
        return 0xFFFF0000;
    }
}
