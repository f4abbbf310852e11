/*
 * Edits one stream of the plan held by the host activity. It lists the stream's intervals, adds an
 * interval, deletes the stream, reorders intervals by drag and deletes them by swipe. create
 * stores the stream index in the arguments, and onCreate reads it back and resolves the stream
 * editor once. Later actions go through that cached stream editor, and each change to it is
 * followed by refreshView(true). That re-reads the interval list, so list positions keep matching
 * the editor's interval indexes.
 */
package com.ralrevio.support.plan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.plan.editor.CruxPlanEditor;
import com.ralrevio.crux.plan.editor.CruxPlanIntervalEditor;
import com.ralrevio.crux.plan.editor.CruxPlanStreamEditor;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdListFragment;
import com.ralrevio.support.view.StdFloatingMenuButton.StdFloatingMenuOption;
import com.ralrevio.support.view.StdFloatingMenuButton.StdFloatingMenuOptionSimple;
import com.ralrevio.support.view.StdListViewItem;
import com.ralrevio.support.view.StdListViewItem.OnStdListViewItemClickListener;
import com.ralrevio.support.view.StdRecyclerView.StdRecyclerViewHolder;

import java.util.List;

public class StdPlanEditStreamTestFragment extends StdListFragment {

    private static final String TAG = "StdPlanEditStreamTestFragment";

    /**
     * Host callbacks. getParent casts the activity to this type and falls back to a stub when the
     * cast fails.
     */
    public interface Parent {
        CruxPlanEditor getCruxPlanEditor();

        void launchStdPlanEditIntervalTestFragment(int streamIndex, int intervalIndex);

        void closeStdPlanEditStreamTestFragment();
    }

    /**
     * Read from the arguments, or -1 if the key is absent. Passed back to the host when opening an
     * interval and to the plan editor when deleting the stream.
     */
    private int mStreamIndex;

    /**
     * Null when the index did not resolve to a stream. refreshView and onAddIntervalSelected
     * return early in that case.
     */
    private CruxPlanStreamEditor mCruxPlanStreamEditor;

    private ReadOnlyArray<CruxPlanIntervalEditor> mIntervals = new ReadOnlyArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArgumentsNonNull();

        mStreamIndex = arguments.getInt("streamIndex", -1);

        // Resolved once. Later changes to the plan's streams do not update this reference.
        mCruxPlanStreamEditor = getCruxPlanEditor().getStream(mStreamIndex);

