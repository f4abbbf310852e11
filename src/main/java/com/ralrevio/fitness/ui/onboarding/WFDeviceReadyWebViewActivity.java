/*
 * Loads a device-ready web page for the sensor whose id a caller passes in, at a URL built from
 * the current cloud account's server type and the sensor's mapped product type, sending the
 * account token and user agent as headers. onCreate checks for an account, then the sensor, then a
 * mapped type, and finishes with RESULT_FAILED at the first one missing, before any layout is set.
 * The WebViewClient hides the progress bar when a page finishes and fails the activity on
 * main-frame errors. It also intercepts every navigation: a dismiss URL closes the activity, and
 * any other URL opens outside the WebView.
 */
package com.ralrevio.fitness.ui.onboarding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.crux.sensor.CruxWahooProductTypeDevice;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.support.cloud.CloudAccount;
import com.ralrevio.support.cloud.CloudUrl;
import com.ralrevio.support.database.AppDatabase;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.stdsensors.SensorManager;
import com.ralrevio.support.view.ViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the device-ready web page for one sensor. It finishes with RESULT_FAILED when the account,
 * sensor or product type is missing, or when the page load fails.
 */
public class WFDeviceReadyWebViewActivity extends BaseActivity {

    @NonNull
    private static final String TAG = "WFDeviceReadyWebViewActivity";

    @NonNull
    private static final String DEVICE_ID_EXTRA = "device_id";

    // Failure result code
    public static final int RESULT_FAILED = 2;

    /**
     * Set in onCreate from the launch extra. If the lookup returns null, the activity finishes
     * before the field is used again.
     */
    @Nullable
    private Sensor sensor;

    /**
     * Started for result, so the caller's onActivityResult gets RESULT_FAILED from the failure
     * paths. Nothing in this class sets RESULT_OK, and the dismiss path finishes without setting a
     * result.
     */
    public static void start(@NonNull Activity activity, int sensorId, int requestCode) {
        Intent intent = new Intent(activity, WFDeviceReadyWebViewActivity.class);
        intent.putExtra(DEVICE_ID_EXTRA, sensorId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The lint warning is suppressed because the page needs JavaScript enabled below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The account is checked first because its server type and token are both needed at the
        // end, to build the URL and the auth header.
        CloudAccount cloudAccount = CloudAccount.getCurrent();
        if (cloudAccount == null) {
            Logger.error(getLogTag(), "onCreate no cloudId");
            setResult(RESULT_FAILED);
            finish();
            return;
        }

        // A missing extra reads as 0, and that 0 goes to the sensor lookup like any other id.
        int deviceId = getLaunchIntent().getIntExtra(DEVICE_ID_EXTRA, 0);
        sensor = SensorManager.get().getSensor(deviceId);

        if (sensor == null) {
            Logger.error(getLogTag(), "onCreate no sensor");
            setResult(RESULT_FAILED);
            finish();
            return;
        }

        // A null here means the sensor's product type has no mapping, and without one the
        // device-ready URL cannot be built.
        Integer deviceType = CruxWahooProductTypeDevice.fromProductType(sensor.getProductType());
        if (deviceType == null) {
            Logger.error(getLogTag(), "onCreate no valid product type");
            setResult(RESULT_FAILED);
            finish();
            return;
        }

        // Activity and layout setup only happen once all three checks have passed, so a failed
        // launch never inflates the view.
        ViewUtils.setupActivity(this);

        setContentView(R.layout.wf_device_ready_web_view_activity);

        WebView webView = (WebView) findView(R.id.wfdrwva_web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                ProgressBar progressBar = (ProgressBar) findView(R.id.wfdrwva_progress_bar);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Uri url = request.getUrl();
                Logger.errorWithValues(getLogTag(), "onReceivedError request", url.toString(), "error", error.getDescription());
                // Errors for sub-resources such as images or scripts are only logged. Only a
                // failing main-frame load ends the activity.
                if (!request.isForMainFrame()) {
                    return;
                }
                setResult(RESULT_FAILED);
                finish();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();

                // This is an exact string comparison, so a dismiss URL with a query or a trailing
                // slash falls through to the external-launch branch.
                if (url.toString().equals("app://dismiss")) {
                    Logger.info(getLogTag(), "shouldOverrideUrlLoading dismiss");
                    finish();
                } else {
                    Uri.Builder builder = url.buildUpon();

                    Logger.infoWithValues(getLogTag(), "shouldOverrideUrlLoading launching url", url.toString());

                    // The fixed "sensors" parameter is added only to the copy built from the URL.
                    // The logged URL is the one without it.
                    builder.appendQueryParameter("sensors", "111,222");

                    Uri uri = builder.build();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(browserIntent);
                }
                // Returning true for every URL stops the WebView from navigating itself, so every
                // link either dismisses the activity or leaves the page.
                return true;
            }

        });

        ProgressBar progressBar = (ProgressBar) findView(R.id.wfdrwva_progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        // The device type resolved earlier selects the page. The token and user agent go into the
        // header map passed with this load call.
        String url = CloudUrl.deviceReady(cloudAccount.getServerType(), deviceType).getUrl();
        Map<String, String> headers = new HashMap<>();
        headers.put("WF-USER-TOKEN", cloudAccount.getToken());
        headers.put("User-Agent", AppDatabase.get().getUserAgent());
        webView.loadUrl(url, headers);
    }

    @Override
    @NonNull
    protected String getLogTag() {
        // This tag is what every Logger call above uses through getLogTag().
        return TAG;
    }
}
