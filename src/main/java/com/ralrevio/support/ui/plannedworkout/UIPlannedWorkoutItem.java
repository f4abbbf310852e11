/*
 * Shows one planned workout as a list item. inflateContent finds the title, subtitle, duration,
 * TSS, intensity factor and chart views, and bind fills them from a CruxPlan. bind draws the chart
 * and builds the title from the plan name, with an optional scheduled start time. It adds the
 * workout type group to the subtitle in debug builds and hides the duration, TSS and IF fields
 * when the plan has no usable value.
 */
package com.ralrevio.support.ui.plannedworkout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.LineChart;
import com.ralrevio.common.android.AndroidUtils;
import com.ralrevio.common.datatypes.DateTime;
import com.ralrevio.common.datatypes.Duration;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.plan.PlanNames;
import com.ralrevio.support.stdworkout.WorkoutFormatter;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.UIItemBase;

public class UIPlannedWorkoutItem extends UIItemBase {

    @Nullable
    private TextView titleView;

    @Nullable
    private TextView subtitleView;

    @Nullable
    private TextView durationView;

    @Nullable
    private TextView tssView;

    @Nullable
    private TextView intensityFactorView;

    @Nullable
    private LineChart chart;


    public UIPlannedWorkoutItem(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public UIPlannedWorkoutItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIPlannedWorkoutItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Touches every view on each call: the chart, title and subtitle are always set, and the
     * duration, TSS and IF fields are either set and shown or hidden. This matters when the same
     * item is rebound to another plan.
     */
    @SuppressLint("SwitchIntDef")
    public void bind(@NonNull CruxPlan cruxPlan, boolean showStartTime) {
        Context context = getContext();

        ChartUtils.populateChart(context, chart, cruxPlan, false);

        //
        // Title
        //

        String title = PlanNames.getName(context, cruxPlan.getCruxPlanId());

        // With showStartTime, the formatted start time is put before the name, separated by three
        // spaces. Plans without a scheduled start keep the plain name.
        if (showStartTime) {
            DateTime scheduledStartTime = cruxPlan.getScheduledStartTime();
            if (scheduledStartTime != null) {
                title = scheduledStartTime.format(3, null) + "   " + title;
            }
        }

        titleView.setText(title);

        double tss = cruxPlan.getTss();
        double intensityFactor = cruxPlan.getIntensityFactor();

        //
        // Subtitle
        //

        String name = cruxPlan.getNameNonNull();

        // Debug builds append the workout type group in parentheses, so a name "Tempo" becomes
        // "Tempo (G)", where G is the group's toString value.
        if (AndroidUtils.isDebug(getContextNonNull())) {
            name = name + " (" + CruxWorkoutType_.CruxWorkoutTypeGroup.toString(cruxPlan.getCruxPlanWorkoutTypeGroup()) + ")";
        }

        subtitleView.setText(name);

        //
        // Duration
        //

        double durationSec = cruxPlan.getDurationSec(true);
        // A negative duration hides the field, while zero still shows as 0:00:00. For example,
        // 3725 seconds formats as 1:02:05.
        if (durationSec >= 0) {
            Duration duration = Duration.fromSeconds(durationSec);
            durationView.setText(duration.format("[H]:[mm]:[ss]"));
            durationView.setVisibility(VISIBLE);
        } else {
            durationView.setVisibility(GONE);
        }

        // The formatter is fetched once and reused for both TSS and IF.
        WorkoutFormatter formatter = WorkoutFormatter.get();

        //
        // TSS
        //

        if (tss > 0) {
            // TSS is shown only when positive; zero or a negative value hides the field.
            String tssStr = "TSS: " + formatter.formatTss(tss);
            tssView.setVisibility(VISIBLE);
            tssView.setText(tssStr);
        } else {
            tssView.setVisibility(GONE);
        }

        //
        // IF
        //

        if (intensityFactor > 0) {
            // IF follows the same rule as TSS: it is shown only for a value above zero.
            String ifStr = "IF: " + formatter.formatIntensityFactor(intensityFactor);
            intensityFactorView.setVisibility(VISIBLE);
            intensityFactorView.setText(ifStr);
        } else {
            intensityFactorView.setVisibility(GONE);
        }
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        // Attaches ui_planned_workout_item to this view and caches its children; bind writes to
        // all six without null checks, so the layout must contain every id.
        LayoutInflater.from(context).inflate(R.layout.ui_planned_workout_item, this, true);

        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        durationView = (TextView) findViewById(R.id.duration);
        tssView = (TextView) findViewById(R.id.tss);
        intensityFactorView = (TextView) findViewById(R.id.intensityFactor);
        chart = (LineChart) findViewById(R.id.chart);
    }
}
