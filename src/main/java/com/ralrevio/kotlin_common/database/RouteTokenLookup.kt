/*
 * Reads the route stored under token in the cache's routesML tokens map when invoked, and writes
 * it into the caller's holder.
 */
package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.database.entity.KCloudRoute
import kotlin.jvm.internal.Ref

internal class RouteTokenLookup(
        private val entity: Ref.ObjectRef<KCloudRoute>,
        private val cache: KDatabaseCache,
        private val token: String
) : () -> Unit {

    override fun invoke() {
        entity.element = cache.routesML.maps.tokens[token]
    }
}
