/*
 * Commits a workout profile to local storage, tagging the commit with the page TAG followed by
 * -ajaxCreateProfile.
 */
package com.ralrevio.support.webserver

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile

internal suspend fun ajaxCreateProfile(
        profile: KCloudWorkoutProfile,
        entities: StdWebServerHtmlPage_KEntities
) {

    val trackId = entities.TAG.toString() + "-ajaxCreateProfile"
    profile.commitLocal(null, trackId)

}
