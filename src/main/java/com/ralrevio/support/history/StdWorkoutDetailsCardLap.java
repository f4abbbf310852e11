/*
 * Shows one workout's laps as a history card with a lap graph, previous and next arrows, six stat
 * tabs and five title/value slots. bindView must run first, because it sets viewFinder, reloads
 * the laps, tags each tab with its data type and wires every listener. After that, lapIndex and
 * dataType are the state that all listeners share: the arrows and the graph change lapIndex, the
 * tabs change dataType, and each then calls refreshView. refreshView decides which tabs to show
 * from the whole workout, then fills the slots from the selected lap according to the selected
 * tab.
 */
package com.ralrevio.support.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.ralrevio.common.log.TaggedLogger;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.Managers;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutFormatter;
import com.ralrevio.support.view.StdListViewTitle;
import com.ralrevio.support.view.StdTabViewItem;
import com.ralrevio.support.view.ViewFinder;

public class StdWorkoutDetailsCardLap extends StdWorkoutDetailsCard {

    private final static TaggedLogger LOG = new TaggedLogger("StdWorkoutDetailsCardLap");

    /**
     * One value per tab; each tab view carries its value as a tag, and the selected value chooses
     * what fills slots 2 to 4.
     */
    public enum StdWorkoutDetailsCardLapDataType {
        TIME, DISTANCE, SPEED, CADENCE, HR, POWER
    }

    /**
     * Cleared and refilled from loadLaps on each bindView and given to the lap graph; lapIndex
     * indexes into it.
     */
    @NonNull
    private final Array<StdWorkout> laps = new Array<>();

    /**
     * Null until bindView runs; refreshView and updateLapGraph assert it is set, so neither may be
     * reached before binding.
     */
    @Nullable
    private ViewFinder viewFinder;

    public StdWorkoutDetailsCardLap(@NonNull StdWorkoutDetailsCard.Listener listener, @NonNull StdWorkoutDetailsCardType cardType) {
        super(listener, cardType);
    }

    @Override
    public void bindView(@NonNull View view) {
        viewFinder = new ViewFinder(view);

        final StdWorkoutDetailsCardType cardType = getCardType();

        final StdListViewTitle title = (StdListViewTitle) view.findViewById(R.id.swdcl_title);
        assert title != null;
        title.setCardType(cardType);

        // Clearing first keeps a second bind from appending another copy of the laps.
        laps.clear();
        laps.addAll(loadLaps());

        viewFinder.setOnClickListener(R.id.swdcl_nextLap, nextLapListener);
        viewFinder.setOnClickListener(R.id.swdcl_prevLap, previousLapListener);

        // Tagging each tab with its data type lets the single tabClickListener work out which tab
        // was tapped.
        tabs[0] = viewFinder.findView(R.id.swdcl_tabs_time);
        tabs[0].setTag(StdWorkoutDetailsCardLapDataType.TIME);
        tabs[0].setOnClickListener(tabClickListener);

        tabs[1] = viewFinder.findView(R.id.swdcl_tabs_distance);
        tabs[1].setTag(StdWorkoutDetailsCardLapDataType.DISTANCE);
        tabs[1].setOnClickListener(tabClickListener);

        tabs[2] = viewFinder.findView(R.id.swdcl_tabs_speed);
        tabs[2].setTag(StdWorkoutDetailsCardLapDataType.SPEED);
        tabs[2].setOnClickListener(tabClickListener);

        tabs[3] = viewFinder.findView(R.id.swdcl_tabs_cadence);
        tabs[3].setTag(StdWorkoutDetailsCardLapDataType.CADENCE);
        tabs[3].setOnClickListener(tabClickListener);

        tabs[4] = viewFinder.findView(R.id.swdcl_tabs_hr);
        tabs[4].setTag(StdWorkoutDetailsCardLapDataType.HR);
        tabs[4].setOnClickListener(tabClickListener);

        tabs[5] = viewFinder.findView(R.id.swdcl_tabs_power);
        tabs[5].setTag(StdWorkoutDetailsCardLapDataType.POWER);
        tabs[5].setOnClickListener(tabClickListener);

        // The graph reports taps through lapSelectionListener, so the arrows are not the only way
        // lapIndex changes.
        final StdWorkoutDetailsCardLapGraphView lapGraphView = viewFinder.findView(R.id.swdcl_lapgraph);
        lapGraphView.setOnLapSelectionListener(lapSelectionListener);
        lapGraphView.setLaps(laps);

        refreshView();
    }

    @NonNull
    private final StdWorkoutDetailsCardLapGraphView.OnLapSelectionListener lapSelectionListener = new StdWorkoutDetailsCardLapGraphView.OnLapSelectionListener() {

        @Override
        public void onLapSelected(int lapIndex) {
            // Unlike the arrow handlers, this path does not call updateLapGraph; the graph still
            // gets the index through setSelectedLap in refreshView.
            StdWorkoutDetailsCardLap.this.lapIndex = lapIndex;
            refreshView();
        }
    };

