/*
 * An image view that measures as usual and then sets its width to its measured height, giving a
 * square whose size is set by the height.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

public class UISquareImageView extends AppCompatImageView {

    public UISquareImageView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int height = getMeasuredHeight();

        // The width result is discarded; for example, a measured 300 x 48 becomes 48 x 48. A
        // height larger than the available width makes the view wider than that width.
        setMeasuredDimension(height, height);
    }

    public UISquareImageView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UISquareImageView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
