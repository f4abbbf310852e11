/*
 * Custom ConstraintLayout that shows and edits the settings of a headwind fan processor in one of
 * three modes: heart rate, speed or manual fan control. The owner passes a StdHeadwindProcessor to
 * refreshView, which keeps it, highlights the tab of the processor's current mode, fills that
 * mode's section from the processor and hides the other sections. Tab clicks and number-picker
 * selections write to the processor through its setters and then call refreshView again, so the
 * screen is redrawn from the processor. Slider drags only send the new fan speed. Apart from the
 * processor reference, the one value held locally is the requested fan speed, so the slider can
 * show the request while the reported speed catches up.
 */
package com.ralrevio.fitness.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.units.Speed;
import com.ralrevio.fitness.R;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.stdprocessors.StdHeadwindProcessor;
import com.ralrevio.support.view.Dialogs;
import com.ralrevio.support.view.StdListViewItem;

public class WFHeadwindDetailLayout extends ConstraintLayout {

    @NonNull
    private static final String  TAG                  = "WFHeadwindDetailLayout";

    private ConstraintLayout     heartRateLayout;
    private ConstraintLayout     speedLayout;
    private ConstraintLayout     controlLayout;

    private Button               heartRateButton;
    private Button               speedButton;
    private Button               controlButton;

    private StdListViewItem      heartRateMin;
    private StdListViewItem      heartRateMax;
    private StdListViewItem      speedMin;
    private StdListViewItem      speedMax;

    private SeekBar              fanSpeedSlider;
    private ProgressBar          progressBar;
    private TextView             percentText;

    /**
     * Null until the first refreshView call; every picker, tab and slider handler checks it and
     * does nothing while it is unset.
     */
    private StdHeadwindProcessor headwindProcessor;
    /**
     * Requested fan speed in percent. The value -1 means no request yet, so the first mode-4
     * refresh adopts the speed the processor reports. After that, the value set by a tab click or
     * a slider drag wins over the reported one.
     */
    private int                  fanSpeedPercent      = -1;

    public WFHeadwindDetailLayout(@NonNull Context context) {
        super(context);
        // All three constructors inflate the same layout, so the view works whether it is built in
        // code or from XML.
        initViews(context);
    }

    public WFHeadwindDetailLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WFHeadwindDetailLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the child layout into this view and wires each control to its handler. The lookups
     * must run after the inflate, because findViewById searches this view's children.
     */
    private void initViews(@NonNull Context context) {

        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        assert layoutInflater != null;

        // attachToRoot is true, so the inflated children become children of this ConstraintLayout,
        // and the findViewById calls below can find them on this.
        layoutInflater.inflate(R.layout.device_detail_activity_headwind, this, true);

        heartRateButton = findViewById(R.id.dda_headwind_heartrate);
        assert heartRateButton != null;

        // Mode 2: heart rate
        heartRateButton.setOnClickListener(new ModeClickListener(2));

        speedButton = findViewById(R.id.dda_headwind_speed);
        assert speedButton != null;

        // Mode 3: speed
        speedButton.setOnClickListener(new ModeClickListener(3));

        controlButton = findViewById(R.id.dda_headwind_control);
        assert controlButton != null;

        // Mode 4: manual fan control
        controlButton.setOnClickListener(new ModeClickListener(4));

        // The three section layouts are not asserted here; refreshView checks them before it
        // toggles their visibility.
        heartRateLayout = findViewById(R.id.dda_headwind_heartrate_layout);

        heartRateMin = findViewById(R.id.dda_headwind_heartrate_min);
        assert heartRateMin != null;

        heartRateMin.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {
            @Override
            public void onStdListViewItemClick(@NonNull StdListViewItem stdListViewItem) {
                pickHeartRateMin();
            }
        });

        heartRateMax = findViewById(R.id.dda_headwind_heartrate_max);
        assert heartRateMax != null;

