/*
 * Builds a row with a title and a detail text by inflating a fixed layout into itself. It gives
 * both TextViews to UIItemBase through overridden getters. Each constructor forwards its arguments
 * to the inherited init. The fields are set only in inflateContent, so the getters return null
 * until then.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.ui.R;

public class UIItemDetail extends UIItemBase {

    private TextView detailTextView;
    private TextView titleTextView;

    /**
     * A row created in code passes null attributes and a zero default style attribute to init.
     */
    public UIItemDetail(@NonNull Context context) {
        // Required for code usage
        // non-view inflation
        super(context);
        init(context, null, 0);
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        // The layout is attached to this row, so findViewById below searches the inflated title
        // and detail views.
        LayoutInflater.from(context).inflate(R.layout.ui_item_detail, this, true);

        titleTextView = findViewById(R.id.ui_item_detail_title);
        detailTextView = findViewById(R.id.ui_item_detail_detail);
    }

    public UIItemDetail(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Required for XML usage
        // view inflation
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemDetail(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Nullable
    @Override
    protected TextView getDetailTextView() {
        return detailTextView;
    }

    @Nullable
    @Override
    protected TextView getTitleTextView() {
        return titleTextView;
    }
}
