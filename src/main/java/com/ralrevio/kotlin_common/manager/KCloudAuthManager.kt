/*
 * Keeps the signed-in cloud session, made of user id, access token and server type, and writes it
 * to preferences with only the access token encrypted. Sign-in and account creation call the
 * remote user API. On success they clear the error flags, store the returned auth through
 * setCloudAuth and pass the user to the sync manager if one is registered. setCloudAuth persists
 * or clears the prefs and notifies CLOUD_AUTH subscribers, while onStart restores saved auth
 * straight into the field.
 */
package com.ralrevio.kotlin_common.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.cloud.manager.KCloudUserSyncManager
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.model.KCloudUser
import com.ralrevio.kotlin_common.cloud.model.KCloudUserAuthWithError
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.kotlin_common.cloud.request.net.KNetResult
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooAppType
import com.ralrevio.kotlin_common.platform.getCrypto
import com.ralrevio.kotlin_common.utils.KLog

/**
 * A manager that holds and persists the cloud server auth.
 */
class KCloudAuthManager : KManager() {
    companion object {
        private const val TAG = "KCloudAuthManager"
        /**
         * Preference keys shared by saveCloudAuth, loadCloudAuth and clearCloudAuth, so the three
         * must stay in step.
         */
        private const val PREFS_KEY_USER_CL_ID = "userClId"
        private const val PREFS_KEY_ACCESS_TOKEN = "accessToken"
        private const val PREFS_KEY_CLOUD_SERVER_TYPE = "cloudServerType"

        @JvmStatic
        fun get() = KApp.get().getManager(KCloudAuthManager::class) ?: throw IllegalStateException("KCloudAuthManager not registered")

        @JvmStatic
        fun opt() = KApp.get().getManager(KCloudAuthManager::class)
    }

    // HELPERS --------------------------------------------------------------------------------------------------------

    override fun TAG() = TAG

    /**
     * Returns only the user from authorizeV2 and drops the error details, so a failed sign-in just
     * yields null.
     */
    suspend fun authorize(email: String, password: String, cloudServerType: KCloudServerType): KCloudUser? {
        return authorizeV2(email, password, cloudServerType).user
    }

    suspend fun authorizeV2(
        email: String,
        password: String,
        cloudServerType: KCloudServerType
    ): KCloudUserAuthWithError {
        val ret = KCloudUser.Remote.createSessionV2(email, password, cloudServerType)
        val user = ret.user
        // State changes only when the remote call returned a user; on failure the previous auth
        // and flags are left as they were.
        if (user != null) {
            // The flags are cleared here because setCloudAuth resets them only when the auth value
            // differs, so signing in again with an equal auth would otherwise leave a stale flag
            // set.
            setCloudAuthError(false)
            setPasswordResetRequired(false)
            setCloudAuth(user.getCloudAuth(cloudServerType))

            KCloudUserSyncManager.opt()?.cloudUser = user
        }
        return ret
    }

    suspend fun createAccount(
        email: String,
        password: String,
        firstName: String = "",
        lastName: String = "",
        country: String,
        locale: String,
        keepMeUpdated: Boolean,
        fitnessAppId: KCruxWahooAppType,
        cloudServerType: KCloudServerType
    ): KCloudUser? {
        return createAccountV2(
            email, password, firstName, lastName, country, locale,
            keepMeUpdated, fitnessAppId, cloudServerType).user
    }

    suspend fun createAccountV2(
        email: String,
        password: String,
        firstName: String = "",
        lastName: String = "",
        country: String,
        locale: String,
        keepMeUpdated: Boolean,
        fitnessAppId: KCruxWahooAppType,
        cloudServerType: KCloudServerType
    ): KCloudUserAuthWithError {

        val errorWrappedUser = KCloudUser.Remote.createAccountV2(
            email,
            password,
            firstName,
            lastName,
            country,
            locale,
            keepMeUpdated,
            fitnessAppId,
            cloudServerType
        )
        // With no user the wrapper is returned unchanged, so no state is touched and no agreement
        // is sent.
        val user = errorWrappedUser.user ?: return errorWrappedUser
        setCloudAuthError(false)
        setPasswordResetRequired(false)
        setCloudAuth(user.getCloudAuth(cloudServerType))

        KCloudUserSyncManager.opt()?.cloudUser = user

        // Sent after the auth is stored, and its outcome is only logged, so a failed agreement
        // upload does not fail account creation.
        val result = sendUserAgreement(user.getCloudAuth(cloudServerType), keepMeUpdated)
        KLog.ve(TAG, result.success, "<< sendUserAgreement", result)
        return errorWrappedUser
    }

    suspend fun requestPasswordReset(email: String, cloudServerType: KCloudServerType): KNetResult<String> {
        return KCloudUser.Remote.requestPasswordReset(email, cloudServerType)
    }

    /**
     * Sends the user agreement, with the keep-me-updated choice, to the cloud.
     */
    suspend fun sendUserAgreement(cloudAuth: KCloudAuth, keepMeUpdated: Boolean): KNetResult<String> {
        return KCloudUser.Remote.sendUserAgreement(cloudAuth, keepMeUpdated)
    }

    fun deauthorize() {
        setCloudAuth(null)
    }

    // HELPERS --------------------------------------------------------------------------------------------------------

