/*
 * Fetches a URL with a GET request and returns the raw response bytes, or null on any error;
 * downloadBase64 adds Base64 encoding on top.
 */
package com.ralrevio.kotlin_common.cloud.request

import com.ralrevio.kotlin_common.platform.platform
import com.ralrevio.kotlin_common.utils.KLog

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

object KFileDownloader {

    private const val TAG = "KFileDownloader"

    suspend fun download(url: String, requestTimeoutMs: Long? = platform.getDefaultHttpRequestTimeoutMs()): ByteArray? {

        // Each call builds a fresh client and closes it in finally. The return expression is
        // evaluated first, so the body is read into the ByteArray before the client shuts down.
        val client = platform.configureHttpClient(requestTimeoutMs, false)

        try {
            return HttpStatement(
                builder = HttpRequestBuilder().apply {
                    url(url)
                    method = HttpMethod.Get
                },
                client = client,
            ).execute().body<ByteArray?>()
        } catch (e: Throwable) {
            // A timeout is told apart only by a case-sensitive "timeout" substring in the message;
            // a null message goes to the generic log.
            if (e.message?.contains("timeout") == true) {
                KLog.e(TAG, e, "download timed out $url")
            } else {
                KLog.e(TAG, e, "download failed $url")
            }
            e.printStackTrace()
            return null
        } finally {
            client.close()
        }
    }

    suspend fun downloadBase64(url: String): String? {
        val bytes = download(url)
        // No timeout is passed here, so the default applies; a failed download stays null rather
        // than becoming an empty string.
        return if (bytes != null) byteArrayToBase64(bytes) else null
    }

    @OptIn(ExperimentalEncodingApi::class)
    private fun byteArrayToBase64(byteArray: ByteArray): String {
        return Base64.Default.encode(byteArray)
    }
}
