/*
 * Shows a bike-fit settings card for a KICKR bike: rows for standover height, saddle height,
 * setback, reach, stack, crank length and tilt range, each with a read-only value and an editable
 * twin. initViews inflates the layout and fills two parallel lists of value and edit views, and
 * refreshView later writes values from a CruxKickrBikeDimensions into both. setFitControlsVisible
 * swaps between the fit rows and a "no fit" prompt, and its header button toggles edit mode by
 * flipping which list is visible. Taps on edit views open number pickers through showValuePicker,
 * and all user choices go out through FitLayoutListener.
 */
package com.ralrevio.fitness.ui.kickrbike.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeDimensions;
import com.ralrevio.fitness.R;
import com.ralrevio.support.ui.common.UIItemBase;
import com.ralrevio.support.ui.common.UIItemHeaderDetailIcon;
import com.ralrevio.support.view.Dialogs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class WFKickrBikeFitLayout extends LinearLayout {

    /**
     * Log tag for every error this view reports.
     */
    private static final String TAG = "WFKickrBikeFitLayout";

    // Bike mode that uses the "shift" fit images
    private static final int BIKE_MODE_SHIFT = 44;

    /**
     * Frame sizes in index order: a frame value of 2 shows as "C". The standover picker lists
     * these labels for indices 0 to 7.
     */
    private @NonNull
    final String[] mLabels = new String[]{"A", "B", "C", "D", "E", "F", "G", "H"};

    /**
     * Formats tenths with exactly one decimal, e.g. 123 / 10f gives "12.3".
     */
    private @NonNull final DecimalFormat mDecimalFormat = new DecimalFormat("0.0");

    /**
     * Card header; its detail text serves as the EDIT/DONE toggle once fit controls are visible.
     */
    private @Nullable UIItemHeaderDetailIcon mHeader;
    /**
     * One row per fit measurement. Each row inflates the same item layout, so its child views are
     * looked up inside the row, not on this view.
     */
    private @Nullable ConstraintLayout mStandoverLayout, mSaddleLayout, mSetbackLayout, mReachLayout,
        mStackLayout, mCrankLengthLayout, mTiltRangeLayout;
    /**
     * Action and description views. The "no fit" ones are shown only while the fit rows are
     * hidden, and the reverse.
     */
    private @Nullable View mHowToView, mRedoView, mNoFitStartView, mDescView, mNoFitDescView;

    /**
     * Tilt range text set by the caller. When null, the tilt row stays hidden and its value shows
     * "--".
     */
    private @Nullable String mTiltRange;

    /**
     * Read-only value views, one per row, in the order they were added in initViews (standover,
     * saddle, setback, reach, stack, crank, tilt). refreshView picks the row by this index.
     */
    private @NonNull ArrayList<TextView> mValueViews = new ArrayList<>();
    /**
     * Edit views at the same indices as mValueViews. The edit toggle shows one list and hides the
     * other pairwise, so both lists must stay the same length and order.
     */
    private @NonNull ArrayList<EditText> mEditViews = new ArrayList<>();
    /**
     * True while the edit views are shown. refreshView reads it to decide whether the seat post
     * choice and the stem switch appear.
     */
    private boolean mEditMode = false;

    /**
     * Callbacks for user actions. In onValueChosen, type is the picker code from showValuePicker:
     * 0 frame index, 1 seat post, 2 setback, 3 reach, 4 stack, 5 crank length in mm, 14 custom
     * seat post.
     */
    public interface FitLayoutListener {
        void onEditModeChanged(boolean editMode);
        void onSeatPostCustomChosen(boolean custom);
        void onStemCustomChanged(boolean custom);
        void onValueChosen(int type, float value);
        void onHowToClicked();
        void onRedoClicked();
        void onNoFitStartClicked();
    }
    /**
     * Receives all callbacks. Each handler checks it for null, so it may be unset at any time.
     */
    private @Nullable FitLayoutListener mListener;

    /**
     * Each constructor inflates and binds the child views straight away, so the fields are ready
     * before any public method is called.
     */
    public WFKickrBikeFitLayout(@NonNull final Context context) {
        super(context);
        initViews(context);
    }

    public WFKickrBikeFitLayout(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WFKickrBikeFitLayout(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Prints whole numbers without a decimal part and other values with the default double text.
     * For example, 170.0 gives "170" and 172.5 gives "172.5".
     */
    private @NonNull
    String formatValue(final double d) {
        final Locale locale = LocaleUtils.getDefault();
        // The value is whole exactly when the cast to long drops nothing.
        if (d == (long) d) {
            return String.format(locale, "%d", (long) d);
        } else {
            return String.format("%s", d);
        }
    }

    /**
     * Inflates the card into this view, then for each measurement row sets its image and title and
     * adds its value and edit views to the parallel lists. The order of these blocks sets the row
     * indices that refreshView switches on.
     */
    private void initViews(@NonNull Context context) {
        // attachToRoot is true, so the inflated children belong to this view and the findViewById
        // calls below search them.
        final View view = LayoutInflater.from(context).inflate(R.layout.wf_sensor_details_fragment_kickr_bike_fit_layout, this, true);
        // If inflation or resources fail, the method returns early and every view field stays
        // null.
        if (view == null) {
            Logger.error(TAG, "init view inflate is null");
            return;
        }

        final Resources r = getResources();
        if (r == null) {
            Logger.error(TAG, "init resources are null");
            return;
        }

        // The header icon is hidden. The header's detail text is set later by
        // setFitControlsVisible.
        mHeader = findViewById(R.id.wfsdf_kb_fit_header);
        mHeader.setIconHidden(true);

        mStandoverLayout = findViewById(R.id.wfsdf_kb_fit_standover_height);
        AppCompatImageView image = mStandoverLayout.findViewById(R.id.wf_sdfkb_bfli_image);
        image.setImageResource(R.drawable.kickr_bike_settings_standover_height);
        AppCompatTextView title = mStandoverLayout.findViewById(R.id.wf_sdfkb_bfli_title);
        title.setText(R.string.bike_settings_Fit_Standover_height);
        TextView value = mStandoverLayout.findViewById(R.id.wf_sdfkb_bfli_value);
        mValueViews.add(value);
        EditText ev = mStandoverLayout.findViewById(R.id.wf_sdfkb_bfli_value_edit);
        mEditViews.add(ev);

        mSaddleLayout = findViewById(R.id.wfsdf_kb_fit_saddle_height);
        image = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_image);
        image.setImageResource(R.drawable.kickr_bike_settings_saddle_height);
        title = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_title);
        title.setText(R.string.bike_settings_Fit_Saddle_height);
        value = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_value);
        mValueViews.add(value);
        ev = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_value_edit);
        mEditViews.add(ev);

        mSetbackLayout = findViewById(R.id.wfsdf_kb_fit_setback);
        image = mSetbackLayout.findViewById(R.id.wf_sdfkb_bfli_image);
        image.setImageResource(R.drawable.kickr_bike_settings_setback);
        title = mSetbackLayout.findViewById(R.id.wf_sdfkb_bfli_title);
        title.setText(R.string.bike_settings_Fit_Setback);
        value = mSetbackLayout.findViewById(R.id.wf_sdfkb_bfli_value);
        mValueViews.add(value);
        ev = mSetbackLayout.findViewById(R.id.wf_sdfkb_bfli_value_edit);
        mEditViews.add(ev);

        mReachLayout = findViewById(R.id.wfsdf_kb_fit_reach);
        image = mReachLayout.findViewById(R.id.wf_sdfkb_bfli_image);
        image.setImageResource(R.drawable.kickr_bike_settings_reach);
        title = mReachLayout.findViewById(R.id.wf_sdfkb_bfli_title);
        title.setText(R.string.bike_settings_Fit_Reach);
        value = mReachLayout.findViewById(R.id.wf_sdfkb_bfli_value);
        mValueViews.add(value);
        ev = mReachLayout.findViewById(R.id.wf_sdfkb_bfli_value_edit);
        mEditViews.add(ev);

        mStackLayout = findViewById(R.id.wfsdf_kb_fit_stack);
        image = mStackLayout.findViewById(R.id.wf_sdfkb_bfli_image);
        image.setImageResource(R.drawable.kickr_bike_settings_stack);
        title = mStackLayout.findViewById(R.id.wf_sdfkb_bfli_title);
        title.setText(R.string.bike_settings_Fit_Stack);
        value = mStackLayout.findViewById(R.id.wf_sdfkb_bfli_value);
        mValueViews.add(value);
        ev = mStackLayout.findViewById(R.id.wf_sdfkb_bfli_value_edit);
        mEditViews.add(ev);

        mCrankLengthLayout = findViewById(R.id.wfsdf_kb_fit_crank_length);
        image = mCrankLengthLayout.findViewById(R.id.wf_sdfkb_bfli_image);
        image.setImageResource(R.drawable.kickr_bike_settings_crank_length);
        title = mCrankLengthLayout.findViewById(R.id.wf_sdfkb_bfli_title);
        title.setText(R.string.fragment_settings_sensors_crank_length);
        value = mCrankLengthLayout.findViewById(R.id.wf_sdfkb_bfli_value);
        mValueViews.add(value);
        ev = mCrankLengthLayout.findViewById(R.id.wf_sdfkb_bfli_value_edit);
        mEditViews.add(ev);

        // The tilt row alone shows an info icon, which opens a dialog explaining tilt range. The
        // row gets no picker; refreshView clears its edit view.
        mTiltRangeLayout = findViewById(R.id.wfsdf_kb_fit_tilt_range);
        image = mTiltRangeLayout.findViewById(R.id.wf_sdfkb_bfli_image);
        image.setImageResource(R.drawable.kickr_bike_settings_tilt_range);
        title = mTiltRangeLayout.findViewById(R.id.wf_sdfkb_bfli_title);
        title.setText(R.string.bike_settings_Fit_tilt_range);
        AppCompatImageView infoImage = mTiltRangeLayout.findViewById(R.id.wf_sdfkb_bfli_value_info_icon);
        infoImage.setVisibility(VISIBLE);
        infoImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Dialogs.showMessage(context, 0,
                    R.string.bike_settings_Fit_tilt_range_about_title,
                    R.string.bike_settings_Fit_tilt_range_about_description);
            }
        });
        value = mTiltRangeLayout.findViewById(R.id.wf_sdfkb_bfli_value);
        mValueViews.add(value);
        ev = mTiltRangeLayout.findViewById(R.id.wf_sdfkb_bfli_value_edit);
        mEditViews.add(ev);

        // The next three views are optional in the layout; each click is forwarded only if the
        // view exists and a listener is set.
        mHowToView = findViewById(R.id.wfsdf_kb_fit_howto);
        if (mHowToView != null) {
            mHowToView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onHowToClicked();
                    }
                }
            });
        }

        mRedoView = findViewById(R.id.wfsdf_kb_fit_redo);
        if (mRedoView != null) {
            mRedoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onRedoClicked();
                    }
                }
            });
        }

        mNoFitStartView = findViewById(R.id.wfsdf_kb_fit_nofit_start);
        if (mNoFitStartView != null) {
            mNoFitStartView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onNoFitStartClicked();
                    }
                }
            });
        }

        // These description views are only toggled in setFitControlsVisible.
        mDescView = findViewById(R.id.wfsdf_kb_fit_desc);
        mNoFitDescView = findViewById(R.id.wfsdf_kb_fit_nofit_desc);
    }

    @SuppressLint("SwitchIntDef")
    private void showValuePicker(final int type, int min, int max, int orig) {
        final Context context = getContext();
        if (context == null) {
            Logger.error(TAG, "showNumberPickerDialog context is null");
            return;
        }
        String[] valueNames = null;
        // The card title is the fallback when type matches no case.
        @StringRes int title = R.string.bike_settings_Fit_card_title;
        switch (type) {
            case 0:
                valueNames = mLabels;
                title = R.string.bike_settings_Fit_Standover_height;
                break;
            case 1:
                title = R.string.bike_settings_Fit_Saddle_height;
                break;
            case 2:
                title = R.string.bike_settings_Fit_Setback;
                break;
            case 3:
                title = R.string.bike_settings_Fit_Reach;
                break;
            case 4:
                title = R.string.bike_settings_Fit_Stack;
                break;
            case 5:
                title = R.string.fragment_settings_sensors_crank_length;
                valueNames = new String[] {
                    context.getString(R.string.bike_crank_length_165mm),
                    context.getString(R.string.bike_crank_length_167_5mm),
                    context.getString(R.string.bike_crank_length_170mm),
                    context.getString(R.string.bike_crank_length_172_5mm),
                    context.getString(R.string.bike_crank_length_175mm)
                };
                break;
            case 14:
                title = R.string.bike_settings_Fit_Saddle_height;
                // Labels span min to max inclusive: for 205 to 305 that is 101 entries, each the
                // custom seat post text filled with min + i.
                int count = max - min + 1;
                valueNames = new String[count];
                for (int i = 0; i < count; i++) {
                    valueNames[i] = String.format(
                            context.getString(R.string.fit_error_custom_seatpost_length_android),
                            min + i);
                }
                break;
        }
        // Default labels for types 1 to 4. Every caller of these types passes min 0, so entry i
        // shows i / 10 with one decimal; for example, raw 123 shows "12.3".
        if (valueNames == null) {
            valueNames = new String[max - min + 1];
            for (int i = min; i <= max; i++) {
                valueNames[i] = mDecimalFormat.format((min + i) / 10f);
            }
        }

        // A final copy so the anonymous callback can capture the label array.
        final String[] names = valueNames;
        Dialogs.showNumberPicker(context, 0, title, null, orig, min, max, new Dialogs.NumberPickerCallback() {
            @NonNull
            @Override
            protected String formatValue(int rawValue) {
                // Maps a raw picker value to its label by offset from min. For example, raw 210
                // with min 205 reads entry 5.
                return names[rawValue - min];
            }

            @Override
            public void onValueSelected(int value) {
                if (mListener != null) {
                    // For crank length the picker value is an index from 0 to 4, so it is turned
                    // back into millimetres. For example, index 2 sends 170.0.
                    float v = (type == 5 ? crankLengthForIndex(value) : value);
                    mListener.onValueChosen(type, v);
                }
            }
        });
    }

    /**
     * Writes the current fit dimensions into every row and rebinds each edit view's picker, with
     * the start value taken from this refresh. bikeMode selects the shift or standard row images.
     * With no activity or dimensions, or with all dimensions zero, the fit rows are replaced by
     * the "no fit" prompt. The seat post and stem controls depend on mEditMode, so they only
     * change state when this method runs again.
     */
    public void refreshView(@Nullable Activity activity, int bikeMode,
                            @Nullable CruxKickrBikeDimensions bikeFitDimensions) {
        if (activity == null || bikeFitDimensions == null) {
            Logger.error(TAG, "refreshView activity or bike dimensions are null");
            setFitControlsVisible(false);
            return;
        }

        int frame = bikeFitDimensions.getFrame();
        float seatPostLength = bikeFitDimensions.getSeatPostMm();
        float setback = bikeFitDimensions.getSetbackMm();
        float reach = bikeFitDimensions.getReachMm();
        float stack = bikeFitDimensions.getStackMm();
        float crankLength = bikeFitDimensions.getCrankLengthMm();

        // All six values at zero counts as no saved fit. A frame of 0 alone still shows the rows
        // with frame "A".
        if (frame == 0 && seatPostLength == 0
                && setback == 0 && reach == 0 && stack == 0 && crankLength == 0) {
            setFitControlsVisible(false);
            return;
        }
        setFitControlsVisible(true);

        TextView tv;
        EditText ev;
        // idx walks the parallel lists, so each case handles the row added at that position in
        // initViews.
        for (int idx = 0; idx < mValueViews.size(); idx++) {
            tv = mValueViews.get(idx);
            ev = mEditViews.get(idx);
            String sv;
            switch (idx) {
                case 0:
                    ImageView image = mStandoverLayout.findViewById(R.id.wf_sdfkb_bfli_image);
                    if (bikeMode == BIKE_MODE_SHIFT) {
                        image.setImageResource(R.drawable.kickr_bike_shift_fit_standover_height);
                    } else {
                        image.setImageResource(R.drawable.kickr_bike_settings_standover_height);
                    }
                    // The frame is an index into mLabels. An out-of-range frame is logged, shown
                    // as "A", and given no picker, so it cannot be edited from here.
                    if (frame < mLabels.length) {
                        sv = String.valueOf(mLabels[frame]);
                        tv.setText(sv);
                        ev.setText(sv);
                        ev.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showValuePicker(0, 0, mLabels.length - 1, frame);
                            }
                        });
                    } else {
                        Logger.error(TAG, "refreshView invalid standover height/frame: " + frame);
                        sv = String.valueOf(mLabels[0]);
                        tv.setText(sv);
                        ev.setText(sv);
                        ev.setOnClickListener(null);
                    }
                    break;
                case 1:
                    image = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_image);
                    if (bikeMode == BIKE_MODE_SHIFT) {
                        image.setImageResource(R.drawable.kickr_bike_shift_fit_saddle_height);
                    } else {
                        image.setImageResource(R.drawable.kickr_bike_settings_saddle_height);
                    }
                    // The adjusted seat post length decides whether the stock/custom choice can be
                    // offered. At zero or below, that block is always hidden.
                    float adjustedSeatPostLength = bikeFitDimensions.getAdjustedSeatPostMm();
                    final View div1 = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_seatpost_div1);
                    final View div2 = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_seatpost_div2);
                    final View div3 = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_seatpost_div3);
                    final View sb = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_seatpost_stock_button);
                    final TextView st = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_seatpost_stock_title);
                    final TextView sd = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_seatpost_stock_desc);
                    final RadioButton sr = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_seatpost_stock_radio);
                    final View cb = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_seatpost_custom_button);
                    final TextView ct = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_seatpost_custom_title);
                    final TextView cd = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_seatpost_custom_desc);
                    final RadioButton cr = mSaddleLayout.findViewById(R.id.wf_sdfkb_bfli_seatpost_custom_radio);
                    if (adjustedSeatPostLength > 0) {
                        // In edit mode the stock and custom choices are shown with their dividers
                        // hidden. Outside edit mode every one of these views is GONE.
                        if (mEditMode) {
                            sv = mDecimalFormat.format(seatPostLength / 10f);
                            div1.setVisibility(INVISIBLE);
                            div2.setVisibility(INVISIBLE);
                            div3.setVisibility(INVISIBLE);
                            sb.setVisibility(VISIBLE);
                            st.setVisibility(VISIBLE);
                            sd.setVisibility(VISIBLE);
                            sr.setVisibility(VISIBLE);
                            cb.setVisibility(VISIBLE);
                            ct.setVisibility(VISIBLE);
                            cd.setVisibility(VISIBLE);
                            cr.setVisibility(VISIBLE);
                            // Tapping a choice makes it bold, checks its radio, sets the other
                            // choice to regular and unchecked, and tells the listener which was
                            // picked. The radios are set by hand, with no shared group.
                            sb.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    st.setTypeface(ResourcesCompat.getFont(activity,
                                            R.font.source_sans_pro_bold), Typeface.NORMAL);
                                    sd.setTypeface(ResourcesCompat.getFont(activity,
                                            R.font.source_sans_pro_semibold), Typeface.ITALIC);
                                    sr.setChecked(true);
                                    ct.setTypeface(ResourcesCompat.getFont(activity,
                                            R.font.source_sans_pro_regular), Typeface.NORMAL);
                                    cd.setTypeface(ResourcesCompat.getFont(activity,
                                            R.font.source_sans_pro_regular), Typeface.ITALIC);
                                    cr.setChecked(false);
                                    if (mListener != null) {
                                        mListener.onSeatPostCustomChosen(false);
                                    }
                                }
                            });
                            cb.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ct.setTypeface(ResourcesCompat.getFont(activity,
                                            R.font.source_sans_pro_bold), Typeface.NORMAL);
                                    cd.setTypeface(ResourcesCompat.getFont(activity,
                                            R.font.source_sans_pro_semibold), Typeface.ITALIC);
                                    cr.setChecked(true);
                                    st.setTypeface(ResourcesCompat.getFont(activity,
                                            R.font.source_sans_pro_regular), Typeface.NORMAL);
                                    sd.setTypeface(ResourcesCompat.getFont(activity,
                                            R.font.source_sans_pro_regular), Typeface.ITALIC);
                                    sr.setChecked(false);
                                    if (mListener != null) {
                                        mListener.onSeatPostCustomChosen(true);
                                    }
                                }
                            });
                            // The stock title shows the stock length in tenths, e.g. 123 as
                            // "12.3". The custom title shows the adjusted length truncated to
                            // whole units.
                            st.setText(String.format(
                                    activity.getString(R.string.fit_error_stock_seatpost_title_android),
                                    sv));
                            ct.setText(String.format(
                                    activity.getString(R.string.fit_error_custom_seatpost_title_android),
                                    (int) adjustedSeatPostLength));
                            // The start state of the choice comes from the dimensions, using the
                            // same styling as the tap handlers.
                            if (bikeFitDimensions.isUsingCustomSeatPost()) {
                                ct.setTypeface(ResourcesCompat.getFont(activity,
                                        R.font.source_sans_pro_bold), Typeface.NORMAL);
                                cd.setTypeface(ResourcesCompat.getFont(activity,
                                        R.font.source_sans_pro_semibold), Typeface.ITALIC);
                                cr.setChecked(true);
                                st.setTypeface(ResourcesCompat.getFont(activity,
                                        R.font.source_sans_pro_regular), Typeface.NORMAL);
                                sd.setTypeface(ResourcesCompat.getFont(activity,
                                        R.font.source_sans_pro_regular), Typeface.ITALIC);
                                sr.setChecked(false);
                            } else {
                                st.setTypeface(ResourcesCompat.getFont(activity,
                                        R.font.source_sans_pro_bold), Typeface.NORMAL);
                                sd.setTypeface(ResourcesCompat.getFont(activity,
                                        R.font.source_sans_pro_semibold), Typeface.ITALIC);
                                sr.setChecked(true);
                                ct.setTypeface(ResourcesCompat.getFont(activity,
                                        R.font.source_sans_pro_regular), Typeface.NORMAL);
                                cd.setTypeface(ResourcesCompat.getFont(activity,
                                        R.font.source_sans_pro_regular), Typeface.ITALIC);
                                cr.setChecked(false);
                            }
                        } else {
                            div1.setVisibility(GONE);
                            div2.setVisibility(GONE);
                            div3.setVisibility(GONE);
                            sb.setVisibility(GONE);
                            st.setVisibility(GONE);
                            sd.setVisibility(GONE);
                            sr.setVisibility(GONE);
                            cb.setVisibility(GONE);
                            ct.setVisibility(GONE);
                            cd.setVisibility(GONE);
                            cr.setVisibility(GONE);
                        }
                    } else {
                        div1.setVisibility(GONE);
                        div2.setVisibility(GONE);
                        div3.setVisibility(GONE);
                        sb.setVisibility(GONE);
                        st.setVisibility(GONE);
                        sd.setVisibility(GONE);
                        sr.setVisibility(GONE);
                        cb.setVisibility(GONE);
                        ct.setVisibility(GONE);
                        cd.setVisibility(GONE);
                        cr.setVisibility(GONE);
                    }
                    // The displayed value and the picker follow the same rule. With a custom post
                    // and a positive adjusted length, the row shows the custom text and picks from
                    // 205 to 305. Otherwise it shows tenths and picks raw 0 to 180 from the stock
                    // length.
                    if (bikeFitDimensions.isUsingCustomSeatPost()
                            && adjustedSeatPostLength > 0) {
                        sv = String.format(
                                activity.getString(R.string.fit_error_custom_seatpost_length_android),
                                (int) adjustedSeatPostLength);
                        ev.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showValuePicker(14, 205, 305, (int) adjustedSeatPostLength);
                            }
                        });
                    } else {
                        sv = mDecimalFormat.format(seatPostLength / 10f);
                        ev.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showValuePicker(1, 0, 180, (int) seatPostLength);
                            }
                        });
                    }
                    tv.setText(sv);
                    ev.setText(sv);
                    break;
                case 2:
                    image = mSetbackLayout.findViewById(R.id.wf_sdfkb_bfli_image);
                    if (bikeMode == BIKE_MODE_SHIFT) {
                        image.setImageResource(R.drawable.kickr_bike_shift_fit_setback);
                    } else {
                        image.setImageResource(R.drawable.kickr_bike_settings_setback);
                    }
                    // Setback, reach and stack use the same display scale: the stored value
                    // divided by ten with one decimal, and a picker that starts at the truncated
                    // stored value.
                    sv = mDecimalFormat.format(setback / 10f);
                    tv.setText(sv);
                    ev.setText(sv);
                    ev.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showValuePicker(2, 0, 120, (int) setback);
                        }
                    });
                    break;
                case 3:
                    image = mReachLayout.findViewById(R.id.wf_sdfkb_bfli_image);
                    if (bikeMode == BIKE_MODE_SHIFT) {
                        image.setImageResource(R.drawable.kickr_bike_shift_fit_reach);
                    } else {
                        image.setImageResource(R.drawable.kickr_bike_settings_reach);
                    }
                    sv = mDecimalFormat.format(reach / 10f);
                    final TextView rt = mReachLayout.findViewById(R.id.wf_sdfkb_bfli_reach_custom_text);
                    final Switch rs = mReachLayout.findViewById(R.id.wf_sdfkb_bfli_reach_custom_switch);
                    // Stem controls apply only when an adjusted stem length exists. In edit mode a
                    // switch offers the custom stem; otherwise, when the custom stem is in use,
                    // the reach text also names the stem.
                    if (bikeFitDimensions.getAdjustedStemMm() > 0) {
                        String stemLengthString = String.format(
                                activity.getString(R.string.fit_error_reach_seven_degree_value_stem_android),
                                (int) bikeFitDimensions.getAdjustedStemMm());
                        if (mEditMode) {
                            rt.setVisibility(VISIBLE);
                            rt.setText(String.format(activity.getString(
                                    R.string.fit_error_I_have_installed_a_android),
                                    stemLengthString));
                            rs.setVisibility(VISIBLE);
                            // The old listener is removed before setChecked, so restoring the
                            // saved state does not send onStemCustomChanged.
                            rs.setOnCheckedChangeListener(null);
                            rs.setChecked(bikeFitDimensions.isUsingCustomStem());
                            rs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (mListener != null) {
                                        mListener.onStemCustomChanged(isChecked);
                                    }
                                }
                            });
                        } else {
                            rt.setVisibility(GONE);
                            rs.setVisibility(GONE);
                            if (bikeFitDimensions.isUsingCustomStem()) {
                                sv = String.format(
                                        activity.getString(R.string.fit_error_reach_profile_details_custom_android),
                                        sv, stemLengthString);
                            }
                        }
                    } else {
                        rt.setVisibility(GONE);
                        rs.setVisibility(GONE);
                    }
                    tv.setText(sv);
                    ev.setText(sv);
                    ev.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showValuePicker(3, 0, 100, (int) reach);
                        }
                    });
                    break;
                case 4:
                    image = mStackLayout.findViewById(R.id.wf_sdfkb_bfli_image);
                    if (bikeMode == BIKE_MODE_SHIFT) {
                        image.setImageResource(R.drawable.kickr_bike_shift_fit_stack);
                    } else {
                        image.setImageResource(R.drawable.kickr_bike_settings_stack);
                    }
                    sv = mDecimalFormat.format(stack / 10f);
                    tv.setText(sv);
                    ev.setText(sv);
                    ev.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showValuePicker(4, 0, 110, (int) stack);
                        }
                    });
                    break;
                case 5:
                    image = mCrankLengthLayout.findViewById(R.id.wf_sdfkb_bfli_image);
                    if (bikeMode == BIKE_MODE_SHIFT) {
                        image.setImageResource(R.drawable.kickr_bike_shift_fit_crank_length);
                    } else {
                        image.setImageResource(R.drawable.kickr_bike_settings_crank_length);
                    }
                    // Crank length is shown in millimetres with no trailing ".0" when whole. The
                    // picker starts at the nearest lower preset index.
                    sv = activity.getString(R.string.bike_fit_wizard_crank_length_result, formatValue(crankLength));
                    tv.setText(sv);
                    ev.setText(sv);
                    ev.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showValuePicker(5, 0, 4, crankIndexForLength(crankLength));
                        }
                    });
                    break;
                case 6:
                    // The tilt row shows the stored text or "--" and has nothing to edit.
                    tv.setText((mTiltRange != null) ? mTiltRange : "--");
                    ev.setText("");
                    ev.setOnClickListener(null);
                    break;
            }
        }
    }

    /**
     * Replaces any earlier listener; null stops all callbacks.
     */
    public void setOnFitLayoutClickListener(@Nullable FitLayoutListener listener) {
        mListener = listener;
    }

    /**
     * Shows either the fit rows with their actions or the "no fit" prompt, never both. It uses the
     * view fields without null checks, so initViews must have found every view. When showing fit
     * rows it also sets the header toggle text from mEditMode and installs the edit-mode toggle.
     */
    public void setFitControlsVisible(boolean fitControlsVisible) {
        final int fitVisibility = (fitControlsVisible ? VISIBLE : GONE);
        final int noFitVisibility = (fitControlsVisible ? GONE : VISIBLE);
        if (fitControlsVisible) {
            // Header
            mHeader.setDetail(mEditMode ? R.string.DONE : R.string.EDIT, false);
            mHeader.setOnDetailClickListener(new UIItemBase.OnDetailClickListener() {
                @Override
                public void onDetailClick(@NonNull UIItemBase uiItemBase) {
                    // Toggle between the value views and the edit views
                    View shownView, hiddenView;
                    // Going into edit mode shows the edit views and hides the value views; leaving
                    // it does the reverse. The flag flips only after the swap, so the choice here
                    // is made from the old mode.
                    ArrayList<? extends View> shownViews = (mEditMode ? mValueViews : mEditViews);
                    ArrayList<? extends View> hiddenViews = (mEditMode ? mEditViews : mValueViews);
                    for (int i = 0; i < shownViews.size(); i++) {
                        shownView = shownViews.get(i);
                        shownView.setVisibility(VISIBLE);
                        hiddenView = hiddenViews.get(i);
                        hiddenView.setVisibility(GONE);
                    }
                    // The new label is chosen from the old mode: leaving edit mode shows EDIT,
                    // entering it shows DONE.
                    mHeader.setDetail(mEditMode ? R.string.EDIT : R.string.DONE, false);
                    mEditMode = !mEditMode;
                    if (mListener != null) {
                        mListener.onEditModeChanged(mEditMode);
                    }
                }
            });
        } else {
            // With no fit there is nothing to edit, so the header toggle is cleared and its click
            // handler removed.
            mHeader.setDetail("", false);
            mHeader.setOnDetailClickListener(null);
        }
        mDescView.setVisibility(fitVisibility);
        mStandoverLayout.setVisibility(fitVisibility);
        mSaddleLayout.setVisibility(fitVisibility);
        mSetbackLayout.setVisibility(fitVisibility);
        mReachLayout.setVisibility(fitVisibility);
        mStackLayout.setVisibility(fitVisibility);
        mCrankLengthLayout.setVisibility(fitVisibility);
        // Tilt range is shown only when its text is set, fit rows are visible and the card is not
        // in edit mode. It is worked out only here, so a later mode toggle does not change it.
        boolean tiltVisible = (mTiltRange != null && fitControlsVisible && !mEditMode);
        mTiltRangeLayout.setVisibility(tiltVisible ? VISIBLE : GONE);
        mReachLayout.setVisibility(fitVisibility);
        mHowToView.setVisibility(fitVisibility);
        mRedoView.setVisibility(fitVisibility);
        mNoFitDescView.setVisibility(noFitVisibility);
        mNoFitStartView.setVisibility(noFitVisibility);
    }

    /**
     * Only stores the text. It takes effect the next time refreshView or setFitControlsVisible
     * runs.
     */
    public void setTiltRange(@Nullable String tiltRange) {
        mTiltRange = tiltRange;
    }

    /**
     * Maps a length to the preset index at or below it, in 2.5 mm steps from 165 mm. For example,
     * 171 gives 2 (170 mm), values under 167.5 give 0, and 175 or more give 4.
     */
    private int crankIndexForLength(float length) {
        if (length < 167.5f) {
            return 0;
        } else if (length < 170.0f) {
            return 1;
        } else if (length < 172.5f) {
            return 2;
        } else if (length < 175.0f) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Inverse of crankIndexForLength for indices 0 to 4. Any other index returns 172.5.
     */
    private float crankLengthForIndex(int index) {
        switch (index) {
            case 0: return 165.0f;
            case 1: return 167.5f;
            case 2: return 170.0f;
            case 3: return 172.5f;
            case 4: return 175.0f;
        }
        return 172.5f;
    }
}
