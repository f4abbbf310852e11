/*
 * Builds what the MFE screens need: query strings for their URLs, HTTP header maps, and props
 * objects for the settings and lobby screens. These all draw on the same inputs: the current cloud
 * profile's token and server type, the app cloud id from config, the product type from the device
 * id manager, and the OS, version and locale strings. Per-screen URL overrides are kept in a
 * "WFMFEUtils" preferences file keyed by MFEType. A Compose modifier at the end pads content above
 * the soft keyboard.
 */
package com.ralrevio.fitness.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import com.ralrevio.common.android.Prefs
import com.ralrevio.cruxjni.crux.data_types.CruxWahooAppType
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.mfe.lobby.model.LobbyEnvironment
import com.ralrevio.mfe.lobby.model.LobbyProps
import com.ralrevio.mfe.settings.model.SettingsEnvironment
import com.ralrevio.mfe.settings.model.SettingsProps
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.database.StdCfgManager
import com.ralrevio.support.database.StdCfgType
import com.ralrevio.support.database.StdDeviceIdManager
import java.util.HashMap
import java.util.Locale
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme

object WFMFEUtils {

    /**
     * One query key/value pair. The objects are fixed pairs, and BottomPadding(48) yields
     * "bottomPadding=48px".
     */
    open class WFMFEQueryParam(
        val paramKey: String,
        val paramValue: String
    ) {
        object Drawer : WFMFEQueryParam("drawer", "true")
        object UserNew : WFMFEQueryParam("user", "new")
        object ShowResult : WFMFEQueryParam("showResult", "true")
        class BottomPadding(padding: Int) :
            WFMFEQueryParam("bottomPadding", "${padding}px")
    }

    /**
     * Only the language code is used, and every "zh" locale becomes "zh-Hans" whatever its region.
     * Other codes such as "en" pass through unchanged.
     */
    fun getLocaleLanguageCode(): String {
        var locale = Locale.getDefault().language

        if (locale == "zh") {
            locale += "-Hans"
        }

        return locale
    }

    /**
     * The Boolean comes before the vararg, so callers must pass it or name the params argument
     * when adding query params.
     */
    fun appendQueryParams(
        url: String,
        appendExpectedParams: Boolean = true,
        vararg params: WFMFEQueryParam
    ): String {
        val builder = Uri.parse(url).buildUpon()

        // The expected params are appended in the order os, version, fitnessAppId, locale, then
        // userAppId when present. buildUpon keeps any query already in the url, and
        // appendQueryParameter adds repeated keys rather than replacing them.
        if (appendExpectedParams) {
            builder
                .appendQueryParameter("os", getOsQueryParam())
                .appendQueryParameter("version", getAppVersionQueryParam())
                .appendQueryParameter(
                    "fitnessAppId",
                    StdDeviceIdManager.get().cruxWahooProductTypeApp.toString()
                )
                .appendQueryParameter("locale", getLocaleLanguageCode())

            // The id is read from StdCfgApp and sent only when positive, so 0 or a negative value
            // omits userAppId.
            val appCloudId = StdCfgApp.getValue(null, StdCfgType.APP_CLOUD_ID) as Int

            if (appCloudId > 0) {
                builder.appendQueryParameter("userAppId", "$appCloudId")
            }
        }

        // Caller params come after the expected ones, and a key that repeats one of them appears
        // twice.
        params.forEach { qParam ->
            builder.appendQueryParameter(qParam.paramKey, qParam.paramValue)
        }

        return builder.build().toString()
    }

    /**
     * Fills and returns the given map, a new HashMap by default, overwriting entries with the same
     * names. The token header is set only when a current profile exists. The cloud app id here is
     * read for the master profile and is sent whenever it is nonzero, unlike the positive-only
     * check in appendQueryParams.
     */
    fun generateHeaderValues(headers: MutableMap<String, String> = HashMap()) = headers.apply {
        CloudId.getCurrent()?.let { cloudIdProfile ->
            this["WF-USER-TOKEN"] = cloudIdProfile.accessToken
        }

        val cloudAppId = StdCfgManager.get().getValue(
            null,
            StdCfgManager.MASTER_PROFILE_ID,
            StdCfgType.APP_CLOUD_ID
        ) as Int

        if (cloudAppId != 0) {
            this["WF-CLOUD-APP-ID"] = cloudAppId.toString()
        }

        this["WF-FITNESS-APP-ID"] =
            CruxWahooAppType.toString(StdDeviceIdManager.get().cruxWahooProductTypeApp)
        this["User-Agent"] = StdDeviceIdManager.get().userAgent
    }

