/*
 * Pairs a cloud error with a user, and either one may be null.
 */
package com.ralrevio.kotlin_common.cloud.model

data class KCloudUserAuthWithError(val error: KCloudError?, val user: KCloudUser?)