        heartRateMax.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {
            @Override
            public void onStdListViewItemClick(@NonNull StdListViewItem stdListViewItem) {
                pickHeartRateMax();
            }
        });

        speedLayout = findViewById(R.id.dda_headwind_speed_layout);

        speedMin = findViewById(R.id.dda_headwind_speed_min);
        assert speedMin != null;

        speedMin.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {
            @Override
            public void onStdListViewItemClick(@NonNull StdListViewItem stdListViewItem) {
                pickSpeedMin();
            }
        });

        speedMax = findViewById(R.id.dda_headwind_speed_max);
        assert speedMax != null;

        speedMax.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {
            @Override
            public void onStdListViewItemClick(@NonNull StdListViewItem stdListViewItem) {
                pickSpeedMax();
            }
        });

        controlLayout = findViewById(R.id.dda_headwind_control_layout);

        fanSpeedSlider = findViewById(R.id.dda_headwind_control_slider);
        assert fanSpeedSlider != null;

        // Only drags by the user reach the processor. The setProgress call in updateFanSpeedValues
        // reports fromUser as false, so a refresh does not send its own value back as a new
        // request.
        fanSpeedSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int fanSpeedPercent, boolean fromUser) {
                if (fromUser) {
                    onFanSpeedPercentChange(fanSpeedPercent);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        progressBar = findViewById(R.id.dda_headwind_control_progress);

        percentText = findViewById(R.id.dda_headwind_control_percent);
    }

    /**
     * Every callback here reads and writes the stored processor, so this method must run at least
     * once before any of them does anything. It is also called after each tab or picker change to
     * redraw the view.
     */
    public void refreshView(@NonNull StdHeadwindProcessor headwindProcessor) {
        this.headwindProcessor = headwindProcessor;
        assert heartRateButton != null;

        assert speedButton != null;

        assert controlButton != null;

        assert heartRateLayout != null;

        assert speedLayout != null;

        assert controlLayout != null;

        final Integer mode = this.headwindProcessor.getMode();

        // Without a mode, the method returns before touching the buttons or sections, so they keep
        // whatever state they last had.
        if (mode == null) {
            Logger.error(TAG, "refreshView Headwind processor no mode");
            return;
        }

        switch (mode) {
            case 2: {
                heartRateButton.setBackgroundResource(R.drawable.outline_button_wahoo_pressed);
                // The active tab is drawn pressed and made unclickable, so tapping it again does
                // not reset the mode or the fan speed.
                heartRateButton.setClickable(false);
                speedButton.setBackgroundResource(R.drawable.outline_button_wahoo);
                speedButton.setClickable(true);
                controlButton.setBackgroundResource(R.drawable.outline_button_wahoo);
                controlButton.setClickable(true);

                updateHeartRateValues(this.headwindProcessor);

                heartRateLayout.setVisibility(VISIBLE);
                speedLayout.setVisibility(GONE);
                controlLayout.setVisibility(GONE);
            }
            break;

            case 3: {
                heartRateButton.setBackgroundResource(R.drawable.outline_button_wahoo);
                heartRateButton.setClickable(true);
                speedButton.setBackgroundResource(R.drawable.outline_button_wahoo_pressed);
                speedButton.setClickable(false);
                controlButton.setBackgroundResource(R.drawable.outline_button_wahoo);
                controlButton.setClickable(true);

                updateSpeedValues(this.headwindProcessor);

                heartRateLayout.setVisibility(GONE);
                speedLayout.setVisibility(VISIBLE);
                controlLayout.setVisibility(GONE);
            }
            break;

            case 4: {
                heartRateButton.setBackgroundResource(R.drawable.outline_button_wahoo);
                heartRateButton.setClickable(true);
                speedButton.setBackgroundResource(R.drawable.outline_button_wahoo);
                speedButton.setClickable(true);
                controlButton.setBackgroundResource(R.drawable.outline_button_wahoo_pressed);
                controlButton.setClickable(false);

                updateFanSpeedValues(this.headwindProcessor);

                heartRateLayout.setVisibility(GONE);
                speedLayout.setVisibility(GONE);
                controlLayout.setVisibility(VISIBLE);
            }
            break;

            // An unrecognised mode shows every tab unpressed and hides all three sections, which
            // leaves only the tabs on screen.
            default: {
                heartRateButton.setBackgroundResource(R.drawable.outline_button_wahoo);
                heartRateButton.setClickable(true);
                speedButton.setBackgroundResource(R.drawable.outline_button_wahoo);
                speedButton.setClickable(true);
                controlButton.setBackgroundResource(R.drawable.outline_button_wahoo);
                controlButton.setClickable(true);

                heartRateLayout.setVisibility(GONE);
                speedLayout.setVisibility(GONE);
                controlLayout.setVisibility(GONE);
            }

            break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateHeartRateValues(@NonNull StdHeadwindProcessor headwindProcessor) {
        assert heartRateMin != null;

        assert heartRateMax != null;

        // The Integer values are concatenated straight into the row text without units.
        heartRateMin.setValue(headwindProcessor.getHeartRateMin() + "");
        heartRateMax.setValue(headwindProcessor.getHeartRateMax() + "");
    }

    @SuppressLint("SetTextI18n")
    private void updateSpeedValues(@NonNull StdHeadwindProcessor headwindProcessor) {
        assert speedMin != null;

        assert speedMax != null;

        // The unit system is read at each refresh, so switching it changes the shown numbers on
        // the next redraw.
        final StdCfgManager cfg = StdCfgManager.get();

        boolean isMetric = cfg.isMetric();

        final Speed speedMinValue = headwindProcessor.getSpeedMin();

        // A null speed is skipped and leaves the row's previous text unchanged. For example, a
        // minimum of 24.6 km/h in metric shows as "25".
        if (speedMinValue != null) {
            if (isMetric) {
                speedMin.setValue(Math.round(speedMinValue.asKph()) + "");
            } else {
                speedMin.setValue(Math.round(speedMinValue.asMph()) + "");
            }
        }

        final Speed speedMaxValue = headwindProcessor.getSpeedMax();

        if (speedMaxValue != null) {
            if (isMetric) {
                speedMax.setValue(Math.round(speedMaxValue.asKph()) + "");
            } else {
                speedMax.setValue(Math.round(speedMaxValue.asMph()) + "");
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateFanSpeedValues(@NonNull StdHeadwindProcessor headwindProcessor) {
        assert fanSpeedSlider != null;

        assert progressBar != null;

        assert percentText != null;

        final Double speedPercent = headwindProcessor.getFanSpeedPercent();

        // Without a reported speed, the slider, spinner and percent text are all left as they
        // were.
        if (speedPercent != null) {
            if (fanSpeedPercent == -1) {
                fanSpeedPercent = speedPercent.intValue();
            }

            // The slider and the label show the requested value, not the reported one.
            fanSpeedSlider.setProgress(fanSpeedPercent);

            // Show progress while the reported fan speed is still away from the requested one
            if ((speedPercent != 0) && !((speedPercent > (fanSpeedPercent - 3)) && (speedPercent < (fanSpeedPercent + 3)))) {
                progressBar.setVisibility(VISIBLE);
            } else {
                progressBar.setVisibility(GONE);
            }

            percentText.setText(fanSpeedPercent + "%");
        }
    }

    /**
     * Switching modes resets the requested fan speed: to 25 for manual control and to 0 for the
     * other modes. Because this replaces the -1 start value, later mode-4 refreshes keep the
     * request instead of adopting the reported speed.
     */
    private void onModeTabClicked(int mode) {
        if (headwindProcessor == null) {
            Logger.error(TAG, "onModeTabClicked headwind processor is null");
            return;
        }

        headwindProcessor.setMode(mode);

        if (mode == 4) {
            fanSpeedPercent = 25;
        } else {
            fanSpeedPercent = 0;
        }

        refreshView(headwindProcessor);
    }

    private void pickHeartRateMin() {
        if (headwindProcessor == null) {
            return;
        }

        final Context context = getContext();

        if (context == null) {
            return;
        }

        // Both limits are needed because the maximum caps the choice. If either is null, no picker
        // opens.
        final Integer heartRateMin = headwindProcessor.getHeartRateMin();
        final Integer heartRateMax = headwindProcessor.getHeartRateMax();

        if ((heartRateMin == null) || (heartRateMax == null)) {
            return;
        }

        // Passes the current minimum and the range 1 to max − 1, so the minimum stays below the
        // maximum. With a maximum of 160, the choices are 1 to 159.
        Dialogs.showNumberPicker(context, 0, null, null, heartRateMin, 1, heartRateMax - 1, new Dialogs.NumberPickerCallback() {
            @NonNull
            @Override
            protected String formatValue(int rawValue) {
                return formatHeartRate(rawValue);
            }

            @Override
            protected void onValueSelected(int rawValue) {
                headwindProcessor.setHeartRateMin(rawValue);
                refreshView(headwindProcessor);
            }
        });
    }

    private void pickHeartRateMax() {
        if (headwindProcessor == null) {
            return;
        }

        final Context context = getContext();

        if (context == null) {
            return;
        }

        final Integer heartRateMin = headwindProcessor.getHeartRateMin();
        final Integer heartRateMax = headwindProcessor.getHeartRateMax();

        if ((heartRateMin == null) || (heartRateMax == null)) {
            return;
        }

        // Passes the current maximum and the range min + 1 to 254. With a minimum of 100, the
        // choices are 101 to 254.
        Dialogs.showNumberPicker(context, 0, null, null, heartRateMax, heartRateMin + 1, 254, new Dialogs.NumberPickerCallback() {
            @NonNull
            @Override
            protected String formatValue(int rawValue) {
                return formatHeartRate(rawValue);
            }

            @Override
            protected void onValueSelected(int rawValue) {
                headwindProcessor.setHeartRateMax(rawValue);
                refreshView(headwindProcessor);
            }
        });
    }

    @NonNull
    protected String formatHeartRate(double rawValue) {
        // Rounds the value to a whole number but keeps it a double, and passes it as the argument
        // of the localized X_BPM format string.
        final double number = Math.round(rawValue);
        return (String.format(getContext().getString(R.string.X_BPM), number));
    }

    @NonNull
    protected String formatKph(double rawValue) {
        // Math.round gives a long, and the casts turn it into an int, so 12.6 becomes "13"
        // followed by a space and the localized unit.
        return (int) (double) Math.round(rawValue) + " " + getContext().getString(R.string.KPH);
    }

    @NonNull
    protected String formatMph(double rawValue) {
        return (int) (double) Math.round(rawValue) + " " + getContext().getString(R.string.MPH);
    }

    private void pickSpeedMin() {
        if (headwindProcessor == null) {
            return;
        }

        final Context context = getContext();

        if (context == null) {
            return;
        }

        final Speed speedMin = headwindProcessor.getSpeedMin();
        final Speed speedMax = headwindProcessor.getSpeedMax();

        if ((speedMin == null) || (speedMax == null)) {
            return;
        }

        final StdCfgManager cfg = StdCfgManager.get();

        // Both limits are converted to the unit chosen in settings and rounded before they become
        // picker values. A maximum of 30.4 km/h gives rawMax 30 and choices from 1 to 29.
        final double min = cfg.isMetric() ? speedMin.asKph() : speedMin.asMph();
        final double max = cfg.isMetric() ? speedMax.asKph() : speedMax.asMph();

        int rawMax = (int) Math.round(max);
        int rawMin = (int) Math.round(min);

        Dialogs.showNumberPicker(context, 0, null, null, rawMin, 1, rawMax - 1, new Dialogs.NumberPickerCallback() {
            @NonNull
            @Override
            protected String formatValue(int value) {
                // The unit is checked again when the picker formats or returns a value, and the
                // chosen whole number is turned back into a Speed in that unit.
                return cfg.isMetric() ? formatKph(value) : formatMph(value);
            }

            @Override
            protected void onValueSelected(int rawValue) {
                if (cfg.isMetric()) {
                    headwindProcessor.setSpeedMin(Speed.fromKph(rawValue));
                } else {
                    headwindProcessor.setSpeedMin(Speed.fromMph(rawValue));
                }
                refreshView(headwindProcessor);
            }
        });
    }

    private void pickSpeedMax() {
        if (headwindProcessor == null) {
            return;
        }

        final Context context = getContext();

        if (context == null) {
            return;
        }

        final Speed speedMin = headwindProcessor.getSpeedMin();
        final Speed speedMax = headwindProcessor.getSpeedMax();

        if ((speedMin == null) || (speedMax == null)) {
            return;
        }

        // This fixed upper limit is converted to the current unit and rounded, like the other
        // values, to give the highest choice in the picker.
        final Speed maxPossibleSpeed = Speed.fromValue(65.0);

        final StdCfgManager cfg = StdCfgManager.get();

        boolean isMetric = cfg.isMetric();

        final double min = isMetric ? speedMin.asKph() : speedMin.asMph();
        final double max = isMetric ? speedMax.asKph() : speedMax.asMph();
        final double maxPossible = isMetric ? maxPossibleSpeed.asKph() : maxPossibleSpeed.asMph();

        int rawMax = (int) Math.round(max);
        int rawMin = (int) Math.round(min);
        int rawMaxPossible = (int) Math.round(maxPossible);

        // The choices run from one above the current minimum up to the converted fixed limit, so
        // the maximum stays above the minimum.
        Dialogs.showNumberPicker(context, 0, null, null, rawMax, rawMin + 1, rawMaxPossible, new Dialogs.NumberPickerCallback() {
            @NonNull
            @Override
            protected String formatValue(int value) {
                return cfg.isMetric() ? formatKph(value) : formatMph(value);
            }

            @Override
            protected void onValueSelected(int rawValue) {
                if (cfg.isMetric()) {
                    headwindProcessor.setSpeedMax(Speed.fromKph(rawValue));
                } else {
                    headwindProcessor.setSpeedMax(Speed.fromMph(rawValue));
                }
                refreshView(headwindProcessor);
            }
        });
    }

    /**
     * Stores the request locally before sending it, so the next refresh draws the slider at this
     * value.
     */
    private void onFanSpeedPercentChange(int value) {
        if (headwindProcessor == null) {
            Logger.error(TAG, "onFanSpeedPercentChange headwind processor is null");
            return;
        }

        fanSpeedPercent = value;

        // Requests below 4 percent are sent as 0, so a drag to 3 asks the processor for 0.0. The
        // slider itself keeps showing 3 until the next refresh moves it to 0.
        if (fanSpeedPercent < 4) {
            fanSpeedPercent = 0;
        }

        headwindProcessor.setFanSpeedPercent((double) fanSpeedPercent);
    }

    /**
     * Binds one mode number to a tab button, so the three buttons share a single click handler.
     */
    private class ModeClickListener implements View.OnClickListener {
        private final int mode;

        ModeClickListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            onModeTabClicked(mode);
        }
    }
}