    /**
     * Zero-based index of the lap on show; it must stay within 0 to laps.size() - 1 because
     * refreshView calls laps.get(lapIndex).
     */
    private int lapIndex = 0;

    @NonNull
    private final View.OnClickListener nextLapListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onNextLapClick();
        }
    };

    /**
     * The graph is moved only when there are more than five laps; with five or fewer,
     * setSelectedLap alone marks the lap. A null context skips the move.
     */
    private void updateLapGraph(int lapIndex) {
        if (laps.size() > 5) {
            assert viewFinder != null;
            StdWorkoutDetailsCardLapGraphView lapGraphView = viewFinder.findView(R.id.swdcl_lapgraph);
            final Context context = getContext();
            if (context != null) {
                lapGraphView.setLapIndex(context, lapIndex);
            }
        }
    }

    private void onNextLapClick() {
        // Only logs; with no laps maxLapIndex becomes -1, so lapIndex 0 is already >= -1 and
        // nothing advances.
        if (laps.isEmpty()) {
            LOG.w("onNextLapClick no laps");
        }
        final int maxLapIndex = laps.size() - 1;
        // Example: 4 laps give maxLapIndex 3; at lapIndex 2 a tap moves to 3, and at 3 it only
        // logs, since refreshView has already hidden the next arrow there.
        if (lapIndex >= maxLapIndex) {
            LOG.w("onNextLapClick unexpected");
        } else {
            lapIndex++;
            updateLapGraph(lapIndex);
            refreshView();
        }
    }

    @NonNull
    private final View.OnClickListener previousLapListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onPreviousLapClick();
        }
    };

    private void onPreviousLapClick() {
        if (laps.isEmpty()) {
            LOG.w("onPreviousLapClick no laps");
        }
        // refreshView hides the previous arrow at lap 0, so a tap arriving here at 0 only logs and
        // changes nothing.
        if (lapIndex == 0) {
            LOG.w("onPreviousLapClick unexpected");
        } else {
            lapIndex--;
            updateLapGraph(lapIndex);
            refreshView();
        }
    }

    /**
     * Selected tab, TIME until a tab is tapped; it drives both the highlight and the content of
     * slots 2 to 4.
     */
    @NonNull
    private StdWorkoutDetailsCardLapDataType dataType = StdWorkoutDetailsCardLapDataType.TIME;

    /**
     * Six slots filled by bindView in enum order; refreshView reads every slot's tag, so all six
     * must be set before it runs.
     */
    @NonNull
    private StdTabViewItem[] tabs = new StdTabViewItem[6];

    @NonNull
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(@NonNull View view) {
            // The tag is the data type set in bindView, so the cast matches.
            final Object object = view.getTag();
            assert (object != null);
            dataType = (StdWorkoutDetailsCardLapDataType) object;
            refreshView();
        }
    };

    @SuppressLint("DefaultLocale")
    private void refreshView() {
        // Copied to a local so the asserted value is the one used for the rest of the refresh.
        final ViewFinder viewFinder = this.viewFinder;
        assert viewFinder != null;

        final StdWorkout workout = getWorkout();
        // Without a workout nothing changes, not even the tab highlights.
        if (workout == null) {
            LOG.w("refreshView no workout");
            return;
        }

        // Setup the tabs
        for (StdTabViewItem tab : tabs) {
            final Object object = tab.getTag();
            assert (object != null);

            final StdWorkoutDetailsCardLapDataType tabDataType = (StdWorkoutDetailsCardLapDataType) object;
            tab.setHighlighted(tabDataType.equals(dataType));
        }

        // Tab availability comes from the whole workout's LAST value, not from the lap; -1 is the
        // default and means the workout has no such data. Speed shares the distance test.
        boolean hasDistance = workout.getValue(CruxDataType.DISTANCE, CruxAvgType.LAST, -1) != -1;
        boolean hasCadence = workout.getValue(CruxDataType.CADENCE, CruxAvgType.LAST, -1) != -1;
        boolean hasHeartRate = workout.getValue(CruxDataType.HEARTRATE, CruxAvgType.LAST, -1) != -1;
        boolean hasPower = workout.getValue(CruxDataType.POWER, CruxAvgType.LAST, -1) != -1;
        // TIME has no test of its own, so its tab keeps its layout visibility.
        if (hasDistance) {
            viewFinder.setVisible(R.id.swdcl_tabs_distance, R.id.swdcl_tabs_speed);
        } else {
            viewFinder.setGone(R.id.swdcl_tabs_distance, R.id.swdcl_tabs_speed);
        }
        if (hasCadence) {
            viewFinder.setVisible(R.id.swdcl_tabs_cadence);
        } else {
            viewFinder.setGone(R.id.swdcl_tabs_cadence);
        }
        if (hasHeartRate) {
            viewFinder.setVisible(R.id.swdcl_tabs_hr);
        } else {
            viewFinder.setGone(R.id.swdcl_tabs_hr);
        }
        if (hasPower) {
            viewFinder.setVisible(R.id.swdcl_tabs_power);
        } else {
            viewFinder.setGone(R.id.swdcl_tabs_power);
        }

        // When no data beyond time exists, the whole tab strip is hidden, since only the TIME tab
        // could remain.
        if (!hasDistance && !hasCadence && !hasHeartRate && !hasPower) {
            viewFinder.setGone(R.id.swdcl_tabs);
        } else {
            viewFinder.setVisible(R.id.swdcl_tabs);
        }

        // lapIndex must be in range for this get; a null lap stops the refresh after the tabs are
        // set but before any text or arrows change.
        final StdWorkout lap = laps.get(lapIndex);
        if (lap == null) {
            LOG.w("refreshView current lap is null");
            return;
        }

        StdWorkoutDetailsCardLapGraphView lapGraphView = viewFinder.findView(R.id.swdcl_lapgraph);
        // The graph is told both the lap and the tab, so its selection follows either change.
        lapGraphView.setSelectedLap(lapIndex, dataType);

        final StdWorkoutFormatter formatter = Managers.getManager(StdWorkoutFormatter.class);

        final TextView dataTitle0 = viewFinder.findView(R.id.swdcl_data_item0_title);
        final TextView dataTitle1 = viewFinder.findView(R.id.swdcl_data_item1_title);
        final TextView dataTitle2 = viewFinder.findView(R.id.swdcl_data_item2_title);
        final TextView dataTitle3 = viewFinder.findView(R.id.swdcl_data_item3_title);
        final TextView dataTitle4 = viewFinder.findView(R.id.swdcl_data_item4_title);

        final TextView dataValue0 = viewFinder.findView(R.id.swdcl_data_item0_value);
        final TextView dataValue1 = viewFinder.findView(R.id.swdcl_data_item1_value);
        final TextView dataValue2 = viewFinder.findView(R.id.swdcl_data_item2_value);
        final TextView dataValue3 = viewFinder.findView(R.id.swdcl_data_item3_value);
        final TextView dataValue4 = viewFinder.findView(R.id.swdcl_data_item4_value);

        // Falls back to the literal "Lap" when there is no context or resources.
        String lap_str = "Lap";
        Context context = getContext();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                lap_str = resources.getString(R.string.history_lap_lap);
            }
        }

        // Shown one-based: lapIndex 2 displays as "Lap 3".
        final String lap_num = lap_str + " " + (lapIndex + 1);
        // Every value is computed up front whatever the tab, with 0 as the default; durations are
        // cast to long before formatting, which drops any fraction.
        final String time_length = formatter.formatDuration((long) lap.getValue(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, 0));
        final String time_paused = formatter.formatDuration((long) lap.getValue(CruxDataType.DURATION_PAUSED, CruxAvgType.ACCUM, 0));
        final String lap_distance = formatter.format(CruxDataType.DISTANCE, lap.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0), null, "[v]");
        final String ascent = formatter.format(CruxDataType.ASCENT, lap.getValue(CruxDataType.ASCENT, CruxAvgType.ACCUM, 0), null, "[v]");
        // Heart rate is scaled by 60 for display: a stored 2.5 shows as "150". A result of zero or
        // less shows "NA".
        final double lap_avg_hr_value = lap.getValue(CruxDataType.HEARTRATE, CruxAvgType.AVG, 0) * 60;
        final String lap_avg_hr = lap_avg_hr_value <= 0 ? "NA" : String.format("%.0f", lap_avg_hr_value);
        // Averages come from an accumulated total over time: distance gives speed here,
        // revolutions give cadence and work gives power, each formatted with the rate's data type.
        final String avg_speed = formatter.format(CruxDataType.SPEED, lap.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME, 0), null, "[v]");
        final String max_speed = formatter.format(CruxDataType.SPEED, lap.getValue(CruxDataType.SPEED, CruxAvgType.MAX, 0), null, "[v]");
        final double lap_max_hr_value = lap.getValue(CruxDataType.HEARTRATE, CruxAvgType.MAX, 0) * 60;
        final String lap_max_hr = lap_max_hr_value <= 0 ? "NA" : String.format("%.0f", lap_max_hr_value);
        final double calories_value = lap.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM, 0);
        // Zero or less shows "NA"; 312.4 shows as "312 CAL".
        final String calories = calories_value <= 0 ? "NA" : String.format("%.0f CAL", calories_value);
        final String avg_cadence = formatter.format(CruxDataType.CADENCE, lap.getValue(CruxDataType.REVS, CruxAvgType.ACCUM_OVER_TIME, 0), null, "[v]");
        final String max_cadence = formatter.format(CruxDataType.CADENCE, lap.getValue(CruxDataType.CADENCE, CruxAvgType.MAX, 0), null, "[v]");
        final String avg_power = formatter.format(CruxDataType.POWER, lap.getValue(CruxDataType.WORK, CruxAvgType.ACCUM_OVER_TIME, 0), null, "[v]");
        final String max_power = formatter.format(CruxDataType.POWER, lap.getValue(CruxDataType.POWER, CruxAvgType.MAX, 0), null, "[v]");
        // Normalized power uses the lap's LAST value rather than an accumulation.
        final String power_NP = formatter.format(CruxDataType.POWER_BIKE_NP, lap.getValue(CruxDataType.POWER_BIKE_NP, CruxAvgType.LAST, 0), null, "[v]");

        // Slots 0 and 1 are the same on every tab: lap number with active time, then distance.
        dataTitle0.setText(lap_num); // Lap x
        dataValue0.setText(time_length);

        dataTitle1.setText(R.string.history_lap_distance);
        dataValue1.setText(lap_distance);

        // Slots 2 and 3 are made invisible rather than gone, so the slot grid keeps its layout;
        // slot 4 is filled on every tab but its visibility is never changed here.
        switch (dataType) {

        case TIME:
            viewFinder.setVisible(R.id.swdcl_data_item2);
            // TIME fills slot 2 with paused time and leaves slot 3 empty.
            viewFinder.setInvisible(R.id.swdcl_data_item3);

            dataTitle2.setText(R.string.history_lap_paused);
            dataValue2.setText(time_paused);

            dataTitle4.setText(R.string.history_lap_ascent);
            dataValue4.setText(ascent);
            break;

        case DISTANCE:

            // Distance is already shown in slot 1, so this tab adds no average or max and blanks
            // slots 2 and 3.
            viewFinder.setInvisible(R.id.swdcl_data_item2);
            viewFinder.setInvisible(R.id.swdcl_data_item3);

            dataTitle4.setText(R.string.history_lap_ascent);
            dataValue4.setText(ascent);
            break;

        case SPEED:
            viewFinder.setVisible(R.id.swdcl_data_item2);
            viewFinder.setVisible(R.id.swdcl_data_item3);

            dataTitle2.setText(R.string.history_lap_average);
            dataValue2.setText(avg_speed);

            dataTitle3.setText(R.string.history_lap_max);
            dataValue3.setText(max_speed);

            dataTitle4.setText(R.string.history_lap_ascent);
            dataValue4.setText(ascent);
            break;

        case CADENCE:
            viewFinder.setVisible(R.id.swdcl_data_item2);
            viewFinder.setVisible(R.id.swdcl_data_item3);

            dataTitle2.setText(R.string.history_lap_average);
            dataValue2.setText(avg_cadence);

            dataTitle3.setText(R.string.history_lap_max);
            dataValue3.setText(max_cadence);

            dataTitle4.setText(R.string.history_lap_ascent);
            dataValue4.setText(ascent);
            break;

        case HR:
            viewFinder.setVisible(R.id.swdcl_data_item2);
            viewFinder.setVisible(R.id.swdcl_data_item3);

            dataTitle2.setText(R.string.history_lap_average);
            dataValue2.setText(lap_avg_hr);

            dataTitle3.setText(R.string.history_lap_max);
            dataValue3.setText(lap_max_hr);

            // HR puts calories in slot 4, where the time, distance, speed and cadence tabs show
            // ascent.
            dataTitle4.setText(R.string.history_lap_calories);
            dataValue4.setText(calories);
            break;

        case POWER:
            viewFinder.setVisible(R.id.swdcl_data_item2);
            viewFinder.setVisible(R.id.swdcl_data_item3);

            dataTitle2.setText(R.string.history_lap_average);
            dataValue2.setText(avg_power);

            dataTitle3.setText(R.string.history_lap_max);
            dataValue3.setText(max_power);

            // POWER puts normalized power in slot 4.
            dataTitle4.setText(R.string.history_lap_normalized);
            dataValue4.setText(power_NP);
            break;
        }

        // With a single lap, lapIndex 0 is both the first and the last index, so both arrows are
        // hidden.
        if (lapIndex == 0) {
            viewFinder.setInvisible(R.id.swdcl_prevLap);
        } else {
            viewFinder.setVisible(R.id.swdcl_prevLap);
        }

        // Hiding next at the last index is what keeps onNextLapClick from normally being reached
        // there.
        if (lapIndex == (laps.size() - 1)) {
            viewFinder.setInvisible(R.id.swdcl_nextLap);
        } else {
            viewFinder.setVisible(R.id.swdcl_nextLap);
        }
    }

}
