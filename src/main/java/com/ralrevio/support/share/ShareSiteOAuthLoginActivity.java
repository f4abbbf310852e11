/*
 * Runs an OAuth login for a share site and reports the outcome to the caller through setResult. A
 * launch from the app carries the site type and request code as extras. handleIntent builds the
 * site, clears cookies, and then either loads the authorize URL in a web view or hands it to
 * another app with ACTION_VIEW. The redirect comes back through the web view's URL interception or
 * as an ACTION_VIEW intent. onUrl checks it against the site's redirect URL and the saved state,
 * then takes an access token directly or exchanges a code for one. handleIntent sets mShareSite,
 * mShareSiteType and mState, and onUrl reads them, so handleIntent must run first.
 */
package com.ralrevio.support.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdActivity;
import com.ralrevio.support.view.StdActionBarUtils;

/**
 * Activity which displays an OAuth login screen to the user.
 */
public class ShareSiteOAuthLoginActivity extends StdActivity {

    private static final String TAG = "ShareSiteOAuthLoginActivity";

    /**
     * Result code for every failure, sent with the shareSiteType extra; its value equals
     * Activity.RESULT_FIRST_USER.
     */
    public static final int RESULT_AUTHORIZATION_FAIL = 1;

    /**
     * When mRequestCode equals this value, the home/up button counts as a failed login instead of
     * default navigation.
     */
    public static final int ONBOARDING_REQUEST_CODE = 6666;

    private ShareSite mShareSite = null;

    /**
     * Kept when the launching intent has no requestCode extra.
     */
    private int mRequestCode = 1234;

    private ShareSiteType mShareSiteType;

    /**
     * The state of the authorize URL last opened, or null if it had none. A redirect must carry it.
     */
    private String mState = null;

