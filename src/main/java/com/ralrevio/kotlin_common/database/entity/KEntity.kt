package com.ralrevio.kotlin_common.database.entity

abstract class KEntity {

    abstract val entityType: KEntityType

    /**
     * Database id of the entity. Do not confuse the DbId with a cloud entity id (clId).
     */
    val dbId: Long
        get() = id

    /**
     * The database row id, which dbId exposes read-only.
     */
    abstract var id: Long

}
