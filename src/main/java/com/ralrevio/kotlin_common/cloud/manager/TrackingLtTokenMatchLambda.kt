/*
 * On invoke, ltTokenMatch becomes whether the stored ltToken equals ltToken, null matching null.
 */
package com.ralrevio.kotlin_common.cloud.manager

internal class TrackingLtTokenMatchLambda(
    var ltTokenMatch: Boolean,
    private val manager: KCloudLiveTrackManager,
    private val ltToken: String?,
) : () -> Unit {

    override fun invoke() {
        ltTokenMatch = manager.ML.ltToken == ltToken
    }
}
