/*
 * Item view built on UIItemBase that supplies its own layout through inflateContent and exposes
 * the title, detail text and action button found there through the getter overrides. Each
 * constructor calls the base init after super, passing the attributes and default style it
 * received, or null and 0.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.support.ui.R;

/**
 * Item view with a title, a detail text and an action button.
 */
public class UIItemActionDetail extends UIItemBase {

    private TextView titleView;
    private TextView detailView;
    private ImageButton actionButton;

    /**
     * Fills the three view fields. Until this has run, the getters below return null.
     */
    @Override
    protected void inflateContent(@NonNull Context context) {
        // The layout is attached to this view, so the lookups below search only its content.
        LayoutInflater.from(context).inflate(R.layout.ui_item_action_detail, this, true);

        titleView = findViewById(R.id.item_action_detail_title);
        detailView = findViewById(R.id.item_action_detail_detail);
        actionButton = findViewById(R.id.item_action_detail_action);
    }

    public UIItemActionDetail(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public UIItemActionDetail(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemActionDetail(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Each getter returns the view that inflateContent found. It is null if the layout has no view
     * with that id.
     */
    @Nullable
    @Override
    protected ImageButton getActionImageButton() {
        return actionButton;
    }

    @Nullable
    @Override
    protected TextView getDetailTextView() {
        return detailView;
    }

    @Nullable
    @Override
    protected TextView getTitleTextView() {
        return titleView;
    }
}
