/*
 * Posts and clears app notifications in response to share-site events, and turns taps on
 * notification actions into local broadcasts. onStart creates a low-importance notification
 * channel and then starts two listeners. The auth-error listener shows or cancels the auth-error
 * notification. The upload listener shows the no-cloud-id notification. onStop stops both
 * listeners. StdNotificationReceiver gets action intents from notifications, rebroadcasts login or
 * sign-up locally through Listener, and cancels the no-cloud-id notification; Listener subclasses
 * receive those broadcasts as callbacks.
 */
package com.ralrevio.support.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.ralrevio.common.log.Log;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.notif.StdAppNotifAuthError;
import com.ralrevio.support.notif.StdAppNotifLiveTrackIssue;
import com.ralrevio.support.notif.StdAppNotifNoCloudId;
import com.ralrevio.support.share.ShareSite;
import com.ralrevio.support.share.ShareSiteDataStore;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.StdShareSiteUploadManager;
import com.ralrevio.support.stdworkout.StdWorkoutId;

public class StdAppNotifManager extends StdManager {

    private static final String TAG = "StdAppNotifManager";

    public static final String NOTIF_CHANNEL_ID = "StdAppNotifManager";

    public final static int NOTIF_ID_NO_CLOUD_ID = 91851;
    
    public final static int NOTIF_ID_LIVE_TRACK_ISSUE = 91852;
    
    public final static int NOTIF_ID_AUTH_ERROR = 91853;

    /**
     * Cached result of get(); filled on the first call and never reset in this class.
     */
    private static StdAppNotifManager sInstance;

    /**
     * Activity class handed to every notification this manager builds.
     */
    private final Class<? extends StdActivity> mMainActivityClass;

    public StdAppNotifManager(@NonNull Context context, @NonNull Class<? extends StdActivity> mainActivityClass) {
        super(context);

        mMainActivityClass = mainActivityClass;
    }

    public void showStdAppNotifLiveTrackIssue() {
        new StdAppNotifLiveTrackIssue(getContext(), mMainActivityClass).showNotif();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onStart() {
        Log.v(TAG,"onStart");

        Context context = getContext();

        // all notifications launched within this application will be in this group
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is built on every start; registering an existing channel ID again is allowed
        // by the platform and updates its name.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIF_CHANNEL_ID, 
                "Example Company",
                NotificationManager.IMPORTANCE_LOW
        );
        // Without the system service, onStart returns before either listener starts, so no
        // share-site events are handled until a later start.
        if (notificationManager == null) {
            Log.e(TAG,"onStart no NotificationChannel");
            return;
        }
        notificationManager.createNotificationChannel(notificationChannel);
        
       
        // Listeners start only after the channel exists, so any notification they trigger has a
        // channel to post to.
        mStdShareSiteUploadManagerListener.start(context);
        mShareSiteDataStoreListener.start(context);
    }

