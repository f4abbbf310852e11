/*
 * Signs a user in to the app's cloud account service, creates new accounts and asks for password
 * recovery, each through a CloudRequest to a CloudServerType URL for the chosen server. When
 * sign-in or sign-up succeeds, the JSON becomes a CloudUser. Its cloud id is stored with
 * setCloudId, and the user goes to StdCloudUserSyncManager when that manager exists, after the
 * auth-error flag on StdCloudIdManager is cleared. Sign-up also records the user's agreements with
 * a second, blocking request inside the background onPreComplete callback. checkExportAndUpload
 * only reports SITE_NOT_SUPPORT_UPLOADS to its listener.
 */
package com.ralrevio.support.share;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType;
import com.ralrevio.support.cloud.CloudObject;
import com.ralrevio.support.cloud.CloudRequest;
import com.ralrevio.support.cloud.CloudServerType;
import com.ralrevio.support.cloud.CloudUrl;
import com.ralrevio.support.cloud.CloudUser;
import com.ralrevio.support.cloud.StdCloudIdManager;
import com.ralrevio.support.cloud.StdCloudUserSyncManager;
import com.ralrevio.support.database.StdCfgUser;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.util.Locale;

public class WahooCloudClient extends ShareSite {

    private static final String TAG = "WahooCloudClient";

    /**
     * Gives callers the full NetResult and the CloudUser as well as the boolean from
     * AuthorizeListener; such listeners receive both calls.
     */
    public interface AuthorizeCloudListener extends AuthorizeListener {
        void onAuthorize(@NonNull NetResult result, @Nullable CloudUser cloudUser);
    }

    public WahooCloudClient(Context context) {
        super(context);
    }

    public void authorize(String email,
                          String password,
                          final KCloudServerType cloudServerType,
                          final AuthorizeListener callback) {

        CloudUrl url = CloudServerType.getSessionsUrl(cloudServerType);
        // No access token is passed, since the user is not yet signed in.
        CloudRequest request = new CloudRequest(url, 1, null, TAG);
        request.add("email", email);
        request.add("password", password);
        Log.d(TAG, ">> CloudRequest executeAsync in authorize");
        request.executeAsync(new NetResult.NetResultCallback() {
            @Override
            public void onComplete(@NonNull NetResult result) {
                // A success status without a JSON body is treated as a failure.
                if (result.success() && result.getJSONObject() != null) {
                    final StdCloudIdManager cloudIdManager = StdCloudIdManager.opt();
                    if (cloudIdManager != null) {
                        cloudIdManager.setCloudAuthError(false);
                    }
                    final CloudUser newCloudUser = CloudUser.create(result.getJSONObject(), cloudServerType);

                    // Parsing can fail even on a success status; the cloud id is then left as it
                    // was, and listeners get a null user, so onAuthorize(false).
                    if (newCloudUser == null) {
                        Log.e(TAG, "<< CloudRequest executeAsync in authorize bad CloudUser", result);
                    } else {
                        Log.d(TAG, "<< CloudRequest executeAsync in authorize OK", result);

                        setCloudId(newCloudUser.getCloudId());

                        final StdCloudUserSyncManager cloudUserSyncManager = StdCloudUserSyncManager.opt();
                        if (cloudUserSyncManager != null) {
                            cloudUserSyncManager.setCloudUser(newCloudUser);
                        }
                    }

                    // Runs after the cloud id and sync manager are updated, so listeners see the
                    // new state.
                    callback(result, newCloudUser);

                } else {
                    Log.e(TAG, "<< CloudRequest executeAsync in createAccount", result);
                    callback(result, null);
                }
            }

            private void callback(@NonNull NetResult result, @Nullable CloudUser cloudUser) {
                // Extended listeners get the detailed call first, then the boolean one, which is
                // true only when a CloudUser was built.
                if (callback instanceof AuthorizeCloudListener) {
                    final AuthorizeCloudListener listener = (AuthorizeCloudListener) callback;
                    listener.onAuthorize(result, cloudUser);
                }
                callback.onAuthorize(cloudUser != null);
            }
        });

    }

    @Override
    public void checkExportAndUpload(@NonNull StdWorkout workout, @Nullable File file,
                                     UploadListener listener) {
        Log.assert_("Site does not support uploads");
        if (listener != null) {
            // The failure goes through the listener, not an exception, so the caller's upload flow
            // ends normally.
            listener.onUploadFailed(workout.getStdWorkoutId(), getShareSiteType(),
                    ShareSiteUploadError.SITE_NOT_SUPPORT_UPLOADS);
        }
    }

