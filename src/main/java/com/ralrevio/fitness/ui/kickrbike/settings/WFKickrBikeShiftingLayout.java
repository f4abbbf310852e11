/*
 * A compound view of five chips for choosing a shifting type, coded 0 to 4 in the order the chip
 * fields are declared, with at most one chip checked. initView inflates the layout, labels the
 * first chip from a format string plus a translated type name, and wires each chip to
 * selectShiftingType. That method checks the chip through refreshView and then tells the listener.
 * Because refreshView is public, the host can show a stored type without firing the callback.
 */
package com.ralrevio.fitness.ui.kickrbike.settings;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.R;
import com.ralrevio.support.ui.common.UIChip;
import com.ralrevio.support.ui.common.UIItemHeaderAction;

public class WFKickrBikeShiftingLayout extends LinearLayout {
    @NonNull
    private static final String TAG = "WFKickrBikeShiftingLayout";

    /**
     * Callbacks to the host: the header action was tapped, or a chip was tapped, reported with its
     * type code.
     */
    public interface OnShiftingLayoutClickListener {
        void onHeaderClicked();

        void onShiftingTypeSelected(int shiftingType);
    }

    /**
     * May be null; each call site checks it, so taps without a listener only update the chips.
     */
    @Nullable
	protected OnShiftingLayoutClickListener listener;

    /**
     * Null until initView assigns them; refreshView checks all five before touching any.
     */
    private UIChip chipShimanoPlus;
    private UIChip chipShimanoSynchro;
    private UIChip chipSramEtap;
    private UIChip chipSramMechanical;
    private UIChip chipCampagnolo;

    public WFKickrBikeShiftingLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public WFKickrBikeShiftingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WFKickrBikeShiftingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Called from initView during construction, so a subclass override runs before that subclass's
     * fields are initialised.
     */
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.wf_sensor_details_fragment_kickr_bike_shifting_layout;
    }

    public void setOnShiftingLayoutClickListener(@Nullable OnShiftingLayoutClickListener listener) {
        this.listener = listener;
    }

    /**
     * Run before checking a single chip so the chips behave as a one-of-five choice.
     */
    private void uncheckAllChips() {
        chipShimanoPlus.setChecked(false);
        chipShimanoSynchro.setChecked(false);
        chipSramEtap.setChecked(false);
        chipSramMechanical.setChecked(false);
        chipCampagnolo.setChecked(false);
    }

    /**
     * Only user taps come through here. The chips are updated before the listener is told, so the
     * listener sees the new selection already shown.
     */
    private void selectShiftingType(int shiftingType) {
        refreshView(shiftingType);
        if (listener != null)
            listener.onShiftingTypeSelected(shiftingType);
    }

    protected void initView(@NonNull Context context) {
        // With attachToRoot true, the inflated children join this view, so findViewById below
        // finds them.
        View viewInTree = LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        if (viewInTree == null) {
            Logger.error(TAG, "init view inflate is null");
            return;
        }

        // Returning here leaves all chips null; later refreshView calls then just log and return.
        Resources resources = getResources();
        if (resources == null) {
            Logger.error(TAG, "init resources are null");
            return;
        }

        // A title view of any other type simply gets no header listener.
        View shiftingView = findViewById(R.id.wfsdf_kb_shifting_title);
        if (shiftingView instanceof UIItemHeaderAction) {
            ((UIItemHeaderAction) shiftingView).setOnActionClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onHeaderClicked();
                }
            });
        }

        chipShimanoPlus = (UIChip) findViewById(R.id.wfsdf_kb_shifting_shimano_plus);
        // The format string holds a placeholder filled with the translated type name;
        // String.format uses the default locale.
        String format = resources.getString(R.string.bike_config_shifting_option_shimano_mechanical_brand_androidX);
        String translation = resources.getString(R.string.bike_config_shifting_option_shimano_mechanical_type);
        String chipText = String.format(format, translation);
        chipShimanoPlus.setText(chipText);
        chipShimanoPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectShiftingType(0);
            }
        });
        chipShimanoSynchro = (UIChip) findViewById(R.id.wfsdf_kb_shifting_shimano_synchro);
        chipShimanoSynchro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectShiftingType(1);
            }
        });
        chipSramEtap = (UIChip) findViewById(R.id.wfsdf_kb_shifting_sram_etap);
        chipSramEtap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectShiftingType(2);
            }
        });
        chipSramMechanical = (UIChip) findViewById(R.id.wfsdf_kb_shifting_sram_mechanical);
        chipSramMechanical.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectShiftingType(3);
            }
        });
        chipCampagnolo = (UIChip) findViewById(R.id.wfsdf_kb_shifting_campagnolo);
        chipCampagnolo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectShiftingType(4);
            }
        });
    }


    /**
     * Codes 0 to 4 check the matching chip. Any other value leaves every chip unchecked, and 255
     * is also logged before doing so.
     */
    public void refreshView(int shiftingType) {
        if (chipShimanoPlus == null ||
                chipShimanoSynchro == null ||
                chipSramEtap == null ||
                chipSramMechanical == null ||
                chipCampagnolo == null) {
            Logger.error(TAG, "refreshView views are null");
            return;
        }
        uncheckAllChips();

        switch (shiftingType) {
            case 0: {
                chipShimanoPlus.setChecked(true);
            }
                break;
            case 1:
                chipShimanoSynchro.setChecked(true);
                break;
            case 2:
                chipSramEtap.setChecked(true);
                break;
            case 3:
                chipSramMechanical.setChecked(true);
                break;
            case 4:
                chipCampagnolo.setChecked(true);
                break;
            case 255:
                Logger.error(TAG, "refreshView unkown shifting type");
            default:
                break;
        }
    }
}
