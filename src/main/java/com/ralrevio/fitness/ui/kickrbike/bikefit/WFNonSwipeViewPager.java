/*
 * A ViewPager that ignores all touch input, so pages change only through calls from code, and
 * whose page scrolls run for a fixed time. Each constructor, once the ViewPager constructor
 * returns, swaps the pager's scroller field for a FixedDurationScroller by reflection. If that
 * fails, the pager keeps the scroller it was built with.
 */
package com.ralrevio.fitness.ui.kickrbike.bikefit;

import android.content.Context;
import android.annotation.SuppressLint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public
class WFNonSwipeViewPager
        extends ViewPager
{
    //  -------------------------------------------------------------------------------------------
    //  region Constructor
    //  -------------------------------------------------------------------------------------------
    
    public
    WFNonSwipeViewPager(@NonNull final Context context)
    {
        super(context);
        replaceScroller();
    }
    
    public
    WFNonSwipeViewPager(@NonNull final Context context,
                        final AttributeSet attrs)
    {
        super(context, attrs);
        replaceScroller();
    }
    
    /**
     * Looks up the field declared on ViewPager named "x", makes it writable and stores a new
     * FixedDurationScroller in it. Any exception, such as the field being absent or of an
     * incompatible type, is caught and printed, and the pager keeps its own scroller.
     */
    private
    void replaceScroller()
    {
        try {
            final Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("x");
            mScroller.setAccessible(true);
    
            final Context context = getContext();
            // With no context the field is left untouched.
            if (context != null) {
                FixedDurationScroller scroller = new FixedDurationScroller(context);
                mScroller.set(this, scroller);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
    
    //  -------------------------------------------------------------------------------------------
    //  region Scroller
    //  -------------------------------------------------------------------------------------------
    
    /** Scroller that always scrolls with a fixed duration */
    public
    class FixedDurationScroller
            extends Scroller
    {
        public
        FixedDurationScroller(final Context context)
        {
            super(context, new DecelerateInterpolator());
        }
        
        @Override
        public
        void startScroll(final int startX,
                         final int startY,
                         final int dx,
                         final int dy,
                         final int duration)
        {
            // The caller's duration is ignored: every scroll, whatever its distance, takes 350 ms
            // with the decelerating interpolator given in the constructor.
            super.startScroll(startX, startY, dx, dy, 350);
        }
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
    
    //  -------------------------------------------------------------------------------------------
    //  region Overrides
    //  -------------------------------------------------------------------------------------------
    
    @Override
    public
    boolean onInterceptTouchEvent(final MotionEvent event)
    {
        // Returning false here and in onTouchEvent means the pager never takes a drag from its
        // children and never handles one itself, so a swipe cannot change the page.
        return false;
    }
    
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public
    boolean onTouchEvent(final MotionEvent event)
    {
        return false;
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
}
