/*
 * Builds the addresses the app uses to reach its cloud service, one function per resource, each
 * returning a KCloudUrl that pairs a KCloudEndpointType tag with the full address string. Most
 * functions assemble a relative path, add optional IDs or query parameters, and pass it to the
 * private getUrl, which puts the base URL of the chosen KCloudServerType in front. A few functions
 * instead pick a whole host per server type in their own when expression. getPubSubUrl returns a
 * bare socket address string with no endpoint tag. The object keeps no mutable state of its own,
 * so the functions can be called in any order.
 */
package com.ralrevio.kotlin_common.cloud.request

import com.ralrevio.kotlin_common.crux.KCruxLogSyncType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltRouteProviderType
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.datatypes.KTimeInstant

/**
 * Every function here only builds a string: no request is sent, and the returned KCloudUrl is
 * handed to whatever code performs the call.
 */
object KCloudEndpoint {

    /**
     * Page size sent as per_page by getUserSummariesUrl and getUserWorkoutsUrl, so changing it
     * changes how many records each paged fetch asks for in both places at once.
     */
    const val GET_WORKOUTS_PER_PAGE = 50

    @Suppress("unused")
    private const val TAG = "KCloudEndpoint"

    //
    // FULL URLs
    //

    fun get247StatisticsUrl(cloudServerType: KCloudServerType, language: String): KCloudUrl {
        // The when is used as a value and has no else branch, so it must be exhaustive. Adding a
        // KCloudServerType value stops compilation here and in every other full-host function
        // until a host is chosen for it.
        var url = when (cloudServerType) {
            KCloudServerType.PRODUCTION -> "https://statistics.sportcloud.example/statistics"
            KCloudServerType.STAGING -> "https://statistics.staging.sportcloud.example/statistics"
        }
        // An empty language leaves the address with no query. Otherwise the value is appended as
        // given; for example, language "de" gives the statistics address followed by ?locale=de.
        if (language.isNotEmpty()) {
            url += "?locale=$language"
        }
        return KCloudUrl(KCloudEndpointType.STATISTICS_247, url)
    }

    /**
     * Same shape as get247StatisticsUrl, but the optional locale query attaches straight to the
     * host root, with no path in between.
     */
    fun getAccountsUrl(cloudServerType: KCloudServerType, language: String): KCloudUrl {
        var url = when (cloudServerType) {
            KCloudServerType.PRODUCTION -> "https://accounts.sportcloud.example"
            KCloudServerType.STAGING -> "https://accounts.staging.sportcloud.example"
        }
        if (language.isNotEmpty()) {
            url += "?locale=$language"
        }
        return KCloudUrl(KCloudEndpointType.ACCOUNTS, url)
    }

