/*
 * Builds a list row with a title, a second and a third text line and an image button by inflating
 * a fixed layout into itself. The four child views are handed to UIItemBase through overridden
 * getters. Each constructor forwards to the inherited init. The fields are assigned only in
 * inflateContent, so every getter returns null until it has run.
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

public class UIItemActionLine3 extends UIItemBase {

    private ImageButton actionImageButton;
    private TextView line2TextView;
    private TextView line3TextView;
    private TextView titleTextView;

    /**
     * A row created in code has no XML attributes, so init gets null and a zero default style
     * attribute.
     */
    public UIItemActionLine3(@NonNull Context context) {
        // Required for code usage
        // non-view inflation
        super(context);
        init(context, null, 0);
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        // Setting attachToRoot to true makes the inflated views children of this row, which lets
        // findViewById below reach them.
        LayoutInflater.from(context).inflate(R.layout.ui_item_action_line3, this, true);

        titleTextView = findViewById(R.id.ui_item_action_line3_title);
        line2TextView = findViewById(R.id.ui_item_action_line3_line2);
        // If the layout lacks this ID, findViewById returns null and getLine3TextView returns null
        // too, so the base class gets no third line.
        line3TextView = findViewById(R.id.ui_item_action_line3_line3);
        actionImageButton = findViewById(R.id.ui_item_action_line3_action);
    }

    public UIItemActionLine3(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Required for XML usage
        // view inflation
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemActionLine3(@NonNull Context context, @Nullable AttributeSet attrs,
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
    protected TextView getLine3TextView() {
        return line3TextView;
    }

    @Nullable
    @Override
    protected TextView getTitleTextView() {
        return titleTextView;
    }
}
