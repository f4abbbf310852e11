/*
 * Shows a plan being edited as a list: three fixed rows for name, description and schedule, then
 * one row per stream. The host activity supplies the shared CruxPlanEditor through Parent and
 * handles opening a stream or deleting the plan. refreshView(true) copies the editor's streams
 * into mStreams, and the adapter callbacks size the list from that snapshot. The field rows read
 * the editor each time they bind. Text edits go back to the editor through a dialog and redraw
 * without reloading. Adding a stream reloads the snapshot.
 */
package com.ralrevio.support.plan;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.ReadOnlyArray;
import com.ralrevio.crux.plan.editor.CruxPlanEditor;
import com.ralrevio.crux.plan.editor.CruxPlanStreamEditor;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdListFragment;
import com.ralrevio.support.view.StdFloatingMenuButton.StdFloatingMenuOption;
import com.ralrevio.support.view.StdFloatingMenuButton.StdFloatingMenuOptionSimple;
import com.ralrevio.support.view.StdListViewItem;
import com.ralrevio.support.view.StdListViewItem.OnStdListViewItemClickListener;
import com.ralrevio.support.view.StdRecyclerView.StdRecyclerViewHolder;
import com.ralrevio.support.view.UserRequest;
import com.ralrevio.support.view.UserRequest.TextListener;

import java.util.List;

public class StdPlanEditPlanTestFragment extends StdListFragment {

    private static final String TAG = "StdPlanEditPlanTestFragment";

    /**
     * Number of fixed field rows ahead of the streams. The stream label uses pos - 2, so both must
     * change together.
     */
    private static final int VALUE_COUNT = 3;

    /**
     * Callbacks the host activity provides. getParent casts the activity to this type, so only an
     * activity that implements it receives these calls and supplies the editor.
     */
    public interface Parent {
        CruxPlanEditor getCruxPlanEditor();

        void launchStdPlanEditStreamTestFragment(int streamIndex);

        void deletePlanAndFinish();
    }

    /**
     * Snapshot of the editor's streams, replaced only when refreshView runs with reload true. It
     * starts empty, so before the first resume the list shows just the three field rows.
     */
    private ReadOnlyArray<CruxPlanStreamEditor> mStreams = new ReadOnlyArray<>();

    public StdPlanEditPlanTestFragment() {
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // Reloads on every resume, so changes made to the same editor on another screen show up
        // when this one returns.
        refreshView(true);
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

        // The tags 0 and 1 are the values onFloatingMenuOptionSelected switches on, so a tag and
        // its case must change together.
        options.add(new StdFloatingMenuOptionSimple(R.string.plans_Add_stream).setTag(0));
        options.add(new StdFloatingMenuOptionSimple(R.string.plans_Delete_plan).setTag(1));

        return options;
    }

    @Override
    protected void onFloatingMenuOptionSelected(int position, @NonNull StdFloatingMenuOption option) {
        // The cast relies on getStdFloatingMenuOptions building only simple options.
        final StdFloatingMenuOptionSimple simpleOption = (StdFloatingMenuOptionSimple) option;

        if (simpleOption.getTag() == null) {
            Log.w(TAG, "onFloatingMenuOptionSelected option tag is null");
            return;
        }

        // Unboxes the tag. Any value other than 0 or 1 matches no case and does nothing.
        final int index = (int) simpleOption.getTag();

        switch (index) {
            case 0: // add stream
                // A null result means the editor added no stream. Only on success is mStreams
                // reloaded, which is what makes the new row appear.
                CruxPlanStreamEditor stream = getCruxPlanEditor().addStream();
                if (stream == null) {
                    toastShort("addStream FAILED");

                } else {
                    refreshView(true);
                }
                break;

            case 1: // delete plan
                getParent().deletePlanAndFinish();
                break;
        }
    }

    @Override
    protected int getItemCount() {
        // With two streams this gives 5: positions 0 to 2 are the field rows and 3 to 4 are stream
        // rows.
        return mStreams.size() + VALUE_COUNT;
    }

    @Override
    protected int getItemViewType(int position) {
        // Type 0 marks field rows and type 1 marks stream rows. onItemCreate passes viewType == 1
        // into the item view's constructor, so only stream rows get that flag.
        return position < VALUE_COUNT ? 0 : 1;
    }

    @Override
    protected StdRecyclerViewHolder onItemCreate(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
        StdListViewItem itemView = new StdListViewItem(context, viewType == 1);
        return new StdRecyclerViewHolder(itemView, null);
    }

    @Override
    protected void onItemPopulate(@NonNull StdRecyclerViewHolder vh, int position) {
        // Positions 0, 1 and 2 line up with VALUE_COUNT. Any higher position is a stream row.
        switch (position) {
            case 0:
                populateNameView((StdListViewItem) vh.getItemView());
                break;

            case 1:
                populateDescriptionView((StdListViewItem) vh.getItemView());
                break;

            case 2:
                populateScheduledView((StdListViewItem) vh.getItemView());
                break;

            default:
                populateStreamView((StdListViewItem) vh.getItemView(), position);
                break;
        }
    }

