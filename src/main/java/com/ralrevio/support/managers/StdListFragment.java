package com.ralrevio.support.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralrevio.common.threading.Handler;
import com.ralrevio.support.R;
import com.ralrevio.support.view.AnimationHelper;
import com.ralrevio.support.view.StdFloatingMenuButton;
import com.ralrevio.support.view.StdListViewTitle;
import com.ralrevio.support.view.StdRecyclerView;

import java.util.List;

/**
 * Base for list screens built on a StdRecyclerView. Subclasses supply getItemCount, onItemCreate
 * and onItemPopulate, and may override the layout and id getters. Only the recycler view must
 * exist in the layout. The title, empty container, floating button, busy overlay and refresh
 * layout are looked up and skipped when absent.
 */
public abstract class StdListFragment extends StdFragment {

    /**
     * Each timeout has its own handler because removeCallbacksAndMessages(null) clears everything
     * on a handler. Cancelling the busy overlay timeout must not drop a pending pull-to-refresh
     * timeout, and the reverse.
     */
    private final Handler mBusyOverlayHandler = new Handler("StdListFragment-BusyOverlayHandler");

    private final Handler mSwipeRefreshHandler = new Handler("StdListFragment-SwipeRefreshHandler");

    private final StdFloatingMenuButton.OnStdFloatingMenuOptionSelectedListener mOnStdFloatingMenuOptionSelectedListener = new StdFloatingMenuButton.OnStdFloatingMenuOptionSelectedListener() {
        @Override
        public void onStdFloatingMenuOptionSelected(int index, @NonNull StdFloatingMenuButton.StdFloatingMenuOption option) {
            onFloatingMenuOptionSelected(index, option);
        }
    };

    /**
     * Bridges the recycler view's adapter callbacks to the overridable item methods of this
     * fragment, so subclasses never build an adapter themselves.
     */
    private final StdRecyclerView.StdRecyclerViewParent mStdRecyclerViewParent = new StdRecyclerView.StdRecyclerViewParent() {
        public int getStdRecyclerItemViewType(int position) {
            return StdListFragment.this.getItemViewType(position);
        }

        public int getStdRecyclerItemCount() {
            return StdListFragment.this.getItemCount();
        }

        @NonNull
        public StdRecyclerView.StdRecyclerViewHolder createStdRecyclerViewHolder(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
            return StdListFragment.this.onItemCreate(context, parent, viewType);
        }

        public void populateStdRecyclerViewHolder(@NonNull StdRecyclerView.StdRecyclerViewHolder holder, int position) {
            StdListFragment.this.onItemPopulate(holder, position);
        }

        public void onStdRecyclerViewHolderRecycled(@NonNull StdRecyclerView.StdRecyclerViewHolder holder) {
            StdListFragment.this.onItemRecycled(holder);
        }

        public void onStdRecyclerItemMoving(int fromPosition, int toPosition) {
            StdListFragment.this.onItemMoving(fromPosition, toPosition);
        }

        public void onStdRecyclerItemMoved(int fromPosition, int toPosition) {
            StdListFragment.this.onItemMoved(fromPosition, toPosition);
        }

        public void onStdRecyclerItemSwiped(int position) {
            StdListFragment.this.onItemSwiped(position);
        }
    };

    private StdDividerItemDecorator mItemDecorator;
    private StdRecyclerView mStdRecyclerView;
    private ViewGroup mEmptyContainer;
    private StdFloatingMenuButton mStdFloatingMenuButton;
    private View mBusyOverlay;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int mPullToRefreshTimeMs;
    private boolean mPullToRefreshTimeoutPending = false;
    private int mBusyOverlayTimeoutMs;

    private boolean mBusyOverlayVisible = false;

    //--------------------------------------------------------------------------------
    // LifeCycle
    //--------------------------------------------------------------------------------

    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment host attaches the returned
        // view.
        View view = inflater.inflate(getLayoutId(), container, false);

        // Unlike the other views looked up below, the recycler view is required, and its lookup
        // must not return null.
        mStdRecyclerView = findViewByIdNonNull(view, getStdRecyclerViewId());
        mStdRecyclerView.init(isItemSwipeEnabled(), getFooterHeightDp(), mStdRecyclerViewParent);

        int dividerDrawable = getDividerDrawable();
        if (dividerDrawable != 0) {
            Activity activity = getActivityNonNull();

            // The decorator copies the item count and divider flags at this point. Only
            // notifyDataSetChanged and notifyItemRangeChanged refresh them later.
            mItemDecorator = new StdDividerItemDecorator(
                    activity,
                    DividerItemDecoration.VERTICAL,
                    ContextCompat.getDrawable(activity, dividerDrawable),
                    getItemCount(),
                    getShowStartDivider(),
                    getShowEndDivider()
            );

            mItemDecorator.setOnDrawOver(getDrawDividerOverItems());

            mStdRecyclerView.addItemDecoration(mItemDecorator);
        }

