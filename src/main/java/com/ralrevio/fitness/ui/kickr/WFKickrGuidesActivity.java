/*
 * Shows guide entries for one sensor, chosen by the "sensorId" extra that start writes. onCreate
 * takes one of two branches by product type. The first hides the standard entries and shows four
 * entries that open WFKickrRollrGuidesActivity with indexes 0 to 3. The second titles the screen
 * with the product name and makes each entry open a web page in the in-app browser through
 * launchWebpage. The climb and Ethernet entries appear only when the sensor qualifies for them.
 */
package com.ralrevio.fitness.ui.kickr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.fitness.R;
import com.ralrevio.support.database.SegmentUtils;
import com.ralrevio.support.resources.ProductResources;
import com.ralrevio.support.stdprocessors.DirconSensor;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.stdsensors.SensorManager;
import com.ralrevio.support.ui.common.CommonActivity;
import com.ralrevio.support.ui.common.UIItemBase;
import com.ralrevio.support.ui.utils.web.UIBrowserActivity;

public class WFKickrGuidesActivity extends CommonActivity {

    @NonNull
    private static final String TAG = "WFKickrGuidesActivity";

    public static void start(@NonNull Activity parent, int sensorId) {
        Intent intent = new Intent(parent, WFKickrGuidesActivity.class);
        intent.putExtra("sensorId", sensorId);
        parent.startActivity(intent);
    }

    /**
     * A null URI is only logged, so the click does nothing visible.
     */
    private void launchWebpage(@Nullable Uri uri, @Nullable String title) {
        if (uri == null) {
            Logger.w(TAG, "launchWebpage uri is null");
        } else {
            UIBrowserActivity.launch(this, uri.toString(), title);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wf_kickr_guides_activity);

        // Here a missing extra defaults to 0 rather than -1. The screen proceeds only if that id
        // resolves to a sensor.
        Sensor sensor = SensorManager.getInstance().getSensor(getIntentNonNull().getIntExtra("sensorId", 0));
        if (sensor == null) {
            Logger.w(TAG, "onCreate sensor is null");
            finish();
            return;
        }

        if (sensor.getProductType() == ProductType.WAHOO_KICKR_ROLLR) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) ab.setTitle(getString(R.string.KICKR_ROLLR_GUIDES));

            // These standard entries get no click handlers in this branch, so they are hidden
            // rather than left inert.
            findView(R.id.wf_kga_auto_calib).setVisibility(View.GONE);
            findView(R.id.wf_kga_modes).setVisibility(View.GONE);
            findView(R.id.wf_kga_tuning_derailleur).setVisibility(View.GONE);
            findView(R.id.wf_kga_leds).setVisibility(View.GONE);
            findView(R.id.wf_kga_climb_instructions).setVisibility(View.GONE);
            findView(R.id.wf_kga_dircon_instructions).setVisibility(View.GONE);

