/*
 * Draws full-width dividers from a given drawable under RecyclerView children, with an optional
 * divider at the top and an optional one after the last item. Depending on setOnDrawOver, the
 * dividers are drawn beneath the items in onDraw or above them in onDrawOver. The item count comes
 * from the caller via the constructor or setItemCount, not from the adapter.
 */
package com.ralrevio.support.managers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class StdDividerItemDecorator extends DividerItemDecoration {

    private Drawable mDivider;
    private boolean mShowStartDivider;
    private boolean mShowEndDivider;
    /**
     * Must be kept in step with the adapter by the caller; it bounds the loop and marks the last
     * item.
     */
    private int mItemCount;
    private boolean mOnDrawOver = false;

    public StdDividerItemDecorator(Context context, int orientation, Drawable divider, int itemCount, boolean showStartDivider, boolean showEndDivider) {
        super(context, orientation);
        mDivider = divider;
        mShowStartDivider = showStartDivider;
        mShowEndDivider = showEndDivider;
        mItemCount = itemCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Exactly one of onDraw and onDrawOver draws, chosen by mOnDrawOver.
        if (mOnDrawOver)
            return;

        drawDividers(c, parent);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!mOnDrawOver)
            return;

        drawDividers(c, parent);
    }

    public void setItemCount(int itemCount) {
        mItemCount = itemCount;
    }

    public void setOnDrawOver(boolean onDrawOver) {
        mOnDrawOver = onDrawOver;
    }

    public void setShowEndDivider(boolean showEndDivider) {
        mShowEndDivider = showEndDivider;
    }

    public void setShowStartDivider(boolean showStartDivider) {
        mShowStartDivider = showStartDivider;
    }

    private void drawDividers(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        if (mShowStartDivider) {
            // The start divider sits at the top of the canvas (y 0), not at the first child's top.
            mDivider.setBounds(left, 0, right, mDivider.getIntrinsicHeight());
            mDivider.draw(canvas);
        }

        final int childCount;
        // Example: with 5 items, the loop covers children 0 to 4 when the end divider is shown,
        // and 0 to 3 when it is not.
        if (mShowEndDivider) {
            childCount = mItemCount - 1;
        } else {
            childCount = mItemCount - 2;
        }

        for (int i = 0; i <= childCount; i++) {
            final View child = parent.getChildAt(i);

            // Drawing stops at the first missing child, since fewer views than items may be laid
            // out.
            if (child == null)
                return;

            // Skips the child bound to the last adapter item, so no end divider is drawn even when
            // that child falls inside the loop.
            if (!mShowEndDivider && parent.getChildAdapterPosition(child) == mItemCount - 1)
                continue;

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Includes the bottom margin so each divider starts below the child's margin, not on
            // top of it.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
