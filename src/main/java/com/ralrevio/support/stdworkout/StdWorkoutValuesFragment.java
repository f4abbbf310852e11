/*
 * Shows a list of every CruxDataType whose name starts with the text typed in the title EditText,
 * sorted by name, with each row showing that type's current workout values. A floating button
 * starts, resumes or pauses the workout. The list is rebuilt from CruxDataType.VALUES on resume
 * and on every filter edit, while onPoll only re-notifies the adapter so rows re-read live values.
 * A StdSessionManager listener runs between onStart and onStop and refreshes the floating menu on
 * each session event, so the icon follows the workout state.
 */
package com.ralrevio.support.stdworkout;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdListFragment;
import com.ralrevio.support.view.StdRecyclerView;

import java.util.Collections;
import java.util.Comparator;

public class StdWorkoutValuesFragment extends StdListFragment {
    private static final String TAG = "StdWorkoutValuesFragment";

    /**
     * Filtered, name-sorted types backing the list; positions passed to onItemPopulate index into
     * it, and getItemCount reports its size.
     */
    private final Array<CruxDataType> mItems = new Array<CruxDataType>();

    private EditText mFilterView;

    /**
     * Each session event triggers an animated floating menu update, so the play/pause icon from
     * getFloatingButtonIconId tracks the new state.
     */
    private final StdSessionManager.Listener mStdSessionManagerListener = new StdSessionManager.Listener() {
        @Override
        protected void onSessionEvent(StdWorkoutId workoutId, StdSessionManager.Event event, String detail) {
            super.onSessionEvent(workoutId, event, detail);
            updateStdFloatingMenu(/* animate= */true);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here makes the list reflect the current filter each time the fragment comes
        // back.
        refreshView(/* rebuild= */true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivityNonNull();
        mStdSessionManagerListener.start(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
        mStdSessionManagerListener.stop();
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected int getFloatingButtonIconId() {
        // Tri-state: null means no session and false means paused, and both show the play icon;
        // only true (running) shows pause.
        Boolean workoutState = StdSessionManager.get().getWorkoutState();

        if (workoutState != null && workoutState) {
            return R.drawable.ic_pause_white_48px;
        } else {
            return R.drawable.ic_play_arrow_white_48px;
        }
    }

    @Override
    protected int getItemCount() {
        return mItems.size();
    }

    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }

    @Override
    protected View getTitleView() {
        // A new EditText is made on every call and replaces mFilterView, which refreshView reads,
        // so refreshView needs this to have run first.
        mFilterView = new EditText(getActivityNonNull());
        mFilterView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke rebuilds the list from scratch, so deleting characters widens
                // the match again.
                refreshView(/* rebuild= */true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return mFilterView;
    }

    @Override
    protected void onFloatingButtonClicked() {
        // The same tri-state as getFloatingButtonIconId picks the action, so the click does what
        // the current icon shows.
        StdSessionManager stdSessionManager = StdSessionManager.get();

        Boolean workoutState = stdSessionManager.getWorkoutState();

        if (workoutState == null) { // No session, so start one
            stdSessionManager.startWorkout();
        } else if (!workoutState) { // Workout is paused, so resume it
            stdSessionManager.resumeWorkout();
        } else { // Workout is running, so pause it
            stdSessionManager.pauseWorkout();
        }
    }

    @Override
    protected StdRecyclerView.StdRecyclerViewHolder onItemCreate(Context context, ViewGroup parent, int viewType) {
        return new MyViewHolder(context);
    }

    @Override
    protected void onItemPopulate(StdRecyclerView.StdRecyclerViewHolder stdRecyclerViewHolder, int position) {
        Log.v(TAG, "onItemPopulate", position);
        MyViewHolder myViewHolder = (MyViewHolder) stdRecyclerViewHolder;

        CruxDataType cruxDataType = mItems.get(position);
        myViewHolder.onItemPopulate(cruxDataType);
    }

    @Override
    protected void onPoll() {
        super.onPoll();
        // Polling keeps the item set and only rebinds rows, which re-reads the live values in
        // MyViewHolder.onItemPopulate.
        refreshView(/* rebuild= */false);
    }

    private void refreshView(boolean rebuild) {
        Log.v(TAG, "refreshView", rebuild);
        if (rebuild) {
            mItems.clear();
            // Matching is a case-sensitive prefix test on the enum name: filter "AB" keeps names
            // starting "AB" but not "ab" or "XAB", and an empty filter keeps every type.
            String filterText = mFilterView.getText().toString();
            for (CruxDataType cruxDataType : CruxDataType.VALUES) {
                if (filterText.isEmpty() || cruxDataType.name().startsWith(filterText)) {
                    mItems.add(cruxDataType);
                }
            }
            // Sorting by name makes the order independent of the order in CruxDataType.VALUES.
            Collections.sort(mItems, new Comparator<CruxDataType>() {
                public int compare(CruxDataType a, CruxDataType b) {
                    return a.name().compareTo(b.name());
                }
            });
        }

        // Runs in both modes; without a rebuild the same items just rebind with fresh values.
        notifyDataSetChanged();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // View Holder
    // ///////////////////////////////////////////////////////////////////////////////////////////

    private class MyViewHolder extends StdRecyclerView.StdRecyclerViewHolder {

        TextView line1;
        TextView title1;
        TextView value1;
        TextView title2;
        TextView value2;
        TextView title3;
        TextView value3;

        MyViewHolder(Context context) {
            // Inflated with no parent, so layout params are set by hand below to fill the row
            // width and wrap its height.
            super(LayoutInflater.from(context).inflate(R.layout.std_workout_values_fragment_item, null), null);

            View itemView = getItemView();
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            line1 = (TextView) itemView.findViewById(R.id.swvfi_line1);

            title1 = (TextView) itemView.findViewById(R.id.swvfi_title1);
            title2 = (TextView) itemView.findViewById(R.id.swvfi_title2);
            title3 = (TextView) itemView.findViewById(R.id.swvfi_title3);

            value1 = (TextView) itemView.findViewById(R.id.swvfi_value1);
            value2 = (TextView) itemView.findViewById(R.id.swvfi_value2);
            value3 = (TextView) itemView.findViewById(R.id.swvfi_value3);

        }

        void onItemPopulate(CruxDataType cruxDataType) {
            try {
                StdFormatter.StdFormatterSession fmtSession = StdFormatter.get(0);

                line1.setText(cruxDataType.name());

                // Every cell is cleared first because holders are reused: accumulating types never
                // set title3/value3, so text from an earlier non-accumulating row would otherwise
                // remain.
                title1.setText("");
                title2.setText("");
                title3.setText("");

                value1.setText("");
                value2.setText("");
                value3.setText("");

                // Accumulating types show the workout total and its rate over time; other types
                // show the instant value, the workout average and min and max joined as "min/max".
                if (cruxDataType.isAccum()) {
                    title1.setText("Accum");
                    value1.setText(StdApp.getValue(CruxDefn.overWorkout(cruxDataType, CruxAvgType.ACCUM))
                            .fmtValue(fmtSession));

                    title2.setText("dy/dt");
                    value2.setText(StdApp.getValue(CruxDefn.overWorkout(cruxDataType, CruxAvgType.ACCUM_OVER_TIME))
                            .fmtValue(fmtSession));
                } else {
                    title1.setText("Now");
                    value1.setText(StdApp.getValue(CruxDefn.instant(cruxDataType)).fmtValue(fmtSession));

                    title2.setText("Avg");
                    value2.setText(StdApp.getValue(CruxDefn.overWorkout(cruxDataType, CruxAvgType.AVG))
                            .fmtValue(fmtSession));

                    title3.setText("Min/Max");
                    String min = StdApp.getValue(CruxDefn.overWorkout(cruxDataType, CruxAvgType.MIN))
                            .fmtValue(fmtSession);
                    String max = StdApp.getValue(CruxDefn.overWorkout(cruxDataType, CruxAvgType.MAX))
                            .fmtValue(fmtSession);
                    value3.setText(min + "/" + max);
                }

            } catch (Throwable e) {
                // Any failure while reading or formatting values is only logged, leaving the row
                // with whatever was set before the error.
                Log.w(TAG, "onItemPopulate Throwable", e);
            }
        }

    }

}
