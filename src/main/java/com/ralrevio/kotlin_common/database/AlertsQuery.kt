/*
 * Runs the cache's alertsML query with the stored user id, orphan flag and deleted flag when
 * invoked, and writes the returned alert list into the caller's holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert
import kotlin.jvm.internal.Ref

internal class AlertsQuery(
        private val alerts: Ref.ObjectRef<List<KCloudWorkoutAlert>>,
        private val cache: KDatabaseCache,
        private val userClId: Long?,
        private val includeOrphans: Boolean,
        private val deleted: Boolean?
) : () -> Unit {

    override fun invoke() {
        alerts.element = cache.alertsML.maps.query(userClId, includeOrphans, deleted)
    }
}
