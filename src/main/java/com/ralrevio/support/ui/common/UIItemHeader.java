/*
 * Shows a single-line header row: inflateContent inflates the header layout into this view and
 * keeps its title TextView, which getTitleTextView returns to the superclass. Each constructor
 * runs the superclass constructor first and then init with the same attributes.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralrevio.support.ui.R;

/**
 * A list item view showing a single line of text designed to be used as a header.
 */
public class UIItemHeader extends UIItemBase {

    public UIItemHeader(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public UIItemHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Null until inflateContent has run and found the title id.
     */
    private TextView titleTextView;

    @Override
    protected @Nullable TextView getTitleTextView() {
        return titleTextView;
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        assert (inflater != null);
        // The layout is attached to this view, so its title becomes a child that findViewById can
        // reach.
        inflater.inflate(R.layout.uiitem_header, this, true);
        
        titleTextView = (TextView) findViewById(R.id.uii_h_title);
    }
}
