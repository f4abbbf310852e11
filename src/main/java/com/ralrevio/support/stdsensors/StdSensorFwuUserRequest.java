/*
 * Offers firmware updates for connected sensors, either as system notifications or as confirm
 * dialogs, and routes the user's answer back to the app. The app first calls enableFwuNotif so the
 * notification helpers know which activity to open. Each notification carries sensor ids as intent
 * extras. The activity's onResume passes its intent to checkIntentForFwu, which turns those extras
 * back into a dialog through userRequestLocalFwu or userRequestRemoteFwu. Confirming a local
 * update starts it on the sensor, while a remote one is only handed to the static listener, and
 * all state is static and shared by every caller.
 */
package com.ralrevio.support.stdsensors;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltUpgradeState;
import com.ralrevio.support.R;
import com.ralrevio.support.resources.ProductTypeResources;
import com.ralrevio.support.stdprocessors.StdRemoteSensor;
import com.ralrevio.support.view.UserRequest;

/**
 * Helper to check for FWU availability and to prompt the user to run them.
 */
public class StdSensorFwuUserRequest {

    private static final String TAG = "StdSensorFwuUserRequest";

    //-----------------------------------------------------------------------
    // Helper intents to fire off local/remote FWUs
    //-----------------------------------------------------------------------

    // Call checkIntentForFwu in MainActivity.onResume to handle the intents these helpers will generate
    private static final String LOCAL_SENSOR_ID = "LOCAL_SENSOR_ID";
    /**
     * Remote requests use the proxy's local id plus the remote id, under keys separate from
     * LOCAL_SENSOR_ID, so the two intent paths can be told apart; checkIntentForRemoteFwu acts
     * only when both are present.
     */
    private static final String PROXY_SENSOR_ID = "PROXY_SENSOR_ID";
    private static final String REMOTE_SENSOR_ID = "REMOTE_SENSOR_ID";

    //-----------------------------------------------------------------------
    // Local & remote FW update user request listener 
    //-----------------------------------------------------------------------

    public interface OnUserConfirmFwuListener {
        /**
         * Called after startFwu has already been issued on the sensor, whatever that call
         * returned.
         */
        void onConfirmLocalFwu(int localSensorId);

        /**
         * For remote sensors nothing is started in this class, so this callback is the only way a
         * confirmed remote update takes effect.
         */
        void onConfirmRemoteFwu(int localSensorId, @NonNull CruxBoltSensorId remoteSensorId);
    }

    /**
     * Static, so one listener serves every call site; while it is null, confirmations go
     * unreported and userRequestRemoteFwu shows no dialog at all.
     */
    private static OnUserConfirmFwuListener mUserConfirmFwuListener;

    /**
     * Allows the app to take action any time the user confirms they want to update a sensor
     * (whether they do it from the notification or in the MainActivity.onResume intent helper)
     *
     * @param listener who will be notified when user confirms a FW update
     */
    public static void setUserConfirmFwuListener(@Nullable OnUserConfirmFwuListener listener) {
        mUserConfirmFwuListener = listener;
    }

    //-----------------------------------------------------------------------
    // Update available notifications
    //-----------------------------------------------------------------------

    private static final int LOCAL_NOTIF_ID_BASE = 30000;
    /**
     * Local ids are built from 30000 plus 100 per sensor id, and remote ids from 20000 plus 1000
     * per proxy id plus the remote id's hash.
     */
    private static final int REMOTE_NOTIF_ID_BASE = 20000;

    /**
     * Zero means no large icon is put on the notification.
     */
    private static int sAppIcon = 0;
    /**
     * Null until enableFwuNotif runs; both notification helpers return without posting while it is
     * null.
     */
    @Nullable
    private static Class<? extends Activity> sMainActivityClass;

    /**
     * Must run before the checkShow helpers have any effect, since the given activity class
     * becomes the target of every notification tap.
     */
    public static void enableFwuNotif(@DrawableRes int appIcon, @NonNull Class<? extends Activity> mainActivityClass) {
        sAppIcon = appIcon;
        sMainActivityClass = mainActivityClass;
    }

