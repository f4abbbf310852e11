/*
 * Keeps one publish/subscribe client connection open to the cloud while a cloud user exists and at
 * least one caller has registered interest, and turns each incoming channel message into a local
 * broadcast intent. register and deregister change the client set. refreshState, which also runs
 * on cloud-id changes, network reconnects, onAllStarted and onStop, either builds a
 * StdPubSubClient subscribed to the user's channels or releases the current one. Received text is
 * parsed as JSON and routed by channel name in onPubSubMesgRcvd to a notify method of the nested
 * Listener, which packs the fields into intent extras. Listener.onReceive unpacks them, fills in
 * defaults for missing values and calls an overridable callback. The client set and the client
 * reference are shared state, guarded by synchronizing on mustLock.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.ralrevio.common.intents.NetworkIntentListener;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.net.StdPubSubClient;
import com.ralrevio.support.cloud.StdCloudPubSubManager.StdCloudPubSubCloudStatus.StdCloudPubSubCloudStatusEnum;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connect to the cloud's PubSub service and report events.
 */
public class StdCloudPubSubManager extends StdManager {

    private static final String TAG = "StdCloudPubSubManager";

    /**
     * Holds the status strings that appear in status fields; they are plain constants, and
     * onPubSubMesgRcvd checks no received status against them, so any other string is passed on
     * unchanged.
     */
    public static class StdCloudPubSubCloudStatus {
        public static final String COMPLETE = "complete";
        public static final String PENDING = "pending";
        public static final String IN_PROGRESS = "in_progress";
        public static final String ERROR = "error";
        public static final String DUPLICATE = "duplicate";

        /**
         * Source-only marker put on status parameters to show they are meant to carry one of the
         * constants above; nothing checks the value at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface StdCloudPubSubCloudStatusEnum {}
    }

    /**
     * Groups the fields that must only be read or written while synchronized on the single
     * mustLock instance, so the client set and the connection reference change together. The set
     * is a HashSet, so registering the same object twice leaves one entry, and a single deregister
     * removes it.
     */
    private static class MustLock {
        final Set<Object> clients = new HashSet<>();
        StdPubSubClient pubSub;
    }

    /**
     * Receives the broadcasts sent by the notify methods below; a subclass overrides only the
     * callbacks it needs, since every default callback does nothing.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * Namespaces every action string so these broadcasts do not collide with other local
         * intent actions.
         */
        private static final String PREFIX = "StdCloudPubSubManager.";

        private static final String CONNECTED_APP_PLAN_IMPORT_COMPLETE =
                PREFIX + "CONNECTED_APP_PLAN_IMPORT_COMPLETE";
        private static final String CONNECTED_APP_ROUTE_IMPORT_COMPLETE =
                PREFIX + "CONNECTED_APP_ROUTE_IMPORT_COMPLETE";
        private static final String CONNECTED_APP_SEGMENT_IMPORT_COMPLETE =
                PREFIX + "CONNECTED_APP_SEGMENT_IMPORT_COMPLETE";
        private static final String CONNECTED_APP_SUMMARY_UPLOAD_COMPLETE =
                PREFIX + "CONNECTED_APP_SUMMARY_UPLOAD_COMPLETE";
        private static final String CONNECTED_APP_USER_CHANGED =
                PREFIX + "CONNECTED_APP_USER_CHANGED";
        private static final String DISPLAY_PREFERENCE_CHANGED =
                PREFIX + "USER_DISPLAY_PREFERENCE_CHANGED";
        private static final String HEART_RATE_ZONE_CHANGED =
                PREFIX + "HEART_RATE_ZONE_CHANGED";
        private static final String POWER_ZONE_CHANGED =
                PREFIX + "POWER_ZONE_CHANGED";
        private static final String PRODUCT_CONFIGURATION_CHANGED =
                PREFIX + "PRODUCT_CONFIGURATION_CHANGED";
        private static final String USER_PROFILE_CHANGED =
                PREFIX + "USER_PROFILE_CHANGED";
        private static final String WORKOUT_FILE_UPLOADED =
                PREFIX + "WORKOUT_FILE_UPLOADED";
        private static final String WORKOUT_PROFILE_CHANGED =
                PREFIX + "WORKOUT_PROFILE_CHANGED";
        private static final String WORKOUT_SUMMARY_CHANGED =
                PREFIX + "WORKOUT_SUMMARY_CHANGED";
        private static final String WORKOUT_ALERTS_CHANGED =
                PREFIX + "WORKOUT_ALERTS_CHANGED";