    @Override
    protected void onStop() {
        Log.v(TAG,"onStop");

        mStdShareSiteUploadManagerListener.stop();
        mShareSiteDataStoreListener.stop();
    }
    
       
    private final ShareSiteDataStore.Listener mShareSiteDataStoreListener = new ShareSiteDataStore.Listener() {
        @Override
        protected void onAuthErrorChanged(ShareSiteType siteType, 
                                          boolean hasAuthError, 
                                          boolean anySiteHasAuthError) {

            Log.v(TAG,"<< ShareSiteDataStore onAuthErrorChanged",siteType,"hasAuthError="+hasAuthError,"anySiteHasAuthError="+anySiteHasAuthError);

            // The choice uses anySiteHasAuthError, not the per-site flag. For example, if site A
            // clears its error while site B still has one, hasAuthError is false but
            // anySiteHasAuthError is true, and the notification is shown again. It is cancelled
            // only when no site has an error.
            if (anySiteHasAuthError) {
                new StdAppNotifAuthError(StdAppNotifManager.this.getContext(), mMainActivityClass).showNotif();
            } else {
                StdAppNotifManager.cancelNotif(StdAppNotifManager.this.getContext(), NOTIF_ID_AUTH_ERROR);
            }
        }
    };
        
    
    private final StdShareSiteUploadManager.Listener mStdShareSiteUploadManagerListener = new StdShareSiteUploadManager.Listener() {
        @Override
        protected void onUploadFailed(StdWorkoutId stdWorkoutId,
                                      ShareSiteType siteType,
                                      ShareSite.UploadErrorType uploadError) {
            
            Log.v(TAG,"<< StdShareSiteUploadManager onUploadFailed", stdWorkoutId, siteType, uploadError);

            // Only the missing-cloud-id upload error posts a notification; every other upload
            // error is just logged.
            switch (uploadError) {
                case WAHOO_CLOUD_ID_MISSING:
                    new StdAppNotifNoCloudId(StdAppNotifManager.this.getContext(), mMainActivityClass).showNotif();
                    break;
            }
        }
    };
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static StdAppNotifManager get() {
        // The first call fetches the manager registered with StdApp, and later calls return the
        // cached instance.
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdAppNotifManager.class);
        }
        return sInstance;
    }
    
    public void cancelNotif(int notifId) {
        cancelNotif(getContext(), notifId);
    }

    /**
     * Static so the receiver, which holds no manager instance, can cancel with the context it was
     * given.
     */
    private static void cancelNotif(@NonNull Context context, int notifId) {
        Log.d(TAG, "cancelNotif", notifId);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(notifId); // canceling notification
    }
    
    /**
     * The extras key chooses login or sign-up, not the intent action.
     */
    public static class StdNotificationReceiver extends BroadcastReceiver {
        
        private static final String TAG = "StdNotificationReceiver";
        
        public static final String CLOUD_LOG_IN_ACTION = "CloudLogInAction";
        
        public static final String CLOUD_SIGN_UP_ACTION = "CloudSignUpAction";

        /**
         * @param context The Context in which the receiver is running.
         * @param intent The Intent being received.
         */
        @Override
        public void onReceive(@NonNull  Context context, @NonNull Intent intent) {
            Log.d(TAG, "<< StdNotificationReceiver onReceive");
 
            Bundle extras = intent.getExtras();
            // An intent with no extras is ignored and cancels nothing.
            if (extras == null) {
                return;
            }
            
            // Login wins if both keys are present. After the choice is relayed, the no-cloud-id
            // notification is cancelled so it does not stay up after the user acted on it.
            if (extras.containsKey(CLOUD_LOG_IN_ACTION)) {
                Listener.notifyLoginAction(context);
                cancelNotif(context, NOTIF_ID_NO_CLOUD_ID);
            } else if (extras.containsKey(CLOUD_SIGN_UP_ACTION)) {
                Listener.notifySignupAction(context);
                cancelNotif(context, NOTIF_ID_NO_CLOUD_ID);
            }
        }
    }

    /**
     * Clients extend this StdAppNotifManager.Listener to receive StdAppNotifManager events.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * Prefix keeps these action names apart from other local broadcasts.
         */
        private final static String PREFIX = "StdAppNotifManager.";

        private final static String LAUNCH_CLOUD_LOGIN = PREFIX + "LAUNCH_CLOUD_LOGIN";
        
        private final static String LAUNCH_CLOUD_SIGN_UP = PREFIX + "LAUNCH_CLOUD_SIGN_UP";
        
        /**
         * WAHOO_CLOUD_ID_MISSING notification action
         */
        protected void onLauchCloudLogin() {}
        
        /**
         * WAHOO_CLOUD_ID_MISSING notification action
         */
        protected void onLaunchCloudSignup() {}
       
        @Override
        protected void populateFilter(@NonNull IntentFilter filter) {
            // The filter lists exactly the two actions that notifyLoginAction and
            // notifySignupAction send, so a subscribed listener receives only those.
            filter.addAction(LAUNCH_CLOUD_LOGIN);
            filter.addAction(LAUNCH_CLOUD_SIGN_UP);
        }

        @Override
        protected void onReceive(@NonNull String action, @NonNull Intent intent) {
            // Any other action falls through without a callback.
            switch (action) {
                case LAUNCH_CLOUD_SIGN_UP:  onLaunchCloudSignup(); break;
                case LAUNCH_CLOUD_LOGIN:    onLauchCloudLogin();   break;
            }
        }
        
        
        /**
         * Private, so only the receiver nested in the outer class sends these broadcasts.
         */
        private static void notifyLoginAction(@NonNull Context context) {
            Intent intent = new Intent(LAUNCH_CLOUD_LOGIN);
            sendLocalBroadcast(context, intent);
        }
        
        private static void notifySignupAction(@NonNull Context context) {
            Intent intent = new Intent(LAUNCH_CLOUD_SIGN_UP);
            sendLocalBroadcast(context, intent);
        }
        
    }


}
