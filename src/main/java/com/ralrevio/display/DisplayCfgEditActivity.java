/*
 * Edits one stored display configuration chosen by type and id. launch() writes both into the
 * intent, and onCreate reads them back and loads the configuration through a ConfigManager.
 * onCreate then builds a tabbed ViewPager whose tabs and pages follow each other through two
 * listeners, and decodes the button image for the device type. Results from activities started for
 * a result are passed by request code to the apps fragment or the pages fragment. Back and home
 * both go through confirmExit, which shows a confirm dialog when the configuration has no pages.
 */
package com.ralrevio.display;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.display.DisplayElement;
import com.ralrevio.common.display.DisplayElementText;
import com.ralrevio.common.display.DisplayPage;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Logger;
import com.ralrevio.support.DrawableIds;
import com.ralrevio.support.LayoutIds;
import com.ralrevio.support.RawIds;
import com.ralrevio.support.StringIds;
import com.ralrevio.support.ViewIds;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public class DisplayCfgEditActivity extends android.support.v4.app.an {
    private final static String TAG = "DisplayCfgEditActivity";

	private final static Logger LOG = new Logger("DisplayCfgEditActivity");

	/**
	 * Decoded in onCreate from the device type's raw resource; stays null if the configuration
	 * could not be loaded.
	 */
	private Bitmap backgroundButtons;

	/**
	 * Created in onCreate for configType; saveDisplayConfiguration writes through it.
	 */
	private ConfigManager configManager;

	private DisplayConfigType configType;
	
	private DisplayConfiguration configuration;
	
    /**
     * Only set once a configuration is found, so onActivityResult relies on onCreate having got
     * that far.
     */
    private CfgEditPagerAdapter pagerAdapter;
    
    /**
     * Package-private; the tab listeners created in onCreate move it to the selected tab's
     * position.
     */
    ViewPager viewPager;
	
	// Data accessors
	
	public Bitmap getBackgroundButtons() {
		return backgroundButtons;
	}

	public DisplayConfiguration getConfiguration() {
		return configuration;
	}

	public ConfigManager getConfigManager() {
		return configManager;
	}
	
    public DisplayConfigType getConfigType() {
        return configType;
    }
    
    @Override
    public void onBackPressed() {
    	// Back goes through the same empty-page check as the home arrow.
    	confirmExit();
    }
    
    @Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate, treated like back.
		case android.R.id.home:
			confirmExit();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Persist the display configuration to storage. 
	 * 
	 * Automatically renumbers pages according to their list order.
	 * Clears the page thumbnails, so they will be remade with the new page number when required.  
	 */
	public void saveDisplayConfiguration() {
		LOG.d("saveDisplayConfiguration");
		final List<DisplayPage> pages = configuration.getPages();
		for (int i = 0; i < pages.size(); i++) {
			final DisplayPage page = pages.get(i);

	    	// Update the page number text i.e. "4 of 5"
	    	final Collection<DisplayElement> elements = page.getElements("PageNo.value");
	    	// Only elements keyed "PageNo.value" are renumbered; other keys are never touched
	    	// here.
	    	LOG.d("saveDisplayConfiguration", elements.size(), "page number elements found");
	    	for (final DisplayElement pageElement : elements) {
	    		if (pageElement instanceof DisplayElementText) {
	    			final DisplayElementText pageElemText = (DisplayElementText) pageElement;
	    			// Number is list position plus one, so for the third of five pages (i = 2) the
	    			// text becomes "3 of 5".
	    			pageElemText.setString((i + 1) + " of " + pages.size());
	    			pageElemText.setComputed(true);
					// Request re-computation of the thumbnail image 
					page.setThumbnail((Bitmap) null);
	    		}
	    	}
		}
		// Written after renumbering so the stored page-number text matches the current list order.
		configManager.save(configuration);
	}
	
	private void confirmExit() {
    	// With pages present the activity just finishes; with none, NoPagesDialogListener handles
    	// the dialog's buttons.
    	if (configuration.getPages().isEmpty()) {
    		TextInputDialog.showConfirmDialog(this, DrawableIds.ic_action_warning, StringIds.display_cfg_no_pages_title, StringIds.display_cfg_no_pages_desc, StringIds.display_cfg_ok, StringIds.display_cfg_cancel, 
    				new NoPagesDialogListener(this));
    		
    	} else {
    		finish();
    	}
	}
    
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	LOG.i("onActivityResult", requestCode, resultCode);

    	// Request codes 234 and 235 go to the apps fragment and 455 and 543 to the pages fragment;
    	// any other code is logged and dropped.
    	switch (requestCode) {
    	case 234:
    	case 235:
    		pagerAdapter.getAppsFragment().onActivityResult(requestCode, resultCode, data);
    		break;
    		
    	case 455:
    	case 543:
    		pagerAdapter.getPagesFragment().onActivityResult(requestCode, resultCode, data);
    		break;

    	default:
    		LOG.e("onActivityResult unexpected requestCode", requestCode);
    		break;
    	}
    }
    
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		LOG.i("onCreate");
		
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.display_cfg_edit_activity);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		final Intent intent = getIntent();
		
		// Get the configuration type and ID from the activity parameters
		configType = Enum.valueOf(DisplayConfigType.class, intent.getStringExtra("DisplayConfigurationType"));
		final String id = intent.getStringExtra("configurationId");
		
		// Get the configuration corresponding to the selected ID from the config manager 
		configManager = new ConfigManager(configType, this);
		configuration = configManager.getConfiguration(id);
		
		// A missing configuration ends the activity; pagerAdapter, viewPager and backgroundButtons
		// then stay null.
		if (configuration == null) {
			Toast.makeText(this, "Failed to retrieve display configuration for editing", Toast.LENGTH_SHORT).show();
			finish();
		} else {
		
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	
			pagerAdapter = new CfgEditPagerAdapter(this,	this, getFragmentManager());
	
			viewPager = (ViewPager) findViewById(ViewIds.dcea_viewpager);
			viewPager.setAdapter(pagerAdapter);
			// Swiping the pager selects the matching tab; the tab listener below does the reverse,
			// keeping both on the same index.
			viewPager.setOnPageChangeListener(
					new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(final int position) {
							actionBar.setSelectedNavigationItem(position);
						}
						@Override
						public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) { }
						@Override
						public void onPageScrollStateChanged(final int state) { }
					});
	
			// Create a tab for each page of the pager adapter, titled by the adapter
			
			for (int i = 0; i < pagerAdapter.getTabCount(); i++) {
				final ActionBar.Tab tab = actionBar.newTab();
				tab.setText(pagerAdapter.getTabTitle(i));
				tab.setTabListener(new ActionBar.TabListener() {
					@Override
					public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction fragmentTransaction) {
						viewPager.setCurrentItem(tab.getPosition());
					}
					@Override
					public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction fragmentTransaction) { }
					@Override
					public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction fragmentTransaction) { }
					});
				actionBar.addTab(tab);
			}
			
			setTitle(getConfiguration().getName());
			
			// Load the button image for the device type.
			switch (configType) {
			case ECHO:
				backgroundButtons = decodeRawBitmap(RawIds.echo_background_buttons);
				break;
			case RFLKT:
				backgroundButtons = decodeRawBitmap(RawIds.rflkt_background_buttons);
				break;
			case TIMEX:
				backgroundButtons = decodeRawBitmap(RawIds.timex_background_buttons);
				break;
			default:
				throw new AssertionError("Unexpected enum constant " + configType);
			}
		}
	}

	/**
	 * Decodes a raw resource into a bitmap; BitmapFactory.decodeStream returns null if the data
	 * cannot be decoded.
	 */
	private Bitmap decodeRawBitmap(final int resId) {
		final InputStream stream = getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(stream);
		} finally {
			// The finally block closes the stream even when decoding throws.
			FileHelper.closeQuietly(stream);
		}
	}

	@Override
	protected void onDestroy() {
		LOG.i("onDestroy");
		super.onDestroy();
		
	}

	public static void launch(final Activity activity, final DisplayConfigType configType, final String configurationId) {
		LOG.i("launchActivity", configType, configurationId);
		final Intent intent = new Intent(activity, DisplayCfgEditActivity.class);
		
		// onCreate parses this back with Enum.valueOf, so the enum's toString must give the
		// constant's name.
		intent.putExtra("DisplayConfigurationType", configType.toString());
		intent.putExtra("configurationId", configurationId);
		activity.startActivity(intent);
	}
}
