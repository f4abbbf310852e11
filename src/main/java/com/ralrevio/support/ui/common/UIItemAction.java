/*
 * Shows a list row with a title and an image action button, built from its own layout. Each
 * constructor runs the superclass constructor and then init with the same attributes. The two
 * overridden getters return the views that inflateContent finds, and they are null until that
 * method has run.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrevio.support.ui.R;

/**
 * A list item view showing a title and an action button
 */
public class UIItemAction extends UIItemBase {

    public UIItemAction(@NonNull Context context) {
        super(context);
        // init runs only after the superclass constructor, so it sees a fully built view.
        init(context, null, 0);
    }

    public UIItemAction(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemAction(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private TextView titleTextView;

    private ImageButton actionImageButton;

    @Override
    protected @Nullable TextView getTitleTextView() {
        return titleTextView;
    }

    @Override
    protected @Nullable ImageButton getActionImageButton() {
        return actionImageButton;
    }

    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        assert (inflater != null);
        // attachToRoot is true, so the layout's children join this view and findViewById below can
        // find them.
        inflater.inflate(R.layout.uiitem_action, this, true);
        
        // If the layout does not contain these ids, the fields are null and the getters return
        // null.
        titleTextView = (TextView) findViewById(R.id.uii_a_title);
        actionImageButton = (ImageButton) findViewById(R.id.uii_a_action);
    }
}
