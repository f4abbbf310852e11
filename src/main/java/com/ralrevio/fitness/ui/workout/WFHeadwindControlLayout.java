/*
 * Shows three fan mode buttons, a fan speed slider, a searching spinner and a blocker view, all
 * kept in step with a StdHeadwindManager. initViews inflates the layout, gives each button a
 * ModeButtonListener carrying mode 2, 3 or 4, and sends slider drags to onFanSpeedPercentChange.
 * Clicks and drags write to StdHeadwindManager.get(), while refreshView redraws from the manager
 * its caller passes in. The field savedFanSpeed is shared by all three paths: it holds the set
 * point the slider shows in mode 4, and every successful mode click resets it.
 */
package com.ralrevio.fitness.ui.workout;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.R;
import com.ralrevio.support.headwind.StdHeadwindManager;

public class WFHeadwindControlLayout extends ConstraintLayout {

    private Button heartRateButton;
    private Button speedButton;
    private Button controlButton;
    private ProgressBar searchingProgress;
    private SeekBar speedSlider;
    private View blockerView;

    @NonNull
    private static final String TAG = "WFHeadwindDetailLayout";

    /**
     * A value of -1 means no speed has been saved yet. refreshView seeds it from the first
     * non-null fan speed, onModeTabClicked sets it to 25 or 0, and onFanSpeedPercentChange stores
     * each user drag, so the -1 seeding can happen at most once.
     */
    private int savedFanSpeed = -1;

    public WFHeadwindControlLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public WFHeadwindControlLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WFHeadwindControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Every constructor calls this. Inflating with attachToRoot true makes the layout's children
     * children of this view, which is why the findViewById calls below can find them.
     */
    private void initViews(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        assert inflater != null;

        inflater.inflate(R.layout.headwind_control_layout, this, true);

        heartRateButton = (Button) findViewById(R.id.hcl_heartrate);
        assert heartRateButton != null;
        // The integer given to each listener is the mode passed to setMode and matched by the
        // switch in refreshView.
        heartRateButton.setOnClickListener(new ModeButtonListener(2));

        speedButton = (Button) findViewById(R.id.hcl_speed);
        assert speedButton != null;
        speedButton.setOnClickListener(new ModeButtonListener(3));

        controlButton = (Button) findViewById(R.id.hcl_control);
        assert controlButton != null;
        controlButton.setOnClickListener(new ModeButtonListener(4));

        // searchingProgress and blockerView are not asserted here, but refreshView asserts all six
        // views before it uses them.
        searchingProgress = (ProgressBar) findViewById(R.id.hcl_searching);

        speedSlider = (SeekBar) findViewById(R.id.hcl_speed_slider);
        assert speedSlider != null;
        speedSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls made by refreshView also fire this callback, with fromUser
                // false. Filtering on fromUser keeps those programmatic updates from being sent
                // back to the manager as new set points.
                if (fromUser) {
                    onFanSpeedPercentChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        blockerView = findViewById(R.id.hcl_blocker);
    }

    public void refreshView(@NonNull StdHeadwindManager headwindManager) {
        assert heartRateButton != null;
        assert speedButton != null;
        assert controlButton != null;
        assert searchingProgress != null;
        assert speedSlider != null;
        assert blockerView != null;

        // When headwind is unavailable, only clickability changes. Backgrounds, visibilities and
        // the slider keep whatever state they last had.
        if (!headwindManager.isHeadwindAvailable()) {
            heartRateButton.setClickable(false);
            speedButton.setClickable(false);
            controlButton.setClickable(false);
            return;
        }

        Integer mode = headwindManager.getMode();
        // A null mode returns before the slider update, so the reported fan speed is not read or
        // shown.
        if (mode == null) {
            Logger.log(TAG, "refreshView Headwind Manager no mode");
            return;
        }
        // For a known mode, its button gets the pressed drawable and becomes unclickable so the
        // active mode can't be chosen again, and the other two buttons become normal and
        // clickable. The blocker view is shown in modes 2 and 3 and hidden only in mode 4, the one
        // mode whose slider shows the user's set point.
        switch (mode) {
            case 2:
                heartRateButton.setBackgroundResource(R.drawable.outline_button_white_pressed);
                heartRateButton.setClickable(false);
                speedButton.setBackgroundResource(R.drawable.outline_button_white);
                speedButton.setClickable(true);
                controlButton.setBackgroundResource(R.drawable.outline_button_white);
                controlButton.setClickable(true);
                speedSlider.setVisibility(VISIBLE);
                blockerView.setVisibility(VISIBLE);
                searchingProgress.setVisibility(GONE);
                break;
            case 3:
                heartRateButton.setBackgroundResource(R.drawable.outline_button_white);
                heartRateButton.setClickable(true);
                speedButton.setBackgroundResource(R.drawable.outline_button_white_pressed);
                speedButton.setClickable(false);
                controlButton.setBackgroundResource(R.drawable.outline_button_white);
                controlButton.setClickable(true);
                speedSlider.setVisibility(VISIBLE);
                blockerView.setVisibility(VISIBLE);
                searchingProgress.setVisibility(GONE);
                break;
            case 4:
                heartRateButton.setBackgroundResource(R.drawable.outline_button_white);
                heartRateButton.setClickable(true);
                speedButton.setBackgroundResource(R.drawable.outline_button_white);
                speedButton.setClickable(true);
                controlButton.setBackgroundResource(R.drawable.outline_button_white_pressed);
                controlButton.setClickable(false);
                speedSlider.setVisibility(VISIBLE);
                blockerView.setVisibility(GONE);
                searchingProgress.setVisibility(GONE);
                break;
            // Any other mode value, such as one not yet reported, hides the slider and blocker,
            // shows the searching spinner and leaves all three buttons clickable.
            default:
                heartRateButton.setBackgroundResource(R.drawable.outline_button_white);
                heartRateButton.setClickable(true);
                speedButton.setBackgroundResource(R.drawable.outline_button_white);
                speedButton.setClickable(true);
                controlButton.setBackgroundResource(R.drawable.outline_button_white);
                controlButton.setClickable(true);
                speedSlider.setVisibility(GONE);
                blockerView.setVisibility(GONE);
                searchingProgress.setVisibility(VISIBLE);
                break;
        }

        // intValue truncates the reported speed. For example, a report of 37.6 in mode 3 with
        // savedFanSpeed at -1 saves 37 and moves the slider to 37. In mode 4 the slider instead
        // shows savedFanSpeed, so right after the control button is clicked it shows 25 whatever
        // the fan reports.
        Double fanSpeedPercent = headwindManager.getFanSpeedPercent();
        Logger.log(TAG, "fanSpeedPercent: " + fanSpeedPercent);
        if (fanSpeedPercent != null) {
            // on first change, save percentage for later
            if (savedFanSpeed == -1) {
                savedFanSpeed = fanSpeedPercent.intValue();
            }

            // if we're in control mode, set the slider to the user's saved set point
            // otherwise, update the slider from the fan speed
            if (mode == 4) {
                speedSlider.setProgress(savedFanSpeed);
            } else {
                speedSlider.setProgress(fanSpeedPercent.intValue());
            }
        }
    }

    /**
     * Binds one fixed mode value to a button, so all three buttons can share a single click path.
     */
    private class ModeButtonListener implements OnClickListener {
        private final int mode;

        ModeButtonListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View view) {
            onModeTabClicked(this.mode);
        }
    }

