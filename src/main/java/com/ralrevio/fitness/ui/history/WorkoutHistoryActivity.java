/*
 * Shows stored workouts in an expandable list, lets the user select several rows in an action
 * mode, offers a sync action, and builds a one-line summary for each workout. onCreate wires the
 * list, adapter and listeners, loads workouts from Workout.getAll and registers a sensor listener
 * that onDestroy unregisters. onResume reloads, so the list follows the store whenever the
 * activity comes back. Selection state lives on WorkoutRow objects held in the adapter's groups,
 * and each visible row view carries its WorkoutRow as its tag. Because of that, the selection
 * helpers walk both the on-screen children and the adapter's full row set.
 */
package com.ralrevio.fitness.ui.history;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.ralrevio.common.datatypes.DistanceMetric;
import com.ralrevio.common.datatypes.PaceMetric;
import com.ralrevio.common.display.ScreenUtils;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.ItemList;
import com.ralrevio.connector.capabilities.CapabilityType;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.data.model.Device;
import com.ralrevio.fitness.data.model.DistanceUnits;
import com.ralrevio.fitness.data.model.HrCalibrationSession;
import com.ralrevio.fitness.data.model.Workout;
import com.ralrevio.fitness.manager.DatabaseManager;
import com.ralrevio.fitness.metrics.types.MetricAggregation;
import com.ralrevio.fitness.sensor.management.SensorListener;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.fitness.ui.Dialogs;

import java.text.DecimalFormat;
import java.util.List;

public class WorkoutHistoryActivity extends BaseActivity {

    /**
     * Pace patterns for buildWorkoutSummary: this one fills the first two pattern arguments of
     * format, and MIN_SEC_FORMAT fills the last two.
     */
    private static final String HOUR_MIN_FORMAT = "[h]:[mm]";

    private static final String MIN_SEC_FORMAT = "[m]:[ss]";

    final static Logger LOG = new Logger("WorkoutHistoryActivity");

    /**
     * Used for speeds, e.g. 12.34 becomes "12.3".
     */
    private final static DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("0.0");

    /**
     * Used for distances, e.g. 5.0 becomes "5.00".
     */
    private final static DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("0.00");

    /**
     * Package-visible so the selection helpers and the listeners can read its groups through
     * adapter.rows.
     */
    WorkoutHistoryAdapter adapter;

    /**
     * Created with this activity as its target; registered at the end of onCreate and unregistered
     * in onDestroy.
     */
    private final SensorListener sensorListener = new SensorCallback(this);

