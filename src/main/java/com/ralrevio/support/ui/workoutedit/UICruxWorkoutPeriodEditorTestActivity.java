/*
 * Loads a recorded workout file into a CruxWorkoutPeriodEditor and shows its periods as five rows
 * of buttons: the whole workout, sessions, laps, lengths and intervals. Each button's width is
 * weighted by its share of the workout duration. Selecting a button fills a summary text and sets
 * two seek bars to the period's start and end offsets. Moving a bar, or pressing the insert,
 * delete, boundary-nudge and type buttons, edits the editor and then rebuilds the rows from it;
 * buttons only cache the editor's values, which refreshControls refreshes. onCreate must load the
 * editor before onResume's first rebuildView reads its counts.
 */
package com.ralrevio.support.ui.workoutedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.j1_2;
import androidx.annotation.o0_2;
import androidx.annotation.q0_2;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.ralrevio.common.datatypes.DateTime;
import com.ralrevio.common.datatypes.Duration;
import com.ralrevio.common.io.AssetUtils;
import com.ralrevio.common.log.LogText;
import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.crux.utility.CruxLogger;
import com.ralrevio.crux.workout.CruxWorkoutPeriodEditor;
import com.ralrevio.crux.workout.CruxWorkoutPeriodEditorPeriodType;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutType_;
import com.ralrevio.support.database.CloudSettings;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkoutParams;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.view.DialogHelper;

import java.io.File;

public class UICruxWorkoutPeriodEditorTestActivity extends Activity {

    static {
        // Runs once when the class is loaded, so both loggers have this level before any activity
        // code logs.
        Logger.setLogLevel(2);
        CruxLogger.setLogLevel(2);
    }

    @o0_2
    private static final String LOG_TAG = "UICruxWorkoutPeriodEditorTestActivity";

    /**
     * The params travel in the intent under the key "stdWorkoutId", and reloadFromOriginal reads
     * them back with the same key.
     */
    public static void start(@o0_2 Activity activity,
                             @o0_2 StdWorkoutParams stdWorkoutParams) {
        Intent intent = new Intent(activity, UICruxWorkoutPeriodEditorTestActivity.class);
        stdWorkoutParams.putToIntent(intent, "stdWorkoutId");
        activity.startActivity(intent);
    }

    // =============================================================================================

    @o0_2
    private final PanelViews views = new PanelViews();

    /**
     * Replaced by a fresh instance on every load, so a reload discards all edits made to the
     * previous one.
     */
    @o0_2
    private CruxWorkoutPeriodEditor periodEditor;

    /**
     * Workout start in absolute seconds, cached by refreshControls and truncated to int; seek bar
     * progress is measured as an offset from it.
     */
    private int workoutStartSec;

    /**
     * Workout length cached by refreshControls; it is the seek bars' maximum and the denominator
     * of every button's width weight.
     */
    private int workoutDurationSec;

    // =============================================================================================

    /** Moves timeSec back so that its distance from refAbsTimeSec is a multiple of 10 seconds. */
    private static int alignTime(int refAbsTimeSec, int timeSec) {
        // Java's % keeps the sign of the dividend, so the result steps toward refAbsTimeSec from
        // either side: with ref 1000, time 1037 gives 1037 - 7 = 1030, while time 985 gives -15 %
        // 10 = -5, so 985 + 5 = 990.
        return timeSec - ((timeSec - refAbsTimeSec) % 10);
    }

    // =============================================================================================

