/*
 * Hosts the editor for one display page. launch() writes the device type and the page as JSON into
 * the intent and starts this activity for a result. getPage parses that JSON once and caches it,
 * so the fragment's edits all land on one instance. The edited page goes back to the caller under
 * EXTRA_EDITED_PAGE_JSON.
 */
package com.ralrevio.display;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.support.LayoutIds;

/**
 * Edits a single display page. 
 */
public class DisplayPageEditActivity extends Activity {
    public final static String EXTRA_EDITED_PAGE_JSON = "EDITED_PAGE_JSON_KEY";
	
	/**
	 * Null until the first getPage call; then it holds the instance being edited.
	 */
	DisplayPage page;

	/**
	 * @return the DisplayConfigType this Activity is focussed on.
	 */
	public DisplayConfigType getConfigType() {
		return Enum.valueOf(DisplayConfigType.class, getIntent().getStringExtra("DisplayConfigurationType"));
	}
	
	/**
	 * Get the page passed into this activity. 
	 * @return the page parsed from the intent's JSON extra
	 */
	public DisplayPage getPage() {
		// Parsing only once keeps edits made on the returned page; reparsing would discard them.
		if (page == null) {
			final Intent intent = getIntent();	
			final String displayPageJson = intent.getStringExtra("DisplayPage");
			page = DisplayPage.fromJson(displayPageJson);
		}
		return page;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: 
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.display_page_editor_activity); 
	}
	
    public static void launch(final Activity activity, final DisplayConfigType type, final DisplayPage page, final int requestCode) {
		final Intent intent = new Intent(activity, DisplayPageEditActivity.class);
		
		intent.putExtra("DisplayConfigurationType", type.toString());
		// The page travels as a JSON string, so the caller's object is not the one edited here.
		intent.putExtra("DisplayPage", page.toJson().toString());
		// The caller's onActivityResult receives the outcome with this requestCode.
		activity.startActivityForResult(intent, requestCode);
    }
}
