/*
 * Runs sign-in, account creation and password recovery through a cloud client, and publishes a
 * busy flag plus an error title and message as state flows for the UI. Each request raises the
 * busy flag and passes a callback to the client. That callback either clears the flag and calls
 * one of the navigation lambdas given to the constructor, or stores an error through
 * onRequestError. The server type is read when each request is sent, so a change made beforehand
 * applies to the next request. It also wraps the Android Credential Manager to save a password and
 * to offer stored passwords at most once per instance.
 */
package com.ralrevio.fitness.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.NoCredentialException
import androidx.lifecycle.viewModelScope
import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.log.Log
import com.ralrevio.common.net.NetResult
import com.ralrevio.compose.viewModel.WFComposeViewModel
import com.ralrevio.fitness.R
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.support.cloud.CloudUser
import com.ralrevio.support.share.WahooCloudClient
import com.ralrevio.support.view.UserRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The success lambdas receive this view model together with the email and password that were sent;
 * onUpdatePassword gets only the email.
 */
class WFAuthenticationViewModel(context: Context, var onLoginSuccess: (WFAuthenticationViewModel, String, String, Boolean) -> Unit, var onSignUpSuccess: (WFAuthenticationViewModel, String, String) -> Unit, var onUpdatePassword: (String) -> Unit, var onNavigateUp: () -> Unit) :
    WFComposeViewModel() {
    private val _isPerformingRequest = MutableStateFlow(false)
    val isPerformingRequest = _isPerformingRequest.asStateFlow()
    private val _errorTitle = MutableStateFlow("")
    val errorTitle = _errorTitle.asStateFlow()
    private val _errorMessage = MutableStateFlow("")
    val errorMessage = _errorMessage.asStateFlow()
    /**
     * Debug builds start on staging and all other builds on production; setCloudServerType can
     * change it later.
     */
    private val _cloudServerType = MutableStateFlow(if (AppEnv.isDebug(context)) KCloudServerType.STAGING else KCloudServerType.PRODUCTION)
    val cloudServerType = _cloudServerType.asStateFlow()
    /**
     * Set before the first credential lookup, so presentCredentials runs the picker at most once
     * even when that lookup fails.
     */
    private val _hasOfferedCredentials = MutableStateFlow(false)

    private var wahooCloudClient = WahooCloudClient(context)

    /**
     * Built on first use, so a screen that never saves or reads credentials never creates the
     * manager.
     */
    private val credentialManager by lazy {
        CredentialManager.create(context)
    }

    /**
     * All user-facing texts are read from resources once, when the view model is constructed.
     */
    private var emailOrPasswordIncorrectText: String = context.getString(R.string.Email_or_Password_is_incorrect)
    private var failedToLoginText: String = context.getString(R.string.Failed_to_login)
    private var failedToCreateAccountText: String = context.getString(R.string.Failed_to_create_account)
    private var invalidFirstNameText: String = context.getString(R.string.FIRST_NAME_is_required)
    private var invalidLastNameText: String = context.getString(R.string.LAST_NAME_is_required)
    private var invalidEmailText: String = context.getString(R.string.Invalid_email)
    private var invalidPasswordText: String = context.getString(R.string.Invalid_password)
    private var validatePasswordText: String = context.getString(R.string.cloud_createaccount_valid_password)
    private var errorResettingPasswordTitle: String = context.getString(R.string.Forgot_Password_error_text1)
    private var errorResettingPassword: String = context.getString(R.string.Forgot_Password_error_email)

    companion object {
        private const val TAG = "WFAuthenticationViewModel"
    }

    /**
     * The lifecycle hooks are intentionally empty; all work starts from the public request
     * methods.
     */
    override fun onStart(context: Context) {
    }

    override fun onResume(context: Context) {
    }

    override fun onPause(context: Context) {
    }

    override fun onPoll(pollCountSec: Long, context: Context) {
    }

    override fun onStop(context: Context) {
    }

    override fun onDestroy(context: Context) {
    }

    override fun TAG() = TAG

    fun login(email: String, password: String, didLogInWithStoredCredentials: Boolean) {
        viewModelScope.launch {
            _isPerformingRequest.value = true
        }
        wahooCloudClient.authorize(email, password, _cloudServerType.value, object : WahooCloudClient.AuthorizeCloudListener {
            override fun onAuthorize(result: NetResult, cloudUser: CloudUser?) {
                if (cloudUser != null) {
                    onRequestComplete()
                    // The flag is inverted, so it is true when the user typed the credentials,
                    // e.g. didLogInWithStoredCredentials = false passes true.
                    onLoginSuccess(this@WFAuthenticationViewModel, email, password, !didLogInWithStoredCredentials)
                } else if (result.isUnauthorized401) {
                    // A 401 with no user means the credentials were rejected, which gets its own
                    // message instead of the generic failure.
                    onRequestError(message = emailOrPasswordIncorrectText)
                } else if (result.getHttpRspCode(-1) == 423) {
                    // The server asks for the password to be updated
                    onRequestComplete()
                    // HTTP 423 is not shown as an error: the busy flag clears and control passes
                    // to the password-update flow with the same email.
                    onUpdatePassword(email)
                } else {
                    // Any other failure without a user, e.g. a 500 or a network error, gets the
                    // generic login text.
                    onRequestError(message = failedToLoginText)
                }
            }

            // Left empty; only the NetResult overload decides the outcome of a login.
            override fun onAuthorize(success: Boolean) {
            }

        })
    }

    /**
     * Only the names are checked locally, and only for emptiness, so " " passes; email and
     * password go to the server as given.
     */
    fun register(firstName: String, lastName: String, email: String, password: String, keepMeUpdated: Boolean) {
        if (firstName.isEmpty()) {
            onRequestError(message = invalidFirstNameText)
            return
        }
        if (lastName.isEmpty()) {
            onRequestError(message = invalidLastNameText)
            return
        }

        viewModelScope.launch {
            _isPerformingRequest.value = true
        }
        // Error text precedence: the server's JSON "error" field, then the HTTP response message,
        // then the generic create-account text.
        wahooCloudClient.createAccount(email, password, firstName, lastName, keepMeUpdated, _cloudServerType.value, object : CloudUser.CloudUserCallback() {
            override fun onComplete(result: NetResult, cloudUser: CloudUser?) {
                if (cloudUser != null) {
                    onRequestComplete()
                    onSignUpSuccess(this@WFAuthenticationViewModel, email, password)
                } else if (result.getJSONObject() != null) {
                    // optString yields an empty string when the key is absent, so a JSON body
                    // without "error" falls through to the generic text.
                    val errorMessage = result.getJSONObject()?.optString("error")
                    if (errorMessage != null && !TextUtils.isEmpty(errorMessage)) {
                        onRequestError(message = errorMessage)
                    } else {
                        onRequestError(message = failedToCreateAccountText)
                    }
                } else if (result.httpRspMsg != null) {
                    // Concatenating with an empty string turns the response message into a plain
                    // String for the error flow.
                    onRequestError(message = "" + result.httpRspMsg)
                } else {
                    onRequestError(message = failedToCreateAccountText)
                }
            }
        })
    }

    /**
     * Reset errors set a title as well as a message, unlike login and register errors, which leave
     * the title empty.
     */
    fun resetPassword(email: String) {
        if (!UserRequest.isValidEmail(email)) {
            onRequestError(title = errorResettingPasswordTitle, message = invalidEmailText)
            return
        }
        viewModelScope.launch {
            _isPerformingRequest.value = true
        }
        wahooCloudClient.sendRequestToRecoverPassword(email, _cloudServerType.value, object : NetResult.NetResultCallback() {
            override fun onComplete(netResult: NetResult) {
                if (netResult.success()) {
                    onRequestComplete()
                    // On success the busy flag clears before navigating back, so the previous
                    // screen does not see a running request.
                    onNavigateUp()
                } else {
                    onRequestError(title = errorResettingPasswordTitle, message = errorResettingPassword)
                }
            }
        })
    }

    /**
     * Every failure is only logged and swallowed, so the caller cannot tell whether the password
     * was stored.
     */
    suspend fun saveCredential(context: Context, email: String, password: String) {
        try {
            val request = CreatePasswordRequest(email, password)
            credentialManager.createCredential(context, request)
        } catch (e: GetCredentialProviderConfigurationException) {
            Log.e(TAG, e, "saveCredential - no credential provider configuration");
        } catch (e: CreateCredentialCancellationException) {
            Log.e(TAG, e, "saveCredential - user cancelled the save");
        } catch (e: CreateCredentialException) {
            Log.e(TAG, e, "saveCredential - credential save error");
        }
    }

    /**
     * Returns null on any repeat call, on cancel, when nothing is stored, on errors, and for
     * non-password credentials.
     */
    suspend fun presentCredentials(context: Context): PasswordCredential? {
        if (_hasOfferedCredentials.value) {
            return null
        }
        _hasOfferedCredentials.value = true
        var result: GetCredentialResponse
        try {
            val getPasswordOption = GetPasswordOption()
            val getCredRequest = GetCredentialRequest(listOf(getPasswordOption))
            result = credentialManager.getCredential(context, getCredRequest)
        } catch (e: GetCredentialProviderConfigurationException) {
            Log.e(TAG, e, "getCredential - no credential provider configuration");
            return null
        } catch (e: GetCredentialCancellationException) {
            // Cancelling and having no stored credential are normal outcomes, so they return null
            // without logging; these catches must stay above the general GetCredentialException
            // one.
            return null
        } catch (e: NoCredentialException) {
            return null
        } catch (e: GetCredentialException) {
            Log.e(TAG, e, "getCredential - error getting credential");
            return null
        }
        val credential = result.credential
        // The request only asks for passwords, but the returned type is still checked before it is
        // handed back.
        return if (credential is PasswordCredential) {
            credential
        } else {
            null
        }
    }

    /**
     * The new type is written inside viewModelScope, so it is applied on that scope's dispatcher
     * rather than inline.
     */
    fun setCloudServerType(cloudServerType: KCloudServerType) {
        viewModelScope.launch {
            _cloudServerType.value = cloudServerType
        }
    }

    /**
     * Clears only the busy flag; any earlier error title and message stay in their flows until
     * overwritten.
     */
    private fun onRequestComplete() {
        viewModelScope.launch {
            _isPerformingRequest.value = false
        }
    }

    /**
     * Both arguments default to empty, e.g. onRequestError(message = invalidEmailText) leaves the
     * title empty.
     */
    private fun onRequestError(title: String = "", message: String = "") {
        viewModelScope.launch {
            _isPerformingRequest.value = false
            _errorTitle.value = title
            _errorMessage.value = message
        }
    }

    /**
     * Returns all three UI flows to their initial idle state in one coroutine.
     */
    private fun resetValues() {
        viewModelScope.launch {
            _isPerformingRequest.value = false
            _errorTitle.value = ""
            _errorMessage.value = ""
        }
    }

}