        /**
         * Registers all fourteen actions, so each notify method below reaches onReceive; a new
         * action needs a line here as well as a case in onReceive, or it is never delivered.
         */
        @Override // Handles all intents
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(CONNECTED_APP_PLAN_IMPORT_COMPLETE);
            filter.addAction(CONNECTED_APP_ROUTE_IMPORT_COMPLETE);
            filter.addAction(CONNECTED_APP_SEGMENT_IMPORT_COMPLETE);
            filter.addAction(CONNECTED_APP_SUMMARY_UPLOAD_COMPLETE);
            filter.addAction(CONNECTED_APP_USER_CHANGED);
            filter.addAction(DISPLAY_PREFERENCE_CHANGED);
            filter.addAction(HEART_RATE_ZONE_CHANGED);
            filter.addAction(POWER_ZONE_CHANGED);
            filter.addAction(PRODUCT_CONFIGURATION_CHANGED);
            filter.addAction(USER_PROFILE_CHANGED);
            filter.addAction(WORKOUT_FILE_UPLOADED);
            filter.addAction(WORKOUT_PROFILE_CHANGED);
            filter.addAction(WORKOUT_SUMMARY_CHANGED);
            filter.addAction(WORKOUT_ALERTS_CHANGED);
        }

        // Handles all intents
        @Override protected final void onReceive(String action, Intent intent) {
            // Unpacks extras by the same keys the matching notify method wrote, and an absent int
            // extra becomes -1. The plan, route and segment import callbacks get the status
            // exactly as read, possibly null. The other branches replace a null string with the
            // empty string, except the workout upload status, which becomes "error".
            switch (action) {
                case CONNECTED_APP_PLAN_IMPORT_COMPLETE: {
                    int connectedAppClId = intent.getIntExtra("connectedAppClId", -1);
                    String status = intent.getStringExtra("status"); // NOTE can be null!
                    // The int id is widened to the long parameter of the callback; the value is
                    // unchanged.
                    onConnectedAppPlanImportComplete(connectedAppClId, status);
                    break;
                }
                case CONNECTED_APP_ROUTE_IMPORT_COMPLETE: {
                    int connectedAppClId = intent.getIntExtra("connectedAppClId", -1);
                    String status = intent.getStringExtra("status"); // NOTE can be null!
                    onConnectedAppRouteImportComplete(connectedAppClId, status);
                    break;
                }
                case CONNECTED_APP_SEGMENT_IMPORT_COMPLETE: {
                    int connectedAppClId = intent.getIntExtra("connectedAppClId", -1);
                    String status = intent.getStringExtra("status"); // NOTE can be null!
                    onConnectedAppSegmentImportComplete(connectedAppClId, status);
                    break;
                }
                case CONNECTED_APP_SUMMARY_UPLOAD_COMPLETE: {
                    int connectedAppClId = intent.getIntExtra("connectedAppClId", -1);
                    int connectedAppUploadClId = intent.getIntExtra("connectedAppUploadClId", -1);
                    String status = intent.getStringExtra("status");
                    String summaryAction = intent.getStringExtra("action");
                    // Null status and action become empty strings, so an override never receives
                    // null here.
                    onConnectedAppSummaryUploadComplete(connectedAppClId, connectedAppUploadClId,
                            status == null ? "" : status,
                            summaryAction == null ? "" : summaryAction);
                    break;
                }
                case CONNECTED_APP_USER_CHANGED: {
                    int connectedAppUserClId = intent.getIntExtra("connectedAppUserClId", -1);
                    String apiAction = intent.getStringExtra("action");
                    onConnectedAppUserChanged(connectedAppUserClId,
                            apiAction == null ? "" : apiAction);
                    break;
                }
                case DISPLAY_PREFERENCE_CHANGED: {
                    int displayPreferenceClId = intent.getIntExtra("displayPreferenceClId", -1);
                    String apiAction = intent.getStringExtra("action");
                    onDisplayPreferenceChanged(displayPreferenceClId,
                            apiAction == null ? "" : apiAction);
                    break;
                }
                case HEART_RATE_ZONE_CHANGED: {
                    int heartRateZoneClId = intent.getIntExtra("heartRateZoneClId", -1);
                    String apiAction = intent.getStringExtra("action");
                    onHeartRateZoneChanged(heartRateZoneClId, apiAction == null ? "" : apiAction);
                    break;
                }
                case POWER_ZONE_CHANGED: {
                    int powerZoneClId = intent.getIntExtra("powerZoneClId", -1);
                    String apiAction = intent.getStringExtra("action");
                    onPowerZoneChanged(powerZoneClId, apiAction == null ? "" : apiAction);
                    break;
                }
                case PRODUCT_CONFIGURATION_CHANGED: {
                    int productConfigurationClId = intent.getIntExtra("productConfigurationClId", -1);
                    String apiAction = intent.getStringExtra("action");
                    onProductConfigurationChanged(productConfigurationClId, apiAction == null ? "" : apiAction);
                    break;
                }
                case USER_PROFILE_CHANGED: {
                    // This action carries no extras, so the callback takes no arguments.
                    onUserProfileChanged();
                    break;
                }
                case WORKOUT_FILE_UPLOADED: {
                    int workoutFileUploadClId = intent.getIntExtra("workoutFileUploadClId", -1);
                    String status = intent.getStringExtra("status");
                    String apiAction = intent.getStringExtra("action");
                    // The "error" fallback applies only when the extra is absent; onPubSubMesgRcvd
                    // always supplies a string, the empty string when the message has no status.
                    onWorkoutFileUploaded(workoutFileUploadClId, status == null ? "error" : status,
                            apiAction == null ? "" : apiAction);
                    break;
                }
                case WORKOUT_PROFILE_CHANGED: {
                    int workoutProfileClId = intent.getIntExtra("workoutProfileClId", -1);
                    String apiAction = intent.getStringExtra("action");
                    onWorkoutProfileChanged(workoutProfileClId, apiAction == null ? "" : apiAction);
                    break;
                }
                case WORKOUT_SUMMARY_CHANGED: {
                    int workoutSummaryClId = intent.getIntExtra("workoutSummaryClId", -1);
                    String apiAction = intent.getStringExtra("action");
                    onWorkoutSummaryChanged(workoutSummaryClId, apiAction == null ? "" : apiAction);
                    break;
                }
                case WORKOUT_ALERTS_CHANGED: {
                    // Reads "workoutProfileId", the key notifyWorkoutAlertsChanged writes, rather
                    // than a ...ClId key like the other cases; the two must stay in step.
                    int workoutProfileId = intent.getIntExtra("workoutProfileId", -1);
                    String apiAction = intent.getStringExtra("action");
                    onWorkoutAlertsChanged(workoutProfileId, apiAction == null ? "" : apiAction);
                    break;
                }
            }
        }