    public void createAccount(final String email,
                              final String pwd,
                              final String firstName,
                              final String lastName,
                              final boolean keepMeUpdated,
                              final KCloudServerType cloudServerType,
                              final CloudUser.CloudUserCallback callback) {

        CloudUrl url = CloudServerType.getUsersUrl(cloudServerType);
        CloudRequest request = new CloudRequest(url, 1, null, TAG);
        // Fields are grouped under the user key of the request body.
        request.add("user", "email", email);
        request.add("user", "password", pwd);
        request.add("user", "first", firstName);
        request.add("user", "last", lastName);

        // Locale is sent in format <language code>-<country code>
        final Locale userLocale = StdCfgUser.getUserLocale();

        String countryCode = userLocale.getCountry();
        // getCountry is empty for a language-only locale such as "en"; the country field is then
        // left out and the case is logged.
        if (countryCode.isEmpty()) {
            Log.e(TAG, "createAccount unexpected empty string from locale.getCountry()");
        } else {
            request.add("user", "country", countryCode);
        }

        // Locale.toString gives e.g. "en_US", which is sent as "en-US"; a language-only locale
        // stays "en".
        String locale = userLocale.toString().replaceAll("_", "-");
        request.add("user", "locale", locale);

        final int fitnessAppId = StdDeviceIdManager.get().getCruxWahooProductTypeApp();

        // Only the production and staging servers get fitness_app_id; any other server type
        // creates the account without it.
        switch (cloudServerType) {
            case PRODUCTION:
                request.add("user", "fitness_app_id", fitnessAppId);
                break;
            case STAGING:
                request.add("user", "fitness_app_id", fitnessAppId);
                break;
            default:
                break;
        }

        Log.d(TAG, ">> CloudRequest POST in createAccount");
        request.executeAsync(new NetResult.NetResultCallback() {

            // Set in onPreComplete so that onComplete can pass it on; it stays null when the
            // response fails or cannot be parsed.
            CloudUser cloudUser;

            @Override
            public void onPreComplete(@NonNull NetResult result) {
                // Any failure here calls deauthorize and gives callback a null user before
                // onComplete runs.
                if (result.success() && result.getJSONObject() != null) {
                    final StdCloudIdManager cloudIdManager = StdCloudIdManager.opt();
                    if (cloudIdManager != null) {
                        cloudIdManager.setCloudAuthError(false);
                    }
                    cloudUser = CloudUser.create(result.getJSONObject(), cloudServerType);

                    if (cloudUser == null) {
                        Log.e(TAG, "<< CloudRequest POST onPreComplete in createAccount bad CloudUser", result);
                        deauthorize();
                        callback.onPreComplete(result, null);
                    } else {
                        Log.d(TAG, "<< CloudRequest POST onPreComplete in createAccount OK", result);

                        // One timestamp fills all three acceptance fields, so they record the same
                        // instant.
                        final String nowString = CloudObject.getTimeStrFromTimeInstant(TimeInstant.now());


                        final CloudUrl agreementUrl = CloudServerType.getUserAgreementsUrl(cloudUser.getUserClIdInt(), cloudServerType);

                        // Authenticated with the new user's own token, which only exists once the
                        // account has been created.
                        final CloudRequest request = new CloudRequest(agreementUrl, 0, cloudUser.getAccessToken(), TAG);
                        request.add("user_agreement", "terms_accepted", nowString);
                        request.add("user_agreement", "privacy_accepted", nowString);
                        request.add("user_agreement", "mailing_list", Boolean.valueOf(keepMeUpdated));
                        request.add("user_agreement", "ccpa_accepted", nowString);
                        // Runs synchronously; this callback is on a background thread
                        Log.v(TAG, "onPreComplete userAgreements", request.executeSync());
                        // The agreements result is only logged; setup continues even if that
                        // request failed.
                        setCloudId(cloudUser.getCloudId());

                        final StdCloudUserSyncManager cloudUserSyncManager = StdCloudUserSyncManager.opt();
                        if (cloudUserSyncManager != null) {
                            cloudUserSyncManager.setCloudUser(cloudUser);
                        }
                        callback.onPreComplete(result, cloudUser);
                    }

                } else {
                    Log.e(TAG, "<< CloudRequest POST onPreComplete in createAccount", result);
                    deauthorize();
                    callback.onPreComplete(result, null);
                }
            }

            @Override
            public void onComplete(@NonNull NetResult result) {
                // Success is only logged here; callback.onComplete gets cloudUser, which is null
                // unless onPreComplete built it.
                boolean success = result.success() && result.getJSONObject() != null;
                Log.de(TAG, success, "<< CloudRequest POST onComplete in createAccount", ToString.ok(success), result);
                callback.onComplete(result, cloudUser);
            }
        });
    }

    @NonNull
    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.WAHOO_CLOUD;
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    public void sendRequestToRecoverPassword(String email,
                                             KCloudServerType cloudServerType,
                                             final NetResult.NetResultCallback callback) {

        Log.v(TAG, "sendRequestToRecoverPassword");

        CloudUrl url = CloudServerType.getRecoverPasswordUrl(cloudServerType);
        // Sent without a token, and the raw NetResult goes straight to callback without any local
        // state changes.
        CloudRequest request = new CloudRequest(url, 1, null, TAG);
        request.add("email", email);
        request.executeAsync(callback);
    }

}
