/*
 * Shows one workout. onCreate checks the database, builds a WorkoutPeriod from an
 * HrCalibrationSession, hands sample loading to SessionLoader with an OnSessionLoaded callback,
 * and adds action-bar tabs: Workout always, and Map when the workout has location capability. The
 * workout comes from a WorkoutProvider built in the constructor. The options menu offers rename,
 * profile change, delete and a share submenu that onPrepareOptionsMenu rebuilds from the stored
 * export destinations; onResume invalidates the menu so that rebuild happens on every resume.
 * onStart counts qualifying workouts in shared preferences and shows a rating dialog when the
 * count reaches three.
 */
package com.ralrevio.fitness.ui.history;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.cd;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Window;

import com.ralrevio.common.collections.ItemList;
import com.ralrevio.common.log.Logger;
import com.ralrevio.display.TextInputDialog;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.analysis.series.SampleSeries;
import com.ralrevio.fitness.analysis.series.SessionLoader;
import com.ralrevio.fitness.analysis.summary.WorkoutPeriod;
import com.ralrevio.fitness.database.DatabaseManager;
import com.ralrevio.fitness.exports.ExportDestination;
import com.ralrevio.fitness.exports.ExportSiteType;
import com.ralrevio.fitness.model.entity.HrCalibrationSession;
import com.ralrevio.fitness.model.entity.SportProfile;
import com.ralrevio.fitness.model.entity.Workout;
import com.ralrevio.fitness.model.type.Capability;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.fitness.ui.Dialogs;
import com.ralrevio.fitness.ui.settings.dialog.RateDialogFragment;

import java.io.File;
import java.util.List;

/**
 * Shows a single workout in action bar tabs, with a map tab when the workout
 * has location data.
 */
public class WorkoutDetailsActivity extends BaseActivity
{
    /**
     * Intent extra keys written by start(); the redirect flag is read back in promptForRating.
     */
    private final static String EXTRA_WORKOUT_ID_KEY = "com.ralrevio.fitness.extra.EXTRA_WORKOUT_ID";
    private final static String WORKOUT_REDIRECT_KEY = "com.ralrevio.fitness.extra.WORKOUT_REDIRECT";
    /**
     * Preference keys: a flag set once the rating dialog has been shown, and a running count of
     * qualifying workouts.
     */
    private final static String RATE_APP_PROMPTED_KEY = "com.ralrevio.fitness.preference.RATE_APP_PROMPTED";
    private final static String VALID_WORKOUT_COUNT_KEY = "com.ralrevio.fitness.preference.VALID_WORKOUT_COUNT";

    private final static String RATE_DIALOG_TAG = RateDialogFragment.class.getName();
    
    final static Logger LOG = new Logger("WorkoutDetailsActivity");
    
    HrCalibrationSession dataManager;
    /**
     * Built in the constructor before onCreate; every getWorkout call delegates to it.
     */
    private final WorkoutProvider workoutProvider;

    protected SampleSeries samples;
    private WorkoutPeriod workoutSummary;

    public WorkoutDetailsActivity()
    {
        workoutProvider = new WorkoutProvider(this);
    }

