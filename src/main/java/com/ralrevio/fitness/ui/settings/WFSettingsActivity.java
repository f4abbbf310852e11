/*
 * Hosts the settings screens in one activity that swaps fragments into the content area and acts
 * as the listener for the list, editor and factory fragments it shows. Fragments report user
 * actions (show, edit, copy, delete, rename, create) through the listener methods. The activity
 * then makes the change through stores, managers or the database, finds the affected fragment by
 * its simple class name tag and tells it to refresh. That lookup works because replaceFragment
 * tags each fragment it adds with its own simple class name. onCreate picks the first screen from
 * the launch mode extra, which startEditProfile and startViewProfiles put in the intent. Later
 * screens go onto the back stack, so Up pops them in order.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.fitness.ui.WhatsNewDialog;
import com.ralrevio.fitness.items.DbRecordBase;
import com.ralrevio.fitness.items.ItemHelper;
import com.ralrevio.fitness.reporting.ErrorReporter;
import com.ralrevio.fitness.db.DatabaseManager;
import com.ralrevio.fitness.db.pages.PageConfiguration;
import com.ralrevio.fitness.db.tables.WFProfile;
import com.ralrevio.fitness.managers.ProfileManager;
import com.ralrevio.fitness.ui.settings.pages.PageEditFragment;
import com.ralrevio.fitness.ui.settings.pages.PageListFragment;
import com.ralrevio.support.rflkt.DisplayCfgEditActivity;
import com.ralrevio.support.rflkt.DisplayCfgStore;
import com.ralrevio.support.rflkt.DisplayCfgType;
import com.ralrevio.support.view.Dialogs;

import java.util.Arrays;
import java.util.List;

public class WFSettingsActivity extends BaseActivity
        implements
        WhatsNewDialog.WhatsNewListener,
        FragmentFactory.FragmentListener,
        PageListFragment.PageListListener,
        ProfileListFragment.ProfileListListener,
        EditorFragment.EditorListener,
        DisplayCfgListFragment.DisplayCfgListListener {

    private static final Logger2 log = new Logger2("WFSettingsActivity");

    /**
     * The empty body satisfies WhatsNewListener; dismissal needs no follow-up here.
     */
    @Override
    public void onWhatsNewDialogDismissed() {
    }

    @Override
    public void onDeleteSelectedDisplayConfiguration(DisplayCfgType type,
                                                     List<String> selectedItems) {
        // Each named entry is deleted from the store for the given type. Afterwards both the
        // EditorFragment and the DisplayCfgListFragment are refreshed, so both must be attached
        // under their class-name tags when this runs.
        DisplayCfgStore store = new DisplayCfgStore(type, this);
        for (String cfgName : selectedItems)
            store.delete(cfgName);

        refreshPageList();
        refreshDisplayCfgs();
    }

    @Override
    public <T extends DbRecordBase> void onDeleteSelectedPages(@NonNull List<T> selectedItems) {
        // Items that are not a PageConfiguration are skipped without a log. No fragment is
        // refreshed after these deletes.
        for (T record : selectedItems) {
            if (record instanceof PageConfiguration) {
                PageConfiguration pageConfiguration = (PageConfiguration) record;

                ItemHelper.delete(pageConfiguration);
            }
        }
    }

    @Override
    public void onDeleteSelectedProfiles(List<WFProfile> selectedItems) {
        // Profiles are removed one at a time through the ProfileManager singleton. The list is
        // refreshed once after the loop, not once per item.
        for (WFProfile workoutProfile : selectedItems) {
            ProfileManager.getInstance().remove(workoutProfile);
        }

        // The tag lookup depends on replaceFragment having added ProfileListFragment under its
        // simple class name. The result is used without a null check.
        ProfileListFragment fragment = (ProfileListFragment) getFragmentManager().findFragmentByTag(
                ProfileListFragment.class.getSimpleName());
        fragment.refresh();
    }

    @Override
    public void onEditDisplayCfg(DisplayCfgType type, String cfg) {
        // Editing a display configuration is handed to the already attached EditorFragment instead
        // of pushing a new screen.
        EditorFragment fragment = (EditorFragment) getFragmentManager().findFragmentByTag(EditorFragment.class.getSimpleName());
        fragment.showDisplayCfgEditor(type, cfg);
    }

    @Override
    public void onEditDisplayConfiguration(WFProfile workoutProfile) {
        showProfileEditor(workoutProfile);
    }

    @Override
    public <T extends DbRecordBase> void onEditEditPage(T selectedItem) {
        // Selections of any other record type are ignored.
        if (selectedItem instanceof PageConfiguration) {
            PageConfiguration pageConfiguration = (PageConfiguration) selectedItem;

            EditorFragment fragment = (EditorFragment) getFragmentManager().findFragmentByTag(
                    EditorFragment.class.getSimpleName());
            fragment.editPage(pageConfiguration);
        }
    }

    @Override
    public void onCopyDisplayCfg(DisplayCfgType type, List<String> selectedItems) {
        DisplayCfgStore store = new DisplayCfgStore(type, this);
        // cfgName identifies the stored entry, and store.getName supplies the name that the prefix
        // is put in front of. For a configuration named Ride, the candidate is the prefix, a
        // space, then Ride. ItemHelper.uniqueName receives that candidate together with the store,
        // and its result becomes the copy's name.
        for (String cfgName : selectedItems) {
            String name = store.getName(cfgName);
            store.duplicate(cfgName, ItemHelper.uniqueName(store, getString(R.string.duplicate_default_name_prefix) + " " + name));
        }

        refreshDisplayCfgs();
    }

    @Override
    public <T extends DbRecordBase> void onCopySelectedPages(List<T> selectedItems) {
        for (T record : selectedItems) {
            if (record instanceof PageConfiguration) {
                PageConfiguration pageConfiguration = (PageConfiguration) record;

                // Page copies are named prefix, space, then the page name. Unlike display
                // configuration copies, the name does not pass through ItemHelper.uniqueName, and
                // no fragment is refreshed afterwards.
                ItemHelper.copy(pageConfiguration,
                        getString(R.string.duplicate_default_name_prefix) + " " + pageConfiguration.getName());
            }
        }
    }

    @Override
    public void onCopySelectedProfiles(List<WFProfile> selectedItems) {
        for (WFProfile workoutProfile : selectedItems) {
            // Profiles are copied with the same prefix naming. The profile list is then refreshed
            // once so the copies appear.
            ItemHelper.copy(workoutProfile,
                    getString(R.string.duplicate_default_name_prefix) + " " + workoutProfile.getName());
        }

        ProfileListFragment fragment = (ProfileListFragment) getFragmentManager().findFragmentByTag(
                ProfileListFragment.class.getSimpleName());
        fragment.refresh();
    }

    @Override
    public void onFragmentShowProfilesBudlde(Bundle bundle) {
        Fragment fragment = ProfileListFragment.fromBundle(bundle);
        // isRoot false puts this screen on the back stack, so Up or Back returns to the previous
        // screen.
        replaceFragment(fragment, false);
    }

    @Override
    public <T extends DbRecordBase> void onFragmentShowClass(Class<T> clazz, Bundle bundle) {
        // FragmentFactory.create receives the fully qualified class name, not the simple name that
        // is used for tags.
        replaceFragment(FragmentFactory.create(clazz.getName(), bundle), false);
    }

    @Override
    public void onFragmentShowDisplayCfg(Bundle bundle) {
        Fragment fragment = DisplayCfgListFragment.fromBundle(bundle);
        replaceFragment(fragment, false);
    }

    @Override
    public void onFragmentOpenDisplayCfgEditor(DisplayCfgType type, String cfg) {
        // The display configuration editor runs as a separate activity rather than as a fragment
        // in this one.
        DisplayCfgEditActivity.start(this, type, cfg);
    }

    @Override
    public void onFragmentEditWorkoutProfile(WFProfile workoutProfile) {
        showProfileEditor(workoutProfile);
    }

    @Override
    public <T extends DbRecordBase> void onFragmentSelectItem(T selectedItem) {
        // Only a PageConfiguration opens a screen. The instanceof test is false for null, so null
        // reaches the second branch and is logged there, as are other types.
        if (selectedItem instanceof PageConfiguration) {
            PageConfiguration selectedPageConfiguration = (PageConfiguration) selectedItem;
            openPageList(selectedPageConfiguration);
        } else if (selectedItem == null) {
            log.warn("onFragmentSelectItem arg is null");
        } else {
            log.warn("onFragmentSelectItem arg is expected type", selectedItem.getClass().getSimpleName());
        }
    }

    @Override
    public void onNewDisplayCfg(final DisplayCfgType type) {
        final DisplayCfgStore store = new DisplayCfgStore(type, this);
        // The dialog position doubles as the result index: 0 is the blank choice and 1 is the
        // default choice.
        List<Dialogs.ChoiceItem> items = Arrays.asList(
                new Dialogs.ChoiceItem(0, R.string.action_new_display_configuration_blank),
                new Dialogs.ChoiceItem(0, R.string.action_new_display_configuration_default)
        );
        Dialogs.showChoice(this, 0,
                R.string.action_new_display_configuration,
                items,
                new Dialogs.ChoiceListener() {
                    @Override
                    public void onChoice(int resultIndex) {
                        // The name is taken when the user picks an option, not when the dialog
                        // opens.
                        String cfgName = ItemHelper.newName(store);
                        // Index 0 (blank) gives isNone true and index 1 (default) gives false,
                        // which is passed straight to store.create.
                        boolean isNone = (resultIndex == 0);
                        DisplayConfiguration cfg = store.create(cfgName, isNone);
                        store.save(cfg);
                        // The refresh runs after save so the list reads the stored entry.
                        refreshDisplayCfgs();
                    }
                }
        );
    }

    @Override
    public <T extends DbRecordBase> boolean onCreateDefaultPage(Class<T> clazz) {
        // isAssignableFrom accepts PageConfiguration and any subclass of it. For any other class
        // nothing is created, and false reports that the request was not handled.
        if (PageConfiguration.class.isAssignableFrom(clazz)) {
            PageConfiguration pageConfiguration = new PageConfiguration(
                    getString(R.string.page_configuration_default_name));
            // The cast to Object selects the save(Object) overload.
            DatabaseManager.getInstance().save((Object) pageConfiguration);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onNewWorkoutProfile() {
        log.debug("onNewWorkoutProfile");

        NewProfileDialog newWorkoutDialog = new NewProfileDialog();
        newWorkoutDialog.show(this, new NewProfileDialog.NewProfileListener() {
            @Override
            public void onProfileCreated(@NonNull WFProfile workoutProfile) {
                // The list is refreshed first so the new profile appears. The editor for it is
                // then pushed on top, and Up returns to the updated list.
                ProfileListFragment listFragment =
                        (ProfileListFragment) getFragmentManager().findFragmentByTag(
                                ProfileListFragment.class.getSimpleName());
                listFragment.refresh();

                onFragmentEditWorkoutProfile(workoutProfile);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // popBackStackImmediate returns false when the back stack is empty, which means
                // the root screen is showing. In that case Up closes the activity instead of doing
                // nothing.
                if (!getFragmentManager().popBackStackImmediate())
                    finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWorkoutPagesShortcutSelected(WFProfile workoutProfile) {
        // A null profile is a caller error and throws. A profile without a page configuration is
        // only reported, and no screen opens.
        if (workoutProfile == null)
            throw new IllegalArgumentException("WorkoutProfile cannot be null");

        PageConfiguration pageConfiguration = workoutProfile.getPageConfiguration();
        if (pageConfiguration != null)
            openPageList(pageConfiguration);
        else
            ErrorReporter.getInstance().report(log.getTag(), "onWorkoutPagesShortcutSelected", "profile.getPageConfiguration() returned null");
    }

    @Override
    public void onRenameDisplayCfg(DisplayCfgType type, final String cfgName) {
        //get title for the rename dialog based on the type of configuration
        int titleResourceId;
        // Only ECHO and RFLKT have rename titles. Any other constant throws an AssertionError
        // before a dialog is shown.
        switch (type) {
            case ECHO:
                titleResourceId = R.string.title_display_configuration_rename_echo;
                break;
            case RFLKT:
                titleResourceId = R.string.title_display_configuration_rename_rflkt;
                break;
            default:
                throw new AssertionError("Unexpected enum constant " + type);
        }

        final DisplayCfgStore store = new DisplayCfgStore(type, this);
        String oldName = store.getName(cfgName);
        // The activity is captured so the callback can show alerts. The Context cast selects the
        // showAlert overload.
        final WFSettingsActivity activity = this;
        Dialogs.showTextInput(this, 0, titleResourceId, 0, oldName,
                R.string.display_configuration_rename_hint,
                new Dialogs.TextInputCallback() {
                    @Override
                    public void onTextEntered(@NonNull String newCfgName) {
                        // Input is trimmed before it is checked, so "  Ride  " is stored as
                        // "Ride", and input of only spaces counts as empty. Empty input and names
                        // the store already has both end in an alert, with no rename.
                        newCfgName = newCfgName.trim();
                        if (newCfgName.isEmpty()) {
                            Dialogs.showAlert((Context) activity, 0,
                                    R.string.display_dlg_err_empty_name_title,
                                    R.string.display_dlg_err_empty_name_desc);
                        } else if (store.exists(newCfgName)) {
                            Dialogs.showAlert((Context) activity, 0,
                                    R.string.display_dlg_err_name_exists_title,
                                    R.string.display_dlg_err_name_exists_desc);
                        } else {
                            // After a rename, both the editor and the display configuration list
                            // are refreshed, as after a delete.
                            store.rename(cfgName, newCfgName);

                            refreshPageList();
                            refreshDisplayCfgs();
                        }
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the saved fragments itself. Replacing again
        // here would add a second initial screen on top of them.
        if (savedInstanceState != null) return;

        // The extra is null when the activity is started without one of the static helpers. In
        // that case no fragment is added.
        LaunchMode launchMode = (LaunchMode) getIntent().getSerializableExtra("com.ralrevio.fitness.extra.EXTRA_WORKOUT_LAUNCH_MODE");
        if (launchMode != null) {
            switch (launchMode) {
                case EDIT_PROFILE:
                    // Initial screens use isRoot true, so they are not on the back stack, and Up
                    // from them finishes the activity.
                    replaceFragment(EditorFragment.newInstance(getIntent().getExtras().getInt("com.ralrevio.fitness.extra.EXTRA_WORKOUT_PROFILE_ID")), true);
                    break;
                case VIEW_PROFILES:
                    replaceFragment(ProfileListFragment.newInstance(), true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces android.R.id.content with the given fragment and commits the transaction
     *
     * @param settingsFragment fragment to be shown
     * @param isRoot           if false, the transaction is animated and added to the back stack
     */
    private void replaceFragment(final Fragment settingsFragment, final boolean isRoot) {
        // The fragment's simple class name becomes its tag, which every findFragmentByTag call
        // here depends on. commit schedules the transaction rather than running it at once, so a
        // lookup made straight after may not yet find the new fragment.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (!isRoot) {
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                    android.R.animator.fade_in, android.R.animator.fade_out);
            ft.addToBackStack(null);
        }

        ft.replace(android.R.id.content, settingsFragment, settingsFragment.getClass().getSimpleName()).commit();
    }

    @Override
    public void onFragmentEditPage(@NonNull PageConfiguration pageConfiguration) {
        replaceFragment(PageEditFragment.newInstance(pageConfiguration), false);
    }

    private void openPageList(@NonNull PageConfiguration pageConfiguration) {
        replaceFragment(PageListFragment.newInstance(pageConfiguration), false);
    }

    private void showProfileEditor(WFProfile workoutProfile) {
        // Only the profile id is passed, and the editor is built from that id.
        replaceFragment(EditorFragment.newInstance(workoutProfile.getId()), false);
    }

    private void refreshDisplayCfgs() {
        // The result is used without a null check, so the display configuration list must be
        // attached when callers refresh.
        DisplayCfgListFragment fragment = (DisplayCfgListFragment) getFragmentManager().findFragmentByTag(
                DisplayCfgListFragment.class.getSimpleName());
        fragment.refresh();
    }

    private void refreshPageList() {
        // This refreshes the EditorFragment, not a PageListFragment.
        EditorFragment fragment = (EditorFragment) getFragmentManager().findFragmentByTag(
                EditorFragment.class.getSimpleName());
        fragment.refresh();
    }

    public static void startEditProfile(@NonNull Activity callingActivity,
                                        @NonNull WFProfile workoutProfile) {
        Intent launchIntent = new Intent(callingActivity, WFSettingsActivity.class);
        // These extra keys must match the ones onCreate reads. EDIT_PROFILE makes onCreate open
        // the editor for this profile id as the root screen.
        launchIntent.putExtra("com.ralrevio.fitness.extra.EXTRA_WORKOUT_PROFILE_ID", workoutProfile.getId());
        launchIntent.putExtra("com.ralrevio.fitness.extra.EXTRA_WORKOUT_LAUNCH_MODE", LaunchMode.EDIT_PROFILE);
        callingActivity.startActivity(launchIntent);
    }

    public static void startViewProfiles(@NonNull Activity callingActivity) {
        Intent launchIntent = new Intent(callingActivity, WFSettingsActivity.class);
        // No profile id is needed; VIEW_PROFILES opens the profile list as the root screen.
        launchIntent.putExtra("com.ralrevio.fitness.extra.EXTRA_WORKOUT_LAUNCH_MODE", LaunchMode.VIEW_PROFILES);
        callingActivity.startActivity(launchIntent);
    }

    /**
     * As an enum, LaunchMode is Serializable, which lets it travel through putExtra and come back
     * through getSerializableExtra.
     */
    private enum LaunchMode {
        EDIT_PROFILE,
        VIEW_PROFILES
    }

}
