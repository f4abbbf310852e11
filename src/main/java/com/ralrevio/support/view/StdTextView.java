/*
 * TextView that takes its font from the StdTypeface XML attribute: the integer code is mapped
 * through StdTypefaces.StdTypeface.fromCode, and the matching registered Typeface is applied.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralrevio.support.R;

public class StdTextView extends TextView {

    public StdTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public StdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public StdTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public void setStdTypeface(StdTypefaces.StdTypeface typeface) {
        setTypeface(StdTypefaces.get(typeface));
    }

    private void init(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.StdTextView, defStyle, 0);

            // Skipped in the layout editor, because StdTypefaces.get throws AssertionError for any
            // typeface not registered in the running process.
            if (!isInEditMode()) {
                // -1 is used when the attribute is absent; no enum code matches it, so fromCode
                // returns null and the default font stays.
                int typefaceCode = a.getInt(R.styleable.StdTextView_StdTypeface, -1);
                StdTypefaces.StdTypeface typeface = StdTypefaces.StdTypeface.fromCode(typefaceCode);
                if (typeface != null) {
                    setStdTypeface(typeface);
                }
            }
            
            a.recycle();
        }
    }
}