    //-----------------------------------------------------------------------
    // FWU user request interface
    //-----------------------------------------------------------------------

    @MainThread
    public static void checkShowLocalFwuNotif(@NonNull Context context, @NonNull StdSensor stdSensor) {
        if (sMainActivityClass == null) {
            return;
        }

        int localSensorId = stdSensor.getSensorId();
        ProductType productType = stdSensor.getProductType();
        String displayName = stdSensor.getDisplayName();

        // The left-pedal product type never gets a notification here, and userRequestLocalFwu
        // blocks it again.
        if (productType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            Log.v(TAG, "checkShowLocalFwuNotif don't show prompt for POWRLINK");
            return;
        }

        // The extra survives the tap and is read back by checkIntentForLocalFwu when the activity
        // resumes.
        Intent intent = new Intent(context, sMainActivityClass);
        intent.putExtra(LOCAL_SENSOR_ID, localSensorId);

        // Each local sensor has its own notification id, so posting again for the same sensor
        // replaces its earlier notification instead of adding another.
        showNotif(context, createLocalNotifId(localSensorId), intent, productType, displayName);
    }

    @MainThread
    private static int createLocalNotifId(int localSensorId) {
        // Example: sensor id 3 gives 30000 + 300 = 30300; onConfirmation in userRequestLocalFwu
        // uses the same formula to cancel it.
        return LOCAL_NOTIF_ID_BASE + (localSensorId * 100);
    }

    //-----------------------------------------------------------------------

    // Remote sensor FWU support.

    @MainThread
    public static void checkShowRemoteFwuNotif(@NonNull Context context, int localSensorId, @NonNull CruxBoltSensorId remoteSensorId) {
        if (sMainActivityClass == null) {
            return;
        }

        // The local sensor is the proxy through which the remote sensor is found; if either lookup
        // fails an error is logged and nothing is posted.
        StdSensorManager stdSensorManager = StdSensorManager.get();
        final StdSensor localSensor = stdSensorManager.getSensor(localSensorId);
        if (localSensor == null) {
            Log.e(TAG, "checkShowRemoteFwuNotif no proxySensor", localSensorId);
            return;
        }

        final StdRemoteSensor remoteSensor = localSensor.findRemoteSensor(remoteSensorId);
        if (remoteSensor == null) {
            Log.e(TAG, "checkShowRemoteFwuNotif no remoteSensor", remoteSensorId, "in", localSensor);
            return;
        }

        final ProductType productType = remoteSensor.getProductType();
        final String displayName = remoteSensor.getDisplayName(context);

        final Intent intent = new Intent(context, sMainActivityClass);
        intent.putExtra(PROXY_SENSOR_ID, localSensorId);
        // The remote id is written under REMOTE_SENSOR_ID by its own helper and read back with
        // CruxBoltSensorId.fromIntent using the same key.
        remoteSensorId.populateIntent(intent, REMOTE_SENSOR_ID);

        showNotif(context, createRemoteNotifId(localSensorId, remoteSensorId), intent, productType, displayName);
    }

    @MainThread
    private static int createRemoteNotifId(int localSensorId, @NonNull CruxBoltSensorId remoteSensorId) {
        // Example: local id 2 and a remote id whose hashCode is 7 give 20000 + 2000 + 7 = 22007;
        // the remote dialog's onConfirmation rebuilds this id from the same pair to cancel the
        // notification.
        return REMOTE_NOTIF_ID_BASE + (localSensorId * 1000) + remoteSensorId.hashCode();
    }

    //-----------------------------------------------------------------------

    /**
     * Add this call to MainActivity.onResume to handle the intents the above helpers will generate
     *
     * @param activity whose intent holds sensor details
     * @param intent   holding (maybe) sensor details
     * @return true if fw upgrade request handled
     */
    public static boolean checkIntentForFwu(@NonNull Activity activity, @NonNull Intent intent) {
        // The remote check runs first, so an intent carrying both sets of extras is handled as
        // remote only and its local extra stays in place.
        if (checkIntentForRemoteFwu(activity, intent)) return true;
        if (checkIntentForLocalFwu(activity, intent)) return true;
        return false;
    }

