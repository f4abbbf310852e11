/*
 * Maps products and sensors to app-specific drawables: list icons, product photos, and whether an
 * icon is generic. Each when gives listed types the app's own drawable; other types fall back to
 * ProductTypeResources.getIcon for icons, or to null for photos. For ELEMNT sensors,
 * getIconOneApp(StdSensor) first derives a finer model code from the sensor's connection params
 * set. It uses the ProductType mapping only when that code is not recognised. The multiSensor flag
 * changes the result only for the two power pedal types.
 */
package com.ralrevio.compose.util

import android.content.Context
import androidx.annotation.DrawableRes
import com.ralrevio.common.log.Log
import com.ralrevio.compose.R
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.connector.conn.connections.params.ProductType.*
import com.ralrevio.crux.product_specific.bolt.CruxBoltTypeUtils
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensor

/**
 * Extend the support ProductTypeResources class to provide information for a specific App
 */
object WFProductTypeResources : ProductTypeResources() {

    private val TAG = "WFProductTypeResources"

    fun getIconOneAppIsGeneric(sensor: StdSensor): Boolean {
        // Same answer as the ProductType overload, keyed on the sensor's productType.
        return getIconOneAppIsGeneric(sensor.productType)
    }

    /**
     * @return if the sensor icon is generic (applicable to an entire classification of sensor, like ELEMNT) or specific to the hardware version
     */
    fun getIconOneAppIsGeneric(productType: ProductType): Boolean {
        // Returns false for exactly the types that getIconOneApp maps to its own drawable, and
        // true for those that get the base class icon, so the two lists must be kept in step when
        // a type is added.
        return when (productType) {

            WAHOO_ELEMNT -> false
            WAHOO_ELEMNT_MINI -> false
            WAHOO_ELEMNT_BOLT -> false
            WAHOO_ELEMNT_ROAM -> false
            WAHOO_ELEMNT_ACE -> false
            WAHOO_ELEMNT_RIVAL -> false

            WAHOO_KICKR -> false
            WAHOO_KICKR_MOVE -> false
            WAHOO_KICKR_SNAP -> false
            WAHOO_KICKR_CORE -> false
            WAHOO_KICKR_ROLLR -> false

            WAHOO_BLUEHR -> false
            WAHOO_TICKR_RUN -> false
            WAHOO_TICKR -> false
            WAHOO_TICKR_X -> false
            WAHOO_TICKR_FIT -> false

            WAHOO_BLUESC -> false

            WAHOO_RPM -> false

            WAHOO_TRACKR_CADENCE -> false

            WAHOO_RPM_SPEED -> false

            WAHOO_TRACKR_SPEED -> false

            WAHOO_KICKR_CLIMB -> false

            WAHOO_HEADWIND -> false

            WAHOO_DIRCON_ETHERNET -> false

            WAHOO_KICKR_BIKE -> false

            WAHOO_KICKR_BIKE_SHIFT -> false

            WAHOO_POWER_PEDALS_LEFT -> false
            WAHOO_POWER_PEDALS_RIGHT -> false
            WAHOO_TREADMILL -> false
            WAHOO_TRACKR_HR -> false
            WAHOO_TRACKR_RADAR -> false

            ProductType.STRYD -> false

            else -> true
        }
    }

    /**
     * Prefer this overload for sensors, since it can tell ELEMNT models apart beyond their
     * ProductType.
     */
    @DrawableRes
    fun getIconOneApp(sensor: StdSensor, multiSensor: Boolean?): Int {
        if (sensor.productType.isElemnt) { // we want to differentiate elemnt type here from the connection parms set
            // Only the first element of the returned pair is used: codes 4 and 6 both give the
            // roam icon, codes 0 and 2 the plain icon, and a code outside 0..8 falls back to the
            // ProductType mapping, which then logs the ELEMNT warning.
            return when (CruxBoltTypeUtils.getCruxBoltTypeFromConnectionParamsSet(sensor.connectionParamsSet).first) {
                0 -> R.drawable.ic_sensor_new_elemnt
                1 -> R.drawable.ic_sensor_new_elemnt_bolt
                2 -> R.drawable.ic_sensor_new_elemnt
                3 -> R.drawable.ic_sensor_new_elemnt_rival
                4, 6 -> R.drawable.ic_sensor_new_elemnt_roam
                5 -> R.drawable.ic_sensor_new_elemnt_bolt_2
                7 -> R.drawable.ic_sensor_new_elemnt_roam_2
                8 -> R.drawable.ic_sensor_new_elemnt_ace
                else -> getIconOneApp(sensor.productType, multiSensor)
            }
        }
        // Non-ELEMNT sensors go straight to the ProductType mapping.
        return getIconOneApp(sensor.productType, multiSensor)
    }

