/*
 * Runs the cache's authAppsML query with the stored user id, orphan flag and deleted flag when
 * invoked, then narrows the result by connected-app id before writing it into the holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudConnectedAppUser
import kotlin.jvm.internal.Ref

internal class AuthAppsQuery(
        private val authApps: Ref.ObjectRef<List<KCloudConnectedAppUser>>,
        private val cache: KDatabaseCache,
        private val userClId: Long?,
        private val includeOrphans: Boolean,
        private val deleted: Boolean?,
        private val connAppClId: Long?
) : () -> Unit {

    override fun invoke() {
        val result = cache.authAppsML.maps.query(userClId, includeOrphans, deleted)
        // A null connAppClId keeps every returned entry; otherwise only entries whose
        // getConnAppClId() equals it remain, so 7 keeps an entry with 7 and drops one with 8.
        authApps.element = result.filter {
            connAppClId == null || it.getConnAppClId() == connAppClId
        }
    }
}
