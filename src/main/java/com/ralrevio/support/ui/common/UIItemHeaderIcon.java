/*
 * Shows a header row that has both a title and an icon. inflateContent attaches the icon header
 * layout to this view and stores the title TextView and the ImageView. The overridden getters
 * return those two views to the superclass, and they are null before inflation or if an id is
 * missing. Each constructor calls init after super with the same attributes.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevio.support.ui.R;

/**
 * A list item view showing a single line of text with an icon designed to be used as a header.
 */
public class UIItemHeaderIcon extends UIItemBase {

    public UIItemHeaderIcon(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public UIItemHeaderIcon(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemHeaderIcon(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private TextView titleTextView;
    /**
     * Filled only by inflateContent and handed out through getIconImageView.
     */
    private ImageView iconImageView;

    @Override
    protected @Nullable TextView getTitleTextView() {
        return titleTextView;
    }

    @Override
    protected @Nullable ImageView getIconImageView() {
        return iconImageView;
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        assert (inflater != null);
        // Because it is attached to this view, the ids looked up below resolve inside this row.
        inflater.inflate(R.layout.uiitem_header_icon, this, true);
        
        titleTextView = (TextView) findViewById(R.id.uii_hi_title);
        iconImageView = (ImageView) findViewById(R.id.uii_hi_icon);        
    }
}
