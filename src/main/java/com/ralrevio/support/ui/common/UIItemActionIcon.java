/*
 * Item view built on UIItemBase with a title, an icon, an optional indicator and an action button,
 * all taken from its layout in inflateContent. The getter overrides hand these views to
 * UIItemBase, and the two public setters adjust the icon size and whether the indicator shows.
 * Each constructor calls the base init after super.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.ui.R;

/**
 * Item view with a title, an icon, an indicator and an action button.
 */
public class UIItemActionIcon extends UIItemBase {

    @Nullable private TextView titleView;
    @Nullable private ImageButton actionButton;
    @Nullable private ImageView iconView;
    @Nullable private ImageView indicatorView;

    /**
     * Sets both width and height to the same size, in pixels as LayoutParams uses. Example: 48
     * makes the icon 48 by 48. iconView must already be set by inflateContent. Layout params that
     * are not yet assigned leave the size unchanged.
     */
    public void setIconSize(int size) {
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = layoutParams.width = size;
        }
    }

    /**
     * Fills the four view fields, and the getters and setters below rely on them.
     */
    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.ui_item_action_icon, this, true);

        titleView = findViewById(R.id.item_action_icon_title);
        actionButton = findViewById(R.id.item_action_icon_action);
        iconView = findViewById(R.id.item_action_icon_icon);
        indicatorView = findViewById(R.id.item_action_icon_indicator);
    }

    /**
     * GONE, not INVISIBLE, so a hidden indicator takes up no space. The call does nothing if the
     * layout has no indicator view.
     */
    public void setIndicatorVisible(boolean visible) {
        if (indicatorView != null) {
            indicatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public UIItemActionIcon(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public UIItemActionIcon(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemActionIcon(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Nullable
    @Override
    protected ImageButton getActionImageButton() {
        return actionButton;
    }

    /**
     * The icon is exposed to UIItemBase, but the indicator has no getter and is driven only by
     * setIndicatorVisible.
     */
    @Nullable
    @Override
    protected ImageView getIconImageView() {
        return iconView;
    }

    @Nullable
    @Override
    protected TextView getTitleTextView() {
        return titleView;
    }
}
