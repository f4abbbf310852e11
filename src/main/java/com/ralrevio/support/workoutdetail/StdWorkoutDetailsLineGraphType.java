/*
 * Describes how each workout-detail chart series is drawn and which data type feeds it. Every
 * constant carries colors, fill alpha, a source data type and a value scale, each chosen in its
 * own switch. createLineDataSet and createBarDataSet read those colors and build an empty, styled
 * chart data set labelled with the constant's name. Each switch covers all 22 constants, so a new
 * constant needs a case in every switch or it falls to a default that calls Log.assert_ and
 * returns a fallback value.
 */
package com.ralrevio.support.workoutdetail;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.database.StdDeviceIdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Available line graph types and their settings
 */
public enum StdWorkoutDetailsLineGraphType {
    CADENCE_BIKE,
    CADENCE_RUN,
    CADENCE_SWIM,
    CLIMBING,
    ELEVATION,
    GEAR,
    GROUND_CONTACT_TIME,
    HEARTRATE,
    HEMOGLOBIN_SATURATED_PERCENT,
    POWER,
    POWER_BIKE_LR_BALANCE,
    POWER_CURVE,
    TORQUE_EFFECTIVENESS,
    PEDAL_SMOOTHNESS,
    RUNNING_SMOOTHNESS,
    SPEED,
    TEMPERATURE,
    VERTICAL_OSCILLATION,
    LEV_TRAVEL_ASSIST_LEVEL,
    STROKE_RATE,
    TRIM_INTERVAL,
    CORE_TEMPERATURE;

    /**
     * One shared array built once from values() in declaration order, so callers avoid the new
     * copy that each values() call makes.
     */
    public static StdWorkoutDetailsLineGraphType[] VALUES = values();

    public LineDataSet createLineDataSet(Context context) {
        final int fillColor = getFillColor(context);
        final int seriesColor = getSeriesColor(context);

        final List<Entry> lineEntries = new ArrayList<>();
        final LineDataSet lineDataSet = new LineDataSet(lineEntries, name());
        lineDataSet.setFillColor(fillColor);
        // The fill colors carry a zero top byte, so the visible fill opacity comes from this
        // separate alpha value instead.
        lineDataSet.setFillAlpha(getFillAlpha());
        lineDataSet.setColor(seriesColor);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setCubicIntensity(0.5f);

        // ELEVATION is the only series on the right axis, and its outline width is zero, so it
        // shows only as a filled area.
        if (this == ELEVATION) {
            lineDataSet.setLineWidth(0.0f);
            lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        } else {
            lineDataSet.setLineWidth(1.0f);
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        }

        // Runs after the width was set to 1 above, so POWER_CURVE ends up with an unfilled line of
        // width 2.
        if (this == POWER_CURVE) {
            lineDataSet.setDrawFilled(false);
            lineDataSet.setLineWidth(2f);
        }

        // For these step-like series the connecting line is made transparent and filling is turned
        // off. Each sample is then drawn only as a small dot in the series color.
        if ((this == CADENCE_BIKE) || (this == CADENCE_RUN) || (this == CADENCE_SWIM) || (this == GEAR) || (this == LEV_TRAVEL_ASSIST_LEVEL)) {
            lineDataSet.setDrawCircles(true);
            lineDataSet.setDrawFilled(false);
            lineDataSet.setColor(Color.TRANSPARENT);
            lineDataSet.setCircleColor(seriesColor);
            lineDataSet.setCircleRadius(2);
        }

        return lineDataSet;
    }

