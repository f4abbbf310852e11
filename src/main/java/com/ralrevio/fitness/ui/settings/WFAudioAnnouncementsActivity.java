/*
 * Edits the audio announcement settings of one workout profile, whose id comes from the launch
 * intent. Each switch reads its value from ProfileSettingsStore and writes changes straight back.
 * refreshSwitches rebuilds every switch's state, label, color and listeners. It runs on resume and
 * again after any change to the distance or time switches or to their interval choices, so the
 * label text, the dimming and the interval-picker action follow the stored values.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.fitness.db.ProfileSettingsStore;
import com.ralrevio.support.ui.common.UIItemBase;
import com.ralrevio.support.ui.common.UIItemSwitchLine2;
import com.ralrevio.support.ui.utils.ChoiceDialog;
import com.ralrevio.support.view.ViewFinder;

import java.util.ArrayList;

public class WFAudioAnnouncementsActivity extends BaseActivity {

    @NonNull
    private static final String TAG = "WFAudioAnnouncementsActivity";

    /**
     * Intent extra carrying the profile id; launchForProfile sets it and onCreate reads it.
     */
    public static final String EXTRA_WORKOUT_PROFILE_ID = "com.ralrevio.fitness.extra.WORKOUT_PROFILE_ID";

    /**
     * Holds -1 when the launch intent had no profile id.
     */
    private int workoutProfileId;

    private ViewFinder viewFinder;

    public static void launchForProfile(@NonNull Activity activity, int workoutProfileId) {
        Intent intent = new Intent(activity, WFAudioAnnouncementsActivity.class);
        intent.putExtra(EXTRA_WORKOUT_PROFILE_ID, workoutProfileId);
        activity.startActivity(intent);
    }

    /**
     * Re-reads every value from the store; setCheckedNoCallback keeps this sync from firing the
     * change listeners, which are replaced on each call.
     */
    private void refreshSwitches() {
        final ProfileSettingsStore profileSettingsStore = ProfileSettingsStore.get();

        final UIItemSwitchLine2 workoutState = (UIItemSwitchLine2) viewFinder.find(R.id.wfaaa_workout_state_change);
        workoutState.setCheckedNoCallback(profileSettingsStore.isAnnounceWorkoutState(workoutProfileId));
        workoutState.setOnCheckedChangedListener(new UIItemBase.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(@NonNull UIItemBase item, boolean checked) {
                ProfileSettingsStore.get().setAnnounceWorkoutState(workoutProfileId, checked);
            }
        });

        final boolean distanceBased = profileSettingsStore.isAnnounceDistance(workoutProfileId);

        final UIItemSwitchLine2 distanceSwitch = (UIItemSwitchLine2) viewFinder.find(R.id.wfaaa_distance_based);
        distanceSwitch.setCheckedNoCallback(distanceBased);
        // The label uses gray1 when the option is on and grey_3 when it is off, so a disabled
        // option looks dimmed.
        if (distanceBased) {
            distanceSwitch.setTextColorRes(R.color.gray1);
        } else {
            distanceSwitch.setTextColorRes(R.color.grey_3);
        }

        {
            // Stored choice 2 selects the 1 km or 1 mi string, 3 selects 5 km or 5 mi, and any
            // other value, including 1, falls back to the 500 m or half-mile string.
            final int distanceChoice = profileSettingsStore.getAnnounceDistanceOption(workoutProfileId);

            String units;
            if (profileSettingsStore.isMetric()) {
                if (distanceChoice == 2) {
                    units = getString(R.string.Announce_distance_1_km_no_space);
                } else if (distanceChoice == 3) {
                    units = getString(R.string.Announce_distance_5_km_no_space);
                } else {
                    units = getString(R.string.Announce_distance_500_m_no_space);
                }

            } else {
                if (distanceChoice == 2) {
                    units = getString(R.string.Announce_distance_1_mi_no_space);
                } else if (distanceChoice == 3) {
                    units = getString(R.string.Announce_distance_5_mi_no_space);
                } else {
                    units = getString(R.string.Announce_distance_1_half_mi_no_space);
                }
            }

            // The same units string fills both format arguments.
            final String labelText = getResources().getString(R.string.Announce_a_distance_summary_every_distance, units, units);
            distanceSwitch.setLabel(labelText, false);

            if (distanceBased) {
                // The interval picker is reachable only while distance announcements are on;
                // otherwise the action listener is cleared.
                distanceSwitch.setOnAction2ClickListener(new UIItemBase.OnAction2ClickListener() {

                    @Override
                    public void onAction2Click(@NonNull UIItemBase item) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        ArrayList<ChoiceDialog.Option> options = new ArrayList<>();

                        // Units are read again when the picker opens, so they can differ from the
                        // ones used for the label.
                        final boolean useMetric = ProfileSettingsStore.get().isMetric();

                        // The option whose id equals the stored choice gets the checked radio icon
                        // and color 0, and the others get the unchecked icon and grey_3.
                        options.add(new ChoiceDialog.Option(
                                distanceChoice == 1 ? R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked,
                                distanceChoice == 1 ? 0 : R.color.grey_3,
                                getString(useMetric ? R.string.Announce_distance_500_m_with_space : R.string.Announce_distance_1_half_mi_with_space),
                                1));
                        options.add(new ChoiceDialog.Option(
                                distanceChoice == 2 ? R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked,
                                distanceChoice == 2 ? 0 : R.color.grey_3,
                                getString(useMetric ? R.string.Announce_distance_1_km_with_space : R.string.Announce_distance_1_mi_with_space),
                                2));

                        options.add(new ChoiceDialog.Option(
                                distanceChoice == 3 ? R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked,
                                distanceChoice == 3 ? 0 : R.color.grey_3,
                                getString(useMetric ? R.string.Announce_distance_5_km_with_space : R.string.Announce_distance_5_mi_with_space),
                                3));

                        ChoiceDialog.show(fragmentManager,
                                getString(R.string.Announce_a_summary_every_ellipsize),
                                options,
                                new ChoiceDialog.Listener() {
                                    @Override
                                    public void onOptionSelected(int optionId) {
                                        // The option id (1, 2 or 3) is stored as it is, and the
                                        // refresh redraws the label with the new distance.
                                        ProfileSettingsStore.get().setAnnounceDistanceOption(workoutProfileId, optionId);
                                        refreshSwitches();
                                    }
                                });

                    }
                });
            } else {
                distanceSwitch.setOnAction2ClickListener(null);
            }
        }

        // Toggling refreshes the whole screen so the color, label and picker action match the new
        // state.
        distanceSwitch.setOnCheckedChangedListener(new UIItemBase.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(@NonNull UIItemBase item, boolean checked) {
                ProfileSettingsStore.get().setAnnounceDistance(workoutProfileId, checked);
                refreshSwitches();
            }
        });

        final boolean timeBased = profileSettingsStore.isAnnounceTime(workoutProfileId);

        final UIItemSwitchLine2 timeSwitch = (UIItemSwitchLine2) viewFinder.find(R.id.wfaaa_time_based);
        timeSwitch.setCheckedNoCallback(timeBased);
        if (timeBased) {
            timeSwitch.setTextColorRes(R.color.gray1);
        } else {
            timeSwitch.setTextColorRes(R.color.grey_3);
        }

        {
            // The stored minute count plus "min", e.g. 5 gives "5min".
            String units = profileSettingsStore.getAnnounceTimeMinutes(workoutProfileId) + "min";
            final String labelText = getResources().getString(R.string.Announce_a_time_summary_every_time, units, units);
            timeSwitch.setLabel(labelText, false);

            if (timeBased) {
                timeSwitch.setOnAction2ClickListener(new UIItemBase.OnAction2ClickListener() {

                    @Override
                    public void onAction2Click(@NonNull UIItemBase item) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        ArrayList<ChoiceDialog.Option> options = new ArrayList<>();

                        // Holds minutes, not an option id, so it is compared with 1, 5 and 10; a
                        // stored value outside those leaves every option unchecked.
                        final int optionId = ProfileSettingsStore.get().getAnnounceTimeMinutes(workoutProfileId);

                        options.add(new ChoiceDialog.Option(
                                optionId == 1 ? R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked,
                                optionId == 1 ? 0 : R.color.grey_3,
                                getString(R.string.Announce_time_1_min_with_space),
                                1));

                        // Option id 2 stands for 5 minutes and id 3 for 10; the selection listener
                        // maps them back.
                        options.add(new ChoiceDialog.Option(
                                optionId == 5 ? R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked,
                                optionId == 5 ? 0 : R.color.grey_3,
                                getString(R.string.Announce_time_5_min_with_space),
                                2));

                        options.add(new ChoiceDialog.Option(
                                optionId == 10 ? R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked,
                                optionId == 10 ? 0 : R.color.grey_3,
                                getString(R.string.Announce_time_10_min_with_space),
                                3));

                        ChoiceDialog.show(fragmentManager,
                                getString(R.string.Announce_a_summary_every_ellipsize),
                                options,
                                new ChoiceDialog.Listener() {
                                    @Override
                                    public void onOptionSelected(int optionId) {
                                        // Maps the option id back to minutes: 2 gives 5, 3 gives
                                        // 10, and any other id gives 1.
                                        int min = 1;
                                        if (optionId == 2) min = 5;
                                        if (optionId == 3) min = 10;
                                        ProfileSettingsStore.get().setAnnounceTimeMinutes(workoutProfileId, min);
                                        refreshSwitches();
                                    }
                                });
                    }
                });
            } else {
                timeSwitch.setOnAction2ClickListener(null);
            }

        }
        // As with distance, a toggle refreshes all switches so the time row's color and picker
        // follow.
        timeSwitch.setOnCheckedChangedListener(new UIItemBase.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(@NonNull UIItemBase item, boolean checked) {
                ProfileSettingsStore.get().setAnnounceTime(workoutProfileId, checked);
                refreshSwitches();
            }
        });


        // Lap summary and device connection only store their value, because no other row depends
        // on them.
        final UIItemSwitchLine2 lapSummary = (UIItemSwitchLine2) viewFinder.find(R.id.wfaaa_lap_summary);
        lapSummary.setCheckedNoCallback(profileSettingsStore.isAnnounceLapSummary(workoutProfileId));
        lapSummary.setOnCheckedChangedListener(new UIItemBase.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(@NonNull UIItemBase item, boolean checked) {
                ProfileSettingsStore.get().setAnnounceLapSummary(workoutProfileId, checked);
            }
        });

        final UIItemSwitchLine2 deviceConnection = (UIItemSwitchLine2) viewFinder.find(R.id.wfaaa_device_connection);
        deviceConnection.setCheckedNoCallback(profileSettingsStore.isAnnounceDeviceConnection(workoutProfileId));
        deviceConnection.setOnCheckedChangedListener(new UIItemBase.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(@NonNull UIItemBase item, boolean checked) {
                ProfileSettingsStore.get().setAnnounceDeviceConnection(workoutProfileId, checked);
            }
        });

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wf_audio_announcements_activity);

        // -1 is the default when the extra is missing.
        workoutProfileId = getLaunchIntent().getIntExtra(EXTRA_WORKOUT_PROFILE_ID, -1);

        if (workoutProfileId == -1) {
            finish();
        }

        // Created here and used by refreshSwitches, which first runs from onResume after onCreate.
        viewFinder = new ViewFinder(this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up closes the activity directly, since it hosts no fragment back stack.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up settings changed while the screen was hidden.
        refreshSwitches();
    }

    @NonNull
    @Override
    protected String getScreenName() {
        return TAG;
    }

}
