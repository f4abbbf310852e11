/*
 * Builds a header row with a title and an image button by inflating a fixed layout into itself.
 * The two views are handed to UIItemBase through overridden getters. Each constructor forwards its
 * arguments to the inherited init. Both fields are nullable and stay null until inflateContent
 * assigns them.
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

public class UIItemHeaderAction extends UIItemBase {
    @NonNull
    public static final String LOG_TAG = "UIItemHeaderAction";
    @Nullable
    private ImageButton actionImageButton;
    @Nullable
    private TextView titleTextView;

    /**
     * A row created in code passes null attributes and a zero default style attribute to init.
     */
    public UIItemHeaderAction(@NonNull Context context) {
        // Required for code usage
        // non-view inflation
        super(context);
        init(context, null, 0);
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        // attachToRoot is true, so the title and button become children of this row and
        // findViewById can find them.
        LayoutInflater.from(context).inflate(R.layout.ui_item_header_action, this, true);

        titleTextView = findViewById(R.id.ui_item_header_action_title);
        // When the layout lacks this ID the field stays null, and getActionImageButton then
        // returns null.
        actionImageButton = findViewById(R.id.ui_item_header_action_action);
    }

    public UIItemHeaderAction(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Required for XML usage
        // view inflation
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemHeaderAction(@NonNull Context context, @Nullable AttributeSet attrs,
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
    protected TextView getTitleTextView() {
        return titleTextView;
    }
}
