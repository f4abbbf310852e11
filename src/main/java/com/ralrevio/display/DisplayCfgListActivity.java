/*
 * Hosts the list of display configurations for one device type and workout profile. launch()
 * stores both in the intent, and the getters read them back on each call, so a hosted fragment can
 * get them by casting its activity. The title joins the device's display name with "
 * Configurations".
 */
package com.ralrevio.display;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralrevio.devices.DeviceNames;
import com.ralrevio.support.LayoutIds;

/**
 * Lists the display configurations.
 *
 */
public class DisplayCfgListActivity extends Activity {
	
	/**
	 * IntentExtra Key
	 */
	private final static String DISPLAY_CFG_TYPE_EXTRA = "DisplayCfgType";
	/**
	 * Intent key for the workout profile; the getter returns null if it was never set.
	 */
	private final static String WORKOUT_PROFILE_EXTRA = "workoutProfile";

    /**
     * @return the DisplayConfigType this Activity is focussed on.
     */
	public DisplayConfigType getDisplayCfgType() {
		// Parsed from the intent on each call; a missing or unknown name makes Enum.valueOf throw.
		return Enum.valueOf(DisplayConfigType.class, getIntent().getStringExtra(DISPLAY_CFG_TYPE_EXTRA));
	}
	
    /**
     * @return the Workout Profile this screen is focussed on.
     */
	public String getWorkoutProfile() {
		return getIntent().getStringExtra(WORKOUT_PROFILE_EXTRA);
	}
    
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: 
			// Up navigation just closes this screen.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
    
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.display_cfg_list_activity); 
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setTitle(DeviceNames.getDisplayName(this, getDisplayCfgType())+" Configurations");
	}

    public static void launch(Activity activity, DisplayConfigType type, String workoutProfile) {
		final Intent intent = new Intent(activity, DisplayCfgListActivity.class);
		
		// name() always gives the constant's exact name, which Enum.valueOf in getDisplayCfgType
		// expects.
		intent.putExtra(DISPLAY_CFG_TYPE_EXTRA, type.name());
		intent.putExtra(WORKOUT_PROFILE_EXTRA, workoutProfile);
		activity.startActivity(intent);
    }
}
