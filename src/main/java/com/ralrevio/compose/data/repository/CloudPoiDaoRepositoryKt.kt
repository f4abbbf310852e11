@file:JvmName("CloudPoiDaoRepositoryKt")

package com.ralrevio.compose.data.repository

import com.ralrevio.support.cloud.CloudPoiDao

/**
 * Converts a [CloudPoiDao] into [PoiData]
 */
val CloudPoiDao.asPoiData: PoiData
    get() = PoiData(
        token = this.poiToken,
        name = this.name,
        address = this.address,
        latDeg = this.latDeg,
        lonDeg = this.lonDeg
    )
