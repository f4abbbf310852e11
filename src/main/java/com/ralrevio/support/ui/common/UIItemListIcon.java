/*
 * Builds a list row with only an icon and a detail text by inflating the layout named by
 * getLayoutRes. It exposes both views to UIItemBase through overridden getters. Each constructor
 * forwards its arguments to the inherited init. Both fields are nullable and stay null until
 * inflateContent runs.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.ui.R;

public class UIItemListIcon extends UIItemBase {

    @Nullable
    private TextView detailTextView;
    @Nullable
    private ImageView iconImageView;

    /**
     * A row created in code passes null attributes and a zero default style attribute to init.
     */
    public UIItemListIcon(@NonNull Context context) {
        // Required for code usage
        // non-view inflation
        super(context);
        init(context, null, 0);
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        // Using getLayoutRes lets a subclass supply another layout, as long as that layout keeps
        // both view IDs below.
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true);

        iconImageView = findViewById(R.id.ui_item_list_icon_icon);
        detailTextView = findViewById(R.id.ui_item_list_icon_detail);
    }

    public UIItemListIcon(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Required for XML usage
        // view inflation
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemListIcon(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Nullable
    @Override
    public TextView getDetailTextView() {
        return detailTextView;
    }

    @Nullable
    @Override
    protected ImageView getIconImageView() {
        return iconImageView;
    }

    /**
     * The default layout. Subclasses override this to change what inflateContent inflates.
     */
    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.ui_item_list_icon;
    }
}
