/* Stand-in for Google Fit (com.google.android.gms.fitness), a service that is not to be had here: its data objects keep what is set, and every request to it fails. */
package com.google.android.gms.fitness;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * The Google Fit entry points. The service is absent: a client built with these APIs fails at
 * build with IllegalArgumentException, and every request answers API_NOT_CONNECTED.
 */
public final class Fitness {

    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = api("Fitness.HISTORY_API");
    public static final Api<Api.ApiOptions.NoOptions> SESSIONS_API = api("Fitness.SESSIONS_API");
    public static final Api<Api.ApiOptions.NoOptions> CONFIG_API = api("Fitness.CONFIG_API");

    public static final SessionsApi SessionsApi = (client, request) -> notConnected();
    public static final HistoryApi HistoryApi = (client, dataSet) -> notConnected();
    public static final ConfigApi ConfigApi = client -> notConnected();

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient();
    }

    public static ConfigClient getConfigClient(Context context, GoogleSignInAccount account) {
        return new ConfigClient();
    }

    private static PendingResult<Status> notConnected() {
        return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.API_NOT_CONNECTED));
    }

    private static Api<Api.ApiOptions.NoOptions> api(String name) {
        return new Api<>(name, new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
            @Override
            public Api.Client buildClient(Context context, Looper looper, ClientSettings settings,
                    Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                    GoogleApiClient.OnConnectionFailedListener listener) {
                throw new IllegalArgumentException(name + " is not available");
            }
        }, new Api.ClientKey<>());
    }
}
