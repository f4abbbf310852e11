/*
 * Decides whether a sensor gets a setup guide and which link it opens. A sensor's product type is
 * mapped to a numeric product id, and that id picks either a fixed support link or a link from the
 * SETUP_GUIDE_LINKS remote feature config, keyed by id and hardware version. isSetupGuideSupported
 * adds a network check on top of the link lookup, and isOOBESetup uses the same id groups to tell
 * which ids are served from the config.
 */
package com.ralrevio.fitness.utils

import android.content.Context
import com.ralrevio.common.net.NetworkChecker
import com.ralrevio.connector.capabilities.DeviceInfo
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils
import com.ralrevio.support.feature.StdFeatureManager
import com.ralrevio.support.feature.StdFeatureType
import com.ralrevio.support.feature.cloud.StdFeatureSetupGuideLinks
import com.ralrevio.support.stdsensors.StdSensor

object WFSetUpGuideUtils {

    const val HEADWIND_SETUP_URL =
        "https://support.ralrevio.com/hc/en-us/articles/360000456999-KICKR-HEADWIND-Product-Information-and-Setup"
    const val POWRLINK_SETUP_URL =
        "https://support.ralrevio.com/hc/en-us/articles/4424497671570-POWRLINK-ZERO-Information-and-Setup"
    const val TICKR_SETUP_URL =
        "https://support.ralrevio.com/hc/en-us/sections/4406731312530-TICKR"
    const val TICKR_X_SETUP_URL =
        "https://support.ralrevio.com/hc/en-us/sections/11685426168850-TICKR-X"
    const val TICKR_FIT_SETUP_URL =
        "https://support.ralrevio.com/hc/en-us/sections/115000844230-TICKR-FIT"
    const val BLUE_SC_SETUP_URL = "https://support.ralrevio.com/hc/en-us/sections/200770414-Blue-SC"
    const val RPM_SPEED_CAD_SETUP_URL = "https://support.ralrevio.com/hc/en-us/sections/204116218-RPM-Speed-Cadence"
    const val KICKR_SNAP_SETUP_URL =
        "https://support.ralrevio.com/hc/en-us/sections/4406737982482-KICKR-SNAP"
    const val OLD_KICKR_BIKE_SETUP_URL =
        "https://support.ralrevio.com/hc/en-us/sections/4406731166226-KICKR-BIKE"
    const val OLD_KICKR_SETUP_URL =
        "https://support.ralrevio.com/hc/en-us/sections/4406737967250-KICKR"
    const val TRACKR_HR_SETUP_URL = "https://support.ralrevio.com/hc/en-us/articles/19230227508754"

    fun isSetupGuideSupported(context: Context, sensor: StdSensor): Boolean {
        val productType = sensor.productType
        // Only types flagged isWahoo qualify; isElemnt and WAHOO_TREADMILL qualify even offline
        // and without a link, while every other type needs a network connection and a non-null
        // link.
        return if (productType.isWahoo) {
            if (productType.isElemnt) {
                true
            } else if (productType == ProductType.WAHOO_TREADMILL) {
                true
            } else if (NetworkChecker.isNetworkAvailable(context)) {
                getSetupUrl(sensor) != null
            } else {
                false
            }
        } else {
            false
        }
    }

    fun getSetupUrl(sensor: StdSensor) = getSetupUrl(
        sensor.productType,
        sensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION)?.toIntOrNull()
    )

    fun getSetupUrl(productType: ProductType, hardwareVersion: Int?): String? {
        val wahooProductType = CruxWahooProductTypeUtils.fromProductType(productType)
        // Product types with no numeric id have no link.
        return if (wahooProductType != null) {
            getSetupUrl(wahooProductType, hardwareVersion)
        } else {
            null
        }
    }

    // wahooProductType is a Crux Wahoo product type id.
    fun getSetupUrl(wahooProductType: Int, hardwareVersion: Int?): String? {
        // A null config casts to null, so every config lookup below then yields null.
        val configValue = StdFeatureManager.getConfigValue(StdFeatureType.SETUP_GUIDE_LINKS) as StdFeatureSetupGuideLinks.Companion.StdSetupGuideLinks?
        return when (wahooProductType) {
            // Ids 1 and 32 prefer the config link for the hardware version and fall back to a
            // fixed link; the ids with fixed links ignore the hardware version.
            1 -> configValue?.getSetupGuideLink(wahooProductType, hardwareVersion) ?: OLD_KICKR_SETUP_URL
            32 -> configValue?.getSetupGuideLink(wahooProductType, hardwareVersion) ?: OLD_KICKR_BIKE_SETUP_URL
            11 -> BLUE_SC_SETUP_URL
            16 -> KICKR_SNAP_SETUP_URL
            6, 26, 60, 61 -> RPM_SPEED_CAD_SETUP_URL
            7 -> TICKR_SETUP_URL
            8 -> TICKR_X_SETUP_URL
            35 -> TICKR_FIT_SETUP_URL
            39 -> HEADWIND_SETUP_URL
            41 -> POWRLINK_SETUP_URL
            58 -> TRACKR_HR_SETUP_URL
            // These ids rely on the config alone, so they get null when the config or its entry
            // for this id and hardware version is missing.
            40, 44, 46, 55,
            -> configValue?.getSetupGuideLink(wahooProductType, hardwareVersion)
            else -> null
        }
    }

    fun isOOBESetup(wahooProductType: Int, hardwareVersion: Int?): Boolean {
        val configValue = StdFeatureManager.getConfigValue(StdFeatureType.SETUP_GUIDE_LINKS) as StdFeatureSetupGuideLinks.Companion.StdSetupGuideLinks?
        return when (wahooProductType) {
            // Mirrors getSetupUrl: true for the ids served only from config, true for 1 and 32
            // only when the config has a link for that hardware version, and false for ids with
            // fixed links and for unknown ids.
            1, 32 -> configValue?.getSetupGuideLink(wahooProductType, hardwareVersion) != null
            40, 44, 46, 55,
            -> true
            6, 7, 8, 11, 16, 26, 35, 58, 60, 61,
            -> false
            else -> false
        }
    }
}
