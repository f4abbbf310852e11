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

/**
 * Builds a row with an icon, a title, a detail text and a second line by inflating a layout chosen
 * by getLayoutRes. It exposes the four views to UIItemBase through overridden getters. Each
 * constructor forwards to the inherited init. The fields stay null until inflateContent runs.
 */
public class UIItemDetailIconLine2 extends UIItemBase {
    @Nullable
    private TextView detailTextView;
    @Nullable
    private ImageView iconImageView;
    @Nullable
    private TextView line2TextView;
    @Nullable
    private TextView titleTextView;

    /**
     * A row created in code passes null attributes and a zero default style attribute to init.
     */
    public UIItemDetailIconLine2(@NonNull Context context) {
        // Required for code usage
        // non-view inflation
        super(context);
        init(context, null, 0);
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        // The layout comes from getLayoutRes rather than a fixed ID, so a subclass can swap it.
        // The IDs below are still looked up by their fixed names.
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true);

        // Any of these IDs missing from the chosen layout gives a null field, and its getter then
        // returns null.
        iconImageView = findViewById(R.id.ui_item_detail_icon_line2_icon);
        titleTextView = findViewById(R.id.ui_item_detail_icon_line2_title);
        detailTextView = findViewById(R.id.ui_item_detail_icon_line2_detail);
        line2TextView = findViewById(R.id.ui_item_detail_icon_line2_line2);
    }

    public UIItemDetailIconLine2(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Required for XML usage
        // view inflation
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemDetailIconLine2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

    /**
     * Subclasses can override this to inflate a different layout. That layout has to keep the four
     * view IDs used in inflateContent, or the matching getters return null.
     */
    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.ui_item_detail_icon_line2;
    }

    @Nullable
    @Override
    protected TextView getLine2TextView() {
        return line2TextView;
    }

    @Nullable
    @Override
    protected TextView getTitleTextView() {
        return titleTextView;
    }
}
