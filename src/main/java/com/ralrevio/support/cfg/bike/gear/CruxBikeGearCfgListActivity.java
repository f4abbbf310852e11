/*
 * Hosts the gear list screen. launch packs the app token, sensor id and gear type into the intent.
 * onCreate reads them back and places a CruxBikeGearCfgListFragment built from them in the
 * layout's container.
 */
package com.ralrevio.support.cfg.bike.gear;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.R;

public class CruxBikeGearCfgListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crux_bike_gear_cfg_builder_activity);

        CruxBikeGearCfgListFragment cruxBikeGearCfgListFragment =
                CruxBikeGearCfgListFragment.create(appToken(), sensorId(), gearType());

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, so it holds one list at a time.
        fragmentTransaction.replace(R.id.cbgcla_fragment, cruxBikeGearCfgListFragment, null);
        fragmentTransaction.commit();
    }

    private int gearType() {
        Intent intent = getIntent();
        if (intent == null) {
            // With no intent, the assert is logged and 0 is returned, which the fragment treats as
            // the front gear set.
            Log.assert_("GearType is null");
            return 0;
        }
        // launch stores an int, which comes back boxed as an Integer and is unboxed here, so the
        // extra must be present.
        return (Integer) intent.getSerializableExtra("gearType");
    }

    private int sensorId() {
        // Falls back to -1 when the extra is missing.
        return getIntent().getIntExtra("sensorId", -1);
    }

    private String appToken() {
        return getIntent().getStringExtra("appToken");
    }

    public static void launch(Activity activityWithResults, String appToken, int sensorId,
                              int gearType) {
        Intent launch = new Intent(activityWithResults, CruxBikeGearCfgListActivity.class);
        launch.putExtra("appToken", appToken);
        launch.putExtra("sensorId", sensorId);
        launch.putExtra("gearType", gearType);
        activityWithResults.startActivity(launch);
    }
}