    /**
     * @return the icon for the ProductType for the latest OneApp
     */
    @DrawableRes
    fun getIconOneApp(productType: ProductType, multiSensor: Boolean?): Int {
        // Only a warning: a drawable is still returned for ELEMNT types.
        if (productType.isElemnt) {
            Log.w(
                TAG,
                "getIconOneApp",
                ">> ProductType is Elemnt, should use getIconOneApp(StdSensor, Boolean?)"
            )
        }

        // Types not listed below use ProductTypeResources.getIcon, with a null multiSensor passed
        // as false.
        return when (productType) {

            // ELEMNT and ELEMNT_MINI share the plain icon; these cases are reached when called
            // directly with a ProductType or through the fallback above.
            WAHOO_ELEMNT -> R.drawable.ic_sensor_new_elemnt
            WAHOO_ELEMNT_MINI -> R.drawable.ic_sensor_new_elemnt
            WAHOO_ELEMNT_BOLT -> R.drawable.ic_sensor_new_elemnt_bolt
            WAHOO_ELEMNT_ROAM -> R.drawable.ic_sensor_new_elemnt_roam
            WAHOO_ELEMNT_ACE -> R.drawable.ic_sensor_new_elemnt_ace
            WAHOO_ELEMNT_RIVAL -> R.drawable.ic_sensor_new_elemnt_rival

            WAHOO_KICKR -> R.drawable.ic_sensor_new_kickr
            WAHOO_KICKR_MOVE -> R.drawable.ic_sensor_new_kickr_move
            WAHOO_KICKR_SNAP -> R.drawable.ic_sensor_new_kickr_snap
            WAHOO_KICKR_CORE -> R.drawable.ic_sensor_new_kickr_core
            WAHOO_KICKR_ROLLR -> R.drawable.ic_sensor_new_kickr_rollr

            // BLUEHR, TICKR_RUN and TICKR share one icon, while TICKR_X and TICKR_FIT each have
            // their own.
            WAHOO_BLUEHR -> R.drawable.ic_sensor_new_tickr
            WAHOO_TICKR_RUN -> R.drawable.ic_sensor_new_tickr
            WAHOO_TICKR -> R.drawable.ic_sensor_new_tickr
            WAHOO_TICKR_X -> R.drawable.ic_sensor_new_tickr_x
            WAHOO_TICKR_FIT -> R.drawable.ic_sensor_new_tickr_fit

            WAHOO_BLUESC -> R.drawable.ic_sensor_new_blue_sc

            WAHOO_RPM -> R.drawable.ic_sensor_new_wahoo_cadence

            WAHOO_TRACKR_CADENCE -> R.drawable.ic_sensor_new_wahoo_trackr_speed

            WAHOO_RPM_SPEED -> R.drawable.ic_sensor_new_wahoo_speed

            WAHOO_TRACKR_SPEED -> R.drawable.ic_sensor_new_wahoo_trackr_speed

            WAHOO_KICKR_CLIMB -> R.drawable.ic_sensor_new_kickr_climb

            WAHOO_HEADWIND -> R.drawable.ic_sensor_new_headwind

            WAHOO_DIRCON_ETHERNET -> R.drawable.ic_sensor_new_dircon

            WAHOO_KICKR_BIKE -> R.drawable.ic_sensor_new_kickr_bike

            WAHOO_KICKR_BIKE_SHIFT -> R.drawable.ic_sensor_new_kickr_bike_shift

            // Only an explicit true selects the dual icon; null and false both give the single
            // icon, unlike getProductPhotoRes, which has a separate null image.
            WAHOO_POWER_PEDALS_LEFT, WAHOO_POWER_PEDALS_RIGHT ->
                if (multiSensor == true) R.drawable.ic_sensor_new_powerpedals_dual
                else R.drawable.ic_sensor_new_powerpedals_single

            WAHOO_TREADMILL -> R.drawable.ic_sensor_new_treadmill
            WAHOO_TRACKR_HR -> R.drawable.ic_sensor_new_trackr_hr
            WAHOO_TRACKR_RADAR -> R.drawable.ic_sensor_trackr_radar

            ProductType.STRYD -> R.drawable.ic_sensor_new_stryd

            else -> ProductTypeResources.getIcon(productType, multiSensor ?: false)

        }
    }

