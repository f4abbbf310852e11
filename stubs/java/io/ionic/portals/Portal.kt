// A plain stand-in for Ionic Portals' Portal and PortalBuilder, not the library: a portal keeps the
// plugins, initial context and live update config it is built with; no web content is loaded.
package io.ionic.portals

import android.content.Context
import com.getcapacitor.Plugin
import io.ionic.liveupdates.LiveUpdate

class Portal(val name: String) {
    val plugins = ArrayList<Class<out Plugin>>()
    val pluginInstances = ArrayList<Plugin>()
    var initialContext: Any? = null
    var liveUpdateConfig: LiveUpdate? = null
}

class PortalBuilder(name: String) {
    private val portal = Portal(name)

    fun addPlugin(plugin: Class<out Plugin>): PortalBuilder = apply { portal.plugins.add(plugin) }

    fun addPluginInstance(plugin: Plugin): PortalBuilder = apply { portal.pluginInstances.add(plugin) }

    fun setInitialContext(initialContext: Any): PortalBuilder = apply { portal.initialContext = initialContext }

    fun setLiveUpdateConfig(context: Context, liveUpdateConfig: LiveUpdate): PortalBuilder =
        apply { portal.liveUpdateConfig = liveUpdateConfig }

    fun create(): Portal = portal
}
