/*
 * Defines every navigation destination in a closed set, each with a route template whose
 * brace-wrapped names mark path arguments. route(args) fills those placeholders from a typed
 * argument object to build a concrete path. navArguments() declares the same names with their
 * types so the navigation library can read them back out of the path. The two when blocks must
 * stay in step: each placeholder that route fills needs an entry of the same name and a compatible
 * type in navArguments. Destinations without placeholders fall to the else branch in both.
 */
package com.ralrevio.fitness.ui.navigation

import androidx.navigation.NamedNavArgument
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.ralrevio.common.log.Log

/**
 * route is the raw template, for example "deviceInfo/{sensorId}". Concrete paths are built from it
 * by route(args), which leaves this value unchanged.
 */
sealed class WFNavHostDestination(val route: String) {
    data object Home : WFNavHostDestination("home")

    data object AccountOnboarding : WFNavHostDestination("accountOnboarding")

    data object DeviceDetails : WFNavHostDestination("deviceDetails/{sensorId}")

    data object DeviceInfo : WFNavHostDestination("deviceInfo/{sensorId}")

    data object ClimbInfo : WFNavHostDestination("climbInfo/{sensorId}")

    data object WheelCircumference : WFNavHostDestination("wheelCircumference/{sensorId}")

    data object NetworkInfo : WFNavHostDestination("networkInfo/{sensorId}")

    data object KickrGuides : WFNavHostDestination("kickrGuides/{sensorId}")

    data object KickrRollrGuides : WFNavHostDestination("kickrRollrGuides/{sensorId}")

    data object KickrRollrSelectPm : WFNavHostDestination("kickrRollrSelectPm/{sensorId}")

    /**
     * All three segments must be filled together. A missing one would leave its literal {name}
     * text in the path.
     */
    data object KickrBikeFit : WFNavHostDestination("kickrBikeFit/{sensorId}/{configId}/{showFitResults}")

    data object KickrBikeProfile : WFNavHostDestination("kickrBikeProfile/{sensorId}/{configId}/{isCreatingNew}")

    data object SelectFirmware : WFNavHostDestination("selectFirmware/{sensorId}")

    /**
     * remoteSensorIds travels as a single comma-joined path segment, not as one segment per id.
     */
    data object SelectRemoteSensorFirmware :
        WFNavHostDestination("selectRemoteSensorFirmware/{sensorId}/{remoteSensorIds}/{updateProxy}")

    data object WifiSelect : WFNavHostDestination("wifiSelect/{sensorId}")

    data object TickrXActivities : WFNavHostDestination("tickrxActivities/{sensorId}")

    /**
     * Shares the "settings" prefix with Settings. This one carries an extra segment that names the
     * sub-screen.
     */
    data object SettingsRoute : WFNavHostDestination("settings/{settingsRoute}")

    data object Settings : WFNavHostDestination("settings")

    data object Login : WFNavHostDestination("login")

    data object UpdatePassword : WFNavHostDestination("updatePassword/{email}")

    data object ForgotPassword : WFNavHostDestination("forgotPassword/{email}")

    data object SignUp : WFNavHostDestination("signUp")

    data object ElemntDetails : WFNavHostDestination("elemntDetails/{appToken}")

    data object QuickStartWebContent : WFNavHostDestination("quickStartWebContent")

    data object QuickStartPaceDisplay : WFNavHostDestination("quickStartPaceDisplay")

    data object QuickStartFwu : WFNavHostDestination("quickStartFwu")

    data object KickrBikeShiftingExplained : WFNavHostDestination("kickrBikeShiftingExplained")