    @Override
    public void onBackPressed() {
        // Back reports failure without the error toast.
        onAuthenticationFailed(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        handleIntent(getIntentNonNull());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mRequestCode == ONBOARDING_REQUEST_CODE) {
            // A null item is consumed only in the onboarding case; other request codes pass it to
            // the superclass.
            if (item == null) {
                return true;
            }

            int itemId = item.getItemId();

            if (itemId == android.R.id.home) {
                onAuthenticationFailed(false);
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    protected ShareSite getShareSite() {
        // The fallback builds a new site on each call and does not store it in mShareSite.
        if (mShareSite == null) {
            Log.e(TAG, "getShareSite no mShareSite");
            return getShareSiteType().createShareSite(this);
        }
        return mShareSite;
    }

    @NonNull
    protected ShareSiteType getShareSiteType() {
        if (mShareSiteType == null) {
            Log.e(TAG, "getShareSiteType no mShareSite");
            return ShareSiteType.WAHOO_CLOUD;
        }
        return mShareSiteType;
    }

    protected void handleIntent(Intent intent) {
        Log.d(TAG, "handleIntent bundle", intent, intent.getExtras());

        String action = intent.getAction();
        // ACTION_VIEW means another app, usually the browser opened for an external login,
        // delivered the OAuth redirect.
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            // Intent from browser - OAuth redirect
            Log.v(TAG, "handleIntent intent from another app");

            final Uri uri = intent.getData();
            if (uri != null) {
                // The site is chosen by the redirect's prefix, and only RELIVE, STRAVA and KOMOOT
                // are recognised; any other URI fails with the error toast.
                ShareSiteType shareSiteFromRedirectUri = getShareSiteFromRedirectUri(uri);
                if (shareSiteFromRedirectUri != null) {
                    Log.v(TAG, "handleIntent shareSiteFromRedirectUri=" + shareSiteFromRedirectUri);
                    mShareSiteType = shareSiteFromRedirectUri;
                    mShareSite = shareSiteFromRedirectUri.createShareSite(this);
                    Log.v(TAG, "handleIntent mShareSite=" + mShareSite);
                    // The view is null, so onUrl cannot load a non-matching URL and fails the
                    // login instead.
                    onUrl(null, uri);
                } else {
                    Log.e(TAG, "handleIntent no shareSiteFromRedirectUri");
                    onAuthenticationFailed(true);
                }
            } else {
                // Only logs; no result is set and the screen stays open.
                Log.e(TAG, "handleIntent no uri");
            }

        } else {
            Log.v(TAG, "handleIntent intent from this app");

            mShareSiteType = getShareSiteTypeFromIntent(intent);
            Log.v(TAG, "handleIntent mShareSiteType=" + mShareSiteType);
            mShareSite = mShareSiteType.createShareSite(this);

            Intent callingIntent = getIntentNonNull();
            // -1 marks a missing extra, so the default mRequestCode stays.
            int requestCode = callingIntent.getIntExtra("requestCode", -1);
            if (requestCode != -1) {
                mRequestCode = requestCode;
            }

            // Window features must be requested before setContentView, which comes a few lines
            // later.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            WebView mWebView = new WebView(this);

            if (AppEnv.isDebug(this)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // mWebViewClient intercepts every navigation so that onUrl sees each URL, including
            // the redirect.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(mWebViewClient);
            setContentView(mWebView);

            // Remove all cookies before the login page is loaded
            CookieManager.getInstance().removeAllCookie();

            boolean useExternalLoginActivity = mShareSite.useExternalLoginActivity();
            Log.v(TAG, "handleIntent useExternalLoginActivity=" + useExternalLoginActivity);

            if (useExternalLoginActivity) {
                // The state is read from the same authorize URL handed to the browser, so that the
                // redirect delivered later through onNewIntent can be checked against it.
                Uri uri = Uri.parse(getShareSite().getAuthorizeUrl());
                mState = uri.getQueryParameter("state");
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent2);
            } else {
                initWebViewUrl(mWebView);
            }

        }

        // Uses getShareSiteType() rather than the field, so a subclass override decides the title.
        StdActionBarUtils.setTitle(this, getShareSiteType().getNameId());
    }

    protected void initWebViewUrl(@NonNull WebView webView) {
        String mUrl = getShareSite().getAuthorizeUrl();
        // A URL with no state parameter leaves mState null.
        mState = Uri.parse(mUrl).getQueryParameter("state");
        Log.d(TAG, "initWebViewUrl authorizeUrl=", mUrl);
        webView.loadUrl(mUrl);
    }


    protected void onAuthenticationFailed(boolean error) {
        Log.e(TAG, "onAuthenticationFailed");

        if (error) {
            // The same toast is used for every failure with error set, including a state mismatch
            // or a missing code.
            Toast.makeText(this, R.string.share_username_password_incorrect, Toast.LENGTH_LONG).show();
        }

        Intent intent = new Intent();
        // TODO Return share info & error msg
        intent.putExtra("shareSiteType", getShareSiteType());
        setResult(RESULT_AUTHORIZATION_FAIL, intent);
        finish();
    }

    protected void onAuthenticationSuccess() {
        Log.d(TAG, "onAuthenticationSuccess");

        Intent intent = new Intent();
        // TODO Return share info & error msg
        intent.putExtra("shareSiteType", getShareSiteType());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A redirect delivered to the running instance goes through handleIntent, and mState from
        // the earlier launch is still set for the check in onUrl.
        handleIntent(intent);
    }

    protected void onUrl(@Nullable WebView view, @NonNull Uri uri) {
        final String url = uri.toString();

        final ShareSite shareSite = getShareSite();
        final String expectedRedirectUri = shareSite.getRedirectUrl().toLowerCase(LocaleUtils.US);

        Log.d(TAG, "======");
        Log.d(TAG, "onUrl expected redirect:", expectedRedirectUri);
        // Query parameters may hold tokens, so they are not logged
        Log.d(TAG, "onUrl actual redirect:", uri.buildUpon().clearQuery().fragment(null).build().toString());
        Log.d(TAG, "======");

        if (url.startsWith(expectedRedirectUri)) { // Check to see if the redirect succeeded
            Log.d(TAG, "onUrl redirect match");

            // A state mismatch fails the login. When mState is null, no state check is made.
            if (mState != null && !mState.equals(uri.getQueryParameter("state"))) {
                onAuthenticationFailed(true);
                return;
            }

            // A token in the redirect is used directly; otherwise a code is exchanged for one.
            final String accessToken = uri.getQueryParameter("access_token");
            if (accessToken != null) {
                Log.d(TAG, "onUrl accessToken found");

                shareSite.setAccessToken(accessToken);
                onAuthenticationSuccess();
            } else {
                // get the access token from the code
                String code = uri.getQueryParameter("code");

                if (code != null) {
                    Log.d(TAG, "onUrl requestToken found, requesting accessToken");
                    // The exchange finishes asynchronously, and the listener then sets the result
                    // and finishes.
                    shareSite.authorize(new ShareSite.AuthorizeListener() {

                        @Override
                        public void onAuthorize(boolean success) {
                            if (success) {
                                onAuthenticationSuccess();
                            } else {
                                onAuthenticationFailed(true);
                            }
                        }

                    }, code);
                } else {
                    Log.e(TAG, "onUrl accessToken/requestToken not found");
                    onAuthenticationFailed(true);
                }
            }

        } else {
            // Any URL that is not the redirect is loaded in the same view, because
            // shouldOverrideUrlLoading keeps the view from loading it itself.
            if (view != null) {
                view.loadUrl(url);
            } else {
                Log.e(TAG, "onUrl unexpected case");
                onAuthenticationFailed(true);
            }
        }
    }

    @Nullable
    private ShareSiteType getShareSiteFromRedirectUri(@NonNull Uri uri) {
        // The whole URI is lowercased before prefix matching, and the checks run in order, so the
        // first matching client wins.
        String redirectUri = uri.toString().toLowerCase(LocaleUtils.US);
        Context context = getApplicationContext();

        if (redirectUri.startsWith(ReliveClient.getRedirectUrl(context))) {
            return ShareSiteType.RELIVE;
        }

        if (redirectUri.startsWith(StravaClient.getRedirectUrl(context))) {
            return ShareSiteType.STRAVA;
        }

        if (redirectUri.startsWith(KomootClient.getRedirectUrl(context))) {
            return ShareSiteType.KOMOOT;
        }

        return null;
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setProgressBarIndeterminateVisibility(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setProgressBarIndeterminateVisibility(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            onUrl(view, uri);
            // Returning true stops the view loading the URL on its own; onUrl either loads it or
            // handles the redirect.
            return true;
        }
    };

    @NonNull
    private static ShareSiteType getShareSiteTypeFromIntent(@NonNull final Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.e(TAG, "getShareSiteTypeFromIntent no bundle");
            return ShareSiteType.WAHOO_CLOUD;
        }
        // Reads back the value that launch put under "shareSiteType"; when it or the bundle is
        // missing, the code falls back to WAHOO_CLOUD.
        ShareSiteType shareSiteType = (ShareSiteType) extras.get("shareSiteType");
        if (shareSiteType == null) {
            Log.e(TAG, "getShareSiteTypeFromIntent no shareSiteType");
            return ShareSiteType.WAHOO_CLOUD;
        }
        return shareSiteType;
    }

    public static void launch(Activity activity, ShareSiteType shareSiteType, int requestCode) {
        Intent intent = new Intent(activity, ShareSiteOAuthLoginActivity.class);
        intent.putExtra("shareSiteType", shareSiteType);
        // The request code is sent both as an extra and as the result code, so mRequestCode
        // matches what the caller passed.
        intent.putExtra("requestCode", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launch(Fragment fragment, ShareSiteType shareSiteType, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ShareSiteOAuthLoginActivity.class);
        intent.putExtra("shareSiteType", shareSiteType);
        intent.putExtra("requestCode", requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }

}
