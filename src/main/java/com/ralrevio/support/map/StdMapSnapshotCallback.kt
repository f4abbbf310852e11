package com.ralrevio.support.map

import android.graphics.Bitmap

/**
 * Callback interface for map snapshots.
 */
interface StdMapSnapshotCallback {

    /** Called once a snapshot has been taken with the resulting Bitmap  */
    fun onSnapshotReady(snapshot: Bitmap)

}
