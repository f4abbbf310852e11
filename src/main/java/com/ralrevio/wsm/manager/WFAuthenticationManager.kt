/*
 * Signs users in, creates accounts, adopts credentials supplied from outside and signs out, all
 * through one WahooCloudClient. authenticateWsm and registerWsm are asynchronous: each passes an
 * anonymous callback to the client, and the callback turns the NetResult and CloudUser into one
 * WFAuthenticationListener call. authenticateSystm instead works synchronously on the client's
 * CloudId and the app profile in StdCfgApp and returns a Boolean. The shared instance is fetched
 * through get().
 */
package com.ralrevio.wsm.manager

import android.content.Context
import android.text.TextUtils
import com.ralrevio.common.log.Log
import com.ralrevio.common.net.NetResult
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.cloud.CloudUser
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager
import com.ralrevio.support.share.WahooCloudClient
import com.ralrevio.wsm.R

class WFAuthenticationManager(context: Context) : StdManager(context) {
    /**
     * Created once per manager and used by every method, so the cloudId assigned in
     * authenticateSystm stays on the client the other calls use.
     */
    private val wahooCloudClient = WahooCloudClient(context)
    override fun onStart() {
    }

    override fun onStop() {
    }

    fun authenticateWsm(
        email: String,
        password: String,
        cloudServerType: KCloudServerType,
        listener: WFAuthenticationListener
    ) {
        wahooCloudClient.authorize(
            email,
            password,
            cloudServerType,
            object : WahooCloudClient.AuthorizeCloudListener {
                override fun onAuthorize(success: Boolean) {
                    // not used
                }

                override fun onAuthorize(result: NetResult, cloudUser: CloudUser?) {
                    // Branch order matters: a returned CloudUser means success whatever the result
                    // holds, and a 401 is checked before a 423, with every other outcome reported
                    // as a generic login failure.
                    when {
                        cloudUser != null -> listener.onSuccess()
                        result.isUnauthorized401 -> {
                            listener.onError(context.getString(R.string.Email_or_Password_is_incorrect))
                        }
                        result.getHttpRspCode(-1) == 423 -> {
                            listener.onUpdatePasswordRequired()
                        }
                        else -> {
                            listener.onError(context.getString(R.string.Failed_to_login))
                        }
                    }
                }
            })
    }

    /**
     * firstName and lastName default to empty strings, so callers can register with only email,
     * password and the flags.
     */
    fun registerWsm(
        firstName: String = "",
        lastName: String = "",
        email: String,
        password: String,
        keepMeUpdated: Boolean,
        cloudServerType: KCloudServerType,
        listener: WFAuthenticationListener
    ) {
        wahooCloudClient.createAccount(
            email,
            password,
            firstName,
            lastName,
            keepMeUpdated,
            cloudServerType,
            object : CloudUser.CloudUserCallback() {
                override fun onComplete(result: NetResult, cloudUser: CloudUser?) {
                    // The message is chosen in order: a non-empty "error" field from the JSON
                    // body, else the raw HTTP message, else a generic one. When a JSON body exists
                    // without a usable error field, the HTTP message is skipped.
                    when {
                        cloudUser != null -> {
                            listener.onSuccess()
                        }
                        result.getJSONObject() != null -> {
                            val error = result.getJSONObject()?.optString("error")
                            if (error != null && !TextUtils.isEmpty(error)) {
                                listener.onError(error)
                            } else {
                                listener.onError(context.getString(R.string.Failed_to_create_account))
                            }
                        }
                        result.httpRspMsg != null -> {
                            listener.onError("" + result.httpRspMsg)
                        }
                        else -> {
                            listener.onError(context.getString(R.string.Failed_to_create_account))
                        }
                    }

                }
            })
    }

    /**
     * Makes no request of its own; returns false and deauthorizes when userId is null or -1, the
     * token is null or empty, or the server type is null. For example, userId = -1 with a valid
     * token still deauthorizes.
     */
    fun authenticateSystm(
        userId: Int?,
        wahooToken: String?,
        cloudServerType: KCloudServerType?,
        userProfile: Int?
    ): Boolean {
        Log.d(TAG, ">> authenticateSystm")
        if (userId == null || userId == -1 || wahooToken.isNullOrEmpty() || cloudServerType == null) {
            wahooCloudClient.deauthorize()
            return false
        } else {
            val current = CloudId.getCurrent()
            if (current != null) {
                // Only token and user id are compared, so a matching pair keeps the existing
                // CloudId even if cloudServerType differs; a mismatch deauthorizes before the new
                // CloudId is assigned.
                if (current.accessToken != wahooToken || current.userClIdInt != userId) {
                    wahooCloudClient.deauthorize()
                    wahooCloudClient.cloudId = CloudId(userId, wahooToken, cloudServerType)
                }
            } else {
                wahooCloudClient.cloudId = CloudId(userId, wahooToken, cloudServerType)
            }
            // Runs on every successful path, including a kept CloudId; a null userProfile stores
            // 0.
            StdCfgApp.setAppProfile(null, userProfile ?: 0)
            return true
        }
    }

    /**
     * deauthorize
     */
    fun deauthorize() {
        Log.d(TAG, ">> deauthorize")
        wahooCloudClient.deauthorize()
    }

    override fun TAG(): String {
        return TAG
    }

    companion object {
        private const val TAG = "WFAuthenticationManager"

        @Synchronized
        fun get(): WFAuthenticationManager {
            return StdApp.getManager(WFAuthenticationManager::class.java) as WFAuthenticationManager
        }
    }

}
