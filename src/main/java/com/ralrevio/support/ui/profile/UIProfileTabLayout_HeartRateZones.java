/*
 * Shows and edits heart-rate settings: maximum and resting heart rate, plus the lower bounds of
 * zones 2 to 5, all stored in the shared UserDatabase. Each edit field reports its text through
 * onTextChanged into a cached string field, and nothing is written while typing. When a field
 * loses focus, its commit method parses the cached text, writes the value to the database and
 * calls refreshView, which redraws every field from the database rather than from the cached text.
 * Editing a zone's lower bound sets the ceiling of the zone below it. The auto-calculate link asks
 * for confirmation, recalculates the zones and notifies the registered listener.
 */
package com.ralrevio.support.ui.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralrevio.common.android.ActivityStatusBar;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.support.database.HrSetting;
import com.ralrevio.support.database.UserDatabase;
import com.ralrevio.support.resources.HrZoneRange;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.UIItemBase;
import com.ralrevio.support.ui.common.UIItemEditLine2;
import com.ralrevio.support.view.DialogHelper;

public class UIProfileTabLayout_HeartRateZones extends ConstraintLayout {

    /**
     * Callback to the host, made after the user confirms auto-calculation and the recalculation
     * has been requested; this view does not redraw itself on that path.
     */
    public interface AutoCalculateListener {
        void onAutoCalculate();
    }

    @NonNull
    private static final String logTag = "UIProfileTabLayout_HeartRateZones";

    // View
    @Nullable private UIItemEditLine2  maxHrView;
    /**
     * Holds the latest text reported by the max HR field; only commitMaxHr reads it, when the
     * field loses focus.
     */
    @NonNull private String maxHrText = "";
    @Nullable private UIItemEditLine2  restingHrView;
    @NonNull private String restingHrText = "";

    /**
     * Only zones 2 to 5 get edit listeners; zone 1 is made read-only in refreshView, and its lower
     * bound is always shown as 0.
     */
    @Nullable private UIZoneItem zone5Item, zone4Item, zone3Item, zone2Item, zone1Item;
    /**
     * Cached lower-bound texts for zones 2 to 5; there is no zone 1 entry because that bound
     * cannot be edited.
     */
    @NonNull private String zone5Text = "", zone4Text = "", zone3Text = "", zone2Text = "";

    /**
     * Used for the confirm dialogs and string resources; each constructor assigns it before
     * calling initView, because initView reads this.context.
     */
    @NonNull private Context context;

    public UIProfileTabLayout_HeartRateZones(@NonNull Context context) {
        super(context);
        this.context=context;
        initView(context);
    }

    /**
     * Binds the listeners in a fixed pattern: onTextChanged only caches text, and onFocusChange
     * with hasFocus false commits it. It finishes with an unanimated refresh so every field starts
     * from database values.
     */
    private void initView(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.ui_profile_tab_layout_heart_rate_zones, this, true);

        setBackgroundResource(R.color.ui_profile_tab_background);
        this.context.getResources();

        // hr
        {
            maxHrView = (UIItemEditLine2) findViewById(R.id.hr_zones_max_hr);
            maxHrView.setOnUIItemEditTextChangedListener(
                    new UIItemBase.OnUIItemEditTextChangedListener() {

                        @Override
                        public void onFocusChange(@NonNull UIItemBase from, boolean hasFocus) {
                            Logger.debug(logTag, "onFocusChange Max HR hasFocus=" + hasFocus);
                            if (!hasFocus) {
                                // lost focus
                                commitMaxHr();
                            }
                        }

                        @Override
                        public void onTextChanged(@NonNull UIItemBase from, @NonNull String hrrText) {
                            // Only caches the text; nothing reaches the database until focus is
                            // lost.
                            maxHrText = hrrText;
                        }
                    }
            );
        }

        // rhr
        {
            restingHrView = (UIItemEditLine2) findViewById(R.id.hr_zones_resting_hr);
            restingHrView.setOnUIItemEditTextChangedListener(
                    new UIItemBase.OnUIItemEditTextChangedListener() {

                        @Override
                        public void onFocusChange(@NonNull UIItemBase from, boolean hasFocus) {
                            Logger.debug(logTag, "onFocusChange Resting HR hasFocus=" + hasFocus);
                            if (!hasFocus) {
                                // lost focus
                                commitRestingHr();
                            }
                        }

                        @Override
                        public void onTextChanged(@NonNull UIItemBase from, @NonNull String restingText) {
                            restingHrText = restingText;
                        }
                    }
            );
        }

