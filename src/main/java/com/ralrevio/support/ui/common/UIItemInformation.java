/*
 * Builds an information row with a title, a detail text and an icon by inflating a fixed layout
 * into itself. The three views go to UIItemBase through overridden getters. Two setters change the
 * visibility of the detail and the icon. Each constructor forwards to the inherited init. All
 * fields are nullable and stay null until inflateContent runs.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.ui.R;

public class UIItemInformation extends UIItemBase {
    @Nullable
    private TextView detailTextView;
    @Nullable
    private ImageView iconImageView;
    @Nullable
    private TextView titleTextView;

    /**
     * A row created in code passes null attributes and a zero default style attribute to init.
     */
    public UIItemInformation(@NonNull Context context) {
        // Required for code usage
        // non-view inflation
        super(context);
        init(context, null, 0);
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.ui_item_information, this, true);

        titleTextView = findViewById(R.id.ui_item_information_title);
        detailTextView = findViewById(R.id.ui_item_information_detail);
        iconImageView = findViewById(R.id.ui_item_information_icon);
    }

    /**
     * Expects View.VISIBLE, INVISIBLE or GONE. The view is fetched through the getter rather than
     * the field, so a subclass that overrides getDetailTextView changes which view is affected.
     */
    public void setDetailVisibility(int visibility) {
        final View view = getDetailTextView();
        // Before inflation, or when the layout lacks the ID, the getter returns null and the call
        // does nothing.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Works the same way as setDetailVisibility, but for the icon returned by getIconImageView.
     */
    public void setIconVisibility(int visibility) {
        final View view = getIconImageView();
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public UIItemInformation(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Required for XML usage
        // view inflation
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemInformation(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
    protected ImageView getIconImageView() {
        return iconImageView;
    }

    @Nullable
    @Override
    protected TextView getTitleTextView() {
        return titleTextView;
    }
}