    /**
     * @return the product name for the given sensor type
     */
    fun getProductName(context: Context, productType: ProductType): String =
        ProductTypeResources.getName(context, productType)

    /**
     * @return the product photo for the ProductType, or null if there is none
     */
    @DrawableRes
    fun getProductPhotoRes(productType: ProductType, multiSensor: Boolean?): Int? {
        // Returns null for any type not listed, so callers must handle a missing photo; ROAM and
        // ACE share one onboarding image.
        return when (productType) {
            WAHOO_ELEMNT -> R.drawable.asset_product_elemnt
            WAHOO_ELEMNT_MINI -> R.drawable.asset_product_elemnt_mini
            WAHOO_ELEMNT_BOLT -> R.drawable.asset_product_elemnt_bolt
            WAHOO_ELEMNT_ROAM -> R.drawable.asset_product_elemnt_roam_onboarding
            WAHOO_ELEMNT_ACE -> R.drawable.asset_product_elemnt_roam_onboarding
            WAHOO_ELEMNT_RIVAL -> R.drawable.asset_product_elemnt_rival

            WAHOO_KICKR -> R.drawable.asset_product_kickr_20_left_iso
            WAHOO_KICKR_MOVE -> R.drawable.asset_product_kickr_move
            WAHOO_KICKR_SNAP -> R.drawable.asset_product_kickr_snap_left_iso
            WAHOO_KICKR_CORE -> R.drawable.asset_product_kickr_core_left_iso
            WAHOO_KICKR_ROLLR -> R.drawable.asset_product_kickr_rollr

            WAHOO_BLUEHR -> R.drawable.asset_product_tickr2_group
            WAHOO_TICKR_RUN -> R.drawable.asset_product_tickr2_group
            WAHOO_TICKR -> R.drawable.asset_product_tickr2_group
            WAHOO_TICKR_X -> R.drawable.asset_product_tickr_x2
            WAHOO_TICKR_FIT -> R.drawable.asset_product_tickr_fit

            WAHOO_BLUESC -> R.drawable.asset_product_blue_sc

            WAHOO_RPM -> R.drawable.asset_product_rpm_cadence

            WAHOO_TRACKR_CADENCE -> R.drawable.asset_product_trackr_speed

            WAHOO_RPM_SPEED -> R.drawable.asset_product_rpm_speed

            WAHOO_TRACKR_SPEED -> R.drawable.asset_product_trackr_speed

            WAHOO_KICKR_CLIMB -> R.drawable.asset_product_kickr_climb

            WAHOO_HEADWIND -> R.drawable.asset_product_kickr_headwind

            WAHOO_DIRCON_ETHERNET -> R.drawable.asset_product_dircon

            WAHOO_KICKR_BIKE -> R.drawable.asset_product_kickr_bike

            WAHOO_KICKR_BIKE_SHIFT -> R.drawable.asset_product_kickr_bike_shift

            // Three-way choice: null selects the unknown image, true the dual image and false the
            // single image.
            WAHOO_POWER_PEDALS_LEFT, WAHOO_POWER_PEDALS_RIGHT -> when (multiSensor) {
                null -> R.drawable.asset_product_powrlink_unknown
                true -> R.drawable.asset_product_powrlink_dual
                false -> R.drawable.asset_product_powrlink_single
            }

            // These three types return their icon drawables in place of a product photo.
            WAHOO_TREADMILL -> R.drawable.ic_sensor_new_treadmill
            WAHOO_TRACKR_HR -> R.drawable.ic_sensor_new_trackr_hr
            WAHOO_TRACKR_RADAR -> R.drawable.ic_sensor_trackr_radar

            else -> null
        }
    }
}
