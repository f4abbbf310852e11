package com.ralrevio.kotlin_common.cloud.request.net

import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.platform.platform
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentLength
import io.ktor.http.contentType
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.cancellation.CancellationException

//=**********************************************************************************
// Represents an async Get/Post/Put/Delete http request that returns a (JSON) string
//
// Derived classes override getRequestBody() and getRequestHeaders
//=**********************************************************************************
//
open class KNetRequest(
    val method:  KNetRequestMethod,
    val url:     String,
    val type:    KNetRequestType,
    val logTag : String = TAG
) {

    companion object {
        const val TAG = "KNetRequest"
        /**
         * Shared by the Content-Type header and the multipart body writer, which must agree on it.
         */
        const val MULTIPART_BOUNDARY = "*****"

    }

    //=**********************************************************************************
    // REQUEST TIMEOUT
    //=**********************************************************************************
    //
    /** The Http request timeout in ms used to configure the client */
    open val requestTimeoutMs : Long? get() = platform.getDefaultHttpRequestTimeoutMs()

    //=**********************************************************************************
    // MULTI-PART
    //=**********************************************************************************
    //
    /* KEY FOR THE MULTIPART BODY FILE.
    */
    protected open val multipartFileBodyKey : String get() = "file"

    //=**********************************************************************************
    // EXECUTION
    //=**********************************************************************************
    //

    /**
     * Override to perform action(s) BEFORE execute() executes.
     */
    open fun onPreExecute() {
        // NOP
    }

    /**
     * Override to perform action(s) when the execute() progress changes.
     *
     * @param percent progress (0 - 100)
     */
    open fun onProgress(percent: Int) {
        // NOP
    }


    /**
     * Starts a GET, POST, PUT, or DELETE request that assumes a text response.
     *
     * @return the result
     */
    open suspend fun execute(): KNetResult<String> {
        onPreExecute()
        // Wrong type gives an empty result here, whereas executeFile() returns null for its wrong
        // types.
        if (type == KNetRequestType.REQ_FILE || type == KNetRequestType.REQ_JSON_FILE) {
            KLog.e(TAG, "[$logTag] execute $type not supported, use executeFile()")
            return KNetResult(null, null)
        }

        return try {
            val response = request()
            parseResponseAsText(response)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            // Unfortunately need to sniff the message - ideally it'd be a timeout exception
            val msg = t.message
            // A timeout is recognised only by the word "timeout" in the message. Every other
            // throwable, including the error() for a missing input file, becomes an exception
            // result.
            if (msg != null && "timeout" in msg) {
                KLog.e(TAG, t, "[$logTag] execute $method timed out $url")
                t.printStackTrace()
                KNetResult.timeout()
            } else {
                KLog.e(TAG, t, "[$logTag] execute $method failed $url")
                t.printStackTrace()
                KNetResult.exception()
            }
        } finally {
            if (this::httpClient.isInitialized) httpClient.close()
        }
    }

    /**
     * Starts a GET request that returns a KFile on successful completion.
     *
     * @return the result
     */
    open suspend fun executeFile(): KNetResult<KFile>? {
        onPreExecute()
        if (type != KNetRequestType.REQ_FILE && type != KNetRequestType.REQ_JSON_FILE) {
            KLog.e(TAG, "[$logTag] executeFile $type not supported, use execute()")
            return null
        }

        // Downloads are limited to GET; other methods return null before any network call.
        if (method != KNetRequestMethod.GET) {
            KLog.e(TAG, "[$logTag] executeFile $method not supported, only GET $url")
            return null
        }

        return try {
            val response = request()
            parseFileResponse(response)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            // Unfortunately need to sniff the message - ideally it'd be a timeout exception
            val msg = t.message
            if (msg != null && "timeout" in msg) {
                KLog.e(TAG, t, "[$logTag] executeFile $method timed out $url")
                t.printStackTrace()
                KNetResult.timeout()
            } else {
                KLog.e(TAG, t, "[$logTag] executeFile $method failed $url")
                t.printStackTrace()
                KNetResult.exception()
            }
        } finally {
            if (this::httpClient.isInitialized) httpClient.close()
        }
    }

    //=**********************************************************************************
    // PARSE
    //=**********************************************************************************
    //
    /**
     * Called to parse/process the server's response.
     *
     * By default, the result is as a string without any processing.
     *
     * @param response the server's response
     * @return the result holding the response body as text
     */
    open suspend fun parseResponseAsText(response: HttpResponse): KNetResult<String> {
        // The status code is not checked, so error responses are returned with their body text as
        // well.
        return KNetResult(response, response.bodyAsText())
    }

    /**
     * Called to parse/process the server's response.
     *
     * By default, the result is returned as a byte read channel without any processing.
     *
     * @param response the server's response
     * @return response.bodyAsChannel
     */
    open suspend fun parseResponseAsChannel(response: HttpResponse): ByteReadChannel {
        return response.bodyAsChannel()
    }

    //=**********************************************************************************
    // INPUT/OUTPUT FILE OVERRIDES
    //=**********************************************************************************
    //
    /** Override to return input file */
    protected open val inputFile: KFile? get() = null

    /** Override to return output file (optional) */
    protected open val outputFile: KFile? get() = null

    /** Override to return temporary output file (optional) */
    protected open val outputTmpFile: KFile? get() = null

    //=**********************************************************************************
    // REQUEST - DATA OVERRIDES
    //=**********************************************************************************
    //
    /** Override to provide JSON data to send to the server */
    open val requestBody: Any? get() = null

    /** Override to provide headers to send to the server */
    open val requestHeaders: Map<String, String>? get() = null

    /** Override to provide multipart field to send to the cloud */
    protected open fun onMultipartUtility(formData: KNetRequestMultipartFormData) {
        // NOP
    }

    //=**********************************************************************************
    // HTTP CLIENT
    //=**********************************************************************************
    //
    protected lateinit var httpClient : HttpClient

    //=**********************************************************************************
    // PRIVATE - REQUEST
    //=**********************************************************************************
    //
    private suspend fun request(): HttpResponse {

        checkInitHttpClient()

        val requestBuilder = HttpRequestBuilder().apply {
            url(this@KNetRequest.url)
        }

        // Setup headers
        setupHeaders(requestBuilder)

        // Set HTTP method
        requestBuilder.method = when (method) {
            KNetRequestMethod.GET    -> HttpMethod.Get
            KNetRequestMethod.POST   -> HttpMethod.Post
            KNetRequestMethod.PUT    -> HttpMethod.Put
            KNetRequestMethod.DELETE -> HttpMethod.Delete
        }

        // Set request body based on type
        when (type) {
            // File types only arrive here through executeFile(), which allows GET alone; a body is
            // still attached if one is provided.
            KNetRequestType.REQ_JSON_FILE,
            KNetRequestType.REQ_FILE,
            KNetRequestType.REQ_JSON_STR -> {
                val body = requestBody
                if (body != null) {
                    requestBuilder.setBody(body)
                }
            }

            KNetRequestType.WAHOO_CLOUD_UPLOAD -> {
                // An upload without an input file throws here. The throw surfaces from execute()
                // as a failed result, not as a crash.
                val file = inputFile ?: error("Forgot to override getInputFile")
                val multipartBoundary = MULTIPART_BOUNDARY
                val multipartData = KNetRequestMultipartFormData(multipartBoundary)
                multipartData.addFileBody(multipartFileBodyKey, file)
                // Subclass fields are added after the file part.
                onMultipartUtility(multipartData)
                // The whole multipart body is built in memory before sending, so memory use grows
                // with the file size.
                val bytes = multipartData.readBytes()
                requestBuilder.setBody(bytes)
            }

            else -> {} // No body for other types
        }

        // Create and execute the request
        return HttpStatement(requestBuilder, httpClient).execute()
    }

    /**
     * Returns null when no output file is set or the write fails. Exceptions from reading the
     * response reach executeFile's catch.
     */
    private suspend fun parseFileResponse(response: HttpResponse): KNetResult<KFile>? {
        val channel = parseResponseAsChannel(response)

        val file = this.outputFile
        // With no temporary file the download is written straight into the output file. With a
        // separate temporary file the output only appears after a complete write, through the move
        // below.
        val tmp  = this.outputTmpFile ?: file
        // tmp can only be null when file is null too. A missing output file always ends the
        // download with a null result, even if a temporary file is given.
        if (file == null || tmp == null) {
            KLog.e(TAG, "[$logTag] parseFileResponse no outputFile $url")
            return null
        }

        // Removes any leftover from an earlier attempt so old bytes never mix with the new
        // download.
        if (tmp.exists()) {
            tmp.delete()
        }

        tmp.createNewFile()
        val parent = tmp.createParents()
        KLog.ve(TAG, parent != null, "[$logTag] parseFileResponse parent=$parent")

        val fileWriter = tmp.getFileWriter()
        val contentLength = response.contentLength()
        KLog.ve(TAG, parent != null, "[$logTag] parseFileResponse contentLength=${contentLength}")
        // When the server sends no Content-Length, the writer is given 0 as the size.
        val size = contentLength ?: 0L

        // Progress from the writer is forwarded to onProgress, documented as 0 to 100.
        val success = fileWriter.write(channel, size) { progress -> onProgress(progress) }
        if (!success) {
            KLog.e(TAG, "[$logTag] parseFileResponse writeChannel FAILED $url")
            // Drops the partial file. When no temporary file is set, this is the output file
            // itself.
            if (tmp.exists()) {
                val delete = tmp.delete()
                KLog.ve(TAG, delete, "[$logTag] parseFileResponse deleting file after failed download", KStringify.ok(delete))
            }
            return null
        }

        // Moving is skipped when both point to the same path, since the data is already in place.
        if (file.absolutePath != tmp.absolutePath) {
            val move = KFileManager.get().moveFile(tmp, file)
            KLog.ve(TAG, move, "[$logTag] parseFileResponse moveFile", KStringify.ok(move), file)
        }

        return KNetResult(response, file)
    }

    //=**********************************************************************************
    // HEADERS
    //=**********************************************************************************
    //
    private fun setupHeaders(requestBuilder: HttpRequestBuilder) {
        // Set appropriate headers based on request type
        when (type) {
            // Any same-named entry in requestHeaders is applied after these and replaces them,
            // because set() overwrites.
            KNetRequestType.REQ_JSON_FILE,
            KNetRequestType.REQ_JSON_STR -> {
                // JSON content type and accept
                requestBuilder.contentType(ContentType.Application.Json)
                requestBuilder.headers.set(HttpHeaders.Accept, "application/json")
            }

            KNetRequestType.WAHOO_CLOUD_UPLOAD -> {
                // This boundary must equal the one handed to KNetRequestMultipartFormData in
                // request(); both read MULTIPART_BOUNDARY, so change it only there.
                requestBuilder.headers.set(HttpHeaders.ContentType, "multipart/form-data;boundary=${MULTIPART_BOUNDARY}")
                requestBuilder.headers.set(HttpHeaders.Connection, "Keep-Alive")
                requestBuilder.headers.set(HttpHeaders.Accept, "application/json")
            }

            else -> {} // No specific headers needed
        }

        // Add custom request headers if any
        requestHeaders?.forEach { (k,v) ->
            requestBuilder.headers.set(k, v)
        }
    }

    private fun checkInitHttpClient() {
        // Each request() builds a new client, which execute() or executeFile() closes once done
        // with the response, so requestTimeoutMs is read on every execution.
        httpClient = platform.configureHttpClient(requestTimeoutMs, true)
    }

}
