/*
 * Shows the user's power zones on a profile tab, either from the local user database, where they
 * can be edited, or from a cloud config, where they are read-only. Eight zone rows, an FTP edit
 * line and a 6/7/8 zone-count dropdown are inflated once. Text-change callbacks buffer raw text
 * into string fields, and focus loss commits that text to the UserDatabase singleton. Every local
 * commit ends with refresh(null), which redraws the rows from stored values. Typing the lower
 * limit of zone N writes the ceiling of zone N-1. The auto-calculate dialog syncs FTP, redraws,
 * then notifies an optional listener.
 */
package com.ralrevio.support.ui.profile;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralrevio.common.android.ActivityStatusBar;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.NumberUtils;
import com.ralrevio.support.cloud.CloudPowerZoneCfgDao;
import com.ralrevio.support.database.PowerZoneCeil;
import com.ralrevio.support.database.UserDatabase;
import com.ralrevio.support.resources.PowerZoneCfg;
import com.ralrevio.support.resources.ZoneCfg;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.DropdownOption;
import com.ralrevio.support.ui.common.UIItemEditLine2;
import com.ralrevio.support.ui.common.UIItemSimpleLine2;
import com.ralrevio.support.ui.common.UIItemVerticalDropdown;
import com.ralrevio.support.ui.common.UIItemBase;
import com.ralrevio.support.view.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class UIProfileTabLayout_PowerZones extends ConstraintLayout {

    private static final String TAG = "UIProfileTabLayout_PowerZones";

    /**
     * Called after a confirmed auto-calculate, once the local redraw has already run.
     */
    public interface AutoCalculateListener {
        void onAutoCalculate();
    }

    /**
     * Kept as a field because initViews reads resources through it, so each constructor assigns it
     * before calling initViews.
     */
    @NonNull
    private final Context context;

    @Nullable
    private UIItemVerticalDropdown numberOfZonesDropdown;

    /**
     * Slot i holds zone i+1. All eight rows always exist, and refresh hides the slots past the
     * configured zone count.
     */
    @NonNull
    private final UIZoneItem[] zoneItems = new UIZoneItem[8]; // Always store 8 in array

    @Nullable
    private UIItemEditLine2 ftpEditLine;

    /**
     * The count line and the text under it are visible only in cloud mode.
     */
    @Nullable
    private UIItemSimpleLine2 cloudZoneCountLine;

    @Nullable
    private TextView cloudZoneCountText;

    @Nullable
    private TextView autoCalculateButton;

    /**
     * When null, a confirmed auto-calculate notifies no one.
     */
    @Nullable
    private AutoCalculateListener autoCalculateListener;

    public UIProfileTabLayout_PowerZones(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    /**
     * Raw text buffered by the onTextChanged callbacks and read only on focus loss. Java runs
     * these initializers after super(...) returns and before initViews, even though they appear
     * after the constructor.
     */
    @NonNull private String ftpValue = "";
    /**
     * Each zoneNValue holds the lower-limit text of zone N and is committed as the ceiling of zone
     * N-1.
     */
    @NonNull private String zone8Value = "";
    @NonNull private String zone7Value = "";
    @NonNull private String zone6Value = "";
    @NonNull private String zone5Value = "";
    @NonNull private String zone4Value = "";
    @NonNull private String zone3Value = "";
    @NonNull private String zone2Value = "";

    private void initViews(@NonNull Context context) {
        // attachToRoot is true, so the inflated views become children of this layout, and the
        // findViewById calls below rely on that.
        LayoutInflater.from(context).inflate(R.layout.ui_profile_tab_layout_power_zones, this, true);
        setBackgroundResource(R.color.profile_tab_background);

        Resources resources = this.context.getResources();

        ftpEditLine = findViewById(R.id.power_zones_ftp);
        // Text changes are only buffered. Validation waits for focus loss, so a partial entry such
        // as "2" on the way to "250" is never checked.
        ftpEditLine.setOnUIItemEditTextChangedListener(new UIItemBase.OnUIItemEditTextChangedListener() {
            @Override
            public void onFocusChanged(@NonNull UIItemBase item, boolean hasFocus) {
                Logger.d(TAG, "onFocusChange FTP hasFocus=" + hasFocus);
                if (! hasFocus) {
                    commitFtp();
                }
            }

            @Override
            public void onTextChanged(@NonNull UIItemBase item, @NonNull String value) {
                ftpValue = value;
            }
        });

        cloudZoneCountLine = findViewById(R.id.power_zones_cloud_zone_count);
        cloudZoneCountText = findViewById(R.id.power_zones_cloud_zone_count_text);

        // Option values are Integer zone counts, which the selection listener casts back.
        List<DropdownOption> options = new ArrayList<>();
        options.add(new DropdownOption(6, resources.getString(R.string.power_zones_six)));
        options.add(new DropdownOption(7, resources.getString(R.string.power_zones_seven)));
        options.add(new DropdownOption(8, resources.getString(R.string.power_zones_eight)));

        numberOfZonesDropdown = findViewById(R.id.power_zones_number_of_zones);
        numberOfZonesDropdown.setDropdownOptions(options);
        numberOfZonesDropdown.setOnDropdownOptionSelectedListener(new UIItemBase.OnDropdownOptionSelectedListener() {
            @Override
            public void onOptionSelected(@NonNull DropdownOption option) {
                // The cast holds because every option above was built with an Integer value.
                commitZoneCount((Integer) option.getValue());
            }
        });

        autoCalculateButton = findViewById(R.id.power_zones_auto_calculate);
        autoCalculateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string is passed through to syncFtp as its log source label.
                showAutoCalculateDialog("UIProfileTabLayout_PowerZones-onAutoCalculateClicked");
            }
        });

        UIZoneItem zone8 = findViewById(R.id.power_zones_zone8);
        zone8.setOnUIItemEditTextChangedListener(new UIItemBase.OnUIItemEditTextChangedListener() {
            @Override
            public void onFocusChanged(@NonNull UIItemBase item, boolean hasFocus) {
                Logger.d(TAG, "onFocusChange Zone8 hasFocus=" + hasFocus);
                if (! hasFocus) {
                    // Zone 8's lower limit is stored as zone 7's ceiling. The same shifted-by-one
                    // pairing repeats for zones 7 down to 2.
                    commitPowerZoneCeil(PowerZoneCeil.PWR_ZONE_7_CEIL);
                }
            }

            @Override
            public void onTextChanged(@NonNull UIItemBase item, @NonNull String value) {
                zone8Value = value;
            }
        });
        zoneItems[7] = zone8;

        UIZoneItem zone7 = findViewById(R.id.power_zones_zone7);
        zone7.setOnUIItemEditTextChangedListener(new UIItemBase.OnUIItemEditTextChangedListener() {
            @Override
            public void onFocusChanged(@NonNull UIItemBase item, boolean hasFocus) {
                Logger.d(TAG, "onFocusChange Zone7 hasFocus=" + hasFocus);
                if (! hasFocus) {
                    commitPowerZoneCeil(PowerZoneCeil.PWR_ZONE_6_CEIL);
                }
            }

            @Override
            public void onTextChanged(@NonNull UIItemBase item, @NonNull String value) {
                zone7Value = value;
            }
        });
        zoneItems[6] = zone7;

        UIZoneItem zone6 = findViewById(R.id.power_zones_zone6);
        zone6.setOnUIItemEditTextChangedListener(new UIItemBase.OnUIItemEditTextChangedListener() {
            @Override
            public void onFocusChanged(@NonNull UIItemBase item, boolean hasFocus) {
                Logger.d(TAG, "onFocusChange Zone6 hasFocus=" + hasFocus);
                if (! hasFocus) {
                    commitPowerZoneCeil(PowerZoneCeil.PWR_ZONE_5_CEIL);
                }
            }

            @Override
            public void onTextChanged(@NonNull UIItemBase item, @NonNull String value) {
                zone6Value = value;
            }
        });
        zoneItems[5] = zone6;

        UIZoneItem zone5 = findViewById(R.id.power_zones_zone5);
        zone5.setOnUIItemEditTextChangedListener(new UIItemBase.OnUIItemEditTextChangedListener() {
            @Override
            public void onFocusChanged(@NonNull UIItemBase item, boolean hasFocus) {
                Logger.d(TAG, "onFocusChange Zone5 hasFocus=" + hasFocus);
                if (! hasFocus) {
                    commitPowerZoneCeil(PowerZoneCeil.PWR_ZONE_4_CEIL);
                }
            }

            @Override
            public void onTextChanged(@NonNull UIItemBase item, @NonNull String value) {
                zone5Value = value;
            }
        });
        zoneItems[4] = zone5;

        UIZoneItem zone4 = findViewById(R.id.power_zones_zone4);
        zone4.setOnUIItemEditTextChangedListener(new UIItemBase.OnUIItemEditTextChangedListener() {
            @Override
            public void onFocusChanged(@NonNull UIItemBase item, boolean hasFocus) {
                Logger.d(TAG, "onFocusChange Zone4 hasFocus=" + hasFocus);
                if (! hasFocus) {
                    commitPowerZoneCeil(PowerZoneCeil.PWR_ZONE_3_CEIL);
                }
            }

            @Override
            public void onTextChanged(@NonNull UIItemBase item, @NonNull String value) {
                zone4Value = value;
            }
        });
        zoneItems[3] = zone4;

        UIZoneItem zone3 = findViewById(R.id.power_zones_zone3);
        zone3.setOnUIItemEditTextChangedListener(new UIItemBase.OnUIItemEditTextChangedListener() {
            @Override
            public void onFocusChanged(@NonNull UIItemBase item, boolean hasFocus) {
                Logger.d(TAG, "onFocusChange Zone3 hasFocus=" + hasFocus);
                if (! hasFocus) {
                    commitPowerZoneCeil(PowerZoneCeil.PWR_ZONE_2_CEIL);
                }
            }

            @Override
            public void onTextChanged(@NonNull UIItemBase item, @NonNull String value) {
                zone3Value = value;
            }
        });
        zoneItems[2] = zone3;

        UIZoneItem zone2 = findViewById(R.id.power_zones_zone2);
        zone2.setOnUIItemEditTextChangedListener(new UIItemBase.OnUIItemEditTextChangedListener() {
            @Override
            public void onFocusChanged(@NonNull UIItemBase item, boolean hasFocus) {
                Logger.d(TAG, "onFocusChange Zone2 hasFocus=" + hasFocus);
                if (! hasFocus) {
                    commitPowerZoneCeil(PowerZoneCeil.PWR_ZONE_1_CEIL);
                }
            }

            @Override
            public void onTextChanged(@NonNull UIItemBase item, @NonNull String value) {
                zone2Value = value;
            }
        });
        zoneItems[1] = zone2;

        // Zone 1 gets no listener: its lower limit is always shown as "0", and refresh makes it
        // read-only.
        UIZoneItem zone1 = findViewById(R.id.power_zones_zone1);
        zoneItems[0] = zone1;
    }

    /**
     * Only the confirm callback changes anything. The dialog itself writes nothing.
     */
    private void showAutoCalculateDialog(@Nullable final String logSrc) {
        final UserDatabase userDatabase = UserDatabase.getInstance();

        // The message uses the FTP stored at call time. From commitFtp, setFtp has already run, so
        // the message shows the new value.
        String message = String.format(context.getResources().getString(R.string.power_zones_auto_calculate_message), userDatabase.getFtp());
        DialogHelper.showConfirmDialog(context, 0, R.string.power_zones_auto_calculate_title, message, R.string.power_zones_auto_calculate, R.string.cancel, new DialogHelper.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Redrawing after syncFtp lets the rows show whatever syncFtp stored. The listener
                // is notified last.
                userDatabase.syncFtp(logSrc);
                refreshWithoutCloud(true);
                if (autoCalculateListener != null) {
                    autoCalculateListener.onAutoCalculate();
                }
            }
        });
    }

    /**
     * Validates the buffered FTP text and stores it. With 200 stored: "250" saves 250, opens the
     * dialog and redraws; "0" or "1001" shows a toast and the redraw puts "200" back; "200" does
     * nothing. A null parse result just redraws.
     */
    private void commitFtp() {
        final UserDatabase userDatabase = UserDatabase.getInstance();

        Integer ftp = NumberUtils.parseInteger(ftpValue);
        if (ftp == null) {
            refreshWithoutCloud(true);
            return;
        }

        // Accepted range is 1 to 1000 inclusive.
        if (ftp <= 0 || ftp > 1000) {
            Toast.makeText(context, context.getResources().getString(R.string.power_zones_invalid_ftp), Toast.LENGTH_LONG).show();
            refreshWithoutCloud(true);
            return;
        }

        // An unchanged value returns before the dialog, so refocusing and leaving the field
        // without edits prompts nothing.
        if (userDatabase.getFtp() == ftp) {
            return;
        }

        userDatabase.setFtp(ftp, "UIProfileTabLayout_PowerZones-onCommitFTP");
        showAutoCalculateDialog("UIProfileTabLayout_PowerZones-onCommitFTP");
        // The redraw runs at once and does not wait for the dialog to be confirmed.
        refreshWithoutCloud(true);
        // If clearing focus re-enters commitFtp, the equality check above stops it, because the
        // buffered text now matches the stored FTP.
        ftpEditLine.clearFocus();
        ActivityStatusBar.hideKeyboard(ftpEditLine);
    }

    /**
     * Maps each ceiling to the buffered text of the zone above it. With zone3Value "180" and a
     * stored PWR_ZONE_2_CEIL of 170, this saves 180 and redraws. A stored 180 returns without a
     * redraw, and a null parse result only redraws.
     */
    private void commitPowerZoneCeil(@NonNull PowerZoneCeil zoneCeil) {
        final UserDatabase userDatabase = UserDatabase.getInstance();

        Integer ceil;

        switch (zoneCeil) {
            case PWR_ZONE_1_CEIL:
                ceil = NumberUtils.parseInteger(zone2Value);
                if (ceil == null) {
                    refreshWithoutCloud(true);
                    return;
                }
                // Both sides are compared as int, so equal values never fail as distinct Integer
                // objects would under ==.
                if (((Integer) userDatabase.getPowerZoneCeil(zoneCeil)).intValue() == ceil.intValue()) {
                    return;
                }
                break;
            case PWR_ZONE_2_CEIL:
                ceil = NumberUtils.parseInteger(zone3Value);
                if (ceil == null) {
                    refreshWithoutCloud(true);
                    return;
                }
                if (((Integer) userDatabase.getPowerZoneCeil(zoneCeil)).intValue() == ceil.intValue()) {
                    return;
                }
                break;
            case PWR_ZONE_3_CEIL:
                ceil = NumberUtils.parseInteger(zone4Value);
                if (ceil == null) {
                    refreshWithoutCloud(true);
                    return;
                }
                if (((Integer) userDatabase.getPowerZoneCeil(zoneCeil)).intValue() == ceil.intValue()) {
                    return;
                }
                break;
            case PWR_ZONE_4_CEIL:
                ceil = NumberUtils.parseInteger(zone5Value);
                if (ceil == null) {
                    refreshWithoutCloud(true);
                    return;
                }
                if (((Integer) userDatabase.getPowerZoneCeil(zoneCeil)).intValue() == ceil.intValue()) {
                    return;
                }
                break;
            case PWR_ZONE_5_CEIL:
                ceil = NumberUtils.parseInteger(zone6Value);
                if (ceil == null) {
                    refreshWithoutCloud(true);
                    return;
                }
                if (((Integer) userDatabase.getPowerZoneCeil(zoneCeil)).intValue() == ceil.intValue()) {
                    return;
                }
                break;
            case PWR_ZONE_6_CEIL:
                ceil = NumberUtils.parseInteger(zone7Value);
                if (ceil == null) {
                    refreshWithoutCloud(true);
                    return;
                }
                if (((Integer) userDatabase.getPowerZoneCeil(zoneCeil)).intValue() == ceil.intValue()) {
                    return;
                }
                break;
            case PWR_ZONE_7_CEIL:
                ceil = NumberUtils.parseInteger(zone8Value);
                if (ceil == null) {
                    refreshWithoutCloud(true);
                    return;
                }
                if (((Integer) userDatabase.getPowerZoneCeil(zoneCeil)).intValue() == ceil.intValue()) {
                    return;
                }
                break;
            // Any other constant is logged and dropped, so ceil is assigned on every path that
            // reaches the write.
            default:
                Logger.e("Invalid pwr cfg zone " + zoneCeil);
                return;
        }

        userDatabase.setPowerZoneCeil(zoneCeil, ceil, null, "UIProfileTabLayout_PowerZones-onCommitPowerZoneCeil");
        refreshWithoutCloud(true);
    }

    /**
     * Receives 6, 7 or 8 from the dropdown. The redraw then picks the matching title set and hides
     * the extra rows.
     */
    private void commitZoneCount(int count) {
        final UserDatabase userDatabase = UserDatabase.getInstance();
        userDatabase.setNumberOfZones(count, "UIProfileTabLayout_PowerZones-onNumberPowerZoneOptionSelected");
        refreshWithoutCloud(true);
    }

    /**
     * Refresh the view from the given cloud zones, shown read-only.
     *
     * @param cloudPowerZoneCfgDao if null then show the locally stored zones in edit mode.
     * @param animate whether to animate changes.
     */
    public void refresh(@Nullable CloudPowerZoneCfgDao cloudPowerZoneCfgDao, boolean animate) {
        // A non-null DAO selects cloud mode, and every visibility and title choice below follows
        // from this flag.
        boolean cloudPresent = cloudPowerZoneCfgDao != null;

        final PowerZoneCfg[] powerZoneCfgs;

        if (cloudPresent) {
            powerZoneCfgs = cloudPowerZoneCfgDao.getZones();
            cloudZoneCountLine.setValue("" + cloudPowerZoneCfgDao.getZoneCount(), animate);
            // All eight slots are locked, zone 1 included.
            for (UIZoneItem zoneItem : zoneItems) {
                zoneItem.setReadOnly();
            }
        } else {
            UserDatabase userDatabase = UserDatabase.getInstance();
            powerZoneCfgs = userDatabase.getPowerZones();
            // The FTP text is refreshed only in local mode. In cloud mode the line is hidden and
            // keeps its old text.
            ftpEditLine.setValue("" + userDatabase.getFtp(), animate);
            // Unlocks the slots a cloud refresh locked. Zone 1 is locked again below.
            for (UIZoneItem zoneItem : zoneItems) {
                zoneItem.setEditable();
            }
        }

        // INVISIBLE keeps the controls' space so rows don't shift between modes, while GONE
        // removes the button entirely.
        ftpEditLine.setVisibility(cloudPresent ?  INVISIBLE : VISIBLE);
        numberOfZonesDropdown.setVisibility(cloudPresent ? INVISIBLE : VISIBLE);
        autoCalculateButton.setVisibility(cloudPresent ? GONE : VISIBLE);
        cloudZoneCountLine.setVisibility(cloudPresent ? VISIBLE : GONE);
        cloudZoneCountText.setVisibility(cloudPresent ? VISIBLE : GONE);

        // The selection follows the zone array length in cloud mode too, even though the dropdown
        // is hidden there.
        numberOfZonesDropdown.setDropdownSelectedTag(powerZoneCfgs.length);

        int[] zoneTitles;

        // In local mode, any length other than 8 or 7 falls through to the six-zone titles.
        if (cloudPresent) {
            zoneTitles = PowerZoneCfg.zoneTitlesCloud;
        } else if (powerZoneCfgs.length == 8) {
            zoneTitles = PowerZoneCfg.zoneTitles8;
        } else if (powerZoneCfgs.length == 7) {
            zoneTitles = PowerZoneCfg.zoneTitles7;
        } else {
            zoneTitles = PowerZoneCfg.zoneTitles6;
        }

        // A row is shown only if both the zone array and the title array reach its index. For 7
        // local zones with seven titles, slots 0 to 6 are shown, slot 6 gets "∞" and slot 7 is
        // hidden.
        for (int i = 0; i < zoneItems.length; i++) {
            UIZoneItem zoneItem = zoneItems[i];
            if (powerZoneCfgs.length > i && zoneTitles.length > i) {
                ZoneCfg cfg = powerZoneCfgs[i];

                // Locked again here because the local branch above unlocked every slot.
                if (i == 0) {
                    zoneItem.setReadOnly();
                    zoneItem.setLowerLimitText("0", animate);
                } else {
                    // The shown lower limit is the stored lower bound plus one, so a bound of 150
                    // displays "151".
                    zoneItem.setLowerLimitText("" + (cfg.getLowerBound() + 1), animate);
                }

                if (i == powerZoneCfgs.length - 1) {
                    // The last visible row is open-ended. setUpperLimit sets it without animation.
                    zoneItem.setUpperLimit("∞");
                } else {
                    zoneItem.setUpperLimitText("" + cfg.getUpperBound(), animate);
                }

                zoneItem.setVisibility(VISIBLE);
                zoneItem.getTitleTextView().setText(zoneTitles[i]);
            } else {
                zoneItem.setVisibility(GONE);
            }
        }
    }

    /**
     * Passing null stops notifications.
     */
    public void setAutoCalculateListener(@Nullable AutoCalculateListener autoCalculateListener) {
        this.autoCalculateListener = autoCalculateListener;
    }

    //
    // Constructors
    //

    public UIProfileTabLayout_PowerZones(
            @NonNull Context context,
            @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public UIProfileTabLayout_PowerZones(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    /**
     * Every local commit path ends here, so the rows show stored data and rejected or unparseable
     * text is overwritten.
     */
    private void refreshWithoutCloud(boolean animate) {
        refresh(null, animate);
    }


}
