/*
 * A ViewPager that runs the usual paging touch handling but catches exceptions thrown from it,
 * logs them, and reports the event as unhandled instead of letting them propagate. Interception
 * catches only IllegalArgumentException, while touch handling catches any Exception.
 */
package com.ralrevio.support.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ralrevio.common.log.Logger;

public class UIViewPager extends ViewPager {
    @NonNull
    private static final String TAG = "UIViewPager";

    public UIViewPager(@NonNull Context context) {
        super(context);
    }

    public UIViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "onInterceptTouchEvent IllegalArgumentException", e);
            e.printStackTrace();
            // Returning false leaves the event with the child views rather than claiming the
            // gesture for paging.
            return false;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            Logger.error(TAG, "onTouchEvent Exception", e);
            e.printStackTrace();
            // False marks the event as not consumed, so the gesture that failed is not treated as
            // handled by this pager.
            return false;
        }
    }
}