        // auto calculate
        {
            TextView autoCalculateView = (TextView) findViewById(R.id.hr_zones_auto_calculate);
            autoCalculateView.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking only opens the confirmation dialog; the recalculation
                            // happens in its confirm callback.
                            showAutoCalculateDialog();
                        }
                    }
            );
        }

        // zone5
        {
            zone5Item = (UIZoneItem) findViewById(R.id.hr_zones_zone5);
            zone5Item.setOnUIItemEditTextChangedListener(
                    new UIItemBase.OnUIItemEditTextChangedListener() {

                        @Override
                        public void onFocusChange(@NonNull UIItemBase from, boolean hasFocus) {
                            Logger.debug(logTag, "onFocusChange Zone5 hasFocus=" + hasFocus);
                            // Zone N's lower bound is stored as the ceiling of zone N-1, so
                            // leaving the zone 5 field updates the zone 4 ceiling.
                            if (!hasFocus) {
                                // lost focus
                                checkFixHrCeiling(HrSetting.HR_ZONE_4_CEIL);
                            }
                        }

                        @Override
                        public void onTextChanged(@NonNull UIItemBase from, @NonNull String hrrText) {
                            zone5Text = hrrText;
                        }
                    }
            );
        }

        // zone4
        {
            zone4Item = (UIZoneItem) findViewById(R.id.hr_zones_zone4);
            zone4Item.setOnUIItemEditTextChangedListener(
                    new UIItemBase.OnUIItemEditTextChangedListener() {

                        @Override
                        public void onFocusChange(@NonNull UIItemBase from, boolean hasFocus) {
                            Logger.debug(logTag, "onFocusChange Zone4 hasFocus=" + hasFocus);
                            if (!hasFocus) {
                                // lost focus
                                checkFixHrCeiling(HrSetting.HR_ZONE_3_CEIL);
                            }
                        }

                        @Override
                        public void onTextChanged(@NonNull UIItemBase from, @NonNull String hrrText) {
                            zone4Text = hrrText;
                        }
                    }
            );
        }

        // zone3
        {
            zone3Item = (UIZoneItem) findViewById(R.id.hr_zones_zone3);
            zone3Item.setOnUIItemEditTextChangedListener(
                    new UIItemBase.OnUIItemEditTextChangedListener() {

                        @Override
                        public void onFocusChange(@NonNull UIItemBase from, boolean hasFocus) {
                            Logger.debug(logTag, "onFocusChange Zone3 hasFocus=" + hasFocus);
                            if (!hasFocus) {
                                // lost focus
                                checkFixHrCeiling(HrSetting.HR_ZONE_2_CEIL);
                            }
                        }

                        @Override
                        public void onTextChanged(@NonNull UIItemBase from, @NonNull String hrrText) {
                            zone3Text = hrrText;
                        }
                    }
            );
        }

        // zone2
        {
            zone2Item = (UIZoneItem) findViewById(R.id.hr_zones_zone2);
            zone2Item.setOnUIItemEditTextChangedListener(
                    new UIItemBase.OnUIItemEditTextChangedListener() {

                        @Override
                        public void onFocusChange(@NonNull UIItemBase from, boolean hasFocus) {
                            Logger.debug(logTag, "onFocusChange Zone2 hasFocus=" + hasFocus);
                            if (!hasFocus) {
                                // lost focus
                                checkFixHrCeiling(HrSetting.HR_ZONE_1_CEIL);
                            }
                        }

                        @Override
                        public void onTextChanged(@NonNull UIItemBase from, @NonNull String hrrText) {
                            zone2Text = hrrText;
                        }
                    }
            );
        }

        // zone1
        {
            // Zone 1 gets no listener because its bounds are not editable here.
            zone1Item = (UIZoneItem) findViewById(R.id.hr_zones_zone1);
        }

        // The first fill is not animated; commits later refresh with animation.
        refreshView(false);
    }

    /**
     * The dialog message is filled with the profile's current maximum heart rate through
     * String.format.
     */
    private void showAutoCalculateDialog() {
        final UserDatabase userDatabase = UserDatabase.getInstance();
        final String msg = String.format(context.getResources()
                .getString(R.string.hr_zones_auto_calculate_message),
                userDatabase.getProfile().getMaxHeartRate());

        DialogHelper.showConfirmDialog(context, 0, R.string.hr_zones_auto_calculate_title, msg,
                R.string.hr_zones_dialog_primary_button,
                R.string.dialog_secondary_button,
                new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The string argument is a caller label. After recalculating, the method
                        // calls the listener only if one is set, and it does not call refreshView
                        // itself.
                        userDatabase.recalculateHrZones("UIProfileTabLayout_HeartRateZones-onAutoCalculateClicked");

                        if (autoCalculateListener != null) {
                            autoCalculateListener.onAutoCalculate();
                        }
                    }
                });
    }

    /**
     * Reads the cached text of the zone above the given ceiling (ZONE_1_CEIL uses zone2Text, up to
     * ZONE_4_CEIL using zone5Text). Unparsable text triggers a refresh that puts back the stored
     * values. Text equal to the stored ceiling returns without writing. Any other number is stored
     * as the ceiling minus one.
     */
    private void checkFixHrCeiling(@NonNull HrSetting hrSetting) {
        final UserDatabase userDatabase = UserDatabase.getInstance();

        Integer userTEnteredHr;

        switch (hrSetting) {
            case HR_ZONE_1_CEIL:
                userTEnteredHr = NumberUtils.parseInteger(zone2Text);
                if (userTEnteredHr==null) {
                    refreshView(true);
                    return;
                }
                // Each case returns early when the typed number equals the ceiling already stored,
                // so a focus change with that value writes nothing.
                if (((Integer) userDatabase.getHrCeiling(hrSetting)).intValue() == userTEnteredHr.intValue()) {
                    // nothing changed
                    return;
                }
                break;
            case HR_ZONE_2_CEIL:
                userTEnteredHr = NumberUtils.parseInteger(zone3Text);
                if (userTEnteredHr == null) {
                    refreshView(true);
                    return;
                }
                if (((Integer) userDatabase.getHrCeiling(hrSetting)).intValue() == userTEnteredHr.intValue()) {
                    // nothing changed
                    return;
                }
                break;
            case HR_ZONE_3_CEIL:
                userTEnteredHr = NumberUtils.parseInteger(zone4Text);
                if (userTEnteredHr == null) {
                    refreshView(true);
                    return;
                }
                if (((Integer) userDatabase.getHrCeiling(hrSetting)).intValue() == userTEnteredHr.intValue()) {
                    // nothing changed
                    return;
                }
                break;
            case HR_ZONE_4_CEIL:
                userTEnteredHr = NumberUtils.parseInteger(zone5Text);
                if (userTEnteredHr == null) {
                    refreshView(true);
                    return;
                }
                if (((Integer) userDatabase.getHrCeiling(hrSetting)).intValue() == userTEnteredHr.intValue()) {
                    // nothing changed
                    return;
                }
                break;
            default:
                // Any setting other than the four zone ceilings is logged and ignored.
                Logger.error("Invalid HR ceiling " + hrSetting);
                return;
        }

        // A typed lower bound L means the zone below ends at L-1. For example, typing 141 into
        // zone 3 stores 140 as the HR_ZONE_2_CEIL ceiling, and the refresh then redraws all zones
        // from the database.
        int oletValue = userTEnteredHr - 1;
        userDatabase.setHrCeiling(hrSetting, oletValue, null,"UIProfileTabLayout_HeartRateZones-checkFixHrCeilSetValue");
        refreshView(true);
    }

    /**
     * Parses the cached max HR text. Unparsable text refreshes the fields back to the stored
     * values, and an unchanged value returns early. Otherwise the value is written before the
     * confirm dialog is shown, so the new value is already stored while the dialog is open.
     */
    private void commitMaxHr() {
        final UserDatabase userDatabase = UserDatabase.getInstance();
        final Integer newMaxHr = NumberUtils.parseInteger(maxHrText);

        if (newMaxHr == null) {
            refreshView(true);
            return;
        }

        if (userDatabase.getMaxHr() == newMaxHr) {
            // nothing changed
            return;
        }

        userDatabase.setHrValue(HrSetting.HR_MAX, newMaxHr, null,
                "UIProfileTabLayout_HeartRateZones-onCommitMaxHR");

        // Confirming this dialog reverts the new maximum through undoHrValue, while the other
        // button leaves it stored.
        DialogHelper.showConfirmDialog(context, 0, R.string.hr_zones_max_hr_dialog_title, null,
                R.string.hr_zones_dialog_primary_button, R.string.hr_zones_max_hr_dialog_secondary_button,
                new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The confirm path clears focus and then undoes the write; the refresh
                        // afterwards shows the restored value.
                        maxHrView.clearFocus();
                        userDatabase.undoHrValue("UIProfileTabLayout_HeartRateZones-onCommitMaxHR");
                        refreshView(true);
                    }
                });

        // This refresh runs right after the dialog is requested and shows the newly stored
        // maximum.
        refreshView(true);

        // Clearing focus and hiding the keyboard end the edit after a successful write; the
        // early-return paths above leave focus where it is.
        maxHrView.clearFocus();
        ActivityStatusBar.hideKeyboard(maxHrView);
    }

    /**
     * Follows the same parse, compare and write steps as commitMaxHr, but writes through
     * setRestingHr and shows no undo dialog.
     */
    private void commitRestingHr() {
        final UserDatabase userDatabase = UserDatabase.getInstance();
        final Integer newRestingHr = NumberUtils.parseInteger(restingHrText);

        if (newRestingHr == null) {
            refreshView(true);
            return;
        }

        if (userDatabase.getRestingHr() == newRestingHr) {
            // nothing changed
            return;
        }

        userDatabase.setRestingHr(newRestingHr, "UIProfileTabLayout_HeartRateZones-onCommitRestingHR");
        refreshView(true);

        restingHrView.clearFocus();
        ActivityStatusBar.hideKeyboard(restingHrView);
    }

    /**
     * Redraws every field from UserDatabase and ignores the cached texts. It expects getHrZones to
     * return at least five ranges, indexed 0 to 4. Each shown lower bound is the range floor plus
     * one; for example, a floor of 120 displays as 121.
     */
    public void refreshView(boolean animate) {
        UserDatabase userDatabase = UserDatabase.getInstance();

        HrZoneRange[] hrZones = userDatabase.getHrZones();

        // update hr view
        {
            maxHrView.setValue(Math.round(userDatabase.getMaxHr()) + "", animate);
            restingHrView.setValue(Math.round(userDatabase.getRestingHr()) + "", animate);
        }

        // update hr zones
        {
            // Zone 1 is marked read-only on every refresh, and its lower bound is always 0.
            zone1Item.setReadOnly();
            zone1Item.setLowerLimitText("0", animate);
            zone1Item.setUpperLimitText(hrZones[0].getCeiling() + "", animate);

            zone2Item.setLowerLimitText((hrZones[1].getFloor() + 1) + "", animate);
            zone2Item.setUpperLimitText(hrZones[1].getCeiling() + "", animate);

            zone3Item.setLowerLimitText((hrZones[2].getFloor() + 1) + "", animate);
            zone3Item.setUpperLimitText(hrZones[2].getCeiling() + "", animate);

            zone4Item.setLowerLimitText((hrZones[3].getFloor() + 1) + "", animate);
            zone4Item.setUpperLimitText(hrZones[3].getCeiling() + "", animate);

            zone5Item.setLowerLimitText((hrZones[4].getFloor() + 1) + "", animate);
            // Zone 5 has no upper limit and shows the infinity sign.
            zone5Item.setUpperLimit("\u221E");
        }
    }

    /**
     * Assigns context before initView, for the same reason as the one-argument constructor.
     */
    public UIProfileTabLayout_HeartRateZones(@NonNull Context context,
                                             @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView(context);
    }

    public UIProfileTabLayout_HeartRateZones(@NonNull Context context,
                                             @Nullable AttributeSet attrs,
                                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView(context);
    }

    /**
     * May be null; showAutoCalculateDialog checks it before each call.
     */
    @Nullable
    private AutoCalculateListener autoCalculateListener;
    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setAutoCalculateListener(@Nullable AutoCalculateListener autoCalculateListener) {
        this.autoCalculateListener = autoCalculateListener;
    }
}