        int backgroundColor = getBackgroundColor();
        if (backgroundColor != 0) {
            // getBackgroundColor returns a color resource id, not a color value, and 0 means leave
            // the background unchanged.
            mStdRecyclerView.setBackgroundColor(getResources().getColor(backgroundColor));
        }

        mStdFloatingMenuButton = view.findViewById(getStdFloatingButtonId());
        // Hides the button when getFloatingButtonIconId returns 0.
        updateStdFloatingMenu(false);

        FrameLayout titleContainer = view.findViewById(getTitleContainerId());
        if (titleContainer != null) {
            Object titleLine1 = getTitleLine1();
            Object titleLine2 = getTitleLine2();
            int titleIcon = getTitleIcon();

            // A custom title view is used only when line1, line2 and the icon are all unset.
            // Setting any one of them switches to the standard StdListViewTitle card.
            if ((titleLine1 == null) &&
                    (titleLine2 == null) &&
                    (titleIcon == 0)) {
                // Only use the custom title if empty line1 + line2 + icon

                View titleView = getTitleView();
                if (titleView != null) {
                    titleContainer.setVisibility(View.VISIBLE);
                    titleContainer.addView(titleView);
                } else {
                    titleContainer.setVisibility(View.GONE);
                }
            } else {
                Context context = inflater.getContext();
                StdListViewTitle stdListViewTitle = new StdListViewTitle(context);
                stdListViewTitle.setCardMode(true);
                titleContainer.setVisibility(View.VISIBLE);
                titleContainer.addView(stdListViewTitle);

                stdListViewTitle.setLine1(titleLine1);
                stdListViewTitle.setLine2(titleLine2);
                stdListViewTitle.setIcon(titleIcon);
            }
        }

        mBusyOverlay = view.findViewById(getBusyOverlayId());

        mSwipeRefreshLayout = view.findViewById(getSwipeRefreshLayoutId());

        if (mSwipeRefreshLayout != null) {
            // Despite its name, isPullToRefreshEnabled returns a time in ms. A value above 0
            // enables the gesture and is also the delay used by setPullToRefreshing. For example,
            // 5000 stops the spinner 5 s after setPullToRefreshing(true).
            mPullToRefreshTimeMs = isPullToRefreshEnabled();

            boolean enabled = mPullToRefreshTimeMs > 0;
            mSwipeRefreshLayout.setEnabled(enabled);

            if (enabled) {
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull does not arm the timeout. When onPullToRefresh returns true, the
                        // subclass must clear the spinner itself, or call
                        // setPullToRefreshing(true) to get the timeout.
                        if (!onPullToRefresh()) {
                            // Fragment did not handle the event
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
        }

        // Fills the empty container but leaves its visibility as the layout declares. Visibility
        // changes only in the notify methods.
        initEmptyView(view);

        // Set last. The default returns the view's current manager, so this changes nothing unless
        // overridden.
        mStdRecyclerView.setLayoutManager(getRecyclerViewLayoutManager());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-arms the timeouts dropped in onStop while the overlay or spinner is still shown.
        if (mBusyOverlayVisible) {
            showBusyOverlay(mBusyOverlayTimeoutMs);
        }
        if (mPullToRefreshTimeoutPending && isPullToRefreshing()) {
            setPullToRefreshing(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending timeouts are dropped so that onPullToRefreshTimeout and onBusyOverlayTimeout
        // never fire while the fragment is stopped.
        mSwipeRefreshHandler.removeCallbacksAndMessages(null);
        mBusyOverlayHandler.removeCallbacksAndMessages(null);
    }

    //--------------------------------------------------------------------------------
    // Helpers for subclasses
    //--------------------------------------------------------------------------------

    protected void showFloatingMenuButton(boolean show, boolean animate) {
        if (mStdFloatingMenuButton != null) {
            if (show) {
                AnimationHelper.fadeIn(animate, mStdFloatingMenuButton);
            } else {
                AnimationHelper.fadeOutGone(animate, mStdFloatingMenuButton);
            }
        }
    }

    protected void updateStdFloatingMenu(boolean animate) {
        if (mStdFloatingMenuButton == null) {
            return;
        }

        @DrawableRes int floatingButtonIconId = getFloatingButtonIconId();

        if (floatingButtonIconId == 0) {
            showFloatingMenuButton(false, animate);
            return;
        }

        mStdFloatingMenuButton.setClosedIcon(floatingButtonIconId);

        List<StdFloatingMenuButton.StdFloatingMenuOption> options = getStdFloatingMenuOptions();
        // A null or empty option list means a plain button that calls onFloatingButtonClicked. Any
        // options turn it into a menu that reports through onFloatingMenuOptionSelected.
        if ((options == null) || options.isEmpty()) {
            mStdFloatingMenuButton.setOnStdFloatingMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    onFloatingButtonClicked();
                }
            });
        } else {
            mStdFloatingMenuButton.setStdFloatingMenuOptions(options);
            mStdFloatingMenuButton.setOnStdFloatingMenuOptionSelectedListener(mOnStdFloatingMenuOptionSelectedListener);
        }
        showFloatingMenuButton(true, animate);
    }

