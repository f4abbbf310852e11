/*
 * Builds a vertical list of summary rows, one per workout session, each showing an icon, the total
 * duration, the total distance and a speed value. populateView clears the container and then, for
 * each non-null session, picks a formatter from the session's workout type. It reads accumulated
 * or averaged values from the session and hands the formatted text to a new
 * UIWorkoutDetailsSessionSummaryRow. The caller passes an IconProvider, which gives the icon for
 * sessions of type 63 based on their place in the list.
 */
package com.ralrevio.support.ui.workouthistory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.android.ActivityStatusBar;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.support.stdworkout.StdSession;
import com.ralrevio.support.stdworkout.WorkoutFormatter;
import com.ralrevio.support.ui.R;

import java.util.List;

public class UIWorkoutDetailsSessionSummary extends ConstraintLayout {

    @NonNull private static final String TAG = "UIWorkoutDetailsSessionSummary";

    /**
     * Found once in initView. Every row built by populateView is added here, and this is the view
     * cleared at the start of each call.
     */
    @Nullable private LinearLayout sessionContainer;

    /**
     * Receives the session's index in the list passed to populateView, not its index among the
     * rows actually shown.
     */
    protected interface IconProvider {
        @DrawableRes int getIconResId(int index);
    }

    public UIWorkoutDetailsSessionSummary(@NonNull Context context) {
        super(context);
        initView(context, null, 0);
    }

    public UIWorkoutDetailsSessionSummary(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public UIWorkoutDetailsSessionSummary(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.ui_layout_workout_details_session_summary, this, true);
        sessionContainer = findViewById(R.id.ui_workout_details_session_summary_container);
    }

    /**
     * Can be called again with new data: the removeAllViews step keeps rows from the last call
     * from piling up.
     */
    public void populateView(@NonNull List<StdSession> sessions, @NonNull IconProvider iconProvider) {
        Context context = getContext();
        if (context == null) {
            Logger.e(TAG, "populateView context is null");
            return;
        }

        sessionContainer.removeAllViews();

        // The 10 dp gap is turned into pixels once for the whole loop.
        int marginHeight = ActivityStatusBar.dpToPx(context, 10);

        for (int i = 0; i < sessions.size(); i++) {
            StdSession session = sessions.get(i);

            // A null entry is logged and skipped, but i still advances, so later sessions keep
            // their list positions for margins and icons.
            if (session == null) {
                Logger.e(TAG, "populateView session was null");
                continue;
            }

            int workoutType = session.getWorkoutType();
            WorkoutFormatter.TypeFormatter formatter = WorkoutFormatter.forWorkoutType(workoutType);

            int iconId = CruxWorkoutTypeUtils.getIconId(workoutType);

            // Type 63 ignores the shared icon lookup and asks the provider for the icon at list
            // position i.
            if (workoutType == 63) {
                iconId = iconProvider.getIconResId(i);
            }

            // The "[v]" pattern is passed to every formatValue call. Missing values fall back to
            // 0.0 before formatting.
            String durationText = formatter.formatValue(CruxDataType.DURATION_TOTAL, session.getValue(CruxDataType.DURATION_TOTAL, CruxAvgType.ACCUM, 0.0), "[v]");
            String distanceText = formatter.formatValue(CruxDataType.DISTANCE, session.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0.0), "[v]");
            String distanceUnit = formatter.formatUnits(CruxDataType.DISTANCE, false);

            String speedText;
            String speedUnit;

            // Types 25 and 26 both use the type-25 formatter and SPEED_SWIM; type 0 uses
            // SPEED_BIKE; types 1 and 63 use the type-1 formatter and SPEED. In each of these the
            // value is the session's AVG.
            if (workoutType == 26 || workoutType == 25) {
                WorkoutFormatter.TypeFormatter swimFormatter = WorkoutFormatter.forWorkoutType(25);
                speedText = swimFormatter.formatValue(CruxDataType.SPEED_SWIM, session.getValue(CruxDataType.SPEED_SWIM, CruxAvgType.AVG, 0.0), "[v]");
                speedUnit = swimFormatter.formatUnits(CruxDataType.SPEED_SWIM, false);
            } else if (workoutType == 0) {
                WorkoutFormatter.TypeFormatter bikeFormatter = WorkoutFormatter.forWorkoutType(0);
                speedText = bikeFormatter.formatValue(CruxDataType.SPEED_BIKE, session.getValue(CruxDataType.SPEED_BIKE, CruxAvgType.AVG, 0.0), "[v]");
                speedUnit = bikeFormatter.formatUnits(CruxDataType.SPEED_BIKE, false);
            } else if (workoutType == 1
                    || workoutType == 63) {
                WorkoutFormatter.TypeFormatter runFormatter = WorkoutFormatter.forWorkoutType(1);
                speedText = runFormatter.formatValue(CruxDataType.SPEED, session.getValue(CruxDataType.SPEED, CruxAvgType.AVG, 0.0), "[v]");
                speedUnit = runFormatter.formatUnits(CruxDataType.SPEED, false);
            } else {
                // Any other type formats the DISTANCE value taken with ACCUM_OVER_TIME as its
                // SPEED, using the session's own formatter.
                double totalDistance = session.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME, 0.0);
                speedText = formatter.formatValue(CruxDataType.SPEED, totalDistance, "[v]");
                speedUnit = formatter.formatUnits(CruxDataType.SPEED, false);
            }

            UIWorkoutDetailsSessionSummaryRow summary = new UIWorkoutDetailsSessionSummaryRow(context);

            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only position 0 loses its top margin, and every row gets a bottom margin. With 10
            // dp, rows in the LinearLayout are 20 dp apart: 10 dp below one row plus 10 dp above
            // the next. If the session at position 0 is null, the first row shown still gets a top
            // margin.
            int margins = i == 0 ? 0 : marginHeight;
            layoutParams.topMargin = margins;
            layoutParams.bottomMargin = marginHeight;

            summary.setLayoutParams(layoutParams);

            summary.populateView(iconId, durationText, distanceText, distanceUnit, speedText, speedUnit);

            sessionContainer.addView(summary);
        }
    }
}
