/*
 * Builds a list row from the wf_bike_pro_fit_crank_length_item layout on top of UIItemBase,
 * holding a title, a Spinner dropdown and an icon. inflateContent inflates the layout into this
 * view and looks up the three children. The overridden getters pass them to the base class, and
 * each returns null until inflateContent has run.
 */
package com.ralrevio.fitness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.fitness.R;
import com.ralrevio.support.ui.common.UIItemBase;

public class WFProFitCrankLengthItem extends UIItemBase {


    @Override
    protected void inflateContent(@NonNull Context context) {
        // With attachToRoot true, the inflated views become children of this item, so findViewById
        // on this item finds them.
        LayoutInflater.from(context).inflate(R.layout.wf_bike_pro_fit_crank_length_item, this, true);
        titleView = this.findViewById(R.id.wf_bpfcli_title);
        dropdown = this.findViewById(R.id.wf_bpfcli_dropdown);
        iconView = this.findViewById(R.id.wf_bpfcli_image_view);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR AND VIEW INIT
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public WFProFitCrankLengthItem(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public WFProFitCrankLengthItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WFProFitCrankLengthItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // VIEWS
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private TextView titleView;
    /**
     * These fields have no initializers, so values stored by inflateContent survive even if it
     * runs inside the superclass constructor. Writing = null here would clear them once super()
     * returns.
     */
    private Spinner dropdown;
    private ImageView iconView;

    @Override
    @Nullable
    protected ImageView getIconImageView() {
        return iconView;
    }

    @Override
    @Nullable
    protected TextView getTitleTextView() {
        return titleView;
    }

    @Override
    @Nullable
    public Spinner getSpinner() {
        // Through the base class's getSpinner hook, the dropdown takes the place of a second text
        // line for this row.
        return dropdown;
    }

}
