package com.ralrevio.support.kc.kadapter

import android.content.Context
import com.ralrevio.kotlin_common.adapter.KPermissionsAdapter
import com.ralrevio.support.managers.StdPermissionChecker

/**
 * Live track deltas are sent in the background, so they are permitted only while the app is
 * exempt from doze (battery optimisation).
 */
class StdKPermissionsAdapter(private val context: Context) : KPermissionsAdapter {

    override fun isLiveTrackDeltaTransferPermitted(): Boolean {
        return StdPermissionChecker.hasDozePermissions(context)
    }
}
