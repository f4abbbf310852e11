/*
 * Hosts the list of preconfigured pages for one device type and lets the user pick one to import.
 * launch() stores the type and workout profile in the intent and starts this activity for a
 * result. EXTRA_SELECTED_PAGE_JSON names the result extra for the chosen page.
 */
package com.ralrevio.display;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralrevio.common.log.Logger;
import com.ralrevio.support.LayoutIds;

/**
 * Displays the full list of available Display pre configured pages for a fitness device, and allows
 * the user to select one to be imported.
 */
public class DisplayPreCfgPageListActivity extends Activity {
    public final static String EXTRA_SELECTED_PAGE_JSON = "SELECTED_PAGE_JSON_KEY";

    private final static String TAG = "DisplayPreCfgPageListActivity";

	private final static Logger LOG = new Logger("DisplayPreCfgPageListActivity");
	
	public DisplayConfigType getConfigType() {
		// Enum.valueOf throws if the extra is missing or not a constant name.
		return Enum.valueOf(DisplayConfigType.class, getIntent().getStringExtra("DisplayConfigurationType"));
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: 
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.display_pre_cfg_page_list_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public static void launch(final Activity activity, final DisplayConfigType type, final String workoutProfile, final int requestCode) {
		LOG.i("launchActivity", type, workoutProfile, requestCode);
		final Intent intent = new Intent(activity, DisplayPreCfgPageListActivity.class);
		
		intent.putExtra("DisplayConfigurationType", type.toString());
		// The workout profile is stored under "extra"; nothing in this class reads it.
		intent.putExtra("extra", workoutProfile);
		// The result arrives in the caller's onActivityResult with this requestCode.
		activity.startActivityForResult(intent, requestCode);
    }
}