    //
    // StdPlanEditPlanTestFragment
    //

    /*package*/ void refreshView(boolean reload) {
        // With reload false the rows are only rebound from the current snapshot. Field rows still
        // show new text because they read the editor when bound.
        if (reload) {
            mStreams = getCruxPlanEditor().getStreams();
        }

        notifyDataSetChanged();
    }

    private Parent getParent() {
        // When the activity is not a Parent, this returns a stub instead of null. The stub hands
        // out a new empty CruxPlanEditor on every call and ignores the other two calls.
        Activity activity = getActivityNotFinished();
        if (activity instanceof Parent) {
            return (Parent) activity;
        }
        Log.e(TAG, "getParent no parent");
        return new Parent() {

            @Override
            public CruxPlanEditor getCruxPlanEditor() {
                return new CruxPlanEditor();
            }

            @Override
            public void launchStdPlanEditStreamTestFragment(int streamIndex) {
            }

            @Override
            public void deletePlanAndFinish() {
            }
        };
    }

    public CruxPlanEditor getCruxPlanEditor() {
        // Looked up through getParent on every call rather than cached, so each bind or click
        // reads whichever editor the activity currently returns.
        return getParent().getCruxPlanEditor();
    }

    private void populateDescriptionView(@NonNull final StdListViewItem itemView) {
        itemView.setModeLaunch();

        final String description = getCruxPlanEditor().getDescription();
        // A null description shows the placeholder string instead. The second argument is false
        // here, as it is for every setLine1 and setLine2 call in this file.
        itemView.setLine1(description == null ? getString(R.string.No_Description) : description, false);

        itemView.setOnStdListViewItemClickListener(new OnStdListViewItemClickListener() {
            @Override
            public void onClick(StdListViewItem view) {
                // The dialog is seeded from the editor at click time, not from the text shown when
                // the row was bound.
                UserRequest.requestText(getActivityNonNull(), 0, "Description", null, getCruxPlanEditor().getDescription(), null, new TextListener() {
                    @Override
                    protected void onText(String text) {
                        getCruxPlanEditor().setDescription(text);
                        // A false reload is enough because only a field changed and the stream
                        // list is untouched.
                        refreshView(false);
                    }
                });
            }
        });
    }

    private void populateNameView(@NonNull final StdListViewItem itemView) {
        itemView.setModeLaunch();

        final String name = getCruxPlanEditor().getName();
        itemView.setLine1(name == null ? getString(R.string.No_Name) : name, false);

        itemView.setOnStdListViewItemClickListener(new OnStdListViewItemClickListener() {
            @Override
            public void onClick(StdListViewItem view) {
                // Same flow as the description row: seed from the editor, write the result back,
                // then rebind without reloading.
                UserRequest.requestText(getActivityNonNull(), 0, "Name", null, getCruxPlanEditor().getName(), null, new TextListener() {
                    @Override
                    protected void onText(String text) {
                        getCruxPlanEditor().setName(text);
                        refreshView(false);
                    }
                });
            }
        });
    }

    private void populateScheduledView(@NonNull final StdListViewItem itemView) {
        itemView.setModeLaunch();

        final String scheduled = getCruxPlanEditor().getScheduled();
        itemView.setLine1(scheduled == null ? getString(R.string.Not_Scheduled) : scheduled, false);

        itemView.setOnStdListViewItemClickListener(new OnStdListViewItemClickListener() {
            @Override
            public void onClick(StdListViewItem view) {
                // Same flow as the name row. The schedule is edited as free text and stored as
                // given.
                UserRequest.requestText(getActivityNonNull(), 0, "Scheduled", null, getCruxPlanEditor().getScheduled(), null, new TextListener() {
                    @Override
                    protected void onText(String text) {
                        getCruxPlanEditor().setScheduled(text);
                        refreshView(false);
                    }
                });
            }
        });
    }

    private void populateStreamView(@NonNull final StdListViewItem itemView, int pos) {
        itemView.setModeLaunch();

        // Position 3 gives stream index 0, which the next lines label Stream 1.
        final int streamIndex = pos - VALUE_COUNT;

        // The stream comes from the editor, not from mStreams. If the snapshot is longer than the
        // editor's list, this is null and the row shows Error without a click listener.
        final CruxPlanStreamEditor stream = getCruxPlanEditor().getStream(streamIndex);
        itemView.setLine1("Stream " + (pos - 2), false);

        if (stream != null) {
            itemView.setLine2(stream.getIntervalCount() + " intervals", false);

            itemView.setOnStdListViewItemClickListener(new OnStdListViewItemClickListener() {
                @Override
                public void onClick(StdListViewItem view) {
                    // streamIndex is final and captured, so the click opens the stream this row
                    // was bound to.
                    getParent().launchStdPlanEditStreamTestFragment(streamIndex);
                }
            });

        } else {
            Log.e(TAG, "onItemPopulate no stream", streamIndex);
            itemView.setLine2("Error", false);
        }
    }

    /**
     * Needs no arguments, because all data comes from the host through Parent.
     */
    public static Fragment create() {
        return new StdPlanEditPlanTestFragment();
    }

}
