/*
 * Opens a sign-in page for one external export site inside a WebView. launch passes only the site
 * type in the intent. onCreate looks up the matching stored ExternalLoginSite, clears the WebView
 * cookies and loads that site's authorize URL. The attached web view client and the login
 * callback, both built around this activity, handle what follows. If the database isn't
 * initialized the activity closes at once, and if no stored site matches it shows a plain error
 * text instead of the WebView.
 */
package com.ralrevio.fitness.ui.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.database.DatabaseManager;
import com.ralrevio.fitness.exports.ExportDestination;
import com.ralrevio.fitness.exports.ExportSiteType;
import com.ralrevio.fitness.exports.ExternalLoginSite;
import com.ralrevio.fitness.exports.LoginCallback;
import com.ralrevio.fitness.ui.BaseActivity;

/**
 * Activity containing a WebView to login to the given service and subsequently call the OAuth
 * callback.
 */
public class OAuthLoginActivity extends BaseActivity {

	static final Logger logger = new Logger("OAuthLoginActivity");

	public static final int LOGIN_REQUEST_CODE = 1;

	private static final String EXTRA_SHARE_SITE_TYPE = "com.ralrevio.fitness.extra.OAUTH_SHARE_SITE_TYPE";

	/**
	 * Only the site type travels in the intent; the full site record is looked up again from the
	 * database in onCreate.
	 */
	public static void launch(Activity activity, ExportDestination shareSite) {
		Intent i = new Intent(activity, OAuthLoginActivity.class);
		i.putExtra(EXTRA_SHARE_SITE_TYPE, shareSite.getSiteType());
		activity.startActivity(i);
	}

	ExternalLoginSite shareSite = null;
	private WebView webView;
	private WebViewClient webViewClient = new OAuthWebViewClient(this);

	final LoginCallback authListener = new OAuthLoginListener(this);

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this precedes
		// super.onCreate and every setContentView call.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);

		if (DatabaseManager.isInitialized()) {

			setTitle("");

			ExportSiteType shareSiteType = (ExportSiteType) getIntent().getExtras().get(
					EXTRA_SHARE_SITE_TYPE);
			// The first stored site with the same type wins; any later ones with that type are
			// ignored.
			for (ExternalLoginSite allSite : DatabaseManager.getInstance().queryAll(
					ExternalLoginSite.class))
				if (allSite.getSiteType() == shareSiteType) {
					shareSite = allSite;
					break;
				}

			getActionBar().setTitle(shareSiteType.getDisplayName());

			// Should never happen unless the activity is launched directly
			if (shareSite == null) {
				TextView tv = new TextView(this);
				tv.setText("Something went wrong :(");
				setContentView(tv);
				return;
			}

			webView = new WebView(this);
			// JavaScript is enabled for the loaded page; the matching lint warning is suppressed
			// on onCreate.
			webView.getSettings().setJavaScriptEnabled(true);
			setContentView(webView);
			webView.setWebViewClient(webViewClient);

			CookieManager cookieManager = CookieManager.getInstance();
			// Clearing cookies first means no earlier session for the site is reused, so the page
			// asks for sign-in again.
			cookieManager.removeAllCookie();

			String authorizeURL = shareSite.getAuthorizeUrl();
			logger.d("onCreate authorizeURL=", authorizeURL);
			webView.loadUrl(authorizeURL);
		} else {
			logger.e("onCreate DatabaseManager not initialized");
			finish();
		}
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

}