        if (mCruxPlanStreamEditor == null) {
            Log.e(TAG, "onCreate no stream", mStreamIndex);
            toastShort("getStream FAILED");
            // Only asks the host to close. Lifecycle callbacks still run, and refreshView's null
            // check keeps the list empty meanwhile.
            getParent().closeStdPlanEditStreamTestFragment();
        }
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        refreshView(true);
    }

    //
    // StdPlanEditStreamTestFragment
    //

    /*package*/ void refreshView(boolean reload) {
        // Without a stream editor the list stays at its empty snapshot.
        if (mCruxPlanStreamEditor == null) {
            return;
        }

        if (reload) {
            mIntervals = mCruxPlanStreamEditor.getIntervals();
        }

        notifyDataSetChanged();
    }

    @Override
    protected boolean isItemSwipeEnabled() {
        // Lets a swipe reach onItemSwiped, which deletes the swiped interval.
        return true;
    }

    //
    // StdListFragment
    //

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected int getFloatingButtonIconId() {
        return R.drawable.ic_chevron_right_white_48dp;
    }

    @Override
    protected @NonNull List<StdFloatingMenuOption> getStdFloatingMenuOptions() {
        Array<StdFloatingMenuOption> options = new Array<>();

        // The tags 0 and 1 must match the cases in onFloatingMenuOptionSelected.
        options.add(new StdFloatingMenuOptionSimple("Add interval").setTag(0));
        options.add(new StdFloatingMenuOptionSimple("Delete stream").setTag(1));

        return options;
    }

    @Override
    protected void onFloatingMenuOptionSelected(int position, @NonNull StdFloatingMenuOption option) {
        final StdFloatingMenuOptionSimple simpleOption = (StdFloatingMenuOptionSimple) option;

        if (simpleOption.getTag() == null) {
            Log.w(TAG, "onFloatingMenuOptionSelected option tag is null");
            return;
        }

        final int index = (int) simpleOption.getTag();

        switch (index) {
            case 0: // add interval
                onAddIntervalSelected();
                break;

            case 1: // delete stream
                onDeleteStreamSelected();
                break;
        }
    }

    @Override
    protected int getItemCount() {
        // Sized from the snapshot, so a new or deleted interval appears only after a reload.
        return mIntervals.size();
    }

    @Override
    protected StdRecyclerViewHolder onItemCreate(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.std_listview_item_with_drag, parent, false);
        // The second argument is the drag handle found inside the inflated layout.
        return new StdRecyclerViewHolder(itemView, itemView.findViewById(R.id.slviwd_drag));
    }

    @Override
    protected void onItemMoved(int fromPosition, int toPosition) {
        // Moves the interval in the editor first, then reloads, so the snapshot order matches the
        // dragged order.
        mCruxPlanStreamEditor.moveInterval(fromPosition, toPosition);
        refreshView(true);
    }

    @Override
    protected void onItemPopulate(@NonNull StdRecyclerViewHolder vh, int position) {
        // The row is a wrapper layout, so the list item view inside it is looked up by id before
        // binding.
        populateIntervalView((StdListViewItem) vh.getItemView().findViewById(R.id.slviwd_item), position);
    }

    @Override
    protected void onItemSwiped(int position) {
        // The swiped position is used directly as the interval index. This holds because the
        // snapshot is re-read from the editor after every change.
        mCruxPlanStreamEditor.deleteInterval(position);
        refreshView(true);
    }

    //
    // StdPlanEditStreamTestFragment
    //

    private Parent getParent() {
        Activity activity = getActivityNotFinished();
        if (activity instanceof Parent) {
            return (Parent) activity;
        }
        Log.e(TAG, "getParent no parent");
        // The stub returns a new empty CruxPlanEditor on each call and ignores close and launch
        // requests.
        return new Parent() {

            @Override
            public CruxPlanEditor getCruxPlanEditor() {
                return new CruxPlanEditor();
            }

            @Override
            public void launchStdPlanEditIntervalTestFragment(int streamIndex, int intervalIndex) {
            }

            @Override
            public void closeStdPlanEditStreamTestFragment() {
            }
        };
    }

    private CruxPlanEditor getCruxPlanEditor() {
        return getParent().getCruxPlanEditor();
    }

    private void onAddIntervalSelected() {
        if (mCruxPlanStreamEditor == null) {
            return;
        }

        CruxPlanIntervalEditor interval = mCruxPlanStreamEditor.addInterval();
        if (interval == null) {
            toastShort("addInterval FAILED");
            return;
        }

        // Named from the count after the add, so adding to a stream with two intervals yields
        // Interval 3.
        interval.setName("Interval " + mCruxPlanStreamEditor.getIntervalCount());

        refreshView(true);
    }

    private void onDeleteStreamSelected() {
        final CruxPlanEditor editor = getCruxPlanEditor();

        // Deletion goes through the whole plan editor by index. On failure the screen stays open.
        if (!editor.deleteSteam(mStreamIndex)) {
            toastShort("deleteSteam FAILED");
            Log.e(TAG, "onDeleteStreamSelected deleteSteam FAILED");
            return;
        }

        // The screen closes only after the delete succeeds.
        getParent().closeStdPlanEditStreamTestFragment();
    }

    private void populateIntervalView(@NonNull final StdListViewItem itemView, final int index) {
        // A null interval is logged and the row is left unbound.
        final CruxPlanIntervalEditor interval = mIntervals.get(index);

        if (interval == null) {
            Log.e(TAG, "populateIntervalView no interval", index);
            return;
        }

        itemView.setModeLaunch();

        String name = interval.getName();

        if (name == null) {
            // The fallback uses a 1-based number, so index 0 shows Interval 1.
            name = "Interval " + (index + 1);
        }

        itemView.setLine1(name, false);

        itemView.setOnStdListViewItemClickListener(new OnStdListViewItemClickListener() {
            @Override
            public void onClick(StdListViewItem view) {
                // Captures the bound index, so the click opens the interval this row showed.
                getParent().launchStdPlanEditIntervalTestFragment(mStreamIndex, index);
            }
        });
    }

    public static StdPlanEditStreamTestFragment create(int streamIndex) {
        StdPlanEditStreamTestFragment f = new StdPlanEditStreamTestFragment();

        Bundle bundle = new Bundle();
        // The key must match the one onCreate reads. A missing key leaves mStreamIndex at -1.
        bundle.putInt("streamIndex", streamIndex);

        f.setArguments(bundle);

        return f;
    }

}
