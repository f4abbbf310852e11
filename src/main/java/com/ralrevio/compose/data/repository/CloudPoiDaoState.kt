package com.ralrevio.compose.data.repository

import androidx.compose.runtime.Stable

/**
 * State for the [CloudPoiDaoRepository]
 */
@Stable
data class CloudPoiDaoState(
    val poiData: List<PoiData> = listOf()
)
