/*
 * Defines the cards a workout-details screen can show, each tied to an integer code that fromCode
 * maps back through a lookup table built once when the class loads. Each card supplies a layout to
 * inflate, an icon drawable and a title string, chosen by switches in which related cards share
 * layouts and icons. A static disabled set, seeded with four cards in the static block and
 * extendable through disableTypes, drives isEnabled. Disabling a card does not change what
 * createView, getIconRes or getTitleRes return for it.
 */
package com.ralrevio.support.history;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevio.common.log.TaggedLogger;
import com.ralrevio.support.R;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum StdWorkoutDetailsCardType {

    /**
     * Each constant's argument is its code, which lookups use instead of the ordinal; the codes
     * match the ordinals today, but a new constant only needs a code not already used, or class
     * loading fails.
     */
    MAP(0),
    SUMMARY(1),
    LINE_GRAPH_SPEED(2),
    SUMMARY_POWER(3),
    LINE_GRAPH_POWER(4),
    POWER_CURVE(5),
    BAR_GRAPH_TIZ_PWR(6),
    GRAPH_CLIMBING(7),
    LINE_GRAPH_HEARTRATE(8),
    BAR_GRAPH_TIZ_HR(9),
    LINE_GRAPH_CADENCE(10),
    SUMMARY_TIME(11),
    SEGMENTS(12),
    LINE_GRAPH_MOXY(13),
    LINE_GRAPH_ELEVATION(14),
    LINE_GRAPH_POWER_BIKE_LR_BALANCE(15),
    UPLOAD(16),
    LAP(17),
    LINE_GRAPH_TEMPERATURE(18);

    /**
     * Cached once because values() builds a new array on every call; the static block iterates it
     * to fill the code table.
     */
    @NonNull public static final StdWorkoutDetailsCardType[] allTypes = values();

    /** Types contained here are reported as not enabled by {@link #isEnabled()}. */
    @NonNull
    private static final Set<StdWorkoutDetailsCardType> disabledTypes = EnumSet.noneOf(StdWorkoutDetailsCardType.class);

    /**
     * Keyed by code and filled only in the static block; fromCode reads it.
     */
    @NonNull private static SparseArray<StdWorkoutDetailsCardType> byCode = new SparseArray<>();

    static {
        for (StdWorkoutDetailsCardType type : allTypes) {
            // indexOfKey returns a negative value when the key is absent, so a non-negative index
            // means an earlier constant already holds this code, and the AssertionError aborts
            // class initialization.
            if (byCode.indexOfKey(type.code) >= 0)
                throw new AssertionError("Non unique code " + type.code);

            byCode.put(type.code, type);
        }

        // Runs after the code table is filled, so these four still resolve through fromCode and
        // keep icons and titles, but isEnabled reports false for them.
        disableTypes(POWER_CURVE,
                     GRAPH_CLIMBING,
                     LINE_GRAPH_MOXY,
                     LINE_GRAPH_ELEVATION);
    }

    private int code;

    StdWorkoutDetailsCardType(int code) {
        this.code = code;
    }

    /**
     * Inflates with attachToRoot false, so parent only supplies layout parameters and the caller
     * attaches the view. Related cards share a layout (all summaries, all line graphs, both bar
     * graphs), so the caller must fill in the content. Returns null for GRAPH_CLIMBING and
     * POWER_CURVE, which have no layout.
     */
    @Nullable
    public View createView(@NonNull Context context,
                           @Nullable ViewGroup parent) {
        View view = null;

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Checked only when the runtime has assertions enabled.
        assert inflater != null;

        switch (this) {
            case MAP:
                view = inflater.inflate(R.layout.std_workout_details_card_map, parent, false);
                break;
            case SUMMARY:
            case SUMMARY_POWER:
            case SUMMARY_TIME:
                view = inflater.inflate(R.layout.std_workout_details_card_summary, parent, false);
                break;
            case LINE_GRAPH_SPEED:
            case LINE_GRAPH_POWER:
            case LINE_GRAPH_CADENCE:
            case LINE_GRAPH_ELEVATION:
            case LINE_GRAPH_MOXY:
            case LINE_GRAPH_HEARTRATE:
            case LINE_GRAPH_POWER_BIKE_LR_BALANCE:
            case LINE_GRAPH_TEMPERATURE:
                view = inflater.inflate(R.layout.std_workout_details_card_line_graph, parent,
                                        false);
                break;
            case BAR_GRAPH_TIZ_PWR:
            case BAR_GRAPH_TIZ_HR:
                view = inflater.inflate(R.layout.std_workout_details_card_bar_graph, parent,
                                        false);
                break;
            case SEGMENTS:
                view = inflater.inflate(R.layout.std_workout_details_card_segments, parent,
                                        false);
                break;
            case GRAPH_CLIMBING:
            case POWER_CURVE:
                break;
            case UPLOAD:
                view = inflater.inflate(R.layout.std_workout_details_card_upload, parent,
                                        false);
                break;
            case LAP:
                view = inflater.inflate(R.layout.std_workout_details_card_lap, parent,
                                        false);
                break;
            // Every constant is listed above, so this branch is reached only by a constant added
            // later without a case; it logs and leaves the view null.
            default:
                TaggedLogger.logUnexpected(this);
                break;
        }

        return view;
    }

    public int getCode() {
        return code;
    }

    @DrawableRes
    public int getIconRes() {
        // Power cards share one icon, and LINE_GRAPH_ELEVATION and GRAPH_CLIMBING both use the
        // climb icon.
        switch (this) {
            case MAP:
                return R.drawable.ic_hist_map;
            case SUMMARY:
                return R.drawable.ic_assignment_white_48dp;
            case SUMMARY_POWER:
            case LINE_GRAPH_POWER:
            case LINE_GRAPH_POWER_BIKE_LR_BALANCE:
            case BAR_GRAPH_TIZ_PWR:
            case POWER_CURVE:
                return R.drawable.ic_hist_power;
            case SUMMARY_TIME:
                return R.drawable.ic_hist_time;
            case LINE_GRAPH_SPEED:
                return R.drawable.ic_hist_speed;
            case LINE_GRAPH_CADENCE:
                return R.drawable.ic_hist_cadence;
            case LINE_GRAPH_ELEVATION:
                return R.drawable.ic_hist_climb;
            case LINE_GRAPH_MOXY:
                return R.drawable.ic_hist_moxy;
            case LINE_GRAPH_HEARTRATE:
            case BAR_GRAPH_TIZ_HR:
                return R.drawable.ic_hist_heart;
            case LINE_GRAPH_TEMPERATURE:
                return R.drawable.ic_hist_temperature;
            case SEGMENTS:
                return R.drawable.ic_hist_strava;
            case GRAPH_CLIMBING:
                return R.drawable.ic_hist_climb;
            case UPLOAD:
                return R.drawable.ic_cloud_upload_white_48dp;
            case LAP:
                return R.drawable.ic_hist_laps;
            // Returns 0, which names no drawable, so callers should check for it before using the
            // result.
            default:
                TaggedLogger.logUnexpected(name());
                return 0;
        }
    }

    /**
     * Unlike the icons, every card has its own title string; an unlisted constant logs and yields
     * 0.
     */
    public int getTitleRes() {
        switch (this) {
            case MAP:
                return R.string.history_card_title_map;
            case SUMMARY:
                return R.string.history_card_title_summary;
            case SUMMARY_POWER:
                return R.string.history_card_title_power_metrics;
            case SUMMARY_TIME:
                return R.string.history_card_title_time;
            case LINE_GRAPH_SPEED:
                return R.string.history_card_title_speed_graph;
            case LINE_GRAPH_POWER:
                return R.string.history_card_title_power_chart;
            case LINE_GRAPH_CADENCE:
                return R.string.history_card_title_cadence;
            case LINE_GRAPH_ELEVATION:
                return R.string.history_card_title_elevation;
            case LINE_GRAPH_MOXY:
                return R.string.history_card_title_moxy;
            case LINE_GRAPH_HEARTRATE:
                return R.string.history_card_title_heartrate;
            case LINE_GRAPH_POWER_BIKE_LR_BALANCE:
                return R.string.history_card_title_power_bike_lr_balance;
            case LINE_GRAPH_TEMPERATURE:
                return R.string.TEMPERATURE;
            case BAR_GRAPH_TIZ_PWR:
                return R.string.history_card_title_power_zones;
            case BAR_GRAPH_TIZ_HR:
                return R.string.history_card_title_heartrate_zones;
            case SEGMENTS:
                return R.string.history_card_title_segments;
            case GRAPH_CLIMBING:
                return R.string.history_card_title_climbing;
            case POWER_CURVE:
                return R.string.history_card_title_power_curve;
            case UPLOAD:
                return R.string.UPLOAD;
            case LAP:
                return R.string.LAP_DATA;
            default:
                TaggedLogger.logUnexpected(name());
                return 0;
        }
    }

    /**
     * For example, LINE_GRAPH_MOXY returns false because the static block disabled it, while MAP
     * returns true unless disableTypes(MAP) is called later.
     */
    public boolean isEnabled() {
        return !disabledTypes.contains(this);
    }

    // ///////////////////////////////////////////////////////////////////
    // STATIC
    // ///////////////////////////////////////////////////////////////////

    public static void disableTypes(@NonNull StdWorkoutDetailsCardType... types) {
        // Adding a card that is already disabled changes nothing; the code offers no way to
        // re-enable a card.
        Collections.addAll(disabledTypes, types);
    }

    @Nullable
    public static StdWorkoutDetailsCardType fromCode(int code) {
        // Returns null for a code with no card, for example fromCode(19); fromCode(13) returns
        // LINE_GRAPH_MOXY even though that card is disabled.
        return byCode.get(code);
    }

}