    /**
     * @return the index for a child view
     */
    protected int getIndexForChild(@Nullable View child) {
        // -1 also matches RecyclerView.NO_POSITION, which getAdapterPosition returns when the
        // holder's position is not yet known.
        if ((child == null) || (mStdRecyclerView == null)) {
            return -1;
        } else {
            RecyclerView.ViewHolder childViewHolder = mStdRecyclerView.getChildViewHolder(child);
            if (childViewHolder == null) {
                return -1;
            } else {
                return childViewHolder.getAdapterPosition();
            }
        }
    }

    /**
     * @return the view for a child index
     */
    protected View getItemView(int index) {
        // The index counts laid-out child views, not adapter positions. This expects the view to
        // be created already.
        return mStdRecyclerView.getChildAt(index);
    }

    /**
     * @return the number of child views
     */
    protected int getItemViewCount() {
        return mStdRecyclerView != null ? mStdRecyclerView.getChildCount() : 0;
    }

    /**
     * The decorator is updated before the redraw is requested, so dividers in the next pass use
     * the new count. The empty container is shown only when the count is 0.
     */
    protected void notifyDataSetChanged() {
        if (mItemDecorator != null) {
            mItemDecorator.setItemCount(getItemCount());
            mItemDecorator.setShowStartDivider(getShowStartDivider());
            mItemDecorator.setShowEndDivider(getShowEndDivider());
        }
        if (mStdRecyclerView != null) {
            mStdRecyclerView.notifyDataSetChanged();
        }
        if (mEmptyContainer != null) {
            mEmptyContainer.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Updates neither the decorator nor the empty view, since a changed item leaves the count as
     * it was.
     */
    protected void notifyItemChanged(int position) {
        RecyclerView.Adapter adapter = mStdRecyclerView != null ? mStdRecyclerView.getAdapter() : null;
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    protected void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (mItemDecorator != null) {
            mItemDecorator.setItemCount(getItemCount());
            mItemDecorator.setShowStartDivider(getShowStartDivider());
            mItemDecorator.setShowEndDivider(getShowEndDivider());
        }
        RecyclerView.Adapter adapter = mStdRecyclerView != null ? mStdRecyclerView.getAdapter() : null;
        if (adapter != null) {
            adapter.notifyItemRangeChanged(positionStart, itemCount);
        }
        if (mEmptyContainer != null) {
            mEmptyContainer.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the empty view is refreshed here. The decorator keeps its earlier item count until
     * notifyDataSetChanged or notifyItemRangeChanged runs.
     */
    protected void notifyItemRemoved(int position) {
        RecyclerView.Adapter adapter = mStdRecyclerView != null ? mStdRecyclerView.getAdapter() : null;
        if (adapter != null) {
            adapter.notifyItemRemoved(position);
        }
        if (mEmptyContainer != null) {
            mEmptyContainer.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    protected void notifyItemRangeRemoved(int positionStart, int itemCount) {
        RecyclerView.Adapter adapter = mStdRecyclerView != null ? mStdRecyclerView.getAdapter() : null;
        if (adapter != null) {
            adapter.notifyItemRangeRemoved(positionStart, itemCount);
        }
        if (mEmptyContainer != null) {
            mEmptyContainer.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds the empty container from getEmptyView. Does nothing while the fragment has no view.
     */
    protected void notifyEmptyViewChanged() {
        View view = getView();
        if (view != null) {
            initEmptyView(view);
        }
    }

    protected void setCanDropFirstItem(boolean canDropFirstItem) {
        if (mStdRecyclerView != null) {
            mStdRecyclerView.setCanDropFirstItem(canDropFirstItem);
        }
    }

    /**
     * Scroll to the item specified by index.
     *
     * @param index of list item to show
     */
    protected void ensureItemIsVisible(int index) {
        if (mStdRecyclerView != null) {
            mStdRecyclerView.smoothScrollToPosition(index);
        }
    }

    /**
     * Every call cancels any pending timeout. Passing true re-arms it for mPullToRefreshTimeMs,
     * and passing false only stops the spinner.
     */
    protected void setPullToRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout == null) {
            return;
        }

        mSwipeRefreshLayout.setRefreshing(refreshing);
        // Cancel any pending callbacks
        mSwipeRefreshHandler.removeCallbacksAndMessages(null);
        mPullToRefreshTimeoutPending = refreshing;

        if (refreshing) {
            mSwipeRefreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The spinner is stopped before the callback, so onPullToRefreshTimeout sees
                    // no refresh in progress and may start a new one.
                    setPullToRefreshing(false);
                    onPullToRefreshTimeout();
                }
            }, mPullToRefreshTimeMs);
        }
    }

    protected boolean isPullToRefreshing() {
        if (mSwipeRefreshLayout == null) {
            return false;
        } else {
            return mSwipeRefreshLayout.isRefreshing();
        }
    }

    /**
     * timeout is in ms. Calling again while visible restarts the timer rather than adding a second
     * one.
     */
    protected void showBusyOverlay(int timeout) {
        if (mBusyOverlay == null) {
            return;
        }

        AnimationHelper.fadeIn(true, mBusyOverlay);
        mBusyOverlayTimeoutMs = timeout;

        // Cancel any pending callbacks
        mBusyOverlayHandler.removeCallbacksAndMessages(null);
        mBusyOverlayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideBusyOverlay();
                onBusyOverlayTimeout();
            }
        }, timeout);
        // Stays false when the layout has no busy overlay, because of the early return above.
        mBusyOverlayVisible = true;
    }

