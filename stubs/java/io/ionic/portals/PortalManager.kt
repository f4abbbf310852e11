// A plain stand-in for Ionic Portals' PortalManager, not the library: it keeps the registration key
// it is given (and checks none) and the portals added, by name.
package io.ionic.portals

object PortalManager {
    private val portals = HashMap<String, Portal>()
    private var key: String? = null

    fun register(key: String) {
        this.key = key
    }

    fun addPortal(portal: Portal) {
        portals[portal.name] = portal
    }

    fun getPortal(name: String): Portal? = portals[name]
}
