/*
 * Hosts the settings screens as fragments in the content view and acts as the callback target for
 * them. Each request becomes a new fragment, a dialog, or a database change followed by a refresh
 * of the fragment it affects. Static launch methods start the activity with a launch-mode extra,
 * and onCreate reads that extra to pick the root fragment. Fragments are tagged with their class
 * simple name, and the later lookups find them by that tag. Editing a source configuration takes
 * two steps: setPageConfig or setSourceConfig records the target page and an optional item to
 * replace, then saveSourceConfig applies the change.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ralrevio.common.log.Logger;
import com.ralrevio.display.ChoiceItem;
import com.ralrevio.display.DisplayCfgEditActivity;
import com.ralrevio.display.DisplayConfigStore;
import com.ralrevio.display.DisplayType;
import com.ralrevio.display.TextInputDialog;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.model.pages.RecordComponent;
import com.ralrevio.fitness.model.pages.RecordItem;
import com.ralrevio.fitness.model.pages.WorkoutRecord;
import com.ralrevio.fitness.model.profiles.Device;
import com.ralrevio.fitness.model.profiles.SportProfile;
import com.ralrevio.fitness.config.ConfigItem;
import com.ralrevio.fitness.config.WorkoutRecordMapper;
import com.ralrevio.fitness.app.Analytics;
import com.ralrevio.fitness.app.DatabaseManager;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.fitness.ui.DialogListener;
import com.ralrevio.fitness.ui.InfoDialogFragment;
import com.ralrevio.fitness.ui.settings.dialog.RateDialogFragment;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Main activity for viewing and modifying workout profiles.
 */