    protected void hideBusyOverlay() {
        if (mBusyOverlay == null) {
            return;
        }
        // Cancelling first means onBusyOverlayTimeout is never called after an explicit hide.
        mBusyOverlayHandler.removeCallbacksAndMessages(null);
        mBusyOverlayVisible = false;

        AnimationHelper.fadeOutGone(true, mBusyOverlay);
    }

    /**
     * Tracks the last show/hide request, not the view's actual visibility during the fade
     * animation.
     */
    protected boolean isBusyOverlayVisible() {
        return mBusyOverlayVisible;
    }

    //--------------------------------------------------------------------------------
    // For overriding - Optional
    //--------------------------------------------------------------------------------

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.std_list_fragment;
    }

    @IdRes
    protected int getStdRecyclerViewId() {
        return R.id.slf_list;
    }

    @IdRes
    protected int getTitleContainerId() {
        return R.id.slf_title_container;
    }

    @IdRes
    protected int getEmptyViewContainerId() {
        return R.id.slf_empty_container;
    }

    @IdRes
    protected int getStdFloatingButtonId() {
        return R.id.slf_menu_launcher;
    }

    @IdRes
    protected int getBusyOverlayId() {
        return R.id.slf_busy_overlay;
    }

    @IdRes
    protected int getSwipeRefreshLayoutId() {
        return R.id.slf_refresh_puller;
    }

    /**
     * @return the layout manager for the recycler view - defaults to the recycler view's current one.
     */
    @Nullable
    protected RecyclerView.LayoutManager getRecyclerViewLayoutManager() {
        return mStdRecyclerView != null ? mStdRecyclerView.getLayoutManager() : null;
    }

    /**
     * @return the background color resource or 0 for none
     */
    @ColorRes
    protected int getBackgroundColor() {
        return 0;
    }

    /**
     * @return the drawable resource to represent dividers or 0 for no dividers
     */
    @DrawableRes
    protected int getDividerDrawable() {
        return 0;
    }

    /**
     * @return the height of the footer view in dips - defaults to 60
     */
    protected int getFooterHeightDp() {
        return 60;
    }

    /**
     * @return true if item swiping is enabled - defaults to false
     */
    protected boolean isItemSwipeEnabled() {
        return false;
    }

    /**
     * @return true if the start divider is shown.
     */
    protected boolean getShowStartDivider() {
        return false;
    }

    /**
     * @return true if the end divider is shown.
     */
    protected boolean getShowEndDivider() {
        return true;
    }

    /**
     * @return true if the dividers should be drawn over the view items instead of under - defaults to false
     */
    protected boolean getDrawDividerOverItems() {
        return false;
    }

    /**
     * @return the view to be used in the title or null
     */
    @Nullable
    protected View getTitleView() {
        return null;
    }

    /**
     * @return the title line1 or null
     */
    @Nullable
    protected Object getTitleLine1() {
        return null;
    }

    /**
     * @return the title line2 or null
     */
    @Nullable
    protected Object getTitleLine2() {
        return null;
    }

    /**
     * @return the title icon drawable res id or 0
     */
    @DrawableRes
    protected int getTitleIcon() {
        return 0;
    }

    /**
     * @return the pull-to-refresh timeout in ms, or 0 to disable pull-to-refresh
     */
    protected int isPullToRefreshEnabled() {
        // 0 disables pull-to-refresh. Any positive value is the spinner timeout in ms.
        return 0;
    }

    /**
     * @return the view to use when the list is empty or null if an empty view is not needed here.
     */
    @Nullable
    protected View getEmptyView() {
        return null;
    }

    /**
     * @return the drawable resource id for the floating menu button or 0 if hidden.
     */
    @DrawableRes
    protected int getFloatingButtonIconId() {
        return 0;
    }

    /**
     * @return a list of floating menu options or null if the menu button click listener should be used instead.
     */
    @Nullable
    protected List<StdFloatingMenuButton.StdFloatingMenuOption> getStdFloatingMenuOptions() {
        return null;
    }

    /**
     * Called by the floating button's onclick listener if there are no menu options.
     */
    protected void onFloatingButtonClicked() {
    }

    /**
     * Called by the floating button's listener if there are menu options.
     */
    protected void onFloatingMenuOptionSelected(int index, @NonNull StdFloatingMenuButton.StdFloatingMenuOption option) {
    }

    /**
     * @return the view type at a given position. The base class returns 0.
     */
    protected int getItemViewType(int position) {
        return 0;
    }

    /**
     * @return the number of rows in this list
     */
    protected abstract int getItemCount();

    /**
     * This is the method subclasses will implement to create your views
     */
    @NonNull
    protected abstract StdRecyclerView.StdRecyclerViewHolder onItemCreate(@NonNull Context context, @NonNull ViewGroup parent, int viewType);

    /**
     * Here is where you will populate a given view, this view will have been created with onItemCreate()
     */
    protected abstract void onItemPopulate(@NonNull StdRecyclerView.StdRecyclerViewHolder viewHolder, int position);

    /**
     * This is where you will release any used resources like image views, bitmaps etc
     */
    protected void onItemRecycled(@NonNull StdRecyclerView.StdRecyclerViewHolder viewHolder) {
    }

    /**
     * Triggered when an item is moved using drag-n-drop.
     *
     * @param fromPosition The previous position of the moved item.
     * @param toPosition   The current position of the moved item.
     */
    protected void onItemMoving(int fromPosition, int toPosition) {
    }

    /**
     * Triggered when an item was moved.
     *
     * @param fromPosition The previous position of the moved item.
     * @param toPosition   The current position of the moved item.
     */
    protected void onItemMoved(int fromPosition, int toPosition) {
    }

    /**
     * Triggered when an item is swiped/dismissed.
     */
    protected void onItemSwiped(int position) {
    }

    /**
     * Called when the swipe-refresh time expires without being cancelled
     */
    protected void onPullToRefreshTimeout() {
    }

    /**
     * Called when the swipe-refresh pull action is triggered.
     *
     * @return true if the fragment handled this request and will turn off the refreshing spinner asynchronously.
     */
    protected boolean onPullToRefresh() {
        return false;
    }

    /**
     * Called when the busy overlay times out
     */
    protected void onBusyOverlayTimeout() {
    }

    //--------------------------------------------------------------------------------
    // Private
    //--------------------------------------------------------------------------------

    private void initEmptyView(View view) {
        // Re-read on every call, so notifyEmptyViewChanged picks up the container of the current
        // view.
        mEmptyContainer = view.findViewById(getEmptyViewContainerId());
        if (mEmptyContainer != null) {
            // Clearing first keeps repeated calls from stacking views. It also detaches the same
            // instance if getEmptyView returns it again, since addView rejects a view that already
            // has a parent.
            mEmptyContainer.removeAllViews();
            View emptyView = getEmptyView();
            if (emptyView != null) {
                mEmptyContainer.addView(emptyView);
            }
        }
    }

    //--------------------------------------------------------------------------------
    // Statics
    //--------------------------------------------------------------------------------

    /**
     * Call this from subclasses to ensure that item view is match_parent x wrap_content.
     */
    protected static void fixWidth(@NonNull View view) {
        // Replaces any existing layout params on the view, so set them before adding other
        // params-dependent settings.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

}