    @MainThread
    private static boolean checkIntentForLocalFwu(@NonNull Activity activity, @NonNull Intent intent) {
        // -1 marks a missing extra, so a sensor id of -1 cannot be requested this way.
        int localSensorId = intent.getIntExtra(LOCAL_SENSOR_ID, -1);
        if (localSensorId == -1) return false;

        StdSensorManager sensorManager = StdSensorManager.get();
        StdSensor stdSensor = sensorManager.getSensor(localSensorId);
        // When the sensor is unknown the extra stays on the intent and false is returned, so a
        // later call with the same intent tries again.
        if (stdSensor == null) {
            Log.v(TAG, "checkIntentForLocalFwu no sensor", localSensorId);
            return false;
        }

        // Removing the extra before prompting stops the next onResume with the same intent from
        // showing the dialog a second time.
        intent.removeExtra(LOCAL_SENSOR_ID);

        Log.v(TAG, "checkIntentForLocalFwu", stdSensor);
        userRequestLocalFwu(activity, stdSensor);
        return true;
    }

    @MainThread
    private static boolean checkIntentForRemoteFwu(@NonNull Activity activity, @NonNull Intent intent) {
        int proxySensorId = intent.getIntExtra(PROXY_SENSOR_ID, -1);
        CruxBoltSensorId remoteSensorId = CruxBoltSensorId.fromIntent(intent, REMOTE_SENSOR_ID);
        // Both the proxy id and a parsable remote id are required; if either is missing nothing is
        // removed and checkIntentForFwu goes on to the local check.
        if (proxySensorId == -1 || remoteSensorId == null) return false;

        // Unlike the local path, the extras are removed before any sensor lookup, so the request
        // is not retried even if userRequestRemoteFwu returns early.
        intent.removeExtra(PROXY_SENSOR_ID);
        intent.removeExtra(REMOTE_SENSOR_ID);

        Log.v(TAG, "checkIntentForRemoteFwu proxySensorId=" + proxySensorId, "remoteSensorId=" + remoteSensorId);
        userRequestRemoteFwu(activity, proxySensorId, remoteSensorId);
        return true;
    }

