/*
 * A LinearLayout that inflates a number label and a bar view for one lap. Every constructor calls
 * initViews, so both child references are set before any setter runs. Callers set the label,
 * choose highlighted or plain coloring, and size the bar relative to the largest value.
 */
package com.ralrevio.support.history;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.support.R;

/**
 * A single bar + number which represents an individual lap.
 */
public class StdWorkoutDetailsCardLapGraphItemView extends LinearLayout {

    @NonNull
    private static final Logger2 log = new Logger2("StdWorkoutDetailsCardLapGraphItemView");

    private TextView numText;
    private View barView;

    public StdWorkoutDetailsCardLapGraphItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public StdWorkoutDetailsCardLapGraphItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public StdWorkoutDetailsCardLapGraphItemView(@NonNull Context context,
                                                 @Nullable AttributeSet attrs,
                                                 int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * The text and the bar always get the same color, so a lap is highlighted as one unit.
     */
    public void setHighlighted(boolean isHighlighted) {
        int color;
        Context context = getContext();

        assert numText != null;

        assert barView != null;

        assert context != null;

        if (isHighlighted) {
            color = ContextCompat.getColor(context, R.color.wahoo_blue);
        } else {
            color = ContextCompat.getColor(context, R.color.black);
        }

        numText.setTextColor(color);
        barView.setBackgroundColor(color);
    }

    public void setText(@NonNull String text) {
        assert numText != null;
        numText.setText(text);
    }

    public void setText(int num) {
        String text = "" + num;
        assert numText != null;
        numText.setText(text);
    }

    private void initViews(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.std_workout_details_card_lap_graph_item_view, this, true);
        numText = (TextView) findViewById(R.id.lap_graph_item_num);
        barView = findViewById(R.id.lap_graph_item_bar);
    }

    /**
     * The bar height is the rawVal/maxVal share of 80, scaled by screen density, and 0.5 is added
     * before truncation so it rounds. For example, 30 of 60 at density 2 gives 80.5, which becomes
     * 80. The variable named dp ends up holding pixels.
     */
    public void setBarHeight(double rawVal, double maxVal) {
        int dp;
        double heightP = (rawVal * 1.0) / (maxVal * 1.0);
        Context context = getContext();

        if (context == null) {
            log.e("setBarHeight", "context is null");
            return;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            log.e("setBarHeight", "resources are null");
            return;
        }

        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (metrics == null) {
            log.e("setBarHeight", "DisplayMetrics are null");
            return;
        }
        dp = (int) (((80 * metrics.density * heightP) + 0.5));

        // Minimum Bar Height
        if (dp < 10) {
            dp = 10;
        }

        assert barView != null;
        // The params are changed in place and then set again, because setLayoutParams is what
        // applies the new height.
        ViewGroup.LayoutParams params = barView.getLayoutParams();
        if (params != null) {
            params.height = dp;
            barView.setLayoutParams(params);
        } else {
            log.e("setBarHeight layoutParams are null");
        }
    }

}
