// A plain stand-in for Ionic Portals' PortalsPlugin, not the library: the Capacitor plugin that
// carries a portal's PortalsPubSub.
package io.ionic.portals

import com.getcapacitor.Plugin
import com.getcapacitor.annotation.CapacitorPlugin

@CapacitorPlugin(name = "Portals")
class PortalsPlugin(val pubSub: PortalsPubSub) : Plugin()
