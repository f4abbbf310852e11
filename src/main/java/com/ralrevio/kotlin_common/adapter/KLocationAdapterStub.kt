/*
 * Fallback with no location source: getLastKnownLocation always returns null.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.datatypes.KLocation

internal object KLocationAdapterStub : KLocationAdapter {
    override fun getLastKnownLocation(): KLocation? = null
}
