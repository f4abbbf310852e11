/*
 * Builds a rear-cassette settings panel with chips for 9 to 13 cogs, sixteen range chips and a
 * custom panel of tooth-count cells. refreshView loads a JSON catalogue of cassettes once.
 * refreshViewForCount then labels the range chips from the catalogue entry for the cog count plus
 * a trailing Custom chip, and checks the chip whose gear list equals the configuration. When
 * nothing matches, it opens the custom panel instead. The customMode flag, shared by these paths,
 * keeps the custom panel open across redraws after it has been shown.
 */
package com.ralrevio.fitness.ui.kickrbike.settings;

import android.app.Activity;
import android.content.Context;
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
import com.ralrevio.fitness.R;
import com.ralrevio.support.ui.common.UIChip;
import com.ralrevio.support.util.StdJSONUtils;
import com.ralrevio.support.view.Dialogs;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WFKickrBikeCassetteLayout extends LinearLayout {

    @NonNull
    private static final String TAG = "WFKickrBikeCassetteLayout";

    /**
     * Read through StdJSONUtils.loadJSONFromAsset. The code expects its root keyed by cog count as
     * a string, and each entry to hold a cassettes array of objects with description and gears.
     */
    private static final String GEAR_COMBOS_FILE = "gear-combos-kickr-bike.json";

    /**
     * onGearsSelected receives an array sized to the cog count. onTeethChanged receives the cog
     * index in the gear configuration's order and the picked value.
     */
    public interface OnCassetteLayoutClickListener {
        void onCogCountSelected(int cogCount);
        void onGearsSelected(@Nullable int[] gears);
        void onTeethChanged(int cogIndex, int numTeeth);
    }

    private UIChip chip9;
    private UIChip chip10;
    private UIChip chip11;
    private UIChip chip12;
    private UIChip chip13;
    @NonNull
    private ArrayList<UIChip> rangeChips = new ArrayList<>();
    @NonNull
    private ArrayList<EditText> editCells = new ArrayList<>();
    /**
     * The chip that acts as Custom, placed after the last catalogue label. It stays null until
     * refreshViewForCount reaches that chip.
     */
    private UIChip customChip;

    @Nullable
    private OnCassetteLayoutClickListener listener;

    private View customView;

    /**
     * Loaded lazily by refreshView and reused afterwards. refreshViewForCount does nothing while
     * it is null.
     */
    private JSONObject cassettesJson;

    /**
     * True while the custom panel is shown. refreshViewForCount reads it, so a redraw keeps the
     * panel open instead of checking a catalogue chip.
     */
    private boolean customMode = false;

    public WFKickrBikeCassetteLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public WFKickrBikeCassetteLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WFKickrBikeCassetteLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Protected so a subclass can supply another layout, which must carry the same view ids that
     * initView looks up.
     */
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.wf_sensor_details_fragment_kickr_bike_cassette_layout;
    }

    public void setOnCassetteLayoutClickListener(@Nullable OnCassetteLayoutClickListener newListener) {
        listener = newListener;
    }

    private void clearCogChecks() {
        chip9.setChecked(false);
        chip10.setChecked(false);
        chip11.setChecked(false);
        chip12.setChecked(false);
        chip13.setChecked(false);
    }

    private void clearRangeChecks() {
        for (UIChip chip : rangeChips) chip.setChecked(false);
    }

    /**
     * Clearing customMode here stops later redraws from reopening the panel.
     */
    private void hideCustomView() {
        customView.setVisibility(GONE);
        customMode = false;
    }

    /**
     * Binds the five cog-count chips and collects the range chips and custom cells. If inflation
     * or resources fail it returns early and leaves every view field null.
     */
    private void initView(@NonNull Context context) {
        View topView = LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        if (topView == null) {
            Logger.error(TAG, "init view inflate is null");
            return;
        }
        if (getResources() == null) {
            Logger.error(TAG, "init resources are null");
            return;
        }
        chip9 = findViewById(R.id.wfsdf_kb_cassette_numCogs_9);
        chip9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCogCount(9);
                if (listener != null) listener.onCogCountSelected(9);
                // This must run after selectCogCount. With no configuration to match, that redraw
                // opens the custom panel and sets customMode, and this call closes it again.
                hideCustomView();
                customMode = false;
            }
        });
        chip10 = findViewById(R.id.wfsdf_kb_cassette_numCogs_10);
        chip10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCogCount(10);
                if (listener != null) listener.onCogCountSelected(10);
                hideCustomView();
                customMode = false;
            }
        });
        chip11 = findViewById(R.id.wfsdf_kb_cassette_numCogs_11);
        chip11.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCogCount(11);
                if (listener != null) listener.onCogCountSelected(11);
                hideCustomView();
                customMode = false;
            }
        });
        chip12 = findViewById(R.id.wfsdf_kb_cassette_numCogs_12);
        chip12.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCogCount(12);
                if (listener != null) listener.onCogCountSelected(12);
                hideCustomView();
                customMode = false;
            }
        });
        chip13 = findViewById(R.id.wfsdf_kb_cassette_numCogs_13);
        chip13.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCogCount(13);
                if (listener != null) listener.onCogCountSelected(13);
                hideCustomView();
                customMode = false;
            }
        });

        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_a));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_b));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_c));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_d));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_e));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_f));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_g));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_h));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_i));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_j));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_k));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_l));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_m));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_n));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_o));
        rangeChips.add(findViewById(R.id.wfsdf_kb_cassette_range_p));
        
        // These handlers only move the check. refreshViewForCount replaces them on every chip it
        // shows with handlers that also report the selection.
        for (int index = 0; index < rangeChips.size(); index++) {
            final UIChip chip = rangeChips.get(index);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearRangeChecks();
                    chip.setChecked(true);
                }
            });
        }

        customView = findViewById(R.id.wfsdf_kb_cassette_custom);
        // Ordered from the largest (thirteenth) cog down to the smallest
        editCells.add((EditText)findViewById(R.id.wfsdf_kb_cassette_edit_thirteenth));
        editCells.add((EditText)findViewById(R.id.wfsdf_kb_cassette_edit_twelfth));
        editCells.add((EditText)findViewById(R.id.wfsdf_kb_cassette_edit_eleventh));
        editCells.add((EditText)findViewById(R.id.wfsdf_kb_cassette_edit_tenth));
        editCells.add((EditText)findViewById(R.id.wfsdf_kb_cassette_edit_ninth));
        editCells.add((EditText)findViewById(R.id.wfsdf_kb_cassette_edit_eighth));
        editCells.add((EditText)findViewById(R.id.wfsdf_kb_cassette_edit_seventh));
        editCells.add((EditText)findViewById(R.id.wfsdf_kb_cassette_edit_sixth));
        editCells.add((EditText)findViewById(R.id.wfsdf_kb_cassette_edit_fifth));
        editCells.add((EditText)findViewById(R.id.wfsdf_kb_cassette_edit_fourth));
        editCells.add((EditText)findViewById(R.id.wfsdf_kb_cassette_edit_third));
        editCells.add((EditText)findViewById(R.id.wfsdf_kb_cassette_edit_second));
        editCells.add((EditText)findViewById(R.id.wfsdf_kb_cassette_edit_smallest));
    }

    /**
     * Finds the catalogue entry for cogCount and reports the gears of every cassette whose
     * description equals the given label. For example, cogCount 11 with a matching eleven-entry
     * list yields an eleven-element array. Any JSONException is logged and ends the search.
     */
    private void notifyRangeSelected(int cogCount, @NonNull String description) {
        try {
            // getJSONObject throws JSONException for a missing key rather than returning null, so
            // a count absent from the catalogue ends in the catch block.
            JSONObject speedJson = cassettesJson.getJSONObject(String.valueOf(cogCount));
            if (speedJson == null) {
                Logger.error(TAG, "notifyRangeClick for " + cogCount + " speed json object is null");
                return;
            }
            JSONArray cassettesArray = speedJson.getJSONArray("cassettes");
            if (cassettesArray == null) {
                Logger.error(TAG, "notifyRangeClick for " + cogCount + " cassettes json array is null");
                return;
            }
            for (int i = 0; i < cassettesArray.length(); i++) {
                Object cassetteObject = cassettesArray.get(i);
                if (cassetteObject == null) continue;
                JSONObject cassetteJson = (JSONObject)cassetteObject;
                String rangeDescription = cassetteJson.getString("description");
                if (rangeDescription == null) continue;
                if (rangeDescription.equals(description)) {
                    JSONArray gearsArray = cassetteJson.getJSONArray("gears");
                    if (gearsArray != null) {
                        // The array is sized by cogCount, not by the JSON list, so a shorter list
                        // leaves trailing zeros.
                        int[] gears = new int[cogCount];
                        for (int gearIndex = 0; gearIndex < gearsArray.length(); gearIndex++) {
                            gears[gearIndex] = gearsArray.getInt(gearIndex);
                        }
                        if (listener != null) listener.onGearsSelected(gears);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "notifyRangeClick json exception");
        }
    }
    
    /**
     * Redraws the cog-count and range chips for cogCount. When rearGearCfg is given, each
     * catalogue cassette is compared element by element with its tooth counts, and the first equal
     * one becomes the checked chip. With no match, or with no configuration, the custom panel is
     * shown instead.
     */
    private void refreshViewForCount(int cogCount, @Nullable CruxBikeGearCfg rearGearCfg) {
        if (chip9 == null || chip10 == null || chip11 == null || chip12 == null || chip13 == null) {
            Logger.error(TAG, "refreshViewForCount views are null");
            return;
        }
        if (cassettesJson == null) {
            Logger.error(TAG, "refreshViewForCount cassettes json is null");
            return;
        }
        String matchingRangeDescription = null;
        int[] gears = null;
        if (rearGearCfg != null) {
            // Copies the tooth counts in the configuration's cog order so they line up with the
            // catalogue lists for Arrays.equals.
            gears = new int[cogCount];
            for (int cogIndex = 0; cogIndex < cogCount; cogIndex++) {
                gears[cogIndex] = rearGearCfg.getCogToothCount(cogIndex);
            }
        }
        try {
            JSONObject speedJson = cassettesJson.getJSONObject(String.valueOf(cogCount));
            if (speedJson == null) {
                Logger.error(TAG, "refreshView for " + cogCount + " speed json object is null");
                return;
            }
            JSONArray cassettesArray = speedJson.getJSONArray("cassettes");
            if (cassettesArray == null) {
                Logger.error(TAG, "refreshView for " + cogCount + " cassettes json array is null");
                return;
            }
            // One label per known cassette plus a trailing "Custom" entry
            String[] rangeDescriptions = new String[cassettesArray.length() + 1];
            for (int i = 0; i < rangeDescriptions.length - 1; i++) {
                Object cassetteObject = cassettesArray.get(i);
                if (cassetteObject == null) continue;
                JSONObject cassetteJson = (JSONObject)cassetteObject;
                String rangeDescription = cassetteJson.getString("description");
                rangeDescriptions[i] = rangeDescription;
                // Only the first matching cassette is kept, but later entries are still read for
                // their labels.
                if (matchingRangeDescription == null) {
                    JSONArray gearsArray = cassetteJson.getJSONArray("gears");
                    if (gearsArray == null || gears == null) continue;
                    // This array is sized to cogCount like gears, so Arrays.equals compares arrays
                    // of equal length. A catalogue list shorter than cogCount is padded with
                    // zeros.
                    int[] rangeGears = new int[cogCount];
                    for (int gearIndex = 0; gearIndex < gearsArray.length(); gearIndex++) {
                        rangeGears[gearIndex] = gearsArray.getInt(gearIndex);
                    }
                    if (Arrays.equals(rangeGears, gears)) matchingRangeDescription = rangeDescription;
                }
            }
            Context context = getContext();
            if (context == null) {
                Logger.error(TAG, "refreshView context is null");
                return;
            }
            // The spare slot becomes the Custom label. With three catalogue cassettes, chips 0 to
            // 2 name them and chip 3 is Custom.
            rangeDescriptions[rangeDescriptions.length - 1] = context.getString(R.string.Custom);

            clearCogChecks();
            // Any count other than 9, 10, 12 or 13 falls to the default and checks the 11 chip.
            switch (cogCount) {
                case 9: chip9.setChecked(true); break;
                case 10: chip10.setChecked(true); break;
                case 12: chip12.setChecked(true); break;
                case 13: chip13.setChecked(true); break;
                default: chip11.setChecked(true); break;
            }
            clearRangeChecks();

            for (int index = 0; index < rangeChips.size(); index++) {
                final UIChip chip = rangeChips.get(index);
                // Chips past the labels are hidden. With four labels, chips 4 to 15 are hidden.
                if (index < rangeDescriptions.length) {
                    String label = rangeDescriptions[index];
                    chip.setVisibility(VISIBLE);
                    chip.setText(label);
                    // This branch is evaluated for every visible chip. Once showCustomView has set
                    // customMode, every later chip in the loop takes it too.
                    if (customMode || matchingRangeDescription == null) {
                        showCustomView(rearGearCfg);
                    } else {
                        hideCustomView();
                        // Checks are cleared first, so if several chips carry the matching label,
                        // only the last of them stays checked.
                        if (rangeDescriptions[index].equals(matchingRangeDescription)) {
                            clearRangeChecks();
                            chip.setChecked(true);
                        }
                    }
                    if (index < rangeDescriptions.length - 1) {
                        final String rangeDescription = label;
                        // Handlers are replaced on each redraw, so the captured cogCount and label
                        // match the chips as currently shown.
                        chip.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clearRangeChecks();
                                chip.setChecked(true);
                                hideCustomView();
                                notifyRangeSelected(cogCount, rangeDescription);
                            }
                        });
                    } else {
                        chip.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clearRangeChecks();
                                chip.setChecked(true);
                                showCustomView(rearGearCfg);
                            }
                        });
                        // Remembered so later showCustomView calls can check this chip. The
                        // showCustomView calls earlier in this redraw ran while customChip still
                        // held the previous chip or null.
                        customChip = chip;
                        // The Custom chip is checked directly because the earlier showCustomView
                        // calls ran before customChip pointed at it.
                        if (matchingRangeDescription == null && rearGearCfg != null) {
                            chip.setChecked(true);
                        }
                    }
                } else {
                    chip.setVisibility(GONE);
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, "refreshViewForCount json exception");
        }
    }

    /**
     * Used by the cog-count chips. With no configuration nothing can match, so the redraw opens
     * the custom panel without filling it.
     */
    private void selectCogCount(int cogCount) {
        refreshViewForCount(cogCount, null);
    }

    /**
     * Shows the panel and sets customMode even when gearCfg is null, then returns. With a
     * configuration it fills and labels the cells and attaches number pickers.
     */
    private void showCustomView(@Nullable CruxBikeGearCfg gearCfg) {
        customView.setVisibility(VISIBLE);
        customMode = true;

        if (gearCfg == null) {
            Logger.error(TAG, "showCustomView gear cfg is null");
            return;
        }

        if (customChip != null) customChip.setChecked(true);

        int cogCount = gearCfg.getCogCount();

        TextView textNinth = findViewById(R.id.wfsdf_kb_cassette_text_ninth);
        EditText editNinth = editCells.get(4);
        TextView textTenth = findViewById(R.id.wfsdf_kb_cassette_text_tenth);
        EditText editTenth = editCells.get(3);
        TextView textEleventh = findViewById(R.id.wfsdf_kb_cassette_text_eleventh);
        EditText editEleventh = editCells.get(2);
        TextView textTwelfth = findViewById(R.id.wfsdf_kb_cassette_text_twelfth);
        EditText editTwelfth = editCells.get(1);
        TextView textThirteenth = findViewById(R.id.wfsdf_kb_cassette_text_thirteenth);
        EditText editThirteenth = editCells.get(0);

        // Aligns the configuration's cogs with the tail of editCells. For 11 cogs the offset is 2,
        // so cog 0 fills cell 2 (the eleventh) and cog 10 fills cell 12 (the smallest).
        int cogOffset = 13 - cogCount;
        for (int cogIndex = 0; cogIndex < cogCount; cogIndex++) {
            editCells.get(cogOffset + cogIndex).setText(String.valueOf(gearCfg.getCogToothCount(cogIndex)));
        }

        // Only the ninth to thirteenth cells and their labels change here, and the highest shown
        // cell is labelled as the largest cog. A count with no case leaves them as they were.
        switch (cogCount) {
            case 9: {
                textNinth.setText(R.string.bike_config_cassette_custom_range_largest_cog);
                editTenth.setVisibility(GONE);
                editEleventh.setVisibility(GONE);
                editTwelfth.setVisibility(GONE);
                editThirteenth.setVisibility(GONE);
                textTenth.setVisibility(GONE);
                textEleventh.setVisibility(GONE);
                textTwelfth.setVisibility(GONE);
                textThirteenth.setVisibility(GONE);
                break;
            }
            case 10: {
                textNinth.setText(R.string.bike_config_cassette_custom_range_ninth_cog);
                editTenth.setVisibility(VISIBLE);
                textTenth.setText(R.string.bike_config_cassette_custom_range_largest_cog);
                editEleventh.setVisibility(GONE);
                editTwelfth.setVisibility(GONE);
                editThirteenth.setVisibility(GONE);
                textTenth.setVisibility(VISIBLE);
                textEleventh.setVisibility(GONE);
                textTwelfth.setVisibility(GONE);
                textThirteenth.setVisibility(GONE);
                break;
            }
            case 11: {
                textNinth.setText(R.string.bike_config_cassette_custom_range_ninth_cog);
                editTenth.setVisibility(VISIBLE);
                textTenth.setText(R.string.bike_config_cassette_custom_range_tenth_cog);
                editEleventh.setVisibility(VISIBLE);
                textEleventh.setText(R.string.bike_config_cassette_custom_range_largest_cog);
                editTwelfth.setVisibility(GONE);
                editThirteenth.setVisibility(GONE);
                textTenth.setVisibility(VISIBLE);
                textEleventh.setVisibility(VISIBLE);
                textTwelfth.setVisibility(GONE);
                textThirteenth.setVisibility(GONE);
                break;
            }
            case 12: {
                textNinth.setText(R.string.bike_config_cassette_custom_range_ninth_cog);
                editTenth.setVisibility(VISIBLE);
                textTenth.setText(R.string.bike_config_cassette_custom_range_tenth_cog);
                editEleventh.setVisibility(VISIBLE);
                textEleventh.setText(R.string.bike_config_cassette_custom_range_eleventh_cog);
                editTwelfth.setVisibility(VISIBLE);
                textTwelfth.setText(R.string.bike_config_cassette_custom_range_largest_cog);
                editThirteenth.setVisibility(GONE);
                textTenth.setVisibility(VISIBLE);
                textEleventh.setVisibility(VISIBLE);
                textTwelfth.setVisibility(VISIBLE);
                textThirteenth.setVisibility(GONE);
                break;
            }
            case 13: {
                textNinth.setText(R.string.bike_config_cassette_custom_range_ninth_cog);
                editTenth.setVisibility(VISIBLE);
                textTenth.setText(R.string.bike_config_cassette_custom_range_tenth_cog);
                editEleventh.setVisibility(VISIBLE);
                textEleventh.setText(R.string.bike_config_cassette_custom_range_eleventh_cog);
                editTwelfth.setVisibility(VISIBLE);
                textTwelfth.setText(R.string.bike_config_cassette_custom_range_twelfth_cog);
                editThirteenth.setVisibility(VISIBLE);
                textTenth.setVisibility(VISIBLE);
                textEleventh.setVisibility(VISIBLE);
                textTwelfth.setVisibility(VISIBLE);
                textThirteenth.setVisibility(VISIBLE);
                break;
            }
        }

        for (int cogIndex = 0; cogIndex < cogCount; cogIndex++) {

            final EditText edit = editCells.get(cogOffset + cogIndex);
            if (edit == null) continue;

            // A cog's tooth count must stay between its neighbouring cogs
            final int minTeeth = (cogIndex == cogCount - 1) ? 10 : (gearCfg.getCogToothCount(cogIndex + 1) + 1);
            final int maxTeeth = (cogIndex == 0) ? 70 : (gearCfg.getCogToothCount(cogIndex - 1) - 1);
            final int teeth = gearCfg.getCogToothCount(cogIndex);

            // The listener captures the bounds and starting value from the configuration as it was
            // when the panel was filled. New values appear only after a redraw passes a new
            // configuration.
            final int cogIndex2 = cogIndex;
            final int min = minTeeth;
            final int max = maxTeeth;
            final int teeth2 = teeth;
            edit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNumberPickerDialog(cogIndex2, min, max, teeth2);
                }
            });
        }
    }

    /**
     * Opens a picker that starts at teeth and is limited to minTeeth through maxTeeth, then
     * forwards the chosen value with the cog index. The cell text is not changed here.
     */
    private void showNumberPickerDialog(final int cogIndex, int minTeeth, int maxTeeth, int teeth) {
        Context context = getContext();
        if (context == null) {
            Logger.error(TAG, "showNumberPickerDialog context is null");
            return;
        }
        Dialogs.showNumberPicker(context, 0, R.string.bike_settings_Number_of_teeth, null, teeth, minTeeth, maxTeeth, new Dialogs.NumberPickerCallback() {
            @Override
            public void onValueSelected(int numTeeth) {
                if (listener != null) listener.onTeethChanged(cogIndex, numTeeth);
            }
        });
    }

    /**
     * Needs a non-null configuration, loads the catalogue through the given activity on the first
     * call, and rejects cog counts below 9 or above 14 before redrawing.
     */
    public void refreshView(@NonNull Activity activity, @Nullable CruxBikeGearCfg rearGearCfg) {
        if (rearGearCfg == null || chip9 == null || chip10 == null || chip11 == null || chip12 == null || chip13 == null) {
            Logger.error(TAG, "refreshView views are null");
            return;
        }

        // Loaded once and kept, so later calls reuse it whichever activity they pass.
        if (cassettesJson == null) {
            cassettesJson = StdJSONUtils.loadJSONFromAsset(activity, GEAR_COMBOS_FILE);
        }

        int cogCount = rearGearCfg.getCogCount();
        if (cogCount < 9 || cogCount > 14) {
            Logger.error(TAG, "refreshView rearGearCfg has invalid cog count");
            return;
        }
        
        refreshViewForCount(cogCount, rearGearCfg);
    }
}
