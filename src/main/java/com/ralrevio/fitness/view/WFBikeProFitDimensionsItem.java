/*
 * Builds a list row from the wf_bike_pro_fit_dimensions_item layout on top of UIItemBase, holding
 * a title, an editable second line and an icon. The inflateContent override inflates the layout
 * into this view and looks up the three child views. The overridden getters hand those views to
 * the base class, and each returns null until inflateContent has run.
 */
package com.ralrevio.fitness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.fitness.R;
import com.ralrevio.support.ui.common.UIItemBase;

public class WFBikeProFitDimensionsItem extends UIItemBase {


    @Override
    protected void inflateContent(@NonNull Context context) {
        // With attachToRoot true, the layout's views become children of this item, so findViewById
        // on this item can reach them.
        LayoutInflater.from(context).inflate(R.layout.wf_bike_pro_fit_dimensions_item, this, true);
        titleView = this.findViewById(R.id.wf_bpfdi_title);
        line2View = this.findViewById(R.id.wf_bpfdi_line2);
        iconView = this.findViewById(R.id.wf_bpfdi_image_view);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR AND VIEW INIT
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public WFBikeProFitDimensionsItem(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public WFBikeProFitDimensionsItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WFBikeProFitDimensionsItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // VIEWS
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private TextView titleView;
    /**
     * None of these fields has an initializer, so values stored by inflateContent are kept even if
     * it runs inside the superclass constructor. Writing = null here would clear them once super()
     * returns.
     */
    private EditText line2View;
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
    public TextView getLine2TextView() {
        // line2View is an EditText, which is a TextView, so the editable field is handed out as
        // the second line.
        return line2View;
    }

}
