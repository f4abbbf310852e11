/*
 * Builds a list row holding a title, a second text line and an image button: it inflates a fixed
 * layout into itself and hands the three child views to UIItemBase through overridden getters.
 * Each constructor passes its arguments to the inherited init. The fields are assigned only in
 * inflateContent, so every getter returns null until that method has run.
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

public class UIItemActionLine2 extends UIItemBase {

    private ImageButton actionImageButton;
    private TextView line2TextView;
    private TextView titleTextView;

    /**
     * A row created in code has no XML attributes, so init gets null attributes and a zero default
     * style attribute.
     */
    public UIItemActionLine2(@NonNull Context context) {
        // Required for code usage
        // non-view inflation
        super(context);
        init(context, null, 0);
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        // Passing this view with attachToRoot set to true puts the inflated views under this row,
        // so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.ui_item_action_line2, this, true);

        // findViewById returns null when an ID is not in the layout, so a renamed ID makes the
        // matching getter return null instead of failing here.
        titleTextView = findViewById(R.id.ui_item_action_line2_title);
        line2TextView = findViewById(R.id.ui_item_action_line2_line2);
        actionImageButton = findViewById(R.id.ui_item_action_line2_action);
    }

    public UIItemActionLine2(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Required for XML usage
        // view inflation
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemActionLine2(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Nullable
    @Override
    protected ImageButton getActionImageButton() {
        return actionImageButton;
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
