/*
 * A header row with an optional icon and up to two text lines, filled either from layout
 * attributes when inflated from XML or through the public setters. Each setter shows its view when
 * given a value and hides it otherwise, with no animation.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevio.common.log.ToString;
import com.ralrevio.support.R;

/**
 * A standard view to display an icon with one or two lines of info
 */
public class StdListViewTitle extends StdCardView {

    private ImageView mIcon;

    private TextView mLine1;

    private TextView mLine2;

    public StdListViewTitle(Context context) {
        super(context);
        init(context, null, 0);
    }

    public StdListViewTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StdListViewTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }
    
    /**
     * Sets all three parts in one call, using the same hiding rules as the single setters.
     */
    public void refreshView(int iconResId, Object line1StrOrId, Object line2StrOrId) {
        setIcon(iconResId);
        setLine1(line1StrOrId);
        setLine2(line2StrOrId);
    }

    /**
     * A resource id of 0 hides the icon instead of loading an image.
     */
    public void setIcon(int iconResId) {
        if (iconResId != 0) {
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setImageResource(iconResId);
        } else {
            mIcon.setVisibility(View.GONE);
        }
    }
    
    /**
     * A null drawable hides the icon; init relies on this when the icon attribute is missing.
     */
    public void setIcon(Drawable drawable) {
        if (drawable != null) {
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setImageDrawable(drawable);
        } else {
            mIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Set the value of line1.
     * If strOrId is NULL or 0, line1 is hidden.
     */
    public void setLine1(Object strOrId) {
        // equals(0) matches only a boxed Integer zero, so a Long 0L or an empty string still shows
        // the line; the text comes from ToString.fromStrOrId.
        if ((strOrId != null) && !strOrId.equals(0)) {
            mLine1.setVisibility(View.VISIBLE);
            mLine1.setText(ToString.fromStrOrId(getContextNonNull(), strOrId));
        } else {
            mLine1.setVisibility(View.GONE);
        }
    }

    /**
     * Set the value of line2.
     * If strOrId is NULL or 0, line2 is hidden.
     */
    public void setLine2(Object strOrId) {
        // Same rule as setLine1: null or Integer 0 hides the line, and any other value is shown.
        if ((strOrId != null) && !strOrId.equals(0)) {
            mLine2.setVisibility(View.VISIBLE);
            mLine2.setText(ToString.fromStrOrId(getContextNonNull(), strOrId));
        } else {
            mLine2.setVisibility(View.GONE);
        }
    }

    private Context getContextNonNull() {
        return getContext();
    }
    
    /**
     * Inflates the title layout into this view, then either applies the XML attributes or hides
     * all three parts when there are none.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        
        View view = inflater.inflate(R.layout.std_listview_title, this, true);
        
        mLine1 = view.findViewById(R.id.slvt_line1);
        mLine2 = view.findViewById(R.id.slvt_line2);
        mIcon = view.findViewById(R.id.slvt_icon);
        
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StdListViewTitle, defStyleAttr, 0);
            
            // getDrawable and getText return null for attributes that are not set, so any part
            // missing from XML ends up hidden.
            setIcon(a.getDrawable(R.styleable.StdListViewTitle_slvt_icon));

            CharSequence line1 = a.getText(R.styleable.StdListViewTitle_slvt_line1);
            setLine1(line1);
            
            CharSequence line2 = a.getText(R.styleable.StdListViewTitle_slvt_line2);
            setLine2(line2);

            boolean line1IsAllCaps = a.getBoolean(R.styleable.StdListViewTitle_slvt_line1_all_caps, false);
            boolean line2IsAllCaps = a.getBoolean(R.styleable.StdListViewTitle_slvt_line2_all_caps, false);

            mLine1.setAllCaps(line1IsAllCaps);
            mLine2.setAllCaps(line2IsAllCaps);

            a.recycle();
            
        } else {
            // With no attributes the icon and both lines all start hidden until a setter or
            // refreshView supplies content.
            setIcon((Drawable) null);
            setLine1((Object) null);
            setLine2((Object) null);
        }
    }
}
