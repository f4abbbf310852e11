// A plain stand-in for Ionic Portals' PortalView, not the library: an empty view holding the
// portal added under its id; it shows no web content.
package io.ionic.portals

import android.content.Context
import android.widget.FrameLayout

class PortalView(context: Context, val portalId: String) : FrameLayout(context) {
    val portal: Portal? = PortalManager.getPortal(portalId)
}