    ExpandableListView listView;

    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.d("onCreate");

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.workout_history_activity);

        // Checked after setContentView but before any view lookup, so finishing here returns
        // before listView, adapter and the sensor registration are set up.
        if (!DatabaseManager.isInitialized()) {
            LOG.e("onCreate DatabaseManager not initialized");
            finish();
            return;
        }

        listView = (ExpandableListView) findViewById(R.id.wha_listview);
        emptyView = findViewById(R.id.wha_empty);

        // The metric flag is read once from HrCalibrationSession and passed to the adapter's
        // constructor.
        adapter = new WorkoutHistoryAdapter(this, this, new HrCalibrationSession(this).isMetric());
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ChildClickListener(this));
        // MULTIPLE_MODAL lets a long press start an action mode in which rows are toggled;
        // MultiChoiceListener receives those callbacks.
        listView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE_MODAL);

        // Action mode for selecting multiple rows
        listView.setMultiChoiceModeListener(new MultiChoiceListener(this));

        // Fills the list right away; onResume calls refreshWorkouts again after onCreate.
        refreshWorkouts();

        sensorListener.register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.workout_history_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
        case R.id.wha_sync:

            // Only devices that report the ActivityDownload capability count as sync sources.
            List<Device> devices = Device.getDevicesWithCapabilities(this,
                    new CapabilityType[] { CapabilityType.ActivityDownload });
            LOG.d("onPrepareOptionsMenu", devices.size(), "devices with ActivityDownload");
            // With no such device an explanatory dialog is shown instead of the sync dialog.
            if (devices.isEmpty()) {
                Dialogs.showNoSyncDevicesDialog((Context) this);
            } else {
                Dialogs.showSyncDialog(this, new DeleteAction(this));
            }
            break;

        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            break;
        default:
            // Items not handled here fall through to BaseActivity, and its result is returned.
            handled = super.onOptionsItemSelected(menuItem);
            break;
        }
        return handled;
    }

    // /////////////////////////////////////////////////////////////////////
    // Activity overrides
    // /////////////////////////////////////////////////////////////////////

    @Override
    protected Logger getLogger() {
        return LOG;
    }
    
    @Override
    protected void onDestroy() {
        LOG.d("onDestroy");

        super.onDestroy();

        // Pairs with the register call at the end of onCreate.
        sensorListener.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads all workouts each time the activity returns to the foreground.
        refreshWorkouts();
    }

    // /////////////////////////////////////////////////////////////////////
    // WorkoutHistoryActivity methods
    // /////////////////////////////////////////////////////////////////////

    final void clearSelection() {

        // Turn off all selection icons of the visible rows
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            WorkoutRow row = (WorkoutRow) child.getTag();
            // Only visible rows that are selected get the icon animation; row views without a
            // WorkoutRow tag are skipped.
            if (row != null && row.selected) {
                row.selected = false;
                ImageView icon = (ImageView) child.findViewById(R.id.whi_icon);
                animateIconScale(icon, row.getIconId());
            }
        }

        // Second pass clears every row in the adapter, including rows scrolled off screen that
        // have no view.
        for (WorkoutGroup group : adapter.rows) {
            for (WorkoutRow row : group.rows) {
                row.selected = false;
            }
        }
    }

    /**
     * Marks each selected row's selectionState, then slides each visible selected view off screen,
     * one 200 ms animation after another. Rows off screen get no animation, so three visible
     * selected rows take about 600 ms in total. SelectionAnimationListener receives the set's
     * events.
     */
    final void animateSelectedOut() {

        for (WorkoutRow row : getSelectedItems()) {
            row.selectionState.setSelected(true);
        }

        ItemList<ObjectAnimator> anims = new ItemList<ObjectAnimator>();
        float screenWidth = ScreenUtils.getScreenWidth(this);
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            WorkoutRow row = (WorkoutRow) child.getTag();
            if (row != null && row.selected) {
                // translationX runs from 0 to the full screen width, so the row ends past the
                // right edge.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(child, "translationX",
                        0, screenWidth);
                objectAnimator.setInterpolator(new AccelerateInterpolator());
                objectAnimator.setDuration(200);
                anims.add(objectAnimator);
            }
        }

        // Create animatorset and set on all
        AnimatorSet set = new AnimatorSet();
        set.addListener(new SelectionAnimationListener(this));
        // playSequentially takes an array, so the list is copied into one of matching size.
        ObjectAnimator[] theAnims = new ObjectAnimator[anims.size()];
        anims.toArray(theAnims);
        set.playSequentially(theAnims);
        set.start();

    }

    /**
     * Packs the group/child pair and converts it to a flat position, which depends on which groups
     * are currently expanded.
     */
    final int getFlatPositionForChild(int groupPosition, int childPosition) {
        long packedPos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        return listView.getFlatListPosition(packedPos);
    }

    /**
     * Inverse of getFlatPositionForChild; for a flat position on a group header, the unpacked
     * child index is -1.
     */
    private GroupChildPosition getGroupChildPosition(int flatListPosition) {
        long packedPosition = listView.getExpandableListPosition(flatListPosition);

        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
        int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
        return new GroupChildPosition(groupPosition, childPosition);
    }

    final ItemList<WorkoutRow> getSelectedItems() {

        ItemList<WorkoutRow> result = new ItemList<WorkoutRow>();
        // Before the adapter exists, for example when onCreate finished early, the result is an
        // empty list.
        if (adapter != null) {
            for (WorkoutGroup group : adapter.rows) {
                for (WorkoutRow row : group.rows) {
                    if (row.selected) {
                        result.add(row);
                    }
                }
            }

        }
        return result;
    }

    /**
     * Relies on emptyView and adapter set in onCreate; the list is passed to the adapter even when
     * empty.
     */
    final void refreshWorkouts() {
        LOG.d("refreshWorkouts");

        List<Workout> workouts = Workout.getAll();
        if (workouts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setWorkouts(workouts);
    }

    // //////////////////
    // Statics
    // //////////////////

    public static void launch(Activity activity) {
        // Starts the history with no extras.
        Intent intent = new Intent(activity, WorkoutHistoryActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Shrinks the icon's scaleX from 1 to 0 over 100 ms. A fresh Object is set as the icon's tag
     * before the animation starts, and IconAnimationListener gets the icon and the row's icon id.
     */
    private static void animateIconScale(ImageView icon, int iconResId) {

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(icon, "scaleX", 1, 0);
        scaleX.setDuration(100);
        scaleX.addListener(new IconAnimationListener(icon, iconResId));
        icon.setTag(new Object());
        scaleX.start();

    }

    /**
     * Joins the title, the duration, heart rate with calories, and pace or speed with distance,
     * each part ending in ", ". isMetric picks km or miles, while the workout's DistanceUnits
     * setting picks pace or speed.
     */
    private static CharSequence buildWorkoutSummary(Workout workout, boolean isMetric) {

        DistanceUnits units = workout.getSettings().getDistanceUnits();

        StringBuilder sb = new StringBuilder();

        sb.append(workout.getTitle()).append(", ");

        String duration = workout.getDuration().format("[D]d [hh]h [mm]m", "[h]h [mm]m", "[m]m [ss]s", "[s]s");

        sb.append(duration).append(", ");

        // Both values must be positive: with heart rate but no calories, neither is shown. The int
        // casts truncate, so 142.8 prints as 142bpm.
        if (workout.getAvgHeartRate() > 0 && workout.getCalories() > 0) {
            sb.append((int) workout.getAvgHeartRate()).append("bpm, ").append((int) workout.getCalories())
                    .append("Cal").append(", ");
        }

        DistanceMetric distanceMetric = workout.getDistanceMetric();
        // Distance, pace and speed are added only when the workout has a distance and its metric
        // is valid.
        if (workout.hasDistance() && distanceMetric.isValid()) {

            PaceMetric paceMetric = workout.getPaceMetric(MetricAggregation.AVG);

            // PACE shows time per distance; any other DistanceUnits value shows speed.
            if (units == DistanceUnits.PACE) {
                if (isMetric) {
                    String pace = paceMetric.getPacePerKm().format(HOUR_MIN_FORMAT, HOUR_MIN_FORMAT, MIN_SEC_FORMAT,
                            MIN_SEC_FORMAT);
                    // For example, a 5.0 km run gives "5.00km" after its pace in min/km.
                    String distance = TWO_DECIMAL_FORMAT.format(distanceMetric.getKm());
                    sb.append(pace).append("min/km, ").append(distance).append("km").append(", ");
                } else {
                    String pace = paceMetric.getPacePerMile().format(HOUR_MIN_FORMAT, HOUR_MIN_FORMAT, MIN_SEC_FORMAT,
                            MIN_SEC_FORMAT);
                    String distance = TWO_DECIMAL_FORMAT.format(distanceMetric.getMiles());
                    sb.append(pace).append("min/mi, ").append(distance).append("mi").append(", ");
                }
            } else {
                if (isMetric) {
                    // For example, 12.34 kph gives "12.3kph" before the distance.
                    String speed = ONE_DECIMAL_FORMAT.format(paceMetric.getKph());
                    String distance = TWO_DECIMAL_FORMAT.format(distanceMetric.getKm());
                    sb.append(speed).append("kph, ").append(distance).append("km").append(", ");
                } else {
                    String speed = ONE_DECIMAL_FORMAT.format(paceMetric.getMph());
                    String distance = TWO_DECIMAL_FORMAT.format(distanceMetric.getMiles());
                    sb.append(speed).append("mph, ").append(distance).append("mi").append(", ");
                }
            }
        }

        // No end comma
        String summary = sb.toString().replaceAll(", $", "");

        // The text is parsed as HTML, so tags or entities in the title are rendered instead of
        // shown as text.
        return Html.fromHtml(summary);
    }

}