    /**
     * Bar counterpart of createLineDataSet. It uses the same axis and border-width rules but
     * passes no Context, so colors never depend on the UI mode.
     */
    public BarDataSet createBarDataSet() {
        // With a null context, CLIMBING takes its fallback branch and gets 0x00000000, which
        // Color.rgb below turns into opaque black.
        final int fillColor = getFillColor(null);
        final int highlightColor = getHighlightColor();
        final int secondaryFillColor = getSecondaryFillColor();

        final List<BarEntry> entries = new ArrayList<>();
        final BarDataSet set = new BarDataSet(entries, name());
        // Rebuilding through Color.rgb drops the stored alpha byte and forces full opacity;
        // without it the zero-alpha fill colors would make the bars invisible.
        set.setBarBorderColor(Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
        set.setHighLightColor(Color.rgb(Color.red(highlightColor), Color.green(highlightColor), Color.blue(highlightColor)));
        set.setHighLightAlpha(255);
        // Two colors are given, so bars alternate between the type's fill color and the shared
        // secondary color.
        set.setColors(Color.rgb(Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)),
                Color.rgb(Color.red(secondaryFillColor), Color.green(secondaryFillColor), Color.blue(secondaryFillColor)));

        if (this == ELEVATION) {
            set.setBarBorderWidth(0.0f);
            set.setAxisDependency(YAxis.AxisDependency.RIGHT);
        } else {
            set.setBarBorderWidth(1.0f);
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
        }

        if (this == POWER_CURVE) {
            set.setBarBorderWidth(2f);
        }

        // setColor replaces both alternating colors with a single transparent one, which hides
        // these bars completely, borders included.
        if ((this == CADENCE_BIKE) || (this == CADENCE_RUN) || (this == CADENCE_SWIM) || (this == GEAR) || (this == LEV_TRAVEL_ASSIST_LEVEL)) {
            set.setColor(Color.TRANSPARENT);
        }

        return set;
    }

