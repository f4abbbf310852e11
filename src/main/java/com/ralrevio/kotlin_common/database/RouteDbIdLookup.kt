/*
 * Reads the route stored under dbId in the cache's routesML dbIds map when invoked, and writes it
 * into the caller's holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import kotlin.jvm.internal.Ref

internal class RouteDbIdLookup(
        private val entity: Ref.ObjectRef<KCloudRoute>,
        private val cache: KDatabaseCache,
        private val dbId: Long
) : () -> Unit {

    override fun invoke() {
        entity.element = cache.routesML.maps.dbIds[dbId]
    }
}
