/*
 * Returns KDatabase_Impl as the concrete instance for the KDatabase class.
 */
package com.ralrevio.kotlin_common.database.room

import kotlin.reflect.KClass

fun KClass<KDatabase>.instantiateImpl(): KDatabase {
    return KDatabase_Impl()
}
