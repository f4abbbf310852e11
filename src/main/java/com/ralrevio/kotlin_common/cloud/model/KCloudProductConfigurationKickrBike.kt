/*
 * Gives a typed read/write view over one bike product configuration profile held as JSON. Each
 * property maps to one "profile_" key of the shared KJsonObject, so every setter changes the same
 * object that jsonObject exposes and that toString prints. Shifting and brake-location values are
 * stored as integer codes and turned back into enum values through fromCode. Nullable properties
 * read as null when their key is missing, while the cog counts and tooth-count lists fall back to
 * 0 and an empty list.
 */
package com.ralrevio.kotlin_common.cloud.model

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.crux.gen.KCruxCodecBtleKickrBikeShiftingCfgType
import com.ralrevio.kotlin_common.crux.gen.KCruxKickrBikeBrakeLocation

import kotlinx.serialization.json.JsonObject

/**
 * The wrapped KJsonObject is not copied here, so any other holder of the same object sees changes
 * made through these properties.
 */
class KCloudProductConfigurationKickrBike(private val json: KJsonObject) {

    companion object {
        private const val TAG = "KCloudProductConfigurationKickrBike"

        /**
         * Wraps a raw kotlinx JsonObject, for example one profile from a larger server response.
         */
        internal fun fromJson(json: JsonObject): KCloudProductConfigurationKickrBike {
            return KCloudProductConfigurationKickrBike(KJsonObject(json))
        }
    }

    /**
     * Starts from an empty object, so every nullable property reads null and every count reads 0
     * until it is set.
     */
    constructor() : this(KJsonObject())

    /**
     * Gives the underlying kotlinx object, with every setter's changes in it, to callers in the
     * same module that need to serialize the profile.
     */
    internal val jsonObject get() = json.jsonObject

    var selected: Boolean? //  "profile_selected" : false,
        get() = json.getBoolean("profile_selected")
        set(value) { json.setBoolean("profile_selected", value) }

    var nameLong: String? //  "profile_name_long"
        get() = json.getStr("profile_name_long")
        set(value) { json.setStr("profile_name_long", value) }

    var nameShort: String? //  "profile_name_short"
        get() = json.getStr("profile_name_short")
        set(value) { json.setStr("profile_name_short", value) }

    var shiftingCfgType: KCruxCodecBtleKickrBikeShiftingCfgType?
        get() {
            // A missing code gives null without calling fromCode; a present code is passed as is,
            // so an unknown code gets whatever fromCode returns for it.
            val code = json.getInt("profile_shifting_cfg_type")
            return if (code != null)
                KCruxCodecBtleKickrBikeShiftingCfgType.fromCode(code) else null
        }
        set(shiftingCfgType) { json.setInt("profile_shifting_cfg_type", shiftingCfgType?.code) }

    var brakeLocationType: KCruxKickrBikeBrakeLocation?
        get() {
            val kickrBikeBrakeLocationCode = json.getInt("profile_brake_location_type")
            return if (kickrBikeBrakeLocationCode != null)
                // Decoded the same way as shiftingCfgType, through the enum's fromCode.
                KCruxKickrBikeBrakeLocation.fromCode(kickrBikeBrakeLocationCode)
            else
                null
        }
        set(brakeLocationType) {
            // A null value passes a null code to setInt.
            json.setInt("profile_brake_location_type", brakeLocationType?.code)
        }

    /**
     * A missing count reads as 0, so the getter never returns null.
     */
    var gearCfgFrontCogCount: Int //  "profile_gear_cfg_front_cog_count" : 2,
        get() = json.getInt("profile_gear_cfg_front_cog_count", 0)
        set(value) { json.setInt("profile_gear_cfg_front_cog_count", value) }

    /**
     * The tooth counts are a list separate from the cog count above; neither getter checks that
     * the count matches the list size.
     */
    var gearCfgFrontCogToothCounts: List<Int> //  "profile_gear_cfg_front_cog_tooth_counts" : [ 46, 33 ],
        get() = json.getIntList("profile_gear_cfg_front_cog_tooth_counts", emptyList())
        set(value) { json.setIntList("profile_gear_cfg_front_cog_tooth_counts", value) }

    /**
     * A missing rear count reads as 0, the same as the front count.
     */
    var gearCfgRearCogCount: Int //  "profile_gear_cfg_rear_cog_count" : 12,
        get() = json.getInt("profile_gear_cfg_rear_cog_count", 0)
        set(value) { json.setInt("profile_gear_cfg_rear_cog_count", value) }

    /**
     * A missing list reads as an empty list, not null.
     */
    var gearCfgRearCogToothCounts: List<Int> //  "profile_gear_cfg_rear_cog_tooth_counts" : [ 11, 12, 13, 14, 15, 17, 19, 21, 24, 27, 30 ]
        get() = json.getIntList("profile_gear_cfg_rear_cog_tooth_counts", emptyList())
        set(value) { json.setIntList("profile_gear_cfg_rear_cog_tooth_counts", value) }