    var cloudAuth: KCloudAuth? = null
        private set
    var hasAuthError = false
        internal set
    var isPasswordResetRequired = false
        internal set

    fun setCloudAuth(cloudAuth: KCloudAuth?) {
        // The equality check makes a repeat call with the same auth a no-op, with no prefs write,
        // no flag reset and no CLOUD_AUTH_CHANGED event.
        if (this.cloudAuth != cloudAuth) {
            KLog.d(TAG, "setCloudAuth", "cloudAuth=$cloudAuth")
            this.cloudAuth = cloudAuth
            // A new or removed auth resets both flags without sending their events, because those
            // events fire only through the setters below when a flag turns on.
            hasAuthError = false
            isPasswordResetRequired = false

            if (cloudAuth != null) {
                saveCloudAuth(cloudAuth)
            } else {
                clearCloudAuth()
            }

            KApp.get().notifySubscribers(KAppEventType.CLOUD_AUTH, KCloudAuthEventType.CLOUD_AUTH_CHANGED, cloudAuth)
        }
    }

    fun setCloudAuthError(hasAuthError: Boolean) {
        // Calls that don't change the flag are ignored, and only a switch to true notifies
        // CLOUD_AUTH_ERROR, so clearing it is silent.
        if (this.hasAuthError == hasAuthError) return

        this.hasAuthError = hasAuthError

        if (hasAuthError) {
            KApp.get().notifySubscribers(KAppEventType.CLOUD_AUTH, KCloudAuthEventType.CLOUD_AUTH_ERROR)
        }
    }

    /**
     * Same pattern as setCloudAuthError: unchanged values are ignored and only a switch to true
     * sends CLOUD_AUTH_PASSWORD_UPDATE_REQUIRED.
     */
    fun setPasswordResetRequired(isPasswordResetRequired: Boolean) {
        if (this.isPasswordResetRequired == isPasswordResetRequired) return

        this.isPasswordResetRequired = isPasswordResetRequired

        if (isPasswordResetRequired) {
            KApp.get().notifySubscribers(KAppEventType.CLOUD_AUTH, KCloudAuthEventType.CLOUD_AUTH_PASSWORD_UPDATE_REQUIRED)
        }
    }

    override fun onStart() {
        KLog.v(TAG, "onStart")
        // Assigns the field directly instead of calling setCloudAuth, so restoring a saved session
        // neither rewrites prefs nor notifies subscribers.
        cloudAuth = this.loadCloudAuth()
    }

    override fun onStop() {
        KLog.v(TAG, "onStop")
    }

    // HELPERS --------------------------------------------------------------------------------------------------------

    private fun clearCloudAuth() {
        val prefs = getPrefs()
        prefs.putInt(PREFS_KEY_USER_CL_ID, null)
        prefs.putString(PREFS_KEY_ACCESS_TOKEN, null)
        prefs.putInt(PREFS_KEY_CLOUD_SERVER_TYPE, null)
    }

    private fun loadCloudAuth(): KCloudAuth? {
        val prefs = getPrefs()

        // 0 for the id and -1 for the server code mean "not stored". For example, a stored id of 0
        // or a missing server code returns null before the token is read.
        val userClId = prefs.getLong(PREFS_KEY_USER_CL_ID, 0L)
        val serverTypeCode = prefs.getInt(PREFS_KEY_CLOUD_SERVER_TYPE, -1)
        val serverType: KCloudServerType = KCloudServerType.fromCode(serverTypeCode, KCloudServerType.PRODUCTION)

        if (userClId != 0L &&
            serverTypeCode != -1 &&
            prefs.containsKey(PREFS_KEY_ACCESS_TOKEN)
        ) {
            val encAccessToken = prefs.getString(PREFS_KEY_ACCESS_TOKEN, "")

            // The key alias must match the one in saveCloudAuth or the stored token cannot be
            // decrypted.
            val secretKey = getCrypto().getPersistentSecretKey("KCloudAuthManager-DataStore")
            val accessToken = getCrypto().decrypt(encAccessToken, secretKey)

            // A negative id, or a token that decrypts to null or empty, is rejected, which leaves
            // the app signed out.
            return if (userClId >= 0 && !accessToken.isNullOrEmpty()) {
                KLog.d(TAG, "loadCloudAuth", "userClId=$userClId, cloudServerType=$serverType")
                KCloudAuth(userClId, accessToken, serverType)
            } else null
        } else {
            KLog.d(TAG, "loadCloudAuth", "no cloud auth found")
            return null
        }
    }

    /**
     * The id and server type are stored in plain form, and only the access token is encrypted,
     * with the same persistent key that loadCloudAuth reads.
     */
    private fun saveCloudAuth(cloudAuth: KCloudAuth) {
        val prefs = getPrefs()
        prefs.putLong(PREFS_KEY_USER_CL_ID, cloudAuth.userClId)
        prefs.putInt(PREFS_KEY_CLOUD_SERVER_TYPE, cloudAuth.cloudServerType.code)

        val secretKey = getCrypto().getPersistentSecretKey("KCloudAuthManager-DataStore")
        val encAccessToken = getCrypto().encrypt(cloudAuth.accessToken, secretKey)
        prefs.putString(PREFS_KEY_ACCESS_TOKEN, encAccessToken)
    }

    private fun getPrefs() = KApp.get().getPrefs(TAG)
}
