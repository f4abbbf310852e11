/*
 * Inflates a fixed layout into itself and fills its three parts from a bind call: an information
 * row with icon, title and detail, a separate detail text, and an action button. Each constructor
 * runs initViews, which looks up the three child views, so they are set before any bind. bind is
 * the short form and always puts the detail inside the information row.
 */
package com.ralrevio.support.ui.sensor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.UIButton;
import com.ralrevio.support.ui.common.UIItemInformation;

/**
 * View that shows the details part of a health check.
 */
public class UIHealthCheckDetailView extends ConstraintLayout {
    @Nullable
    private UIItemInformation itemInformation;
    @Nullable
    private AppCompatTextView detailText;
    @Nullable
    private UIButton actionButton;

    public UIHealthCheckDetailView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public UIHealthCheckDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UIHealthCheckDetailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Attaches the inflated layout directly to this view, then finds the children inside it. The
     * three ids must exist in that layout, because bindContent uses all three fields without null
     * checks.
     */
    public void initViews(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.ui_health_check_detail_view, this, true);

        this.itemInformation = findViewById(R.id.health_check_detail_information);
        this.detailText = findViewById(R.id.health_check_detail_text);
        this.actionButton = findViewById(R.id.health_check_detail_button);
    }

    public void bind(
            @NonNull String title,
            @Nullable String detail,
            @Nullable @DrawableRes Integer icon,
            @Nullable @ColorInt Integer iconColor,
            @Nullable String action, @Nullable OnClickListener actionListener
    ) {
        // Passes showDetailAsText as false, so a non-null detail goes into the information row and
        // the standalone detail text stays hidden.
        bindContent(title, detail, icon, iconColor, action, actionListener, false);
    }

    /**
     * Each call overwrites visibility and text, so a recycled view shows only the latest bind. The
     * exception: a null iconColor keeps the previous tint.
     */
    public void bindContent(
            @NonNull String title,
            @Nullable String detail,
            @Nullable @DrawableRes Integer icon,
            @Nullable @ColorInt Integer iconColor,
            @Nullable String action, @Nullable OnClickListener actionListener,
            boolean showDetailAsText
    ) {
        // Show all the information bits in the details.
        if (icon == null) {
            // With no icon the icon is hidden, and its resource and tint are left untouched.
            itemInformation.setIconVisibility(GONE);
        } else {
            itemInformation.setIconVisibility(VISIBLE);
            itemInformation.setIconResource(icon);
            if (iconColor != null) {
                itemInformation.setIconColor(iconColor);
            }
        }
        itemInformation.setTitle(title, false);
        // The detail appears in at most one place. A null detail hides both places. When
        // showDetailAsText is true it goes in the standalone text. Otherwise it goes on the
        // information row's detail line. The other place is always set to GONE, so a reused view
        // never shows the detail twice.
        if (detail == null) {
            detailText.setVisibility(GONE);
            itemInformation.setDetailVisibility(GONE);
        } else if (showDetailAsText) {
            detailText.setVisibility(VISIBLE);
            detailText.setText(detail);
            itemInformation.setDetailVisibility(GONE);
        } else {
            detailText.setVisibility(GONE);
            itemInformation.setDetailVisibility(VISIBLE);
            itemInformation.setDetail(detail, false);
        }

        // A null action hides the button. The text and click listener are replaced only when an
        // action is given.
        if (action == null) {
            actionButton.setVisibility(GONE);
        } else {
            actionButton.setVisibility(VISIBLE);
            actionButton.setText(action);
            actionButton.setOnClickListener(actionListener);
        }
    }
}
