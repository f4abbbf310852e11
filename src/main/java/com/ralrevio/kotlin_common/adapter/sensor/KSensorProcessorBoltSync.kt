/*
 * Processor reporting, per KCruxBoltTableType, whether a sync is running or pending.
 */
package com.ralrevio.kotlin_common.adapter.sensor

import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType

interface KSensorProcessorBoltSync : KSensorProcessor {
    fun isSyncing(tableType: KCruxBoltTableType) : Boolean
    fun isSyncPending(tableType: KCruxBoltTableType) : Boolean
}
