/*
 * Builds a header row with a title, an icon, a detail text and an optional extra view by inflating
 * a fixed layout into itself. The title, icon and detail go to UIItemBase through overridden
 * getters. Public methods hide the icon, restyle the detail text, reveal the optional view and set
 * the detail value through the inherited setTextWithAnimation. Each constructor forwards to the
 * inherited init.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.ui.R;

public class UIItemHeaderDetailIcon extends UIItemBase {

    private TextView detailTextView;
    private ImageView iconImageView;
    @Nullable
    private View optionalView;
    private TextView titleTextView;

    /**
     * A row created in code passes null attributes and a zero default style attribute to init.
     */
    public UIItemHeaderDetailIcon(@NonNull Context context) {
        // Required for code usage
        // non-view inflation
        super(context);
        init(context, null, 0);
    }

    /**
     * iconImageView is used without a null check, so call this only after inflateContent has
     * assigned it. GONE also frees the space the icon took.
     */
    public void setIconHidden(boolean iconHidden) {
        if (iconHidden) {
            iconImageView.setVisibility(GONE);
        } else {
            iconImageView.setVisibility(VISIBLE);
        }
    }

    /**
     * setTextSize with a single argument uses scaled pixel units, so a value of 16 sets 16sp.
     * detailTextView must already be assigned by inflateContent.
     */
    public void setDetailFont(@NonNull Typeface typeface, int fontSizeSp) {
        detailTextView.setTextSize(fontSizeSp);
        detailTextView.setTypeface(typeface);
    }

    /**
     * The view is only ever made visible here. Nothing in this class hides it again, and a layout
     * without the ID makes this call do nothing.
     */
    public void showOptionalView() {
        if (optionalView != null) {
            optionalView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.ui_item_header_detail_icon, this, true);

        titleTextView = findViewById(R.id.ui_item_header_detail_icon_title);
        iconImageView = findViewById(R.id.ui_item_header_detail_icon_icon);
        detailTextView = findViewById(R.id.ui_item_header_detail_icon_detail);
        optionalView = findViewById(R.id.ui_item_header_detail_icon_optional);
    }

    public UIItemHeaderDetailIcon(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Required for XML usage
        // view inflation
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemHeaderDetailIcon(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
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

    /**
     * Forwards the value and the keepUnits flag to the inherited setTextWithAnimation, aimed at
     * the detail view.
     */
    public void setDetailValue(@NonNull Object value, boolean keepUnits) {
        setTextWithAnimation(detailTextView, value, keepUnits);
    }
}
