/*
 * Shows one interval, or one sub-interval of it, from the plan editor owned by the hosting
 * activity, as a list of editable action values followed by that interval's sub-intervals.
 * onCreate resolves the stream, interval and optional sub-interval editors from the fragment
 * arguments, and it closes itself through the Parent if any lookup fails. onResume and every edit
 * call refreshView, which re-reads the sub-interval list and redraws. List positions below
 * ACTION_TYPES.size() are action values and later positions are sub-intervals, so populate, move
 * and swipe all subtract that size. The floating menu adds or deletes, and tapping a sub-interval
 * row asks the Parent to open another instance of this fragment for it.
 */
package com.ralrevio.support.plan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.plan.CruxPlanActionType;
import com.ralrevio.crux.plan.editor.CruxPlanEditor;
import com.ralrevio.crux.plan.editor.CruxPlanIntervalEditor;
import com.ralrevio.crux.plan.editor.CruxPlanStreamEditor;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdListFragment;
import com.ralrevio.support.view.StdFloatingMenuButton;
import com.ralrevio.support.view.StdListViewItem;
import com.ralrevio.support.view.StdRecyclerView;
import com.ralrevio.support.view.UserRequest;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Scrappy test for the following
 * <ul>
 *     <li>{@link CruxPlanIntervalEditor}</li>
 * </ul>
 */
@SuppressWarnings("WeakerAccess")
public class StdPlanEditIntervalTestFragment extends StdListFragment {

    private static final String TAG = "StdPlanEditIntervalTestFragment";

    /**
     * Action types shown as the first rows, in this order: row p below the size shows
     * ACTION_TYPES.get(p). The list is static and filled once by the block below, so every
     * instance shows the same 14 rows.
     */
    private static final Array<Integer> ACTION_TYPES = new Array<>();

    static {
        ACTION_TYPES.add(9);
        ACTION_TYPES.add(20);
        ACTION_TYPES.add(26);

        ACTION_TYPES.add(11);
        ACTION_TYPES.add(14);
        ACTION_TYPES.add(15);
        ACTION_TYPES.add(16);
        ACTION_TYPES.add(17);

        ACTION_TYPES.add(12);
        ACTION_TYPES.add(13);

        ACTION_TYPES.add(22);
        ACTION_TYPES.add(23);
        ACTION_TYPES.add(24);
        ACTION_TYPES.add(25);
    }

    /**
     * Shared two-decimal formatter, so 12.5 shows as "12.50". DecimalFormat is not thread-safe, so
     * callers lock on it while formatting.
     */
    private static final DecimalFormat DF2 = new DecimalFormat("0.00");

    //
    //
    // TYPES 
    //
    //

    interface Parent {
        /**
         * Implemented by the hosting activity; getParent falls back to a do-nothing stub when the
         * activity does not implement it.
         */
        CruxPlanEditor getCruxPlanEditor();

        /**
         * A subIntervalIndex of -1 opens the interval itself rather than one of its sub-intervals.
         */
        void launchStdPlanEditIntervalTestFragment(int streamIndex, int intervalIndex,
                @IntRange(from = -1) int subIntervalIndex);

        /**
         * Called after a failed lookup in onCreate or after a successful delete.
         */
        void closeStdPlanEditIntervalTestFragment();
    }

    //
    //
    // INSTANCE DATA
    //
    //

    private int mStreamIndex;

    private int mIntervalIndex;

    /**
     * -1 means the whole interval is being edited.
     */
    private int mSubIntervalIndex;

    private CruxPlanStreamEditor mCruxPlanStreamEditor;

    private CruxPlanIntervalEditor mCruxPlanIntervalEditor;

    /**
     * Null in interval mode; non-null switches the fragment to sub-interval mode, as tested by
     * isInterval.
     */
    @Nullable
    private CruxPlanIntervalEditor mCruxPlanSubIntervalEditor;

    /**
     * Starts empty so getItemCount works before the first refresh; it is only re-read in interval
     * mode.
     */
    private ReadOnlyArray<CruxPlanIntervalEditor> mSubIntervals = new ReadOnlyArray<>();

    //
    //
    // LIFECYCLE
    //
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments default to -1, which the check below rejects for stream and interval;
        // for the sub-interval, -1 means none.
        mStreamIndex = getArgumentsNonNull().getInt("streamIndex", -1);
        mIntervalIndex = getArgumentsNonNull().getInt("intervalIndex", -1);
        mSubIntervalIndex = getArgumentsNonNull().getInt("subIntervalIndex", -1);

        if (mStreamIndex < 0 || mIntervalIndex < 0) {
            Log.e(TAG, "onCreate bad args", mStreamIndex, mIntervalIndex, mSubIntervalIndex);
            toastShort("bad args");
            getParent().closeStdPlanEditIntervalTestFragment();
            return;
        }

