/*
 * Button that, outside edit mode, applies the typeface chosen by the StdTypeface attribute of the
 * StdTextView styleable and otherwise keeps its normal typeface.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralrevio.support.R;

public class StdButton extends Button {

    public StdButton(Context context) {
        super(context);
        init(null, 0);
    }

    public StdButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);

    }

    public StdButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Nothing is read when there are no attributes; a missing attribute reads as -1, and when
     * fromCode maps a code to null the typeface is left unchanged.
     */
    private void init(AttributeSet attrs, int defStyle) {
        final Context context = getContext();

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StdTextView, defStyle, 0);

            if (!isInEditMode()) {
                final int stdTypeface = a.getInt(R.styleable.StdTextView_StdTypeface, -1);
                final StdTypefaces.StdTypeface std = StdTypefaces.StdTypeface.fromCode(stdTypeface);
                if (std != null) {
                    setTypeface(StdTypefaces.get(std));
                }
            }

            a.recycle();
        }
    }
}
