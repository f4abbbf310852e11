/*
 * Fallback that reports live-track delta transfer as disabled when no adapter is registered.
 */
package com.ralrevio.kotlin_common.adapter

internal object KFeaturesAdapterStub : KFeaturesAdapter {
    override fun isLiveTrackDeltaTransferEnabled(): Boolean = false
}
