/*
 * Callback contract through which an authentication attempt reports success, an error message or a
 * required password update.
 */
package com.ralrevio.wsm.manager

interface WFAuthenticationListener {
    fun onSuccess()
    fun onError(error: String?)
    fun onUpdatePasswordRequired()
}