    fun getAndroidModelSearchesUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/android_model_searches"
        return getUrl(KCloudEndpointType.ANDROID_MODEL_SEARCHES, path, cloudServerType)
    }

    /**
     * The app ID sits in the middle of the path, so the address is scoped to one app record's
     * firmware update results.
     */
    fun getAppsFirmwareUpdateResultsUrl(appClId:Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/apps/$appClId/firmware_update_results"
        return getUrl(KCloudEndpointType.APP_FWU_RESULTS, path, cloudServerType)
    }
    fun getAppsUrl(cloudServerType: KCloudServerType): KCloudUrl {
        // The trailing slash survives into the final address because getUrl appends path verbatim.
        val path = "/api/v1/apps/"
        return getUrl(KCloudEndpointType.APPS, path, cloudServerType)
    }

    fun getBikingProfilesUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/user_workout_biking_profiles"
        return getUrl(KCloudEndpointType.BIKING_PROFILES, path, cloudServerType)
    }

    /**
     * Builds the whole address itself instead of using getUrl. The product type goes in through
     * its string form (toString), whereas getProductConfigurationsUrl uses the type's code. The
     * product configuration ID travels as a query parameter, not as a path segment.
     */
    fun getBikeFitUrl(cloudServerType: KCloudServerType, wahooProductType: KCruxWahooProductType, productConfigClId: Long): KCloudUrl {
        val url = when (cloudServerType) {
            KCloudServerType.PRODUCTION   -> "https://setup.sportsetup.example/bikeFitting/$wahooProductType?productConfigCloudId=$productConfigClId"
            KCloudServerType.STAGING      -> "https://setup.staging.sportcloud.example/bikeFitting/$wahooProductType?productConfigCloudId=$productConfigClId"
        }
        return KCloudUrl(KCloudEndpointType.BIKE_FIT, url)
    }

    fun getDeviceAgreementsUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/device_agreements"
        return getUrl(KCloudEndpointType.DEVICE_AGREEMENTS, path, cloudServerType)
    }

    /**
     * Flat collection of connected-app summary uploads. The overload below nests the same resource
     * under one workout summary ID.
     */
    fun getConnectedAppSummaryUploadsUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/connected_app_workout_summary_uploads"
        return getUrl(KCloudEndpointType.CONNECTED_APPS, path, cloudServerType)
    }

    fun getConnectedAppSummaryUploadsUrl(summaryClId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/workout_summaries/$summaryClId/connected_app_workout_summary_uploads"
        return getUrl(KCloudEndpointType.CONNECTED_APPS, path, cloudServerType)
    }

    fun getConnectedAppsUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/connected_apps"
        return getUrl(KCloudEndpointType.CONNECTED_APPS, path, cloudServerType)
    }

    fun getDashboardUrl(cloudServerType: KCloudServerType, productType: KCruxWahooProductType): KCloudUrl {
        // The query string is part of path, so getUrl appends it unchanged after the base URL.
        // productType is interpolated through its string form, not its code.
        val path = "/dashboard?platform=android&product_type_ready=${productType}"
        return getUrl(KCloudEndpointType.DASHBOARD, path, cloudServerType)
    }

    /**
     * Device-scoped endpoints from here on take the device's cloud ID as a path segment between
     * devices/ and the resource name.
     */
    fun getDeviceBackupUrl(userCloudDeviceId:Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/devices/$userCloudDeviceId/device_backups"
        return getUrl(KCloudEndpointType.DEVICE_BACKUPS, path, cloudServerType)
    }

    fun getDeviceConnectedAppDevicesUrl(deviceClId:Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/devices/$deviceClId/connected_app_devices"
        return getUrl(KCloudEndpointType.CONNECTED_APPS, path, cloudServerType)
    }

    fun getDevicesApplicationLogsUrl(deviceClId:Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/devices/$deviceClId/application_logs"
        return getUrl(KCloudEndpointType.DEVICE_APP_LOGS, path, cloudServerType)
    }

    /**
     * The server type comes first here, unlike getDeviceBackupUrl and
     * getDevicesApplicationLogsUrl. Because the two parameters have different types, passing them
     * in swapped order fails to compile rather than building a wrong address.
     */
    fun getDevicesAutoSpindownResultsUrl(cloudServerType: KCloudServerType, deviceCloudId:Long): KCloudUrl {
        val path = "/api/v1/devices/$deviceCloudId/auto_spindown_results"
        return getUrl(KCloudEndpointType.AUTO_SPINDOWN_RESULTS, path, cloudServerType)
    }

    fun getDevicesBatteryStatsUrl(cloudServerType: KCloudServerType, deviceClId:Long): KCloudUrl {
        val path = "/api/v1/devices/$deviceClId/battery_stats"
        return getUrl(KCloudEndpointType.DEVICE_BATT_STATS, path, cloudServerType)
    }

    fun getDevicesFileSystemStatsUrl(cloudServerType: KCloudServerType, deviceCloudId:Long): KCloudUrl {
        val path = "/api/v1/devices/$deviceCloudId/file_system_stats"
        return getUrl(KCloudEndpointType.DEVICE_FS_STATS, path, cloudServerType)
    }

    fun getDevicesOdometerLogsUrl(cloudServerType: KCloudServerType, deviceClId:Long): KCloudUrl {
        val path = "/api/v1/devices/$deviceClId/device_odometer_logs"
        return getUrl(KCloudEndpointType.ODOMETER_LOGS, path, cloudServerType)
    }

    fun getDevicesUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/devices"
        return getUrl(KCloudEndpointType.DEVICES, path, cloudServerType)
    }

    fun getEmailsUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/emails"
        return getUrl(KCloudEndpointType.EMAILS, path, cloudServerType)
    }

    /**
     * The list-request path and the single-request path below are different resources that carry
     * the same FWU_REQUESTS endpoint type.
     */
    fun getFirmwareUpdateListRequestsUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/firmware_update_list_requests"
        return getUrl(KCloudEndpointType.FWU_REQUESTS, path, cloudServerType)
    }

    fun getFirmwareUpdateRequestsUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/firmware_update_requests"
        return getUrl(KCloudEndpointType.FWU_REQUESTS, path, cloudServerType)
    }

    fun getFitnessAppUrl(clId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/fitness_apps/$clId"
        return getUrl(KCloudEndpointType.FITNESS_APPS, path, cloudServerType)
    }

    fun getGpsPosAssFilesUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/gps_pa_files"
        return getUrl(KCloudEndpointType.GPS_PA_FILES, path, cloudServerType)
    }

    /**
     * The query is built first so it can follow either the details path or the bare host.
     * isDarkTheme false behaves exactly like null. For example, userClId 7, workoutSummaryId 42
     * and isDarkTheme true give host + /details/42?userId=7&theme=dark. userClId null with the
     * same other values gives host + /details/42?theme=dark. All three optional values null give
     * just the host.
     */
    fun getHistoryAndAnalyticsUrl(userClId: Long?, workoutSummaryId: Long?, cloudServerType: KCloudServerType, isDarkTheme: Boolean? = null): KCloudUrl {
        var query = if (userClId != null) { "?userId=$userClId" } else { "" }
        if (isDarkTheme == true) {
            // Chooses the separator: '?' when theme is the first parameter, '&' when userId has
            // already opened the query.
            query += if (query.isEmpty()) { "?theme=dark" } else { "&theme=dark" }
        }

        val hostUrl = when (cloudServerType) {
            KCloudServerType.PRODUCTION   -> "https://history.sportcloud.example"
            KCloudServerType.STAGING      -> "https://history.staging.sportcloud.example"
        }

        // Without a summary ID the address is the host root, and the query is attached directly to
        // it.
        var url = if (workoutSummaryId != null) { "$hostUrl/details/$workoutSummaryId" } else { hostUrl }
        url += query
        return KCloudUrl(KCloudEndpointType.HISTORY_AND_ANALYTICS, url)
    }

    fun getHrZoneCfgsUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/heart_rate_zones"
        return getUrl(KCloudEndpointType.HEART_RATE_ZONE_CFGS, path, cloudServerType)
    }

    /**
     * Single heart-rate zone configuration by cloud ID, under the same endpoint type as the
     * collection above.
     */
    fun getHrZoneCfgUrl(clId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/heart_rate_zones/$clId"
        return getUrl(KCloudEndpointType.HEART_RATE_ZONE_CFGS, path, cloudServerType)
    }

    /**
     * Deprecated. The user ID sits inside the path and the address ends with a slash, unlike the
     * flat heart_rate_zones resource used by getHrZoneCfgsUrl and getHrZoneCfgUrl.
     */
    @Deprecated("this is marked deprecated in Acme CLOUD.")
    fun getHrZonesUrl(userClId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/users/$userClId/heart_rate_zones/"
        return getUrl(KCloudEndpointType.USER_HR_ZONES, path, cloudServerType)
    }

    fun getKickrBikeProfileEventsUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/kickr_bike_profile_events"
        return getUrl(KCloudEndpointType.KICKR_BIKE_PROFILE_EVENTS, path, cloudServerType)
    }

    fun getLiveTrackLinksUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/livetrack_links"
        return getUrl(KCloudEndpointType.LIVE_TRACK_LINKS, path, cloudServerType)
    }

    /**
     * One link by its cloud ID. It carries LIVE_TRACK_LINK, a different endpoint type from the
     * LIVE_TRACK_LINKS collection above.
     */
    fun getLiveTrackLinkUrl(liveTrackLinkClId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/livetrack_links/$liveTrackLinkClId"
        return getUrl(KCloudEndpointType.LIVE_TRACK_LINK, path, cloudServerType)
    }

    fun getLiveTrackSearchesUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/livetrack_searches"
        return getUrl(KCloudEndpointType.LIVE_TRACK_SEARCHES, path, cloudServerType)
    }

    fun getLiveTrackUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/livetrack"
        return getUrl(KCloudEndpointType.LIVE_TRACK, path, cloudServerType)
    }

    /**
     * A null ID yields the collection path. A non-null ID such as 5 appends /5 to address that one
     * saved location.
     */
    fun getSavedLocationsUrl(cloudServerType: KCloudServerType, clId: Long?): KCloudUrl {
        var path = "/api/v1/saved_locations"
        if (clId != null) {
            path += "/$clId"
        }
        return getUrl(KCloudEndpointType.SAVED_LOCATIONS, path, cloudServerType)
    }

    /**
     * Same null rule as getSavedLocationsUrl: null gives the collection, and an ID appends one
     * segment.
     */
    fun getFitnessProfilesUrl(cloudServerType: KCloudServerType, clId: Long?): KCloudUrl {
        var path = "/api/v1/fitness_profiles"
        if (clId != null) {
            path += "/$clId"
        }
        return getUrl(KCloudEndpointType.FITNESS_PROFILES, path, cloudServerType)
    }

    /**
     * Only CRASH goes to crash_logs with USER_CRASH_LOGS. Every other KCruxLogSyncType value,
     * including any added later, falls into the else branch and uploads to application_logs with
     * USER_APP_LOGS.
     */
    fun getLogUploadUrl(userClId: Long, syncType:KCruxLogSyncType, cloudServerType: KCloudServerType): KCloudUrl {
        return when(syncType) {
            KCruxLogSyncType.CRASH -> {
                getUrl(KCloudEndpointType.USER_CRASH_LOGS, "/api/v1/users/$userClId/crash_logs", cloudServerType)
            }
            else -> {
                getUrl(KCloudEndpointType.USER_APP_LOGS, "/api/v1/users/$userClId/application_logs", cloudServerType)
            }
        }
    }

    fun getPlanImportRequestUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/connected_app_plan_import_requests"
        return getUrl(KCloudEndpointType.PLAN_IMPORT_REQUEST, path, cloudServerType)
    }

    fun getPlanUrl(clId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/plans/$clId"
        return getUrl(KCloudEndpointType.PLAN, path, cloudServerType)
    }

    /**
     * This overload keeps a trailing slash. The updatedAfterMs overload below builds /api/v1/plans
     * without one.
     */
    fun getPlansUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/plans/"
        return getUrl(KCloudEndpointType.PLANS, path, cloudServerType)
    }

    fun getPlansUrl(cloudServerType: KCloudServerType, updatedAfterMs: Long): KCloudUrl {
        // A zero or negative updatedAfterMs means no filter, so 0 gives /api/v1/plans. A positive
        // value is turned into a KTimeInstant, rendered by formatForCloud, and that text is placed
        // after updated_after= exactly as returned.
        val qp = if (updatedAfterMs > 0) "?updated_after=${KTimeInstant.fromMs(updatedAfterMs).formatForCloud()}" else ""
        val path = "/api/v1/plans$qp"
        return getUrl(KCloudEndpointType.PLANS, path, cloudServerType)
    }

    fun getPowerZoneCfgsUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/power_zones"
        return getUrl(KCloudEndpointType.POWER_ZONE_CFGS, path, cloudServerType)
    }

    /**
     * The product type enters the path through its code property. A null configuration ID gives
     * the list of configurations for that type, and a non-null ID appends one segment for a single
     * configuration.
     */
    fun getProductConfigurationsUrl(cloudServerType: KCloudServerType, wahooProductType: KCruxWahooProductType, productConfigurationId: Long?): KCloudUrl {
        var path = "/api/v1/product_types/${wahooProductType.code}/product_configurations"
        if (productConfigurationId != null) {
            path += "/$productConfigurationId"
        }
        return getUrl(KCloudEndpointType.PRODUCT_CONFIGURATION, path, cloudServerType)
    }

    /**
     * Returns a plain String with a wss scheme instead of a KCloudUrl, so it carries no
     * KCloudEndpointType and does not go through getUrl. The host is chosen per server type here
     * rather than taken from baseUrl.
     */
    fun getPubSubUrl(cloudServerType: KCloudServerType): String {
        return when (cloudServerType) {
            KCloudServerType.PRODUCTION   -> "wss://mb.sportcloud.example/faye"
            KCloudServerType.STAGING      -> "wss://mb.staging.sportcloud.example/faye"
        }
    }

    /**
     * Deprecated counterpart of the heart-rate variant above: the user ID sits in the path and the
     * address keeps a trailing slash. The flat power_zones resource is reached through
     * getPowerZoneCfgsUrl and getPwrZoneCfgUrl.
     */
    @Deprecated("")
    fun getPwrZonesUrl(userClId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/users/$userClId/power_zones/"
        return getUrl(KCloudEndpointType.USER_PWR_ZONES, path, cloudServerType)
    }

    fun getPwrZoneCfgUrl(clId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/power_zones/$clId"
        return getUrl(KCloudEndpointType.POWER_ZONE_CFGS, path, cloudServerType)
    }

    /**
     * Addresses one record of pace_zones under SPEED_ZONE_CFGS, the same resource that
     * getSpeedZoneCfgsUrl lists.
     */
    fun getSpdZoneCfgUrl(clId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/pace_zones/$clId"
        return getUrl(KCloudEndpointType.SPEED_ZONE_CFGS, path, cloudServerType)
    }

    fun getRecoverPasswordUrl(cloudServerType: KCloudServerType): KCloudUrl {
        // Trailing slash kept, as in the other collection paths that end with '/'.
        val path = "/api/v1/password_resets/"
        return getUrl(KCloudEndpointType.PASSWORD_RESETS, path, cloudServerType)
    }

    fun getRegisteredDevicesUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/registered_devices"
        return getUrl(KCloudEndpointType.REGISTERED_DEVICES, path, cloudServerType)
    }

    fun getRouteImportRequestUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/connected_app_route_import_requests"
        return getUrl(KCloudEndpointType.ROUTE_IMPORT_REQUEST, path, cloudServerType)
    }

    fun getSegmentImportRequestUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/connected_app_segment_import_requests"
        return getUrl(KCloudEndpointType.SEGMENT_IMPORT_REQUEST, path, cloudServerType)
    }

    fun getRouteSearchesUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/route_searches"
        return getUrl(KCloudEndpointType.ROUTE_SEARCHES, path, cloudServerType)
    }

    fun getRouteUrl(clId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/routes/$clId"
        return getUrl(KCloudEndpointType.ROUTE, path, cloudServerType)
    }

    fun getSegmentUrl(clId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/user_segments/$clId"
        return getUrl(KCloudEndpointType.SEGMENT, path, cloudServerType)
    }

    /**
     * includeDeleted true adds ?deleted=true, and false adds no query at all. The four-argument
     * overload below always sends deleted, as 1 or 0.
     */
    fun getRoutesUrl(cloudServerType: KCloudServerType, includeDeleted: Boolean): KCloudUrl {
        val path = "/api/v1/routes${if (includeDeleted) "?deleted=true" else ""}"
        return getUrl(KCloudEndpointType.ROUTES, path, cloudServerType)
    }

    /**
     * Always asks for deleted segments and passes page and perPage through untouched; no range
     * check is made on either.
     */
    fun getSegmentsUrl(cloudServerType: KCloudServerType, page:Int, perPage:Int): KCloudUrl {
        val path = "/api/v1/user_segments?deleted=true&page=$page&per_page=$perPage"
        return getUrl(KCloudEndpointType.SEGMENTS, path, cloudServerType)
    }

    fun getRoutesUrl(cloudServerType: KCloudServerType, updatedAfterMs: Long, includeDeleted: Boolean, providerType:KCruxBoltRouteProviderType?): KCloudUrl {
        // deleted is always the first parameter, so every later parameter can start with '&'. For
        // example, updatedAfterMs 0, includeDeleted false and providerType null give
        // /api/v1/routes?deleted=0. A positive time appends &updated_after=, and a provider
        // appends &route_provider_type= followed by that provider's code.
        var path = "/api/v1/routes?deleted=${if (includeDeleted) "1" else "0"}"
        if (updatedAfterMs > 0) {
            path += "&updated_after=${KTimeInstant.fromMs(updatedAfterMs).formatForCloud()}"
        }
        if (providerType != null) {
            path += "&route_provider_type=${providerType.code}"
        }
        return getUrl(KCloudEndpointType.ROUTES, path, cloudServerType)
    }

    fun getSegmentsUrl(cloudServerType: KCloudServerType, updatedAfterMs: Long, includeDeleted: Boolean): KCloudUrl {
        // Same layout as the routes overload above, without the provider parameter; deleted again
        // opens the query.
        var path = "/api/v1/user_segments?deleted=${if (includeDeleted) "1" else "0"}"
        if (updatedAfterMs > 0) {
            path += "&updated_after=${KTimeInstant.fromMs(updatedAfterMs).formatForCloud()}"
        }
        return getUrl(KCloudEndpointType.SEGMENTS, path, cloudServerType)
    }

    fun getSessionsUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/sessions/"
        return getUrl(KCloudEndpointType.SESSIONS, path, cloudServerType)
    }

    fun getUserShareSettingsUrl(userClId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/users/$userClId/share_settings"
        return getUrl(KCloudEndpointType.USER_SHARE_SETTINGS, path, cloudServerType)
    }

    fun getSpindownResultsUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/spindown_results"
        return getUrl(KCloudEndpointType.SPINDOWN_RESULTS, path, cloudServerType)
    }

    fun getSpeedZoneCfgsUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/pace_zones"
        return getUrl(KCloudEndpointType.SPEED_ZONE_CFGS, path, cloudServerType)
    }

    /**
     * Despite the name, this addresses the workout_files collection under a workout ID, tagged
     * WORKOUT_FILES.
     */
    fun getSummaryFileUrl(workoutCloudId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/workouts/$workoutCloudId/workout_files"
        return getUrl(KCloudEndpointType.WORKOUT_FILES, path, cloudServerType)
    }

    fun getSummaryNoteUrl(summaryClId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/workout_summaries/$summaryClId/workout_summary_notes"
        return getUrl(KCloudEndpointType.SUMMARY_NOTE, path, cloudServerType)
    }

    /**
     * The note ID comes before the summary ID. Both are Long, so swapping them still compiles and
     * silently builds an address for the wrong record.
     */
    fun getSummaryNoteUrl(clId: Long, summaryClId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/workout_summaries/$summaryClId/workout_summary_notes/$clId"
        return getUrl(KCloudEndpointType.SUMMARY_NOTE, path, cloudServerType)
    }

    fun getSummaryUrl(clId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/workout_summaries/$clId"
        return getUrl(KCloudEndpointType.WORKOUT_SUMMARY, path, cloudServerType)
    }

    fun getSummaryTargetUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/user_summary_targets"
        return getUrl(KCloudEndpointType.USER_SUMMARY_TARGETS, path, cloudServerType)
    }

    fun getUserAgreementsUrl(userClId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/users/$userClId/user_agreements"
        return getUrl(KCloudEndpointType.USER_AGREEMENTS, path, cloudServerType)
    }

    fun getUserDailyFileUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/user_daily_files"
        return getUrl(KCloudEndpointType.USER_DAILY_FILES, path, cloudServerType)
    }

    /**
     * The filter parameter is named after rather than updated_after. As the only query parameter
     * it opens with '?'. A zero or negative updatedAfterMs leaves the bare collection path.
     */
    fun getUserDailySummariesUrl(cloudServerType: KCloudServerType, updatedAfterMs: Long): KCloudUrl {
        var path = "/api/v1/user_daily_summaries"
        if (updatedAfterMs > 0) {
            path += "?after=${KTimeInstant.fromMs(updatedAfterMs).formatForCloud()}"
        }
        return getUrl(KCloudEndpointType.USER_DAILY_SUMMARIES, path, cloudServerType)
    }

    /**
     * Builds each KCloudUrl directly in its branch instead of going through getUrl, choosing the
     * host per server type.
     */
    fun getUserLobbyUrl(cloudServerType: KCloudServerType): KCloudUrl {
        return when (cloudServerType) {
            KCloudServerType.PRODUCTION   -> KCloudUrl(KCloudEndpointType.USER_LOBBY, "https://lobby.sportcloud.example")
            KCloudServerType.STAGING      -> KCloudUrl(KCloudEndpointType.USER_LOBBY, "https://lobby.staging.sportcloud.example")
        }
    }

    fun getUserSubscriptionsUrl(userClId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/subscriptions/"
        return getUrl(KCloudEndpointType.SUBSCRIPTIONS, path, cloudServerType)
    }

    fun getUserSummariesUrl(userClId: Long, summaryCloudId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/users/$userClId/workout_summaries/$summaryCloudId"
        return getUrl(KCloudEndpointType.USER_SUMMARIES, path, cloudServerType)
    }

    /**
     * updatedAfterMs defaults to 0, meaning no filter. Because it sits before cloudServerType, a
     * caller relying on the default must pass cloudServerType by name. For example, userClId 3 and
     * page 2 give /api/v1/users/3/workout_summaries?page=2&per_page=50.
     */
    fun getUserSummariesUrl(userClId: Long, page:Int, updatedAfterMs: Long = 0, cloudServerType: KCloudServerType): KCloudUrl {
        var path = "/api/v1/users/$userClId/workout_summaries?page=$page&per_page=${GET_WORKOUTS_PER_PAGE}"
        if (updatedAfterMs > 0) {
            path += "&updated_after=${KTimeInstant.fromMs(updatedAfterMs).formatForCloud()}"
        }
        return getUrl(KCloudEndpointType.USER_SUMMARIES, path, cloudServerType)
    }

    fun getUserUrl(userClId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/users/$userClId"
        return getUrl(KCloudEndpointType.USER, path, cloudServerType)
    }

    fun getWorkoutProfilesUrl(cloudServerType: KCloudServerType, includeAlerts:Boolean = false): KCloudUrl {
        // includeAlerts false, the default, leaves the bare collection path; true adds
        // ?includes=workout_alerts.
        val path = "/api/v1/workout_profiles${if (includeAlerts) "?includes=workout_alerts" else ""}"
        return getUrl(KCloudEndpointType.USER_WORKOUT_PROFILES, path, cloudServerType)
    }

    fun getWorkoutProfileUrl(clId: Long, cloudServerType: KCloudServerType, includeAlerts:Boolean = false): KCloudUrl {
        // The optional includes query follows the profile ID, so it applies to that one profile.
        val path = "/api/v1/workout_profiles/$clId${if (includeAlerts) "?includes=workout_alerts" else ""}"
        return getUrl(KCloudEndpointType.USER_WORKOUT_PROFILES, path, cloudServerType)
    }

    fun getWorkoutProfileResetUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/workout_profile_resets"
        return getUrl(KCloudEndpointType.USER_WORKOUT_PROFILE_RESET, path, cloudServerType)
    }

    /**
     * A null alertId gives all alerts of the profile; a non-null one appends its ID to address a
     * single alert.
     */
    fun getWorkoutAlertsUrl(cloudServerType: KCloudServerType, workoutProfileId:Long, alertId:Long?): KCloudUrl {
        var path = "/api/v1/workout_profiles/$workoutProfileId/workout_alerts"
        if (alertId != null) {
            path += "/$alertId"
        }
        return getUrl(KCloudEndpointType.USER_WORKOUT_ALERTS, path, cloudServerType)
    }

    /**
     * The \' escapes are plain single quotes in Kotlin, so format receives the pattern
     * yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. Both instants use this explicit pattern rather than
     * formatForCloud. includeDeleted prints as true or false, not 1 or 0 as in getRoutesUrl.
     * Unlike getUserWorkoutsUrl, no per_page is sent.
     */
    fun getUserWorkoutsBookendsUrl(userClId: Long, cloudServerType: KCloudServerType, includeDeleted: Boolean, fromTime: KTimeInstant, toTime: KTimeInstant, page:Int): KCloudUrl {
        val from = fromTime.format("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'")
        val to = toTime.format("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'")
        val path = "/api/v1/users/$userClId/workouts?includes=plan_group:plans,plan&from=${from}&to=${to}&page=$page&deleted=$includeDeleted"
        return getUrl(KCloudEndpointType.USER_WORKOUTS_BOOKENDS, path, cloudServerType)
    }

    fun getUsersDisplayPreferencesUrl(userClId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/users/$userClId/display_preferences"
        return getUrl(KCloudEndpointType.USER_DISPLAY_PREFS, path, cloudServerType)
    }

    /**
     * Always requests deleted workouts, with the page size taken from GET_WORKOUTS_PER_PAGE. For
     * example, userClId 3, updatedAfterMs 0 and page 1 give
     * /api/v1/users/3/workouts?deleted=true&per_page=50&page=1. A positive updatedAfterMs adds
     * &updated_after= after page.
     */
    fun getUserWorkoutsUrl(userClId: Long, cloudServerType: KCloudServerType, updatedAfterMs: Long, page:Int): KCloudUrl {
        var path = "/api/v1/users/$userClId/workouts?deleted=true&per_page=${GET_WORKOUTS_PER_PAGE}&page=$page"
        if (updatedAfterMs > 0) {
            path += "&updated_after=${KTimeInstant.fromMs(updatedAfterMs).formatForCloud()}"
        }
        return getUrl(KCloudEndpointType.USER_WORKOUTS, path, cloudServerType)
    }

    fun getUsersUrl(cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/users/"
        return getUrl(KCloudEndpointType.USERS, path, cloudServerType)
    }

    /**
     * A null token gives the collection path. A non-null token is appended as one path segment,
     * exactly as passed.
     */
    fun getWorkoutFileUploadUrl(cloudServerType: KCloudServerType, token: String?): KCloudUrl {
        var path = "/api/v1/workout_file_uploads"
        if (token != null) {
            path += "/$token"
        }
        return getUrl(KCloudEndpointType.WORKOUT_FILE_UPLOADS, path, cloudServerType)
    }

    fun getWorkoutParticipantUrl(workoutCloudId:Long, participantCloudId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/workouts/$workoutCloudId/participants/$participantCloudId"
        return getUrl(KCloudEndpointType.WORKOUT_PARTICIPANT, path, cloudServerType)
    }

    fun getWorkoutParticipantsUrl(workoutCloudId:Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/workouts/$workoutCloudId/participants"
        return getUrl(KCloudEndpointType.WORKOUT_PARTICIPANTS, path, cloudServerType)
    }

    fun getWorkoutSummariesUrl(workoutCloudId:Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/workouts/$workoutCloudId/workout_summaries"
        return getUrl(KCloudEndpointType.WORKOUT_SUMMARIES, path, cloudServerType)
    }

    fun getWorkoutSummaryUrl(workoutCloudId:Long, summaryCloudId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/workouts/$workoutCloudId/workout_summaries/$summaryCloudId"
        return getUrl(KCloudEndpointType.WORKOUT_SUMMARY, path, cloudServerType)
    }

    /**
     * Addresses one lock by its own cloud ID at the top level, under WORKOUT_UPLOAD_LOCK. The
     * function below instead nests locks under a summary with a different endpoint type.
     */
    fun getWorkoutUploadLockDeleteUrl(workoutUploadLockCloudId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/workout_upload_locks/$workoutUploadLockCloudId"
        return getUrl(KCloudEndpointType.WORKOUT_UPLOAD_LOCK, path, cloudServerType)
    }

    fun getWorkoutUploadLockUrl(summaryCloudId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/workout_summaries/$summaryCloudId/workout_upload_locks"
        return getUrl(KCloudEndpointType.SUMMARY_UPLOAD_LOCKS, path, cloudServerType)
    }

    fun getWorkoutUploadUrl(summaryCloudId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/workout_summaries/$summaryCloudId/workout_uploads"
        return getUrl(KCloudEndpointType.SUMMARY_WORKOUT_UPLOADS, path, cloudServerType)
    }

    /**
     * Asks the server to include the plan group with its plans and the plan, the same includes
     * value used by getUserWorkoutsBookendsUrl.
     */
    fun getWorkoutUrl(userClId: Long, workoutClId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/users/$userClId/workouts/$workoutClId?includes=plan_group:plans,plan"
        return getUrl(KCloudEndpointType.WORKOUT, path, cloudServerType)
    }

    /**
     * Same path as getUserWorkoutsUrl with no query, sharing the USER_WORKOUTS endpoint type.
     */
    fun getWorkoutsUrl(userClId: Long, cloudServerType: KCloudServerType): KCloudUrl {
        val path = "/api/v1/users/$userClId/workouts"
        return getUrl(KCloudEndpointType.USER_WORKOUTS, path, cloudServerType)
    }

    /**
     * Plain string concatenation: no separator is added or removed, so each path here starts with
     * '/', and a trailing slash or query string in path stays in the address as written.
     */
    private fun getUrl(cloudEndpointType: KCloudEndpointType, path: String, cloudServerType: KCloudServerType): KCloudUrl {
        return KCloudUrl(cloudEndpointType, cloudServerType.baseUrl + path)
    }

}