    public static void userRequestLocalFwu(@NonNull Activity activity, @NonNull StdSensor stdSensor) {
        StdSensorFwuStatus fwuStatus = stdSensor.getFwuStatus();

        // Only AVAILABLE leads to a prompt. Every other state returns silently.
        if (fwuStatus.getUpgradeState() != CruxBoltUpgradeState.AVAILABLE) {
            Log.v(TAG, "requestFwu", fwuStatus, "nothing to do");
            return;
        }

        // A health-check state of 5 also ends the request without a prompt.
        if (stdSensor.getHealthCheckState() == 5) {
            Log.v(TAG, "requestFwu sensor's battery is too low for an update");
            return;
        }

        final ProductType sensorProductType = stdSensor.getProductType();

        // Same product-type exclusion as checkShowLocalFwuNotif.
        if (sensorProductType == ProductType.WAHOO_POWER_PEDALS_LEFT) {
            Log.v(TAG, "requestFwu don't show prompt for POWRLINK");
            return;
        }

        final Resources res = activity.getResources();

        String currentVersion = fwuStatus.getFwuVersionCurrent();
        String availableVersion = fwuStatus.getFwuVersionRecommended();

        String currentVersionFormat = res.getString(R.string.Current_Version);
        // A null version is formatted as an empty string rather than handing null to the format.
        String currentVersionLine = String.format(currentVersionFormat, currentVersion == null ? "" : currentVersion);

        String availableVersionFormat = res.getString(R.string.Available_Version);
        String availableVersionLine = String.format(availableVersionFormat, availableVersion == null ? "" : availableVersion);

        String title = stdSensor.getDisplayName();
        // The dialog body is the current-version line and the available-version line with a blank
        // line between them.
        String message = currentVersionLine + "\n\n" + availableVersionLine;

        final String url = getFirmwareUpgradeUrlStr(sensorProductType);
        // A null label id is passed when the product type has no help page, so an Info button is
        // requested only when url is non-null.
        Integer neutralLabelResId = (url == null) ? null : R.string.Info;
        int positiveLabelResId = R.string.Update;
        int negativeLabelResId = R.string.Cancel;

        Log.v(TAG, ">> UserRequest confirm in userRequestLocalFwu");

        UserRequest.confirm(activity, 0,
                title, message,
                positiveLabelResId, neutralLabelResId, negativeLabelResId,
                new UserRequest.ConfirmationListener() {

                    @Override
                    protected void onConfirmation() {
                        Log.v(TAG, "<< UserRequest onConfirmation in userRequestLocalFwu", sensorProductType);

                        // The pending notification for this sensor is cancelled by recomputing its
                        // id, so confirming from the dialog also clears the notification.
                        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            notificationManager.cancel(createLocalNotifId(stdSensor.getSensorId()));
                        }

                        // The update is started before the listener is told, and the listener is
                        // called even when startFwu returns false.
                        boolean ok = stdSensor.startFwu();
                        Log.ve(TAG, ok, "userRequestLocalFwu startFwu", ToString.ok(ok));
                        if (mUserConfirmFwuListener != null) {
                            mUserConfirmFwuListener.onConfirmLocalFwu(stdSensor.getSensorId());
                        }
                    }

                    // Open the firmware update info page
                    @Override
                    protected void onNeutral() {
                        // url comes from the enclosing method and is non-null here, because the
                        // Info label is only passed when it is.
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    }
                });
    }

    public static void userRequestRemoteFwu(@NonNull Activity activity, int localSensorId, @NonNull CruxBoltSensorId remoteSensorId) {
        // The remote path never starts the update itself, so without a listener a confirmation
        // would do nothing; no dialog is shown in that case.
        if (mUserConfirmFwuListener == null) {
            Log.v(TAG, "userRequestRemoteFwu no listener.. cannot do anything with user response to this request");
            return;
        }

        StdSensorManager stdSensorManager = StdSensorManager.get();
        final StdSensor localSensor = stdSensorManager.getSensor(localSensorId);

        if (localSensor == null) {
            Log.v(TAG, "userRequestRemoteFwu no proxy sensor");
            return;
        }

        final StdRemoteSensor remoteSensor = localSensor.findRemoteSensor(remoteSensorId);

        if (remoteSensor == null) {
            Log.v(TAG, "userRequestRemoteFwu no remote sensor");
            return;
        }

        final int batteryPercent = remoteSensor.getBatteryPercent();
        // -1 means the level is unknown and lets the prompt through; a known level below 20 stops
        // it, for example 15 returns while 20 continues.
        if (batteryPercent != -1 && batteryPercent < 20) {
            Log.v(TAG, "userRequestRemoteFwu sensor's battery is too low for an update");
            return;
        }

        final ProductType sensorProductType = remoteSensor.getProductType();

        // Unlike the local path, both the left and the right pedal types are excluded here.
        if (sensorProductType == ProductType.WAHOO_POWER_PEDALS_LEFT //
                || sensorProductType == ProductType.WAHOO_POWER_PEDALS_RIGHT //
        ) {
            Log.v(TAG, "requestFwu don't show prompt for POWRLINK");
            return;
        }

        // Product types whose isWifiEsp check is true are never prompted.
        if (sensorProductType.isWifiEsp()) {
            Log.v(TAG, "userRequestRemoteFwu don't show FWU for Wi-Fi ESP chips");
            return;
        }

        final Resources res = activity.getResources();

        String currentVersionFormat = res.getString(R.string.Current_Version);
        // The current firmware version is formatted as returned, with no null substitution, unlike
        // the recommended version below.
        String currentVersionLine = String.format(currentVersionFormat, remoteSensor.getFirmwareVersion());

        String availableVersionFormat = res.getString(R.string.Available_Version);
        String recommendedVersionName = remoteSensor.getRecommendedVersionName();
        String availableVersionLine = String.format(availableVersionFormat, recommendedVersionName == null ? "" : recommendedVersionName);

        String title = remoteSensor.getDisplayName(activity);
        String message = currentVersionLine + "\n\n" + availableVersionLine;

        final String url = getFirmwareUpgradeUrlStr(sensorProductType);
        Integer neutralLabelResId = (url == null) ? null : R.string.Info;
        int positiveLabelResId = R.string.Update;
        int negativeLabelResId = R.string.Cancel;

        Log.v(TAG, ">> UserRequest confirm in userRequestLocalFwu");

        UserRequest.confirm(activity, 0,
                title, message,
                positiveLabelResId, neutralLabelResId, negativeLabelResId,
                new UserRequest.ConfirmationListener() {
                    @Override
                    protected void onConfirmation() {
                        Log.v(TAG, "onConfirmation", sensorProductType);

                        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            // The id is rebuilt from the sensors' own ids, so it matches the
                            // notification posted by checkShowRemoteFwuNotif when these equal the
                            // ids used there.
                            notificationManager.cancel(createRemoteNotifId(localSensor.getSensorId(), remoteSensor.getSensorId()));
                        }

                        // Notifying the listener is the only action taken for a confirmed remote
                        // update; no onNeutral override is given, so an Info tap is left to
                        // UserRequest's default handling.
                        if (mUserConfirmFwuListener != null) {
                            mUserConfirmFwuListener.onConfirmRemoteFwu(localSensor.getSensorId(), remoteSensor.getSensorId());
                        }
                    }
                });
    }

    /**
     * Helper to get URL to a FW upgrade info page.
     *
     * @param sensorProductType for which to generate URL
     * @return URL or null if not applicable
     */
    @Nullable
    private static String getFirmwareUpgradeUrlStr(@NonNull ProductType sensorProductType) {
        // Four product types map to three help-page strings, two of them sharing one. Every other
        // type returns null, which leads both dialogs to pass a null neutral label.
        switch (sensorProductType) {
            case WAHOO_ELEMNT:
                return "https://support.vendor.example/hc/en-us/articles/217285397-ELEMNT-Software-Updates";
            case WAHOO_ELEMNT_ACE:
            case WAHOO_ELEMNT_ROAM:
            	return "https://support.vendor.example/hc/en-us/articles/360005939120";
            case WAHOO_ELEMNT_BOLT:
                return "https://support.vendor.example/hc/en-us/articles/115000410550-ELEMNT-BOLT-Software-Updates";
            default:
                return null;
        }
    }

    //-----------------------------------------------------------------------

    private static void showNotif(@NonNull Context context, int notifId, @NonNull Intent intent,
                                  @NonNull ProductType sensorProductType, @NonNull String sensorDisplayName) {

        // Notifications are posted on this channel id, which must already be registered for them
        // to appear on Android 8 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "StdAppNotifManager");
        builder.setSmallIcon(ProductTypeResources.getIcon(sensorProductType, true));
        // The large icon is decoded from the app icon resource only when enableFwuNotif supplied a
        // non-zero id.
        if (sAppIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), sAppIcon));
        }

        String title = context.getString(R.string.Sensor_Upgrade_Required);
        // A different title resource replaces the generic one when the product type's isElemnt
        // check is true.
        if (sensorProductType.isElemnt()) {
            title = context.getString(R.string.ELEMNT_Update_Required);
        }

        builder.setContentTitle(title);
        builder.setContentText(sensorDisplayName);
        builder.setTicker(title);
        builder.setWhen(0);
        // Auto-cancel removes the notification when it is tapped, and the dialog handlers cancel
        // it again by id when the update is confirmed.
        builder.setAutoCancel(true);

        // The launcher action and category make the tap open the main activity like a launcher
        // start; FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Extras are not part of PendingIntent matching, so using notifId as the request code
        // keeps one PendingIntent per sensor. FLAG_UPDATE_CURRENT then refreshes that sensor's
        // extras, and FLAG_IMMUTABLE stops the receiver from changing them.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();

        NotificationManager mNotifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already showing replaces that notification.
        mNotifManager.notify(notifId, notification);
    }
}
