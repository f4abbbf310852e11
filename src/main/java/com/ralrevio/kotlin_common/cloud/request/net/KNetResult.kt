/*
 * Wraps an optional Ktor response and its decoded content. It derives a status code even when no
 * response exists, using private flags that the timeout and exception factories set.
 */
package com.ralrevio.kotlin_common.cloud.request.net

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

data class KNetResult<T>(
    val response: HttpResponse?,
    val content: T?,
) {
    private var isException: Boolean = false

    private var isTimeout: Boolean = false

    /**
     * With no response, the timeout flag gives 408 and the exception flag gives 503; with neither
     * flag the code is 412.
     */
    val statusCode: Int get() {
        return if (response != null) {
            response.status.value
        } else if (isTimeout) {
            HttpStatusCode.RequestTimeout.value
        } else if (isException) {
            HttpStatusCode.ServiceUnavailable.value
        } else  {
            HttpStatusCode.PreconditionFailed.value
        }
    }
    /**
     * Synthetic codes never count as success, and a null response gives false.
     */
    val success: Boolean get() = response?.status?.isSuccess() ?: false

    fun isUnauthorized401() = statusCode == 401
    fun isPasswordResetRequired() = statusCode == 423 // Locked

    fun isNotFound() = statusCode == 404

    /**
     * The flags are copied by hand because they are body properties, which data class copy and
     * equals ignore.
     */
    suspend fun bodyAsText(): KNetResult<String> {
        return KNetResult(response, response?.bodyAsText()).also {
            it.isTimeout = isTimeout
            it.isException = isException
        }
    }

    companion object {

        fun <T: Any> timeout(): KNetResult<T> {
            return KNetResult<T>(
                response = null,
                content = null
            ).apply {
                isTimeout = true
            }
        }

        fun <T: Any> exception(): KNetResult<T> {
            return KNetResult<T>(
                response = null,
                content = null
            ).apply {
                isException = true
            }
        }

    }
}
