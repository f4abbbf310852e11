/*
 * Lets shell broadcasts invoke members of a registered SensorManagerPlugin. Plugins register and
 * deregister into a concurrent set, while onStart starts the receiver for the CALL action and
 * onStop stops it. On receipt, the function field of the JSON extra names a SensorManagerPlugin
 * member. That member is called by reflection on the first registered plugin, with a MyPluginCall
 * wrapping the JSON. MyPluginCall logs each resolve and writes resolved data to a temporary file.
 */
package com.ralrevio.wsm.manager

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import com.ralrevio.common.intents.GlobalIntentListener
import com.ralrevio.common.log.Log
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager
import com.ralrevio.wsm.capacitor.SensorManagerPlugin
import java.util.concurrent.CopyOnWriteArraySet

class WFSensorManagerPluginAdbListener( context: Context)
    : StdManager(context) {

    companion object {
        const val TAG = "WFSensorManagerPluginAdbListener"

        /**
         * Returns the instance StdApp holds for this class; the cast throws if the registered
         * manager has another type.
         */
        fun get(): WFSensorManagerPluginAdbListener {
            return StdApp.getManager(WFSensorManagerPluginAdbListener::class.java) as WFSensorManagerPluginAdbListener
        }
    }

    override fun TAG(): String {
        return TAG
    }

    //===============================================================================================
    // @Override StdManager Implementation
    //===============================================================================================

    override fun onStart() {
        Log.v(TAG, "onStart")
        mTestReceiver.start(context)
    }

    override fun onStop() {
        Log.v(TAG, "onStop")
        mTestReceiver.stop()
    }

    //===============================================================================================
    // Plugins Registration
    //===============================================================================================

    private val mPlugins = CopyOnWriteArraySet<SensorManagerPlugin>()

    /**
     * The set keeps one entry when the same plugin is registered twice, and copy-on-write lets the
     * receiver read it while plugins change.
     */
    fun registerPlugin(plugin: SensorManagerPlugin) {
        mPlugins.add(plugin)
        Log.v(TAG, "registerPlugin plugins=" + mPlugins.size)
    }

    fun deregisterPlugin(plugin: SensorManagerPlugin) {
        mPlugins.remove(plugin)
        Log.v(TAG, "deregisterPlugin plugins=" + mPlugins.size)
    }

    //===============================================================================================
    // ADB Interface
    //===============================================================================================
    //
    // adb -s $SERIAL shell am broadcast -a com.ralrevio.wsm.capacitor.SensorManagerPlugin.CALL \
    //  --es json "{ \"function\": \"<functionName>\" }"
    //
    //===============================================================================================

    private val mTestReceiver = object : GlobalIntentListener() {

        // The action name is the plugin class's canonical name plus ".CALL", the action the
        // broadcast must use.
        val CALL = SensorManagerPlugin::class.java.canonicalName + ".CALL"

        override fun populateFilter(filter: IntentFilter) {
            filter.addAction(CALL)
        }

        override fun onReceive(action: String, intent: Intent) {
            try {
                // Only the first plugin in the set receives the call; with none registered the
                // broadcast is logged and dropped.
                val plugin = mPlugins.firstOrNull()
                if (plugin == null) {
                    Log.e(TAG, "<< ADB no plugin")
                    return
                }
                when (action) {
                    CALL -> {

                        // A broadcast without a json extra does nothing and logs nothing.
                        intent.getStringExtra("json")?.let { jsonString ->
                            val json = JSObject(jsonString)

                            val functionName = json.getString("function")

                            // A JSON object without a function key is logged and dropped.
                            if (functionName == null) {
                                Log.e(TAG, "<< ADB no functionName")
                                // Because let is inline, this return leaves onReceive entirely.
                                return
                            }

                            // The lookup covers all members, properties included, and the first
                            // member with a matching name wins among overloads.
                            val function = SensorManagerPlugin::class.members.firstOrNull { it.name == functionName }

                            if (function == null) {
                                Log.e(TAG, "<< ADB no function $functionName")
                                return
                            }

                            Log.w(TAG, "<< ADB calling $functionName $jsonString")

                            // The plugin is the receiver and the MyPluginCall is the only
                            // argument. A member that does not take exactly one PluginCall
                            // parameter makes call throw, and the catch below logs it.
                            function.call(plugin, MyPluginCall(functionName, json))

                        }
                    }
                    else -> {

                    }
                }
            } catch (e: Exception) {
                // The catch covers JSON parse errors and reflection failures, so a malformed
                // broadcast is logged instead of escaping the receiver.
                Log.e(TAG, "<< ADB Exception", e)
            }
        }

    }

    /**
     * Builds a PluginCall from null and fixed plugin and callback ids. Only the two resolve
     * methods are overridden, so other responses use PluginCall's own handling.
     */
    private class MyPluginCall(function: String?, json: JSObject) : PluginCall(null, "pluginId", "callbackId", function, json) {
        override fun resolve() {
            Log.w(TAG, "<< MyPluginCall resolve")
        }

        override fun resolve(data: JSObject?) {
            Log.w(TAG, "<< MyPluginCall resolve $data")
            // The data is written as JSON indented by two spaces, and null data writes an empty
            // string. If no temporary file is obtained, nothing is written.
            val tmpFile = KFileManager.get().getTmpFile(TAG, "resolve.json")
            val jsonTxt = data?.toString(2) ?: ""
            tmpFile?.write(jsonTxt)
        }

    }
}