public class SettingsActivity extends BaseActivity
		implements DialogListener, RecordSelectionListener, DisplayConfigListener, ProfileListListener, PageConfigListener,
				ProfileSelectionListener, FragmentNavigationListener, SourceConfigListener, SettingsFragmentListener {

	private final static Logger logger = new Logger("SettingsActivity");

	/**
	 * Source configuration that the next saveSourceConfig replaces; while null, the saved item is
	 * added instead. It is always set together with pageConfiguration.
	 */
	private RecordItem previousItem = null;
	/**
	 * Page that saveSourceConfig writes into; while it is null, saving does nothing.
	 */
	private WorkoutRecord pageConfiguration = null;

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up first pops one back-stack entry; only when nothing was popped, because the
				// root fragment is showing, does the activity finish.
				if (!getFragmentManager().popBackStackImmediate())
					finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On restore the fragment manager re-creates the fragments itself, so adding a root
		// fragment again here would place a second copy.
		if (savedInstanceState != null) {
			return; // the activity is being restored
		}

		Intent intent = getIntent();
		LaunchMode launchMode = (LaunchMode) intent
				.getSerializableExtra("com.ralrevio.fitness.extra.EXTRA_WORKOUT_LAUNCH_MODE");

		// Without a launch mode no fragment is added and the content view stays empty.
		if (launchMode == null) {
			return;
		}

		switch (launchMode) {

			case EDIT_PROFILE:
				// Create new instance of profile edit Fragment
				ProfileEditFragment profile = ProfileEditFragment
						.create(intent.getExtras().getInt("com.ralrevio.fitness.extra.EXTRA_WORKOUT_PROFILE_ID"));
				showFragment(profile, true);
				break;

			case VIEW_PROFILES:
				ProfileListFragment profiles = ProfileListFragment.newInstance();
				showFragment(profiles, true);
				break;

			case INFO:
				InfoFragment info = new InfoFragment();
				showFragment(info, true);
				break;

			case HR:
				HeartRateFragment heartRate = new HeartRateFragment();
				showFragment(heartRate, true);
				break;

			case USER:
				UserProfileFragment user = new UserProfileFragment();
				showFragment(user, true);
				break;

		}
	}

	/**
	 * Replaces whatever is in the content view. A root fragment is committed without animation or
	 * a back-stack entry, so Back or Up leaves the activity. Any other fragment fades in and is
	 * pushed on the back stack so it can be popped. The simple-name tag is what every
	 * findFragmentByTag lookup here depends on.
	 */
	private void showFragment(Fragment fragment, boolean root) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		if (!root) {
			transaction.setCustomAnimations(
					android.R.animator.fade_in,
					android.R.animator.fade_out,
					android.R.animator.fade_in,
					android.R.animator.fade_out);
			transaction.addToBackStack(null);
		}

		transaction.replace(android.R.id.content, fragment, fragment.getClass().getSimpleName());
		transaction.commit();

	}

	/**
	 * Edit the selected workout profile.
	 */
	@Override
	public void onProfileSelected(SportProfile item) {
		showProfile(item);
	}

	/**
	 * Edit the selected page configuration.
	 */
	@Override
	public <T extends ConfigItem> void selectPageConfig(T item) {
		// Only WorkoutRecord items open the editor; null and other types are logged and otherwise
		// ignored.
		if (item instanceof WorkoutRecord) {
			showPageConfigurationEditor((WorkoutRecord) item);
		} else if (item == null) {
			logger.error("onFragmentSelectItem arg is null");
		} else {
			logger.error("onFragmentSelectItem arg is expected type", item.getClass().getSimpleName());
		}

	}

	/**
	 * Add a new source configuration to a page through the page preview dialog.
	 */
	@Override
	public void setPageConfig(WorkoutRecord item) {
		// Clearing previousItem makes the following saveSourceConfig add the item rather than
		// replace one.
		previousItem = null;
		pageConfiguration = item;
		showPageConfigurationDialog(item);
	}

	/**
	 * Replace an existing source configuration through the page preview dialog.
	 */
	@Override
	public void setSourceConfig(WorkoutRecord item, RecordItem previousItem) {
		this.previousItem = previousItem;
		this.pageConfiguration = item;
		showPageConfigurationDialog(item);
	}

	/**
	 * Offer a blank or a default new display configuration.
	 */
	@Override
	public void showNewDisplayDialog(DisplayType displayType) {

		DisplayConfigStore store = new DisplayConfigStore(displayType, this);

		// Both choices carry id 0. NewDisplayListener receives the store for this display type.
		TextInputDialog.show(
				this,
				0,
				R.string.action_new_display_configuration,
				Arrays.asList(
						new ChoiceItem(0, R.string.action_new_display_configuration_blank),
						new ChoiceItem(0, R.string.action_new_display_configuration_default)),
				new NewDisplayListener(this, store));
	}

	/**
	 * Show the dialog for creating a new workout profile.
	 */
	@Override
	public void createWorkoutProfile() {
		logger.debug("onNewWorkoutProfile");
		NewWorkoutProfileDialog dialog = new NewWorkoutProfileDialog();
		dialog.show(this, new NewWorkoutProfileListener(this));
	}

	/**
	 * Link the given source configurations to a page.
	 */
	@Override
	public void addPageConfigs(WorkoutRecord record, List<? extends RecordItem> items) {
		// Each item is inserted as a link between the page and the component. Every item must be a
		// RecordComponent, or the cast throws ClassCastException.
		for (RecordItem item : items) {
			DatabaseManager.getInstance()
					.insert(WorkoutRecordMapper.createRecordLink(record, (RecordComponent) item));
		}

		// The page editor must already be in the fragment manager under its tag, because it is
		// refreshed to show the new links.
		PageConfigFragment editor = (PageConfigFragment) getFragmentManager()
				.findFragmentByTag(PageConfigFragment.class.getSimpleName());
		editor.refresh();
	}

	/**
	 * Add or replace the source configuration on the current page.
	 */
	@Override
	public void saveSourceConfig(RecordItem item) {
		// Does nothing unless setPageConfig or setSourceConfig ran first. previousItem then
		// chooses between replace and add.
		if (pageConfiguration != null) {
			if (previousItem != null) {
				WorkoutRecordMapper.replaceSourceConfig(
						pageConfiguration,
						(RecordComponent) item,
						(RecordComponent) previousItem);
			} else {
				WorkoutRecordMapper.addSourceConfig(pageConfiguration, (RecordComponent) item);
			}

			PageConfigFragment editor = (PageConfigFragment) getFragmentManager()
					.findFragmentByTag(PageConfigFragment.class.getSimpleName());
			editor.refresh();
		}
	}

	/**
	 * Add and remove devices of a workout profile, then save it.
	 */
	@Override
	public void updateProfileItems(SportProfile profile, Collection<Device> add, Collection<Device> remove) {
		// Additions are applied before removals, then the profile is saved once and the open
		// profile editor is refreshed.
		for (Device device : add) {
			profile.addDevice(device);
		}

		for (Device device : remove) {
			profile.removeDevice(device);
		}

		profile.save(this, true);
		this.refreshProfileFragment();
	}

	/**
	 * Show the page configuration of a workout profile.
	 */
	@Override
	public void showProfilePages(SportProfile profile) {

		if (profile == null) {
			throw new IllegalArgumentException("WorkoutProfile cannot be null");
		}

		WorkoutRecord pages = profile.getPageConfiguration();
		// A profile without a page configuration opens nothing; the case is reported to analytics
		// instead of throwing.
		if (pages != null) {
			this.showPageConfigurationEditor(pages);
		} else {
			Analytics.getInstance(this).logError(
					logger.getTag(),
					"onWorkoutPagesShortcutSelected",
					"profile.getPageConfiguration() returned null");
		}

	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void showInfoDialog() {
		InfoDialogFragment dialog = InfoDialogFragment.create();
		dialog.show(getFragmentManager(), InfoDialogFragment.class.getSimpleName());
	}

	@Override
	public void openFragmentFromBundle(Bundle bundle) {
		SourceListFragment fragment = SourceListFragment.create(bundle);
		showFragment(fragment, false);
	}

	@Override
	public <T extends ConfigItem> void openFragmentByClass(Class<T> classObject, Bundle args) {
		// FragmentFactory builds the fragment from the class name and args, and it is pushed as a
		// non-root fragment so Back returns here.
		Fragment fragment = FragmentFactory.create(classObject.getName(), args);
		this.showFragment(fragment, false);
	}

	@Override
	public void openProfilesFromBundle(Bundle bundle) {
		ProfileListFragment fragment = ProfileListFragment.create(bundle);
		this.showFragment(fragment, false);
	}

	@Override
	public void openDisplayEditor(DisplayType displayType, String displayName) {
		DisplayCfgEditActivity.launch(this, displayType, displayName);
	}

	@Override
	public void showRenameDisplayDialog(DisplayType displayType, String displayName) {

		int titleRes;

		// Only ECHO and RFLKT have rename titles; any other display type raises AssertionError
		// before a dialog is shown.
		switch (displayType) {
			case ECHO:
				titleRes = R.string.title_display_configuration_rename_echo;
				break;
			case RFLKT:
				titleRes = R.string.title_display_configuration_rename_rflkt;
				break;
			default:
				throw new AssertionError("Unexpected enum constant " + displayType);
		}

		DisplayConfigStore store = new DisplayConfigStore(displayType, this);
		// The dialog is prefilled with the name the store holds for this display key.
		// DisplayRenameListener also receives that original key.
		String currentName = store.getDisplayName(displayName);

		TextInputDialog.show(
				this,
				0,
				titleRes,
				0,
				currentName,
				R.string.display_configuration_rename_hint,
				new DisplayRenameListener(this, this, store, displayName));
	}

	/**
	 * Assumes a SourceListFragment is in the fragment manager under its simple-name tag; the same
	 * holds for the ProfileEditFragment in refreshProfileFragment.
	 */
	final void refreshSettingsFragment() {
		SourceListFragment settings = (SourceListFragment) getFragmentManager()
				.findFragmentByTag(SourceListFragment.class.getSimpleName());
		settings.refresh();
	}

	final void refreshProfileFragment() {
		ProfileEditFragment profile = (ProfileEditFragment) getFragmentManager()
				.findFragmentByTag(ProfileEditFragment.class.getSimpleName());
		profile.refresh();
	}

	private void showProfile(SportProfile profile) {
		// Opened as a non-root fragment, so Back returns to the list that was showing before.
		ProfileEditFragment fragment = ProfileEditFragment.create(profile.getId());
		this.showFragment(fragment, false);
	}

	@Override
	public <T extends ConfigItem> void showPageConfiguration(T item) {
		// Items that are not WorkoutRecord are ignored; a WorkoutRecord is handed to the
		// ProfileEditFragment that is already showing.
		if (item instanceof WorkoutRecord) {
			ProfileEditFragment fragment = (ProfileEditFragment) getFragmentManager()
					.findFragmentByTag(ProfileEditFragment.class.getSimpleName());
			fragment.showPageConfiguration((WorkoutRecord) item);
		}
	}

	private void showPageConfigurationEditor(WorkoutRecord item) {

		// The editor receives only the page id in its arguments.
		PageConfigFragment editor = new PageConfigFragment();
		Bundle args = new Bundle();
		args.putInt("com.ralrevio.fitness.extra.PAGE_CONFIGURATION_ID", item.getId());
		editor.setArguments(args);

		showFragment(editor, false);
	}

	/**
	 * Create and show a PagePreviewDialog for the WorkoutRecord item
	 */
	private void showPageConfigurationDialog(final WorkoutRecord item) {

		// The content view's current width and height are passed to the dialog as a Point. The
		// dialog tag uses the full class name, unlike the simple-name fragment tags.
		View background = findViewById(android.R.id.content);
		PagePreviewDialog dialog = PagePreviewDialog.create(
				item.getId(),
				new Point(background.getWidth(), background.getHeight()));
		dialog.show(getFragmentManager(), dialog.getClass().getName());
	}

	/**
	 * Each launch method starts this activity with its matching LaunchMode extra; only
	 * EDIT_PROFILE also carries a profile id.
	 */
	public static void launchEditProfile(Activity activity, SportProfile profile) {
		Intent intent = new Intent(activity, SettingsActivity.class);
		intent.putExtra("com.ralrevio.fitness.extra.EXTRA_WORKOUT_PROFILE_ID", profile.getId());
		intent.putExtra("com.ralrevio.fitness.extra.EXTRA_WORKOUT_LAUNCH_MODE", LaunchMode.EDIT_PROFILE);
		activity.startActivity(intent);
	}

	public static void launchViewProfiles(Activity activity) {
		Intent intent = new Intent(activity, SettingsActivity.class);
		intent.putExtra("com.ralrevio.fitness.extra.EXTRA_WORKOUT_LAUNCH_MODE", LaunchMode.VIEW_PROFILES);
		activity.startActivity(intent);
	}

	public static void launchHeartRate(Activity activity) {
		Intent intent = new Intent(activity, SettingsActivity.class);
		intent.putExtra("com.ralrevio.fitness.extra.EXTRA_WORKOUT_LAUNCH_MODE", LaunchMode.HR);
		activity.startActivity(intent);
	}

	public static void launchInfo(Activity activity) {
		Intent intent = new Intent(activity, SettingsActivity.class);
		intent.putExtra("com.ralrevio.fitness.extra.EXTRA_WORKOUT_LAUNCH_MODE", LaunchMode.INFO);
		activity.startActivity(intent);
	}

	public static void launchUser(Activity activity) {
		Intent intent = new Intent(activity, SettingsActivity.class);
		intent.putExtra("com.ralrevio.fitness.extra.EXTRA_WORKOUT_LAUNCH_MODE", LaunchMode.USER);
		activity.startActivity(intent);
	}

	@Override
	public void removeProfiles(List<SportProfile> profiles) {
		// Every profile is deleted first, then the profile list under its tag is refreshed once.
		for (SportProfile profile : profiles) {
			profile.delete(this);
		}

		ProfileListFragment fragment = (ProfileListFragment) this.getFragmentManager()
				.findFragmentByTag(ProfileListFragment.class.getSimpleName());
		fragment.refresh();
	}

	@Override
	public void updateDisplayName(DisplayType displayType, String displayName) {
		ProfileEditFragment fragment = (ProfileEditFragment) this.getFragmentManager()
				.findFragmentByTag(ProfileEditFragment.class.getSimpleName());
		fragment.updateDisplayName(displayType, displayName);
	}

	@Override
	public void editProfile(SportProfile item) {
		showProfile(item);
	}

	@Override
	public void addDisplays(DisplayType displayType, List<String> displayNames) {
		// After the names are added, both the profile editor and the source list are refreshed, so
		// both must be in the fragment manager.
		DisplayConfigStore store = new DisplayConfigStore(displayType, this);
		for (String name : displayNames) {
			store.addDisplay(name);
		}

		this.refreshProfileFragment();
		this.refreshSettingsFragment();
	}

	@Override
	public <T extends ConfigItem> void deletePageConfigs(List<T> items) {
		// Only WorkoutRecord items are deleted, and no fragment is refreshed afterwards.
		for (T item : items) {
			if (item instanceof WorkoutRecord) {
				WorkoutRecordMapper.deleteRecord((WorkoutRecord) item);
			}
		}
	}

	@Override
	public <T extends ConfigItem> void renameDuplicatePageConfigs(List<T> items) {
		for (T item : items) {
			if (item instanceof WorkoutRecord) {
				WorkoutRecord record = (WorkoutRecord) item;
				// The new name is the duplicate prefix, a space and the old name, so a record
				// named Run becomes the prefix followed by " Run".
				WorkoutRecordMapper.renameRecord(
						record,
						getString(R.string.duplicate_default_name_prefix) + " " + record.getName());
			}
		}
	}

	@Override
	public <T extends ConfigItem> boolean createDefaultPageConfig(Class<T> classObject) {
		boolean success = false;
		// isAssignableFrom accepts WorkoutRecord and its subclasses; any other class returns false
		// and stores nothing. The new record gets the default page name.
		if (WorkoutRecord.class.isAssignableFrom(classObject)) {
			WorkoutRecord item = new WorkoutRecord(getString(R.string.page_configuration_default_name));
			DatabaseManager.getInstance().add((Object) item);
			success = true;
		}

		return success;
	}

	@Override
	public void renameDuplicateProfiles(List<SportProfile> profiles) {
		for (SportProfile profile : profiles) {
			// Profiles are renamed with the same prefix-space-name rule as page configurations.
			WorkoutRecordMapper
					.renameProfile(profile, getString(R.string.duplicate_default_name_prefix) + " " + profile.getName());
		}
		ProfileListFragment fragment = (ProfileListFragment) this.getFragmentManager()
				.findFragmentByTag(ProfileListFragment.class.getSimpleName());
		fragment.refresh();
	}

	@Override
	public void renameDuplicateDisplays(DisplayType displayType, List<String> displayNames) {
		DisplayConfigStore store = new DisplayConfigStore(displayType, this);

		// Each display keeps its key. The prefixed current name goes through
		// WorkoutRecordMapper.renameDisplay, and the result is stored as the new display name.
		for (String name : displayNames) {
			String currentName = store.getDisplayName(name);
			String newName = WorkoutRecordMapper
					.renameDisplay(store, getString(R.string.duplicate_default_name_prefix) + " " + currentName);
			store.setDisplayName(name, newName);
		}
		this.refreshSettingsFragment();
	}

	@Override
	public void showRateDialog() {
		// The rate dialog is built from the default title and content strings, with false as its
		// third argument.
		RateDialogFragment dialog = RateDialogFragment.newInstance(R.string.title_dialog_rate_default,
				getString(R.string.content_rate_default), false);
		dialog.show(this.getFragmentManager(), RateDialogFragment.class.getSimpleName());
	}
}