    /**
     * Uses the singleton manager, not one passed in. If headwind is unavailable it returns before
     * setMode and leaves savedFanSpeed untouched. savedFanSpeed is reset before refreshView so
     * that a switch to mode 4 draws the slider at 25. The 0 stored for other modes is not drawn,
     * because in those modes the slider follows the reported speed.
     */
    private void onModeTabClicked(int mode) {
        StdHeadwindManager headwindManager = StdHeadwindManager.get();
        if (!headwindManager.isHeadwindAvailable()) {
            Logger.log(TAG, "onModeTabClicked headwind manager headwind unavailable");
            return;
        }
        headwindManager.setMode(mode);

        // set the slider to initial position based on selected mode
        if (mode == 4) {
            // in control mode, default to 25%
            savedFanSpeed = 25;
        } else {
            savedFanSpeed = 0;
        }
        refreshView(headwindManager);
    }

    /**
     * Drags below 4 snap to 0. For example, progress 3 sends 0 and progress 4 sends 4. The snapped
     * value is kept in savedFanSpeed, so the next mode 4 refresh redraws the slider at what was
     * sent rather than at the raw drag.
     */
    private void onFanSpeedPercentChange(int progress) {
        StdHeadwindManager headwindManager = StdHeadwindManager.get();
        if (!headwindManager.isHeadwindAvailable()) {
            Logger.log(TAG, "onFanSpeedPercentChange headwind manager headwind unavailable");
            return;
        }
        savedFanSpeed = progress;
        if (progress < 4) {
            savedFanSpeed = 0;
        }
        headwindManager.setFanSpeedPercent(savedFanSpeed);
    }
}
