/*
 * A compound view for choosing how many front chainrings there are (one, two or three) and how
 * many teeth each has. initView inflates the layout and wires the three count chips; each chip
 * calls refreshView to show the matching label and field slots, then reports the count to the
 * listener. setGearConfig fills the fields from a gear config and enables only the chips the
 * shifting type supports. It also attaches field click handlers that open a number picker bounded
 * by the neighbouring rings. Picked values only reach the listener, so the fields change again
 * only when setGearConfig runs with a new config.
 */
package com.ralrevio.fitness.ui.kickrbike.settings;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeShiftingCfgType;
import com.ralrevio.fitness.R;
import com.ralrevio.support.ui.common.UIChip;
import com.ralrevio.support.ui.common.UIItemHeaderAction;
import com.ralrevio.support.view.Dialogs;

public class WFKickrBikeChainRingLayout extends LinearLayout {
    @NonNull
    private static final String LOG_TAG = "WFKickrBikeChainRingLayout";

    /**
     * Callbacks to the host: the header action was tapped, a count chip was tapped with its count,
     * or a picker value was chosen for a cog index.
     */
    public interface OnChainRingLayoutClickListener {
        void onHeaderClicked();

        void onGearChipSelected(int chipCount);

        void onCogToothCountChanged(int cogIndex, int numberOfTeeth);

        void onInfoClicked();
    }

    /**
     * May be null; every call site checks it first, so with no listener the taps and picks are
     * simply dropped.
     */
    @Nullable
	protected OnChainRingLayoutClickListener listener;

    /**
     * Null until initView finds them, which is why refreshView and setGearConfig check them before
     * use.
     */
    private UIChip chip1x;
    private UIChip chip2x;
    private UIChip chip3x;
    /**
     * Slot use by ring count: with one ring only top-right (index 0); with two, bottom-right is
     * index 0 and bottom-left index 1; with three, bottom-right 0, bottom-left 1 and top-right 2,
     * so index 0 is always the smallest ring.
     */
    private TextView textBottomRight;
    private TextView textBottomLeft;
    private TextView textTopRight;
    private EditText editTopRight;
    private EditText editBottomLeft;
    private EditText editBottomRight;

    public WFKickrBikeChainRingLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public WFKickrBikeChainRingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WFKickrBikeChainRingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Called from initView during construction, so a subclass override runs before the subclass's
     * own field initialisers have run.
     */
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.wf_sensor_details_fragment_kickr_bike_chainring_layout;
    }

    public void setOnChainRingLayoutClickListener(@Nullable OnChainRingLayoutClickListener listener) {
        this.listener = listener;
    }

    /**
     * Cleared first so that the callers, which then check one chip, leave exactly one chip
     * checked.
     */
    private void uncheckAllChips() {
        chip1x.setChecked(false);
        chip2x.setChecked(false);
        chip3x.setChecked(false);
    }

    /**
     * A count outside 1 to 3 only unchecks the chips and clears the fields, leaving visibility as
     * it was. Because all three fields are emptied at the end, values must be written after this
     * call, as setGearConfig does.
     */
    private void refreshView(int chainRingCount) {
        if (chip1x == null || chip2x == null || chip3x == null) {
            Logger.error(LOG_TAG, "refreshView views are null");
            return;
        }

        uncheckAllChips();

        switch (chainRingCount) {
            case 1:
                chip1x.setChecked(true);
                textTopRight.setVisibility(View.VISIBLE);
                editTopRight.setVisibility(View.VISIBLE);
                textBottomLeft.setVisibility(View.GONE);
                editBottomLeft.setVisibility(View.GONE);
                textBottomRight.setVisibility(View.GONE);
                editBottomRight.setVisibility(View.GONE);
                textTopRight.setText(R.string.bike_settings_Number_of_teeth);
                break;
            case 2:
                chip2x.setChecked(true);
                // INVISIBLE rather than GONE keeps the unused top-right slot's space, so the two
                // visible slots stay in their positions.
                textTopRight.setVisibility(View.INVISIBLE);
                editTopRight.setVisibility(View.INVISIBLE);
                textBottomLeft.setVisibility(View.VISIBLE);
                editBottomLeft.setVisibility(View.VISIBLE);
                textBottomRight.setVisibility(View.VISIBLE);
                editBottomRight.setVisibility(View.VISIBLE);
                textBottomRight.setText(R.string.bike_config_chainring_option_little_ring);
                textBottomLeft.setText(R.string.bike_config_chainring_option_big_ring);
                break;
            case 3:
                chip3x.setChecked(true);
                textTopRight.setVisibility(View.VISIBLE);
                editTopRight.setVisibility(View.VISIBLE);
                textBottomLeft.setVisibility(View.VISIBLE);
                editBottomLeft.setVisibility(View.VISIBLE);
                textBottomRight.setVisibility(View.VISIBLE);
                editBottomRight.setVisibility(View.VISIBLE);
                textBottomRight.setText(R.string.bike_config_chainring_option_little_ring);
                textBottomLeft.setText(R.string.bike_config_chainring_option_middle_ring);
                textTopRight.setText(R.string.bike_config_chainring_option_big_ring);
                break;
        }
        editTopRight.setText("");
        editBottomLeft.setText("");
        editBottomRight.setText("");
    }

    /**
     * Opens a picker with the given range and starting value, and sends the chosen value with the
     * captured cogIndex. The listener is read when the value is chosen, not when the dialog opens.
     */
    private void showNumberPickerDialog(final int cogIndex, int cogToothCountMin, int cogToothCountMax, int cogToothCountSelected) {
        Context context = getContext();
        if (context == null) {
            Logger.error(LOG_TAG, "showNumberPickerDialog context is null");
            return;
        }
        Dialogs.showNumberPicker(context, 0,
                R.string.bike_settings_Number_of_teeth, null,
                cogToothCountSelected, cogToothCountMin, cogToothCountMax,
                new Dialogs.NumberPickerCallback() {
            @Override
            public void onValueSelected(int value) {
                if (listener != null)
                    listener.onCogToothCountChanged(cogIndex, value);
            }
        });
    }

    /**
     * Layout is initialized for all possible variations
     *  and chosen visibility depends on {@link #setGearConfig(CruxBikeGearCfg, Integer)}
     */
    protected void initView(@NonNull Context context) {
        // With attachToRoot true, the layout's children are added to this view, so the
        // findViewById calls below search them.
        View viewInTree = LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        if (viewInTree == null) {
            Logger.error(LOG_TAG, "init view inflate is null");
            return;
        }
        // Returning here leaves every chip and field null, so later refreshView and setGearConfig
        // calls stop at their null checks.
        Resources resources = getResources();
        if (resources == null) {
            Logger.error(LOG_TAG, "init resources are null");
            return;
        }

        View chainRingView = findViewById(R.id.wfsdf_kb_chainring_title);
        // A title view of any other type gets no header listener instead of failing the cast.
        if (chainRingView instanceof UIItemHeaderAction) {
            ((UIItemHeaderAction) chainRingView).setOnActionClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onHeaderClicked();
                }
            });
        }
        // The layout must hold each of these ids as a UIChip; if one were absent,
        // setOnClickListener would throw.
        chip1x = (UIChip) findViewById(R.id.wfsdf_kb_chainring_1x);
        chip1x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The chip is checked and the slots are laid out before the listener hears of it;
                // the fields are left empty until a config is set again.
                refreshView(1);
                if (listener != null)
                    listener.onGearChipSelected(1);
            }
        });
        chip2x = (UIChip) findViewById(R.id.wfsdf_kb_chainring_2x);
        chip2x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                refreshView(2);
                if (listener != null)
                    listener.onGearChipSelected(2);
            }
        });
        chip3x = (UIChip) findViewById(R.id.wfsdf_kb_chainring_3x);
        chip3x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                refreshView(3);
                if (listener != null)
                    listener.onGearChipSelected(3);
            }
        });
        this.textTopRight = (TextView) findViewById(R.id.wfsdf_kb_chainring_text_topright);
        this.textBottomLeft = (TextView) findViewById(R.id.wfsdf_kb_chainring_text_bottomleft);
        this.textBottomRight = (TextView) findViewById(R.id.wfsdf_kb_chainring_text_bottomright);
        editTopRight = (EditText) findViewById(R.id.wfsdf_kb_chainring_edit_topright);
        editBottomLeft = (EditText) findViewById(R.id.wfsdf_kb_chainring_edit_bottomleft);
        editBottomRight = (EditText) findViewById(R.id.wfsdf_kb_chainring_edit_bottomright);
    }

    /**
     * Allowed front gear config comes from the offered front shifting group.
     */
    public void setGearConfig(final @Nullable CruxBikeGearCfg frontGearCfg, final @Nullable Integer frontShiftingType) {
        // A null config or an uninitialised view changes nothing.
        if (frontGearCfg == null || chip1x == null || chip2x == null || chip3x == null) {
            Logger.error(LOG_TAG, "refreshView views are null");
            return;
        }

        // Done before the count check, so a config with an invalid count leaves no chip checked.
        uncheckAllChips();

        int cogCount = frontGearCfg.getCogCount();

        // An invalid count also leaves the fields, the chip enablement and the field click
        // handlers as they were.
        if (cogCount < 1 || cogCount > 3) {
            Logger.error(LOG_TAG, "refreshView frontGearCfg has invalid cog count");
            return;
        }

        // Must run before the switch, since refreshView clears the fields the switch then fills.
        refreshView(cogCount);
        switch (cogCount) {
            case 1: {
                // For example, a single 42-tooth ring shows "42" in the top-right field.
                editTopRight.setText(String.valueOf(frontGearCfg.getCogToothCount(0)));
                editBottomLeft.setText("");
                editBottomRight.setText("");
            }
            break;
            case 2: {
                editTopRight.setText("");
                // For example, rings of 34 and 50 teeth show 34 bottom-right and 50 bottom-left.
                editBottomRight.setText(String.valueOf(frontGearCfg.getCogToothCount(0)));
                editBottomLeft.setText(String.valueOf(frontGearCfg.getCogToothCount(1)));
            }
                break;
            case 3: {
                // For example, rings of 30/39/52 teeth show 30 bottom-right, 39 bottom-left and 52
                // top-right.
                editBottomRight.setText(String.valueOf(frontGearCfg.getCogToothCount(0)));
                editBottomLeft.setText(String.valueOf(frontGearCfg.getCogToothCount(1)));
                editTopRight.setText(String.valueOf(frontGearCfg.getCogToothCount(2)));
            }
                break;
        }
        // Each chip is enabled only if the shifting type is present and supports that ring count,
        // so a null type disables all three.
        if (frontShiftingType != null && CruxKickrBikeShiftingCfgType.supportsFrontCogCount(frontShiftingType, 1)) {
            chip1x.setEnabled(true);
        } else {
            chip1x.setEnabled(false);
        }
        if (frontShiftingType != null && CruxKickrBikeShiftingCfgType.supportsFrontCogCount(frontShiftingType, 2)) {
            chip2x.setEnabled(true);
        } else {
            chip2x.setEnabled(false);
        }
        if (frontShiftingType != null && CruxKickrBikeShiftingCfgType.supportsFrontCogCount(frontShiftingType, 3)) {
            chip3x.setEnabled(true);
        } else {
            chip3x.setEnabled(false);
        }

        // The handlers are replaced on every call and capture this frontGearCfg, so picker bounds
        // come from the last config set, not from values picked since.
        editTopRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single ring is index 0 with a range of 10 to 70. With more rings this field is
                // the big ring, index 2, kept above index 1: for 30/39/52 the picker spans 40 to
                // 70 and starts at 52.
                int cogIndex = 0;
                int cogToothCountMin = 10;
                if (frontGearCfg.getCogCount() > 1) {
                    cogIndex = 2;
                    cogToothCountMin = frontGearCfg.getCogToothCount(1) + 1;
                }
                int cogToothCountMax = 70;
                int cogToothCountSelected = frontGearCfg.getCogToothCount(cogIndex);

                showNumberPickerDialog(cogIndex, cogToothCountMin, cogToothCountMax, cogToothCountSelected);
            }
        });
        editBottomLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final int cogIndex = 1;
                // The middle slot is kept between its neighbours so teeth strictly increase with
                // index. For 30/39/52 the picker spans 31 to 51 and starts at 39; for two rings of
                // 34/50 it spans 35 to 70 and starts at 50.
                int cogToothCountMin = frontGearCfg.getCogToothCount(0) + 1;
                int cogToothCountMax = 70;
                if (frontGearCfg.getCogCount() == 2) {
                    cogToothCountMax = 70;
                } else {
                    cogToothCountMax = frontGearCfg.getCogToothCount(2) - 1;
                }
                int cogToothCountSelected = frontGearCfg.getCogToothCount(cogIndex);

                showNumberPickerDialog(cogIndex, cogToothCountMin, cogToothCountMax, cogToothCountSelected);
            }
        });
        // always allow setting the low ring for any config with >= 2 rings
        editBottomRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The smallest ring ranges from 10 up to one below index 1; for 34/50 the picker
                // spans 10 to 49 and starts at 34.
                final int cogIndex = 0;
                int cogToothCountMin = 10;
                int cogToothCountMax = frontGearCfg.getCogToothCount(1) - 1;
                int cogToothCountSelected = frontGearCfg.getCogToothCount(cogIndex);

                showNumberPickerDialog(cogIndex, cogToothCountMin, cogToothCountMax, cogToothCountSelected);
            }
        });
    }
}
