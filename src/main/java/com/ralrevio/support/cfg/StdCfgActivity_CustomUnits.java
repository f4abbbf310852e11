/*
 * Settings screen where the user chooses metric or the other unit for distance, elevation,
 * temperature and weight. Each StdListViewItem writes its choice straight into StdCfgManager and
 * then redraws all four selections from the manager, so the screen shows what was stored rather
 * than only what was tapped. onResume runs the same refresh, so values changed elsewhere appear
 * when the screen returns.
 */
package com.ralrevio.support.cfg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.managers.StdActivity;
import com.ralrevio.support.view.StdListViewItem;

public class StdCfgActivity_CustomUnits extends StdActivity {

    @Override
    public void onResume() {
        super.onResume();

        refreshSelectedOptions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.std_custom_units_fragment);

        final StdListViewItem lviDistance = (StdListViewItem) findView(R.id.scuf_distance);
        lviDistance.setOnStdListViewItemOptionSelectedListener(new StdListViewItem.OnStdListViewItemOptionSelectedListener() {
            @Override
            public void onOptionSelected(@NonNull StdListViewItem item, int optionIndex) {
                // Option index 0 stores metric; any other index stores non-metric. This must stay
                // in step with the 0/1 mapping in refreshSelectedOptions, or a choice would redraw
                // as the opposite unit.
                getCfgManager().setDistanceMetric(optionIndex == 0);
                refreshSelectedOptions();
            }
        });

        final StdListViewItem lviElevation = (StdListViewItem) findView(R.id.scuf_elevation);
        lviElevation.setOnStdListViewItemOptionSelectedListener(new StdListViewItem.OnStdListViewItemOptionSelectedListener() {
            @Override
            public void onOptionSelected(@NonNull StdListViewItem item, int optionIndex) {
                getCfgManager().setElevationMetric(optionIndex == 0);
                refreshSelectedOptions();
            }
        });

        final StdListViewItem lviTemperature = (StdListViewItem) findView(R.id.scuf_temperature);
        lviTemperature.setOnStdListViewItemOptionSelectedListener(new StdListViewItem.OnStdListViewItemOptionSelectedListener() {
            @Override
            public void onOptionSelected(@NonNull StdListViewItem item, int optionIndex) {
                getCfgManager().setTemperatureMetric(optionIndex == 0);
                refreshSelectedOptions();
            }
        });

        final StdListViewItem lviWeight = (StdListViewItem) findView(R.id.scuf_weight);
        lviWeight.setOnStdListViewItemOptionSelectedListener(new StdListViewItem.OnStdListViewItemOptionSelectedListener() {
            @Override
            public void onOptionSelected(@NonNull StdListViewItem item, int optionIndex) {
                getCfgManager().setWeightMetric(optionIndex == 0);
                refreshSelectedOptions();
            }
        });

    }

    @NonNull
    private StdCfgManager getCfgManager() {
        // All four listeners and the refresh reach the settings through this one call instead of a
        // cached field.
        return StdCfgManager.get();
    }

    /**
     * Turns each stored flag back into an option index: true selects 0 and false selects 1. For
     * example, if weight is stored as non-metric, the weight item shows option 1. The views are
     * looked up again here rather than kept from onCreate.
     */
    private void refreshSelectedOptions() {
        final StdCfgManager stdCfg = getCfgManager();

        final StdListViewItem lviDistance = (StdListViewItem) findView(R.id.scuf_distance);
        lviDistance.setSelectedOption(stdCfg.isDistanceMetric() ? 0 : 1);

        final StdListViewItem lviElevation = (StdListViewItem) findView(R.id.scuf_elevation);
        lviElevation.setSelectedOption(stdCfg.isElevationMetric() ? 0 : 1);

        final StdListViewItem lviTemperature = (StdListViewItem) findView(R.id.scuf_temperature);
        lviTemperature.setSelectedOption(stdCfg.isTemperatureMetric() ? 0 : 1);

        final StdListViewItem lviWeight = (StdListViewItem) findView(R.id.scuf_weight);
        lviWeight.setSelectedOption(stdCfg.isWeightMetric() ? 0 : 1);
    }

    /**
     * Left empty; this screen redraws through refreshSelectedOptions instead.
     */
    @Override
    protected void refreshView() {
    }

    public static void launch(@NonNull Activity activity) {
        activity.startActivity(new Intent(activity, StdCfgActivity_CustomUnits.class));
    }
}
