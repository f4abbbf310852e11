/*
 * Assembles PlayrProps, the data Playr is launched with, from the signed-in user's CloudId, stored
 * user and profile settings, an optional synced plan, and facts about the device and the app.
 * configurePlayrProps drives the work: it syncs and reads the plan, picks a profile id, builds the
 * profile through configurePlayrWorkoutProfile and the device part through getHarnessInfo, which
 * asks getPlayrLocationServiceStatus for the location state. configurePlayrConnectedApps and
 * getPlayrLocationServiceStatus can also be called on their own. The object holds no state between
 * calls; each call reads the current settings.
 */
package com.ralrevio.fitness.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.location.LocationManagerCompat
import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.log.Log
import com.ralrevio.kotlin_common.cloud.manager.KCloudPlanSyncManager
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedApp
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedAppUser
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.playr.model.PlayrHarnessInfo
import com.ralrevio.playr.model.PlayrLocationServiceStatus
import com.ralrevio.playr.model.PlayrProps
import com.ralrevio.playr.model.user.PlayrAthleteProfile
import com.ralrevio.playr.model.user.PlayrConnectedApp
import com.ralrevio.playr.model.user.PlayrDisplayPreferences
import com.ralrevio.playr.model.user.PlayrUser
import com.ralrevio.playr.model.user.UnitPreference
import com.ralrevio.playr.model.workout.PlayrAutoLapConfig
import com.ralrevio.playr.model.workout.PlayrWorkoutConfig
import com.ralrevio.playr.model.workout.PlayrWorkoutProfile
import com.ralrevio.playr.model.workout.PlayrWorkoutTypeInfo
import com.ralrevio.playr.model.workout.structuredWorkout.Plan
import com.ralrevio.playr.model.workout.structuredWorkout.PlanType
import com.ralrevio.playr.model.workout.structuredWorkout.PlanVideo
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.database.StdCfgProfile
import com.ralrevio.support.database.StdCfgUser
import com.ralrevio.support.database.StdDeviceIdManager

/** Builds what Playr is started and updated with, from the signed-in user and this device. */
object WFPlayrPropsUtils {

    private const val TAG = "WFPlayrPropsUtils"

    /** The props, and whether the plan asked for could be loaded into them. */
    sealed class PlayrPropsResult(val playrProps: PlayrProps) {
        /**
         * Also the result when no planId was given at all.
         */
        class Success(playrProps: PlayrProps) : PlayrPropsResult(playrProps)

        /** The plan could not be had; Playr still starts, without it. */
        class PlanError(playrProps: PlayrProps) : PlayrPropsResult(playrProps)
    }

    /**
     * Returns null only when no workout profile exists for the chosen id; otherwise the result's
     * kind tells whether a requested plan loaded. It suspends for the plan sync and for the
     * profile callback.
     */
    suspend fun configurePlayrProps(
        context: Context,
        clid2: CloudId,
        planId: Int?,
        workoutId: Int?,
        routeId: Int?,
        routeToken: String?,
        isRouteReversed: Boolean,
        shouldOpenSaveModalOnLaunch: Boolean,
        onConfigureWorkoutProfileForStructuredWorkout: suspend (Int) -> Int?,
    ): PlayrPropsResult? {
        // With a null planId nothing is synced, and cloudPlan, planStructure and plan all stay
        // null.
        val cloudPlan = planId?.let { KCloudPlanSyncManager.get().syncPlan(it.toLong()) }
        // The structure is the text read from the plan's local file; it is null when there is no
        // such file or the read returns null.
        val planStructure = cloudPlan?.localFileJson?.read()
        // A plan needs both the synced record and its structure; if either is missing, plan is
        // null.
        val plan = if (cloudPlan != null && planStructure != null) toPlan(cloudPlan, planStructure) else null

        // A plan picks the workout profile that suits its workout type group.
        val profileId = (if (cloudPlan != null && plan != null) {
            // The callback gets the plan's workout type group code and may return null; then the
            // selected profile id is used, just as when there is no plan.
            onConfigureWorkoutProfileForStructuredWorkout(cloudPlan.workoutTypeGroup.code)
        } else null) ?: StdCfgProfile.getSelectedProfileId(null)
        // No profile until the cloud has synced one: then there are no props.
        val workoutProfile = configurePlayrWorkoutProfile(clid2, profileId) ?: return null

        // Each metric flag becomes a METRIC or IMPERIAL id through unit().
        val props = PlayrProps(
            playrUser = PlayrUser(
                userId = clid2.userClIdInt,
                userToken = clid2.accessToken,
                cloudServerType = clid2.cloudServerType.code,
                userProfileType = StdCfgApp.getAppProfile(null),
                userAthleteProfile = PlayrAthleteProfile(
                    PlayrDisplayPreferences(
                        distancePreference = unit(StdCfgUser.isMetric_SpeedDistance()),
                        elevationPreference = unit(StdCfgUser.isMetric_Elevation()),
                        weightPreference = unit(StdCfgUser.isMetric_Weight()),
                        temperaturePreference = unit(StdCfgUser.isMetric_Temperature()),
                    )
                ),
                weightKg = StdCfgUser.getWeightKg(),
            ),
            cloudDomain = clid2.cloudServerType.baseUrl,
            locale = WFMFEUtils.getLocaleLanguageCode(),
            // No loggr server is configured for this app: Playr gets no address and sends no logs.
            loggrServerURL = "",
            loggrServerKey = "",
            harnessInfo = getHarnessInfo(context),
            workoutConfig = PlayrWorkoutConfig(
                selectedWorkoutProfile = workoutProfile,
                initialPlanId = planId,
                initialWorkoutId = workoutId,
                shouldOpenSaveModalOnLaunch = shouldOpenSaveModalOnLaunch,
                plan = plan,
                routeId = routeId,
                routeToken = routeToken,
                isRouteReversed = isRouteReversed,
            ),
            isDebug = AppEnv.isDebug(context),
        )

        // A requested plan that failed to load still yields complete props with plan null, flagged
        // as PlanError. For example, planId 12 whose structure file is missing gives PlanError
        // rather than null.
        if (planId != null && plan == null) {
            Log.e(TAG, "configurePlayrProps plan not loaded", planId)
            return PlayrPropsResult.PlanError(props)
        }
        return PlayrPropsResult.Success(props)
    }

