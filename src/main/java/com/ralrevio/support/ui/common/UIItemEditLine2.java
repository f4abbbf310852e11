package com.ralrevio.support.ui.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrevio.support.ui.R;

/**
 * A list item view showing two lines of text, the second of which can become an EditText
 * 
 * {@link UIItemEditLine2#setLine2Focusable}
 */
public class UIItemEditLine2 extends UIItemBase {
    
    public UIItemEditLine2(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public UIItemEditLine2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIItemEditLine2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private TextView titleTextView;
    private EditText line2TextView;

    @Override
    protected @Nullable TextView getLine2TextView() {
        return line2TextView;
    }

    @Override
    protected @Nullable TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Attaches uiitem_editline2 to this view. The uii_el2_line2 view must be an EditText, or the
     * cast throws.
     */
    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        assert (inflater != null);
        inflater.inflate(R.layout.uiitem_editline2, this, true);
        
        titleTextView = (TextView) findViewById(R.id.uii_el2_title);
        line2TextView = (EditText) findViewById(R.id.uii_el2_line2);
    }
    
    /**
     * If true the line 2 item is focusable in touch mode and usable as an EditText.
     * If false it is not focusable in touch mode and acts like a TextView.
     * 
     * @param focusable is the line 2 item focusable in touch mode ?
     */
    public void setLine2Focusable(boolean focusable) {
        // Call this only after the layout is inflated, since line2TextView is assigned there.
        assert (line2TextView != null);
        
        if (focusable) {
            line2TextView.setFocusable(true);
            line2TextView.setFocusableInTouchMode(true);
        }
        else {
            line2TextView.setFocusable(false);
            line2TextView.setFocusableInTouchMode(false);
        }
    }
}