        /**
         * Empty by default; when the extra was missing, the id argument is -1, and the status may
         * be null.
         */
        protected void onConnectedAppPlanImportComplete(long connectedAppId, String status) {}

        protected void onConnectedAppRouteImportComplete(long connectedAppId, String status) {}

        protected void onConnectedAppSegmentImportComplete(long connectedAppId, String status) {}

        /**
         * Both strings are non-null here because onReceive substitutes the empty string.
         */
        protected void onConnectedAppSummaryUploadComplete(int connectedAppClId,
                                                           int clConnectedAppUploadId,
                                                           @StdCloudPubSubCloudStatusEnum String status,
                                                           String action) {}

        protected void onConnectedAppUserChanged(long connectedAppUserClId,
                                                 String action) {}

        protected void onDisplayPreferenceChanged(int displayPreferenceClId,
                                                  String action) {}

        protected void onHeartRateZoneChanged(int heartRateZoneClId,
                                              String action) {}

        protected void onPowerZoneChanged(int powerZoneClId,
                                          String action) {}

        protected void onProductConfigurationChanged(int productConfigurationClId,
                                          String action) {}

        /**
         * Also fires for the bare user channel, for share_setting and for any channel that
         * onPubSubMesgRcvd does not match.
         */
        protected void onUserProfileChanged() {}

        protected void onWorkoutFileUploaded(int workoutFileUploadClId,
                                             @StdCloudPubSubCloudStatusEnum String status,
                                             String action) {}

        protected void onWorkoutProfileChanged(int workoutProfileClId,
                                               String action) {}

