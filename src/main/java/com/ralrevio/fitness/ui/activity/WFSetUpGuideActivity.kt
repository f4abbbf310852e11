/*
 * Shows a full-screen Compose setup guide for one product type and hardware version, reports an
 * analytics event, and can hand a result back to the caller. Callers start it either directly with
 * launch or through LaunchContract, and both write the launch values as intent extras.
 * LaunchParams.fromIntent reads those extras back in onCreate and again in finish. Navigating up
 * in the guide calls finish, which returns RESULT_CODE_QUICK_START plus the product data only when
 * a quick start was requested, and LaunchContract turns that reply into a Result.
 */
package com.ralrevio.fitness.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.compose.rememberNavController
import com.ralrevio.compose.extensions.startActivity
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.fitness.R
import com.ralrevio.fitness.analytics.StdAnalyticsEvent_SetupGuides
import com.ralrevio.fitness.ui.activity.base.WFBaseActivity
import com.ralrevio.fitness.ui.device_details.WFSetUpGuideView
import com.ralrevio.fitness.ui.navigation.WFNavHost
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.composable
import com.ralrevio.fitness.utils.WFSetUpGuideUtils
import com.ralrevio.support.analytics.StdAnalyticsManager

class WFSetUpGuideActivity : WFBaseActivity() {
    companion object {
        const val RESULT_CODE_QUICK_START = 1001
        private const val TAG: String = "WFSetupGuideActivity"
        private const val INTENT_KEY_WAHOO_PRODUCT_TYPE = "wahooProductType"
        private const val INTENT_KEY_HARDWARE_VERSION = "hardwareVersion"
        private const val INTENT_KEY_POST_LAUNCH_QUICK_START = "postLaunchQuickStart"
        /**
         * Never sets the quick-start extra, so finish sets no result on this path; isFromAuth only
         * chooses a right-to-left slide instead of the bottom-to-top animation pair.
         */
        fun launch(activity: Activity, wahooProductType: Int, hardwareVersion: Int? = null, isFromAuth: Boolean = false) {
            val intent = Intent(activity, WFSetUpGuideActivity::class.java)
            intent.putExtra(INTENT_KEY_WAHOO_PRODUCT_TYPE, wahooProductType)
            intent.putExtra(INTENT_KEY_HARDWARE_VERSION, hardwareVersion)

            if (isFromAuth) {
                activity.startActivity(
                    intent,
                    R.anim.slide_right_to_left_in,
                    R.anim.slide_left_to_right_out)
            } else {
                activity.startActivity(
                    intent,
                    R.anim.slide_bottom_to_top_in,
                    R.anim.slide_bottom_to_top_out)
            }
        }

        class LaunchContract : ActivityResultContract<LaunchParams, Result>() {
            override fun parseResult(resultCode: Int, intent: Intent?): Result {
                // A reply with no data intent is read from an empty Intent, giving productType -1
                // and hardwareVersion null.
                return Result.fromIntent(resultCode, intent ?: Intent())
            }

            override fun createIntent(context: Context, input: LaunchParams) = Intent(context, WFSetUpGuideActivity::class.java).apply {
                input.buildIntent(this)
            }

            /**
             * Returning null means the contract never answers without starting the activity.
             */
            override fun getSynchronousResult(context: Context, input: LaunchParams): SynchronousResult<Result>? {
                return null
            }
        }

        data class LaunchParams(val productType: Int, val hardwareVersion: Int?, val postLaunchQuickStart: Boolean = false) {
            internal fun buildIntent(intent: Intent) {
                intent.putExtra(INTENT_KEY_WAHOO_PRODUCT_TYPE, productType)
                intent.putExtra(INTENT_KEY_HARDWARE_VERSION, hardwareVersion)
                intent.putExtra(INTENT_KEY_POST_LAUNCH_QUICK_START, postLaunchQuickStart)
            }

            companion object {
                internal fun fromIntent(intent: Intent) = with(intent) {
                    // A missing product type falls back to 0 here, whereas Result.fromIntent uses
                    // -1 for the same case.
                    val productType = getIntExtra(INTENT_KEY_WAHOO_PRODUCT_TYPE, 0)
                    // -1 marks a missing hardware version
                    val hardwareVersion = getIntExtra(INTENT_KEY_HARDWARE_VERSION, -1)
                    val postLaunchQuickStart = getBooleanExtra(INTENT_KEY_POST_LAUNCH_QUICK_START, false)
                    // For example, hardware version 3 stays 3, while an absent extra reads as -1
                    // and becomes null, so a real version of -1 would also come back as null.
                    LaunchParams(productType, if (hardwareVersion == -1) null else hardwareVersion, postLaunchQuickStart)
                }
            }
        }

        data class Result(val code: Int, val productType: Int, val hardwareVersion: Int?) {
            companion object {
                /**
                 * The reply uses the keys "productType" and "hardwareVersion", not the launch
                 * keys. Leaving out a null hardware version makes fromIntent read -1 and restore
                 * null.
                 */
                internal fun createIntent(productType: Int, hardwareVersion: Int?): Intent {
                    return Intent().apply {
                        putExtra("productType", productType)
                        if (hardwareVersion != null) {
                            putExtra("hardwareVersion", hardwareVersion)
                        }
                    }
                }

                fun fromIntent(code: Int, intent: Intent) = with(intent) {
                    val productType = getIntExtra("productType", -1)
                    val hardwareVersion = getIntExtra("hardwareVersion", -1)
                    Result(code, productType, if (hardwareVersion == -1) null else hardwareVersion)
                }
            }
        }
    }

    override fun TAG(): String {
        return Companion.TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = getIntent()
        // The parsed params are captured by the composition below, so the guide shows the values
        // from the launch intent for the life of this instance.
        val params = LaunchParams.fromIntent(intent)

        setContent {
            CompositionLocalProvider(value = LocalActivity provides this@WFSetUpGuideActivity) {
                ContentView(params)
            }
        }

        // Runs on every onCreate, including recreation with a saved state, so one visit can log
        // the event more than once.
        StdAnalyticsManager.trackEvent(StdAnalyticsEvent_SetupGuides(
            WFSetUpGuideUtils.isOOBESetup(params.productType, params.hardwareVersion)
        ))
    }

    /**
     * Reads the launch intent again instead of keeping state. setResult has to run before
     * super.finish for the caller to receive it, and without the quick-start flag the caller gets
     * whatever result was set before, if any.
     */
    override fun finish() {
        val intent = getIntent()
        val params = LaunchParams.fromIntent(intent)
        if (params.postLaunchQuickStart) {
            setResult(RESULT_CODE_QUICK_START, Result.createIntent(params.productType, params.hardwareVersion))
        }
        super.finish()
    }

    @Composable
    fun ContentView(params: LaunchParams) {
        val navController = rememberNavController()
        WFComposeTheme {
            // Holds a single Home destination, so the guide's own up action is the only way out
            // through navigation, and it ends the activity.
            WFNavHost(
                navController = navController,
                startDestination = WFNavHostDestination.Home,
            ) {
                composable(WFNavHostDestination.Home) {
                    WFSetUpGuideView(
                        isModal = true,
                        isActive = true,
                        isTabBarVisible = false,
                        productType = params.productType,
                        hardwareVersion = params.hardwareVersion,
                        onNavigateUp = { finish() },
                    )
                }
            }
        }
    }

    override fun getNavigationDirection(): Int {
        return 0
    }
}
