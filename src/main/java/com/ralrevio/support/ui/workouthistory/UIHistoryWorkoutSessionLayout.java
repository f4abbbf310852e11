/*
 * Stacks one session view per added period in a vertical column and numbers sessions as periods
 * arrive. addSession appends a view and fills it with the running session index. setSessionBitmap
 * later reaches a child by its position. clearSessions resets both the children and the counter,
 * so the index always matches the views on screen.
 */
package com.ralrevio.support.ui.workouthistory;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.ralrevio.support.stdworkout.StdPeriodDao;

public class UIHistoryWorkoutSessionLayout extends LinearLayout {
    /**
     * Number of type-63 periods added since the last clear; views added before the first such
     * period get 0.
     */
    private int sessionIndex;

    public UIHistoryWorkoutSessionLayout(Context context) {
        super(context);
        initLayout();
    }

    public UIHistoryWorkoutSessionLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public UIHistoryWorkoutSessionLayout(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        sessionIndex = 0;
    }

    public void setSessionBitmap(@NonNull Bitmap bitmap, int i) {
        int n = getChildCount();

        // Returns without change when there are no children or i is greater than the child count.
        if (n == 0 || i > n) {
            return;
        }

        // The cast relies on every child having been added through addSession.
        UIHistoryWorkoutSessionView view = (UIHistoryWorkoutSessionView) getChildAt(i);

        if (view == null) {
            return;
        }

        view.setBitmap(bitmap);
    }

    public void addSession(@NonNull Context context, @NonNull StdPeriodDao detailsGp, boolean reverse, boolean showZoneStatus) {
        UIHistoryWorkoutSessionView view = new UIHistoryWorkoutSessionView(context);

        // The view is added before populate runs, so it is already a child while it fills in its
        // content.
        addView(view);

        // period type 63 starts a new session and is never shown reversed
        if (detailsGp.getPeriodType() == 63) {
            reverse = false;
            sessionIndex += 1;
        }

        view.populate(detailsGp, reverse, sessionIndex, showZoneStatus);
    }

    public void clearSessions() {
        removeAllViews();
        sessionIndex = 0;
    }

}