    /**
     * Picks the branch by destination, checks that args is the matching subtype, then replaces
     * each placeholder with its value. On a mismatch it logs an error and returns the template
     * with its braces intact instead of throwing. For example, DeviceDetails with
     * SensorIdArg(sensorId = 7) gives "deviceDetails/7".
     */
    fun route(args: WFNavHostDestinationArgs): String {
        return when (this) {
            is DeviceDetails,
            is DeviceInfo,
            is ClimbInfo,
            is WifiSelect,
            is NetworkInfo,
            is WheelCircumference,
            is TickrXActivities,
            is SelectFirmware,
            is KickrGuides,
            is KickrRollrGuides,
            is KickrRollrSelectPm -> {
                if (args is WFNavHostDestinationArgs.SensorIdArg) {
                    // The text written here must parse as an Int, because navArguments declares
                    // sensorId with IntType.
                    route.replace("{sensorId}", "${args.sensorId}")
                } else {
                    Log.e(TAG, "route >> Invalid args for route: $args")
                    route
                }
            }

            is KickrBikeFit -> {
                if (args is WFNavHostDestinationArgs.KickrBikeFit) {
                    // Example: sensorId 3, configId "abc" and showFitResults true give
                    // "kickrBikeFit/3/abc/true". The boolean is written as "true" or "false" to
                    // match BoolType.
                    route.replace("{sensorId}", "${args.sensorId}")
                        .replace("{configId}", args.configId)
                        .replace("{showFitResults}", "${args.showFitResults}")
                } else {
                    Log.e(TAG, "route >> Invalid args for route: $args")
                    route
                }
            }

            is KickrBikeProfile -> {
                if (args is WFNavHostDestinationArgs.KickrBikeProfile) {
                    route.replace("{sensorId}", "${args.sensorId}")
                        .replace("{configId}", args.configId)
                        .replace("{isCreatingNew}", "${args.isCreatingNew}")
                } else {
                    Log.e(TAG, "route >> Invalid args for route: $args")
                    route
                }
            }

            is SelectRemoteSensorFirmware -> {
                if (args is WFNavHostDestinationArgs.SelectFirmware) {
                    // Example: sensorId 5, remoteSensorIds [4, 9] and updateProxy false give
                    // "selectRemoteSensorFirmware/5/4,9/false". An empty id list yields an empty
                    // middle segment.
                    route.replace("{sensorId}", "${args.sensorId}")
                        .replace("{remoteSensorIds}", "${args.remoteSensorIds.joinToString(",")}")
                        .replace("{updateProxy}", "${args.updateProxy}")
                } else {
                    Log.e(TAG, "route >> Invalid args for route: $args")
                    route
                }
            }

            is ElemntDetails -> {
                if (args is WFNavHostDestinationArgs.AppTokenArg) {
                    // The token string is placed into the path as given, with no encoding applied
                    // here.
                    route.replace("{appToken}", args.appToken)
                } else {
                    Log.e(TAG, "route >> Invalid args for route: $args")
                    route
                }
            }

            is UpdatePassword,
            is ForgotPassword -> {
                // UpdatePassword and ForgotPassword share one argument shape, so one branch covers
                // both.
                if (args is WFNavHostDestinationArgs.EmailArg) {
                    route.replace("{email}", args.email)
                } else {
                    Log.e(TAG, "route >> Invalid args for route: $args")
                    route
                }
            }

            is SettingsRoute -> {
                if (args is WFNavHostDestinationArgs.SettingsRoute) {
                    route.replace("{settingsRoute}", args.settingsRoute)
                } else {
                    Log.e(TAG, "route >> Invalid args for route: $args")
                    route
                }
            }

            else -> route
        }
    }

    /**
     * Returns the typed argument declarations for this destination. Each name must equal a
     * placeholder in its template so the value can be extracted by name.
     */
    fun navArguments(): List<NamedNavArgument> {
        return when (this) {
            is DeviceDetails,
            is DeviceInfo,
            is ClimbInfo,
            is WifiSelect,
            is NetworkInfo,
            is WheelCircumference,
            is TickrXActivities,
            is SelectFirmware,
            is KickrGuides,
            is KickrRollrGuides,
            is KickrRollrSelectPm -> listOf(navArgument("sensorId") { type = NavType.IntType })

            is KickrBikeFit -> listOf(
                navArgument("sensorId") { type = NavType.IntType },
                navArgument("configId") { type = NavType.StringType },
                navArgument("showFitResults") { type = NavType.BoolType },
            )

            is SelectRemoteSensorFirmware -> listOf(
                navArgument("sensorId") { type = NavType.IntType },
                navArgument("remoteSensorIds") { type = NavType.StringType },
                navArgument("updateProxy") { type = NavType.BoolType },
            )

            is KickrBikeProfile -> listOf(
                navArgument("sensorId") { type = NavType.IntType },
                navArgument("configId") { type = NavType.StringType },
                navArgument("isCreatingNew") { type = NavType.BoolType },
            )

            is ElemntDetails -> listOf(
                navArgument("appToken") { type = NavType.StringType },
            )

            is UpdatePassword,
            is ForgotPassword -> listOf(
                navArgument("email") { type = NavType.StringType },
            )

            is SettingsRoute -> listOf(
                navArgument("settingsRoute") { type = NavType.StringType },
            )

            else -> listOf()
        }
    }

    companion object {
        /**
         * Tag passed to Log.e when route receives arguments of the wrong type.
         */
        private const val TAG = "WFNavHostDestination"
    }
}
