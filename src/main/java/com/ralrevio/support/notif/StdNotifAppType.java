/*
 * Maps the app that posted a status bar notification to one of a fixed set of int codes for
 * messaging apps, and maps codes back to labels for logs. fromStatusBarNotification lowercases the
 * package name. Any name containing ".messaging" counts as the SMS app; otherwise the name must
 * equal a listed package exactly, else it is UNKNOWN. toString reverses a code into a short label
 * and asserts on values outside the set.
 */
package com.ralrevio.support.notif;

import android.service.notification.StatusBarNotification;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The messaging apps whose notifications are recognized
 */
public class StdNotifAppType {

    /**
     * Source-only IntDef, so lint can flag ints that are not one of these codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            MESSAGE,
            FACEBOOK_MESSENGER,
            WHATSAPP,
            INSTAGRAM,
            SLACK,
            UNKNOWN,
            WECHAT,
            SIGNAL,
            LINE,
            TELEGRAM,
            BACA
    })
    public @interface StdNotifAppTypeEnum {}

    public static final int MESSAGE = 0;    // Standard SMS
    public static final int FACEBOOK_MESSENGER = 1;
    public static final int WHATSAPP = 2;
    public static final int INSTAGRAM = 3;
    public static final int SLACK = 4;
    /**
     * Sits apart from the 0 to 9 app codes, so new apps can take the next small number.
     */
    public static final int UNKNOWN = 255;
    public static final int WECHAT = 5;
    public static final int SIGNAL = 6;
    public static final int LINE = 7;
    public static final int TELEGRAM = 8;
    public static final int BACA = 9;

    /**
     * A null notification or package name gives UNKNOWN instead of failing.
     */
    public static int fromStatusBarNotification(@Nullable final StatusBarNotification notification) {
        if (notification == null) {
            return UNKNOWN;
        }

        final String appName = notification.getPackageName();

        if (appName == null) {
            return UNKNOWN;
        }

        final int notificationApp;

        // Any package name containing ".messaging" is treated as the SMS app
        final String packageName = appName.toLowerCase();

        // Checked before the switch, so a name such as "com.google.android.apps.messaging" maps to
        // MESSAGE before any exact match is tried.
        if (packageName.contains(".messaging")) {
            notificationApp = MESSAGE;
        } else {

            // Exact matches only: "com.whatsapp" gives WHATSAPP, but "com.whatsapp.w4b" falls to
            // UNKNOWN.
            switch (packageName) {
                case "com.facebook.orca":
                    notificationApp = FACEBOOK_MESSENGER;
                    break;
                case "com.whatsapp":
                    notificationApp = WHATSAPP;
                    break;
                case "com.instagram.android":
                    notificationApp = INSTAGRAM;
                    break;
                case "com.slack":
                    notificationApp = SLACK;
                    break;
                case "com.tencent.mm":
                    notificationApp = WECHAT;
                    break;
                case "org.thoughtcrime.securesms":
                    notificationApp = SIGNAL;
                    break;
                case "jp.naver.line.android":
                    notificationApp = LINE;
                    break;
                case "org.telegram.messenger":
                    notificationApp = TELEGRAM;
                    break;
                case "com.ralrevio.boltcompanion":
                    notificationApp = BACA;
                    break;
                default:
                    notificationApp = UNKNOWN;
                    break;
            }
        }

        return notificationApp;
    }

    /**
     * FACEBOOK_MESSENGER is labelled just "FACEBOOK"; a code outside the set, such as 12, asserts
     * and returns "UNKNOWN_12".
     */
    public static String toString(@StdNotifAppTypeEnum int notifAppType) {
        switch (notifAppType) {
            case MESSAGE:
                return "MESSAGE";
            case FACEBOOK_MESSENGER:
                return "FACEBOOK";
            case WHATSAPP:
                return "WHATSAPP";
            case WECHAT:
                return "WECHAT";
            case INSTAGRAM:
                return "INSTAGRAM";
            case SIGNAL:
                return "SIGNAL";
            case SLACK:
                return "SLACK";
            case LINE:
                return "LINE";
            case TELEGRAM:
                return "TELEGRAM";
            case BACA:
                return "BACA";
            case UNKNOWN:
                return "UNKNOWN";
            default:
                Log.assert_("Unknown notifAppType " + notifAppType);
                return "UNKNOWN_" + notifAppType;
        }
    }
}
