/*
 * Holds one workout's history record as an immutable data class. Only the workout number, title
 * and date must be supplied; every other field has a default. Most metrics are kept as
 * preformatted strings, with null meaning the value is absent.
 */
package com.ralrevio.compose.data.repository

/**
 * The durations default to empty strings rather than null. The percentage fields are Floats, and
 * the air-speed zone fields come in matched time and percent pairs for zones 0 through 4. Each
 * instance gets its own new empty powZones and hrZones lists by default. copy() passes those same
 * list instances to the new object, so mutating one instance's lists also affects the copy. The
 * generated equals and hashCode compare list contents.
 */
data class WFActivityHistoryData(
	val workoutNum: Int,
	val title: String,
	val date: String,
	val totalDuration: String = "",
	val pausedDuration: String = "",

	// Workout Data
	val speedUnits: String? = null,
	val averageSpeed: String? = null,
	val maxSpeed: String? = null,
	val averagePower: String? = null,
	val normPower: String? = null,
	val maxPower: String? = null,
	val leftRightPower: String? = null,
	val TSS: String? = null,
	val IF: String? = null,
	val calories: String? = null,
	val second3: String? = null,
	val second5: String? = null,
	val second30: String? = null,
	val min1: String? = null,
	val min5: String? = null,
	val min20: String? = null,
	val min30: String? = null,
	val min60: String? = null,
	val min90: String? = null,
	val powZones: MutableList<Double> = mutableListOf(),
	val hrZones: MutableList<Double> = mutableListOf(),
	val averageHeartRate: String? = null,
	val maxHeartRate: String? = null,
	val averageCadence: String? = null,
	val maxCadence: String? = null,
	val totalAscent: String? = null,
	val totalDescent: String? = null,
	val minElevation: String? = null,
	val maxElevation: String? = null,
	val minTemp: String? = null,
	val averageTemp: String? = null,
	val maxTemp: String? = null,
	val minBodyTemp: String? = null,
	val averageBodyTemp: String? = null,
	val maxBodyTemp: String? = null,
	val tempUnits: String? = null,
	val workoutProfile: String? = null,
	val workoutType: Int = 0,

	// Wind Detail Data
	val averageWindAdjustedSpeed: String? = null,
	val averageAirSpeed: String? = null,
	val timeInHeadwind: String? = null,
	val timeInNeutralWind: String? = null,
	val timeInTailwind: String? = null,
	val percentInHeadwind: Float? = null,
	val percentInNeutralWind: Float? = null,
	val percentInTailwind: Float? = null,
	val longestHeadwind: String? = null,
	val longestTailwind: String? = null,

	// Air Speed Zones
	val showAirSpeed: Boolean = false,

	val airSpeed_zone0Time: String? = null,
	val airSpeed_zone1Time: String? = null,
	val airSpeed_zone2Time: String? = null,
	val airSpeed_zone3Time: String? = null,
	val airSpeed_zone4Time: String? = null,

	val airSpeed_zone0Percent: Float? = null,
	val airSpeed_zone1Percent: Float? = null,
	val airSpeed_zone2Percent: Float? = null,
	val airSpeed_zone3Percent: Float? = null,
	val airSpeed_zone4Percent: Float? = null,

	val activitySummary: BA3SummarySubtitleDetails = BA3SummarySubtitleDetails()
)