        protected void onWorkoutSummaryChanged(int workoutSummaryClId,
                                               String action) {}

        protected void onWorkoutAlertsChanged(int workoutProfileClId,
                                              String action) {}

        //------------------------------------------------------------------------------------------

        public static void notifyConnectedAppSummaryUploadComplete(Context context,
                                                            int clConnectedAppId,
                                                            int clConnectedAppUploadId,
                                                            @StdCloudPubSubCloudStatusEnum String status,
                                                            String action) {
            // The only public notify method, so code outside this class can send the
            // summary-upload broadcast too; the keys must match those read in onReceive.
            Intent intent = new Intent(CONNECTED_APP_SUMMARY_UPLOAD_COMPLETE);
            intent.putExtra("connectedAppClId", clConnectedAppId);
            intent.putExtra("connectedAppUploadClId", clConnectedAppUploadId);
            intent.putExtra("status", status);
            intent.putExtra("action", action);
            sendLocalBroadcast(context, intent);
        }

        /**
         * The private notify methods can still be called from StdCloudPubSubManager because it
         * encloses this class. Each puts extras under the keys that onReceive reads, so a renamed
         * key must be changed in both places.
         */
        private static void notifyConnectedAppPlanImportComplete(Context context,
                                                          int clConnectedAppId,
                                                          @StdCloudPubSubCloudStatusEnum String status) {
            Intent intent = new Intent(CONNECTED_APP_PLAN_IMPORT_COMPLETE);
            intent.putExtra("connectedAppClId", clConnectedAppId);
            intent.putExtra("status", status);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyConnectedAppRouteImportComplete(Context context,
                                                           int clConnectedAppId,
                                                           @StdCloudPubSubCloudStatusEnum String status) {
            Intent intent = new Intent(CONNECTED_APP_ROUTE_IMPORT_COMPLETE);
            intent.putExtra("connectedAppClId", clConnectedAppId);
            intent.putExtra("status", status);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyConnectedAppSegmentImportComplete(Context context,
                                                             int clConnectedAppId,
                                                             @StdCloudPubSubCloudStatusEnum String status) {
            Intent intent = new Intent(CONNECTED_APP_SEGMENT_IMPORT_COMPLETE);
            intent.putExtra("connectedAppClId", clConnectedAppId);
            intent.putExtra("status", status);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyConnectedAppUserChanged(Context context,
                                                   int clConnectedAppUserId,
                                                   String action) {
            Intent intent = new Intent(CONNECTED_APP_USER_CHANGED);
            intent.putExtra("connectedAppUserClId", clConnectedAppUserId);
            intent.putExtra("action", action);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyDisplayPreferenceChanged(Context context,
                                                    int displayPreferenceClId,
                                                    String action) {
            Intent intent = new Intent(DISPLAY_PREFERENCE_CHANGED);
            intent.putExtra("displayPreferenceClId", displayPreferenceClId);
            intent.putExtra("action", action);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyHeartRateZoneChanged(Context context,
                                                int heartRateZoneClId,
                                                String action) {

            Intent intent = new Intent(HEART_RATE_ZONE_CHANGED);
            intent.putExtra("heartRateZoneClId", heartRateZoneClId);
            intent.putExtra("action", action);

            sendLocalBroadcast(context, intent);
        }

        private static void notifyPowerZoneChanged(Context context,
                                            int powerZoneClId,
                                            String action) {
            Intent intent = new Intent(POWER_ZONE_CHANGED);
            intent.putExtra("powerZoneClId", powerZoneClId);
            intent.putExtra("action", action);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyProductConfigurationChanged(Context context,
                                                   int productConfigurationClId,
                                                   String action) {
            Intent intent = new Intent(PRODUCT_CONFIGURATION_CHANGED);
            intent.putExtra("productConfigurationClId", productConfigurationClId);
            intent.putExtra("action", action);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyUserProfileChanged(Context context) {
            // Sends the action alone, matching the argument-less callback.
            Intent intent = new Intent(USER_PROFILE_CHANGED);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyWorkoutFileUploaded(Context context,
                                               int clWorkoutFileUploadId,
                                               @StdCloudPubSubCloudStatusEnum String status,
                                               String action) {
            Intent intent = new Intent(WORKOUT_FILE_UPLOADED);
            intent.putExtra("workoutFileUploadClId", clWorkoutFileUploadId);
            intent.putExtra("status", status);
            intent.putExtra("action", action);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyWorkoutProfileChanged(Context context,
                                                 int clWorkoutProfileId,
                                                 String action) {
            Intent intent = new Intent(WORKOUT_PROFILE_CHANGED);
            intent.putExtra("workoutProfileClId", clWorkoutProfileId);
            intent.putExtra("action", action);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyWorkoutSummaryChanged(Context context,
                                                 int clWorkoutSummaryId,
                                                 String action) {
            Intent intent = new Intent(WORKOUT_SUMMARY_CHANGED);
            intent.putExtra("workoutSummaryClId", clWorkoutSummaryId);
            intent.putExtra("action", action);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyWorkoutAlertsChanged(Context context,
                                                       int workoutProfileId,
                                                       String action) {
            Intent intent = new Intent(WORKOUT_ALERTS_CHANGED);
            intent.putExtra("workoutProfileId", workoutProfileId);
            intent.putExtra("action", action);
            sendLocalBroadcast(context, intent);
        }

    }

    //----------------------------------------------------------------------------------------------

    private final StdCloudPubSubManager.MustLock mustLock =
            new StdCloudPubSubManager.MustLock();

    //----------------------------------------------------------------------------------------------

    private final Handler mDelayedReleaseHandler =
            com.ralrevio.common.threading.Handler.main("StdCloudPubSubManager");

    //----------------------------------------------------------------------------------------------

    private final StdCloudIdManager.Listener mStdCloudIdManagerListener =
            new StdCloudIdManager.Listener() {

                // Refreshes whether the id was gained or lost, since refreshState reads
                // CloudId.getCurrent() itself and releases when it is null.
                @Override protected void onCloudIdChanged(boolean haveCloudId) {
                    StdCloudPubSubManager.this.refreshState("onCloudIdChanged");
                }
            };

    //----------------------------------------------------------------------------------------------

    private final NetworkIntentListener mNetworkIntentListener =
            new NetworkIntentListener() {

                // A regained network triggers a refresh, which builds a client only if none exists
                // and the user and client conditions hold.
                @Override protected void onNetworkConnected(NetworkInfo.State connected) {
                    Log.v(TAG, "<< NetworkIntentListener onNetworkConnected", connected);
                    StdCloudPubSubManager.this.refreshState("onNetworkConnected");
                }
            };

    //----------------------------------------------------------------------------------------------

    public StdCloudPubSubManager(Context context) {
        super(context);
    }

    public void register(Object client) {
        Log.v(TAG, "register", client);

        // Cancels any refresh still pending from deregister, so a client that re-registers within
        // the ten seconds keeps the existing connection instead of having it released and rebuilt.
        // The null argument clears every pending post on this handler.
        mDelayedReleaseHandler.removeCallbacksAndMessages(null);

        synchronized (mustLock) {
            mustLock.clients.add(client);
            // refreshState is called while mustLock is held; Java monitors are reentrant, so its
            // own synchronized block on the same object does not deadlock.
            refreshState("register");
        }
    }

    /**
     * @param timeoutSec the maximum time to wait for a connection, in seconds.
     */
    public void registerAndWaitForConnected(Object client, int timeoutSec) {
        // Blocks the caller for up to timeoutSec seconds, so ThreadChecker.assertWorker is called
        // first. It polls isConnected once per second; with timeoutSec 5 it checks at about 0, 1,
        // 2, 3 and 4 seconds and logs "still waiting" at 1 and 4. A timeout of zero or less skips
        // the loop and logs TIMEOUT without checking.
        ThreadChecker.assertWorker();

        Log.v(TAG, "registerAndWaitForConnected", client, "timeoutSec=" + timeoutSec);

        // register starts the connection if a user exists; the loop below only watches for it.
        register(client);

        int count = 0;

        while (count < timeoutSec) {
            if (isConnected()) {
                Log.v(TAG, "registerAndWaitForConnected", client, "connected", count + "sec");
                return;
            } else if (count % 3 == 1) {
                Log.v(TAG, "registerAndWaitForConnected", client, "still waiting", count + "sec");
            }

            // count stands for elapsed seconds but ignores the time spent in isConnected and
            // logging, so the real wait can run slightly longer.
            count++;

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the catch cleared, so code further up still
                // sees it; the method returns whether or not a connection was made.
                Thread.currentThread().interrupt();
                Log.w(TAG, "registerAndWaitForConnected", client, "interrupted");
                return;
            }
        }

        // A timeout leaves the client registered, so the connection may still come up later, and
        // the caller still holds a registration to deregister.
        Log.w(TAG, "registerAndWaitForConnected", client, "TIMEOUT");
    }

    /**
     * Removes the client; the connection is re-evaluated after a 10 second delay.
     */
    public void deregister(Object client) {
        // Deregistering an unknown client changes nothing in the set, but a delayed refresh is
        // still scheduled.
        Log.v(TAG, "deregister", client);

        synchronized (mustLock) {
            mustLock.clients.remove(client);

            Log.v(TAG, ">> Handler postDelayed in deregister");
            // The release is delayed by ten seconds rather than done at once. When the runnable
            // runs, refreshState releases only if the client set is empty. A register in the
            // meantime cancels this post, as does any other register.
            mDelayedReleaseHandler.postDelayed(new Runnable() {

                @Override public void run() {
                    Log.v(TAG, "<< Handler run in deregister");
                    refreshState("deregister");
                }
            }, 10000L);
        }
    }

    public boolean isConnected() {
        synchronized (mustLock) {
            // Reports false when no client exists; otherwise it returns the client's own
            // connection state.
            return (mustLock.pubSub != null) ? mustLock.pubSub.isConnected() : false;
        }
    }

    //----------------------------------------------------------------------------------------------
    // MANAGER lifecycle
    //----------------------------------------------------------------------------------------------

    @Override protected String TAG() {
        // Supplies the base manager with this class's log tag.
        return StdCloudPubSubManager.TAG;
    }

    @Override protected void onStart() {
        Context context = getContext();
        // Starts listening for cloud-id and network changes; neither listener connects by itself,
        // and both only call refreshState.
        mStdCloudIdManagerListener.start(context);
        mNetworkIntentListener.start(context);
    }

    @Override protected void onStop() {
        // Stops the listeners first, so no later change calls refreshState through them. All
        // clients are then cleared, so the refresh below releases the current connection.
        mStdCloudIdManagerListener.stop();
        mNetworkIntentListener.stop();

        synchronized (mustLock) {
            mustLock.clients.clear();
            refreshState("onStop");
        }
    }

    @Override public void onAllStarted() {
        super.onAllStarted();
        // Runs refreshState after the base handling, so the connection reflects the user and the
        // clients present at that point.
        refreshState("onAllStarted");
    }

    @Override public void onPoll(long now1s) {
        super.onPoll(now1s);

        // The client's ten-second hook runs only when now1s is a multiple of ten, for example at
        // 20 but not at 25, and only while a client exists.
        if (now1s % 10 == 0) {
            synchronized (mustLock) {
                if (mustLock.pubSub != null) {
                    mustLock.pubSub.onPoll10Sec();
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------

    public boolean publish(String channel, JSONObject json) {
        // Sends through the current client while holding mustLock, so release cannot clear it
        // mid-call. It returns false and logs an error when no connection exists, and otherwise
        // returns the client's own result.
        synchronized (mustLock) {
            if (mustLock.pubSub == null) {
                Log.e(TAG, "publish no pubSub");
                return false;
            } else {
                return mustLock.pubSub.publish(channel, json);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // CALLBACKS
    //----------------------------------------------------------------------------------------------

    private void onPubSubMesgRcvd(String channel, JSONObject message) {
        // Routes on the first channel substring that matches, so the order of checks matters
        // wherever one name could contain another. Ids come from optInt, which gives 0 when the
        // field is missing or not numeric. Only the four connected-app branches reject an id of 0
        // or less; the rest broadcast it as is. The bare "/user/<id>" channel, "/share_setting"
        // and any unmatched channel end in the final else as a user profile change.
        Log.v(TAG, "onPubSubMesgRcvd", channel, message);

        if (channel.contains("/connected_app_route_import_request")) {
            int connectedAppId = message.optInt("connected_app_id");
            String status = message.optString("status", "");

            // Drops messages without a positive connected app id instead of broadcasting 0, for
            // example when the field is missing.
            if (connectedAppId > 0) {
                Listener.notifyConnectedAppRouteImportComplete(getContext(), connectedAppId, status);
            } else {
                Log.e(TAG, "onPubSubMesgRcvd connected_app_route_import_request no connectedAppClId");
            }
        } else if (channel.contains("/connected_app_segment_import_request")) {
            int connectedAppId = message.optInt("connected_app_id");
            String status = message.optString("status", "");

            if (connectedAppId > 0) {
                Listener.notifyConnectedAppSegmentImportComplete(getContext(), connectedAppId, status);
            } else {
                Log.e(TAG, "onPubSubMesgRcvd connected_app_segment_import_request no connectedAppClId");
            }
        } else if (channel.contains("/connected_app_plan_import_request")) {
            int connectedAppId = message.optInt("connected_app_id");
            String status = message.optString("status", "");

            if (connectedAppId > 0) {
                Listener.notifyConnectedAppPlanImportComplete(getContext(), connectedAppId, status);
            } else {
                Log.e(TAG, "onPubSubMesgRcvd connected_app_plan_import_request no connectedAppClId");
            }
        } else if (channel.contains("/connected_app_workout_summary_upload")) {
            int connectedAppClId = message.optInt("connected_app_id");
            // The upload's own "id" is not checked; only the connected app id must be positive.
            int clConnectedAppUploadId = message.optInt("id");
            String status = message.optString("status", "");
            String action = message.optString("action", "");

            if (connectedAppClId > 0) {
                Listener.notifyConnectedAppSummaryUploadComplete(getContext(),
                        connectedAppClId, clConnectedAppUploadId, status, action);
            } else {
                Log.e(TAG, "onPubSubMesgRcvd connected_app_workout_summary_upload no connectedAppClId");
            }
        } else if (channel.contains("/workout_profile")) {
            int clWorkoutProfileId = message.optInt("workout_profile_id");
            String action = message.optString("action", "");
            Listener.notifyWorkoutProfileChanged(getContext(), clWorkoutProfileId, action);
        } else if (channel.contains("/heart_rate_zone")) {
            int heartRateZoneId = message.optInt("heart_rate_zone_id");
            String action = message.optString("action", "");
            Listener.notifyHeartRateZoneChanged(getContext(), heartRateZoneId, action);
        } else if (channel.contains("/power_zones")) {
            int powerZoneId = message.optInt("power_zone_id");
            String action = message.optString("action", "");
            Listener.notifyPowerZoneChanged(getContext(), powerZoneId, action);
        } else if (channel.contains("/display_preference")) {
            int displayPreferenceId = message.optInt("display_preference_id");
            String action = message.optString("action", "");
            Listener.notifyDisplayPreferenceChanged(getContext(), displayPreferenceId, action);
        } else if (channel.contains("/connected_app_user")) {
            int connectedAppUserId = message.optInt("connected_app_user_id");
            String action = message.optString("action", "");
            Listener.notifyConnectedAppUserChanged(getContext(), connectedAppUserId, action);
        } else if (channel.contains("/product_configuration")) {
            int productConfigurationId = message.optInt("product_configuration_id");
            String action = message.optString("action", "");
            Listener.notifyProductConfigurationChanged(getContext(), productConfigurationId, action);
        } else if (channel.contains("/workout_file_upload")) {
            int clWorkoutFileUploadId = message.optInt("workout_file_upload_id");
            // optString without a fallback still gives the empty string when status is absent, so
            // this broadcast never carries a null status.
            String status = message.optString("status");
            String action = message.optString("action", "");
            Listener.notifyWorkoutFileUploaded(getContext(), clWorkoutFileUploadId, status, action);
        } else if (channel.contains("/workout_summary")) {
            int clWorkoutSummaryId = message.optInt("workout_summary_id");
            String action = message.optString("action", "");
            Listener.notifyWorkoutSummaryChanged(getContext(), clWorkoutSummaryId, action);
        } else if (channel.contains("/workout_alert")) {
            int workoutProfileId = message.optInt("workout_profile_id");
            String action = message.optString("action", "");
            Listener.notifyWorkoutAlertsChanged(getContext(), workoutProfileId, action);
        } else {
            // Catch-all: every channel not matched above, including the user's base channel,
            // becomes an argument-less profile change broadcast.
            Listener.notifyUserProfileChanged(getContext());
        }
    }

    /** Connects when there is a user and at least one client, otherwise releases the connection. */
    private void refreshState(String log) {
        // Reads the current user before taking mustLock, then releases the connection when there
        // is no user or no client. With a user and at least one client, it builds a client only
        // when none exists. An existing client is kept as it is, so repeated calls do not
        // reconnect.
        CloudId cloudUser = CloudId.getCurrent();

        synchronized (mustLock) {
            if (cloudUser == null) {
                release(log + " - no user");

            } else if (mustLock.clients.isEmpty()) {
                release(log + " - no clients");

            } else {
                if (mustLock.pubSub != null) {
                    Log.v(TAG, "refreshState already requested [" + log + "]");

                } else {
                    Log.v(TAG, "refreshState requesting [" + log + "]");

                    // The endpoint comes from the current user's server type.
                    String cloudServerUrl = CloudServerType.getPubSubUrl(cloudUser.getCloudServerType());

                    mustLock.pubSub = new StdPubSubClient(cloudServerUrl) {

                        @Override
                        protected void onMessageRcvd(String channel, String message) {
                            // Parses each message as a JSON object; text that does not parse is
                            // logged and dropped, and nothing is broadcast for it.
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                StdCloudPubSubManager.this.onPubSubMesgRcvd(channel, jsonObject);
                            } catch (JSONException e) {
                                Log.e(TAG, "onMessageRcvd JSONException", e);
                                e.printStackTrace();
                            }
                        }
                    };

                    // Subscribes to all fifteen channels for this user in one request. The
                    // reference is already set under mustLock, so a later refresh finds it and
                    // skips creating a second client.
                    mustLock.pubSub.request(getSubscriptionChannels(cloudUser));
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // PRIVATE
    //----------------------------------------------------------------------------------------------

    private void release(String log) {
        // Tells the client to release and clears the reference, so the next refreshState that
        // finds a user and clients builds a fresh one; a second call only logs.
        synchronized (mustLock) {
            if (mustLock.pubSub != null) {
                Log.v(TAG, "release releasing [" + log + "]");
                mustLock.pubSub.release();
                mustLock.pubSub = null;
            } else {
                Log.v(TAG, "release already released [" + log + "]");
            }
        }
    }

    //----------------------------------------------------------------------------------------------

    private static StdCloudPubSubManager sInstance;

    //----------------------------------------------------------------------------------------------
    // STATIC
    //----------------------------------------------------------------------------------------------

    public static synchronized StdCloudPubSubManager get() {
        // Asks StdApp for the manager once and caches it; both accessors are synchronized on the
        // class, so the cache is set by one thread at a time.
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdCloudPubSubManager.class);
        }
        return sInstance;
    }

    public static synchronized StdCloudPubSubManager opt() {
        // When optManager returns null, sInstance stays null, and the next call asks StdApp again.
        if (sInstance == null) {
            sInstance = StdApp.optManager(StdCloudPubSubManager.class);
        }
        return sInstance;
    }

    /**
     * Builds the subscription list for one user: the base user channel plus fourteen sub-channels
     * under it. For a user id of 42 this gives "/user/42",
     * "/user/42/connected_app_plan_import_request" and so on through "/user/42/share_setting",
     * fifteen entries in all. Adding a channel here without a matching branch in onPubSubMesgRcvd
     * sends its messages to the profile-change catch-all.
     */
    private static Collection<String> getSubscriptionChannels(CloudId cloudUser) {
        List<String> channels = new ArrayList<>();

        long cloudUserId = cloudUser.getUserClId();

        String userChannel = "/user/" + cloudUserId;
        channels.add(userChannel);
        channels.add(userChannel + "/connected_app_plan_import_request");
        channels.add(userChannel + "/connected_app_route_import_request");
        channels.add(userChannel + "/connected_app_segment_import_request");
        channels.add(userChannel + "/connected_app_user");
        channels.add(userChannel + "/connected_app_workout_summary_upload");
        channels.add(userChannel + "/display_preference");
        channels.add(userChannel + "/heart_rate_zone");
        channels.add(userChannel + "/power_zones");
        channels.add(userChannel + "/product_configuration");
        channels.add(userChannel + "/workout_file_upload");
        channels.add(userChannel + "/workout_profile");
        channels.add(userChannel + "/workout_summary");
        channels.add(userChannel + "/workout_alert");
        // share_setting has no branch of its own in onPubSubMesgRcvd, so its messages become user
        // profile change broadcasts.
        channels.add(userChannel + "/share_setting");

        return channels;
    }

}
