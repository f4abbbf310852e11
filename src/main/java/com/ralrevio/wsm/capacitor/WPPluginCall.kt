/*
 * Adapts a Capacitor call to the shared KPluginCall interface so common code can read typed
 * arguments and answer the JavaScript caller. Getters forward the key unchanged and pass back
 * whatever the underlying call returns, including null, while results go back as JSObject through
 * resolve.
 */
package com.ralrevio.wsm.capacitor

import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import com.ralrevio.kotlin_common.plugin.KPluginCall

/**
 * Adapts a Capacitor PluginCall to the KPluginCall interface.
 */
class WPPluginCall(private var call : PluginCall) : KPluginCall {

    override fun getBoolean(key: String): Boolean? {
        return call.getBoolean(key)
    }

    override fun getInt(key: String): Int? {
        return call.getInt(key)
    }

    override fun getLong(key: String): Long? {
        return call.getLong(key)
    }

    /**
     * Returns the nested object as JSON text, or null when the call gives no object.
     */
    override fun getObject(key: String): String? {
        return call.getObject(key)?.toString()
    }

    override fun getFloat(key: String): Float? {
        return call.getFloat(key)
    }

    override fun getDouble(key: String): Double? {
        return call.getDouble(key)
    }

    override fun getString(key: String): String? {
        return call.getString(key)
    }

    /**
     * Text that fails to parse is logged and replaced by an empty object, so the call is still
     * resolved.
     */
    override fun resolve(jsonStr: String) {
        var json : JSObject
        try {
            json = JSObject(jsonStr)
        }
        catch (exception : Exception) {
            exception.printStackTrace()
            json = JSObject()
        }
        call.resolve(json)
    }

    /**
     * Always resolves and never rejects: for example, false produces {"completed": false}.
     */
    override fun resolveCompleted(success: Boolean) {
        val resultJSON = JSObject()
        resultJSON.put("completed", success)
        call.resolve(resultJSON)
    }


}
