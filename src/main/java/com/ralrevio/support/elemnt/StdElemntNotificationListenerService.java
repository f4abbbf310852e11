/*
 * Receives every notification the system posts and forwards selected messages and emails to
 * StdElemntNotificationManager.opt(), when that manager exists, as StdElemntNotification objects.
 * Each notification is classified twice: by Android category through StdNotifType, and by source
 * through StdNotifAppType. passesFilter then applies fixed type and app rules plus the current Do
 * Not Disturb interruption filter. onNotificationPosted extracts title and text, parses them per
 * app type, and drops duplicates. Duplicate state lives in the "StdNotificationListener" Prefs
 * store: email notification ids and hashed sender/body pairs, both cleared once the stored purge
 * stamp is at least one midnight old. Removed notifications are only filtered and logged.
 */
package com.ralrevio.support.elemnt;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.ralrevio.common.android.AppEnv;
import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.notif.StdNotifAppType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Set;

/**
 * <p>Captures any notifications posted by the system and processes them.  If it is something we want to forward to the Elemnt device, then this class will forward it.
 */
public class StdElemntNotificationListenerService extends NotificationListenerService {

    private static final String TAG = "StdElemntNotificationListenerService";

    /**
     * Key names inside the getPrefs store: the purge timestamp in milliseconds, the integer list
     * of already forwarded email notification ids, and the string set of hashes used by
     * isDuplicate.
     */
    private static class Keys {
        final static String lastPurgeTimeMs = "lastPurgeTimeMs";
        final static String emailIds = "emailNotifIdList";
        final static String messageIds = "messageNotifIdList";
    }

    /**
     * Integer codes for Android notification categories, with 0xFF for anything not mapped; 0x02
     * is not assigned.
     */
    static class StdNotifType {

        public static final int UNSUPPORTED = 0xFF;

        /**
         * Message, SMS.
         */
        public static final int MESSAGE = 0x00;

        /**
         * Incoming call.
         */
        public static final int CALL = 0x01;

        /**
         * Email.
         */
        public static final int EMAIL = 0x03;

        public static final int ALARM = 0x04;

        public static final int CALENDAR = 0x05;

        public static final int SYS = 0x06; // system notif

        /**
         * Has no members and only source retention, so it marks ints meant to hold these codes
         * without letting the compiler check the values.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface StdNotifTypeEnum {
        }

        /**
         * Values outside the listed constants still yield a name, for example 2 becomes
         * "UNKNOWN_2", but they also raise Log.assert_.
         */
        public static String toString(@StdNotifTypeEnum int val) {
            switch (val) {
                case UNSUPPORTED:
                    return "UNSUPPORTED";
                case MESSAGE:
                    return "MESSAGE";
                case CALL:
                    return "CALL";
                case EMAIL:
                    return "EMAIL";
                case ALARM:
                    return "ALARM";
                case CALENDAR:
                    return "CALENDAR";
                case SYS:
                    return "SYS";
                default:
                    String name = "UNKNOWN_" + val;
                    Log.assert_("NotifType " + name);
                    return name;
            }
        }

        /**
         * Maps only Notification.category; a missing notification, a null category, or any
         * category not listed, such as a progress category, yields UNSUPPORTED.
         */
        private static
        @StdNotifTypeEnum
        int fromStatusBarNotification(StatusBarNotification statusBarNotification) {
            Notification notification = statusBarNotification.getNotification();
            if (notification == null) return UNSUPPORTED;

            final String category = notification.category;
            if (category == null) return UNSUPPORTED;

            switch (category) {
                case Notification.CATEGORY_MESSAGE:
                    return MESSAGE;
                case Notification.CATEGORY_EMAIL:
                    return EMAIL;
                case Notification.CATEGORY_ALARM:
                    return ALARM;
                case Notification.CATEGORY_CALL:
                    return CALL;
                case Notification.CATEGORY_EVENT:
                    return CALENDAR;
                case Notification.CATEGORY_SYSTEM:
                    return SYS;
                default:
                    return UNSUPPORTED;
            }
        }

    }