    /**
     * This is the only dimension kept as an Int; the others below are read and written as Float.
     */
    var dimensionsFrame: Int? //  "profile_dimensions_frame": 6776,
        get() = json.getInt("profile_dimensions_frame")
        set(value) { json.setInt("profile_dimensions_frame", value) }

    /**
     * Millimetre dimensions stay null when absent, not 0, so callers can tell a missing value from
     * a measured zero.
     */
    var dimensionsSeatPostMm: Float? //  "profile_dimensions_seat_post_mm": 113.0,
        get() = json.getFloat("profile_dimensions_seat_post_mm")
        set(value) { json.setFloat("profile_dimensions_seat_post_mm", value) }

    var dimensionsSetbackMm: Float? //  "profile_dimensions_setback_mm": 140.0,
        get() = json.getFloat("profile_dimensions_setback_mm")
        set(value) { json.setFloat("profile_dimensions_setback_mm", value) }

    var dimensionsReachMm: Float? //  "profile_dimensions_reach_mm": 376.0,
        get() = json.getFloat("profile_dimensions_reach_mm")
        set(value) { json.setFloat("profile_dimensions_reach_mm", value) }

    var dimensionsStackMm: Float? //  "profile_dimensions_stack_mm": 940.0,
        get() = json.getFloat("profile_dimensions_stack_mm")
        set(value) { json.setFloat("profile_dimensions_stack_mm", value) }

    var dimensionsCrankLengthMm: Float? //  "profile_dimensions_crank_length_mm": 172.5,
        get() = json.getFloat("profile_dimensions_crank_length_mm")
        set(value) { json.setFloat("profile_dimensions_crank_length_mm", value) }

    var dimensionsTopTubeOffsetDeg: Float? //  "profile_dimensions_top_tube_offset_deg": 14.0,
        get() = json.getFloat("profile_dimensions_top_tube_offset_deg")
        set(value) { json.setFloat("profile_dimensions_top_tube_offset_deg", value) }

    /**
     * Null is also a normal stored value here, as the sample shows.
     */
    var dimensionsTopTubeOffsetDeltaDeg: Float? //  "profile_dimensions_top_tube_offset_delta_deg": null,
        get() = json.getFloat("profile_dimensions_top_tube_offset_delta_deg")
        set(value) { json.setFloat("profile_dimensions_top_tube_offset_delta_deg", value) }

    /**
     * The tilt limits are signed percentages; the sample minimum is negative.
     */
    var dimensionsTiltLimitMaxPerc: Float? //  "profile_dimensions_tilt_limit_max_perc": 13.6113262176514,
        get() = json.getFloat("profile_dimensions_tilt_limit_max_perc")
        set(value) { json.setFloat("profile_dimensions_tilt_limit_max_perc", value) }

    var dimensionsTiltLimitMinPerc: Float? //  "profile_dimensions_tilt_limit_min_perc": -12.8751897811889,
        get() = json.getFloat("profile_dimensions_tilt_limit_min_perc")
        set(value) { json.setFloat("profile_dimensions_tilt_limit_min_perc", value) }

    /**
     * The error and adjusted values below follow the same pattern: each is a nullable Float under
     * its own "profile_dimensions_" key.
     */
    var dimensionsSeatPostErrorMm: Float? //  "profile_dimensions_seat_post_error_mm": 0,
        get() = json.getFloat("profile_dimensions_seat_post_error_mm")
        set(value) { json.setFloat("profile_dimensions_seat_post_error_mm", value) }

    var dimensionsSetbackErrorMm: Float? //  "profile_dimensions_setback_error_mm": 0,
        get() = json.getFloat("profile_dimensions_setback_error_mm")
        set(value) { json.setFloat("profile_dimensions_setback_error_mm", value) }

    var dimensionsReachErrorMm: Float? //  "profile_dimensions_reach_error_mm": 0,
        get() = json.getFloat("profile_dimensions_reach_error_mm")
        set(value) { json.setFloat("profile_dimensions_reach_error_mm", value) }

    var dimensionsStackErrorMm: Float? //  "profile_dimensions_stack_error_mm": 0,
        get() = json.getFloat("profile_dimensions_stack_error_mm")
        set(value) { json.setFloat("profile_dimensions_stack_error_mm", value) }

    var dimensionsAdjustedSeatPostMm: Float? //  "profile_dimensions_adjusted_seat_post_mm": 100,
        get() = json.getFloat("profile_dimensions_adjusted_seat_post_mm")
        set(value) { json.setFloat("profile_dimensions_adjusted_seat_post_mm", value) }

    var dimensionsAdjustedStemMm: Float? //  "profile_dimensions_adjusted_stem_mm": 90
        get() = json.getFloat("profile_dimensions_adjusted_stem_mm")
        set(value) { json.setFloat("profile_dimensions_adjusted_stem_mm", value) }

    /**
     * Prints the whole wrapped JSON, so the output grows with every field that is set.
     */
    override fun toString(): String {
        return "${TAG}[json=${json}]"
    }
}
