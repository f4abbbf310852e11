/*
 * Fills a tooltip of four value views from up to six strings and one unit. The first view always
 * takes firstV. Each later view is controlled by one argument: if that argument is null the view
 * is hidden, otherwise it shows that value with a unit taken from another argument. initViews, run
 * by every constructor, must find all four views or setValues does nothing.
 */
package com.ralrevio.support.ui.workouthistory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.UIItemValue;

/**
 * Presents a first value and up to three further values with units; a further value is hidden when it is null.
 */
public class UIWorkoutDetailCardLapSummaryGraphTooltip extends ConstraintLayout {

    /**
     * Each of these four is null until initViews runs and stays null if the layout lacks its id.
     */
    @Nullable
    private UIItemValue firstValue;
    @Nullable
    private UIItemValue secondValue;
    @Nullable
    private UIItemValue thirdValue;
    @Nullable
    private UIItemValue fourthValue;

    public UIWorkoutDetailCardLapSummaryGraphTooltip(@NonNull Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public UIWorkoutDetailCardLapSummaryGraphTooltip(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public UIWorkoutDetailCardLapSummaryGraphTooltip(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    protected void initViews(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.ui_workout_detail_card_lap_summary_graph_tooltip, this, true);
        firstValue = findViewById(R.id.lap_summary_tooltip_value_first);
        secondValue = findViewById(R.id.lap_summary_tooltip_value_second);
        thirdValue = findViewById(R.id.lap_summary_tooltip_value_third);
        fourthValue = findViewById(R.id.lap_summary_tooltip_value_fourth);
    }

    /**
     * Set all the Tooltip values and units.
     */
    public void setValues(@NonNull String firstV, @Nullable String secondV, @Nullable String thirdV,
                          @Nullable String fourthV, @Nullable String fifthV, @Nullable String sixthV,
                          @Nullable String unitFirstV) {
        // Any missing view ends the call before the first write, leaving all four views unchanged.
        if (firstValue == null) { return; }
        if (secondValue == null) { return; }
        if (thirdValue == null) { return; }
        if (fourthValue == null) { return; }

        firstValue.setValue(firstV, false);

        // Arguments are paired as follows: secondV is the value and thirdV the unit of the second
        // view, fourthV and fifthV serve the third view, and sixthV goes with unitFirstV in the
        // fourth view. For example, ("5:10", "12", "km/h", null, null, null, "bpm") shows 12 km/h
        // and hides the last two views.
        if (secondV == null) {
            // INVISIBLE, unlike GONE, keeps the view's space, so the other values keep their
            // positions.
            secondValue.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is reset explicitly because an earlier call may have hidden this view.
            secondValue.setVisibility(View.VISIBLE);
            secondValue.setValue(secondV, false);
            secondValue.setUnit(thirdV, false);
        }

        if (fourthV == null) {
            thirdValue.setVisibility(View.INVISIBLE);
        } else {
            thirdValue.setVisibility(View.VISIBLE);
            thirdValue.setValue(fourthV, false);
            thirdValue.setUnit(fifthV, false);
        }

        if (sixthV == null) {
            fourthValue.setVisibility(View.INVISIBLE);
        } else {
            fourthValue.setVisibility(View.VISIBLE);
            fourthValue.setValue(sixthV, false);
            fourthValue.setUnit(unitFirstV, false);
        }

    }

}
