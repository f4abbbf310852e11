/*
 * Inflates a tooltip layout into itself and fills six value views from the strings given to
 * setValues. Every constructor runs initViews, which looks up the six UIItemValue children once.
 * setValues then writes the six values in order. It adds units only to the second, fourth and
 * sixth views, so the values read as three pairs where the second of each pair carries the unit.
 */
package com.ralrevio.support.ui.workoutedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.UIItemValue;

/**
 * Presents six values of data, three of them with units.
 */
public class UIEditMultisportTooltip extends ConstraintLayout {

    /**
     * Null until initViews runs, and still null if the inflated layout lacks the matching id.
     */
    @Nullable
    private UIItemValue firstValue, secondValue, thirdValue, fourthValue, fifthValue, sixthValue;

    public UIEditMultisportTooltip(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public UIEditMultisportTooltip(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UIEditMultisportTooltip(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    protected void initViews(@NonNull Context context) {
        // Attaching to this view (third argument true) makes the layout's children children of
        // this ConstraintLayout, so findViewById below can reach them.
        LayoutInflater.from(context).inflate(R.layout.ui_edit_multisport_tooltip, this, true);
        firstValue = findViewById(R.id.multisport_tooltip_value_first);
        secondValue = findViewById(R.id.multisport_tooltip_value_second);
        thirdValue = findViewById(R.id.multisport_tooltip_value_third);
        fourthValue = findViewById(R.id.multisport_tooltip_value_fourth);
        fifthValue = findViewById(R.id.multisport_tooltip_value_fifth);
        sixthValue = findViewById(R.id.multisport_tooltip_value_sixth);
    }

    /**
     * Set all the Tooltip values and units.
     */
    public void setValues(@NonNull String firstV, @NonNull String secondV, @NonNull String thirdV,
                          @NonNull String fourthV, @NonNull String fifthV, @NonNull String sixthV,
                          @NonNull String unitFirstV, @NonNull String unitSecondV, @NonNull String unitThirdV) {
        // Returns before any write if one view is missing, so the six values are never partly
        // updated.
        if (firstValue == null ||
                secondValue == null ||
                thirdValue == null ||
                fourthValue == null ||
                fifthValue == null ||
                sixthValue == null) {
            return;
        }

        // values
        firstValue.setValue(firstV, false);
        secondValue.setValue(secondV, false);
        thirdValue.setValue(thirdV, false);
        fourthValue.setValue(fourthV, false);
        fifthValue.setValue(fifthV, false);
        sixthValue.setValue(sixthV, false);

        // units
        secondValue.setUnit(unitFirstV, false);
        fourthValue.setUnit(unitSecondV, false);
        sixthValue.setUnit(unitThirdV, false);

    }

}
