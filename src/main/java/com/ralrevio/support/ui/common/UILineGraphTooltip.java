/*
 * Shows a graph tooltip as a ConstraintLayout that inflates a layout with two UIItemValue rows and
 * an icon. initView runs from every constructor and wires the icon to an internal click listener.
 * A tap on the icon is passed on to the CloseButtonClickListener set by the caller.
 * setTooltipValues fills both rows, and it does nothing if either row is missing from the layout.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralrevio.support.ui.R;

/**
 * A line graph tooltip showing two values with their units of measure and a close button.
 */
public class UILineGraphTooltip extends ConstraintLayout {

    @Nullable
    private UIItemValue value1Item;

    @Nullable
    private UIItemValue value2Item;

    /**
     * The icon that works as the close button; initView asserts that it exists and attaches
     * closeClickListener to it.
     */
    @Nullable
    private ImageView hdiIconImageView;

    public UILineGraphTooltip(@NonNull Context context) {
        super(context);
        initView(context, null, 0);
    }

    public UILineGraphTooltip(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public UILineGraphTooltip(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    @NonNull
    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps made before any listener is set are ignored.
            if (closeButtonClickListener != null)
                closeButtonClickListener.onClose();
        }
    };

    public interface CloseButtonClickListener {
        void onClose();
    }

    @Nullable
    private CloseButtonClickListener closeButtonClickListener;

    /**
     * @param closeButtonClickListener Listener for the user close action.
     */
    public void setCloseButtonClickListener(@NonNull CloseButtonClickListener closeButtonClickListener) {
        // Each call replaces the previous listener, and only one listener is held.
        this.closeButtonClickListener = closeButtonClickListener;
    }

    /**
     * Sets values for both UIItemValue objects.
     * @param value2 Second value
     * @param value2unitMeasure Second value unit of measure
     * @param value1 First value
     * @param value1unitMeasure First value unit of measure
     */
    public void setTooltipValues(@NonNull String value2, @NonNull String value2unitMeasure, @NonNull String value1, @NonNull String value1unitMeasure) {
        // If either row was not found during inflation, no text is set, so neither row is filled
        // in part.
        if (value2Item == null)
            return;

        if (value1Item == null)
            return;

        // The false argument is passed to the UIItemValue setters for each call.
        value2Item.setValue(value2, false);
        value2Item.setUnit(value2unitMeasure, false);
        value1Item.setValue(value1, false);
        value1Item.setUnit(value1unitMeasure, false);
    }

    protected void initView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        assert(inflater != null);
        // The inflated layout is attached to this tooltip, so the findViewById calls below search
        // its children.
        inflater.inflate(R.layout.ui_workout_detail_card_line_graph_toottip, this, true);

        // The casts require these ids to be UIItemValue views in the layout.
        value1Item = (UIItemValue) findViewById(R.id.uii_gtt_value1);
        value2Item = (UIItemValue) findViewById(R.id.uii_gtt_value2);

        hdiIconImageView = (ImageView) findViewById(R.id.uii_gtt_hdi_icon);
        assert(hdiIconImageView != null);
        hdiIconImageView.setOnClickListener(closeClickListener);
    }
}
