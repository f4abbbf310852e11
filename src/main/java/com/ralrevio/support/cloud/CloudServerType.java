/*
 * Builds cloud endpoint URLs for a chosen server type, most of them wrapped in a CloudUrl with an
 * integer type tag. Most methods go through getUrl, which puts the host from getHostUrl in front
 * of a path. The sign-in endpoints go through getSignInUrl, which uses getBaseUrl so the
 * BASE_URL_PROPERTY system property can redirect them. The statistics, bike fit, history and
 * pub/sub addresses are built on their own hosts and ignore that property. getHostUrl,
 * getBikeFitUrl and getPubSubUrl assert on a server type they do not list and then fall back to
 * production values.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType;

import java.util.Locale;

public class CloudServerType {

    /**
     * Page size written into the per_page query of getUserWorkoutsUrl; a caller paging through
     * workouts gets at most this many per page index.
     */
    public final static int GET_WORKOUTS_PER_PAGE = 50;

    /**
     * The statistics url, with the locale appended when known
     */
    @NonNull
    public static CloudUrl get247StatisticsUrl(@NonNull KCloudServerType serverType) {
        String url;
        // Only STAGING is singled out; every other server type, without any assert, gets the
        // production statistics host.
        if (serverType == KCloudServerType.STAGING) {
            url = "https://statistics.staging.cloud.example/statistics";
        } else {
            url = "https://statistics.cloud.example/statistics";
        }

        // Uses the default locale's language code only, so French in Canada yields "?locale=fr". A
        // locale with no language adds no query.
        String locale = Locale.getDefault().getLanguage();
        if (!locale.isEmpty()) {
            url += ("?locale=" + locale);
        }

        return new CloudUrl(45, url);
    }

    @NonNull
    public static CloudUrl getAppsFirmwareUpdateResultsUrl(int appId, @NonNull KCloudServerType serverType) {
        // appId goes into the path as its decimal text, with no check on its value.
        return getUrl(2, "api/v1/apps/" + appId + "/firmware_update_results", serverType);
    }

    @NonNull
    public static CloudUrl getAppsUrl(@NonNull KCloudServerType serverType) {
        // Shares type tag 1 with no other URL; the trailing slash of the path is kept.
        return getUrl(1, "/api/v1/apps/", serverType);
    }

    /**
     * System property that points the sign-in requests at another server, such as the stand-in
     * for the sign-in service on this machine: "http://localhost:8080/". Unset, they go to the
     * cloud's hosts.
     */
    public static final String BASE_URL_PROPERTY = "cloud.baseUrl";

    /**
     * The base of the sign-in requests (sessions, users, user agreements, password resets): the
     * override when BASE_URL_PROPERTY is set, else the cloud's host for the server type.
     */
    public static String getBaseUrl(@NonNull KCloudServerType serverType) {
        // An unset property and an empty one both fall back to the host. Any other value is used
        // verbatim with no check or normalizing, so it replaces the whole host part in front of
        // the sign-in paths.
        String override = System.getProperty(BASE_URL_PROPERTY, "");
        return override.isEmpty() ? getHostUrl(serverType) : override;
    }

    private static String getHostUrl(@NonNull KCloudServerType serverType) {
        // Any server type besides STAGING and PRODUCTION asserts and then gets the production
        // host, so a build with assertions off silently talks to production.
        switch (serverType) {
            case STAGING:
                return "https://staging.cloud.example/";
            case PRODUCTION:
                return "https://www.cloud.example/";
            default:
                Log.assert_(serverType);
                return "https://www.cloud.example/";
        }
    }

    @NonNull
    public static CloudUrl getBikeFitUrl(@NonNull KCloudServerType serverType, int bikeFitId, int productConfigCloudId) {
        // Production and the fallback use a different host from the cloud API, and neither
        // consults BASE_URL_PROPERTY; both ids go in as plain numbers, the second as a query
        // value.
        switch (serverType) {
            case STAGING:
                return new CloudUrl(70,
                        "https://setup.staging.cloud.example/bikeFitting/" + bikeFitId + "?productConfigCloudId=" + productConfigCloudId);
            case PRODUCTION:
                return new CloudUrl(70,
                        "https://setup.vendor.example/bikeFitting/" + bikeFitId + "?productConfigCloudId=" + productConfigCloudId);
            default:
                Log.assert_(serverType);
                return new CloudUrl(70,
                        "https://setup.vendor.example/bikeFitting/" + bikeFitId + "?productConfigCloudId=" + productConfigCloudId);
        }
    }

    @NonNull
    public static CloudUrl getBikingProfilesUrl(@NonNull KCloudServerType serverType) {
        return getUrl(52, "/api/v1/user_workout_biking_profiles", serverType);
    }

    @NonNull
    public static CloudUrl getConnectedAppSummaryUploadsUrl(@NonNull KCloudServerType serverType) {
        return getUrl(51, "/api/v1/connected_app_workout_summary_uploads", serverType);
    }

    @NonNull
    public static CloudUrl getConnectedAppSummaryUploadsUrl(int workoutSummaryId, @NonNull KCloudServerType serverType) {
        return getUrl(51, "/api/v1/workout_summaries/" + workoutSummaryId + "/connected_app_workout_summary_uploads", serverType);
    }

    @NonNull
    public static CloudUrl getDashboardUrl(@NonNull KCloudServerType serverType, int productTypeReady) {
        // The query is part of the path handed to getUrl, so it comes after the host exactly as
        // written.
        return getUrl(3, "dashboard?platform=android&product_type_ready=" + productTypeReady, serverType);
    }

    @NonNull
    public static CloudUrl getDeviceBackupUrl(int cloudDeviceId, @NonNull KCloudServerType serverType) {
        return getUrl(49, "/api/v1/devices/" + cloudDeviceId + "/device_backups", serverType);
    }

    @NonNull
    public static CloudUrl getDevicesApplicationLogsUrl(int cloudDeviceId, @NonNull KCloudServerType serverType) {
        return getUrl(5, "api/v1/devices/" + cloudDeviceId + "/application_logs", serverType);
    }

    @NonNull
    public static CloudUrl getDevicesAutoSpindownResultsUrl(@NonNull KCloudServerType serverType, int id) {
        return getUrl(43, "api/v1/devices/" + id + "/auto_spindown_results", serverType);
    }

    @NonNull
    public static CloudUrl getDevicesBatteryStatsUrl(@NonNull KCloudServerType serverType, int id) {
        return getUrl(6, "/api/v1/devices/" + id + "/battery_stats", serverType);
    }

    @NonNull
    public static CloudUrl getDevicesFileSystemStatsUrl(@NonNull KCloudServerType serverType, int id) {
        return getUrl(7, "api/v1/devices/" + id + "/file_system_stats", serverType);
    }

    @NonNull
    public static CloudUrl getDevicesOdometerLogsUrl(@NonNull KCloudServerType serverType, int id) {
        return getUrl(48, "api/v1/devices/" + id + "/device_odometer_logs", serverType);
    }

    @NonNull
    public static CloudUrl getDevicesUrl(@NonNull KCloudServerType serverType) {
        return getUrl(4, "/api/v1/devices", serverType);
    }

    @NonNull
    public static CloudUrl getEmailsUrl(@NonNull KCloudServerType serverType) {
        return getUrl(8, "/api/v1/emails", serverType);
    }

    @NonNull
    public static CloudUrl getFirmwareUpdateListRequestsUrl(@NonNull KCloudServerType serverType) {
        // Type tag 42 is shared with getFirmwareUpdateRequestsUrl, so the two endpoints carry the
        // same tag.
        return getUrl(42, "api/v1/firmware_update_list_requests", serverType);
    }

    @NonNull
    public static CloudUrl getFirmwareUpdateRequestsUrl(@NonNull KCloudServerType serverType) {
        return getUrl(42, "api/v1/firmware_update_requests", serverType);
    }

    @NonNull
    public static CloudUrl getGpsPosAssFilesUrl(@NonNull KCloudServerType serverType) {
        return getUrl(9, "/api/v1/gps_pa_files", serverType);
    }

    @NonNull
    public static CloudUrl getHistoryAndAnalyticsUrl(@Nullable Integer userId,
                                                     @Nullable Integer workoutSummaryId,
                                                     @NonNull KCloudServerType serverType,
                                                     @Nullable Context appContext) {
        String url;

        // Unlike the other switches this one does not assert; an unknown server type leaves the
        // base empty, so the result holds only the path and query.
        switch (serverType) {
            case STAGING:
                url = "https://history.staging.cloud.example";
                break;
            case PRODUCTION:
                url = "https://history.cloud.example";
                break;
            default:
                url = "";
                break;
        }

        // A null summary id gives the base page; otherwise the details path for that summary is
        // added.
        if (workoutSummaryId != null) {
            url += ("/details/" + workoutSummaryId);
        }

        // Append ("?" or "&" as needed) "theme=dark" to url
        String suffix = "";
        // Example: userId 7 in night mode gives "?userId=7&theme=dark"; no userId in night mode
        // gives "?theme=dark"; no userId outside night mode adds nothing.
        if (userId != null) {
            suffix += ("?userId=" + userId);
        }
        // Without a context, or with a null configuration, the theme is left out; only the night
        // bits of uiMode are compared, so a day or undefined mode adds nothing.
        if (appContext != null) {
            Configuration configuration = appContext.getResources().getConfiguration();
            if ((configuration != null) && ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)) {
                if (suffix.isEmpty()) {
                    suffix += "?theme=dark";
                } else {
                    suffix += "&theme=dark";
                }
            }
        }

        url += suffix;

        return new CloudUrl(60, url);
    }

    @NonNull
    public static CloudUrl getHrZoneCfgsUrl(@NonNull KCloudServerType serverType) {
        return getUrl(68, "/api/v1/heart_rate_zones", serverType);
    }

    public static CloudUrl getHrZonesUrl(int cloudUserId, @NonNull KCloudServerType serverType) {
        return getUrl(29, "/api/v1/users/" + cloudUserId + "/heart_rate_zones/", serverType);
    }

    @NonNull
    public static CloudUrl getKickrBikeProfileEventsUrl(@NonNull KCloudServerType serverType) {
        return getUrl(10, "api/v1/kickr_bike_profile_events", serverType);
    }

    @NonNull
    public static CloudUrl getLiveTrackLinksUrl(@NonNull KCloudServerType serverType) {
        // The collection URL is tagged 13, while the single-link overload below is tagged 12, so
        // the two are told apart by tag.
        return getUrl(13, "/api/v1/livetrack_links", serverType);
    }

    @NonNull
    public static CloudUrl getLiveTrackLinksUrl(int id, @NonNull KCloudServerType serverType) {
        return getUrl(12, "/api/v1/livetrack_links/" + id, serverType);
    }

    @NonNull
    public static CloudUrl getLiveTrackSearchesUrl(@NonNull KCloudServerType serverType) {
        return getUrl(14, "/api/v1/livetrack_searches", serverType);
    }

    @NonNull
    public static CloudUrl getLiveTrackUrl(@NonNull KCloudServerType serverType) {
        return getUrl(11, "/api/v1/livetrack", serverType);
    }

    public static CloudUrl getLogUploadUrl(int type, @NonNull KCloudServerType serverType, int cloudUserId) {
        // Log types 0 and 2 both go to the application logs endpoint under tag 24, and type 1 goes
        // to crash logs under tag 25. Any other value asserts and is sent as an application log.
        switch (type) {
            case 0:
            case 2:
                return getUrl(24, "api/v1/users/" + cloudUserId + "/application_logs", serverType);
            case 1:
                return getUrl(25, "api/v1/users/" + cloudUserId + "/crash_logs", serverType);
            default:
                Log.assert_(type);
                return getUrl(24, "api/v1/users/" + cloudUserId + "/application_logs", serverType);
        }
    }

    @NonNull
    public static CloudUrl getPowerZoneCfgsUrl(@NonNull KCloudServerType serverType) {
        return getUrl(47, "/api/v1/power_zones", serverType);
    }

    public static String getPubSubUrl(@NonNull KCloudServerType serverType) {
        // Returns a websocket address as a plain String, not a CloudUrl, so it has no type tag and
        // ignores BASE_URL_PROPERTY.
        switch (serverType) {
            case STAGING:
                return "wss://mb.staging.cloud.example/faye";
            case PRODUCTION:
                return "wss://mb.cloud.example/faye";
            default:
                Log.assert_(serverType);
                return "wss://mb.cloud.example/faye";
        }
    }

    public static CloudUrl getPwrZonesUrl(int cloudUserId, @NonNull KCloudServerType serverType) {
        return getUrl(30, "/api/v1/users/" + cloudUserId + "/power_zones/", serverType);
    }

    @NonNull
    public static CloudUrl getRecoverPasswordUrl(@NonNull KCloudServerType serverType) {
        // A sign-in endpoint, so its base honours BASE_URL_PROPERTY.
        return getSignInUrl(15, "/api/v1/password_resets/", serverType);
    }

    @NonNull
    public static CloudUrl getRegisteredDevicesUrl(@NonNull KCloudServerType serverType) {
        return getUrl(50, "/api/v1/registered_devices", serverType);
    }

    @NonNull
    public static CloudUrl getSessionsUrl(@NonNull KCloudServerType serverType) {
        // Also built through getSignInUrl, so a set BASE_URL_PROPERTY redirects session requests
        // along with the other sign-in ones.
        return getSignInUrl(18, "/api/v1/sessions/", serverType);
    }

    @NonNull
    public static CloudUrl getShareSettingsUrl(long cloudUserId, @NonNull KCloudServerType serverType) {
        return getUrl(31, "/api/v1/users/" + cloudUserId + "/share_settings", serverType);
    }

    @NonNull
    public static CloudUrl getSpeedZonesUrl(@NonNull KCloudServerType serverType) {
        return getUrl(75, "/api/v1/pace_zones", serverType);
    }

    @NonNull
    public static CloudUrl getSpindownResultsUrl(@NonNull KCloudServerType serverType) {
        return getUrl(19, "/api/v1/spindown_results", serverType);
    }

    @NonNull
    public static CloudUrl getSummaryNoteUrl(int id, @NonNull KCloudServerType serverType) {
        // Tag 61 is shared with the overload below, which names one note inside the summary's
        // collection.
        return getUrl(61, "/api/v1/workout_summaries/" + id + "/workout_summary_notes", serverType);
    }

    @NonNull
    public static CloudUrl getSummaryNoteUrl(int id, int cloudWorkoutSummaryId, @NonNull KCloudServerType serverType) {
        return getUrl(61, "/api/v1/workout_summaries/" + cloudWorkoutSummaryId + "/workout_summary_notes/" + id, serverType);
    }

    @NonNull
    public static CloudUrl getSummaryTargetUrl(@NonNull KCloudServerType serverType) {
        return getUrl(33, "/api/v1/user_summary_targets", serverType);
    }

    @NonNull
    public static CloudUrl getUserAgreementsUrl(long cloudUserId, @NonNull KCloudServerType serverType) {
        // Goes through getSignInUrl, so agreements follow BASE_URL_PROPERTY while the rest of the
        // user's URLs stay on the cloud host.
        return getSignInUrl(66, "/api/v1/users/" + cloudUserId + "/user_agreements", serverType);
    }

    @NonNull
    public static CloudUrl getUserDailyFileUrl(@NonNull KCloudServerType serverType) {
        return getUrl(26, "api/v1/user_daily_files", serverType);
    }

    @NonNull
    public static CloudUrl getUserDailySummariesUrl(@NonNull KCloudServerType serverType, long afterTimeMs) {
        String url = "/api/v1/user_daily_summaries";
        // A time of zero or less adds no filter, so all summaries are requested; a positive time
        // is formatted by CloudObject.getTimeStrFromTimeMs.
        if (afterTimeMs > 0) {
            url += "?after=" + CloudObject.getTimeStrFromTimeMs(afterTimeMs);
        }
        return getUrl(27, url, serverType);
    }

    @NonNull
    public static CloudUrl getUserSubscriptionsUrl(@NonNull KCloudServerType serverType) {
        return getUrl(46, "/api/v1/subscriptions/", serverType);
    }

    @NonNull
    public static CloudUrl getUserSummariesUrl(long cloudUserId, int workoutSummaryId, @NonNull KCloudServerType serverType) {
        return getUrl(32, "/api/v1/users/" + cloudUserId + "/workout_summaries/" + workoutSummaryId, serverType);
    }

    @NonNull
    public static CloudUrl getUserUrl(long cloudUserId, @NonNull KCloudServerType serverType) {
        return getUrl(22, "/api/v1/users/" + cloudUserId, serverType);
    }

    @NonNull
    public static CloudUrl getUserWorkoutsUrl(long cloudUserId, @NonNull KCloudServerType serverType, long afterWorkoutUpdateTimeMs, int pageIndex) {
        // Example: user 9, page 2 and no time give
        // "/api/v1/users/9/workouts?deleted=true&per_page=50&page=2". Deleted workouts are always
        // asked for, and since the query is already open the time filter below joins with "&".
        String url = "/api/v1/users/" + cloudUserId + "/workouts?deleted=true&per_page=" + GET_WORKOUTS_PER_PAGE + "&page=" + pageIndex;
        if (afterWorkoutUpdateTimeMs > 0) {
            url += "&updated_after=" + CloudObject.getTimeStrFromTimeMs(afterWorkoutUpdateTimeMs);
        }
        // Tag 34 is shared with getWorkoutsUrl.
        return getUrl(34, url, serverType);
    }

    @NonNull
    public static CloudUrl getUsersDisplayPreferencesUrl(long cloudUserId, @NonNull KCloudServerType serverType) {
        return getUrl(28, "/api/v1/users/" + cloudUserId + "/display_preferences", serverType);
    }

    @NonNull
    public static CloudUrl getUsersUrl(@NonNull KCloudServerType serverType) {
        // The user collection is a sign-in endpoint, while getUserUrl for one user goes through
        // getUrl and keeps the cloud host.
        return getSignInUrl(23, "/api/v1/users/", serverType);
    }

    @NonNull
    public static CloudUrl getWorkoutFileUploadUrl(@NonNull KCloudServerType serverType, @Nullable String uploadId) {
        // A null upload id gives the collection path; otherwise the id is appended as given,
        // without escaping.
        return getUrl(62, uploadId != null ? "/api/v1/workout_file_uploads/" + uploadId : "/api/v1/workout_file_uploads", serverType);
    }

    @NonNull
    public static CloudUrl getWorkoutParticipantUrl(int workoutId, int participantUserId, @NonNull KCloudServerType serverType) {
        return getUrl(37, "/api/v1/workouts/" + workoutId + "/participants/" + participantUserId, serverType);
    }

    @NonNull
    public static CloudUrl getWorkoutParticipantsUrl(int workoutId, @NonNull KCloudServerType serverType) {
        return getUrl(38, "/api/v1/workouts/" + workoutId + "/participants", serverType);
    }

    @NonNull
    public static CloudUrl getWorkoutSummaryUrl(int summaryId, @NonNull KCloudServerType serverType) {
        return getUrl(40, "/api/v1/workout_summaries/" + summaryId, serverType);
    }

    @NonNull
    public static CloudUrl getWorkoutUploadLockDeleteUrl(int lockId, @NonNull KCloudServerType serverType) {
        return getUrl(41, "/api/v1/workout_upload_locks/" + lockId, serverType);
    }

    @NonNull
    public static CloudUrl getWorkoutUploadLockUrl(int summaryId, @NonNull KCloudServerType serverType) {
        return getUrl(20, "/api/v1/workout_summaries/" + summaryId + "/workout_upload_locks", serverType);
    }

    @NonNull
    public static CloudUrl getWorkoutUploadUrl(int id, @NonNull KCloudServerType serverType) {
        return getUrl(21, "/api/v1/workout_summaries/" + id + "/workout_uploads", serverType);
    }

    @NonNull
    public static CloudUrl getWorkoutUrl(long cloudUserId, int workoutId, @NonNull KCloudServerType serverType) {
        return getUrl(35, "/api/v1/users/" + cloudUserId + "/workouts/" + workoutId, serverType);
    }

    @NonNull
    public static CloudUrl getWorkoutsUrl(long cloudUserId, @NonNull KCloudServerType serverType) {
        return getUrl(34, "/api/v1/users/" + cloudUserId + "/workouts", serverType);
    }

    public static boolean isProduction(@NonNull KCloudServerType serverType) {
        // Only PRODUCTION counts; STAGING and any other value give false.
        return (serverType == KCloudServerType.PRODUCTION);
    }

    public static String toString(@NonNull KCloudServerType serverType) {
        // An unknown value prints as "UNKNOWN_" followed by the enum's own name, with no assert.
        switch (serverType) {
            case STAGING:
                return "STAGING";
            case PRODUCTION:
                return "PRODUCTION";
            default:
                return "UNKNOWN_" + serverType;
        }
    }

    // -------------------------------------------------------------------------------------------------

    private static CloudUrl getUrl(int type, String path, @NonNull KCloudServerType serverType) {
        // The path is appended exactly as given to a base URL that ends in "/". An unknown server
        // type reaches the production base after getHostUrl asserts. These URLs keep the cloud's
        // hosts whatever BASE_URL_PROPERTY says.
        return new CloudUrl(type, getHostUrl(serverType) + path);
    }

    /**
     * Differs from getUrl only in taking its base from getBaseUrl, which lets BASE_URL_PROPERTY
     * replace the host.
     */
    private static CloudUrl getSignInUrl(int type, String path, @NonNull KCloudServerType serverType) {
        return new CloudUrl(type, getBaseUrl(serverType) + path);
    }
}
