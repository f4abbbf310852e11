/*
 * A counter widget that inflates a layout holding a down button, an up button and a text view, and
 * keeps an int value shown in the text. Each button click changes the value by one, redraws the
 * text and then calls the registered listener with the new value.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevio.support.R;

public class StdIntegerUpDownView extends LinearLayout {

    private TextView mText;

    /**
     * The text view is only rewritten by setValue or a button click, so until one of those runs it
     * keeps whatever text the inflated layout gave it.
     */
    private int mValue = 0;

    private Listener mListener;

    public interface Listener {
        void onChange(int value);
    }

    public StdIntegerUpDownView(Context context) {
        super(context);
        init(null, 0);
    }

    public StdIntegerUpDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public StdIntegerUpDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Setting the value programmatically redraws the text but does not call the listener; only
     * clicks do.
     */
    public void setValue(int value) {
        mValue = value;
        refreshView();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private void init(AttributeSet attrs, int defStyle) {
        final Context context = getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.std_integer_up_down_view, this, true);

        ImageButton down = findViewById(R.id.siudv_down);
        down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are no bounds: decrementing Integer.MIN_VALUE wraps to Integer.MAX_VALUE
                // under Java int arithmetic, and incrementing wraps the other way.
                mValue--;
                refreshView();
                if (mListener != null) {
                    mListener.onChange(mValue);
                }
            }
        });
        
        ImageButton up = findViewById(R.id.siudv_up);
        up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mValue++;
                refreshView();
                if (mListener != null) {
                    mListener.onChange(mValue);
                }
            }
        });
        
        // Assigning mText after the click listeners are set works because no click can reach them
        // before init returns.
        mText = findViewById(R.id.siudv_text);
    }

    private void refreshView() {
        // String concatenation turns the int into its decimal text, for example -3 becomes "-3".
        mText.setText("" + mValue);
    }
}