    //------------------------------------------------------------
    // METHODS
    //------------------------------------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        // Delegates to the base class, which supplies the binder the system uses to deliver
        // notification callbacks.
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Logging only; posted and removed callbacks are delivered while the listener is connected.
     */
    @Override
    public void onListenerConnected() {
        Log.v(TAG, "onListenerConnected");
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        Log.v(TAG, "onListenerDisconnected");
        super.onListenerDisconnected();
    }

    /**
     * Called if we have been granted permission to read and process notifications.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Both a null wrapper and a wrapper without a Notification are ignored before any
        // classification.
        Notification notification = sbn != null ? sbn.getNotification() : null;
        if (sbn == null || notification == null) return;

        // Classification and filtering come before the log call, so rejected notifications never
        // reach the detailed log line.
        final @StdNotifType.StdNotifTypeEnum int notifType = StdNotifType.fromStatusBarNotification(sbn);
        final int appType = StdNotifAppType.fromStatusBarNotification(sbn);
        if (!passesFilter(notifType, appType)) return;

        Log.v(TAG, "<< onNotificationPosted", toString(getApplicationContext(), sbn));

        final Prefs prefs = getPrefs(this);

        // Clear the duplicate lists once a day
        long nowMs = TimeInstant.nowMs();
        // The default is 0, so a missing stamp triggers a purge, which writes the stamp.
        TimeInstant lastPurgeTime = TimeInstant.fromMs(prefs.getLong(Keys.lastPurgeTimeMs, 0));
        // Any positive age clears both duplicate stores and restamps with nowMs, so each store
        // only holds entries added since the last purge. The purge runs before the extras check,
        // so even a notification without extras can trigger it.
        long lastPurgeAge = lastPurgeTime.getAgeInMidnights();
        if (lastPurgeAge > 0) {
            Log.v(TAG, "onNotificationPosted purging old prefs");
            prefs.remove(Keys.emailIds);
            prefs.remove(Keys.messageIds);
            prefs.putLong(Keys.lastPurgeTimeMs, nowMs);
        }

        Bundle extras = notification.extras;
        // Without extras there is no title or text to forward.
        if (extras == null) return;

        CharSequence titleCs = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence textCs = extras.getCharSequence(Notification.EXTRA_TEXT);
        // Absent values stay null so each branch below can reject missing sender or body; present
        // values lose their directional isolate marks.
        String title = titleCs != null ? fixString(String.valueOf(titleCs)) : null;
        String text = textCs != null ? fixString(String.valueOf(textCs)) : null;

        String notifTypeStr = StdNotifType.toString(notifType);
        String appTypeStr = StdNotifAppType.toString(appType);

        // Every branch follows the same pattern: reject a wrong category, require a sender and a
        // body, reject duplicates, build the notification, and forward it only if opt() returns a
        // manager. Only the email path deduplicates by notification id; the others hash sender and
        // body.
        switch (appType) {
            case 255:
                switch (notifType) {
                    case StdNotifType.MESSAGE:
                        Log.w(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "not yet implemented");
                        return;
                    case StdNotifType.EMAIL: {
                        // email: title=sender text=subject
                        // the notification id is used to detect duplicates

                        int id = sbn.getId();
                        // The stored list is read on each call, so a check here sees ids saved by
                        // earlier notifications until the daily purge.
                        List<Integer> emailIds = prefs.getIntegerListNonNull(Keys.emailIds);
                        if (emailIds.contains(id)) {
                            Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "dup");
                            return;
                        }

                        // The sender and body checks run after the duplicate check, and a rejected
                        // email's id is not recorded, so a later repost with the same id is
                        // examined again.
                        if (title == null) {
                            Log.w(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "no from");
                            return;
                        }

                        if (text == null) {
                            Log.w(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "no body");
                            return;
                        }

                        String from = title;
                        String subject = fixString(text); // email subject
                        CharSequence bigTextCs = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
                        if (bigTextCs != null) {
                            String bigText = String.valueOf(bigTextCs);
                            // The body is the big text with every occurrence of the subject
                            // removed and no trimming, for example "Hi\nSee you" with subject "Hi"
                            // gives "\nSee you".
                            String body = bigText.replace(subject, "");
                            Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ok");
                            StdElemntNotification elemntNotification = StdElemntNotification.createEmail(from, subject, body);
                            StdElemntNotificationManager elemntNotificationManager = StdElemntNotificationManager.opt();
                            if (elemntNotificationManager != null) {
                                elemntNotificationManager.onNotification(elemntNotification, TAG);
                            }

                            // Update list containing email ids
                            emailIds.add(sbn.getId());
                            // The id is recorded even when no manager was available, so that email
                            // is never retried under the same id until the next purge.
                            prefs.putIntegerList(Keys.emailIds, emailIds);
                        } else {
                            // Without big text nothing is forwarded and the id is not stored.
                            Log.w(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "no bigTextChars");
                        }
                        return;
                    }
                    case StdNotifType.CALL:
                    case StdNotifType.ALARM:
                    case StdNotifType.CALENDAR:
                    case StdNotifType.SYS:
                    case StdNotifType.UNSUPPORTED:
                        Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ignore (type)");
                        return;
                }
                // Reached only if notifType holds a value none of the cases above list.
                return;
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 8: {
                // These app types forward only notifications in the message category.
                if (notifType != StdNotifType.MESSAGE) {
                    Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ignore (type)");
                    return;
                }
                if (title == null) {
                    Log.w(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "no from");
                    return;
                }
                if (text == null) {
                    Log.w(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "no body");
                    return;
                }
                // isDuplicate records the pair the first time it sees it, so placing it after the
                // null checks means only pairs that are about to be forwarded get stored.
                if (isDuplicate(prefs, title, text)) {
                    Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ignore (dup)");
                    return;
                }
                Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ok");
                StdElemntNotification elemntNotification = StdElemntNotification.createMessage(title, text);
                StdElemntNotificationManager elemntNotificationManager = StdElemntNotificationManager.opt();
                if (elemntNotificationManager != null) {
                    elemntNotificationManager.onNotification(elemntNotification, TAG);
                }
                break;
            }
            case 2: {
                // This app type is forwarded only when its category is unmapped or missing, the
                // reverse of the other message branches.
                if (notifType != StdNotifType.UNSUPPORTED) {
                    Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ignore (type)");
                    return;
                }
                if (title == null) {
                    Log.w(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "no from");
                    return;
                }
                // Titles containing this marker are dropped, since that app posts several
                // notifications per message.
                if (title.contains("WhatsApp")) { // WhatsApp fires multiple notifications
                    Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ignore (from)");
                    return;
                }
                if (text == null) {
                    Log.w(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "no body");
                    return;
                }
                // A body with this fixed status phrase is a status notice, not a message, and is
                // dropped.
                if (text.contains("WhatsApp web is currently")) {
                    Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ignore (body)");
                    return;
                }
                if (isDuplicate(prefs, title, text)) {
                    Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ignore (dup)");
                    return;
                }
                Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ok");
                StdElemntNotification elemntNotification = StdElemntNotification.createMessage(title, text);
                StdElemntNotificationManager elemntNotificationManager = StdElemntNotificationManager.opt();
                if (elemntNotificationManager != null) {
                    elemntNotificationManager.onNotification(elemntNotification, TAG);
                }
                break;
            }
            case 3: {
                if (notifType != StdNotifType.MESSAGE) {
                    Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ignore (type)");
                    return;
                }
                if (text == null) {
                    Log.w(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "no body");
                    return;
                }
                // The sender defaults to the title, but text split at its first colon overrides
                // both parts, for example "Ann:see you" gives sender "Ann" and body "see you".
                // Nothing is trimmed, so "Ann: hi" gives body " hi".
                String from = title;
                String body = text;
                // text has the form "sender:message"
                int colonIndex = text.indexOf(":");
                if (colonIndex != -1) {
                    from = text.substring(0, colonIndex);
                    body = text.substring(colonIndex + 1);
                }
                // The title can only be null here when the text contained no colon.
                if (from == null) {
                    Log.w(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "no from");
                    return;
                }
                if (isDuplicate(prefs, from, body)) {
                    Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ignore (dup)");
                    return;
                }
                Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ok");
                StdElemntNotification elemntNotification = StdElemntNotification.createMessage(from, body);
                StdElemntNotificationManager elemntNotificationManager = StdElemntNotificationManager.opt();
                if (elemntNotificationManager != null) {
                    elemntNotificationManager.onNotification(elemntNotification, TAG);
                }
                break;
            }
            case 4: {
                if (notifType != StdNotifType.MESSAGE) {
                    Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ignore (type)");
                    return;
                }
                if (title == null) {
                    Log.w(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "no from");
                    return;
                }
                // Titles containing "new notification" are dropped as summary notifications rather
                // than messages.
                if (title.contains("new notification")) {
                    Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ignore (from)");
                    return;
                }
                String from = title;
                // strip everything up to and including the closing bracket
                int bracketIndex = title.indexOf(")");
                if (bracketIndex != -1) {
                    // The sender is whatever follows the first ")", for example "(3) Ann" gives "
                    // Ann" with its leading space kept; without a bracket the full title is used.
                    from = title.substring(bracketIndex + 1);
                }
                if (text == null) {
                    Log.w(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "no body");
                    return;
                }
                if (isDuplicate(prefs, from, text)) {
                    Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ignore (dup)");
                    return;
                }
                Log.v(TAG, "onNotificationPosted", notifTypeStr, appTypeStr, "ok");
                StdElemntNotification elemntNotification = StdElemntNotification.createMessage(from, text);
                StdElemntNotificationManager elemntNotificationManager = StdElemntNotificationManager.opt();
                if (elemntNotificationManager != null) {
                    elemntNotificationManager.onNotification(elemntNotification, TAG);
                }
                break;
            }
            // Any other app type that passed the filter is dropped silently.
            default:
                break;
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Applies the same classification and filter as onNotificationPosted, but only to decide
        // whether to log; the duplicate stores are not changed.
        Notification notification = sbn != null ? sbn.getNotification() : null;
        if (sbn == null || notification == null) return;

        final @StdNotifType.StdNotifTypeEnum int notifType = StdNotifType.fromStatusBarNotification(sbn);
        final int appType = StdNotifAppType.fromStatusBarNotification(sbn);
        if (!passesFilter(notifType, appType)) return;

        Log.v(TAG, "<< onNotificationRemoved", toString(getApplicationContext(), sbn));
    }

    @Override
    public void onRebind(Intent intent) {
        Log.v(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    //------------------------------------------------------------
    // HELPER METHODS
    //------------------------------------------------------------

    private boolean passesFilter(@StdNotifType.StdNotifTypeEnum int notifType, int appType) {
        // Works in two stages. Fixed rules on type and app come first, and anything they let
        // through is then checked against the current interruption filter.
        String notifTypeStr = StdNotifType.toString(notifType);
        String appTypeStr = StdNotifAppType.toString(appType);
        // Call and system notifications are rejected for every app.
        if (notifType == StdNotifType.CALL || notifType == StdNotifType.SYS) {
            return false; // ignore the notifications for now
        } else if (notifType == StdNotifType.UNSUPPORTED && appType == 255) {
            return false;
        } else if (appType == 9) {
            return false; // app not yet supported
        } else if (appType == 1
                || appType == 3
                || appType == 4) {
            // These app types pass only in debug builds; a null context counts as not debug.
            Context context = getApplicationContext();
            if (context == null || !AppEnv.isDebug(context)) {
                // Only passed on in debug mode
                Log.v(TAG, "passesFilter", notifTypeStr, appTypeStr, "not supported yet");
                return false;
            }
        }

        // Met basic requirements, now check if we are in a priority mode (e.g. do not disturb)

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            Log.e(TAG, "passesFilter no notificationManager");
            return false;
        }

        // ALL accepts everything that survived the first stage. ALARMS accepts only ALARM.
        // PRIORITY accepts ALARM, CALENDAR, and MESSAGE from app type 0 only. NONE and any other
        // value, including INTERRUPTION_FILTER_UNKNOWN, reject.
        int filter = notificationManager.getCurrentInterruptionFilter();
        switch (filter) {
            case NotificationManager.INTERRUPTION_FILTER_ALARMS:
                // only alarms
                if (notifType == StdNotifType.ALARM) {
                    return true;
                }
                Log.v(TAG, "passesFilter", notifTypeStr, appTypeStr, "filter=alarms ignore");
                return false;
            case NotificationManager.INTERRUPTION_FILTER_ALL:
                // all system notif's
                return true;
            case NotificationManager.INTERRUPTION_FILTER_NONE:
                // Nothing is permitted, so all notif's are ignored
                Log.v(TAG, "passesFilter", notifTypeStr, appTypeStr, "filter=none ignore");
                return false;
            case NotificationManager.INTERRUPTION_FILTER_PRIORITY:
                // only priority notif : alarms, calendar, some messages
                if (notifType == StdNotifType.MESSAGE) {
                    if (appType == 0) {
                        return true;
                    }
                } else if (notifType == StdNotifType.ALARM || notifType == StdNotifType.CALENDAR) {
                    return true;
                }
                Log.v(TAG, "passesFilter", notifTypeStr, appTypeStr, "filter=priority ignore");
                return false;
            default:
                Log.w(TAG, "passesFilter", notifTypeStr, appTypeStr, "filter=unknown (" + filter + ") ignore");
                return false;
        }
    }

    /**
     * Is this notification enabled.  This notification may be disabled through the system settings menu.
     * @param context a valid context
     * @return true if notification is enabled
     */
    public static boolean isEnabled(Context context) {
        // Reads only the package manager's enabled state for this component; the default state
        // counts as enabled, and both disabled states return false.
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) return false;
        ComponentName component = new ComponentName(context, StdElemntNotificationListenerService.class);
        int componentSetting = packageManager.getComponentEnabledSetting(component);
        return componentSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                || componentSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * Removes the Unicode first-strong-isolate and pop-directional-isolate characters.
     */
    private static String fixString(String bogusStr) {
        return bogusStr.replaceAll("\u2068", "").replaceAll("\u2069", "");
    }