    public Workout getWorkout()
    {
        return workoutProvider.getWorkout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LOG.debug("onCreate");

        long t0 = System.currentTimeMillis();

        // requestWindowFeature must run before any content view is set, which is why it comes
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        // Without an initialised database the activity finishes without building any tabs.
        if (DatabaseManager.isInitialized())
        {
            getActionBar().setDisplayHomeAsUpEnabled(true);

            Workout workout = workoutProvider.getWorkout();
            dataManager = new HrCalibrationSession(this);
            
            // The summary is built from the session's segment and pause data and whether the sport
            // is running.
            workoutSummary = new WorkoutPeriod(dataManager.getWorkoutSegment(), dataManager.getWorkoutPause(), workout.getSport().isRunning());
            
            SessionLoader.load(dataManager, workout, 1, new OnSessionLoaded(this));

            final ActionBar actionBar = getActionBar();

            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            ActionBar.Tab tab = actionBar.newTab()
                            .setText("Workout")
                            .setTabListener(new TabListener<WorkoutTabFragment>(this, this, WorkoutTabFragment.class));

            actionBar.addTab(tab);

            // The Map tab is added only when the workout reports location capability.
            if (workout.getCapabilities().contains(Capability.LOCATION))
            {
                actionBar.addTab(actionBar.newTab()
                                .setText("Map")
                                .setTabListener(new TabListener<MapTabFragment>(this, this, MapTabFragment.class)));
            }

            // Selecting the Workout tab explicitly makes it the first tab shown, even when Map is
            // present.
            actionBar.selectTab(tab);

            long t1 = System.currentTimeMillis();

            LOG.debug("onCreate took", t1 - t0, "ms");
        }
        else
        {
            LOG.error("onCreate DatabaseManager not initialized");
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.workout_details_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        AlertDialog.Builder alertDialogBuilder;

        Workout workout = workoutProvider.getWorkout();

        // Home returns immediately; the edit and delete cases break out and fall through to the
        // superclass call.
        switch (item.getItemId())
        {
            case android.R.id.home:
                cd.a(this);
                return true;

            case R.id.wda_edit_name:
                TextInputDialog.show(this, 
                                0,
                                "Change workout name",
                                "Enter name of workout",
                                workout.getName(),
                                "", 
                                new OnNameEdited(this, workout));
                break;

            case R.id.wda_edit_profile:
                final List<SportProfile> profiles = SportProfile.getAll();
                // With no profiles an informational dialog is shown instead of an empty list.
                if (profiles.isEmpty())
                {
                    alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Change workout profile");
                    alertDialogBuilder.setMessage("No workout profiles found");
                    alertDialogBuilder.create().show();
                    break;
                }
                ProfileAdapter adapter = new ProfileAdapter(this, profiles);
                alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Change workout profile");
                alertDialogBuilder.setAdapter(adapter, new OnProfileSelected(this, profiles, workout));
                alertDialogBuilder.create().show();
                break;

            case R.id.wda_edit_delete:
                Dialogs.confirmDelete(this, new OnDeleteConfirmed(this, workout));
                break;
        }
        // Returns the superclass result for every item except home, including items already
        // handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        LOG.debug("onPrepareOptionsMenu");
        Workout workout = workoutProvider.getWorkout();

        // A missing workout closes the activity instead of building a menu.
        if (workout == null)
        {
            finish();
            return true;
        }

        MenuItem shareMenuItem = menu.findItem(R.id.wda_upload);

        if (shareMenuItem == null)
        {
            LOG.error("onPrepareOptionsMenu wda_upload not found");
            // Returning false keeps the menu from being shown when the expected item is absent.
            return false;
        }

        SubMenu shareMenu = shareMenuItem.getSubMenu();

        if (shareMenu == null)
        {
            LOG.error("onPrepareOptionsMenu shareMenu.getSubMenu() not found");
            return false;
        }

        // Clearing first keeps repeated prepare calls from duplicating entries.
        shareMenu.clear();

        List<ExportDestination> exportSites = DatabaseManager.getInstance().getExportDestinations();
        
        ItemList<ExportSiteType> legaciesDeleteTheseOldAlgorithm = new ItemList<>();
        
        for (ExportDestination share : exportSites)
        {
            ExportSiteType type = share.getSiteType();
            // Legacy destinations are marked deleted, saved and collected so that a single dialog
            // can list them after the loop.
            if (type.isLegacy()) 
            {
                LOG.warn("onPrepareOptionsMenu deleting legacy unused share site", type);
                legaciesDeleteTheseOldAlgorithm.add(type);
                share.markDeleted();
                DatabaseManager.getInstance().save(share);
                continue;
            }
            
            // Hidden entries are skipped with continue, so only authorised, non-legacy sites reach
            // the menu.
            if (!share.isAuthorized())
            {
                // Option to share to site hidden if not authorized with site
                LOG.debug("onPrepareOptionsMenu", share, "not authorized");
                continue;
            }
            LOG.debug("onPrepareOptionsMenu", share, "authorized");
            
            // Sites that only accept running workouts are hidden for other workouts
            boolean runningWorkoutRequired = (type == ExportSiteType.NIKEPLUS) || (type == ExportSiteType.MAGELLANACTIVE);
            boolean onTheRun = (workout != null) && workout.getSport().isRunning();

            if (runningWorkoutRequired && !onTheRun)
            {
                LOG.warn("onPrepareOptionsMenu", share, "only supports  running workouts");
                continue;
            }

            MenuItem mi = shareMenu.add(share.getTitle());

            mi.setIcon(share.getIcon());
            mi.setOnMenuItemClickListener(new OnShareSiteSelected(this, share, workout));
            
        }
        
        // The dialog is shown only when this pass removed at least one legacy site.
        if (legaciesDeleteTheseOldAlgorithm.isNotEmpty())
        {
            Dialogs.showLegacySitesRemoved(this, legaciesDeleteTheseOldAlgorithm);
        }

        // Option to share by email
        MenuItem mi = shareMenu.add(R.string.share_site_email);
        mi.setIcon(R.drawable.ic_action_share);
        mi.setOnMenuItemClickListener(new OnEmailShareSelected(this, workout));

        // Option to configure sharing
        mi = shareMenu.add(R.string.action_configure_sharing);
        mi.setIcon(R.drawable.ic_action_settings);
        mi.setOnMenuItemClickListener(new OnConfigureSharingSelected(this));

        // The result decides whether the menu is shown.
        return shareMenu.hasVisibleItems();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Forces onPrepareOptionsMenu to rerun, so the share list is rebuilt from current
        // destinations on each resume.
        invalidateOptionsMenu();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	promptForRating();
    }
    
	/**
     * Prompts the user to rate the app after 3 valid workouts
     */
    private void promptForRating()
    {
    	// Checks run in order: the prompted flag, the redirect extra, then the workout's active
    	// seconds. Any failing check returns without touching the count.
    	Workout workout = workoutProvider.getWorkout();
    	
    	// Check if the user has been prompted for rating
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	boolean hasBeenPrompted = prefs.getBoolean(RATE_APP_PROMPTED_KEY, false);
    	
    	if (hasBeenPrompted) return;
    	
    	// Only count workouts opened through a workout redirect
    	Intent intent = getIntent();
    	Bundle extras = intent.getExtras();
    	// Relies on the intent having extras, which start() always supplies.
    	if (!extras.getBoolean(WORKOUT_REDIRECT_KEY)) return;
    	
    	// Only count workouts of at least 30
		if ((workout.getActivePeriod().getSeconds()) < 30.0) return;
		
		SharedPreferences.Editor editor = prefs.edit();
		// The third qualifying workout raises the stored 2 to 3, shows the dialog and sets the
		// prompted flag, so later calls return early.
		int validCount = prefs.getInt(VALID_WORKOUT_COUNT_KEY, 0) + 1;
		
		if (validCount >= 3) {
		    RateDialogFragment dialog = RateDialogFragment.newInstance(R.string.title_dialog_rate_workout, 
		            getString(R.string.content_rate_workout),
		            true);
		    
		    dialog.show(getFragmentManager(), RATE_DIALOG_TAG);
		    editor.putBoolean(RATE_APP_PROMPTED_KEY, true);
		}
		
		// The count is saved even when the dialog is shown; commit writes synchronously.
		editor.putInt(VALID_WORKOUT_COUNT_KEY, validCount);
		editor.commit();
    }

    /**
     * Entry point that packs the workout id and redirect flag read by this activity.
     */
    public static void start(Activity activity, int workoutId, boolean redirectFromActivity)
    {
        Intent intent = new Intent(activity, WorkoutDetailsActivity.class);
        
        intent.putExtra(EXTRA_WORKOUT_ID_KEY, workoutId);
        intent.putExtra(WORKOUT_REDIRECT_KEY, redirectFromActivity);
        
        activity.startActivity(intent);
    }

    public static File getExportFile(Workout workout, String extension)
    {
        // Each non-alphanumeric character becomes an underscore and one trailing underscore is
        // removed: "Morning Run!" becomes "Morning_Run", while "Run!!" becomes "Run_".
        String workoutNameSafe = workout.getName().replaceAll("[^A-Za-z0-9]", "_");
        workoutNameSafe = workoutNameSafe.replaceAll("_$", "");

        String localOtherName = workout.getStartDate().format("yyyyMMdd_HHmm");

        // The file name is the start time as yyyyMMdd_HHmm, an underscore, the cleaned name, a dot
        // and the extension.
        String filename = localOtherName + "_" + workoutNameSafe + "." + extension;
        File exportDir = Environment.getExternalStoragePublicDirectory("ExampleApp/exports");
        // Creates the exports folder under public external storage if it is missing, before the
        // path is returned.
        exportDir.mkdirs();
        File exportFile = new File(exportDir, filename);
        return exportFile;
    }

    public SampleSeries getSamples()
    {
        return samples;
    }

    public WorkoutPeriod getWorkoutSummary()
    {
        return workoutSummary;
    }

    @Override
    protected Logger getLogger()
    {
        return LOG;
    }

    @Override
    protected boolean isNavigable()
    {
        return true;
    }
}
