/*
 * One power-zone row: a title, an icon, an editable lower-limit field and a read-only upper-limit
 * text. The overridden hooks hand these views to UIItemBase, which inflateContent fills.
 * setReadOnly and setEditable switch editing of the lower-limit field, and setEditable puts back
 * the background saved at inflation.
 */
package com.ralrevio.support.ui.profile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.UIItemBase;

public class UIZoneItem extends UIItemBase {

    @Nullable
    private TextView titleView;

    @Nullable
    private ImageView iconView;

    @Nullable
    private EditText lowerLimitEdit;

    @Nullable
    private TextView upperLimitView;

    /** The lower-limit edit's own background, put back by setEditable. */
    @Nullable
    private Drawable lowerLimitBackground;


    //
    // Constructors
    //

    public UIZoneItem(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public UIZoneItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIZoneItem(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.ui_zone_item, this, true);

        titleView = findViewById(R.id.zone_item_title);

        iconView = findViewById(R.id.zone_item_icon);
        lowerLimitEdit = findViewById(R.id.zone_item_lower_limit);
        upperLimitView = findViewById(R.id.zone_item_upper_limit);
        // Saved right after inflation, before setReadOnly can replace it, so setEditable restores
        // the layout's own background instead of the read-only color.
        lowerLimitBackground = lowerLimitEdit.getBackground();

        setIcon(R.drawable.zone_item_icon);
    }

    @Override
    @Nullable
    protected ImageView getIconImageView() {
        return iconView;
    }

    @Override
    @Nullable
    protected TextView getLine2TextView() {
        // The lower-limit edit serves as the base class's second-line view.
        return lowerLimitEdit;
    }

    @Override
    @Nullable
    protected TextView getTitleTextView() {
        return titleView;
    }

    /**
     * Passes straight through to the base class.
     */
    public void setIconColor(@ColorInt int color) {
        super.setIconColor(color);
    }

    /**
     * Both no-animation shorthands delegate to the animated setters with animate false.
     */
    public void setLowerLimit(@Nullable Object value) {
        setLowerLimitText(value, false);
    }

    public void setUpperLimit(@Nullable Object value) {
        setUpperLimitText(value, false);
    }

    public void setLowerLimitText(@Nullable Object value, boolean animate) {
        // A null value leaves the current text unchanged.
        if (value == null) return;
        setTextWithAnimation(lowerLimitEdit, value, animate);
    }

    public void setUpperLimitText(@Nullable Object value, boolean animate) {
        if (value == null) return;
        setTextWithAnimation(upperLimitView, value, animate);
    }

    /**
     * Only the lower-limit edit is locked, since the upper limit is a plain TextView. setEditable
     * unlocks it again.
     */
    public void setReadOnly() {
        lowerLimitEdit.setBackgroundResource(R.color.zone_item_read_only_background);
        lowerLimitEdit.setClickable(false);
        lowerLimitEdit.setFocusable(false);
        lowerLimitEdit.setFocusableInTouchMode(false);
    }

    /**
     * Reverses every change setReadOnly makes, so refresh can unlock a slot that an earlier cloud
     * redraw locked.
     */
    public void setEditable() {
        lowerLimitEdit.setBackground(lowerLimitBackground);
        lowerLimitEdit.setClickable(true);
        lowerLimitEdit.setFocusable(true);
        lowerLimitEdit.setFocusableInTouchMode(true);
    }
}
