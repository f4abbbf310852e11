/* Stand-in for Google Fit (com.google.android.gms.fitness), a service that is not to be had here: its data objects keep what is set, and every request to it fails. */
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

/**
 * The Google Fit entry points. The service is absent: a client built with these APIs reports
 * SERVICE_MISSING when it connects, and every request answers API_NOT_CONNECTED.
 */
public final class Fitness {

    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = api("Fitness.HISTORY_API");
    public static final Api<Api.ApiOptions.NoOptions> SESSIONS_API = api("Fitness.SESSIONS_API");
    public static final Api<Api.ApiOptions.NoOptions> CONFIG_API = api("Fitness.CONFIG_API");

    /**
     * None of these three reads its client or its request, so even a null client gets the
     * API_NOT_CONNECTED status at once, whereas Google Fit sends each request through the client
     * to the service.
     */
    public static final SessionsApi SessionsApi = (client, request) -> notConnected();
    public static final HistoryApi HistoryApi = (client, dataSet) -> notConnected();
    public static final ConfigApi ConfigApi = client -> notConnected();

    /**
     * Ignores the context and the account, whereas Google Fit builds the client for that signed-in
     * account.
     */
    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient();
    }

    /**
     * The context and the account are ignored here too, unlike Google Fit, which binds the client
     * to that account.
     */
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
                return new NoServiceClient();
            }
        }, new Api.ClientKey<>());
    }

    /** A client of the absent service: connecting reports SERVICE_MISSING, and it never connects. */
    private static final class NoServiceClient implements Api.Client {
        @Override public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
        @Override public void disconnect() {}
        @Override public void disconnect(String reason) {}
        @Override public boolean isConnected() { return false; }
        @Override public boolean isConnecting() { return false; }
        @Override public int getMinApkVersion() { return 0; }
        @Override public Intent getSignInIntent() { return null; }
        @Override public IBinder getServiceBrokerBinder() { return null; }
        @Override public String getEndpointPackageName() { return "com.google.android.gms"; }
        @Override public String getLastDisconnectMessage() { return null; }
        @Override public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {}
        @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {}
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {}
        @Override public boolean providesSignIn() { return false; }
        @Override public boolean requiresAccount() { return false; }
        @Override public boolean requiresGooglePlayServices() { return true; }
        @Override public boolean requiresSignIn() { return false; }
        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
        @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
    }
}
