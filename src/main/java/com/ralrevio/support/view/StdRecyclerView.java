/*
 * Extends RecyclerView so that a StdRecyclerViewParent supplies items, view types and view
 * holders, while this class adds an optional blank footer row and drag-and-swipe handling. init
 * must run first: it sets a vertical LinearLayoutManager, creates MyAdapter and attaches an
 * ItemTouchHelper driven by MyItemTouchHelperCallback. MyAdapter maps positions past the parent's
 * item count to the footer. The touch callback reports each drag step, the final move of a
 * finished drag and each swipe back to the parent.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrevio.common.android.Screen;
import com.ralrevio.common.log.Log;

public class StdRecyclerView extends RecyclerView {
    private static final String TAG = "StdRecyclerView";

    /**
     * View type of the footer row; parent view types must not use this value, or
     * onCreateViewHolder would build a footer for them.
     */
    private static final int FOOTER_VIEW_TYPE = 99999;

    /**
     * To be implemented by the object the RecyclerView is listing items of.
     */
    public interface StdRecyclerViewParent {

        StdRecyclerViewHolder createStdRecyclerViewHolder(Context context, ViewGroup parent, int viewType);

        void populateStdRecyclerViewHolder(StdRecyclerViewHolder holder, int position);

        void onStdRecyclerViewHolderRecycled(StdRecyclerViewHolder holder);

        int getStdRecyclerItemViewType(int position);

        int getStdRecyclerItemCount();

        /**
         * Called on each onMove step of a drag, after the adapter has been told of that step.
         */
        void onStdRecyclerItemMoving(int fromPosition, int toPosition);

        /**
         * Called once when a drag ends, with the position the drag started from and the last
         * position it reached; not called when the two are equal.
         */
        void onStdRecyclerItemMoved(int fromPosition, int toPosition);

        /**
         * Called after notifyItemRemoved for the swiped position; the footer position is never
         * reported.
         */
        void onStdRecyclerItemSwiped(int position);
    }

    @SuppressWarnings("UnusedParameters")
    public static class StdRecyclerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Touch handle that starts a drag on ACTION_DOWN; with null the item has no way to be
         * dragged, because long-press drag is disabled.
         */
        private View dragView;

        public StdRecyclerViewHolder(View itemView, View dragView) {
            super(itemView);
            this.dragView = dragView;
        }

        public View getItemView() {
            return itemView;
        }

        protected View getDragView() {
            return dragView;
        }

        public void setDragView(View dragView) {
            this.dragView = dragView;
        }

        /**
         * Selected item.
         */
        protected void onItemSelected() {
        }

        /**
         * Select item released.
         */
        protected void onItemClear() {
        }
    }

    private MyAdapter mAdapter;

    private int mFooterHeightPx;

    private ItemTouchHelper mItemTouchHelper;

    private boolean mCanDropFirstItem = true;

    private boolean mEnableSwipe;

    private StdRecyclerViewParent mParent = STUB;

    /**
     * Parent used until init assigns one: it lists no items and builds a plain TextView holder.
     */
    private static final StdRecyclerViewParent STUB = new StdRecyclerViewParent() {

        @SuppressWarnings("all")
        public StdRecyclerViewHolder createStdRecyclerViewHolder(Context context, ViewGroup parent, int viewType) {
            return new StdRecyclerViewHolder(new TextView(context), null);
        }

        public void populateStdRecyclerViewHolder(StdRecyclerViewHolder holder, int position) {
        }

        public void onStdRecyclerViewHolderRecycled(StdRecyclerViewHolder holder) {
        }

        public int getStdRecyclerItemViewType(int position) {
            return 0;
        }

        public int getStdRecyclerItemCount() {
            return 0;
        }

        public void onStdRecyclerItemMoving(int fromPosition, int toPosition) {
        }

        public void onStdRecyclerItemMoved(int fromPosition, int toPosition) {
        }

        public void onStdRecyclerItemSwiped(int position) {
        }
    };

    // -------------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------------

    public StdRecyclerView(Context context) {
        super(context);
    }

    public StdRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StdRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // -------------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------------
    public void init(boolean enableSwipe, int footerViewHeightDp, StdRecyclerViewParent parent) {
        Log.d(TAG, "init");

        Context context = getContext();

        mEnableSwipe = enableSwipe;
        mParent = parent;
        // Negative heights clamp to 0, and 0 means no footer row at all, because getItemCount adds
        // the footer only for a non-zero height.
        mFooterHeightPx = Screen.dpToPx(context, Math.max(0, footerViewHeightDp));

        // Tells RecyclerView that adapter content changes do not change this view's own size.
        setHasFixedSize(true);
        {
            LayoutManager layoutManager = new LinearLayoutManager(context);
            setLayoutManager(layoutManager);
        }

        mAdapter = new MyAdapter();
        setAdapter(mAdapter);

        // Drags start only from drag views through startDrag, since the callback turns long-press
        // drag off.
        ItemTouchHelper.Callback callback = new MyItemTouchHelperCallback();
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(this);
    }

    /**
     * The argument is read as dp and converted as in init. No adapter notification is sent, so the
     * footer's presence and height change only when rows are rebound or recreated.
     */
    public void setFooterHeightPx(int footerViewHeightDp) {
        mFooterHeightPx = Screen.dpToPx(getContext(), Math.max(0, footerViewHeightDp));
    }

    public void notifyDataSetChanged() {
        if (mAdapter == null) {
            Log.e(TAG, "notifyDataSetChanged no adapter");
            return;
        }
        // Posted to the view's message queue, so the refresh runs later on the UI thread rather
        // than inside the caller's work.
        post(new Runnable() {
            public void run() {
                Log.v(TAG, "notifyDataSetChanged");
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setCanDropFirstItem(boolean canDropFirstItem) {
        mCanDropFirstItem = canDropFirstItem;
    }

    public void setEnableSwipe(boolean enableSwipe) {
        mEnableSwipe = enableSwipe;
    }

    // -------------------------------------------------------------------------------
    // Footer
    // -------------------------------------------------------------------------------

    private static StdRecyclerViewHolder createFooterViewHolder(Context context, final int footerViewHeightPx) {
        // Takes the full width offered and a height equal to its suggested minimum, which follows
        // setMinimumHeight; onBindViewHolder updates that minimum on rebind.
        View footerView = new View(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int widthMeasureSpecSize = MeasureSpec.getSize(widthMeasureSpec);
                setMeasuredDimension(widthMeasureSpecSize, getSuggestedMinimumHeight());
            }
        };
        footerView.setMinimumHeight(footerViewHeightPx);

        return new StdRecyclerViewHolder(footerView, null);
    }

    // -------------------------------------------------------------------------------
    // MyAdapter
    // ------------------------------------------------------------------------------- 

    private class MyAdapter extends Adapter<StdRecyclerViewHolder> {

        public void onViewRecycled(StdRecyclerViewHolder holder) {
            super.onViewRecycled(holder);
            mParent.onStdRecyclerViewHolderRecycled(holder);
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with 5 parent items and a footer, getItemCount is 6 and position 5 is the
            // footer.
            if (mFooterHeightPx > 0 && position >= mParent.getStdRecyclerItemCount()) {
                Log.v(TAG, "getItemViewType position", position, "is a footer");
                return FOOTER_VIEW_TYPE;
            } else {
                return mParent.getStdRecyclerItemViewType(position);
            }
        }

        @Override
        public int getItemCount() {
            // mFooterHeightPx is never negative, so this test agrees with the > 0 test in
            // getItemViewType.
            if (mFooterHeightPx == 0) {
                return mParent.getStdRecyclerItemCount();
            } else {
                return mParent.getStdRecyclerItemCount() + 1;
            }
        }

        @Override
        public void onBindViewHolder(final StdRecyclerViewHolder viewHolder, int position) {
            // Only the footer position reaches this branch; resetting its minimum height lets a
            // height from setFooterHeightPx apply on rebind.
            if (position >= mParent.getStdRecyclerItemCount()) {
                viewHolder.getItemView().setMinimumHeight(mFooterHeightPx);
                return;
            }

            mParent.populateStdRecyclerViewHolder(viewHolder, position);

            View dragView = viewHolder.getDragView();
            if (dragView != null) {
                // Returning false from the listener lets the touch continue to the handle view
                // itself.
                dragView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent e) {
                        int action = MotionEventCompat.getActionMasked(e);
                        if (action == MotionEvent.ACTION_DOWN) {
                            // The drag starts on the first touch of the handle, without waiting
                            // for a long press.
                            mItemTouchHelper.startDrag(viewHolder);
                        }
                        return false;
                    }
                });
            }
        }

        @Override
        public StdRecyclerViewHolder onCreateViewHolder(ViewGroup view, int viewType) {
            Context context = getContext();

            if (viewType == FOOTER_VIEW_TYPE) {
                Log.d(TAG, "onCreateViewHolder creating footer");
                return createFooterViewHolder(context, mFooterHeightPx);
            } else {
                return mParent.createStdRecyclerViewHolder(context, view, viewType);
            }
        }
    }

    // -------------------------------------------------------------------------------
    // ItemTouchHelper
    // -------------------------------------------------------------------------------
    private class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {
        /**
         * Start and latest target of the drag in progress; -1 means the drag has not moved yet.
         * clearView reports them and resets them.
         */
        int fromIndex = -1;
        int toIndex = -1;

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return mEnableSwipe;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            if (target.getAdapterPosition() == 0) {
                return mCanDropFirstItem; // Don't allow drop of first item if not supported
            } else {
                return super.canDropOver(recyclerView, current, target);
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Grid layouts drag in four directions with no swipe. Other layouts drag vertically
            // and swipe toward start or end, and isItemViewSwipeEnabled still decides whether
            // swipes are active.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            } else {
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                return makeMovementFlags(dragFlags, swipeFlags);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Rejecting mixed view types also keeps items from trading places with the footer,
            // whose type is FOOTER_VIEW_TYPE.
            if (viewHolder.getItemViewType() != target.getItemViewType()) {
                Log.w(TAG, "onMove view type mismatch, re-order will not be smooth");
                return false;
            }

            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            // Only the first step records the start: a drag 2→3→4 leaves fromIndex 2 and toIndex
            // 4, and clearView reports one move from 2 to 4.
            if (fromIndex == -1) {
                fromIndex = fromPosition;
            }
            toIndex = toPosition;

            // The adapter is notified of the visual move first, then the parent is told so it can
            // move its data to match.
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            mParent.onStdRecyclerItemMoving(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            // Skips the footer position and any holder no longer in the adapter, whose position is
            // -1.
            if (position >= 0 && position < mParent.getStdRecyclerItemCount()) {
                mAdapter.notifyItemRemoved(position);
                mParent.onStdRecyclerItemSwiped(position);
            }
        }

        static final float ALPHA_FULL = 1.0f;

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Fade out the view as it is swiped out of the parent's bounds
                final float alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.getWidth();
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            } else {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
                        actionState, isCurrentlyActive);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // ItemTouchHelper passes null when the selection is cleared; the release is handled in
            // clearView.
            if (viewHolder == null) {
                Log.e(TAG, "<< onSelectedChanged viewHolder == null");
                return;
            }

            // The start of any drag or swipe calls onItemSelected on the holder.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                ((StdRecyclerViewHolder)viewHolder).onItemSelected();
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            Log.v(TAG, "clearView");
            super.clearView(recyclerView, viewHolder);

            StdRecyclerViewHolder customViewHolder = (StdRecyclerViewHolder)viewHolder;
            // Restores the alpha that onChildDraw lowered during a swipe.
            customViewHolder.getItemView().setAlpha(ALPHA_FULL);
            customViewHolder.onItemClear();

            // Report the whole move once the drag has ended
            if (fromIndex != -1 && toIndex != -1 && fromIndex != toIndex) {
                mParent.onStdRecyclerItemMoved(fromIndex, toIndex);
            }

            // Reset so that the next drag records a fresh range.
            fromIndex = -1;
            toIndex = -1;
        }
    }
}