            // Each of the four entries passes its own index, 0 to 3, so the same guides activity
            // opens with a different selection.
            View kickrRollrTargetWattage = findView(R.id.wf_kga_rollr_target_wattage);
            kickrRollrTargetWattage.setVisibility(View.VISIBLE);
            kickrRollrTargetWattage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WFKickrRollrGuidesActivity.start(WFKickrGuidesActivity.this, 0);
                }
            });

            View kickrRollrPairingToApp = findView(R.id.wf_kga_rollr_pairing_to_app);
            kickrRollrPairingToApp.setVisibility(View.VISIBLE);
            kickrRollrPairingToApp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WFKickrRollrGuidesActivity.start(WFKickrGuidesActivity.this, 1);
                }
            });

            View kickrRollrSrm = findView(R.id.wf_kga_rollr_srm);
            kickrRollrSrm.setVisibility(View.VISIBLE);
            kickrRollrSrm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WFKickrRollrGuidesActivity.start(WFKickrGuidesActivity.this, 2);
                }
            });

            View kickrRollrMultiplePm = findView(R.id.wf_kga_rollr_multiple_pm);
            kickrRollrMultiplePm.setVisibility(View.VISIBLE);
            kickrRollrMultiplePm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    WFKickrRollrGuidesActivity.start(WFKickrGuidesActivity.this, 3);
                }
            });

        } else {

            // The product name is fetched once and captured by the click listeners below.
            final String productName = ProductResources.getName(this, sensor.getProductType());
            ActionBar ab = getSupportActionBar();
            // The title resource is used as a format string with the product name substituted.
            if (ab != null) ab.setTitle(String.format(getString(R.string.Sensor_GUIDES_android), productName));

            findView(R.id.wf_kga_auto_calib).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // launchWebpageForResource resolves the title string at click time and then
                    // delegates to launchWebpage.
                    launchWebpageForResource(Uri.parse("https://help.vendor.example/hc/en-us/articles/360015740780"), R.string.Auto_calibration);
                }
            });

            findView(R.id.wf_kga_modes).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchWebpageForResource(Uri.parse("https://help.vendor.example/hc/en-us/articles/204281764-What-Are-the-Different-Modes-On-My-Smart-Trainer-"), R.string.Understanding_modes);
                }
            });

            findView(R.id.wf_kga_tuning_derailleur).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchWebpage(Uri.parse("https://www.youtube.com/watch?v=xkdrJVynPsE"), productName);
                }
            });

            // The formatted text serves both as the entry's description and as the browser title
            // when it is clicked.
            final String ledsDescription = String.format(getString(R.string.sensor_leds_android), productName);
            UIItemBase leds = (UIItemBase) findView(R.id.wf_kga_leds);
            leds.setDescription(ledsDescription, false);
            leds.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchWebpage(Uri.parse("https://help.vendor.example/hc/en-us/articles/115000067390-What-do-the-KICKR-and-SNAP-LEDs-Mean-"), ledsDescription);
                }
            });

            final UIItemBase climbInstructions = (UIItemBase) findView(R.id.wf_kga_climb_instructions);
            // The climb entry is shown and wired only when isSupported, called with a null first
            // argument and the sensor's identifier, returns true; otherwise it is removed.
            if (SegmentUtils.isSupported(null, sensor.getIdentifier())) {
                final String climbInstructionsDescription = String.format(getString(R.string.Sensor_instructions_android), ProductResources.getName(this, ProductType.WAHOO_KICKR_CLIMB));
                climbInstructions.setDescription(climbInstructionsDescription, false);
                climbInstructions.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The page address is looked up from product resources at click time
                        // rather than when the screen is built.
                        launchWebpage(Uri.parse(ProductResources.getUrl(getContext(), ProductType.WAHOO_KICKR_CLIMB, null)), climbInstructionsDescription);
                    }
                });
            } else {
                climbInstructions.setVisibility(View.GONE);
            }

            final ProductType dirconEthernetType = ProductType.WAHOO_DIRCON_ETHERNET;
            // A non-null result for the Ethernet type explicitly makes the entry visible; a null
            // result hides it.
            final DirconSensor dirconEthernet = sensor.getDirconSensor(dirconEthernetType);
            final UIItemBase dirconInstructions = (UIItemBase) findView(R.id.wf_kga_dircon_instructions);
            if (dirconEthernet != null) {
                dirconInstructions.setVisibility(View.VISIBLE);
                final String dirconInstructionsDescription = String.format(getString(R.string.Sensor_instructions_android), ProductResources.getName(this, dirconEthernetType));
                dirconInstructions.setDescription(dirconInstructionsDescription, false);
                dirconInstructions.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchWebpage(Uri.parse("https://training-platform.example/dirconsupport"), dirconInstructionsDescription);
                    }
                });
            } else {
                dirconInstructions.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                // The home button finishes this activity instead of navigating up, so the activity
                // beneath it in the back stack resumes.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void launchWebpageForResource(@Nullable Uri uri, @StringRes int titleId) {
        launchWebpage(uri, getString(titleId));
    }

    @NonNull
    @Override
    protected String getTag() {
        return TAG;
    }
}
