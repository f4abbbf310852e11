/*
 * Builds a braking settings panel with a header action and two chips for the front brake
 * positions, and passes taps to an optional listener. A chip tap first redraws the checks through
 * refreshView and then reports the chosen location, so the two chips act as a single choice.
 * Outside code can also call refreshView to show a location read elsewhere.
 */
package com.ralrevio.fitness.ui.kickrbike.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.R;
import com.ralrevio.support.ui.common.UIChip;
import com.ralrevio.support.ui.common.UIItemHeaderAction;

public class WFKickrBikeBrakingLayout extends LinearLayout {

    @NonNull
    private static final String TAG = "WFKickrBikeBrakingLayout";

    /**
     * onBrakeLocationSelected receives 0 from the left chip and 1 from the right chip.
     */
    public interface OnBrakingLayoutClickListener {
        void onHeaderActionClick();
        void onBrakeLocationSelected(int brakeLocation);
    }

    private UIChip frontLeftChip;
    private UIChip frontRightChip;

    @Nullable
    private OnBrakingLayoutClickListener listener;

    public WFKickrBikeBrakingLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public WFKickrBikeBrakingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WFKickrBikeBrakingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnBrakingLayoutClickListener(@Nullable OnBrakingLayoutClickListener newListener) {
        listener = newListener;
    }

    /**
     * Clears both chips so refreshView can then check at most one of them.
     */
    private void clearChecks() {
        frontLeftChip.setChecked(false);
        frontRightChip.setChecked(false);
    }

    /**
     * Inflates the layout into this view and wires the three click handlers. If inflation or
     * resources fail it returns early and leaves the chip fields null, which refreshView checks
     * for.
     */
    private void initView(@NonNull Context context) {
        View topView = LayoutInflater.from(context).inflate(R.layout.wf_sensor_details_fragment_kickr_bike_braking_layout, this, true);
        if (topView == null) {
            Logger.error(TAG, "init view inflate is null");
            return;
        }
        if (getResources() == null) {
            Logger.error(TAG, "init resources are null");
            return;
        }
        UIItemHeaderAction brakingHeader = findViewById(R.id.wfsdf_kb_braking_title);
        brakingHeader.setOnActionClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read on each click, so a listener set after construction still
                // receives header taps.
                if (listener != null) listener.onHeaderActionClick();
            }
        });
        frontLeftChip = findViewById(R.id.wfsdf_kb_braking_front_left);
        frontLeftChip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBrakeLocationClicked(0);
            }
        });
        frontRightChip = findViewById(R.id.wfsdf_kb_braking_front_right);
        frontRightChip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBrakeLocationClicked(1);
            }
        });
    }

    /**
     * The chips are updated before the listener is told, so the listener sees the view already
     * showing the new choice.
     */
    private void onBrakeLocationClicked(int brakeLocation) {
        refreshView(brakeLocation);
        final OnBrakingLayoutClickListener currentListener = listener;
        if (currentListener != null) currentListener.onBrakeLocationSelected(brakeLocation);
    }

    // brakeLocation: 0 = front left, 1 = front right, 255 = unknown
    public void refreshView(int brakeLocation) {
        if (frontLeftChip == null || frontRightChip == null) {
            Logger.error(TAG, "refreshView views are null");
            return;
        }
        clearChecks();
        // Any value other than 0 or 1 leaves both chips unchecked. Only 255 is logged, so a value
        // such as 7 clears the selection without a log line.
        switch (brakeLocation) {
            case 0:
                frontLeftChip.setChecked(true);
                break;
            case 1:
                frontRightChip.setChecked(true);
                break;
            case 255:
                Logger.error(TAG, "refreshView unkown brake location");
                break;
        }
    }
}
