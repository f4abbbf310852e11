/*
 * Describes a workout plan record as read-only properties, covering ids, provider details,
 * classification, ownership, premium and deletion flags. Properties are declared val, so changes
 * go through the separate setters, each returning a Boolean. commitLocalSync then takes an
 * optional update time and tag.
 */
package com.ralrevio.kotlin_common.database.entity

import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType
import com.ralrevio.kotlin_common.crux.gen.KCruxPlanType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutLocationType
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutTypeGroup

interface KPlan {
    val clId: Long
    @Deprecated("Do not use. This only exists temporarily to help Android Common migrate to Kotlin Common")
    fun getClIdInt(): Int

    val id: Long
    @Deprecated("Do not use. This only exists temporarily to help Android Common migrate to Kotlin Common")
    fun getDbIdInt(): Int

    val updateTimeMs: Long
    /**
     * The plan id uses the nested KCloudPlan.KPlanId type rather than a raw number.
     */
    val planId: KCloudPlan.KPlanId
    val planToken: String
    val workoutTypeGroup: KCruxWorkoutTypeGroup
    val locationType: KCruxWorkoutLocationType
    val providerType: KCruxBoltPlanProviderType
    val providerId: String
    val providerUpdateTimeMs: Long
    val name: String
    val planType: KCruxPlanType
    val userClId: Long

    @Deprecated("Do not use. This only exists temporarily to help Android Common migrate to Kotlin Common")
    val fitAppClIdInt: Int
    val fitAppClId: Long

    val isPremium: Boolean

    /**
     * Read-only here, so deletion is changed only through setDeleted2.
     */
    val isDeleted2: Boolean

    /**
     * Every setter returns a Boolean, and its meaning is left to each implementation.
     */
    fun setName(value: String): Boolean
    fun setPlanType(value: KCruxPlanType): Boolean
    fun setDeleted2(deleted: Boolean): Boolean
    fun setProviderId(value: String): Boolean
    fun setProviderType(value: KCruxBoltPlanProviderType): Boolean
    fun setProviderUpdateTimeMs(value: Long): Boolean
    fun setLocationType(value: KCruxWorkoutLocationType): Boolean
    fun setWorkoutTypeGroup(value: KCruxWorkoutTypeGroup): Boolean
    fun setUserClId2(userClId: Long): Boolean
    fun setFitAppClId(value: Long): Boolean
    fun setPremium(value: Boolean): Boolean

    /**
     * Both parameters are nullable, so callers may pass no update time or tag.
     */
    fun commitLocalSync(updateTimeMs: Long?, intentTag: String?): Boolean
}
