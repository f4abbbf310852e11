/*
 * Shows a fuel total and a fuel rate in two text views and colours the whole widget's background
 * by the rate. init inflates the layout, creates the ViewHelper, shows "0" and "--" and sets a
 * blue background. setValues later writes both strings and, when the rate is a whole number, picks
 * a red, yellow, blended or green background through fuelRateColor and blendColor.
 */
package com.ralrevio.fitness.ui.workout;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.fitness.R;
import com.ralrevio.support.view.ViewHelper;

public class WFNikeFuelWorkoutWidget extends RelativeLayout {

    @NonNull
    private static final Logger2 LOG = new Logger2("NikeFuelWorkoutWidget");

    private final int blueColor = Color.rgb(15, 103, 174);
    private final int greenColor = Color.rgb(75, 173, 49);
    private final int redColor = Color.rgb(226, 20, 45);
    private final int yellowColor = Color.rgb(245, 220, 0);

    public WFNikeFuelWorkoutWidget(@NonNull Context context) {
        super(context);
        init();
    }

    public WFNikeFuelWorkoutWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WFNikeFuelWorkoutWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // =============================================

    @Nullable
    private ViewHelper helper;

    /**
     * helper is still null only if init returned early because it got no inflater. Both strings
     * are displayed before any check, so a rate like "--" or "12.5" is shown as text but fails
     * isDigitsOnly and keeps the previous background. Only digit-only strings reach parseDouble,
     * and its NumberFormatException is caught.
     */
    public void setValues(@NonNull String fuelString, @NonNull String fuelRateString) {
        if (helper == null) {
            LOG.error("setValues", "don't call this method before init");
            return;
        }

        helper.setText(R.id.nfww_fuel, fuelString);
        helper.setText(R.id.nfww_fuelrate, fuelRateString);

        if (!TextUtils.isDigitsOnly(fuelRateString)) {
            LOG.error("setValues", "Fuel rate not a number");
            return;
        }
        try {
            double fuelRate = Double.parseDouble(fuelRateString);
            int color = fuelRateColor(fuelRate);
            setBackgroundColor(color);
        } catch (NumberFormatException e) {
            LOG.error("setValues NumberFormatException", e);
            e.printStackTrace();
        }
    }

    // =============================================

    // The ratio should be between 0.0 and 1.0
    private int blendColor(int color1, int color2, double ratio) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);

        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);

        int r = (int) (r1 + (r2 - r1) * ratio);
        int g = (int) (g1 + (g2 - g1) * ratio);
        int b = (int) (b1 + (b2 - b1) * ratio);

        return Color.rgb(r, g, b);
    }

    /**
     * The ratio works out to (fuelRate-18)/10. Since setValues passes only whole numbers, rates 0
     * to 7 are red, 8 to 17 yellow, 18 to 27 a blend with ratio 0.0 to 0.9 (23 gives 0.5), and 28
     * or more green.
     */
    private int fuelRateColor(double fuelRate) {
        if (fuelRate < 7.99) {
            return redColor;
        } else if (fuelRate < 17.99) {
            return yellowColor;
        } else if (fuelRate < 27.99) {
            double ratio = (10.0 - (28.0 - fuelRate)) / 10.0;
            return blendColor(yellowColor, greenColor, ratio);
        } else {
            return greenColor;
        }
    }

    // =============================================

    private void init() {
        Context context = getContext();
        assert context != null;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (layoutInflater == null) {
            LOG.error("init layoutInflater is null");
            return;
        }
        layoutInflater.inflate(R.layout.nikefuel_workout_widget, this, true);
        helper = new ViewHelper(WFNikeFuelWorkoutWidget.this);

        helper.setText(R.id.nfww_fuel, "0");
        helper.setText(R.id.nfww_fuelrate, "--");

        // The blue set here remains until setValues first receives a whole-number rate.
        setBackgroundColor(blueColor);
    }

}
