/*
 * Queries the cache's connAppsML maps when invoked, then narrows the list by published state and
 * writes it into the holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudConnectedApp
import kotlin.jvm.internal.Ref

internal class ConnAppsQuery(
        private val connApps: Ref.ObjectRef<List<KCloudConnectedApp>>,
        private val cache: KDatabaseCache,
        private val deleted: Boolean?,
        private val published: Boolean?
) : () -> Unit {

    override fun invoke() {
        // No user id is passed and orphans are always requested, so only deleted varies with the
        // caller.
        val result = cache.connAppsML.maps.query(null, true, deleted)
        // A null published keeps every entry.
        connApps.element = result.filter {
            published == null || it.isPublished == published
        }
    }
}