    /**
     * The context is used only for CLIMBING. Every other type returns a fixed color whose top byte
     * is zero, because opacity is applied later by the fill alpha or by Color.rgb.
     */
    public int getFillColor(Context context) {
        switch(this) {
            case ELEVATION:   // 0x00bcbcbc
                return 0x00bcbcbc;

            case SPEED:   // 0x000098ce
            case RUNNING_SMOOTHNESS:
                return 0x000098ce;

            case HEARTRATE:   // 0x00da4242
                return 0x00da4242;

            case CADENCE_BIKE:   // 0x007048ac
            case CADENCE_RUN:
            case CADENCE_SWIM:
            case STROKE_RATE:
                return 0x007048ac;

            case POWER:   // 0x00ffa616
            case POWER_CURVE:
            case PEDAL_SMOOTHNESS:
            case TORQUE_EFFECTIVENESS:
            case GROUND_CONTACT_TIME:
                return 0x00ffa616;

            case VERTICAL_OSCILLATION:   // 0x007048ac
            return 0x007048ac;

            case POWER_BIKE_LR_BALANCE:   // 0x0016db16
                return 0x0016db16;

            case GEAR:   // 0x003355ff
            case LEV_TRAVEL_ASSIST_LEVEL:
                return 0x003355ff;

            case TEMPERATURE:   // 0x0048bc50
            case HEMOGLOBIN_SATURATED_PERCENT:
                return 0x0048bc50;

            case CLIMBING:
                // 0xcc77777a is returned only when a context is given, the StdDeviceIdManager
                // product-type value equals 7, and the configuration reports night mode. Every
                // other path returns 0x00000000.
                if (context != null && StdDeviceIdManager.get().getCruxWahooProductTypeApp() == 7){
                    final Configuration configuration = context.getResources().getConfiguration();
                    if (configuration != null) {
                        final int uiMode = configuration.uiMode;
                        if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                            return 0xcc77777a;
                        } else {
                            return 0x00000000;
                        }
                    } else {
                        return 0x00000000;
                    }
                } else {
                    return 0x00000000;
                }

            case TRIM_INTERVAL:   // 0x00bcbcbc
                return 0x00bcbcbc;

            case CORE_TEMPERATURE:   // 0x00000000
                return 0x00000000;

            // Reached only by a constant missing from the cases above; red makes such a series
            // stand out.
            default:
                Log.assert_(this);
                return Color.RED;
        }
    }

    /**
     * Unlike the fill colors, these values carry their own alpha byte, for example 0xbf for most
     * measured series and 0xff for the cadence group. CLIMBING follows the same context and
     * night-mode rule as getFillColor but falls back to black.
     */
    public int getSeriesColor(Context context) {
        switch(this) {
            case HEARTRATE:
                return 0xbfba3939;

            case POWER_CURVE:
                return 0xbfffc66a;

            case CADENCE_BIKE:
            case CADENCE_RUN:
            case CADENCE_SWIM:
            case VERTICAL_OSCILLATION:
            case STROKE_RATE:
                return 0xff7048ac;

            case SPEED:
            case RUNNING_SMOOTHNESS:
                return 0xbf0082b0;

            case POWER:
            case PEDAL_SMOOTHNESS:
            case TORQUE_EFFECTIVENESS:
            case GROUND_CONTACT_TIME:
                return 0xbfd9ab5f;

            case POWER_BIKE_LR_BALANCE:
                return 0xbf16db16;

            case TEMPERATURE:
            case HEMOGLOBIN_SATURATED_PERCENT:
            case GEAR:
            case LEV_TRAVEL_ASSIST_LEVEL:
                return Color.BLACK;

            case ELEVATION:
            case TRIM_INTERVAL:
                return 0xffbcbcbc;

            case CLIMBING:
                if (context != null && StdDeviceIdManager.get().getCruxWahooProductTypeApp() == 7){
                    final Configuration configuration = context.getResources().getConfiguration();
                    if (configuration != null) {
                        final int uiMode = configuration.uiMode;
                        if ((uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                            return 0xcc77777a;
                        } else {
                            return Color.BLACK;
                        }
                    } else {
                        return Color.BLACK;
                    }
                } else {
                    return Color.BLACK;
                }

            case CORE_TEMPERATURE:
                return 0xffff5500;

            default:
                Log.assert_(this);
                return Color.RED;
        }
    }

    /**
     * The same value for every type; it is used only by createBarDataSet for highlighted bars.
     */
    public int getHighlightColor() {
        return 0xff474a4a;
    }

    /**
     * The same for every type; it is the second of the two alternating bar colors.
     */
    public int getSecondaryFillColor() {
        return 0x000078a4;
    }

    /**
     * Returns 0 for types drawn without a visible fill (the dot-style series, temperature,
     * hemoglobin saturation), 0xff for solid area series, and 0xC0 for the remaining measured
     * series. The result is passed to setFillAlpha in createLineDataSet.
     */
    public int getFillAlpha() {
        switch (this) {
            case CADENCE_BIKE:
            case CADENCE_RUN:
            case CADENCE_SWIM:
            case TEMPERATURE:
            case HEMOGLOBIN_SATURATED_PERCENT:
            case GEAR:
            case LEV_TRAVEL_ASSIST_LEVEL:
            case CORE_TEMPERATURE:
                return 0;

            case CLIMBING:
            case TRIM_INTERVAL:
            case ELEVATION:
            case STROKE_RATE:
                return 0xff;

            case POWER:
            case POWER_CURVE:
            case HEARTRATE:
            case SPEED:
            case RUNNING_SMOOTHNESS:
            case VERTICAL_OSCILLATION:
            case POWER_BIKE_LR_BALANCE:
            case PEDAL_SMOOTHNESS:
            case TORQUE_EFFECTIVENESS:
            case GROUND_CONTACT_TIME:
                return 0xC0;
            default:
                Log.assert_(this);
                return 0xFF;
        }
    }

    /**
     * The mapping is many-to-one: SPEED and TRIM_INTERVAL both read SPEED, ELEVATION and CLIMBING
     * both read ELEVATION, and CADENCE_BIKE and CADENCE_SWIM share CADENCE. A data type therefore
     * cannot be mapped back to a single graph type.
     */
    public CruxDataType getStdDataType() {
        switch(this) {
            case HEARTRATE:
                return CruxDataType.HEARTRATE;

            case CADENCE_BIKE:
            case CADENCE_SWIM:
                return CruxDataType.CADENCE;

            case STROKE_RATE:
                return CruxDataType.SWIM_STROKE_RATE;

            // POWER reads POWER_BIKE, while POWER_CURVE below reads the plain POWER type.
            case POWER:
                return CruxDataType.POWER_BIKE;

            case POWER_BIKE_LR_BALANCE:
                return CruxDataType.POWER_BIKE_LR_BALANCE;

            case CADENCE_RUN:
                return CruxDataType.CADENCE_RUN;

            case SPEED:
                return CruxDataType.SPEED;

            case ELEVATION:
                return CruxDataType.ELEVATION;

            case GEAR:
                return CruxDataType.GEAR_COUNT_FRONT;

            case POWER_CURVE:
                return CruxDataType.POWER;

            case TEMPERATURE:
                return CruxDataType.TEMPERATURE;

            case TRIM_INTERVAL:
                return CruxDataType.SPEED;

            // Pedal smoothness and torque effectiveness read only the left-side values.
            case PEDAL_SMOOTHNESS:
                return CruxDataType.POWER_BIKE_PEDAL_SMOOTHNESS_LEFT;

            case TORQUE_EFFECTIVENESS:
                return CruxDataType.POWER_BIKE_TORQUE_EFFECTIVENESS_LEFT;

            case RUNNING_SMOOTHNESS:
                return CruxDataType.MA_SMOOTHNESS;

            case GROUND_CONTACT_TIME:
                return CruxDataType.MA_GCT_MS;

            case VERTICAL_OSCILLATION:
                return CruxDataType.MA_VERT_OCS_CM;

            case HEMOGLOBIN_SATURATED_PERCENT:
                return CruxDataType.HEMOGLOBIN_SATURATED_PERCENT;

            case CLIMBING:
                return CruxDataType.ELEVATION;

            case LEV_TRAVEL_ASSIST_LEVEL:
                return CruxDataType.LEV_TRAVEL_ASSIST_LEVEL;

            case CORE_TEMPERATURE:
                return CruxDataType.CORE_BODY_TEMP;
            default:
                Log.assert_(this);
                return CruxDataType.HEARTRATE;
        }
    }

    /**
     * Returns 60 for HEARTRATE and CADENCE_BIKE, 120 for CADENCE_RUN and CADENCE_SWIM, and 1 for
     * every other constant, despite the local variable's name.
     */
    public float getValueScaleFactor() {
        final float valueOffset;
        switch(this) {
            case HEARTRATE:
            case CADENCE_BIKE:
                valueOffset = 60;
                break;

            case CADENCE_RUN:
            case CADENCE_SWIM:
                valueOffset = 120;
                break;

            case POWER:
            case POWER_BIKE_LR_BALANCE:
            case SPEED:
            case ELEVATION:
            case POWER_CURVE:
            case GEAR:
            case TEMPERATURE:
            case TRIM_INTERVAL:
            case PEDAL_SMOOTHNESS:
            case TORQUE_EFFECTIVENESS:
            case RUNNING_SMOOTHNESS:
            case GROUND_CONTACT_TIME:
            case VERTICAL_OSCILLATION:
            case HEMOGLOBIN_SATURATED_PERCENT:
            case CLIMBING:
            case STROKE_RATE:
            case LEV_TRAVEL_ASSIST_LEVEL:
            case CORE_TEMPERATURE:
                valueOffset = 1f;
                break;

            // Reached only by a constant missing from the cases above; returning 1 leaves such a
            // type's values unscaled.
            default:
                Log.assert_(this);
                valueOffset = 1f;
                break;
        }

        return valueOffset;
    }
}