        // Each failed lookup logs, toasts and closes, then returns early and leaves the later
        // editor fields null.
        mCruxPlanStreamEditor = getParent().getCruxPlanEditor().getStream(mStreamIndex);
        if (mCruxPlanStreamEditor == null) {
            Log.e(TAG, "onCreate no stream", mStreamIndex, mIntervalIndex, mSubIntervalIndex);
            toastShort("no stream");
            getParent().closeStdPlanEditIntervalTestFragment();
            return;
        }

        mCruxPlanIntervalEditor = mCruxPlanStreamEditor.getInterval(mIntervalIndex);
        if (mCruxPlanIntervalEditor == null) {
            Log.e(TAG, "onCreate no interval", mStreamIndex, mIntervalIndex, mSubIntervalIndex);
            toastShort("no interval");
            getParent().closeStdPlanEditIntervalTestFragment();
            return;
        }

        if (mSubIntervalIndex == -1) {
            mCruxPlanSubIntervalEditor = null;

        } else {
            mCruxPlanSubIntervalEditor = mCruxPlanIntervalEditor.getSubInterval(mSubIntervalIndex);

            if (mCruxPlanSubIntervalEditor == null) {
                Log.e(TAG, "onCreate no sub interval", mStreamIndex, mIntervalIndex, mSubIntervalIndex);
                toastShort("no sub interval");
                getParent().closeStdPlanEditIntervalTestFragment();
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the sub-intervals on every resume so the rows match the editor's current state.
        refreshView(true);
    }

    //
    //
    // SUPPORT - StdListFragment
    //
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected boolean isItemSwipeEnabled() {
        // Swipes on action rows are ignored by onItemSwiped apart from a redraw.
        return true;
    }

    @Override
    protected int getFloatingButtonIconId() {
        return R.drawable.ic_chevron_right_white_48dp;
    }

    @Override
    protected int getItemCount() {
        // Example: 14 action rows plus 3 sub-intervals gives 17 rows.
        return ACTION_TYPES.size() + mSubIntervals.size();
    }

    @Override
    protected int getItemViewType(int position) {
        // Type 0 is a plain value row and type 1 is a draggable sub-interval row.
        return (position < ACTION_TYPES.size()) ? 0 : 1;
    }

    @Override
    protected List<StdFloatingMenuButton.StdFloatingMenuOption> getStdFloatingMenuOptions() {
        // Tags route the selection in onFloatingMenuOptionSelected. Interval mode offers add and
        // delete; sub-interval mode offers only delete.
        Array<StdFloatingMenuButton.StdFloatingMenuOption> mOptions = new Array<>();
        if (isInterval()) {
            mOptions.add(new StdFloatingMenuButton.StdFloatingMenuOptionSimple("Add sub-interval").setTag(0));
            mOptions.add(new StdFloatingMenuButton.StdFloatingMenuOptionSimple("Delete interval").setTag(1));
        } else {
            mOptions.add(new StdFloatingMenuButton.StdFloatingMenuOptionSimple("Delete sub-interval").setTag(2));
        }
        return mOptions;
    }

    @Override
    protected void onFloatingMenuOptionSelected(int index, @NonNull StdFloatingMenuButton.StdFloatingMenuOption option) {
        StdFloatingMenuButton.StdFloatingMenuOptionSimple simple = (StdFloatingMenuButton.StdFloatingMenuOptionSimple) option;
        // Tags 1 and 2 share one handler because onDeleteIntervalSelected itself chooses the
        // interval or the sub-interval by mode.
        switch ((Integer) simple.getTag()) {
            case 0:
                onAddSubIntervalSelected();
                break;
            case 1:
            case 2:
                onDeleteIntervalSelected();
                break;
        }
    }

    @Override
    protected StdRecyclerView.StdRecyclerViewHolder onItemCreate(@NonNull Context context, @NonNull ViewGroup parent,
            int viewType) {
        if (viewType == 0) {
            StdListViewItem item = new StdListViewItem(context, false);
            return new StdRecyclerView.StdRecyclerViewHolder(item, null);

        } else {
            // Sub-interval rows get a layout with a drag handle, which becomes the holder's drag
            // view; action rows pass null and so have none.
            View root = LayoutInflater.from(context).inflate(R.layout.std_listview_item_with_drag, parent, false);
            View drag = root.findViewById(R.id.slviwd_drag);
            return new StdRecyclerView.StdRecyclerViewHolder(root, drag);
        }
    }

    @Override
    protected void onItemPopulate(@NonNull StdRecyclerView.StdRecyclerViewHolder slviwd, int position) {
        View root = slviwd.getItemView();

        if (position < ACTION_TYPES.size()) {
            onItemPopulateActionValue((StdListViewItem) root, ACTION_TYPES.get(position));
        } else {
            // The row item sits at slviwd_item inside the inflated layout. The index is offset by
            // the action rows, so with 14 of them position 15 is sub-interval 1.
            onItemPopulateSubInterval((StdListViewItem) root.findViewById(R.id.slviwd_item),
                    position - ACTION_TYPES.size());
        }
    }

    @Override
    protected void onItemMoved(int oldPosition, int newPosition) {
        // Converts list positions to sub-interval indexes: with 14 action rows, moving row 14 to
        // row 16 moves sub-interval 0 to 2.
        int oldSubPosition = oldPosition - ACTION_TYPES.size();
        int newSubPosition = newPosition - ACTION_TYPES.size();
        Log.d(TAG, "onItemMoved", oldSubPosition, newSubPosition);

        if (!mCruxPlanIntervalEditor.moveSubInterval(oldSubPosition, newSubPosition)) {
            toastShort("moveSubInterval FAILED");
            Log.e(TAG, "onItemMoved moveSubInterval FAILED", oldSubPosition, newSubPosition);
        }

        // Refreshes even on failure, so the rows fall back to the editor's real order.
        refreshView(true);
    }

    @Override
    protected void onItemSwiped(int position) {
        // Sub-intervals are listed after the action values
        int subPosition = position - ACTION_TYPES.size();
        // Swipes on action rows give a negative subPosition and delete nothing; the refresh
        // redraws the swiped row.
        if (subPosition >= 0) {
            mCruxPlanIntervalEditor.deleteSubInterval(subPosition);
        }
        refreshView(true);
    }

    //
    //
    // PRIVATE
    //
    //

    void refreshView(boolean fromCruxPlanEditor) {
        // Guards against onCreate having returned early before the interval was resolved.
        if (mCruxPlanIntervalEditor == null) return;
        // Only a refresh from the plan editor in interval mode re-reads sub-intervals. In
        // sub-interval mode mSubIntervals stays empty, so only action rows appear.
        if (fromCruxPlanEditor && isInterval()) {
            mSubIntervals = mCruxPlanIntervalEditor.getSubIntervals();
            Log.v(TAG, "refreshView", mSubIntervals.size(), "sub-intervals");
        }
        notifyDataSetChanged();
    }

    private CruxPlanIntervalEditor getInterval() {
        // Action rows read and write the sub-interval when one is selected, otherwise the
        // interval.
        return (mCruxPlanSubIntervalEditor == null) ? mCruxPlanIntervalEditor : mCruxPlanSubIntervalEditor;
    }

    @NonNull
    private Parent getParent() {
        // Without a proper Parent, callers get a stub with a new CruxPlanEditor whose launch and
        // close calls do nothing, so no caller has to check for null.
        Activity activity = getActivityNotFinished();
        if (activity instanceof Parent) {
            return (Parent) activity;

        } else {
            Log.e(TAG, "getParent no parent");
            // Always avoid NPEs
            return new Parent() {
                @Override
                public CruxPlanEditor getCruxPlanEditor() {
                    return new CruxPlanEditor();
                }

                @Override
                public void launchStdPlanEditIntervalTestFragment(int streamIndex, int intervalIndex, int subIntervalIndex) {
                }

                @Override
                public void closeStdPlanEditIntervalTestFragment() {
                }
            };
        }
    }

    private boolean isInterval() {
        return mCruxPlanSubIntervalEditor == null;
    }

    private void onAddSubIntervalSelected() {
        // Addition failure only toasts. The new name uses the count taken after adding, so a third
        // sub-interval becomes "Sub-Interval 3".
        CruxPlanIntervalEditor subIntervalEditor = mCruxPlanIntervalEditor.addSubInterval();
        if (subIntervalEditor == null) {
            toastShort("addSubInterval FAILED");
            return;
        }
        
        subIntervalEditor.setName("Sub-Interval " + mCruxPlanIntervalEditor.getSubIntervalCount());

        refreshView(true);
    }

    private void onDeleteIntervalSelected() {
        if (mCruxPlanSubIntervalEditor == null) {
            // In interval mode the interval is removed from its stream; the fragment closes only
            // if the delete succeeds.
            if (!mCruxPlanStreamEditor.deleteInterval(mIntervalIndex)) {
                toastShort("deleteInterval FAILED");
                Log.e(TAG, "onDeleteIntervalSelected deleteInterval FAILED", mIntervalIndex);
                return;
            }
        } else {
            // In sub-interval mode the sub-interval is removed from its parent interval.
            if (!mCruxPlanIntervalEditor.deleteSubInterval(mSubIntervalIndex)) {
                toastShort("deleteSubInterval FAILED");
                Log.e(TAG, "onDeleteIntervalSelected deleteSubInterval FAILED", mSubIntervalIndex);
                return;
            }
        }

        getParent().closeStdPlanEditIntervalTestFragment();
    }

    private void onItemPopulateActionValue(@NonNull StdListViewItem item, final int actionType) {
        final CruxPlanIntervalEditor interval = getInterval();

        item.setModeValue();

        // Row label from the action type; the number itself is never shown.
        final String actionTypeStr = CruxPlanActionType.toString(actionType);
        item.setLine1(actionTypeStr, false);

        String valueStr;
        Double actionValue;

        // Types 20 and 26 are read through their own getters with false; every other type reads
        // the numeric action value.
        switch (actionType) {
            case 20:
                actionValue = interval.getDurationSec(false);
                break;

            case 26:
                actionValue = interval.getDistanceM(false);
                break;

            default:
                actionValue = interval.getActionValueNum(actionType);
                break;
        }

        // Numeric values show with two decimals; a null number falls back to the value's string
        // form.
        if (actionValue != null) {
            synchronized (DF2) {
                valueStr = DF2.format(actionValue);
            }
        } else {
            valueStr = interval.getActionValueStr(actionType);
        }

        // Captured by the click listener as the text prefilled in the request dialog.
        final String fvalueStr = valueStr;

        item.setValue(valueStr, false);

        item.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {
            @Override
            public void onClick(StdListViewItem clickedItem) {
                UserRequest.requestText(getActivityNonNull(), 0, actionTypeStr, null, fvalueStr, null,
                        new UserRequest.TextListener() {
                            @Override
                            protected void onText(String text) {
                                // Text that parses as a number is written through the same three
                                // routes used for reading, so "12.5" for type 20 goes to
                                // setDurationSec(12.5). Any other text goes to the string setter.
                                Double value = Convert.toDouble(text);
                                final boolean ok;
                                if (value != null) {
                                    switch (actionType) {
                                        case 20:
                                            ok = interval.setDurationSec(value);
                                            break;

                                        case 26:
                                            ok = interval.setDistanceM(value);
                                            break;

                                        default:
                                            ok = interval.setActionValue(actionType, value.doubleValue());
                                            break;
                                    }
                                } else {
                                    ok = interval.setActionValue(actionType, text);
                                }

                                if (!ok) {
                                    Log.e(TAG, "onItemPopulateActionValue setActionValue FAILED", text);
                                    toastShort("setActionValue FAILED " + text);
                                }

                                // Passes false because a value edit leaves the sub-interval list
                                // unchanged, so only a redraw is needed.
                                refreshView(false);
                            }
                        });
            }
        });
    }

