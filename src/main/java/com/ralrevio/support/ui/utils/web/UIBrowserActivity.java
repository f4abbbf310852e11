/*
 * Shows a web page inside the app. launch and launchWithUrl put a URL and an optional title into
 * an intent. onCreate reads them, stops early if the URL is missing, and otherwise gives the web
 * view and progress bar to a WebController that loads the page. The controller's listener
 * callbacks update whether the back and forward menu items are enabled. Those items exist only
 * after onCreateOptionsMenu has run. Pause, resume and destroy are passed on to the controller,
 * and the back key walks web history before it leaves the screen.
 */
package com.ralrevio.support.ui.utils.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.ralrevio.common.log.Logger;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.BaseActivity;

public class UIBrowserActivity extends BaseActivity {

    @NonNull
    private static final String TAG = "UIBrowserActivity";

    /**
     * Intent extra keys shared by launch and onCreate. The title may be null, which launchWithUrl
     * always passes; the action bar then keeps its existing title.
     */
    @NonNull
    protected static final String EXTRA_BROWSER_URL = "com.ralrevio.support.ui.utils.web.browser_url_key";
    @NonNull
    protected static final String EXTRA_TITLE = "com.ralrevio.support.ui.utils.web.title";

    @Nullable
    private WebView webView;
    @Nullable
    private MenuItem backMenuItem;
    @Nullable
    private MenuItem forwardMenuItem;
    @Nullable
    private WebController webController;
    @Nullable
    private Handler handler = null;

    /**
     * Starts this screen from the given activity. It does not check whether url is well formed;
     * onCreate rejects only a missing URL.
     */
    public static void launch(@NonNull Activity activity, @NonNull String url, @Nullable String title) {
        Intent intent = new Intent(activity, UIBrowserActivity.class);
        intent.putExtra(EXTRA_BROWSER_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @NonNull
    private final WebController.WebControllerListener webListener = new WebController.WebControllerListener() {
        @Override
        public void onPageFinished() {
            // Fires on every page finish; a second refresh follows 3000 ms later, and all pending
            // refreshes share one handler that onDestroy cancels.
            updateNavigationButtons();
            // Refresh the navigation buttons again once the history has settled
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateNavigationButtons();
                }
            }, 3000);
        }

        @Override
        public void onPageStarted(@NonNull String url) {
            updateNavigationButtons();
        }

        @Override
        public boolean shouldOverrideUrlLoading(String url) {
            return false;
        }
    };

    @Override
    @NonNull
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Each item mirrors the web view's history: on the first page back is disabled, and after
     * going back once forward is enabled. The null checks make calls that come before the menu is
     * inflated do nothing.
     */
    private void updateNavigationButtons() {
        if ((backMenuItem != null) && (webView != null)) {
            backMenuItem.setEnabled(webView.canGoBack());
        }

        if ((forwardMenuItem != null) && (webView != null)) {
            forwardMenuItem.setEnabled(webView.canGoForward());
        }
    }

    /**
     * Runs on every exit path, including the early exit from onCreate and the home button. The
     * decor view is emptied before the normal finish.
     */
    @Override
    public void finish() {
        // Detach all views from the window before finishing
        final Window win = getWindow();

        if (win != null) {
            ViewGroup vg = (ViewGroup) (win.getDecorView());
            vg.removeAllViews();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // With history A then B, pressing back on B shows A; pressing it again on A falls through
        // and closes the activity.
        if ((webView == null) || !webView.canGoBack()) {
            super.onBackPressed();
        } else {
            webView.goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ui_browser);

        Intent intent = getIntentNonNull();

        String url = intent.getStringExtra(EXTRA_BROWSER_URL);

        // Finishing here leaves webView and webController null, so the null checks in the later
        // lifecycle methods stop them acting on a screen that was never set up.
        if (url == null) {
            Logger.e(TAG, "onCreate URL is null");
            finish();
            return;
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            String title = intent.getStringExtra(EXTRA_TITLE);
            if (title != null) {
                actionBar.setTitle(title);
            }
            actionBar.k0(R.drawable.browser_home_indicator);
        }

        webView = (WebView) findViewById(R.id.browser_web_view);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.browser_progress_bar);

        // The controller gets the views only after they have been found in the inflated layout;
        // the listener must be set before loadUrl so the first page's callbacks reach it.
        webController = new WebController(this, webView, progressBar);
        webController.setListener(webListener);
        webController.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.browser_menu, menu);

        backMenuItem = menu.findItem(R.id.browser_menu_back);
        forwardMenuItem = menu.findItem(R.id.browser_menu_forward);

        // Returning true shows the menu. The two items stay stored so that page callbacks can
        // toggle them.
        return true;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // A null token removes every pending delayed refresh, so none runs against the
            // activity after it is destroyed.
            handler.removeCallbacksAndMessages(null);
        }

        if (webController != null) {
            webController.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.browser_menu_back) {
            goBack();
            return true;
        } else if (itemId == R.id.browser_menu_forward) {
            goForward();
            return true;
        } else if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webController != null) {
            webController.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webController != null) {
            webController.onResume();
        }
    }

    /**
     * Does nothing when there is no earlier page; unlike onBackPressed, it never closes the
     * activity.
     */
    public void goBack() {
        if ((webView != null) && webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void goForward() {
        if ((webView != null) && webView.canGoForward()) {
            webView.goForward();
        }
    }

    /**
     * Same as launch with no title.
     */
    public static void launchWithUrl(@NonNull Activity activity, @NonNull String url) {
        launch(activity, url, null);
    }

}
