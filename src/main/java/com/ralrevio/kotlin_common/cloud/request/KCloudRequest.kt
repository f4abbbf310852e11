/*
 * Wraps a JSON network request to a cloud endpoint: headers come from KCloudAuth with an optional
 * access token. After the base class runs the request, a 401 or password-reset result is reported
 * to KCloudAuthManager as a flag, and the result is still returned unchanged.
 */
package com.ralrevio.kotlin_common.cloud.request

import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestJson
import com.ralrevio.kotlin_common.cloud.request.net.KNetRequestMethod
import com.ralrevio.kotlin_common.cloud.request.net.KNetResult
import com.ralrevio.kotlin_common.manager.KCloudAuthManager
import com.ralrevio.kotlin_common.platform.file.KFile

class KCloudRequest(
    val cloudUrl: KCloudUrl,
    method: KNetRequestMethod,
    private val accessToken: String? = null,
    logTag: String,
) : KNetRequestJson(method, cloudUrl.url, logTag) {

    /**
     * The secondary constructors build the log tag from the endpoint type; this one takes a
     * non-null token, and the next one sends no token.
     */
    constructor(cloudUrl: KCloudUrl, method: KNetRequestMethod, accessToken: String) :
        this(cloudUrl, method, accessToken, "KCloudRequest[${cloudUrl.cloudEndpointType}]")

    constructor(cloudUrl: KCloudUrl, method: KNetRequestMethod) :
        this(cloudUrl, method, null, "KCloudRequest[${cloudUrl.cloudEndpointType}]")

    override suspend fun execute(): KNetResult<String> {
        val result = super.execute()

        // Flags are only ever set to true here, never cleared; if opt() gives null, no flag is
        // set.
        KCloudAuthManager.opt()?.let {
            if (result.isUnauthorized401()) {
                it.setCloudAuthError(true)
            }
            if (result.isPasswordResetRequired()) {
                it.setPasswordResetRequired(true)
            }
        }

        return result
    }

    override suspend fun executeFile(): KNetResult<KFile>? {
        val result = super.executeFile()

        KCloudAuthManager.opt()?.let {
            // A null file result fails both == true checks, so it sets neither flag.
            if (result?.isUnauthorized401() == true) {
                it.setCloudAuthError(true)
            }
            if (result?.isPasswordResetRequired() == true) {
                it.setPasswordResetRequired(true)
            }
        }

        return result
    }

    override fun onPreExecute() {}

    /**
     * This is a getter, so the headers are rebuilt from the token on every access.
     */
    override val requestHeaders: Map<String, String> get() = KCloudAuth.getRequestProperties(accessToken)

    override fun toString(): String = "KCloudRequest[$method ${cloudUrl.url} $requestBody]"
}