    /** The user's authorised apps, with their icons and whether summaries go to them by themselves. */
    suspend fun configurePlayrConnectedApps(context: Context): List<PlayrConnectedApp> {
        // The current user's authorisations, fetched once and then searched for each app below.
        val authApps = KCloudConnectedAppUser.Local.queryAll(CloudId.getCurrentUserClId())
        // An app is kept only if an authorisation's connected-app id equals its clId; if several
        // authorisations match, the first is used. The output follows the order of the app query.
        return KCloudConnectedApp.Local.queryAll().mapNotNull { app ->
            val authApp = authApps.firstOrNull { it.getConnAppClId() == app.clId } ?: return@mapNotNull null
            // An empty icon string is sent as null.
            PlayrConnectedApp(
                displayName = app.name,
                fitnessAppId = app.fitAppClId.toInt(),
                iconData = app.iconImageDataString.ifEmpty { null },
                autoShareSummaries = authApp.isAutoShareSummaries(),
            )
        }
    }

    /**
     * Order matters: location turned off gives DISABLED whatever permissions are held, and fine is
     * checked before coarse. Location on with only coarse granted gives ENABLED_WITHOUT_PRECISION;
     * with neither granted it gives DISABLED.
     */
    fun getPlayrLocationServiceStatus(context: Context): PlayrLocationServiceStatus {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return when {
            !LocationManagerCompat.isLocationEnabled(locationManager) -> PlayrLocationServiceStatus.DISABLED
            isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) -> PlayrLocationServiceStatus.ENABLED_WITH_PRECISION
            isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION) -> PlayrLocationServiceStatus.ENABLED_WITHOUT_PRECISION
            else -> PlayrLocationServiceStatus.DISABLED
        }
    }

    /** Null while no profile of this id is known (none is until the cloud has synced one). */
    @Suppress("UNUSED_PARAMETER")
    fun configurePlayrWorkoutProfile(clid2: CloudId, profileId: Int): PlayrWorkoutProfile? {
        val profile = StdCfgProfile.getProfile(profileId) ?: return null
        // The countdown and the GPS flag come from StdCfgProfile lookups by id rather than from
        // the profile object, and the auto-lap interval is converted to Double.
        return PlayrWorkoutProfile(
            id = profileId,
            displayName = profile.name,
            workoutTypeInfo = PlayrWorkoutTypeInfo(
                workoutType = profile.workoutType.code,
                workoutTypeFamily = profile.workoutTypeGroup.code,
                workoutTypeLocation = profile.workoutLocationType.code,
            ),
            countdownTime = StdCfgProfile.getWorkoutStartCountdownSec(null, profileId),
            autoPauseEnabled = profile.autoPause,
            autoLapConfig = PlayrAutoLapConfig(
                autoLapMode = profile.autoLapMode.code,
                autoLapUnit = profile.autoLapUnit.code,
                autoLapUnitType = profile.autoLapUnitType.code,
                interval = profile.autoLapInterval.toDouble(),
            ),
            isGpsEnabled = StdCfgProfile.isGpsEnabled(null, profileId),
            isCustom = profile.isCustom,
        )
    }

    /**
     * Maps the synced plan record to Playr's Plan. The video is included only when the plan has
     * one, and its duration is sent as a string.
     */
    private fun toPlan(cloudPlan: KCloudPlan, planStructure: String) = Plan(
        planType = PlanType(
            id = cloudPlan.clId.toInt(),
            user_id = cloudPlan.userClId.toInt(),
            name = cloudPlan.name,
            description = cloudPlan.description,
            video = cloudPlan.video?.let {
                PlanVideo(it.clId.toInt(), it.title, it.duration.toString(), it.updatedAt, it.createdAt)
            },
            workout_type_family_id = cloudPlan.workoutTypeGroup.code,
            workout_type_location_id = cloudPlan.locationType.code,
            premium = cloudPlan.isPremium,
        ),
        planStructure = planStructure,
    )

    /**
     * The app version falls back to an empty string, the build is the long version code as text,
     * and isVirtual is true when the build fingerprint starts with generic or the hardware is
     * ranchu.
     */
    private fun getHarnessInfo(context: Context): PlayrHarnessInfo {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val deviceIdManager = StdDeviceIdManager.get()
        return PlayrHarnessInfo(
            model = Build.MODEL,
            manufacturer = Build.MANUFACTURER,
            operatingSystem = "android",
            osVersion = Build.VERSION.RELEASE,
            uuid = deviceIdManager.appToken,
            platform = "android",
            appVersion = packageInfo.versionName ?: "",
            appBuild = PackageInfoCompat.getLongVersionCode(packageInfo).toString(),
            appId = context.packageName,
            appName = deviceIdManager.appName,
            isVirtual = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE == "ranchu",
            locationServiceStatus = getPlayrLocationServiceStatus(context).id,
        )
    }

    /**
     * true gives METRIC's id, false gives IMPERIAL's.
     */
    private fun unit(metric: Boolean) = (if (metric) UnitPreference.METRIC else UnitPreference.IMPERIAL).id

    /**
     * True only when the permission is currently granted to this app.
     */
    private fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
