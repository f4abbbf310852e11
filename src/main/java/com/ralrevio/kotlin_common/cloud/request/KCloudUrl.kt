package com.ralrevio.kotlin_common.cloud.request

/**
 * BaseUrl + endpoint end point
 */
data class KCloudUrl(val cloudEndpointType: KCloudEndpointType, val url: String)