    /**
     * Get the prefs used by this class
     * @param context a valid context
     * @return a prefs object
     */
    private static Prefs getPrefs(Context context) {
        // Each call builds a new Prefs with the same store name, so all methods share duplicate
        // state through that name.
        return new Prefs(context, "StdNotificationListener");
    }

    /**
     * Check is this is a duplicate notification.
     * @param prefs a valid prefs object
     * @param from the sender of the notification (e.g. the name)
     * @param text the body of the notification (e.g the message)
     * @return true if duplicate.
     */
    private static boolean isDuplicate(Prefs prefs, String from, String text) {
        // Pairs are compared only by the hash of "from:text". Different pairs with the same joined
        // string, such as sender "a:b" with text "c" and sender "a" with text "b:c", count as
        // duplicates, as do pairs whose hashes collide.
        int hashCode = (from + ":" + text).hashCode(); // Use hashcode to save memory
        String stringId = "" + hashCode;
        Set<String> messageIds = prefs.getStringSet(Keys.messageIds);
        if (messageIds.contains(stringId)) {
            return true;
        }

        // A new hash is saved at once, so the same pair within the same purge period is reported
        // as a duplicate.
        messageIds.add(stringId);
        prefs.putStringSet(Keys.messageIds, messageIds);
        return false;
    }

    /**
     * Building a string representation of the supplied notification.
     * @param context a valid context
     * @param sbn used calling the method
     * @return string representation
     */
    private static String toString(Context context, StatusBarNotification sbn) {
        // Debug builds also log the title and text; other builds log only the package and
        // category, which keeps message content out of the log.
        if (sbn == null) {
            return "null";
        }

        Notification notification = sbn.getNotification();
        if (notification == null) {
            return "StatusBarNotification [no notif]";
        }

        if (context != null && AppEnv.isDebug(context)) {
            CharSequence title = notification.extras != null ? notification.extras.getCharSequence(Notification.EXTRA_TITLE) : null;
            CharSequence text = notification.extras != null ? notification.extras.getCharSequence(Notification.EXTRA_TEXT) : null;
            return "StatusBarNotification ["
                    + " package=" + sbn.getPackageName()
                    + " category=" + notification.category
                    + " category=" + notification.category
                    + " title=" + title
                    + " text=" + text + " ]";
        } else {
            return "StatusBarNotification ["
                    + " package=" + sbn.getPackageName()
                    + " category=" + notification.category + " ]";
        }
    }

}
