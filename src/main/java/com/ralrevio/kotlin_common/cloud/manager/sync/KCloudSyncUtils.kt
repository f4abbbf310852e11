/*
 * Decides what sync step to take for one entity by comparing its local copy with its cloud copy.
 * resolveLoop1 checks the deletion flags first, then whether each side's file is usable (through
 * isLocalFileOk and isRemoteFileOk), then compares update times in whole seconds. Any push result
 * becomes NONE_PUSH_DISABLED when isPushAllowed is false. resolveLoop2_OfflineNoSoftDelete maps
 * three booleans straight to an action. Both functions keep no state; they only return an action
 * and log warnings.
 */
package com.ralrevio.kotlin_common.cloud.manager.sync

import com.ralrevio.kotlin_common.database.entity.KCloudEntity
import com.ralrevio.kotlin_common.database.entity.KCloudFitnessProfile
import com.ralrevio.kotlin_common.database.entity.KCloudPlan
import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import com.ralrevio.kotlin_common.database.entity.KCloudSavedLocation
import com.ralrevio.kotlin_common.database.entity.KCloudWorkout
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert
import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutProfile
import com.ralrevio.kotlin_common.database.entity.KEntity
import com.ralrevio.kotlin_common.utils.KLog

object KCloudSyncUtils {

    const val TAG = "KCloudSyncUtils"

    /**
     * A null local means there is no local copy. The TAG and function arguments only label the log
     * lines, and the TAG parameter shadows the object's TAG inside this function.
     */
    fun resolveLoop1(local: KCloudEntity?, remote: KCloudEntity, isPushAllowed: Boolean, TAG: String, function: String): KCloudSyncAction {
        val isRemoteDeleted = remote.isDeleted2
        if (local != null) {
            val isLocalDeleted = local.isDeleted2
            val localTimeMs = local.updateTimeMs

            // When both sides are deleted, this returns NONE_MATCH, not NONE_MATCH_DELETED.
            if (isRemoteDeleted && isLocalDeleted) {
                return KCloudSyncAction.NONE_MATCH
            } else if (isRemoteDeleted) {     // remote (to be) deleted
                return KCloudSyncAction.PULL_DELETION
            } else if (isLocalDeleted) {      // local deleted
                // remote not deleted yet, only sync if timestamp changes
                val localTime = localTimeMs / 1000
                val remoteTime = remote.updateTimeMs / 1000
                if (remoteTime > localTime) {
                    return KCloudSyncAction.PULL_UPDATE_TIME
                } else if (localTime > remoteTime) {
                    if (isPushAllowed) {
                        return KCloudSyncAction.PUSH_DELETION
                    } else {
                        KLog.w(TAG, "$function local delete wins, but push not allowed", local, remote)
                        return KCloudSyncAction.NONE_PUSH_DISABLED
                    }
                } else {
                    return KCloudSyncAction.NONE_MATCH
                }
            }

            // NOT to be deleted, both versions are alive, check file on each side now
            val isLocalOk = isLocalFileOk(local)
            val isRemoteOk = isRemoteFileOk(remote)
            if (isLocalOk && isRemoteOk) {
                val localTime = localTimeMs / 1000
                val remoteTime = remote.updateTimeMs / 1000
                if (localTime > remoteTime) {
                    if (isPushAllowed) {
                        // The local update time is compared with the stored #LastPushTimeMs, which
                        // defaults to 0. If the two match, this version yields NONE_SKIP_DUP_PUSH
                        // instead of being pushed again.
                        if (local.getLong("#LastPushTimeMs", 0L) != localTimeMs) {
                            return KCloudSyncAction.PUSH_UPDATE_TIME
                        } else {
                            return KCloudSyncAction.NONE_SKIP_DUP_PUSH
                        }
                    } else {
                        KLog.w(TAG, "$function local wins, but push not allowed", local, remote)
                        return KCloudSyncAction.NONE_PUSH_DISABLED
                    }
                } else if (localTime < remoteTime) {
                    return KCloudSyncAction.PULL_UPDATE_TIME
                } else {
                    return KCloudSyncAction.NONE_MATCH
                }
            } else if (isLocalOk) {   // bad remote file
                if (isPushAllowed) {
                    KLog.w(TAG, "$function no file in remote, push fix", local, remote)
                    return KCloudSyncAction.PUSH_NO_FILE
                } else {
                    KLog.w(TAG, "$function no file in remote, but push not allowed", local, remote)
                    return KCloudSyncAction.NONE_PUSH_DISABLED
                }
            } else if (isRemoteOk) {  // bad local file
                return KCloudSyncAction.PULL_NO_FILE
            } else {                  // no good file on either side
                KLog.w(TAG, "$function no file in local & remote", local, remote)
                return KCloudSyncAction.NONE_ERROR
            }

        } else {  // local does not exist
            // With no local copy, a deleted remote needs no work, and a live remote is created
            // locally.
            if (isRemoteDeleted) {
                return KCloudSyncAction.NONE_SKIP_DELETED
            } else {
                return KCloudSyncAction.PULL_CREATE
            }
        }
    }

    /**
     * If a remote exists and the local copy is online, an active copy pushes an update and an
     * inactive one pushes a deletion; if it is not online, the result is NONE_ERROR. With no
     * remote, an online active copy is deleted locally and an offline active copy is created
     * remotely. An inactive copy is always skipped.
     */
    fun resolveLoop2_OfflineNoSoftDelete(hasRemote: Boolean, localOnline: Boolean, localActive: Boolean): KCloudSyncAction {
        if (hasRemote) {
            return if (localOnline) {
                if (localActive) {
                    KCloudSyncAction.PUSH_UPDATE_TIME
                } else {
                    KCloudSyncAction.PUSH_DELETION
                }
            } else {
                KCloudSyncAction.NONE_ERROR
            }
        } else {
            return if (localOnline) {
                if (localActive) {
                    KCloudSyncAction.PULL_DELETION
                } else {
                    KCloudSyncAction.NONE_SKIP_DELETED
                }
            } else {
                if (localActive) {
                    KCloudSyncAction.PUSH_CREATE
                } else {
                    KCloudSyncAction.NONE_SKIP_DELETED
                }
            }
        }
    }

    /**
     * For a Plan, localFilePlan must exist; for a Route, localFile must be a regular file. A null
     * file counts as bad. The other listed types carry no file and pass. Unknown types are logged
     * as errors but still return true.
     */
    fun isLocalFileOk(local: KEntity): Boolean = when(local) {
        is KCloudPlan -> local.localFilePlan?.exists() ?: false
        is KCloudRoute -> local.localFile?.isFile() ?: false

        is KCloudFitnessProfile,
        is KCloudSavedLocation,
        is KCloudWorkout,
        is KCloudWorkoutAlert,
        is KCloudWorkoutProfile -> true

        else -> {
            KLog.e(TAG, "isLocalFileOk unexpected type $local")
            true
        }
    }

    /**
     * Only Plan and Route need a non-null remoteFileUrl. Every other type returns true, and
     * unknown types are also logged as errors.
     */
    fun isRemoteFileOk(remote: KEntity): Boolean  = when(remote) {
        is KCloudPlan -> remote.remoteFileUrl != null
        is KCloudRoute -> remote.remoteFileUrl != null

        is KCloudFitnessProfile,
        is KCloudSavedLocation,
        is KCloudWorkout,
        is KCloudWorkoutAlert,
        is KCloudWorkoutProfile -> true

        else -> {
            KLog.e(TAG, "isRemoteFileOk unexpected type $remote")
            true
        }
    }
}