    private void onItemPopulateSubInterval(@NonNull StdListViewItem item, final int subIntervalIndex) {
        // Launch-style row with its value cleared, because the holder may be recycled from an
        // earlier row.
        item.setModeLaunch();
        item.setValue("");

        CruxPlanIntervalEditor subInterval = mCruxPlanIntervalEditor.getSubInterval(subIntervalIndex);
        if (subInterval == null) {
            Log.e(TAG, "onItemPopulate no sub-interval", subIntervalIndex);
            return;
        }

        String name = subInterval.getName();
        if (name != null) {
            item.setLine1(name, false);
        } else {
            // Unnamed sub-intervals get a 1-based label, so index 0 shows "Sub-interval 1".
            item.setLine1("Sub-interval " + (subIntervalIndex + 1), false);
        }

        // Nesting stops at one level: only interval mode opens sub-intervals, and other rows have
        // their click listener cleared.
        if (isInterval()) {
            item.setOnStdListViewItemClickListener(new StdListViewItem.OnStdListViewItemClickListener() {
                @Override
                public void onClick(StdListViewItem clickedItem) {
                    getParent().launchStdPlanEditIntervalTestFragment(mStreamIndex, mIntervalIndex, subIntervalIndex);
                }
            });
        } else {
            Log.e(TAG, "onItemPopulateSubInterval unexpected sub-sub-interval");
            item.setOnStdListViewItemClickListener(null);
        }
    }

    //
    //
    // STATIC
    //
    //

    public static StdPlanEditIntervalTestFragment create(int streamIndex, int intervalIndex, int subIntervalIndex) {
        // onCreate reads these arguments back; pass -1 as subIntervalIndex to edit the interval
        // itself.
        StdPlanEditIntervalTestFragment fragment = new StdPlanEditIntervalTestFragment();
        Bundle args = new Bundle();
        args.putInt("streamIndex", streamIndex);
        args.putInt("intervalIndex", intervalIndex);
        args.putInt("subIntervalIndex", subIntervalIndex);
        fragment.setArguments(args);
        return fragment;
    }
}