    enum class MFEType {
        LOBBY,
        HISTORY,
        KICKR_BIKE_FIT,
        SETUP_GUIDES,
        SETUP_NOW;

        /**
         * These keys name the stored overrides, so changing one leaves any value saved under the
         * old key unread.
         */
        internal fun prefsKey() = when (this) {
            LOBBY -> "lobby_mfe_url"
            HISTORY -> "history_mfe_url"
            KICKR_BIKE_FIT -> "kickr_bike_fit_mfe_url"
            SETUP_GUIDES -> "setup_guides_mfe_url"
            SETUP_NOW -> "setup_now_mfe_url"
        }
    }

    /**
     * A null url removes the key instead of storing a value.
     */
    fun overrideMFEUrl(
        context: Context,
        type: MFEType,
        url: String?
    ) {
        val prefs = Prefs(context, "WFMFEUtils")

        if (url != null) {
            prefs.putString(type.prefsKey(), url)
        } else {
            prefs.remove(type.prefsKey())
        }
    }

    fun getMFEUrlOverride(
        context: Context,
        type: MFEType
    ) = Prefs(context, "WFMFEUtils").getString(type.prefsKey())

    /**
     * The environment is production only when the current profile's server type is PRODUCTION; no
     * profile or any other type gives staging. With no profile the token is "". safeArea is
     * Float.toString output, such as 24.5f giving "24.5", with no "px" unlike BottomPadding.
     */
    fun getSettingsProps(
        route: String? = null,
        safeArea: Float? = null
    ) =
        SettingsProps(
            environment = when (CloudId.getCurrent()?.cloudServerType) {
                KCloudServerType.PRODUCTION -> SettingsEnvironment.production
                else -> SettingsEnvironment.staging
            },
            wahooToken = CloudId.getCurrent()?.accessToken ?: "",
            fitnessAppId = StdDeviceIdManager.get().cruxWahooProductTypeApp,
            userAppId = StdCfgManager.get().getValue(null, StdCfgManager.MASTER_PROFILE_ID, StdCfgType.APP_CLOUD_ID) as Int,
            os = getOsQueryParam(),
            version = getAppVersionQueryParam(),
            locale = getLocaleLanguageCode(),
            globalBottomPadding = safeArea?.toString(),
            route = route
        )

    /**
     * Built from the same inputs and rules as getSettingsProps, but with the lobby types, so both
     * need the same changes.
     */
    fun getLobbyProps(
        route: String? = null,
        safeArea: Float? = null
    ) = LobbyProps(
        environment = when (CloudId.getCurrent()?.cloudServerType) {
            KCloudServerType.PRODUCTION -> LobbyEnvironment.production
            else -> LobbyEnvironment.staging
        },
        wahooToken = CloudId.getCurrent()?.accessToken ?: "",
        fitnessAppId = StdDeviceIdManager.get().cruxWahooProductTypeApp,
        userAppId = StdCfgManager.get().getValue(null, StdCfgManager.MASTER_PROFILE_ID, StdCfgType.APP_CLOUD_ID) as Int,
        os = getOsQueryParam(),
        version = getAppVersionQueryParam(),
        locale = getLocaleLanguageCode(),
        globalBottomPadding = safeArea?.toString(),
        route = route
    )

    /**
     * For example, "Android 34".
     */
    private fun getOsQueryParam() = "Android ${Build.VERSION.SDK_INT}"

    private fun getAppVersionQueryParam() = "6.53.0 (20017627)"
}

/**
 * Bottom padding is the keyboard height, converted from pixels with the current density, minus
 * additionalPadding, minus the navigation bar height when the flag is set, and never below zero.
 * For example, a 300dp keyboard with 16dp extra and a 48dp bar gives 236dp. With the keyboard
 * hidden the result is negative, so it becomes 0dp.
 */
fun Modifier.imePaddingMFE(
    includeSystemNavigationBars: Boolean = true,
    additionalPadding: Dp = 0.dp
) = composed {
    with(LocalDensity.current) {
        val paddingHeight = (
            WahooTheme.deviceSettings.imeHeight.toDp() - additionalPadding
            ).let {
            if (includeSystemNavigationBars) {
                it.minus(WahooTheme.deviceSettings.navigationBarsHeightActualDp)
            } else {
                it
            }
        }
        padding(bottom = if (paddingHeight < 0.dp) 0.dp else paddingHeight)
    }
}
