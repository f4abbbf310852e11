package com.ralrevio.connector.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;

/**
 * Helper class to launch the Wahoo Utility app, and if not installed, open the Google Play store.
 */
public class WahooUtilityLauncher {
	@SuppressWarnings("unused")
	private static final String TAG = "WahooUtilityLauncher";
	private static final Logger2 LOG = new Logger2(TAG);
	
	//-----------------------------------------------------------------------------------
	// Public API
	
	public enum WahooUtilityLaunchResult {
		
		/**
		 * The Google Play store has been opened.
		 */
		GOOGLE_PLAY_OPENED,
		
		/**
		 * Wahoo Utility has been launched on the foreground.
		 */
		WAHOO_UTILITY_OPENED
		
	}
	
	/**
	 * If Wahoo Utility is installed, launch it. Otherwise, open Google Play so
	 * the user can easily install Wahoo Utility.
	 * 
	 * @param context Context which will be used to fire an <code>Intent</code>
	 * for launching the app (Wahoo Utility) or Google Play
	 */
	public static WahooUtilityLaunchResult launch(@NonNull Context context, @NonNull SensorConnection connection) {
		LOG.debug("launch", connection);
		
		// The connection is always closed first, even when the utility app turns out not to be
		// installed and Google Play opens instead.
		connection.disconnect();
		ConnectionParams cparams = connection.getConnectionParams();
		return launchUtility(context, cparams.getProductType(), cparams);
	}
	
	/**
	 * If Wahoo Utility is installed, launch it. Otherwise, open Google Play so
	 * the user can easily install Wahoo Utility.
	 * 
	 * @param context Context which will be used to fire an <code>Intent</code>
	 * for launching the app (Wahoo Utility) or Google Play
	 */
	@NonNull
	public static WahooUtilityLaunchResult launchUtility(@NonNull Context context, @NonNull ProductType ptype, @Nullable ConnectionParams cparams) {
		
		// Both are final and set exactly once by the switch below, so every product type gets a
		// package and a matching store page.
		final String utilityPackage, googlePlayUrl;
		
		// Set up the correct package and google play URL to launch
		switch (ptype) {
		// These two product types use their own package and store page; every other type falls to
		// the default pair.
		case MAGELLAN_BOISE:
		case MAGELLAN_ECHO:
			utilityPackage = ECHO_PACKAGE;
			googlePlayUrl = ECHO_PLAY_URL;
			break;
		default:
			utilityPackage = UTILITY_PACKAGE;
			googlePlayUrl = UTILITY_PLAY_URL;
			break;
		}
		
		try {
			PackageManager packageManager = context.getPackageManager();
			// A missing PackageManager and a missing launch intent are both treated as "not
			// installed" and routed through the catch to Google Play.
			if (packageManager == null)
				throw new PackageManager.NameNotFoundException();
			
			Intent intent = packageManager.getLaunchIntentForPackage(utilityPackage);
			if (intent == null)
				throw new PackageManager.NameNotFoundException();
			
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Params are optional; with null the app is started without the extra.
			if (cparams != null)
				intent.putExtra("connectionParams", cparams.serialize());
			// Only NameNotFoundException is caught, so any other exception from starting the
			// activity reaches the caller.
			context.startActivity(intent);
			
			LOG.debug("launch Wahoo utility installed. Opening");
			
			return WahooUtilityLaunchResult.WAHOO_UTILITY_OPENED;
		} catch (final PackageManager.NameNotFoundException ex) {
			LOG.debug("launch Wahoo utility not installed. Go to Google Play");
			
			// If launching Wahoo utility threw an exception, it probably means
			// that Wahoo Utility is not installed. In such case, go to Google Play.
			
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(googlePlayUrl));
			context.startActivity(intent);
			
			return WahooUtilityLaunchResult.GOOGLE_PLAY_OPENED;
		}

	}
	
	//-----------------------------------------------------------------------------------
	
	private static final String UTILITY_PACKAGE = "com.ralrevio.utility";
	/**
	 * Built from the package constant, so the store page always names the same package that was
	 * looked up.
	 */
	private static final String UTILITY_PLAY_URL = "https://play.google.com/store/apps/details?id=" + UTILITY_PACKAGE;
	private static final String ECHO_PACKAGE = "com.magellangps.echoutility";
	private static final String ECHO_PLAY_URL = "https://play.google.com/store/apps/details?id=" + ECHO_PACKAGE;
		
}