    @j1_2
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_crux_workout_period_editor_test);

        // Views must be bound before loading, since loadFromFile writes the file name into
        // infoText.
        views.bindViews();

        // Only loads data; the rows are built in onResume, which follows onCreate.
        reloadFromOriginal();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding on each resume re-reads the editor's counts and times, keeping the rows and
        // seek bars in step with it.
        rebuildView();
    }

    /**
     * With workout params in the intent, the matching file is looked up in the storage directory
     * from CloudSettings, and the activity finishes if the directory or the file is missing.
     * Without params, a bundled asset is copied into the app's files directory and loaded instead.
     */
    @j1_2
    private void reloadFromOriginal() {
        Logger.log(LOG_TAG, "reloadFromOriginal");
        final StdWorkoutParams stdWorkoutParams = StdWorkoutParams.fromIntent(getIntent(), "stdWorkoutId");
        if (stdWorkoutParams != null) {
            Logger.logValues(LOG_TAG, "reloadFromOriginal", stdWorkoutParams);

            final File dir = CloudSettings.get().getStorageDir();
            // Without a storage directory there is nothing to search, so the activity closes.
            if (dir == null) {
                Logger.logError(LOG_TAG, "reloadFromOriginal FS error");
                finish();
                return;
            }

            StdFitFile stdFitFile = StdFitFile.find(dir, stdWorkoutParams);

            // A missing file is both logged and shown as a toast before the activity finishes.
            if (stdFitFile == null) {
                Logger.logErrorValues(LOG_TAG, "reloadFromOriginal no stdFitFile", stdWorkoutParams);
                showToast("no stdFitFile for" + stdWorkoutParams);
                finish();
                return;
            }

            loadFromFile(stdFitFile.getFile());

        } else {
            Logger.logValues(LOG_TAG, "loadFromAssets", "2020-05-06-104733-ELEMNT_ABCD-343-0.fit");
            final File filesDir = getFilesDir();
            final File originalFile = new File(filesDir, "2020-05-06-104733-ELEMNT_ABCD-343-0.fit");
            // The copy result is only logged; loadFromFile runs with that path whether or not the
            // copy succeeded.
            boolean copied = AssetUtils.copyAssetFile(this, "2020-05-06-104733-ELEMNT_ABCD-343-0.fit", originalFile);
            Logger.logResult(LOG_TAG, copied, "loadFromAssets copyAssetFile", LogText.ofBoolean(copied));
            loadFromFile(originalFile);
        }
    }

    @j1_2
    private void loadFromFile(@o0_2 File file) {
        Logger.logValues(LOG_TAG, "loadFromFile", file);

        // A new editor per load, so the edit state of the previous one is dropped.
        this.periodEditor = new CruxWorkoutPeriodEditor();
        periodEditor.buildFromFit(file);
        views.infoText.setText(file.getName());
    }

    /**
     * Rebuilds all five rows from the editor's current counts, since inserts and deletes change
     * how many periods exist. The old selection is remembered by period type and index, and the
     * matching new button is clicked to reselect it. If that index no longer exists, the workout
     * button stays selected.
     */
    @a.a_2("SetTextI18n")
    private void rebuildView() {
        Logger.log(LOG_TAG, "rebuildView");

        // Kept before the rows are cleared; the old button is removed from its row, and only its
        // type and index are used to find its replacement.
        PeriodButton selectedPeriod = views.selectedPeriod;

        views.workoutRow.removeAllViews();
        // period type 0: workout
        final PeriodButton workoutButton = new PeriodButton(0, 0);
        views.workoutRow.addView(workoutButton);
        // Default selection, so a period is selected even if the old one vanished.
        views.selectedPeriod = workoutButton;

        views.sessionRow.removeAllViews();
        final int sessionCount = periodEditor.getSessionCount();
        Logger.logValues(LOG_TAG, "rebuildView sessionCount", sessionCount);
        for (int i = 0; i < sessionCount; ++i) {
            // period type 1: session
            final PeriodButton sessionButton = new PeriodButton(1, i);
            views.sessionRow.addView(sessionButton);
        }

        views.lapRow.removeAllViews();
        final int lapCount = periodEditor.getLapCount();
        Logger.logValues(LOG_TAG, "rebuildView lapCount", lapCount);
        for (int i = 0; i < lapCount; ++i) {
            // period type 2: lap
            final PeriodButton lapButton = new PeriodButton(2, i);
            views.lapRow.addView(lapButton);
        }

        views.lengthRow.removeAllViews();
        final int lengthCount = periodEditor.getLengthCount();
        Logger.logValues(LOG_TAG, "rebuildView lengthCount", lengthCount);
        for (int i = 0; i < lengthCount; ++i) {
            // period type 3: length
            final PeriodButton lengthButton = new PeriodButton(3, i);
            views.lengthRow.addView(lengthButton);
        }

        views.intervalRow.removeAllViews();
        final int intervalCount = periodEditor.getIntervalCount();
        Logger.logValues(LOG_TAG, "rebuildView intervalCount", intervalCount);
        for (int i = 0; i < intervalCount; ++i) {
            // period type 4: interval
            final PeriodButton intervalButton = new PeriodButton(4, i);
            views.intervalRow.addView(intervalButton);
        }

        // Clicking the match sets selectedPeriod and runs refreshControls(true); break leaves only
        // the inner loop, so the remaining rows are still scanned.
        if (selectedPeriod != null) {
            for (ViewGroup row : views.rows) {
                for (int i = 0; i < row.getChildCount(); ++i) {
                    final PeriodButton workoutChild = (PeriodButton) row.getChildAt(i);
                    if ((selectedPeriod.periodType == workoutChild.periodType) &&
                            (selectedPeriod.index == workoutChild.index)) {
                        workoutChild.callOnClick();
                        break;
                    }
                }
            }
        }

        // Runs even after a match was clicked, so every new button gets its times and weights from
        // the editor; new buttons hold zeros until then.
        refreshControls(true);
    }

    /**
     * Reads the workout bounds first, because button offsets and weights depend on them, then
     * refreshes every button from the editor and updates the summary and type button. When b is
     * true, both seek bars are reset to the selected period; b is false after a type change, which
     * moves no boundary.
     */
    private void refreshControls(boolean b) {

        workoutStartSec = (int) periodEditor.getWorkoutStartAbsTimeSec();
        workoutDurationSec = (int) periodEditor.getWorkoutDurationSec();

        for (ViewGroup row : views.rows) {
            for (int i = 0; i < row.getChildCount(); ++i) {
                final PeriodButton period = (PeriodButton) row.getChildAt(i);
                period.refresh();
            }
        }

        if (views.selectedPeriod != null) {
            // The summary uses the values refresh just stored in the selected button.
            views.periodSummary.setText(views.selectedPeriod.describe());
            // only sessions can change their workout type
            if (views.selectedPeriod.periodType == 1) {
                views.typeButton.setEnabled(true);
            } else {
                views.typeButton.setEnabled(false);
            }
        } else {
            views.typeButton.setEnabled(false);
        }

        // Bars span 0 to the workout duration; a lap starting 300 s after the workout start with a
        // duration of 240 s puts the left thumb at 300 and the right one at 540.
        if (b) {
            views.lhsSeekBar.setMax((int) workoutDurationSec);
            int seekSec = views.selectedPeriod.getStartOffsetSec();
            views.lhsSeekBar.setProgress(seekSec);

            views.rhsSeekBar.setMax((int) workoutDurationSec);
            seekSec = views.selectedPeriod.getEndOffsetSec();
            views.rhsSeekBar.setProgress(seekSec);
        }
    }

    // =============================================================================================

    private class PanelViews {

        @o0_2
        LinearLayout workoutRow;

        @o0_2
        LinearLayout sessionRow;

        @o0_2
        LinearLayout lapRow;

        @o0_2
        LinearLayout lengthRow;

        @o0_2
        LinearLayout intervalRow;

        /**
         * Ordered workout, session, lap, length, interval, so rows[i] holds the buttons of period
         * type i; the loops that walk every button go through this array.
         */
        @o0_2
        LinearLayout[] rows;

        /**
         * Null until the first rebuildView, which sets it to the workout button and then to any
         * reselected one.
         */
        @q0_2
        PeriodButton selectedPeriod;

        @o0_2
        TextView periodSummary;

        @o0_2
        SeekBar lhsSeekBar;

        @o0_2
        SeekBar rhsSeekBar;

        @o0_2
        View typeButton;

        @o0_2
        TextView infoText;

        /**
         * When checked, the seek bars apply an edit on every user move; when unchecked, only on
         * release.
         */
        @o0_2
        Switch dragSwitch;

        /**
         * Finds every view of the layout and wires all listeners; the listeners reach the views
         * through the activity's views field, which is this same object.
         */
        void bindViews() {
            workoutRow = findViewById(R.id.wpe_workout_row);
            sessionRow = findViewById(R.id.wpe_session_row);
            lapRow = findViewById(R.id.wpe_lap_row);
            lengthRow = findViewById(R.id.wpe_length_row);
            intervalRow = findViewById(R.id.wpe_interval_row);

            // Built after the five rows are found, since it reads them through the views field.
            rows = new LinearLayout[]{views.workoutRow, views.sessionRow, views.lapRow, views.lengthRow, views.intervalRow};

            periodSummary = findViewById(R.id.wpe_panel_period_summary);

            lhsSeekBar = findViewById(R.id.wpe_panel_lhs_seek);
            lhsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // Converts the bar position back to absolute time, e.g. start 1000 and progress
                // 125 give 1125, then moves the selected period's left boundary and rebuilds the
                // rows.
                private void applyProgress() {
                    if (views.selectedPeriod == null) {
                        return;
                    }

                    int lhsSeekSec = workoutStartSec + views.lhsSeekBar.getProgress();
                    views.selectedPeriod.shiftLhs(lhsSeekSec);
                    rebuildView();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Ignores the setProgress calls from refreshControls, which would otherwise
                    // re-apply the period's own position and rebuild again.
                    if (!fromUser) {
                        return;
                    }

                    if (dragSwitch.isChecked()) {
                        applyProgress();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // With drag mode off, the edit happens once on release, so a drag costs one
                    // rebuild rather than one per progress step.
                    if (!dragSwitch.isChecked()) {
                        applyProgress();
                    }
                }
            });

            rhsSeekBar = findViewById(R.id.wpe_panel_rhs_seek);
            rhsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                private void applyProgress() {
                    if (views.selectedPeriod == null) {
                        return;
                    }

                    // Same conversion as the left bar, applied to the selected period's right
                    // boundary.
                    int rhsSeekSec = workoutStartSec + views.rhsSeekBar.getProgress();
                    views.selectedPeriod.shiftRhs(rhsSeekSec);
                    rebuildView();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!fromUser) {
                        return;
                    }

                    if (dragSwitch.isChecked()) {
                        applyProgress();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (!dragSwitch.isChecked()) {
                        applyProgress();
                    }
                }
            });

            findViewById(R.id.wpe_panel_next_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (views.selectedPeriod == null) {
                        return;
                    }
                    // Next wraps within the selected button's own row: with 3 buttons, index 2
                    // goes to (2 + 1) % 3 = 0.
                    final LinearLayout row = (LinearLayout) views.selectedPeriod.getParent();
                    int selIndex = row.indexOfChild(views.selectedPeriod);
                    final PeriodButton next = (PeriodButton) row.getChildAt((selIndex + 1) % row.getChildCount());

                    next.callOnClick();
                }
            });

            findViewById(R.id.wpe_panel_prev_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (views.selectedPeriod == null) {
                        return;
                    }
                    final LinearLayout row = (LinearLayout) views.selectedPeriod.getParent();
                    int selIndex = row.indexOfChild(views.selectedPeriod);
                    // Previous wraps the other way: index 0 becomes -1 + 3 = 2 in a row of three.
                    int prevIndex = selIndex - 1;
                    if (prevIndex < 0)
                        prevIndex += row.getChildCount();
                    final PeriodButton prev = (PeriodButton) row.getChildAt(prevIndex);

                    prev.callOnClick();
                }
            });

            findViewById(R.id.wpe_panel_insert_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (views.selectedPeriod == null) {
                        return;
                    }
                    // The button rebuilds the rows itself after inserting.
                    views.selectedPeriod.insertMidwayBoundary();
                }
            });

            findViewById(R.id.wpe_panel_delete_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (views.selectedPeriod == null) {
                        return;
                    }
                    views.selectedPeriod.deleteBoundary();
                }
            });

            findViewById(R.id.wpe_panel_reload_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Creates a fresh editor from the source file, then rebuilds because the row
                    // counts may differ from the edited state.
                    reloadFromOriginal();
                    rebuildView();
                }
            });

            findViewById(R.id.wpe_panel_lhs_down_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the whole workout's start one minute earlier; the next button moves it
                    // one minute later, and the two rhs buttons do the same for the workout's end.
                    int absTime = (int) periodEditor.getWorkoutStartAbsTimeSec();
                    periodEditor.shiftWorkoutLhsBoundary(absTime - 60);
                    rebuildView();
                }
            });

            findViewById(R.id.wpe_panel_lhs_up_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int absTime = (int) periodEditor.getWorkoutStartAbsTimeSec();
                    periodEditor.shiftWorkoutLhsBoundary(absTime + 60);
                    rebuildView();
                }
            });

            findViewById(R.id.wpe_panel_rhs_down_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int absTime = (int) periodEditor.getWorkoutEndAbsTimeSec();
                    periodEditor.shiftWorkoutRhsBoundary(absTime - 60);
                    rebuildView();
                }
            });

            findViewById(R.id.wpe_panel_rhs_up_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int absTime = (int) periodEditor.getWorkoutEndAbsTimeSec();
                    periodEditor.shiftWorkoutRhsBoundary(absTime + 60);
                    rebuildView();
                }
            });

            typeButton = findViewById(R.id.wpe_panel_type_button);
            typeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position of each option is the idx passed to onOptionSelected below.
                    final DialogHelper.Option[] buttons = new DialogHelper.Option[]{

                            new DialogHelper.Option(0, "OPEN WATER SWIMMING"),
                            new DialogHelper.Option(0, "BIKING"),
                            new DialogHelper.Option(0, "RUNNING"),
                            new DialogHelper.Option(0, "TRANSITION"),
                    };

                    DialogHelper.showOptions(UICruxWorkoutPeriodEditorTestActivity.this, 0, "Set workout type", buttons, new DialogHelper.OptionListener() {
                        @Override
                        public void onOptionSelected(int idx) {
                            // The type button is enabled only while a session is selected, so the
                            // period's index here is a session index; any idx outside 0 to 3
                            // changes nothing.
                            switch (idx) {
                                case 0:
                                    // open water swimming
                                    views.selectedPeriod.setWorkoutType(26);
                                    break;
                                case 1:
                                    // biking
                                    views.selectedPeriod.setWorkoutType(0);
                                    break;
                                case 2:
                                    // running
                                    views.selectedPeriod.setWorkoutType(1);
                                    break;
                                case 3:
                                    // transition
                                    views.selectedPeriod.setWorkoutType(63);
                                    break;
                            }
                        }
                    });
                }
            });

            infoText = findViewById(R.id.wpe_panel_info_text);
            dragSwitch = findViewById(R.id.wpe_panel_drag_switch);
        }
    }

    // =============================================================================================

    private class PeriodButton extends AppCompatImageButton {

        /**
         * Period type 0 to 4 as named in rebuildView, and together with index it identifies one
         * period in the editor.
         */
        final int periodType;

        /**
         * Position within the period type, matching the button's place in its row.
         */
        final int index;

        /**
         * For lengths and intervals this comes from the editor; the workout, sessions and laps are
         * always active.
         */
        boolean active;

        /**
         * Copy of the editor's start time, set by refresh; a new button holds 0 until then.
         */
        int startAbsTimeSec;

        int durationSec;

        /**
         * Set only for workout and session buttons, the only ones whose workout type describe
         * prints.
         */
        int workoutType;

        PeriodButton(int periodType, int index) {
            super(UICruxWorkoutPeriodEditorTestActivity.this);

            this.periodType = periodType;
            this.index = index;

            // Width 0 with weight 1, so the buttons share the row evenly until refresh sets
            // weights from durations.
            setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

            setBackgroundResource(R.drawable.btn_holo_light);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    views.selectedPeriod = (PeriodButton) v;
                    // true moves the seek bars to the newly selected period.
                    refreshControls(true);
                }
            });

            setColorFilter(ContextCompat.getColor(UICruxWorkoutPeriodEditorTestActivity.this, R.color.period_icon_tint), PorterDuff.Mode.SRC_IN);
        }

        /**
         * Offset of this period's start from the workout start, the seek bar's scale; e.g. 1300 -
         * 1000 = 300.
         */
        int getStartOffsetSec() {
            return (int) (startAbsTimeSec - (workoutStartSec));
        }

        int getEndOffsetSec() {
            return (int) (getStartOffsetSec() + durationSec);
        }

        void refresh() {
            // Re-reads this period's start and duration from the editor, then sets icon, active
            // state, width weight and background.
            startAbsTimeSec = (int) periodEditor.getPeriodStartAbsTimeSec(periodType, index);
            durationSec = (int) periodEditor.getPeriodDurationSec(periodType, index);

            switch (periodType) {
                case 0: // workout
                    setImageResource(CruxWorkoutTypeUtils.getIconId(workoutType = periodEditor.getWorkoutWorkoutType()));
                    active = true;
                    break;

                case 1: // session
                    setImageResource(CruxWorkoutTypeUtils.getIconId(workoutType = periodEditor.getSessionWorkoutType(index)));
                    active = true;
                    break;

                case 2: // lap
                    active = true;
                    break;

                case 3: // length
                    active = periodEditor.isLengthActive(index);
                    break;

                case 4: // interval
                    active = periodEditor.isIntervalActive(index);
                    break;
            }

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
            if (workoutDurationSec > 0) {
                // A 600 s lap in a 3600 s workout gets weight 16.67 and the workout button gets
                // 100, so widths follow durations; with a zero workout duration the previous
                // weight is kept, avoiding a division by zero.
                lp.weight = (durationSec * 100.0f) / workoutDurationSec;
            }
            // Set again so the parent lays out the button with its new weight.
            setLayoutParams(lp);

            // Selection wins over the active state when choosing the background.
            if (this.equals(views.selectedPeriod)) {
                setBackgroundResource(R.drawable.btn_holo_light_selected);
            } else if (active) {
                setBackgroundResource(R.drawable.btn_holo_light);
            } else {
                setBackgroundResource(R.drawable.btn_holo_light_inactive);
            }
        }

        void shiftLhs(final int uncheckedAbsTimeSec) {
            // Aligned to the period's current start, so the new start lies a whole multiple of 10
            // s from the old one.
            final int alignedStartAbsSec = alignTime(startAbsTimeSec, uncheckedAbsTimeSec);
            Logger.logValues(LOG_TAG, "shiftLhsBoundary", alignedStartAbsSec);
            periodEditor.shiftLhsBoundary(periodType, index, alignedStartAbsSec);
        }

        void shiftRhs(final int uncheckedAbsTimeSec) {
            // The end is also aligned against the start, so the resulting duration is a multiple
            // of 10 s.
            final int alignedEndAbsSec = alignTime(startAbsTimeSec, uncheckedAbsTimeSec);
            Logger.logValues(LOG_TAG, "shiftRhsBoundary", alignedEndAbsSec);
            periodEditor.shiftRhsBoundary(periodType, index, alignedEndAbsSec);
        }

        void insertMidwayBoundary() {
            Logger.log(LOG_TAG, "insertBoundaryAtMidway");
            // E.g. start 1000 and duration 125 give 1062, aligned to 1060; the boundary is
            // inserted among periods of this type.
            int midTimeSec = startAbsTimeSec + durationSec / 2;
            periodEditor.insertBoundaryAt(periodType, alignTime(startAbsTimeSec, midTimeSec));
            rebuildView();
        }

        void deleteBoundary() {
            Logger.log(LOG_TAG, "deleteRhsBoundary");
            // Removes the boundary at this period's end, then rebuilds because counts and times
            // may change.
            periodEditor.deleteRhsBoundary(periodType, index);
            rebuildView();
        }

        void setWorkoutType(int workoutType) {
            periodEditor.setSessionWorkoutType(index, workoutType);
            // false leaves the seek bars untouched, since no boundary moved.
            refreshControls(false);
        }

        @o0_2
        String describe() {
            // Multi-line text: type name and index, then the workout type for the workout and
            // sessions or the active state for lengths and intervals, then the start time and the
            // duration, the latter also in raw seconds.
            String summary = CruxWorkoutPeriodEditorPeriodType.toString(periodType) + " " + index + "\n";

            if (periodType == 0 || periodType == 1) {
                summary += CruxWorkoutType_.CruxWorkoutType.toString(workoutType) + "\n";

            } else if (periodType == 3) {
                summary += (active ? "ACTIVE\n" : "IDLE\n");

            } else if (periodType == 4) {
                summary += (active ? "ACTIVE\n" : "PAUSED\n");
            }

            summary += "Start: " + DateTime.fromSec(startAbsTimeSec) + "\n";
            summary += "Duration: " + Duration.fromSec(durationSec) + " or " + durationSec + "s";
            return summary;
        }
    }

    // =============================================================================================

    protected void showToast(@o0_2 Object msg) {
        // Formats msg through LogText and shows it with Toast.LENGTH_LONG.
        Toast.makeText(this, LogText.ofObject(this, msg), Toast.LENGTH_LONG).show();
    }

}
