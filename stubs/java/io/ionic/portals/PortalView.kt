// A plain stand-in for Ionic Portals' PortalView, not the library: it shows the portal added under
// its id in a fragment that builds a Capacitor bridge for its web view from the portal's plugin
// classes and instances, and hands a starting page the portal's name and initial context as
// window.portalInitialContext. The web content can't be had, so the web view loads nothing.
package io.ionic.portals

import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.getcapacitor.Bridge
import com.getcapacitor.BridgeFragment
import com.getcapacitor.WebViewListener
import org.json.JSONObject

class PortalView(context: Context, val portalId: String) : FrameLayout(context) {
    val portal: Portal? = PortalManager.getPortal(portalId)

    init {
        id = generateViewId()
    }

    private val fragments get() = (context as FragmentActivity).supportFragmentManager

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (portal != null && fragments.findFragmentById(id) == null) {
            val fragment = PortalFragment().apply { arguments = bundleOf(PortalFragment.PORTAL_ID to portalId) }
            fragments.beginTransaction().add(id, fragment).commitNow()
        }
    }

    override fun onDetachedFromWindow() {
        // the fragment and its bridge go with the view; once the activity has saved its state
        // (it is stopping or going away) the fragment manager ends them itself
        fragments.findFragmentById(id)?.takeIf { !fragments.isStateSaved }?.let {
            fragments.beginTransaction().remove(it).commitNow()
        }
        super.onDetachedFromWindow()
    }
}

class PortalFragment : BridgeFragment() {
    companion object {
        const val PORTAL_ID = "portalId"
    }

    // the bridge's plugins follow the fragment's start, resume, pause and stop, as a portal host passes them on
    override fun onStart() = super.onStart().also { bridge?.onStart() }
    override fun onResume() = super.onResume().also { bridge?.onResume() }
    override fun onPause() = super.onPause().also { bridge?.onPause() }
    override fun onStop() = super.onStop().also { bridge?.onStop() }

    override fun load(savedInstanceState: Bundle?) {
        val portal = PortalManager.getPortal(requireArguments().getString(PORTAL_ID)!!)
        // one that its activity restores has no portal view to show in (the new view adds its own)
        if (view?.parent == null || portal == null) {
            parentFragmentManager.beginTransaction().remove(this).commit()
            return
        }
        bridge = Bridge.Builder(this)
            .addPlugins(portal.plugins)
            .addPluginInstances(portal.pluginInstances)
            .addWebViewListener(object : WebViewListener() {
                override fun onPageStarted(webView: WebView) {
                    val initialContext = JSONObject().put("name", portal.name)
                        .put("value", JSONObject.wrap(portal.initialContext))
                    webView.evaluateJavascript("window.portalInitialContext = $initialContext;", null)
                }
            })
            .create()
    }
}
